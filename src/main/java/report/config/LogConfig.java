/*
 * Reads logging settings from an element and normalises each one against a fixed set of accepted
 * values, falling back to a default when the input does not match. Time zone, backup style and
 * backup pattern are checked in that order, and the patterns accepted depend on the style already
 * settled. A file-style pattern is rebuilt as a positive integer followed by an upper-case unit.
 */
package report.config;

import org.jdom.Element;
import com.quadebex.common.util.ElementUtil;

public class LogConfig extends ConfigBase {

	/**
	 * Whole-hour offsets from GMT-12 to GMT+12; load accepts only these spellings, compared
	 * without regard to case.
	 */
	private static final String timeZones[] = { "GMT-12", "GMT-11", "GMT-10",
			"GMT-9", "GMT-8", "GMT-7", "GMT-6", "GMT-5", "GMT-4", "GMT-3",
			"GMT-2", "GMT-1", "GMT+0", "GMT+1", "GMT+2", "GMT+3", "GMT+4",
			"GMT+5", "GMT+6", "GMT+7", "GMT+8", "GMT+9", "GMT+10", "GMT+11",
			"GMT+12" };

	private String logPath;

	private boolean useLog;

	private boolean info;

	private String timeZone;

	private int rowSize;

	private int backupSize;

	private String backupStyle;
	
	private String backupPattern;
	
	private boolean useDebug;

    private boolean useDetail;
	
	public final static ConfigBase create(String name) {
		return new LogConfig();
	}

	public final String getKind() {
		return "LogInfo";
	}

	public final void load(Element log) {
		setLogPath(ElementUtil.getAttribute(log, "logPath", ""));

		useLog = ElementUtil.getAttribute(log, "useLog", false) ? true : false;

		info = ElementUtil.getAttribute(log, "info", false) ? true : false;

		timeZone = ElementUtil.getAttribute(log, "timeZone", "GMT+9");

		// A match restores the listed spelling, so "gmt+3" becomes "GMT+3", while an unlisted
		// value such as "GMT+5:30" falls back to GMT+9.
		boolean check = false;
		for(int i = 0; i < timeZones.length; i++) {
			if(timeZone.equalsIgnoreCase(timeZones[i])) {
				timeZone = timeZones[i];
				check = true;
				break;
			}
		}

		if(!check) {
			timeZone = "GMT+9";
		}

		rowSize = ElementUtil.getAttribute(log, "rowSize", 0);

		backupSize = ElementUtil.getAttribute(log, "backupSize", 0);

		backupStyle = ElementUtil.getAttribute(log, "backupStyle", "date");
		
		check = false;
		// Same scheme as the time zone: "FILE" becomes "file", and anything unrecognised becomes
		// "date".
		String style[] = {"date", "file"};
		for(int i = 0; i < style.length; i++) {
			if(backupStyle.equalsIgnoreCase(style[i])) {
				backupStyle = style[i];
				check = true;
				break;
			}
		}
		
		if(!check) {
			backupStyle = "date";
		}								
		
		// Read directly through JDOM, so an absent attribute yields null, which the next check
		// treats like an empty value.
		backupPattern = log.getAttributeValue("backupPattern");
		
		if(backupPattern != null && !backupPattern.equals("")) {
			if(backupStyle.equals("date")) {
				check = false;
				// A date pattern must equal one of these, ignoring case; otherwise yyyy-MM-dd is
				// used.
				String pattern[] = {"yyyy-MM", "yyyy-ww", "yyyy-MM-dd", "yyyy-MM-dd-HH", "yyyy-MM-dd-HH-mm"};
				
				for(int i = 0; i < pattern.length; i++) {
					if(backupPattern.equalsIgnoreCase(pattern[i])) {
						backupPattern = pattern[i];
						check = true;						
						break;
					}
				}
				
				if(!check) {
					backupPattern = "yyyy-MM-dd";
				}
			} else {
				check = false;
				String convert = "MB";
				String[] pattern = {"kb", "kB", "Kb", "KB", "mb", "mB", "Mb", "MB", "gb", "gB", "Gb", "GB"};
				int size = 1;
				
				// The size unit must be the last two characters of the pattern
				for(int i = 0; i < pattern.length; i++) {
					// Trace: in "10mb", "mb" is found at index 2, which equals the length minus 2,
					// so the size is 10 and the unit "MB", giving "10MB".
					if((backupPattern.indexOf(pattern[i]) != -1) && ((backupPattern.length() - 2) == backupPattern.indexOf(pattern[i]))) {
						try {
							// A non-numeric prefix such as the "x" in "xGB" throws and becomes 1.
							// Zero or negative values are raised to 1 in finally, so "0kb" yields
							// "1KB".
							size = Integer.parseInt(backupPattern.substring(0, backupPattern.indexOf(pattern[i])));
						} catch(Exception e) {
							size = 1;
						} finally {
							if(size <= 0) {
								size = 1;
							}
						}
						
						convert = pattern[i].toUpperCase();
						check = true;
						break;
					}
				}
				
				// With no unit at the end, for example "500", the pattern becomes "1MB".
				if(!check) {
					backupPattern = "1MB";
				} else {
					backupPattern = size + convert;
				}
			}
		} else {
			if(backupStyle.equals("date")) {
				backupPattern = "yyyy-MM-dd";
			} else {
				backupPattern = "1MB";
			}
		}
		
		useDebug = ElementUtil.getAttribute(log, "useDebug", false) ? true : false;

        useDetail = ElementUtil.getAttribute(log, "useDetail", false) ? true : false;

        loadCommon(log);
	}

	public final void setLogPath(String logPath) {
		this.logPath = logPath;
	}

	public final String getLogPath() {
		return logPath;
	}

	public final boolean isUseLog() {
		return useLog;
	}

	public final boolean isInfo() {
		return info;
	}

	public final String getTimeZone() {
		return timeZone;
	}

	public final int getRowSize() {
		return rowSize;
	}

	public final int getBackupSize() {
		return backupSize;
	}

	public final String getBackupStyle() {
		return backupStyle;
	}
	
	public final boolean isUseDebug() {
		return useDebug;
	}
	
	public final String getBackupPattern() {
		return backupPattern;
	}

    public final boolean isUseDetail() {
        return useDetail;
    }
}
