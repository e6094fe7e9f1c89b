/*
 * Paints the two pages of UbiDocumentTest's sample document into an XlsxWriter sheet, once as
 * .xlsx and once as .xls, then opens each file with POI and collects every non-empty formatted
 * cell. Each page is bracketed by startPage and endPage, and close must run before the workbook is
 * read.
 */
package com.quadebex.viewer.report.export.urf;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics2D;
import java.io.File;
import java.util.ArrayList;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import xlsx.XlsxWriter;

/** A URF document's pages painted into a workbook, as the xlsx export does for URF input. */
public class UrfExcelTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void urfPagesBecomeCells() throws Exception {
		UbiDocument doc = UbiDocumentTest.sample(dir.getRoot(), "Total");
		for (String name : new String[] { "u.xlsx", "u.xls" }) {
			File file = new File(dir.getRoot(), name);
			XlsxWriter writer = new XlsxWriter(file.getPath(), "", "Portrait", "A4", 0, 0, 0, null, 0, 0, "Excel_xml");
			Graphics2D g = writer.createSheet("", new ArrayList());
			// The counter is reset before each workbook so both passes start from the same page
			// state.
			doc.setPageCounter(0);
			for (int p = 1; p <= 2; p++) {
				writer.startPage(g);
				doc.paintPage(g, 1.0, p);
				writer.endPage(g);
			}
			writer.close(g);
			try (Workbook wb = WorkbookFactory.create(file)) {
				Sheet sheet = wb.getSheetAt(0);
				ArrayList<String> texts = new ArrayList<>();
				for (Row row : sheet) {
					row.forEach(c -> {
						// DataFormatter gives each cell's displayed text; cells that show nothing
						// are skipped.
						String v = new DataFormatter().formatCellValue(c);
						if (!v.equals("")) texts.add(v);
					});
				}
				// Only the two drawn strings may appear, page 1's before page 2's.
				assertEquals("[Total 1, Total 2]", texts.toString());
			}
		}
	}
}
