package html;

import java.awt.Color;
import java.util.HashMap;
import java.util.Hashtable;

import report.html.BorderSpec;
import report.html.HtmlBlockParser;

/**
 * The declarations of one style sheet rule that runtime HTML table cells take: font size,
 * background and text colour and the borders the rule sets (L, R, T, B).
 */
public class StyleRule {

	private final int fontSize;
	private final Color background;
	private final Color foreground;
	private final Hashtable borders = new Hashtable();

	StyleRule(HtmlBlockParser values, HashMap declarations) {
		String size = (String)declarations.get("font-size");
		// -1 when the rule has no font-size.
		fontSize = size == null ? -1 : values.getSize(size);
		Color back = values.parseColor((String)declarations.get("background-color"));
		// background-color wins over the background shorthand.
		if (back == null) back = values.parseColor((String)declarations.get("background"));
		background = back == null ? Color.white : back;
		Color fore = values.parseColor((String)declarations.get("color"));
		// Text is black when the rule sets no colour.
		foreground = fore == null ? Color.black : fore;
		// The first declaration whose name starts with "border" causes every border declaration to
		// be read at once. The loop then stops.
		for (Object key : declarations.keySet()) {
			if (key.toString().startsWith("border")) {
				BorderSpec spec = values.parseBorder(declarations);
				borders.put("L", spec.left);
				borders.put("R", spec.right);
				borders.put("T", spec.top);
				borders.put("B", spec.bottom);
				break;
			}
		}
	}

	/** The font size in points, -1 when the rule sets none. */
	public int getFontSize() {
		return fontSize;
	}

	/** The background colour, Color.white when the rule sets none. */
	public Color getBackground() {
		return background;
	}

	public Color getForeground() {
		return foreground;
	}

	/** The sides the rule's borders set, by L, R, T and B; empty without borders. */
	public Hashtable getBorders() {
		return borders;
	}
}
