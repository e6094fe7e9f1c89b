package export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.quadebex.viewer.report.preview.UbiViewer;

import log.FontNames;

/** A one-page form exported by the viewer (TYPE6) through ReportExporter.createWriter. */
public class ReportExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String FORM = "<report name=\"T\"><pageSetup reportName=\"T\"/>"
			+ "<section code=\"PH\" height=\"40\"><item type=\"COMMONTEXT\" x=\"10\" y=\"10\" width=\"100\" height=\"20\" value=\"Hello\"/></section>"
			+ "<section code=\"MP\" height=\"40\"/><section code=\"PF\" height=\"20\"/>"
			+ "</report>";

	private File export(String format, String name) throws Exception {
		File dir = tmp.newFolder();
		ByteArrayOutputStream jrf = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(jrf)) {
			d.write(FORM.getBytes(StandardCharsets.UTF_8));
		}
		Files.write(new File(dir, "T.jrf").toPath(), jrf.toByteArray());
		File out = new File(dir, name);
		// The report service points the PDF fonts at the JRE's font folder.
		FontNames.fontPath = System.getProperty("java.home") + File.separator + "lib" + File.separator + "fonts";
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", dir.getPath() + File.separator, "T.jrf", "", "", "TYPE6");
		viewer.setExportParams(format, out.getPath());
		assertTrue(viewer.getLastError(), viewer.loadReport());
		assertTrue(out.getPath(), out.exists());
		return out;
	}

	@Test
	public void excelWorkbooks() throws Exception {
		for (String[] f : new String[][] { { "EXCEL_xml", "t.xlsx" }, { "EXCEL", "t.xls" } }) {
			try (Workbook wb = WorkbookFactory.create(export(f[0], f[1]))) {
				StringBuilder cells = new StringBuilder();
				for (Row row : wb.getSheetAt(0)) {
					for (Cell cell : row) {
						cells.append(cell.getAddress()).append('=').append(cell.getStringCellValue()).append(' ');
					}
				}
				// The space left of and above the item makes column A and row 1.
				assertEquals(f[0], "B2=Hello ", cells.toString());
			}
		}
	}

	@Test
	public void imageAndText() throws Exception {
		assertTrue(ImageIO.read(export("IMAGE", "t.png")).getWidth() > 0);
		assertEquals("Hello\t", Files.readAllLines(export("TEXT", "t.txt").toPath()).get(0));
	}

	@Test
	public void pdf() throws Exception {
		PdfReader reader = new PdfReader(export("PDF", "t.pdf").getPath());
		assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("Hello"));
		reader.close();
	}
}
