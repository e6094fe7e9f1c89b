package export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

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

/** Forms exported by the viewer (TYPE6) through ReportExporter.createWriter. */
public class ReportExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String FORM = "<report name=\"T\"><pageSetup reportName=\"T\"/>"
			+ "<section code=\"PH\" height=\"40\"><item type=\"COMMONTEXT\" x=\"10\" y=\"10\" width=\"100\" height=\"20\" value=\"Hello\"/></section>"
			+ "<section code=\"MP\" height=\"40\"/><section code=\"PF\" height=\"20\"/>"
			+ "</report>";

	/** The sample data, as the dataSource argument names it. */
	private static final String DATA = "SALES#\"LRfile:sample/data/SALES.txt\"#REGIONS#\"LRfile:sample/data/REGIONS.txt\"";

	/** Two pages: an MDC of the sample sales, two rows a page. */
	private static final String PAGES = "<report name=\"P\"><pageSetup reportName=\"P\"/>"
			+ "<dataSource id=\"DS1\" type=\"UDS\" dataSource=\"sample\" rowDelimiter=\"ENTER\" colDelimiter=\"TAB\">"
			+ "<dataTable name=\"SALES\" rowTable=\"true\" local=\"true\"><sql>SELECT REGION, PRODUCT, AMOUNT FROM SALES</sql>"
			+ "<column name=\"REGION\"/><column name=\"PRODUCT\"/><column name=\"AMOUNT\" type=\"NUMBER\"/></dataTable></dataSource>"
			+ "<section code=\"PH\" height=\"20\"/><section code=\"MP\" height=\"700\"><component type=\"MDC\" id=\"M1\" dataSet=\"SALES\" x=\"0\" y=\"0\" width=\"300\" height=\"700\">"
			+ "<section code=\"DH\" height=\"0\"/><section code=\"DA\" height=\"300\"><item type=\"COLUMN\" id=\"D1\" x=\"0\" y=\"0\" width=\"100\" height=\"18\" column=\":PRODUCT\"/></section>"
			+ "</component></section><section code=\"PF\" height=\"20\"/></report>";

	private File export(String format, String name) throws Exception {
		return export(FORM, "", format, name);
	}

	private File export(String form, String data, String format, String name) throws Exception {
		File dir = tmp.newFolder();
		ByteArrayOutputStream jrf = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(jrf)) {
			d.write(form.getBytes(StandardCharsets.UTF_8));
		}
		Files.write(new File(dir, "T.jrf").toPath(), jrf.toByteArray());
		return export(dir.getPath() + File.separator, "T.jrf", data, format, name);
	}

	/** The sample chart form over the sample data, as UbiViewerTest prints it. */
	private File chart(String format, String name) throws Exception {
		return export("sample/jrf/", "chart.jrf", DATA, format, name);
	}

	private File export(String dir, String form, String data, String format, String name) throws Exception {
		File out = new File(tmp.getRoot(), name);
		// The report service points the PDF fonts at the JRE's font folder.
		FontNames.fontPath = System.getProperty("java.home") + File.separator + "lib" + File.separator + "fonts";
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", dir, form, data, "", "TYPE6");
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
				// column B is as wide as the item (100), not just as the word
				assertTrue(f[0], wb.getSheetAt(0).getColumnWidth(1) >= 100 * 256 / 7);
			}
		}
	}

	/** The chart form in each image format, read back portrait with its bars; TIFF holds every page. */
	@Test
	public void images() throws Exception {
		for (String name : new String[] { "c.png", "c.jpg", "c.gif", "c.bmp", "c.tif" }) {
			BufferedImage image = ImageIO.read(chart("IMAGE", name));
			int blue = 0, red = 0;
			for (int y = 0; y < image.getHeight(); y++)
				for (int x = 0; x < image.getWidth(); x++) {
					Color c = new Color(image.getRGB(x, y));
					blue += c.getBlue() > 200 && c.getRed() < 60 && c.getGreen() < 60 ? 1 : 0;
					red += c.getRed() > 200 && c.getBlue() < 60 && c.getGreen() < 60 ? 1 : 0;
				}
			// the bars: East blue, West red (250 against 200)
			assertTrue(name + " blue " + blue + " red " + red, blue > 1000 && red > blue);
			assertTrue(name, image.getHeight() > image.getWidth());
			// the header line (form x 0, y 30) starts at the 20pt margins, which are applied once
			if (!name.endsWith(".jpg"))
				assertEquals(name, "0 ffffff", Integer.toHexString(image.getRGB(20, 50) & 0xffffff) + " " + Integer.toHexString(image.getRGB(19, 50) & 0xffffff));
		}
		ImageReader tiff = ImageIO.getImageReadersByFormatName("tiff").next();
		tiff.setInput(ImageIO.createImageInputStream(export(PAGES, DATA, "IMAGE", "p.tif")));
		assertEquals(2, tiff.getNumImages(true));
	}

	/** The sample form of every chart type (charts.jrf): {chartType, mode, x, y} of its 300 x 200 charts. */
	private static final int[][] CHARTS = { { 1, 0, 10, 10 }, { 1, 1, 320, 10 }, { 1, 2, 630, 10 }, { 1, 3, 940, 10 },
			{ 2, 0, 10, 220 }, { 3, 0, 320, 220 }, { 4, 0, 630, 220 }, { 21, 0, 940, 220 }, { 6, 0, 10, 430 },
			{ 16, 0, 320, 430 }, { 7, 0, 630, 430 }, { 18, 0, 940, 430 }, { 19, 0, 10, 640 }, { 20, 0, 320, 640 },
			{ 10, 0, 630, 640 }, { 11, 0, 940, 640 }, { 12, 0, 10, 850 }, { 13, 0, 320, 850 }, { 14, 0, 630, 850 },
			{ 15, 0, 940, 850 } };

	/** {blue, red, dark} pixels of the box and the leftmost blue and red x. */
	private static int[] ink(BufferedImage image, int x0, int y0, int w, int h) {
		int[] ink = { 0, 0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE };
		for (int y = y0; y < y0 + h; y++)
			for (int x = x0; x < x0 + w; x++) {
				Color c = new Color(image.getRGB(x, y));
				int blue = 255 - c.getBlue() + c.getRed() + c.getGreen(), red = 255 - c.getRed() + c.getBlue() + c.getGreen();
				ink[0] += blue < 120 ? 1 : 0;
				ink[1] += red < 120 ? 1 : 0;
				ink[2] += c.getRed() + c.getGreen() + c.getBlue() < 200 ? 1 : 0;
				ink[3] = blue < 120 ? Math.min(ink[3], x) : ink[3];
				ink[4] = red < 120 ? Math.min(ink[4], x) : ink[4];
			}
		return ink;
	}

	@Test
	public void everyChartTypeOfTheSampleForm() throws Exception {
		BufferedImage page = ImageIO.read(export("sample/jrf/", "charts.jrf",
				DATA + "#MEASURES#\"LRfile:sample/data/MEASURES.txt\"", "IMAGE", "charts.png"));
		for (int[] c : CHARTS) {
			String name = "type " + c[0] + " mode " + c[1];
			// the legend sits at the left, the plot (axes, labels, title) right of it
			int[] legend = ink(page, c[2] + 3, c[3] + 40, 90, 157), plot = ink(page, c[2] + 100, c[3] + 3, 197, 194);
			assertTrue(name + " plot " + Arrays.toString(plot), plot[0] > 100 && plot[2] > 500);
			if (c[0] >= 10 && c[0] <= 15) {
				assertEquals(name, 0, plot[1]); // one series, no legend
			} else {
				assertTrue(name + " legend " + Arrays.toString(legend), plot[1] > 100 && legend[1] > 20 && legend[2] > 300);
			}
			if (c[0] == 1 && c[1] == 1) {
				assertEquals(name, plot[3], plot[4], 1); // stacked: West on East
			} else if (c[0] == 6) {
				// Apple's slices (120 of 200, 200 of 250) against Pear's
				assertEquals(name, (0.6 + 0.8) / (0.4 + 0.2), (double) plot[0] / plot[1], 0.4);
			} else if (c[0] == 19 || c[0] == 20) {
				assertTrue(name, ink(page, c[2] + 125, c[3] + 130, 35, 8)[2] > 10); // "(1,10)" above its bubble
			}
		}
	}

	/** Text keeps the page's layout; TEXT_DATA writes the loaded rows of each table, tab or comma separated. */
	@Test
	public void textAndCsv() throws Exception {
		assertEquals("Hello\t", Files.readAllLines(export("TEXT", "t.txt").toPath()).get(0));
		assertEquals("Hello\t", Files.readAllLines(export("TEXT", "t").toPath()).get(0)); // a name with no extension
		assertEquals(Arrays.asList("SALES\t\t\t", "REGION\tPRODUCT\tAMOUNT\t", "East\tApple\t120\t", "East\tPear\t80\t",
				"West\tApple\t200\t", "West\tPear\t50\t"), Files.readAllLines(chart("TEXT_DATA", "c.txt").toPath()));
		assertEquals("West,Pear,50,", Files.readAllLines(chart("TEXT_DATA", "c.csv").toPath()).get(5));
	}

	/** The chart form's PDF (its chart image UbiViewerTest checks): a portrait page, its title and the header line; a list of forms. */
	@Test
	public void pdf() throws Exception {
		PdfReader reader = new PdfReader(chart("PDF", "c.pdf").getPath());
		assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("Sales by region"));
		assertEquals(842, reader.getPageSize(1).getHeight(), 0);
		// the header line: a stroked horizontal path
		assertTrue(new String(reader.getPageContent(1), StandardCharsets.ISO_8859_1).matches("(?s).* (\\d+) m\n\\d+ \\1 l\nS.*"));
		reader.close();
		// a list of forms is built into one document (makeDocument2), its pages portrait too
		reader = new PdfReader(export("sample/jrf/", "table.jrf,chart.jrf", DATA, "PDF", "m.pdf").getPath());
		assertEquals(2, reader.getNumberOfPages());
		assertEquals(842, reader.getPageSize(2).getHeight(), 0);
		reader.close();
	}

	/** A form of one chart over the rows given (columns K, S, A, B), drawn as a PNG. */
	private BufferedImage oneChart(String attrs, String rows) throws Exception {
		File data = tmp.newFile();
		Files.write(data.toPath(), rows.getBytes(StandardCharsets.UTF_8));
		return ImageIO.read(export("<report name=\"C\"><pageSetup reportName=\"C\" pageWidth=\"320\" pageHeight=\"220\" leftMargin=\"0\" rightMargin=\"0\" topMargin=\"0\" bottomMargin=\"0\"/>"
				+ "<dataSource id=\"DS1\" type=\"UDS\" dataSource=\"sample\" rowDelimiter=\"ENTER\" colDelimiter=\"TAB\"><dataTable name=\"R\" rowTable=\"true\" local=\"true\">"
				+ "<sql>SELECT K, S, A, B FROM R</sql><column name=\"K\"/><column name=\"S\"/><column name=\"A\" type=\"NUMBER\"/><column name=\"B\" type=\"NUMBER\"/></dataTable></dataSource>"
				+ "<section code=\"PH\" height=\"0\"/><section code=\"MP\" height=\"220\"><component type=\"CHART\" id=\"C1\" x=\"10\" y=\"10\" width=\"300\" height=\"200\" dataSet=\"R\" " + attrs + "/></section>"
				+ "<section code=\"PF\" height=\"0\"/></report>", "R#\"LRfile:" + data.getPath() + "\"", "IMAGE", "one.png"));
	}

	/** A region that sold nothing gets an empty pie; the pies after it are still drawn. */
	@Test
	public void pieAfterAnEmptyOne() throws Exception {
		BufferedImage page = oneChart("chartType=\"6\" groupField=\"K\" seriesField=\"S\" valueFields=\"A\"",
				"North\ta\t0\t0\nNorth\tb\t0\t0\nNorth\tc\t0\t0\nSouth\ta\t10\t0\nSouth\tb\t20\t0\nSouth\tc\t30\t0\n");
		int[] plot = ink(page, 110, 13, 197, 194);
		assertTrue(Arrays.toString(plot), plot[0] > 300 && plot[1] > 300);
	}

	/** Two bubbles share the largest size: both are drawn. */
	@Test
	public void bubblesSharingTheMaximum() throws Exception {
		BufferedImage page = oneChart("chartType=\"19\" groupField=\"K\" seriesField=\"S\" sortKey=\"A\" valueFields=\"B\" xMax=\"4\" yMax=\"40\"",
				"1\tL\t10\t30\n2\tL\t20\t10\n3\tL\t30\t30\n");
		// the first of them, at (1,10)
		assertEquals(400, ink(page, 124, 138, 20, 20)[2]);
	}
}
