package log;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The engine's font tables, filled by UbiViewer.
 */
public class FontNames {

	/** Font name to its report.html.FontEntry. */
	public static Hashtable fontMap;

	/** Upper-case names of the fonts that have a bold face of their own, so no synthetic bold. */
	public static Vector fontNames = new Vector();

	/** Directory of the font files (UbiViewer.setFontPath). */
	public static String fontPath;

	/** The PDF exports' font mapper over fontPath, made by the first one (PdfPage). */
	public static app.style.FontMapper fontMapper;
}
