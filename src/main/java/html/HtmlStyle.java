package html;

import java.util.Hashtable;

import sort.BorderStyle;

/**
 * CSS border properties of a border style, as data-set targets take them.
 */
public class HtmlStyle {

	/**
	 * Style 3 is written as dashed, the same as style 1.
	 */
	private static final String[] STYLES = { "solid", "dashed", "dotted", "dashed" };

	private HtmlStyle() {
	}

	/** border-width, border-style and border-color; "border-style: none" for style -1 or width 0. */
	public static Hashtable toStyleTable(BorderStyle border) {
		Hashtable styles = new Hashtable();
		if (border == null || border.getStyle() < 0 || border.getWidth() <= 0) {
			styles.put("border-style", "none");
			return styles;
		}
		styles.put("border-width", border.getWidth() + "px");
		// Styles above 3 are clamped to the last entry, so they also give "dashed".
		styles.put("border-style", STYLES[Math.min(border.getStyle(), STYLES.length - 1)]);
		if (border.getColor() != null) {
			// Alpha is dropped and the low 24 bits are written as six hex digits, for example pure
			// red as #ff0000.
			styles.put("border-color", String.format("#%06x", border.getColor().getRGB() & 0xffffff));
		}
		return styles;
	}
}
