package gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.quadebex.viewer.report.preview.UbiViewer;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The DATA job: requests built and replies read as report/layout/DataConnector builds and reads
 * them (buildRequestParams, postToServlet, parseBinaryResponse), through the gateway servlet,
 * against H2 and a uds file.
 */
public class ReportDataHandlerTest {
    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();

    private static Server server;
    private static String url;
    private static Connection h2;

    /** Body of the H2 procedure ITEMS(cat) */
    public static ResultSet items(Connection c, String cat) throws SQLException {
        PreparedStatement ps = c.prepareStatement("select name, price from item where cat = ? order by name");
        ps.setString(1, cat);
        return ps.executeQuery();
    }

    @BeforeClass
    public static void start() throws Exception {
        h2 = DriverManager.getConnection("jdbc:h2:mem:gwdata;DB_CLOSE_DELAY=-1", "sa", "");
        h2.createStatement().execute("create table item(name varchar(20), price int, cat varchar(5))");
        h2.createStatement().execute("insert into item values('pen', 2, 'x'), ('ink#2', 5, 'x'), ('cup', 9, 'y')");
        h2.createStatement().execute("create alias ITEMS for \"gateway.ReportDataHandlerTest.items\"");
        File lib = new File(dir.getRoot(), "WEB-INF/lib");
        lib.mkdirs();
        Files.write(new File(lib, "ubiserver.xml").toPath(), ("<UbiServer><Admin osCharset=\"UTF-8\"/><LogInfo useLog=\"true\" useDebug=\"true\"/><Resources>"
                + "<DataSource id=\"h2\" type=\"direct\" driverClassName=\"org.h2.Driver\" url=\"jdbc:h2:mem:gwdata\" username=\"sa\" password=\"\" charset=\"UTF-8\"/>"
                + "</Resources></UbiServer>").getBytes(StandardCharsets.UTF_8));
        server = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        context.setResourceBase(dir.getRoot().getPath());
        context.addServlet(new ServletHolder(new UbiServerServlet()), "/UbiServer");
        server.setHandler(context);
        server.start();
        url = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/UbiServer";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        h2.close();
    }

    private static String b64(String s) throws IOException {
        return URLEncoder.encode(Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)), "UTF-8");
    }

    /** One sql entry as DataConnector.buildRequestParams writes it */
    private static String entry(String udsId, String dbid, String sqlId, String sql, String dburl) throws IOException {
        return b64("dbid") + "=" + b64(udsId) + "&" + b64("dbtype") + "=" + b64("DB") + "&" + b64("type") + "=" + b64("sql") + "&"
                + b64("sqlid") + "=" + b64(sqlId) + "&" + b64("dbCharset") + "=" + b64("UTF-8") + "&" + b64("dataSource") + "="
                + b64(dbid) + "&" + b64("qry") + "=" + b64(sql) + "&" + b64("dburl") + "=" + b64(dburl) + "&" + b64("coldim") + "="
                + b64("^t") + "&";
    }

    /** Posts as DataConnector.postToServlet and reads the tables as parseBinaryResponse does */
    private static Map<String, String> post(String body) throws IOException {
        URLConnection con = new URL(url).openConnection();
        con.setRequestProperty("Cookie", "JSESSIONID=7");
        con.setDoOutput(true);
        DataOutputStream os = new DataOutputStream(con.getOutputStream());
        os.writeBytes(b64("procid") + "=DATA&" + body);
        os.close();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(new InflaterInputStream(con.getInputStream()).readAllBytes()));
        Map<String, String> tables = new LinkedHashMap<String, String>();
        String table = null;
        int type;
        while ((type = in.read()) != -1) {
            if (type == 0) {
                continue;
            }
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            String text = new String(data, StandardCharsets.UTF_8);
            if (type == 80) {
                table = text;
                tables.put(table, "");
            } else {
                tables.put(table, tables.get(table) + text.replace("\b\b", "#") + "\n");
            }
        }
        return tables;
    }

    @Test
    public void dataAnswersQueriesProceduresAndUdsFiles() throws Exception {
        File data = dir.newFile("uds.txt");
        Files.write(data.toPath(), "name|price\nbox|7\nlid|3\n".getBytes(StandardCharsets.UTF_8));
        Map<String, String> tables = post(entry("DS1", "h2", "Q1", "select name, price from item where cat = ? and price > ? order by name#cat#x#min#1", "")
                + entry("DS1", "h2", "P1", "{call ITEMS(?)}#cat#y", "")
                + entry("UDS1", "", "U1", "select name from t where price > ?#min#5", "jdbc:icm:uds:File:" + data.getPath() + ";SEPARATOR=|"));
        assertEquals("ink#2^t5^t\npen^t2^t\n", tables.get("Q1"));
        assertEquals("cup^t9^t\n", tables.get("P1"));
        assertEquals("box^t\n", tables.get("U1"));
    }

    /** The sample form gateway.jrf (its data source names no charset, so dbCharset is posted empty) printed by the viewer over DATA. */
    @Test
    public void viewerPrintsTheRowsTheGatewayAnswers() throws Exception {
        UbiViewer viewer = new UbiViewer(true);
        viewer.setParameters("", "", "", "sample/jrf/", "gateway.jrf", "", "MINAMT#70", "TYPE3");
        viewer.isLocalFile = true;
        viewer.ubiServerURL = url;
        viewer.exportFileName = new File(dir.getRoot(), "gateway.pdf").getPath();
        assertTrue(viewer.getLastError(), viewer.loadReport());
        PdfReader reader = new PdfReader(viewer.exportFileName);
        String text = new PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        assertTrue(text, text.contains("East Apple 120") && text.contains("East Pear 80") && text.contains("West Apple 200"));
        assertFalse(text, text.contains("West Pear"));
    }

    @Test
    public void udsServletGetsTheUserHeadersAndCookie() throws Exception {
        HttpServer uds = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        uds.createContext("/uds", exchange -> {
            byte[] body = ("h|c\n" + exchange.getRequestHeaders().getFirst("X-User") + "|" + exchange.getRequestHeaders().getFirst("Cookie"))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        uds.start();
        try {
            String servlet = "jdbc:ubi:uds:XPlatform(Ajax):http://127.0.0.1:" + uds.getAddress().getPort() + "/uds;SEPARATOR=|";
            Map<String, String> tables = post(entry("UDS2", "", "S1", "select h, c from t", servlet) + b64("userHeader") + "=" + b64("X-User^tkim"));
            assertEquals("kim^tJSESSIONID=7^t\n", tables.get("S1"));
        } finally {
            uds.stop(0);
        }
    }

    @Test
    public void nexacroDataComesFromTheClientDatasets() throws Exception {
        String dsinfos = "\u001cdsItem\u001dname\u001fprice\u001dSTRING\u001fINT\u001dpen\u001f2\u001eink\u001f\u0003\u001c";
        Map<String, String> tables = post("paramType=nexacro&" + b64("dsinfos") + "=" + b64(dsinfos) + "&" + b64("sqlids") + "=" + b64("dsItem")
                + "&" + b64("sqlcolumns") + "=" + b64("price,name"));
        assertEquals("2^tpen^t\n^tink^t\n", tables.get("dsItem"));
    }
}
