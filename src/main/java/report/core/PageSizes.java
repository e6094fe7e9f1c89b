package report.core;

/**
 * Sizes are in points (1/72 inch), with width first and height second. For example, LETTER is 612
 * by 792, or 8.5 by 11 inches.
 */
public class PageSizes {

	public static final PageSize LETTER = new PageSize(612.0F, 792.0F);
	public static final PageSize NOTE = new PageSize(540.0F, 720.0F);
	public static final PageSize LEGAL = new PageSize(612.0F, 1008.0F);

	public static final PageSize A0 = new PageSize(2380.0F, 3368.0F);
	public static final PageSize A1 = new PageSize(1684.0F, 2380.0F);
	public static final PageSize A2 = new PageSize(1190.0F, 1684.0F);
	public static final PageSize A3 = new PageSize(842.0F, 1190.0F);
	/**
	 * 595 by 842 points is about 210 by 297 mm.
	 */
	public static final PageSize A4 = new PageSize(595.0F, 842.0F);
	public static final PageSize A5 = new PageSize(421.0F, 595.0F);
	public static final PageSize A6 = new PageSize(297.0F, 421.0F);
	public static final PageSize A7 = new PageSize(210.0F, 297.0F);
	public static final PageSize A8 = new PageSize(148.0F, 210.0F);
	public static final PageSize A9 = new PageSize(105.0F, 148.0F);
	public static final PageSize A10 = new PageSize(74.0F, 105.0F);

	public static final PageSize B0 = new PageSize(2836.0F, 4008.0F);
	public static final PageSize B1 = new PageSize(2004.0F, 2836.0F);
	public static final PageSize B2 = new PageSize(1418.0F, 2004.0F);
	public static final PageSize B3 = new PageSize(1002.0F, 1418.0F);
	public static final PageSize B4 = new PageSize(709.0F, 1002.0F);
	public static final PageSize B5 = new PageSize(501.0F, 709.0F);

	public static final PageSize B0_LARGE = new PageSize(2592.0F, 3456.0F);
	public static final PageSize B1_LARGE = new PageSize(1728.0F, 2592.0F);
	public static final PageSize B2_LARGE = new PageSize(1296.0F, 1728.0F);
	public static final PageSize B3_LARGE = new PageSize(864.0F, 1296.0F);
	public static final PageSize B4_LARGE = new PageSize(648.0F, 864.0F);

	public static final PageSize FLSA = new PageSize(612.0F, 936.0F);
	/**
	 * FOLIO holds the same dimensions as FLSA.
	 */
	public static final PageSize FOLIO = new PageSize(612.0F, 936.0F);
	public static final PageSize HALF_LETTER = new PageSize(396.0F, 612.0F);

	public static final PageSize TABLOID = new PageSize(792.0F, 1224.0F);
	/**
	 * This is the only entry wider than it is tall. It is TABLOID with the sides swapped.
	 */
	public static final PageSize TABLOID_LANDSCAPE = new PageSize(1224.0F, 792.0F);

}
