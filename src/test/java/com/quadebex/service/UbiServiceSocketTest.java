package com.quadebex.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import gateway.UbiServerServlet;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Both report services, each started through its main on its own folder, answer the request types
 * over the socket. Types 1, 3, 91, 94, 99 and ER0001 read fabricated result files; 0, 2 and 93 run
 * the engine on the sample form.
 */
@RunWith(Parameterized.class)
public class UbiServiceSocketTest {
	private static final String SAMPLE_FORM = "table.jrf";
	private static final String PAGE1 = "<Doc><Page no=\"1\">first</Page>";
	private static final String PAGE2 = "<Page no=\"2\">second</Page>";
	private static final Map<String, File> BASES = new HashMap<String, File>();
	private static final Map<File, Integer> PORTS = new HashMap<File, Integer>();

	@Parameters(name = "{0}")
	public static Object[] services() {
		return new Object[] { "UbiService", "UbiService4" };
	}

	private final int port;
	private final File job;

	public UbiServiceSocketTest(String service) throws Exception {
		File base = start(service);
		this.port = PORTS.get(base);
		this.job = new File(base, "results/r1/k1/rep/1");
	}

	/** Writes ubiservice.xml and the result files of one finished job, then runs the service's main. */
	private static synchronized File start(String service) throws Exception {
		if (BASES.containsKey(service)) return BASES.get(service);
		File base = Files.createTempDirectory("ubisvc").toFile();
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		String sample = new File("sample").getAbsolutePath();
		write(new File(base, "ubiservice.xml"), ("<UbiService port=\"" + port + "\" connectionTime=\"15000\">"
				+ "<LogInfo logPath=\"" + base + "/logs\" backupStyle=\"file\" backupPattern=\"1MB\" backupSize=\"2\"/>"
				+ "<TaskInfo taskPeriod=\"1\" taskPeriodType=\"DAY\" taskResId=\"r1\" delPeriod=\"1\" delPeriodType=\"DAY\"/><Resources>"
				+ "<Resource id=\"r1\" jrfDir=\"" + sample + "/jrf\" masterFileDir=\"" + sample + "/jrf\" resultDir=\"" + base
				+ "/results\" resource=\"false\" fileUrl=\"" + sample + "/property\" servletRoot=\"\" ubiserverUrl=\"\" dataSource=\"\" isLocalFile=\"true\"/>"
				+ "</Resources></UbiService>").getBytes(StandardCharsets.UTF_8));
		File urf = new File(base, "results/r1/k1/rep/1/urf");
		urf.mkdirs();
		new File(base, "results/r1/k1/rep/1/export").mkdirs();
		byte[] p1 = PAGE1.getBytes(StandardCharsets.UTF_8), p2 = PAGE2.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream pages = new ByteArrayOutputStream();
		pages.write(p1);
		pages.write(p2);
		write(new File(urf, "rep.xml"), pages.toByteArray());
		// .xmlinfo: page count, status 0 (done), job status, then each page's end offset from byte 40
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		DataOutputStream head = new DataOutputStream(info);
		head.writeInt(2);
		head.writeInt(0);
		head.writeInt(0);
		head.write(new byte[28]);
		head.writeLong(p1.length);
		head.writeLong(p1.length + p2.length);
		write(new File(urf, "rep.xmlinfo"), info.toByteArray());
		write(new File(urf, "img1.png"), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		write(new File(base, "results/r1/k1/rep/1/export/rep.pdf"), "%PDF-1.4 test".getBytes(StandardCharsets.UTF_8));
		File old = new File(base, "results/r1/old");
		old.mkdirs();
		old.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
		PrintStream out = System.out, err = System.err;
		Class.forName("com.quadebex.service." + service).getMethod("main", String[].class)
				.invoke(null, (Object) new String[] { base.getAbsolutePath() });
		// the service's logger takes over System.out and System.err; give them back to the test run
		System.setOut(out);
		System.setErr(err);
		BASES.put(service, base);
		PORTS.put(base, port);
		return base;
	}

	private static void write(File f, byte[] data) throws Exception {
		OutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}

	/** Sends one request (key, value, key, value, ...) and returns everything the service answers. */
	private byte[] request(String... kv) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			sb.append(ProtocolConstants.Delimiter.PARAM_OPEN).append(kv[i]).append(ProtocolConstants.Delimiter.PARAM_CLOSE).append(kv[i + 1]);
		}
		sb.append(ProtocolConstants.Delimiter.END_OF_REQUEST);
		Socket socket = new Socket("127.0.0.1", port);
		try {
			socket.setSoTimeout(300000);
			socket.getOutputStream().write(sb.toString().getBytes(StandardCharsets.UTF_8));
			socket.getOutputStream().flush();
			return readAll(socket.getInputStream());
		} finally {
			socket.close();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) reply.write(buf, 0, n);
		in.close();
		return reply.toByteArray();
	}

	private byte[] jobRequest(String reqType, String... more) throws Exception {
		String[] kv = new String[10 + more.length];
		String[] head = { "REQTYPE", reqType, "RESID", "r1", "JRFFILE", "rep.jrf", "KEY", "k1", "EXPORTSEQ", "1" };
		System.arraycopy(head, 0, kv, 0, 10);
		System.arraycopy(more, 0, kv, 10, more.length);
		return request(kv);
	}

	private static String text(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	@Test
	public void unknownResourceIsRefused() throws Exception {
		String reply = text(request("REQTYPE", "99", "RESID", "nope", "JRFFILE", "rep.jrf", "KEY", "k1", "EXPORTSEQ", "1"));
		assertEquals("ER0001#Invalid Parameter\nresId[nope] does not exist!", reply);
	}

	@Test
	public void totalPageReportsPagesAndDoneStatus() throws Exception {
		assertEquals("\u0000^2#0#0", text(jobRequest("99")));
	}

	/** A client that connects and sends nothing holds the service only until connectionTime. */
	@Test(timeout = 60000)
	public void silentClientDoesNotStopTheService() throws Exception {
		try (Socket silent = new Socket("127.0.0.1", port)) {
			assertEquals("\u0000^2#0#0", text(jobRequest("99")));
		}
	}

	@Test
	public void pageSendsTheSecondPageSlice() throws Exception {
		assertEquals("<Doc>" + PAGE2 + "</Doc>", text(jobRequest("91", "PAGENUM", "2")));
	}

	/** A page past the last of a finished job is refused instead of waited for. */
	@Test(timeout = 30000)
	public void pagePastTheEndOfAFinishedJobIsRefused() throws Exception {
		String reply = text(jobRequest("91", "PAGENUM", "3"));
		assertTrue(reply, reply.startsWith("Page 3 ") && reply.endsWith(" - rep.jrf"));
	}

	@Test
	public void printUrfStreamsEachPageDeflated() throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(jobRequest("1")));
		assertEquals(2, in.readInt());
		String[] expected = { PAGE1 + "</Doc>", "<Doc>" + PAGE2 + "</Doc>" };
		for (int page = 1; page <= 2; page++) {
			assertEquals(page, in.readInt());
			byte[] z = new byte[in.readInt()];
			in.readFully(z);
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			InputStream inf = new InflaterInputStream(new ByteArrayInputStream(z));
			for (int c; (c = inf.read()) != -1;) plain.write(c);
			assertEquals(expected[page - 1], text(plain.toByteArray()));
		}
	}

	@Test
	public void imageIsSentWithMarkerAndLength() throws Exception {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(jobRequest("3", "IMAGEID", "img1.png")));
		byte[] mark = new byte[6];
		in.readFully(mark);
		assertEquals("%IMAGE", text(mark));
		byte[] image = new byte[in.readInt()];
		in.readFully(image);
		assertArrayEquals(Files.readAllBytes(new File(job, "urf/img1.png").toPath()), image);
	}

	@Test
	public void downloadSendsTheExportFileOrNotFound() throws Exception {
		assertEquals("%PDF-1.4 test", text(jobRequest("94", "EXPORTFILENAME", "rep.pdf")));
		assertEquals("ER0201#File not found(none.pdf)!", text(jobRequest("94", "EXPORTFILENAME", "none.pdf")));
	}

	/** The cleanup timer, run at start, deletes the result folders older than delPeriod and keeps the others. */
	@Test
	public void cleanupTimerDeletesOnlyOldResults() throws Exception {
		File old = new File(job, "../../../old");
		for (int i = 0; i < 50 && old.exists(); i++) Thread.sleep(100);
		assertFalse(old.exists());
		assertTrue(job.exists());
	}

	/** The gateway servlet, on the sample ubiserver.xml pointed at this service, relays a request to it. */
	@Test
	public void gatewayRelaysToTheService() throws Exception {
		File web = Files.createTempDirectory("ubigw").toFile();
		new File(web, "WEB-INF/lib").mkdirs();
		String xml = text(Files.readAllBytes(new File("src/main/webapp/WEB-INF/lib/ubiserver.xml").toPath()));
		write(new File(web, "WEB-INF/lib/ubiserver.xml"), xml.replace("16996", "" + port).getBytes(StandardCharsets.UTF_8));
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setResourceBase(web.getPath());
		context.addServlet(new ServletHolder(new UbiServerServlet()), "/UbiServer");
		server.setHandler(context);
		server.start();
		try {
			URL url = new URL("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
					+ "/UbiServer?reqtype=99&resid=r1&jrffile=rep.jrf&key=k1&exportseq=1");
			assertEquals("\u0000^2#0#0", text(readAll(url.openStream())));
		} finally {
			server.stop();
		}
	}

	/** 0 builds the URF of the sample form, 2 its PDF, 93 each export format; 94 fetches one back. */
	@Test
	public void sampleFormRunsThroughTheEngine() throws Exception {
		Assume.assumeTrue(new File("sample/jrf/" + SAMPLE_FORM).exists());
		String[] form = { "RESID", "r1", "JRFFILE", SAMPLE_FORM, "KEY", "k2", "EXPORTSEQ", "1" };
		String base = SAMPLE_FORM.substring(0, SAMPLE_FORM.lastIndexOf('.'));
		String urf = text(request(concat(new String[] { "REQTYPE", "0", "ISSTREAMING", "false" }, form)));
		File xml = new File(job, "../../../k2/" + base + "/1/urf/" + base + ".xml");
		assertTrue(urf, xml.exists());
		assertEquals(text(Files.readAllBytes(xml.toPath())).trim(), urf);

		DataInputStream pdf = new DataInputStream(new ByteArrayInputStream(
				request(concat(new String[] { "REQTYPE", "2", "ISSTREAMING", "false" }, form))));
		byte[] body = new byte[pdf.readInt()];
		pdf.readFully(body);
		assertTrue(text(body).startsWith("%PDF"));

		String[][] jobs = { { "10", base + ".zip" }, { "11", base + ".pdf" }, { "12", base + ".xlsx" }, { "13", base + ".xlsx" },
				{ "14", base + ".rtf" }, { "15", base + ".hwp" }, { "16", base + ".pptx" }, { "17", base + ".hml" },
				{ "18", base + ".docx" }, { "19", base + ".xls" } };
		for (String[] j : jobs) {
			String reply = text(request(concat(new String[] { "REQTYPE", "93", "REQSUBTYPE", j[0], "REQIMAGETYPE", "png",
					"ISSTREAMING", "false" }, form)));
			assertTrue("subtype " + j[0] + ": " + reply, reply.startsWith("\u0000") && reply.endsWith("^filename#" + j[1]));
			byte[] file = request(concat(new String[] { "REQTYPE", "94", "EXPORTFILENAME", j[1] }, form));
			assertTrue("subtype " + j[0], file.length > 0 && !text(file).startsWith("ER0201#"));
			// each text's cell is as wide as its form item (100pt or more), not just as its measured string
			if (j[0].equals("18")) {
				try (XWPFDocument docx = new XWPFDocument(new ByteArrayInputStream(file))) {
					for (XWPFTableRow row : docx.getTables().get(0).getRows())
						for (XWPFTableCell cell : row.getTableCells())
							assertTrue(cell.getText(), cell.getText().isEmpty() || cell.getWidth() >= 2000);
				}
			} else if (j[0].equals("12") || j[0].equals("19")) {
				try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(file))) {
					for (Row row : wb.getSheetAt(0))
						for (Cell cell : row)
							assertTrue(cell.toString(), wb.getSheetAt(0).getColumnWidth(cell.getColumnIndex()) >= 100 * 256 / 7);
				}
			}
		}
	}

	/** 0 streams the sample form's first page and fills the paged .xml; 99 then counts its pages, 91 cuts one, as URF and as SVG, and 93 exports it. */
	@Test
	public void streamedUrfIsPagedForTotalAndPage() throws Exception {
		String[] form = { "RESID", "r1", "JRFFILE", SAMPLE_FORM, "KEY", "k3", "EXPORTSEQ", "1" };
		String first = text(request(concat(new String[] { "REQTYPE", "0" }, form)));
		assertTrue(first, first.contains("<Page"));
		// page 1 reaches the socket just before its entry in the .xmlinfo
		File info = new File(job, "../../../k3/table/1/urf/table.xmlinfo");
		for (int i = 0; i < 50 && info.length() < 48; i++) Thread.sleep(100);
		assertEquals("\u0000^1#0#0", text(request(concat(new String[] { "REQTYPE", "99" }, form))));
		String page = text(request(concat(new String[] { "REQTYPE", "91", "PAGENUM", "1" }, form)));
		assertEquals(first, page);
		String svg = text(request(concat(new String[] { "REQTYPE", "91", "PAGENUM", "1", "ISSVG", "true" }, form)));
		assertTrue(svg, svg.contains("<svg") && svg.replaceAll("\\s", "").endsWith("</svg>"));
		// an export of the streamed URF reads its pages
		String export = text(request(concat(new String[] { "REQTYPE", "93", "REQSUBTYPE", "18" }, form)));
		assertTrue(export, export.endsWith("^filename#table.docx"));
		assertTrue(text(request(concat(new String[] { "REQTYPE", "94", "EXPORTFILENAME", "table.docx" }, form))).startsWith("PK"));
	}

	private static String[] concat(String[] a, String[] b) {
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
