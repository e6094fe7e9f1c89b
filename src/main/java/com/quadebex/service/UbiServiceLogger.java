/*
 * Wraps the log4j logger UBISERVICE_LOG. configure attaches either a size-based or a date-based
 * file appender and redirects System.out and System.err into it. After that, info and error write
 * messages and, in date mode, prune old log files. Before configure sets appenderType, info and
 * error still log through the logger, then hit a null appenderType and also print the message to
 * System.out.
 */
package com.quadebex.service;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

class UbiServiceLogger {

	final UbiService service;

	protected final String lineSeparator;

	public boolean append = false;
	public String  logDirectory = null;

	public String appenderType = null;
	public String rollingPolicy = null;
	public int    maxBackupIndex = 5;

	public Logger logger = null;

	UbiServiceLogger(UbiService service) {
		this.service = service;
		this.lineSeparator = System.getProperty("line.separator");
		this.append = false;
		this.logDirectory = null;
		this.appenderType = null;
		this.rollingPolicy = null;
		this.maxBackupIndex = 5;
		this.logger = Logger.getLogger("UBISERVICE_LOG");
	}

	public final void configure(String logDirectory, String appenderType, String rollingPolicy, int maxBackupIndex) throws Exception {
		
		this.logDirectory = logDirectory;
		this.appenderType = appenderType;
		this.rollingPolicy = rollingPolicy;
		this.maxBackupIndex = maxBackupIndex;

		this.logger.setLevel(Level.INFO);

		// The layout writes only the message, so the prefixes built by format carry the source
		// name and the timestamp.
		PatternLayout patternLayout        = new PatternLayout("%m%n");
		String        hourlyRollingFile    = logDirectory + "/" + "ubiservice.log";
		// Quoting the dot turns rollingPolicy into a date pattern that yields names like
		// ubiservice.log.<date>; for rollingPolicy yyyy-MM-dd the pattern is '.'yyyy-MM-dd.
		String        dailyRollingFileName = "'.'" + rollingPolicy;

		RollingFileAppender     rolling = null;
		DailyRollingFileAppender daily   = null;
		
		try {
			
			if(appenderType.equalsIgnoreCase("File")) {
				
				rolling = new RollingFileAppender(patternLayout, hourlyRollingFile);
				
				/**
				 * The Unit is Log File Backup Count.
				 */
				try {
					rolling.setMaxBackupIndex(maxBackupIndex);
				} catch(Exception ex1) {}
				
				/**
				 * The Unit is SizeUnit (ex, 10MB)
				 */
				try {
					// In File mode rollingPolicy is read as a size, and 10MB is used only when
					// this setter throws.
					rolling.setMaxFileSize(rollingPolicy);
				} catch(Exception ex1) {
					rolling.setMaxFileSize("10MB");
				}
				
				this.logger.addAppender(rolling);
				
			} else {
				
				daily = new DailyRollingFileAppender(patternLayout, hourlyRollingFile, dailyRollingFileName);
				
				this.logger.addAppender(daily);
			}
			
			// From here on, anything printed to System.out or System.err goes through LogStream
			// objects bound to this logger, with true passed for the error stream.
			System.setOut(new PrintStream(new LogStream(this, this.logger, false), true));
			System.setErr(new PrintStream(new LogStream(this, this.logger, true), true));

			if(!append) append = true;

		} catch(Exception e) {
			// Callers receive a plain Exception that carries only the original message.
			throw new Exception(e.getMessage());
		}

	}

	public final void info(Object message) {

		try {
			
			this.logger.info(message);
			
			/**
			 * 날짜별 롤링 로그인 경우 보관 개수를 넘는 오래된 로그 파일을 삭제함.
			 */
			if( !this.appenderType.equalsIgnoreCase("File") ) {
				
				deleteOldLogFiles();
			}
			
		} catch(Exception ex) {
			System.out.println(message);
		}
	}

	public final void error(Object message) {

		try {
			
			// Written at INFO level, the same as info.
			this.logger.info(message);
			
			/**
			 * 날짜별 롤링 로그인 경우 보관 개수를 넘는 오래된 로그 파일을 삭제함.
			 */
			if( !this.appenderType.equalsIgnoreCase("File") ) {
				
				deleteOldLogFiles();
			}
			
		} catch(Exception ex) {
			System.out.println(message);
		}
	}

	public final String format(String clientName) {
		StringBuffer result = new StringBuffer();
		result
		.append( "[" + clientName + "]" ).append("\t")
		.append( "[" + currentTimestamp() + "]" ).append( "\t" );
		return result.toString();
	}

	public final String format(String resId, String clientName) {
		StringBuffer result = new StringBuffer();
		result
		.append( "[" + resId + "]").append("\t")
		.append( "[" + clientName + "]").append("\t")
		.append( "[" + currentTimestamp() + "]" ).append( "\t" );
		return result.toString();
	}


	public final String currentTimestamp() {
		String result = null;
		try {
			Date nowDate = new Date( System.currentTimeMillis() );
			// A new formatter is made on every call and uses the default time zone, so concurrent
			// callers share no formatter state.
			SimpleDateFormat timeStampFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" );
			result = timeStampFormat.format( nowDate );
		} catch(Exception e) {
			result = "";
		}
		return result;
	}

	private void deleteOldLogFiles() {
	    
        // A maxBackupIndex of 0 or less turns pruning off.
        if(this.maxBackupIndex > 0) {
        	
        	File workingDir = new File(logDirectory);
        	File[] oldFiles = workingDir.listFiles( new LogFileFilter(this) );
        	
        	// Sorting by path puts earlier dates first when the date pattern sorts lexically, and
        	// the loop deletes from the front until maxBackupIndex files remain: with 7 files and
        	// a limit of 5, the first 2 are deleted.
        	Arrays.sort( oldFiles );
        	
        	if( oldFiles != null && oldFiles.length > maxBackupIndex ) {
        		
        		for(int i=0; i<oldFiles.length-maxBackupIndex; i++) {
        			
        			try { oldFiles[i].delete(); } catch(Exception ex) {}
        		}
        	}
        }
	}
}
