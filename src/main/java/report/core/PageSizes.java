/*
 * Named page sizes as OpenPDF rectangles in points, at 72 points per inch. Each is given as width
 * by height, with the lower-left corner at the origin.
 */
package report.core;

import com.lowagie.text.Rectangle;

public class PageSizes {

	/**
	 * Letter is 8.5 by 11 inches: 8.5 × 72 = 612 and 11 × 72 = 792.
	 */
	public static final Rectangle LETTER = new Rectangle(612.0F, 792.0F);
	public static final Rectangle NOTE = new Rectangle(540.0F, 720.0F);
	public static final Rectangle LEGAL = new Rectangle(612.0F, 1008.0F);

	/**
	 * Each A size halves the one before, so its long side is the previous short side: A3 at 842 ×
	 * 1190 gives A4 at 595 × 842.
	 */
	public static final Rectangle A0 = new Rectangle(2380.0F, 3368.0F);
	public static final Rectangle A1 = new Rectangle(1684.0F, 2380.0F);
	public static final Rectangle A2 = new Rectangle(1190.0F, 1684.0F);
	public static final Rectangle A3 = new Rectangle(842.0F, 1190.0F);
	public static final Rectangle A4 = new Rectangle(595.0F, 842.0F);
	public static final Rectangle A5 = new Rectangle(421.0F, 595.0F);
	public static final Rectangle A6 = new Rectangle(297.0F, 421.0F);
	public static final Rectangle A7 = new Rectangle(210.0F, 297.0F);
	public static final Rectangle A8 = new Rectangle(148.0F, 210.0F);
	public static final Rectangle A9 = new Rectangle(105.0F, 148.0F);
	public static final Rectangle A10 = new Rectangle(74.0F, 105.0F);

	public static final Rectangle B0 = new Rectangle(2836.0F, 4008.0F);
	public static final Rectangle B1 = new Rectangle(2004.0F, 2836.0F);
	public static final Rectangle B2 = new Rectangle(1418.0F, 2004.0F);
	public static final Rectangle B3 = new Rectangle(1002.0F, 1418.0F);
	public static final Rectangle B4 = new Rectangle(709.0F, 1002.0F);
	public static final Rectangle B5 = new Rectangle(501.0F, 709.0F);

	/**
	 * The large B series follows the same halving rule, from 2592 × 3456 to 1728 × 2592 and so on.
	 */
	public static final Rectangle B0_LARGE = new Rectangle(2592.0F, 3456.0F);
	public static final Rectangle B1_LARGE = new Rectangle(1728.0F, 2592.0F);
	public static final Rectangle B2_LARGE = new Rectangle(1296.0F, 1728.0F);
	public static final Rectangle B3_LARGE = new Rectangle(864.0F, 1296.0F);
	public static final Rectangle B4_LARGE = new Rectangle(648.0F, 864.0F);

	public static final Rectangle FLSA = new Rectangle(612.0F, 936.0F);
	/**
	 * FOLIO has the same dimensions as FLSA but is a separate Rectangle instance.
	 */
	public static final Rectangle FOLIO = new Rectangle(612.0F, 936.0F);
	public static final Rectangle HALF_LETTER = new Rectangle(396.0F, 612.0F);

	public static final Rectangle TABLOID = new Rectangle(792.0F, 1224.0F);
	/**
	 * The only landscape entry: TABLOID with its width and height swapped.
	 */
	public static final Rectangle TABLOID_LANDSCAPE = new Rectangle(1224.0F, 792.0F);

}
