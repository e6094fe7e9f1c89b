package app.html.table;

import java.awt.Color;

/**
 * One th or td cell of the runtime HTML table that HtmlTableBuilder turns into report cells: its
 * text or image, spans, style class and, once the columns are measured, its place and size.
 */
class TableCell {
	String tagName = "";
	String cssClass = "";
	String text = "";
	String imagePath = "";
	/** The data column a body cell is bound to, set when the columns are built. */
	String columnName = "";
	int rowSpan = 1;
	int colSpan = 1;
	/** The builder's default font (돋움 9). */
	String fontName = "돋움";
	int fontSize = 9;
	int fontStyle = 0;
	int textSize = 9;
	/**
	 * 0 left, 1 centre, 2 right, as HtmlParserCallback sets it.
	 */
	int horizontalAlign = 0;
	/**
	 * 0 top, 1 middle, 2 bottom.
	 */
	int verticalAlign = 1;
	int lineSpace = 0;
	/** Color.white itself makes the cell transparent. */
	Color backgroundColor = Color.white;
	Color foregroundColor = Color.black;
	/**
	 * Zero until the columns are measured.
	 */
	int posX, posY, width, cellHeight;
	/**
	 * Borders are one wide on every side by default.
	 */
	int leftWidth = 1, rightWidth = 1, topWidth = 1, bottomWidth = 1;
	int leftStyle, rightStyle, topStyle, bottomStyle;
	Color leftColor = Color.black, rightColor = Color.black, topColor = Color.black, bottomColor = Color.black;
}
