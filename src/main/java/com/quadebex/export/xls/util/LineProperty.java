package com.quadebex.export.xls.util;

import java.awt.Color;

/**
 * One border line of a spreadsheet cell: its style (0 = solid), width (0 = none) and colour.
 */
public class LineProperty {

	final int style;
	final int width;
	final Color color;

	/**
	 * The values are stored as given; nothing checks their ranges.
	 */
	public LineProperty(int style, int width, Color color) {
		this.style = style;
		this.width = width;
		this.color = color;
	}
}
