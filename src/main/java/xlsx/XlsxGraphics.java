package xlsx;

import java.awt.Color;
import java.util.Hashtable;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import excel.ExcelGraphics;

/**
 * The sheet graphics an XlsxWriter hands out (for .xlsx and .xls alike), with the item calls the
 * report engine's chart band makes on it.
 */
public class XlsxGraphics extends ExcelGraphics {

	/**
	 * Package-private, so only this package creates sheet graphics.
	 */
	XlsxGraphics(Workbook workbook, Sheet sheet, List<Integer> ranges) {
		super(workbook, sheet, ranges);
	}

	/** The next item's fill; null leaves it transparent. */
	public void setItemBackground(Color c) { setBackground(c); }
	public void setHorizontalAlignment(int align) { setHorizontalAlign(align); }
	public void setVerticalAlignment(int align) { setVerticalAlign(align); }
	public void setLink(String link) { setHyperlink(link); }

	/** The item's border attributes; none (null) draws no border. */
	public void setAttributes(Hashtable attributes) {
		// Only null acts: it clears the border style. A non-null table leaves the style as it was.
		if (attributes == null) setBorderStyle(null);
	}
}
