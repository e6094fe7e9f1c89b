package log;

/**
 * Constants shared by the report engine's classes, which implement this interface to use them
 * unqualified.
 */
public interface ExportTarget {

	/** Font families the engine knows by name (UbiViewer.initFontTables). */
	String[] fontNameList = { "\uad74\ub9bc", "\uad74\ub9bc\uccb4", "\ub3cb\uc6c0", "\ub3cb\uc6c0\uccb4",
			"\ubc14\ud0d5", "\ubc14\ud0d5\uccb4", "\uad81\uc11c", "\uad81\uc11c\uccb4", "\ub9d1\uc740 \uace0\ub515",
			"Arial", "Courier New", "Times New Roman", "Verdana", "Tahoma" };

	/**
	 * Data set types that UbiViewer.setDataset accepts and DataConnector reads from the
	 * 0x1E-framed header of a data set.
	 */
	String[] dataTypeNames = { "STREAM", "TOBEXML", "FILE" };

	/** formatnls: a locale and, at the same index, its number and date patterns. */
	String[] NLS_LOCALES = { "ko_KR", "en_US", "en_GB", "ja_JP", "zh_CN", "de_DE", "fr_FR" };
	/**
	 * Index i of each pattern array belongs to NLS_LOCALES[i], so all three arrays keep the same
	 * length.
	 */
	String[] NLS_NUMBER_FORMATS = { "#,##0.##", "#,##0.##", "#,##0.##", "#,##0.##", "#,##0.##", "#,##0.##",
			"#,##0.##" };
	String[] NLS_DATE_FORMATS = { "yyyy-MM-dd", "MM/dd/yyyy", "dd/MM/yyyy", "yyyy/MM/dd", "yyyy-MM-dd",
			"dd.MM.yyyy", "dd/MM/yyyy" };

	/** Paper sizes (PaperSize): key, name, and width and height in millimetres. */
	String[] sizeKeys = { "A3", "A4", "A5", "B4", "B5", "LETTER", "LEGAL" };
	/**
	 * sizeNames, mmWidths and mmHeights line up with sizeKeys by index. In points, A4 is 210 /
	 * 25.4 * 72 ≈ 595 by 842.
	 */
	String[] sizeNames = { "A3", "A4", "A5", "B4", "B5", "Letter", "Legal" };
	double[] mmWidths = { 297, 210, 148, 257, 182, 215.9, 215.9 };
	double[] mmHeights = { 420, 297, 210, 364, 257, 279.4, 355.6 };
}
