/*
 * A rectangular report annotation that keeps its corner coordinates, a page number and a map of
 * named string values such as title and content. It acts as a leaf element: accept hands the
 * annotation itself to the stack, and flatten yields nothing.
 */
package report.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public class Annotation implements ReportElement, Propertied {
    
	/**
	 * Static keys into values. They are not final, so reassigning one changes the lookups in
	 * title() and content() for every instance.
	 */
	public static String titleKey = "title";
    public static String contentKey = "content";
    public static String urlKey = "url";
    public static String fileKey = "file";
    public static String destinationKey = "destination";
    public static String pageKey = "page";
    public static String namedKey = "named";
    public static String applicationKey = "application";
    public static String parametersKey = "parameters";
    public static String operationKey = "operation";
    public static String defaultDirKey = "defaultdir";

    public static String llxKey = "llx";
    public static String llyKey = "lly";
    public static String urxKey = "urx";
    public static String uryKey = "ury";

    protected int pageNumber;
    protected HashMap values;
    protected Properties properties;
    
    protected float llxValue, llyValue, urxValue, uryValue;

    public final int type() {
        return 29;
    }

    /**
     * An ExportException from the stack is turned into false instead of propagating.
     */
    public final boolean accept(ArgStack r) {
        try {
            return r.add(this);
        } catch (ExportException e) {
            return false;
        }
    };
    
    /**
     * A new empty list is made on every call, so callers may add to it without touching any shared
     * state.
     */
    public final ArrayList flatten() {
        return new ArrayList();
    };

    public final void setRect(float llxValue, float llyValue, float urxValue, float uryValue) {
        this.llxValue = llxValue;
        this.llyValue = llyValue;
        this.urxValue = urxValue;
        this.uryValue = uryValue;
    }
    
    public final float llx() {
        return llxValue;
    }
    
    public final float lly() {
        return llyValue;
    }
    
    public final float urx() {
        return urxValue;
    }
    
    public final float ury() {
        return uryValue;
    }
    
    /**
     * Float fields start at 0.0f, so these defaulting getters fall back only after setRect was
     * given NaN. For example, setRect(NaN, 10, 20, 30) makes llx(5) return 5 while lly(5) returns
     * 10.
     */
    public final float llx(float defaultValue) {
    	if (Float.isNaN(llxValue)) {
    		return defaultValue;
        } else {
            return llxValue;
        }
    }

    public final float lly(float defaultValue) {
    	if (Float.isNaN(llyValue)) {
    		return defaultValue;
        } else {
            return llyValue;
        }
    }

    public final float urx(float defaultValue) {
        if (Float.isNaN(urxValue)) {
            return defaultValue;
        } else {
            return urxValue;
        }
    }

    public final float ury(float defaultValue) {
        if (Float.isNaN(uryValue)) {
            return defaultValue;
        } else {
            return uryValue;
        }
    }

    public final int getPageNumber() {
        return pageNumber;
    }

    public final String title() {
    	// Values must be Strings: a missing key gives "" rather than null, and a value of another
    	// type would fail the cast.
    	String ret = (String)values.get(titleKey);
    	return ret == null ? "" : ret; 
    }
    
    public final String content() {
    	String ret = (String)values.get(contentKey);
    	return ret == null ? "" : ret; 
    }
                
    public final HashMap getValues() {
        return values;
    }
    
	public final void setProperties(Properties properties) {
		this.properties = properties;
	}

	public final Properties getProperties() {
		return properties;
	}

}
