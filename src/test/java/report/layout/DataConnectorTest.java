/*
 * These tests load one SALES data table through DataConnector.setData from four sources: an
 * in-memory H2 database over JDBC, local delimited text given as a file or inline, a local XML
 * dataset, and an HTTP gateway that answers with deflated records. Each case builds the form with
 * FormBuilder from the same template and makes it the viewer's reportForm. It then asks setData
 * for SALES alone and reads the rows as a String[][] from the viewer's sqlPreTable, under the
 * table name.
 */
package report.layout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

import com.quadebex.common.util.ByteUtil;
import com.quadebex.viewer.report.preview.UbiViewer;
import com.sun.net.httpserver.HttpServer;

import filefilter.FormBuilder;
import report.section.ReportContext;

/** DataConnector.setData loading a data set from JDBC, a delimited file, a nexacro XML dataset and the gateway's DATA reply. */
public class DataConnectorTest {

    /**
     * The query holds a line comment and the :REGION parameter twice, once outside quotes and once
     * inside. Its not-equal sign is XML-escaped because the query is placed as text inside the
     * form's sql element.
     */
    private static final String QUERY = "SELECT REGION, PRODUCT, AMOUNT FROM SALES -- all\n"
            + " WHERE REGION LIKE :REGION AND PRODUCT &lt;&gt; ':REGION' ORDER BY AMOUNT";

    /**
     * The caller passes only the opening dataSource tag, which sets the source type and
     * delimiters; the closing tag is added here, and the REGION argument is fixed to E%.
     */
    private static String form(String dataSource, String sql) {
        return "<report name='R'>" + dataSource
                + "<dataTable name='SALES'><sql>" + sql + "</sql><param name='REGION'/>"
                + "<column name='REGION'/><column name='PRODUCT'/><column name='AMOUNT'/></dataTable></dataSource>"
                + "<arg name='REGION' type='Servlet' value='E%'/><section code='MP' height='100'/></report>";
    }

    private static ReportContext load(UbiViewer viewer, String dataSource, String sql) throws Exception {
        ReportContext context = new FormBuilder(viewer).buildFromText(form(dataSource, sql));
        viewer.reportForm = context;
        Vector names = new Vector();
        names.add("SALES");
        new DataConnector().setData(context, names);
        return context;
    }

    @Test
    public void readsJdbcRowsWithTheArgumentsBound() throws Exception {
        UbiViewer viewer = new UbiViewer();
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:dataconnector")) {
            Statement st = con.createStatement();
            st.execute("CREATE TABLE SALES(REGION VARCHAR(10), PRODUCT VARCHAR(10), AMOUNT INT)");
            st.execute("INSERT INTO SALES VALUES ('East','Apple',120), ('West','Pear',50), ('East','Pear',80)");
            viewer.connection = con;
            load(viewer, "<dataSource id='DS1' type='DB' dataSource='sample'>", QUERY);
        }
        String[][] rows = (String[][]) viewer.sqlPreTable.get("SALES");
        // REGION LIKE 'E%' keeps the two East rows, the quoted ':REGION' lets every PRODUCT pass,
        // and ORDER BY AMOUNT puts Pear (80) before Apple (120).
        assertArrayEquals(new String[][] { { "East", "Pear", "80" }, { "East", "Apple", "120" } }, rows);
    }

    @Test
    public void readsADelimitedFileGivenAsLocalData() throws Exception {
        File file = File.createTempFile("sales", ".txt");
        // Rows are split on newline and columns on tab, matching the ENTER and TAB delimiters the
        // dataSource tag declares.
        Files.write(file.toPath(), "East\tApple\t120\nWest\tPear\t50".getBytes(StandardCharsets.UTF_8));
        UbiViewer viewer = new UbiViewer();
        viewer.isLocalData = true;
        viewer.datasetTable = new Hashtable();
        // a FILE entry: the data type of its text, then 1 = delete the file once read, then the path
        viewer.datasetTable.put("SALES", "\u001eFILE\u001eSTREAM\u001e1\u001e" + file.getPath());
        load(viewer, "<dataSource id='DS1' type='UDS' dataSource='sample' rowDelimiter='ENTER' colDelimiter='TAB'>", "SELECT * FROM SALES");
        String[][] rows = (String[][]) viewer.sqlPreTable.get("SALES");
        assertArrayEquals(new String[][] { { "East", "Apple", "120" }, { "West", "Pear", "50" } }, rows);
        assertFalse(file.exists());

        // a text without a type header is split by the viewer's row and column delimiters
        viewer = new UbiViewer();
        viewer.isLocalData = true;
        viewer.datasetTable = new Hashtable();
        // Here ^t parts the columns and ^n the rows, which yields the same two rows as the file
        // above.
        viewer.datasetTable.put("SALES", "East^tApple^t120^nWest^tPear^t50");
        load(viewer, "<dataSource id='DS1' type='UDS' dataSource='sample'>", "SELECT * FROM SALES");
        assertArrayEquals(rows, (String[][]) viewer.sqlPreTable.get("SALES"));
    }

    @Test
    public void readsANexacroXmlDatasetGivenAsLocalData() throws Exception {
        UbiViewer viewer = new UbiViewer();
        viewer.isLocalData = true;
        viewer.datasetTable = new Hashtable();
        // The ConstColumn gives every row REGION East, and each Col is placed by its id. So the
        // first row, written with AMOUNT before PRODUCT, still reads back as East, Apple, 120.
        viewer.datasetTable.put("SALES", "\u001eTOBEXML\u001e<Dataset id=\"SALES\" xmlns=\"http://www.nexacro.com/platform/dataset\">"
                + "<ColumnInfo><ConstColumn id=\"REGION\" value=\"East\"/><Column id=\"PRODUCT\"/><Column id=\"AMOUNT\"/></ColumnInfo>"
                + "<Rows><Row><Col id=\"AMOUNT\">120</Col><Col id=\"PRODUCT\">Apple</Col></Row>"
                + "<Row><Col id=\"PRODUCT\">Pear</Col><Col id=\"AMOUNT\">80</Col></Row></Rows></Dataset>");
        load(viewer, "<dataSource id='DS1' type='UDS' dataSource='sample'>", "SELECT * FROM SALES");
        String[][] rows = (String[][]) viewer.sqlPreTable.get("SALES");
        assertArrayEquals(new String[][] { { "East", "Apple", "120" }, { "East", "Pear", "80" } }, rows);
    }

    @Test
    public void postsTheQueryToTheGatewayAndReadsItsDeflatedRows() throws Exception {
        // A one-slot array lets the server's handler hand the request body back to the test,
        // because the lambda can capture only effectively final variables.
        final String[] request = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            request[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (DeflaterOutputStream out = new DeflaterOutputStream(reply)) {
                // the records ReportDataHandler writes: 80 table, 1 row (values each followed by coldim), 0 end
                record(out, 80, "SALES");
                record(out, 1, "East^tApple^t120^t");
                // The two backspace characters between a and b read back as # in the loaded row,
                // as the assertion below checks.
                record(out, 1, "East^ta\b\bb^t80^t");
                out.write(0);
            }
            // The try block has already closed the deflater, so reply.size() is the full
            // compressed length sent as the content length.
            exchange.sendResponseHeaders(200, reply.size());
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(reply.toByteArray());
            }
        });
        server.start();
        try {
            UbiViewer viewer = new UbiViewer();
            // This viewer gets a server URL and no connection, and the same DB source then posts
            // the query to the gateway.
            viewer.jrfFileName = "sales.jrf";
            viewer.ubiServerURL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            load(viewer, "<dataSource id='DS1' type='DB' dataSource='sample'>", QUERY);
            String[][] rows = (String[][]) viewer.sqlPreTable.get("SALES");
            assertEquals("Apple", rows[0][1]);
            assertEquals("a#b", rows[1][1]);
            assertEquals("80", rows[1][2]);
        } finally {
            server.stop(0);
        }
        Hashtable params = new Hashtable();
        // The body is form-encoded pairs. Names, and every value except the literal DATA, are
        // URL-decoded and then passed through ByteUtil.decode before the checks.
        for (String pair : request[0].split("&")) {
            String[] kv = pair.split("=", 2);
            String value = URLDecoder.decode(kv[1], "UTF-8");
            params.put(ByteUtil.decode(URLDecoder.decode(kv[0], "UTF-8")), value.equals("DATA") ? value : ByteUtil.decode(value));
        }
        assertEquals("DATA", params.get("procid"));
        assertEquals("SALES", params.get("sqlid"));
        String qry = (String) params.get("qry");
        // the comment is gone, the parameter outside quotes became "?" and its value follows after "#"
        assertFalse(qry, qry.contains("all"));
        assertTrue(qry, qry.contains("LIKE ? AND PRODUCT <> ':REGION'") && qry.endsWith("#REGION#E%"));
    }

    /**
     * Writes one reply record: a type byte, then the payload length as ByteUtil.intToBytes encodes
     * it, then the UTF-8 text.
     */
    private static void record(OutputStream out, int type, String text) throws java.io.IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        out.write(type);
        out.write(ByteUtil.intToBytes(data.length));
        out.write(data);
    }
}
