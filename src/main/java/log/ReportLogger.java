package log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The report engine's log. Lines go to System.out and errors to System.err, which the report
 * service hands to its log4j logger once it is configured (ServiceLogger.configure).
 */
public class ReportLogger {

	private ReportLogger() {
	}

	/**
	 * The head of a log line: the id and tag, each in brackets, then the time, each followed by a
	 * tab.
	 */
	public static String format(String id, String tag) {
		StringBuffer log = new StringBuffer();
		log.append("[" + id + "]").append("\t");
		log.append("[" + tag + "]").append("\t");
		log.append("[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + "]").append("\t");
		return log.toString();
	}

	public static void log(Object message) {
		System.out.println(message);
	}

	public static void debug(Object message) {
		System.out.println(message);
	}

	public static void error(Object message) {
		System.err.println(message);
		if (message instanceof Throwable) {
			((Throwable) message).printStackTrace();
		}
	}
}
