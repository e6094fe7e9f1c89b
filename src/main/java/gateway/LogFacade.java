/*
 * Sets up two log4j loggers and formats the tab-separated lines written to them: request and
 * timing lines go to ubiserver.log, and debug and error lines go to ubidebug.log. initLogging must
 * run before logTiming or logDebug, because those two read the static appenderType. In daily mode,
 * each logTiming or logDebug call then prunes that log's rotated files, keeping the newest
 * maxFiles by modification time. In File mode, log4j's size-based rollover limits the backups
 * instead. buildPrefix and timestamp supply the bracketed prefix that ReportFileSender puts in
 * front of its debug lines.
 */
package gateway;

import com.quadebex.common.util.StrUtil;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 로그 파사드
 */
public class LogFacade implements serverconfig.ConfigHolder
{
	/**
	 * Becomes true after the first initLogging call that attaches appenders without an exception.
	 */
	public static boolean initialized    = false;
	
	public static String logDir         = null;
	public static String appenderType   = null;
	/**
	 * Besides building the rotation suffix, the length of this pattern decides which files
	 * ServerLogFilter and DebugLogFilter treat as rotated logs. In File mode, initLogging also
	 * passes it to setMaxFileSize.
	 */
	public static String datePattern    = null;
	/**
	 * Number of rotated files kept per log; trimming is skipped when this is zero or negative.
	 */
	public static int    maxFiles       = 5;
	public static String timeZone       = null;
	
	/**
	 * Both loggers are fetched by fixed names when the class loads, so the appenders added in
	 * initLogging stay on these shared instances.
	 */
	public static Logger serverLogger   = Logger.getLogger("UBISERVER_LOG");
	public static Logger debugLogger    = Logger.getLogger("UBIDEBUG_LOG");
	
	/**
	 * 로그 초기화
	 *
	 * @param dir 디렉토리 경로
	 * @param appenderType 어팬더 타입
	 * @param datePtn 날짜 패턴
	 * @param _maxFiles 최대 파일수
	 * @param tz 타입존
	 * @exception Exception 예외처리
	 */
	public static final void initLogging(String dir, String appenderType, String datePtn,
							int _maxFiles, String tz) throws Exception
	{
		try
		{
			// The arguments are stored before any appender is built, so the trimming and
			// formatting methods can read them even if appender creation fails.
			logDir    = dir;
			LogFacade.appenderType   = appenderType;
			datePattern    = datePtn;
			maxFiles       = _maxFiles;
			timeZone       = tz;
			
			serverLogger.setLevel(Level.INFO);
			debugLogger.setLevel(Level.INFO);
			
			// A single message-plus-newline layout serves all appenders, so every tag and
			// timestamp in a line comes from the methods of this class.
			PatternLayout layoutService = new PatternLayout("%m%n");
			
			// log file setting
			
			String filePath    = dir + "/" + "ubiserver.log";
			String debugPath   = dir + "/" + "ubidebug.log";
			
			// The quoted dot makes log4j put a literal period before the formatted date, giving
			// rotated names of the form ubiserver.log.<date>. This is the shape the filename
			// filters match by length.
			String logPattern  = "'.'" + datePtn;
			
			RollingFileAppender rollingAppender = null;
			DailyRollingFileAppender	    dailyAppender   = null;
			RollingFileAppender	rollingAppenderDebug = null;
			DailyRollingFileAppender        dailyAppenderDebug   = null;
			
			// create appenders
			
			try
			{
				// file size
				
				if(appenderType.equalsIgnoreCase("File"))
				{
					rollingAppender = new RollingFileAppender(layoutService, filePath);
					
					rollingAppender.setEncoding("UTF-8");
					
					try
					{
						// An exception while setting the backup count is ignored, which leaves
						// log4j's default in place.
						rollingAppender.setMaxBackupIndex(maxFiles);
					}
					catch(Exception ignore)
					{
					}
					
					try
					{
						// In File mode the datePtn argument is handed over as the size limit; if
						// log4j throws on it, the limit falls back to 10MB.
						rollingAppender.setMaxFileSize(datePtn);
					}
					catch(Exception ex)
					{
						rollingAppender.setMaxFileSize("10MB");
					}
					
					rollingAppenderDebug = new RollingFileAppender(layoutService, debugPath);
					
					try
					{
						rollingAppenderDebug.setMaxBackupIndex(maxFiles);
					}
					catch(Exception ignore)
					{
					}
					
					try
					{
						rollingAppenderDebug.setMaxFileSize(datePtn);
					}
					catch(Exception ex)
					{
						rollingAppenderDebug.setMaxFileSize("10MB");
					}
					
					// Appenders are added rather than replacing any earlier ones, so calling
					// initLogging again attaches a further set to the same loggers.
					serverLogger.addAppender(rollingAppender);
					debugLogger.addAppender(rollingAppenderDebug);
				}
				
				// daily
				
				else
				{
					// Daily mode: log4j rolls each file over when the formatted logPattern
					// changes, with no size limit.
					dailyAppender     = new DailyRollingFileAppender(layoutService, filePath, logPattern);
					dailyAppenderDebug = new DailyRollingFileAppender(layoutService, debugPath, logPattern);
					
					dailyAppender.setEncoding("UTF-8");
					
					serverLogger.addAppender(dailyAppender);
					debugLogger.addAppender(dailyAppenderDebug);
				}
				
				// checking initialized
				
				if(!initialized)
				{
					initialized = true;
				}
			}
			catch(Exception ex)
			{
				// Only the message is carried into the rethrown exception; the original exception
				// type and stack trace are dropped.
				throw new Exception(ex.getMessage());
			}
		}
		finally
		{
		}
	}
	
	/**
	 * 로그 에러
	 *
	 * @param message 메시지
	 */
	public static final void logError(String message)
	{
		try
		{
			StringBuffer logBuf = new StringBuffer();
			
			long      timeMillis = System.currentTimeMillis();
			
			// Error lines go to the debug logger, not to ubiserver.log, with fixed SYSTEM and
			// UBISERVER tags ahead of the timestamp.
			logBuf.append("[SYSTEM]").append("\t")
			      .append("[UBISERVER]").append("\t")
			      .append("[" + timestamp() + "]").append("\t")
			      .append("[E][UBISERVER ERROR] > " + message);
			
			debugLogger.info(logBuf.toString());
		}
		catch(Exception ignore)
		{
			System.out.println("UbiServer System Error : " + ignore.getMessage());
		}
	}
	
	/**
	 * 일반로그 (ubiserver.log)
	 *
	 * @param reqHost 요청자 정보
	 * @param userId 사용자 id
	 * @param hostAdd 호스트 address
	 * @param target 대상
	 * @param callTime 호출 시간
	 * @param completeTime 완료 시간
	 * @param category 카테고리
	 * @param service 서비스
	 * @param method 메소드
	 */
	public static final void log(String reqHost, String userId, String hostAdd, String target,
						  	long callTime, long completeTime, String category,
						  	String service, String method)
	{
		// A zero completion time is replaced by the current time, so execTime becomes the
		// milliseconds elapsed so far.
		if(completeTime == 0)
			completeTime = System.currentTimeMillis();
		
		// Example: a callTime of 1000 and a completeTime of 1250 give an execTime of 250 ms.
		long execTime = completeTime - callTime;
		
		StringBuffer logBuf = new StringBuffer();
		
		// Writes ten tab-separated fields. A null String argument appears as the text null,
		// because StringBuffer.append writes it that way.
		logBuf.append(reqHost).append("\t")
		      .append(userId).append("\t")
		      .append(hostAdd).append("\t")
		      .append(target).append("\t")
		      .append(formatDateTime(callTime)).append("\t")
		      .append(formatDateTime(completeTime)).append("\t")
		      .append(execTime).append("\t")
		      .append(category).append("\t")
		      .append(service).append("\t")
		      .append(method);
		
		serverLogger.info(logBuf.toString());
	}
	
	/**
	 * 작업로그 (ubiserver.log) 
	 *
	 * @param category 카테고리
	 * @param gatewayParser 게이트웨이 파서
	 * @param daemon 데몬
	 * @param callTime 호출 시간
	 * @param completeTime 완료 시간
	 * @param userId 사용자 id
	 * @param codebase 코드베이스
	 * @param message 메시지
	 */
	public static final void logTiming(String category, String gatewayParser, String daemon,
								long callTime, long completeTime,
								String userId, String codebase, String message)
	{
		if(completeTime == 0)
			completeTime = System.currentTimeMillis();
		
		// 실행시간
		long execTime = completeTime - callTime;
		
		StringBuffer logBuf = new StringBuffer();
		
		// Each field is wrapped in brackets. codebase is left-padded with zeros to two characters,
		// so 7 becomes [07]; it must be non-null, because lpad reads its length.
		logBuf.append("[" + category + "]").append("\t")
			  .append("[" + gatewayParser + "]").append("\t")
		      .append("[" + daemon + "]").append("\t")
		      .append("[" + lpad(codebase, 2, '0') + "]").append("\t")
		      .append("[" + formatDate(callTime) + "]").append("\t")
		      .append("[" + formatTime(callTime) + "]").append("\t")
		      .append("[" + formatDate(completeTime) + "]").append("\t")
		      .append("[" + formatTime(completeTime) + "]").append("\t")
		      .append("[" + execTime + "]").append("\t")
		      .append("[" + userId + "]").append("\t")
		      .append("[" + message + "]");
		
		serverLogger.info(logBuf.toString());
		
		// Only daily mode prunes here, because in File mode the rolling appender already caps its
		// backups.
		if(appenderType.equalsIgnoreCase("File") == false)
			trimServerLogs();
	}
	
	/**
	 * 디버깅 로그 (ubidebug.log)
	 *
	 * @param logObj 로그 내용
	 */
	public static final void logDebug(Object logObj)
	{
		debugLogger.info(logObj);
		
		// In daily mode the directory is listed and pruned after every debug line.
		if(appenderType.equalsIgnoreCase("File") == false)
			trimDebugLogs();
	}
	
	/**
	 * 서버로그 삭제
	 */
	private static void trimServerLogs()
	{
		if(maxFiles> 0)
		{
			// A listed name must start with ubiserver.log and have the rotated length, so the
			// active ubiserver.log file, which is shorter, is never listed.
			File[] files = (new File(logDir)).listFiles(new ServerLogFilter());
			if(files != null) sortOldestFirst(files);
			
			if((files != null) && (files.length > maxFiles))
			{
				// The files are sorted oldest first, so deleting the first (length minus maxFiles)
				// entries keeps the newest. For example, 7 matches with maxFiles 5 delete the two
				// oldest.
				for(int i = 0; i < files.length - maxFiles; i++)
				{
					try
					{
						files[i].delete();
					}
					catch(Exception ignore)
					{
					}
				}
			}
		}
	}
	
	/**
	 * 디버그로그 삭제
	 */
	private static void trimDebugLogs()
	{
		if(maxFiles > 0)
		{
			File[] files = (new File(logDir)).listFiles(new DebugLogFilter());
			if(files != null) sortOldestFirst(files);
			
			if((files != null) && (files.length > maxFiles))
			{
				for(int i = 0; i < files.length - maxFiles; i++)
				{
					try
					{
						files[i].delete();
					}
					catch(Exception ignore)
					{
					}
				}
			}
		}
	}
	
	private static void sortOldestFirst(File[] files)
	{
		Arrays.sort(files, new Comparator<File>()
		{
			public int compare(File a, File b)
			{
				long x = a.lastModified();
				long y = b.lastModified();
				// Compares the two longs directly instead of subtracting them, so no overflow can
				// occur when producing the int result.
				return (x < y) ? -1 : ((x == y) ? 0 : 1);
			}
		});
	}
	
	/**
	 * 로그 프리픽스 생성
	 *
	 * @param formId form id
	 * @param tagNm tag name
	 * @return 생성된 문자열
	 */
	public static final String buildPrefix(String formId, String tagNm)
	{
		StringBuffer logBuf = new StringBuffer();

		// Returns three bracketed fields, each followed by a tab, so callers append their level
		// tag and text straight after it.
		logBuf.append("[" + formId + "]").append("\t")
		  .append("[" + tagNm + "]").append("\t")
		  .append("[" + timestamp() + "]").append("\t");

		return logBuf.toString();
	}

	/**
	 * 타임스탬프
	 *
	 * @return 생성된 문자열
	 */
	public static final String timestamp()
	{
		String       rtn = null;
		SimpleDateFormat fmt = null;
		
		try
		{
			Calendar               cl = null;
			
			// An unknown time-zone ID makes TimeZone.getTimeZone return GMT rather than throw.
			if(StrUtil.isEmpty(timeZone) == false)
				cl = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
			else
				cl = new GregorianCalendar();
			
			cl.setTimeInMillis(System.currentTimeMillis());
			
			// A new formatter is created on each call, so no SimpleDateFormat instance is shared
			// between logging threads.
			fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			
			rtn = fmt.format(cl.getTime());
		}
		catch(Exception e)
		{
			// On any exception the timestamp is an empty string, and callers still write their
			// line with an empty bracket pair.
			rtn = "";
		}
		
		return rtn;
	}
	
	/**
	 * 날짜시간 format
	 *
	 * @return 생성된 문자열
	 * @param timeMillis 시간 타입
	 */
	public static final String formatDateTime(long timeMillis)
	{
		Calendar cl = null;
		
		// The calendar is built in the configured zone, or in the JVM default zone when none is
		// set, so the fields read below are local to that zone.
		if(StrUtil.isEmpty(timeZone) == false)
			cl = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
		else
			cl = new GregorianCalendar();
		
		cl.setTimeInMillis(timeMillis);
		
		String rtn = "";
		
		rtn  = cl.get(Calendar.YEAR) + "-";
		// Calendar months are zero-based, so one is added: a MONTH of 0 prints as 01.
		rtn += (lpad(cl.get(Calendar.MONTH)+01, 2, '0') + "-");
		rtn += lpad(cl.get(Calendar.DATE), 2, '0');
		rtn += " ";
		rtn += lpad(cl.get(Calendar.HOUR_OF_DAY), 2, '0');
		rtn += ":";
		rtn += lpad(cl.get(Calendar.MINUTE), 2, '0');
		rtn += ":";
		rtn += lpad(cl.get(Calendar.SECOND), 2, '0');
		// Unlike in formatTime, milliseconds here follow a colon and are not zero-padded, so 7 ms
		// prints as :7.
		rtn +=  ":" + cl.get(Calendar.MILLISECOND);
		
		return rtn;
	}
	
	/**
	 * Date format
	 *
	 * @return 생성된 문자열
	 * @param timeMillis 시간 타입
	 */
	public static final String formatDate(long timeMillis)
	{
		Calendar cl = null;
		
		if(StrUtil.isEmpty(timeZone) == false)
			cl = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
		else
			cl = new GregorianCalendar();
		
		cl.setTimeInMillis(timeMillis);
		String rtn = "";
		
		rtn  = cl.get(Calendar.YEAR) + "-";
		rtn += (lpad(cl.get(Calendar.MONTH)+01, 2, '0') + "-");
		rtn += lpad(cl.get(Calendar.DATE), 2, '0');
		
		return rtn;
	}
	
	/**
	 * Time format
	 *
	 * @return 생성된 문자열
	 * @param timeMillis 시간 타입
	 */
	public static final String formatTime(long timeMillis)
	{
		Calendar cl = null;
		
		if(StrUtil.isEmpty(timeZone) == false)
			cl = new GregorianCalendar(TimeZone.getTimeZone(timeZone));
		else
			cl = new GregorianCalendar();
		
		cl.setTimeInMillis(timeMillis);
		String rtn = "";
		
		// Produces HH:mm:ss.SSS with milliseconds padded to three digits, so 7 ms becomes .007.
		rtn = lpad(cl.get(Calendar.HOUR_OF_DAY), 2, '0')
		      + ":" + lpad(cl.get(Calendar.MINUTE), 2, '0')
		      + ":" + lpad(cl.get(Calendar.SECOND), 2, '0')
		      + "." + lpad(cl.get(Calendar.MILLISECOND), 3, '0');
		
		return rtn;
	}
	
	/**
	 * lpad(int)
	 *
	 * @return 생성된 문자열
	 * @param n 정수형
	 * @param len 길이
	 * @param c 문자형
	 */
	public static final String lpad(int n, int len, char c)
	{
		String integer = new Integer(n).toString();
		
		// A value already at least len characters long is returned unchanged and never truncated.
		if(integer.length()>= len) return integer;
		
		String str = "";
		
		for(int i = 0; i < len; i++)
			str += c;
		
		// Builds len pad characters and keeps only as many as are needed in front of the digits.
		// For n=7, len=2, c='0', the string 00 is cut to 0 and then becomes 07.
		str = str.substring(0, str.length() - integer.length()) + integer;
		
		return str;
	}
	
	/**
	 * lpad(String)
	 *
	 * @return 생성된 문자열
	 * @param s 문자열
	 * @param len len
	 * @param c 문자형
	 */
	public static final String lpad(String s, int len, char c)
	{
		// s must be non-null; padding works as in the int version, so s="5" with len=3 and '0'
		// gives 005.
		if(s.length()>= len) return s;
		
		String str = "";
		
		for(int i = 0; i < len; i++)
			str += c;
		
		str = str.substring(0, str.length() - s.length()) + s;
		
		return str;
	}
	
	/**
	 * rpad(int)
	 *
	 * @return 생성된 문자열
	 * @param n 정수형
	 * @param len 길이
	 * @param c 문자형
	 */
	public static final String rpad(int n, int len, char c)
	{
		String integer = new Integer(n).toString();
		
		// Appends c until the length reaches len, so 42 with len 4 and '0' gives 4200; longer
		// values come back unchanged.
		if(integer.length()< len)
			for(int i = integer.length(); i < len; i++)
				integer += c;
		
		return integer;
	}
	
	/**
	 * rpad(String)
	 *
	 * @return 생성된 문자열
	 * @param s 문자열
	 * @param len len
	 * @param c 문자형
	 */
	public static final String rpad(String s, int len, char c)
	{
		// The same rule applied to strings: s="ab" with len=4 and c=' ' gives ab followed by two
		// spaces.
		if(s.length()< len)
			for(int i = s.length(); i < len; i++)
				s += c;
		
		return s;
	}
}
