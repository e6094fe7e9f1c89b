/*
 * Draws the same two pages through XlsxWriter into an .xlsx and an .xls file, reads each back with
 * POI and checks sheet names, merged cells, number parsing, borders and print setup. A further
 * test stacks two pages on one sheet and checks the print break. Calls run in a fixed order:
 * setPrintSetup, createSheet, then startPage and endPage around each page's drawing, and close
 * last.
 */
package xlsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.File;
import java.util.ArrayList;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import excel.ExcelGraphics;

public class XlsxWriterTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Two sheets: a titled page with a header row and a number, then a second page. */
	private Workbook export(String name) throws Exception {
		File file = new File(dir.getRoot(), name);
		// The "Landscape" argument is what the landscape assertion in check looks for, and "Sales"
		// is the name the sheets take.
		XlsxWriter writer = new XlsxWriter(file.getPath(), "Sales", "Landscape", "A4", 20, 20, 10, "Arial", 0, 0, "Excel_xml");
		// The 1 here is read back as a fit width of 1, and false leaves out page breaks.
		writer.setPrintSetup("", 1, 0, false);
		// An empty name lets the sheet take the document name "Sales"; the second sheet, created
		// with 2, becomes "Sales2".
		Graphics2D g = writer.createSheet("", new ArrayList());
		writer.startPage(g);
		ExcelGraphics xg = (ExcelGraphics)g;
		xg.drawText(0, 0, 200, 20, "Title");                 // over both columns below: merged
		xg.drawText(0, 20, 100, 20, "Item");
		// The data type stays in force until reset, so it goes back to String right after the
		// number is drawn.
		xg.setDataType("Number");
		// With the Number type the grouped text "1,234.5" is stored as the numeric value 1234.5,
		// not a string.
		xg.drawText(100, 20, 100, 20, "1,234.5");
		xg.setDataType("String");
		g.setColor(Color.black);
		g.drawLine(0, 40, 200, 40);                          // bottom line under the last row
		writer.endPage(g);
		g = writer.createSheet(2, new ArrayList());
		writer.startPage(g);
		g.setColor(Color.yellow);
		g.fillRect(0, 0, 120, 30);                           // a filled box ...
		g.setColor(Color.black);
		g.drawString("Page 2", 5, 20);                       // ... whose text takes its cell
		writer.endPage(g);
		writer.close(g);
		return WorkbookFactory.create(file);
	}

	/**
	 * Both files must hold the same cells, so one set of assertions serves each format.
	 */
	private void check(Workbook wb) throws Exception {
		assertEquals(2, wb.getNumberOfSheets());
		assertEquals("Sales", wb.getSheetName(0));
		assertEquals("Sales2", wb.getSheetName(1));
		Sheet s = wb.getSheetAt(0);
		assertEquals("Title", s.getRow(0).getCell(0).getStringCellValue());
		// A 200-wide text over two 100-wide columns merges row 0, columns 0 and 1, which is A1:B1.
		assertEquals(new CellRangeAddress(0, 0, 0, 1).formatAsString(), s.getMergedRegion(0).formatAsString());
		assertEquals("Item", s.getRow(1).getCell(0).getStringCellValue());
		assertEquals(CellType.NUMERIC, s.getRow(1).getCell(1).getCellType());
		assertEquals(1234.5, s.getRow(1).getCell(1).getNumericCellValue(), 0);
		// The line at y 40 lies under the second row, so its cells get a thin bottom border.
		assertEquals(BorderStyle.THIN, s.getRow(1).getCell(0).getCellStyle().getBorderBottom());
		assertTrue(s.getPrintSetup().getLandscape());
		assertEquals(1, s.getPrintSetup().getFitWidth());
		Sheet s2 = wb.getSheetAt(1);
		assertEquals("Page 2", s2.getRow(0).getCell(0).getStringCellValue());
		// Text inside a filled box takes only the box's cell, so the second sheet has no merges.
		assertEquals(0, s2.getNumMergedRegions());
		wb.close();
	}

	@Test
	public void xlsx() throws Exception {
		check(export("out.xlsx"));
	}

	@Test
	public void xls() throws Exception {
		check(export("out.xls"));
	}

	/** Pages on one sheet are stacked, and a print break ends each page when asked. */
	@Test
	public void pagesStackWithBreaks() throws Exception {
		File file = new File(dir.getRoot(), "p.xlsx");
		// With an empty document name the sheet falls back to "Sheet1".
		XlsxWriter writer = new XlsxWriter(file.getPath(), "", null, null, 0, 0, 0, null, 0, 0, "Excel_xml");
		writer.setPrintSetup("", 0, 0, true);
		Graphics2D g = writer.createSheet("", new ArrayList());
		for (int p = 1; p <= 2; p++) {
			writer.startPage(g);
			((ExcelGraphics)g).drawText(0, 0, 50, 20, "p" + p);
			writer.endPage(g);
		}
		writer.close(g);
		try (Workbook wb = WorkbookFactory.create(file)) {
			Sheet s = wb.getSheetAt(0);
			assertEquals("Sheet1", s.getSheetName());
			assertEquals("p1", s.getRow(0).getCell(0).getStringCellValue());
			// Pages on one sheet stack, so the second page's text lands one row below the first.
			assertEquals("p2", s.getRow(1).getCell(0).getStringCellValue());
			assertEquals(1, s.getRowBreaks().length);
			// Two pages give a single break, after row 0, where the first page ends.
			assertEquals(0, s.getRowBreaks()[0]);
		}
	}
}
