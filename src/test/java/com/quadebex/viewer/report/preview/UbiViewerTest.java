/*
 * Drives UbiViewer end to end. Forms are loaded from a folder, over HTTP from a local HttpServer,
 * and from a stub gateway reply; printed to PDF through main with the text read back by
 * PdfTextExtractor; and written as paged URF, then reloaded asynchronously and drawn as SVG.
 * writeForm deflates the inline one-text form into a temporary T.jrf, load sets the parameters and
 * refreshes the viewer, and writeInfo writes a one-page index. Tests that let main write a PDF
 * into the working folder delete it in finally.
 */
package com.quadebex.viewer.report.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sun.net.httpserver.HttpServer;

import report.layout.ReportColumn;
import report.layout.ReportComponent;
import report.section.ReportContext;
import report.section.ReportSection;
import sort.ArgEntry;

public class UbiViewerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each sample form is named after its type in lower case, and componentType must return that
	 * same type.
	 */
	private static final String[] TYPES = { "TABLE", "MDC", "SDC", "CROSSTAB", "CHART", "BC" };

	/** A one-text form, for the runs that print or export it. */
	private static final String FORM = "<report name=\"T\"><pageSetup reportName=\"T\"/>"
			+ "<section code=\"PH\" height=\"40\"><item type=\"COMMONTEXT\" x=\"10\" y=\"10\" width=\"100\" height=\"20\" value=\"Hello\"/></section>"
			+ "<section code=\"MP\" height=\"700\"/><section code=\"PF\" height=\"40\"/></report>";

	/**
	 * The form is stored as zlib-deflated XML, the same encoding htmlCellGoesOnOnTheNextPage reads
	 * back with InflaterInputStream; the returned folder ends with a separator, like the other
	 * folders passed to setParameters here.
	 */
	private String writeForm(String folder) throws Exception {
		File dir = tmp.newFolder(folder);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the deflater flushes its final bytes, so out is complete before it is written to
		// the file.
		try (DeflaterOutputStream d = new DeflaterOutputStream(out)) {
			d.write(FORM.getBytes(StandardCharsets.UTF_8));
		}
		Files.write(new File(dir, "T.jrf").toPath(), out.toByteArray());
		return dir.getPath() + File.separator;
	}

	private static UbiViewer load(String dir, String name, String arg) {
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", dir, name, "", arg, "TYPE2");
		// loadReport must succeed, with getLastError as the failure message, and refreshReport
		// runs before the form is inspected.
		assertTrue(viewer.getLastError(), viewer.loadReport());
		viewer.refreshReport();
		return viewer;
	}

	/** The form's component, or the one in the rows of its MDC (the table and SDC samples). */
	private static String componentType(ReportContext form) {
		// Takes the first element of the MP section; for an MDC, the first element of its DA
		// section is reported instead, and an empty DA falls back to MDC.
		ReportComponent main = form.getRenderer().getSection("MP").getElement(0);
		ReportSection rows = main.getLabel().equals("MDC") ? ((ReportColumn) main).getSection("DA") : null;
		return rows != null && rows.getElementCount() > 0 ? rows.getElement(0).getLabel() : main.getLabel();
	}

	@Test
	public void loadsEachSampleFormFromAFileAnUrlAndTheGateway() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress to
		// build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/jrf/", ex -> {
			// Paths under /jrf/ map onto files under sample, so /jrf/table.jrf serves
			// sample/jrf/table.jrf, and a missing file gets a 404 with an empty body.
			File file = new File("sample" + ex.getRequestURI().getPath());
			ex.sendResponseHeaders(file.isFile() ? 200 : 404, 0);
			if (file.isFile())
				ex.getResponseBody().write(Files.readAllBytes(file.toPath()));
			ex.close();
		});
		// The gateway's FORM reply: 1, then [int32 length][the .jrf file] and [int32 length][commonitem].
		server.createContext("/UbiServer", ex -> {
			// The request body is drained before replying; every request gets mdc.jrf whatever it
			// asks for, followed by a commonitem length of 0.
			ex.getRequestBody().readAllBytes();
			byte[] form = Files.readAllBytes(new File("sample/jrf/mdc.jrf").toPath());
			DataOutputStream reply = new DataOutputStream(ex.getResponseBody());
			ex.sendResponseHeaders(200, 0);
			reply.write(1);
			reply.writeInt(form.length);
			reply.write(form);
			reply.writeInt(0);
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			for (String type : TYPES) {
				// REGION#EAST is an argument name and value separated by #, and it must arrive as
				// the value of the form's REGION arg entry.
				ReportContext form = load("sample/jrf/", type.toLowerCase() + ".jrf", "REGION#EAST").reportForm;
				assertEquals(type, componentType(form));
				assertTrue(form.getScripts().containsKey("sqlPre"));
				assertEquals("EAST", ((ArgEntry) form.getArgInfos().get("REGION")).getValue());
				assertEquals(type, componentType(load(url + "/jrf/", type.toLowerCase() + ".jrf", "").reportForm));
			}
			UbiViewer viewer = new UbiViewer(true);
			// The form comes back as MDC only through the stub gateway, which answers with mdc.jrf
			// to any request.
			viewer.ubiServerURL = url + "/UbiServer";
			viewer.setParameters("", "", "", "forms/", "mdc.jrf", "", "", "TYPE2");
			assertTrue(viewer.getLastError(), viewer.loadReport());
			assertEquals("MDC", componentType(viewer.reportForm));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void mainPrintsTheReportToAFile() throws Exception {
		String dir = writeForm("print");
		// main writes T.pdf, named after the form, into the working folder, so any leftover copy
		// is removed first and the new one is removed in finally.
		File pdf = new File("T.pdf");
		pdf.delete();
		try {
			UbiViewer.main(new String[] { "", "", "", dir, "T.jrf", "", "", "TYPE3" });
			PdfReader reader = new PdfReader(pdf.getPath());
			assertEquals("Hello", new PdfTextExtractor(reader).getTextFromPage(1).trim());
			reader.close();
		} finally {
			pdf.delete();
		}
	}

	/**
	 * The sample forms printed by main over the sample data, with the sample's common items (the service's
	 * resource="false"): table rows, crosstab totals, chart bars, the BC's common item, the HTML cell's words and table.
	 */
	@Test
	public void mainPrintsTheSampleFormsOverTheSampleData() throws Exception {
		// Data sources are name#"LRfile:path" pairs joined by #, so SALES, REGIONS and NOTES each
		// read their own sample text file.
		String data = "SALES#\"LRfile:sample/data/SALES.txt\"#REGIONS#\"LRfile:sample/data/REGIONS.txt\"#" + NOTES;
		// Each row is a form name followed by strings that its first page must contain; chart has
		// none and is judged only by its image.
		String[][] expected = { { "table", "East Apple 120", "West Pear 50" }, { "crosstab", "Region Apple Pear Total",
				"East 120 80 200", "West 200 50 250" }, { "chart" }, { "bc", "Sample Company" }, { "html", "Quarterly",
				"East region leads the year.", "Second paragraph with blue words and bold italics.", "East 200", "West 250" } };
		for (String[] form : expected) {
			File pdf = new File(form[0] + ".pdf");
			try {
				UbiViewer.main(new String[] { "sample/property", "", "", "sample/jrf/", form[0] + ".jrf", data, "", "TYPE3", "fixed" });
				PdfReader reader = new PdfReader(pdf.getPath());
				String text = new PdfTextExtractor(reader).getTextFromPage(1);
				for (int i = 1; i < form.length; i++)
					assertTrue(text, text.contains(form[i]));
				// the chart is drawn into an RGB image: East's bars blue, West's red (250 against 200)
				int blue = 0, red = 0;
				// Scans every PDF object and, for each image stream, counts pure blue (0,0,255)
				// and pure red (255,0,0) triples in the decoded bytes; Java bytes are signed, so
				// 255 reads as -1.
				for (int i = 1; i < reader.getXrefSize(); i++) {
					PdfObject o = reader.getPdfObject(i);
					if (o instanceof PRStream && PdfName.IMAGE.equals(((PRStream) o).get(PdfName.SUBTYPE))) {
						byte[] rgb = PdfReader.getStreamBytes((PRStream) o);
						for (int k = 0; k + 2 < rgb.length; k += 3) {
							blue += rgb[k] == 0 && rgb[k + 1] == 0 && rgb[k + 2] == -1 ? 1 : 0;
							red += rgb[k] == -1 && rgb[k + 1] == 0 && rgb[k + 2] == 0 ? 1 : 0;
						}
					}
				}
				// For the chart form, both conditions must hold (over 1000 blue pixels and more
				// red than blue, matching West's 250 against East's 200); for every other form the
				// result must be false.
				assertEquals(form[0], form[0].equals("chart"), blue > 1000 && red > blue);
				reader.close();
			} finally {
				pdf.delete();
			}
		}
	}

	/** A runtime HTML table (CLIENTTYPE html, RUNTIMEDATA: style sheet, 0x1F, table) prints its header and body rows. */
	@Test
	public void runtimeHtmlTablePrintsItsBodyRows() throws Exception {
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", "sample/jrf/", "table.jrf", "", "", "TYPE3");
		viewer.clientType = "html";
		viewer.isRuntimeReport = true;
		viewer.runtimeReportSrc = ".h{font-weight:bold}\u001f<table width=\"400\" border=\"1\"><thead><tr><th>Fruit</th><th>Qty</th></tr></thead>"
				+ "<tbody><tr><td class=\"h\">Kiwi</td><td>12</td></tr><tr><td>Plum</td><td>7</td></tr></tbody></table>";
		// exportFileName sends the PDF into the temporary folder, so loadReport alone writes it
		// without main.
		viewer.exportFileName = tmp.getRoot().getPath() + File.separator + "html.pdf";
		assertTrue(viewer.getLastError(), viewer.loadReport());
		PdfReader reader = new PdfReader(viewer.exportFileName);
		String text = new PdfTextExtractor(reader).getTextFromPage(1);
		reader.close();
		for (String cell : new String[] { "Fruit", "Qty", "Kiwi", "12", "Plum", "7" })
			assertTrue(text, text.contains(cell));
	}

	/**
	 * Data source for the HTML form's notes, shared by the two tests that print that form.
	 */
	private static final String NOTES = "NOTES#\"LRfile:sample/data/NOTES.txt\"";

	/** The sample's HTML cell in an MDC cut to 60 high: the band grows it to the MDC's bottom and its table goes on on page 2. */
	@Test
	public void htmlCellGoesOnOnTheNextPage() throws Exception {
		String form;
		// html.jrf is inflated, the MDC's height of 600 is cut to 60 by plain text replacement,
		// and the result is deflated into H.jrf; if the searched string is missing, the form stays
		// unchanged and the two-page assertion fails.
		try (InflaterInputStream in = new InflaterInputStream(new FileInputStream("sample/jrf/html.jrf"))) {
			form = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("width=\"555\" height=\"600\"", "width=\"555\" height=\"60\"");
		}
		File dir = tmp.newFolder("html");
		try (DeflaterOutputStream d = new DeflaterOutputStream(new FileOutputStream(new File(dir, "H.jrf")))) {
			d.write(form.getBytes(StandardCharsets.UTF_8));
		}
		File pdf = new File("H.pdf");
		try {
			UbiViewer.main(new String[] { "", "", "", dir.getPath() + File.separator, "H.jrf", NOTES, "", "TYPE3" });
			PdfReader reader = new PdfReader(pdf.getPath());
			// Page 1 must stop after East's row and page 2 must carry West's, so the table has to
			// split between those two rows.
			assertEquals(2, reader.getNumberOfPages());
			String first = new PdfTextExtractor(reader).getTextFromPage(1), second = new PdfTextExtractor(reader).getTextFromPage(2);
			assertTrue(first, first.contains("East 200") && !first.contains("West"));
			assertTrue(second, second.contains("West 250") && !second.contains("East"));
			reader.close();
		} finally {
			pdf.delete();
		}
	}

	/**
	 * Writes a one-page index: the int page count 1, 36 zero bytes up to byte 40, then the page's
	 * end offset as a long, 48 bytes in all.
	 */
	private static void writeInfo(String path, long pageEnd) throws Exception {
		try (DataOutputStream info = new DataOutputStream(new FileOutputStream(path))) {
			info.writeInt(1);
			info.write(new byte[36]);
			info.writeLong(pageEnd);
		}
	}

	@Test
	public void asyncLoadOfAPagedUrfExportsItsPages() throws Exception {
		String base = writeForm("urf");
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", base, "T.jrf", "", "", "TYPE6");
		// With isURF and URF export parameters, the run writes T.urf, which the asynchronous
		// viewer later reads together with the index.
		viewer.isURF = true;
		viewer.setExportParams("URF", base + "T.urf");
		assertTrue(viewer.loadReport());
		// One gzip member per page, and the .info index: the page count, then page ends from byte 40.
		writeInfo(base + "T.info", new File(base + "T.urf").length());
		UbiViewer async = new UbiViewer(true);
		// The font path points at the JDK's lib/fonts folder so the PDF export can find fonts
		// there.
		async.setFontPath(System.getProperty("java.home") + File.separator + "lib" + File.separator + "fonts");
		async.setJrfFileName(base + "T.urf");
		async.setExportParams("PDF", base + "A.pdf");
		async.loadReportAsync(base + "T.urf", base + "T.info", true, "gzip");
		// loadStatus must report 1 as soon as loadReportAsync returns, and A.pdf is read
		// immediately afterwards.
		assertEquals(1, async.loadStatus.getCount());
		PdfReader reader = new PdfReader(base + "A.pdf");
		assertEquals("Hello", new PdfTextExtractor(reader).getTextFromPage(1).trim());
		reader.close();

		// The same page as a plain XML page file (its closing </Doc> is added on reading) drawn as SVG.
		String xml;
		// The gzip member is inflated and its trailing </Doc> is cut off, because the paged XML
		// file holds pages without it.
		try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(base + "T.urf"))) {
			xml = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
		byte[] page = xml.substring(0, xml.lastIndexOf("</Doc>")).getBytes(StandardCharsets.UTF_8);
		Files.write(new File(base + "T.xml").toPath(), page);
		// The index records the single page's end as the byte length of that page text.
		writeInfo(base + "T.xmlinfo", page.length);
		ByteArrayOutputStream svg = new ByteArrayOutputStream();
		assertTrue(new UbiViewer(true).sendSvgPage(svg, base + "T.xml", base + "T.xmlinfo", 1));
		assertTrue(new String(svg.toByteArray(), StandardCharsets.UTF_8).contains("<svg"));
	}

	@Test
	public void missingFormFailsTheLoad() throws Exception {
		UbiViewer viewer = new UbiViewer(true);
		viewer.setParameters("", "", "", tmp.getRoot().getPath() + File.separator, "none.jrf", "", "", "TYPE2");
		// A form file missing from the folder makes loadReport return false instead of throwing.
		assertFalse(viewer.loadReport());
	}
}
