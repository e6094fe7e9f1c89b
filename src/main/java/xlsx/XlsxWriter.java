package xlsx;

import java.awt.Graphics2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes an Excel workbook through POI: .xls (BIFF) when the file name ends in ".xls", otherwise
 * .xlsx. Each createSheet opens a sheet and returns the graphics its pages are drawn into; close
 * lays every sheet out and saves the file.
 */
public class XlsxWriter {

	private final String path;
	private final Workbook workbook;
	private final String sheetName;
	private final String orientation;
	private final String paperSize;
	private final int marginLeft;
	private final int marginRight;
	private final int rowHeight;
	private final int columnWidth;
	private final List<XlsxGraphics> sheets = new ArrayList<>();
	private String printPaperSize = "";
	private int fitWidth;
	private int fitHeight;
	private boolean pageBreaks;

	public XlsxWriter(String path, String sheetName, String orientation, String paperSize, int marginLeft,
			int marginRight, int fontSize, String fontName, int rowHeight, int columnWidth, String format) {
		this.path = path;
		// The test ignores case. A ".xlsx" name does not end in ".xls", so it gets XSSF.
		this.workbook = path.toLowerCase().endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
		this.sheetName = sheetName == null ? "" : sheetName;
		this.orientation = orientation;
		this.paperSize = paperSize;
		this.marginLeft = marginLeft;
		this.marginRight = marginRight;
		this.rowHeight = rowHeight;
		this.columnWidth = columnWidth;
		// Font 0 is the workbook's default font, so every cell without its own font takes this
		// name and size.
		Font font = workbook.getFontAt(0);
		if (fontName != null && !fontName.equals("")) font.setFontName(fontName);
		if (fontSize > 0) font.setFontHeightInPoints((short)fontSize);
	}

	/**
	 * The viewer's print settings: a paper size that replaces the form's, the pages to fit the
	 * width and height into (0 = not fitted) and a print break after each report page.
	 */
	public final void setPrintSetup(String paperSize, int fitWidth, int fitHeight, boolean pageBreaks) {
		// addSheet reads paper and fit when a sheet opens, so this must come before createSheet to
		// apply. pageBreaks is read at close.
		this.printPaperSize = paperSize == null ? "" : paperSize;
		this.fitWidth = fitWidth;
		this.fitHeight = fitHeight;
		this.pageBreaks = pageBreaks;
	}

	public final Graphics2D createSheet(String name, ArrayList ranges) {
		return addSheet(name, ranges);
	}

	public final Graphics2D createSheet(int index, String name, ArrayList ranges) {
		return addSheet(name == null || name.equals("") ? numbered(index) : name, ranges);
	}

	/** A sheet named after the report's sheet name (or "Sheet") and the number. */
	public final Graphics2D createSheet(int index, ArrayList ranges) {
		return addSheet(numbered(index), ranges);
	}

	private String numbered(int index) {
		// Example: sheet name "Report" with index 3 gives "Report3"; with no sheet name it gives
		// "Sheet3".
		return (sheetName.equals("") ? "Sheet" : sheetName) + index;
	}

	private XlsxGraphics addSheet(String name, List ranges) {
		// The fallback counts existing sheets, so a third unnamed sheet becomes "Sheet3".
		if (name == null || name.equals("")) name = sheetName.equals("") ? "Sheet" + (sheets.size() + 1) : sheetName;
		String safe = WorkbookUtil.createSafeSheetName(name);
		for (int n = 2; workbook.getSheet(safe) != null; n++) {
			String suffix = "(" + n + ")";
			// Example: a clash on "Data" tries "Data(2)", then "Data(3)". The name is cut so it
			// fits Excel's 31 characters with the suffix, so a 31-character name keeps 28.
			safe = WorkbookUtil.createSafeSheetName(name.substring(0, Math.min(name.length(), 31 - suffix.length())) + suffix);
		}
		Sheet sheet = workbook.createSheet(safe);
		// Example: 15 becomes 11.25 points.
		if (rowHeight > 0) sheet.setDefaultRowHeightInPoints(rowHeight * 0.75f);
		// Example: 70 gives 10 characters. Anything under 14, such as the default 10, gives 1.
		if (columnWidth > 0) sheet.setDefaultColumnWidth(Math.max(1, columnWidth / 7));
		// POI margins are in inches, so 72 becomes 1 inch.
		sheet.setMargin(Sheet.LeftMargin, marginLeft / 72.0);
		sheet.setMargin(Sheet.RightMargin, marginRight / 72.0);
		PrintSetup print = sheet.getPrintSetup();
		print.setLandscape("Landscape".equalsIgnoreCase(orientation));
		// A paper size from the viewer takes precedence over the form's.
		short paper = paper(printPaperSize.equals("") ? paperSize : printPaperSize);
		if (paper > 0) print.setPaperSize(paper);
		// Fitting is turned on when either count is positive, and the other may stay 0.
		if (fitWidth > 0 || fitHeight > 0) {
			sheet.setFitToPage(true);
			print.setFitWidth((short)fitWidth);
			print.setFitHeight((short)fitHeight);
		}
		XlsxGraphics g = new XlsxGraphics(workbook, sheet, ranges);
		sheets.add(g);
		return g;
	}

	/** A paper name (A3, A4, A5, B4, B5, Letter, Legal) or a PrintSetup number; 0 when unknown. */
	static short paper(String name) {
		if (name == null) return 0;
		// Names match trimmed and in any case. Any other text is read as the PrintSetup code
		// itself.
		switch (name.trim().toUpperCase()) {
			case "A3": return PrintSetup.A3_PAPERSIZE;
			case "A4": return PrintSetup.A4_PAPERSIZE;
			case "A5": return PrintSetup.A5_PAPERSIZE;
			case "B4": return PrintSetup.B4_PAPERSIZE;
			case "B5": return PrintSetup.B5_PAPERSIZE;
			case "LETTER": return PrintSetup.LETTER_PAPERSIZE;
			case "LEGAL": return PrintSetup.LEGAL_PAPERSIZE;
			default:
				try {
					return Short.parseShort(name.trim());
				} catch (NumberFormatException e) {
					// Unknown text gives 0, and addSheet then leaves the paper unset.
					return 0;
				}
		}
	}

	/** Opens the next page of the sheet, unless the sheet's first page is still empty. */
	public final void startPage(Graphics2D g) {
		((XlsxGraphics)g).startPage();
	}

	/** The page's items stay with the sheet until close lays them out. */
	public final void endPage(Graphics2D g) {
	}

	/** Lays out every sheet and writes the workbook to the path. */
	public final void close(Graphics2D g) throws IOException {
		try (OutputStream out = new FileOutputStream(path)) {
			for (XlsxGraphics sheet : sheets) {
				// Layout waits until close, after every page is drawn. The one pageBreaks setting
				// applies to all sheets.
				sheet.writeSheet(pageBreaks);
			}
			workbook.write(out);
		} finally {
			// The workbook is closed even when writing fails, so a writer can be closed only once.
			workbook.close();
		}
	}
}
