package docx.table;

import java.awt.Color;

/**
 * One side of a table cell border (w:top, w:left, ... of w:tcBorders). Style -1 is no border;
 * the width is in page units (points).
 */
public class Border {

	private final int style;
	private final int width;
	private final Color color;

	public Border(int style, int width, Color color) {
		this.style = width <= 0 ? -1 : style;
		this.width = width;
		this.color = color == null ? Color.black : color;
	}

	public final int getStyle() {
		return style;
	}

	/**
	 * The attributes of the side's element and its end: the caller writes the element's name.
	 */
	public final String attributesXml() {
		if (style == -1) {
			return "w:val=\"nil\"/>";
		}
		String val;
		switch (style) {
			case 1: val = "dashed"; break;
			case 2: val = "dotted"; break;
			case 3: val = "dotDash"; break;
			case 4: val = "dotDotDash"; break;
			default: val = "single"; break;
		}
		return "w:val=\"" + val + "\" w:sz=\"" + (width * 8) + "\" w:space=\"0\" w:color=\"" + ListElement.toHex(color) + "\"/>";
	}
}
