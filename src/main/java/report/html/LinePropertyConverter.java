/*
 * Converts a table of BorderStyle values into a table of LineProperty values under the same keys.
 * Each entry copies its style, width and color. Null input returns null.
 */
package report.html;

import com.quadebex.export.xls.util.LineProperty;

import java.util.Enumeration;
import java.util.Hashtable;
import sort.BorderStyle;

public class LinePropertyConverter {
	
	public static final Hashtable convertLineProperties(Hashtable borderProps) {
		Hashtable exportBorderProps = null;
		Enumeration keys = null;
		BorderStyle borderStyle = null;
		LineProperty lineProperty = null;
		String key = null;
		if(borderProps != null) {
			exportBorderProps = new Hashtable();
			keys = borderProps.keys();
			while(keys.hasMoreElements()) {
				key = keys.nextElement().toString();
				// Every value must be a BorderStyle, or the cast throws ClassCastException.
				borderStyle = (BorderStyle)borderProps.get(key);
				
				lineProperty = new LineProperty(borderStyle.getStyle(), borderStyle.getWidth(), borderStyle.getColor());
				exportBorderProps.put(key, lineProperty);
			}
		}
		return exportBorderProps;
	}
}
