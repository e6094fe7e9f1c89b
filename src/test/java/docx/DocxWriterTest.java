/*
 * Writes DOCX pages through DocxWriter and DocxPage, reads the file back with Apache POI, and
 * checks the tables, pictures, page breaks and cell spans it finds. Each page follows one call
 * order: createPage once, writePage before drawing, the draw calls, then close, with save after
 * the last page. The first test also validates word/document.xml against the WordprocessingML
 * schema; the second checks how overlapping item rectangles become grid columns, row merges and
 * column spans.
 */
package docx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlOptions;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.DocumentDocument;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sort.BorderStyle;

/**
 * DOCX pages drawn as DocxExporter and UbiDocument draw them: writePage before the page is
 * drawn, close after; the file is read back with Apache POI.
 */
public class DocxWriterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sets every text attribute before drawText, so each call draws the string in a bordered,
	 * yellow-filled, word-wrapped box of the given rectangle.
	 */
	private static void text(DocxPage page, double x, double y, double w, double h, String s) {
		page.beginText();
		page.setTextColor(Color.blue);
		page.setFontInfo("Serif", 1, 12);
		page.setHorizontalAlign(1);
		page.setVerticalAlign(1);
		page.setBackground(Color.yellow);
		page.setTransparent(false);
		page.setBorderStyle(new BorderStyle(1, 0, Color.black));
		page.setWordWrap(true);
		page.drawText(x, y, w, h, s, "", 0, 2, 2, 0, 0, 0);
	}

	@Test
	public void pagesAreTablesWithTextAndPictures() throws Exception {
		File file = new File(tmp.getRoot(), "out.docx");
		DocxWriter writer = new DocxWriter(2007, file.getPath(), "A4", false, "Sales", 595, 842, 555, 802, 20, 20);
		DocxPage page = writer.createPage();
		// The same DocxPage object serves both pages; writePage starts each one and close ends it,
		// which yields one table per page.
		for (int i = 1; i <= 2; i++) {
			writer.writePage(page);
			text(page, 40, 40, 200, 30, "Title " + i);
			page.setColor(Color.red);
			page.drawLine(40, 100, 300, 0, false, 0, 2, 0, 0, false);
			page.setBorderStyle(new BorderStyle(1, 0, Color.black));
			page.drawBox(40, 120, 100, 50, "");
			page.drawImageItem(41, 121, 99, 49, new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), 0, true);
			page.beginText();
			page.drawText(300, 120, 20, 100, "rotated", "", 90, 0, 0, 0, 0, 0);
			page.close();
		}
		writer.save();

		try (XWPFDocument doc = new XWPFDocument(new FileInputStream(file))) {
			assertEquals(2, doc.getTables().size());
			assertTrue(doc.getTables().get(1).getText().contains("Title 2"));
			// Each of the two pages adds two pictures.
			assertEquals(4, doc.getAllPictures().size());
			// Only the paragraph that begins the second page carries a page break before it.
			assertTrue(!doc.getParagraphs().get(0).getCTP().getPPr().isSetPageBreakBefore());
			assertTrue(doc.getParagraphs().get(1).getCTP().getPPr().isSetPageBreakBefore());
		}
		// the document part is valid WordprocessingML (Word refuses elements out of order)
		try (ZipFile zip = new ZipFile(file)) {
			List<XmlError> errors = new ArrayList<XmlError>();
			DocumentDocument xml = DocumentDocument.Factory.parse(zip.getInputStream(zip.getEntry("word/document.xml")));
			// The error listener collects the schema errors, so a failed validation prints them.
			assertTrue(errors.toString(), xml.validate(new XmlOptions().setErrorListener(errors)));
		}
	}

	@Test
	public void itemsSpanTheColumnsAndRowsTheyCover() throws Exception {
		File file = new File(tmp.getRoot(), "grid.docx");
		DocxWriter writer = new DocxWriter(2007, file.getPath(), "A4", false, "Grid", 595, 842, 555, 802, 20, 20);
		DocxPage page = writer.createPage();
		writer.writePage(page);
		text(page, 0, 0, 100, 20, "A");
		text(page, 40, 20, 100, 40, "B");
		text(page, 140, 0, 40, 60, "C");
		// This text lies wholly inside A's rectangle (x 0 to 100, y 0 to 20) and must not reach
		// the table.
		text(page, 10, 10, 10, 10, "hidden under A");
		page.close();
		writer.save();

		try (XWPFDocument doc = new XWPFDocument(new FileInputStream(file))) {
			List<XWPFTableRow> rows = doc.getTables().get(0).getRows();
			// columns at 0, 40, 100, 140, 180; rows at 0, 20, 60
			assertEquals(2, rows.size());
			XWPFTableCell a = rows.get(0).getCell(0), c = rows.get(0).getCell(2);
			assertEquals("A", a.getText());
			// A covers x 0 to 100, which is the grid columns 0-40 and 40-100, so its cell spans
			// two.
			assertEquals(2, a.getCTTc().getTcPr().getGridSpan().getVal().intValue());
			assertEquals("C", c.getText());
			// C covers y 0 to 60, both rows, so row 0 starts a vertical merge and row 1 continues
			// it with no value.
			assertEquals("restart", c.getCTTc().getTcPr().getVMerge().getVal().toString());
			// No item covers column 0-40 in row 20-60, so that cell stays empty.
			assertEquals("", rows.get(1).getCell(0).getText());
			assertEquals("B", rows.get(1).getCell(1).getText());
			assertEquals(2, rows.get(1).getCell(1).getCTTc().getTcPr().getGridSpan().getVal().intValue());
			assertEquals(null, rows.get(1).getCell(2).getCTTc().getTcPr().getVMerge().getVal());
			// Row 0 is 20pt high, and 20 × 20 gives 400 twips.
			assertEquals(400, rows.get(0).getHeight());
			assertTrue(!doc.getTables().get(0).getText().contains("hidden"));
		}
	}
}
