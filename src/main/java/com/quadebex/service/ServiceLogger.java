package com.quadebex.service;

import org.apache.log4j.RollingFileAppender;

import java.io.File;
import java.io.FilenameFilter;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 로그객체를 구현하기 위한 클래스
 */
public class ServiceLogger {
	/**
	 * System lineSeparator
	 */
	protected final String lineSeparator = System.getProperty("line.separator");
	/**
	 * 로그를 지원하는 로거 객체
	 */
	public org.apache.log4j.Logger logger;
	/**
	 * 로그설정 여부
	 */
	public boolean configured;
	/**
	 * 로그 디렉토리
	 */
	public String logDir;
	/**
	 * 로그 백업타입
	 */
	public String logType;
	/**
	 * 로그 패턴
	 */
	public String datePattern;
	/**
	 * 로그 파일개수
	 */
	public int maxFiles;
	
	/**
	 * <code>ServiceLogger</code> 객체를 생성한다.
	 */
	public ServiceLogger() {
		configured = false;
		logDir = null;
		logType = null;
		datePattern = null;
		maxFiles = 5;
		// log4j returns one shared logger per name, so each configure() call adds one more
		// appender to the same logger.
		logger = org.apache.log4j.Logger.getLogger("UBISERVICE_LOG");
	}
	/**
	 * 로그를 환경설정한다.
	 * @param dir String 로그 디렉토리
	 * @param type String 로그 백업타입
	 * @param pattern String 로그 패턴
	 * @param maxFiles int 로그 파일개수
	 */
	public final void configure(String dir,String type,String pattern,int maxFiles) throws Exception {
		this.logDir = dir;
		this.logType = type;
		this.datePattern = pattern;
		this.maxFiles = maxFiles;
		this.logger.setLevel(org.apache.log4j.Level.INFO);
		org.apache.log4j.PatternLayout layout = new org.apache.log4j.PatternLayout("%m%n");
		String logFile = logDir+"/"+"ubiservice.log";
		// The quoted dot is literal text in the date pattern, so rolled files are named
		// ubiservice.log. followed by the formatted date.
		String datePat = "'.'"+datePattern;
		RollingFileAppender appender = null;
		org.apache.log4j.DailyRollingFileAppender DailyRolling = null;
		try{
			// "File", in any case, rolls by size, using pattern as the limit (such as 10MB) and
			// keeping maxFiles backups. Any other type rolls by date, and cleanupOldLogs enforces
			// maxFiles.
			if(logType.equalsIgnoreCase("File")){
				appender = new RollingFileAppender(layout,logFile);
				try{appender.setMaxBackupIndex(maxFiles); }catch(Exception e){}
				try{appender.setMaxFileSize(pattern);}catch(Exception e){appender.setMaxFileSize("10MB");}
				this.logger.addAppender(appender);
			}else{
				DailyRolling = new org.apache.log4j.DailyRollingFileAppender(layout, logFile,datePat);
				this.logger.addAppender(DailyRolling);
			}
			// From here on, System.out and System.err go through LogStream, including the fallback
			// prints in info() and error().
			System.setOut(new PrintStream(new LogStream(this, this.logger, false), true));
			System.setErr(new PrintStream(new LogStream(this, this.logger, true), true));
			if(configured == false) configured = true;
		}catch(Exception e){
			throw new Exception(e.getMessage());
		}
	}
	/**
	 * 로그설정 정보 메시지를 출력한다.
	 * @param msg Object 로그메시지
	 */
	public final void info(Object msg) {
		try{
			logger.info(msg);
			// Before configure(), logType is null, so this throws and the message is also printed
			// to System.out. Date-rolled logs are pruned after every message.
			if(!logType.equalsIgnoreCase("File"))
				this.cleanupOldLogs();
		}catch(Exception e){
			System.out.println(msg);
		}
	}
	/**
	 * 로그설정 에러 메시지를 출력한다.
	 * @param msg Object 로그메시지
	 */
	public final void error(Object msg) {
		try{
			logger.info(msg);
			if(!logType.equalsIgnoreCase("File"))
				this.cleanupOldLogs();
		}catch(Exception e){
			System.out.println(msg);
		}
	}
	/**
	 * 항목1에 대한 로그정보를 생성한다.
	 * @param reqType String 항목명
	 * @return String 
	 */
	public final String format(String reqType) {
		StringBuffer log = new StringBuffer();
		log.append("["+reqType+"]").append("\t");//TAB
		log.append("["+timestamp()+"]").append("\t");
		return log.toString();
	}
	/**
	 * 항목1, 항목2에 대한 로그정보를 생성한다.
	 * @param reqType String 항목명
	 * @param resName String 항목명
	 * @return String 
	 */
	public final String format(String reqType,String resName) {
		StringBuffer log = new StringBuffer();
		log.append("["+reqType+"]").append("\t");//TAB
		log.append("["+resName+"]").append("\t");//TAB
		log.append("["+timestamp()+"]").append("\t");
		return log.toString();
	}
	/**
	 * Valid한 시간정보를 생성한다.
	 * @return String 시간정보
	 */
	public final String timestamp() {
		String reqStartTime = null;
		try{
			Date start = new Date(System.currentTimeMillis());
			// A new formatter on each call, so concurrent callers share no SimpleDateFormat state.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			reqStartTime = sdf.format(start);
		}catch(Exception e){
			reqStartTime = "";
		}
		return reqStartTime;
	}
	/**
	 * 보관개수를 넘는 오래된 로그파일을 삭제한다.
	 */
	private void cleanupOldLogs() {
		// A maxFiles of 0 or below disables pruning.
		if (this.maxFiles > 0) {
			File directory = new File(this.logDir);
			FilenameFilter filter = new LogFileNameFilter(this);
			File[] files = directory.listFiles(filter);
			// Sorting by path puts the oldest first when the date pattern sorts as text, such as
			// yyyy-MM-dd. With 7 files and maxFiles 5, the first 2 are deleted.
			if (files != null) Arrays.sort(files);

			if (files == null || files.length <= this.maxFiles) {
				return;
			}

			for (int i=0; i < files.length-this.maxFiles; i++) {
				try{files[i].delete();}catch(Exception e){}
			}
		}
	}
}
