/*
 * Checks that a CsvGraphics page from PageExporter turns cells added in any order into
 * comma-separated rows ordered by y. Columns come from the row holding the most cells, and each
 * flushPage writes one page and starts an empty grid.
 */
package export2;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics2D;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CsvGraphicsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Cells of a page, drawn as TextExporter's "Data" branch adds them, come out as a grid. */
	@Test
	public void writesCellsAsRowsAlignedToTheWidestRow() throws Exception {
		File file = tmp.newFile("out.csv");
		PageExporter export = new PageExporter(file.getPath(), null, "Text", ".csv");
		Graphics2D g = export.createGraphics();
		export.resetPage(g);
		CsvGraphics grid = (CsvGraphics) g;
		// The cells are added out of order. The three y 0 cells at x 0, 50 and 100 set the
		// columns, so "3" lands in the second column and "a,b", quoted, in the third.
		grid.addCell(100, 20, 40, 10, "a,b");
		grid.addCell(0, 0, 40, 10, "Name");
		grid.addCell(50, 0, 40, 10, "Qty");
		grid.addCell(100, 0, 40, 10, "Note");
		grid.addCell(50, 20, 40, 10, "3");
		// A zero-width cell is left out of the output.
		grid.addCell(0, 30, 0, 10, "dropped");
		export.flushPage(g);
		grid.addCell(0, 0, 40, 10, "page 2");
		export.flushPage(g);
		export.close(g);
		assertEquals("Name,Qty,Note,\n,3,\"a,b\",\npage 2,\n", new String(Files.readAllBytes(file.toPath())));
	}

	/** A cell left of the widest row's first cell goes into the first column. */
	@Test
	public void cellBeforeTheFirstColumnStartsTheRow() throws Exception {
		File file = tmp.newFile("left.csv");
		PageExporter export = new PageExporter(file.getPath(), null, "Text", ".csv");
		CsvGraphics grid = (CsvGraphics) export.createGraphics();
		grid.addCell(10, 0, 40, 10, "Name");
		grid.addCell(50, 0, 40, 10, "Qty");
		grid.addCell(100, 0, 40, 10, "Note");
		// This cell starts at x 0, left of the first column at x 10, so it goes into that column.
		grid.addCell(0, 20, 40, 10, "x");
		grid.addCell(60, 20, 40, 10, "y");
		export.flushPage(grid);
		export.close(grid);
		assertEquals("Name,Qty,Note,\nx,y,,\n", new String(Files.readAllBytes(file.toPath())));
	}
}
