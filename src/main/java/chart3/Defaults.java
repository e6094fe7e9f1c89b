package chart3;

import java.awt.Color;
import java.awt.Font;

/**
 * Chart defaults: the font that replaces the logical fonts Dialog and DialogInput, the text
 * style, layout divisors and the column names of the sample rows.
 */
public class Defaults {
	/**
	 * AxisScale uses this font in place of the logical fonts Dialog and DialogInput.
	 */
	public static final String fontName = "SansSerif";
	public static final int fontStyle = Font.PLAIN;
	public static final int fontSize = 10;
	public static final Color textColor = Color.black;
	public static final int padding = 2;
	public static final Color borderColor = Color.black;
	/** The title sits boxHeight / scale below the chart top. */
	public static final int scale = 40;
	/** A margin is a box side / UNIT. */
	public static final int UNIT = 20;
	/** The legend keeps a box side / EDGE_DIVISOR from the chart edge. */
	public static final int EDGE_DIVISOR = 30;
	/** The label position code that centres value labels inside their bar. */
	public static final int INSIDE = 1;
	/** Value columns of the range rows (loadPresetI); also the type 17 legend. */
	public static final String[] HEADERS_A = {"Average", "High", "Low"};
	/** Value columns of the stock rows (loadPresetJ). */
	public static final String[] HEADERS_B = {"Open", "Close", "High", "Low"};
}
