/*
 * Runs the gateway servlet end to end in an embedded Jetty at /UbiServer, next to a /form servlet
 * that calls ReportFileSender directly. Both use a temporary web root holding a copy of the sample
 * ubiserver.xml, with its port swapped for a free local port and its NLS class set to the nested
 * Nls. start fills the shared static server, base, servicePort and configFile once before any
 * test. Tests post bodies through HttpURLConnection with a process-wide cookie manager, then check
 * relayed text, error strings, deflated payloads or the rewritten config file.
 */
package gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadebex.service.ProtocolConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.InflaterInputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import serverconfig.ServerSettings;

/**
 * The gateway servlet in an embedded Jetty, on the sample ubiserver.xml pointed at a test service port.
 */
public class UbiServerServletTest
{
	/**
	 * The folder is the web app root for every test, and FormServlet reads it statically, so it
	 * must live for the whole class.
	 */
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	private static Server server;
	private static String base;
	private static int    servicePort;
	private static File   configFile;

	/** The METAVALUENLS user class of the test configuration. */
	public static class Nls
	{
		/**
		 * Joins locale and code with a colon, so the answer shows which arguments reached the
		 * class, e.g. "ko:CD1".
		 */
		public String getMetaValueNls(String code, String locale)
		{
			return locale + ":" + code;
		}
	}

	/** FORM past the licence check: ReportFileSender as the servlet calls it. */
	public static class FormServlet extends HttpServlet
	{
		@Override
		protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
		{
			// The config is rooted at the temporary folder with no config path; resolvePaths runs
			// before the sender reads any file through it.
			ServerConfig config = new ServerConfig();
			config.setAppRoot(dir.getRoot().getPath());
			config.setConfigPath(null);
			config.resolvePaths();
			new ReportFileSender(config, request.getParameter("file"), "T1").responseData(request, response);
		}
	}

	@BeforeClass
	public static void start() throws Exception
	{
		// Binding port 0 and closing it yields a port that is free now; nothing holds it until the
		// relay test binds it again.
		ServerSocket probe = new ServerSocket(0);
		servicePort = probe.getLocalPort();
		probe.close();

		File lib = new File(dir.getRoot(), "WEB-INF/lib");
		lib.mkdirs();
		configFile = new File(lib, "ubiserver.xml");
		String xml = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/lib/ubiserver.xml").toPath()), StandardCharsets.UTF_8);
		// Each occurrence of 16996 in the sample becomes the free port, and the empty NLS class
		// name becomes Nls, so the written file points the gateway at this test.
		Files.write(configFile.toPath(), xml.replace("16996", "" + servicePort)
				.replace("metaValueNlsClassName=\"\"", "metaValueNlsClassName=\"" + Nls.class.getName() + "\"").getBytes(StandardCharsets.UTF_8));

		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		context.setResourceBase(dir.getRoot().getPath());
		ServletHolder gateway = new ServletHolder(new UbiServerServlet());
		// A positive init order makes Jetty initialise the gateway when the server starts, not on
		// the first request.
		gateway.setInitOrder(1);
		context.addServlet(gateway, "/UbiServer");
		context.addServlet(new ServletHolder(new FormServlet()), "/form");
		server.setHandler(context);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// A default CookieManager makes HttpURLConnection resend the session cookie, so the admin
		// login carries over to later posts.
		CookieHandler.setDefault(new CookieManager());
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	/**
	 * With doOutput set, HttpURLConnection sends a POST with a form-urlencoded content type.
	 * getInputStream throws on an error status, so an unexpected HTTP failure fails the test.
	 */
	private static byte[] post(String path, String body) throws IOException
	{
		HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
		con.setDoOutput(true);
		OutputStream out = con.getOutputStream();
		out.write(body.getBytes(StandardCharsets.UTF_8));
		out.close();
		return readAll(con.getInputStream());
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// Copies until read returns -1, so the whole body is kept even when it arrives in pieces.
		for(int n; (n = in.read(b)) != -1; )
			buf.write(b, 0, n);
		in.close();
		return buf.toByteArray();
	}

	private static String text(byte[] b)
	{
		return new String(b, StandardCharsets.UTF_8);
	}

	@Test
	public void relaysRequestToServiceAndStreamsAnswerBack() throws Exception
	{
		// A one-element array lets the service thread hand back the request it captured.
		final String[] request = new String[1];
		// The socket is bound before the post, so the gateway finds a listener on its first
		// connect.
		final ServerSocket service = new ServerSocket(servicePort);
		Thread thread = new Thread(() -> {
			try(Socket socket = service.accept())
			{
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				// Reads one byte at a time until the text ends with the end-of-request delimiter;
				// the reply then goes back and closing the socket ends it.
				while(!text(buf.toByteArray()).endsWith(ProtocolConstants.Delimiter.END_OF_REQUEST))
					buf.write(in.read());
				request[0] = text(buf.toByteArray());
				socket.getOutputStream().write("<urf>ok</urf>".getBytes(StandardCharsets.UTF_8));
			}
			catch(IOException ignore)
			{
			}
		});
		thread.start();

		// "91%23" + "3" decodes to "91#3", which the asserts below expect as REQTYPE 91 and
		// PAGENUM 3.
		String answer = text(post("/UbiServer", "reqtype=91%23" + "3&jrffile=a.jrf"));
		// After the fake service ends and its socket closes, nothing listens on the port, so the
		// later posts reach the connect error.
		thread.join(5000);
		service.close();

		assertEquals("<urf>ok</urf>", answer);
		String open = ProtocolConstants.Delimiter.PARAM_OPEN, close = ProtocolConstants.Delimiter.PARAM_CLOSE;
		assertTrue(request[0], request[0].contains(open + "REQTYPE" + close + "91" + open + "PAGENUM" + close + "3"));
		assertTrue(request[0], request[0].contains(open + "JRFFILE" + close + "a.jrf"));

		// no service listening: the gateway's own error text
		assertEquals("ER0094#UbiService connect error.", text(post("/UbiServer", "reqtype=0&jrffile=a.jrf")));
		// Request type 5 is refused as invalid instead of giving the connect error.
		assertEquals("ER0092#Invalid request type.", text(post("/UbiServer", "reqtype=5&jrffile=a.jrf")));
		// names with no extension
		assertEquals("ER0094#UbiService connect error.", text(post("/UbiServer", "reqtype=0&jrffile=a")));
		assertEquals("ER0094#UbiService connect error.", text(post("/UbiServer", "reqtype=94&jrffile=a.jrf&exportfilename=out")));
	}

	@Test
	public void formIsRefusedWithTheLicenceError() throws Exception
	{
		// Parameter names and values are Base64 text, URL-encoded; the answer is a zero byte
		// followed by the error text.
		byte[] answer = post("/UbiServer", "cHJvY2lk=FORM&ZmlsZW5hbWU%3D=L2V0Yy9ob3N0cw%3D%3D");

		assertEquals(0, answer[0]);
		assertEquals("ER0101#License not found.", text(answer).substring(1));
	}

	@Test
	public void formSenderWritesTheFileAndTheDeflatedCommonItem() throws Exception
	{
		File form = dir.newFile("a.jrf");
		File common = dir.newFile("commonitem.xml");
		Files.write(form.toPath(), "<form/>".getBytes(StandardCharsets.UTF_8));
		Files.write(common.toPath(), "<common/>".getBytes(StandardCharsets.UTF_8));
		// The common item's path goes Base64-encoded under an encoded name, while the form's path
		// goes plain as "file".
		String commonName = java.util.Base64.getEncoder().encodeToString(common.getPath().getBytes(StandardCharsets.UTF_8));

		DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(
				post("/form", "file=" + form.getPath() + "&Y29tbW9uRmlsZU5hbWU%3D=" + java.net.URLEncoder.encode(commonName, "UTF-8"))));

		// Reply layout: the byte 1, a big-endian int length and the form's bytes, then an int
		// length and the common item deflated.
		assertEquals(1, in.read());
		byte[] file = new byte[in.readInt()];
		in.readFully(file);
		assertEquals("<form/>", text(file));
		byte[] zipped = new byte[in.readInt()];
		in.readFully(zipped);
		assertEquals("<common/>", text(readAll(new InflaterInputStream(new java.io.ByteArrayInputStream(zipped)))));

	}

	@Test
	public void metaValueNlsAnswersFromTheUserClassDeflated() throws Exception
	{
		// The whole answer is one deflate stream holding the string Nls returned.
		byte[] answer = post("/UbiServer", "cHJvY2lk=METAVALUENLS&arg1=Q0Qx&arg2=a28%3D");

		assertEquals("ko:CD1", text(readAll(new InflaterInputStream(new java.io.ByteArrayInputStream(answer)))));
	}

	@Test
	public void adminLoginThenSaveWritesUbiserverXml() throws Exception
	{
		assertTrue(text(post("/UbiServer", "cmd=login.check&admin=wrong")).contains("Login fail!"));
		post("/UbiServer", "cmd=property.save&view=log&rowSize=9");
		assertTrue(text(Files.readAllBytes(configFile.toPath())).contains("rowSize=\"0\""));

		assertTrue(text(post("/UbiServer", "cmd=login.check&admin=ubiadmin")).contains("value='home'"));
		assertTrue(text(post("/UbiServer", "cmd=home&admin=UbiAdmin")).contains("<li>Host name</li>"));

		// Size and unit are posted apart; the saved settings below show them joined as "3MB".
		String page = text(post("/UbiServer", "cmd=property.save&view=log&modify=&rowSize=7&useDebug=true&admin="
				+ "&backupStyle=file&backupPatternSize=3&backupPatternUnit=MB&ubiserviceIp=127.0.0.1&ubiservicePort=" + servicePort));
		assertTrue(page.contains("id='rowSize' name='rowSize' class='input_text_number' value='7'"));

		// Reloading the file with ServerSettings checks what was written to disk, not only what
		// the page shows.
		ServerSettings saved = new ServerSettings();
		saved.load(configFile.getPath());
		assertEquals(7, saved.getLogConfig().getRowSize());
		assertTrue(saved.getLogConfig().isUseDebug());
		assertEquals("3MB", saved.getLogConfig().getBackupPattern());
		assertEquals("IAAAMwEdBhw=", saved.getAdminConfig().getAdminPassword());
		assertEquals("127.0.0.1", saved.getServiceConfig().getDefaultIp());
	}
}
