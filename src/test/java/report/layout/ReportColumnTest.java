/*
 * Builds one report form from a template and loads its SALES and REGIONS tables, either from an
 * in-memory H2 database or from local comma-separated files. It then lays the page model out page
 * by page and records the texts drawn. The template's placeholders set the master component's
 * height, the source type and the SALES query. The tests compare the pages' texts for both sources
 * and check that cloning the form gives the copy its own components.
 */
package report.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.quadebex.viewer.report.preview.UbiViewer;

import filefilter.FormBuilder;
import report.layout.MasterDataComponentTest.Page;
import report.section.ReportContext;

/**
 * A form's page model lays out a master table grouped by region, with a sub table (the region's
 * city) in its data rows, over rows read from a database or a delimited file, page by page as
 * ReportExporter does: page header, the master rows with group sums, page footer with the page number.
 */
public class ReportColumnTest {

    /**
     * The data files are created in this folder, which the rule empties after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * HEIGHT, SOURCE and SQL are placeholders that pages() replaces; the &gt; in the DB query is
     * the XML escape for > inside the sql element.
     */
    private static final String FORM = "<report name='R'><pageSetup pageWidth='595' pageHeight='842' topMargin='30'/>"
            + "<dataSource id='DS1' type='SOURCE' dataSource='sample' rowDelimiter='ENTER' colDelimiter='COMMA'>"
            + "<dataTable name='SALES'><sql>SQL</sql><param name='MIN'/>"
            + "<column name='REGION'/><column name='PRODUCT'/><column name='AMOUNT'/></dataTable>"
            + "<dataTable name='REGIONS'><sql>SELECT REGION, CITY FROM REGIONS</sql><column name='REGION'/><column name='CITY'/>"
            + "</dataTable></dataSource>"
            + "<arg name='MIN' type='Servlet' value='40'/>"
            + "<section code='PH' height='20'><item type='COMMONTEXT' id='T' x='0' y='0' width='200' height='18' value='Sales'/></section>"
            + "<section code='MP' height='100'>"
            + "<component type='MDC' id='M1' dataSet='SALES' x='0' y='0' width='500' height='HEIGHT'>"
            + "<section code='DH' height='0'/><section code='GH1' height='18' fields='REGION'>"
            + "<item type='COLUMN' id='G' x='0' y='0' width='80' height='18' column=':REGION'/></section>"
            + "<section code='DA' height='18' sort='REGION:ASC' suppressed='true'>"
            + "<item type='COLUMN' id='D1' x='0' y='0' width='80' height='18' column=':PRODUCT'/>"
            + "<component type='SDC' id='S1' dataSet='REGIONS' x='200' y='0' width='100' height='18' link='REGION' sort='REGION'>"
            + "<section code='DH' height='0'/><section code='DA' height='18'>"
            + "<item type='COLUMN' id='C' x='0' y='0' width='100' height='18' column=':CITY'/></section></component></section>"
            + "<section code='GF1' height='18' fields='REGION'>"
            + "<item type='USERCOLUMN' id='SUM' x='80' y='0' width='80' height='18'><expr prop='0'>sum(:AMOUNT)</expr></item>"
            + "</section></component></section>"
            + "<section code='PF' height='20'><item type='COMMONTEXT' id='P' x='0' y='0' width='100' height='18'>"
            + "<expr prop='0'>page()</expr></item></section></report>";

    /** The pages of the form over rows from a database (file null) or from a delimited file. */
    private List<List<String>> pages(int height, boolean db) throws Exception {
        UbiViewer viewer = new UbiViewer();
        ReportContext context = new FormBuilder(viewer).buildFromText(FORM.replace("HEIGHT", "" + height)
                .replace("SOURCE", db ? "DB" : "UDS")
                .replace(">SQL<", db ? ">SELECT REGION, PRODUCT, AMOUNT FROM SALES WHERE AMOUNT &gt; :MIN<" : ">SELECT *<"));
        viewer.reportForm = context;
        Vector tables = new Vector();
        // The names listTables puts in this vector are what setData loads.
        context.getRenderer().listTables(tables);
        if (db) {
            // H2 discards a named in-memory database when its last connection closes, so each call
            // can create the tables afresh.
            try (Connection con = DriverManager.getConnection("jdbc:h2:mem:pages")) {
                Statement st = con.createStatement();
                st.execute("CREATE TABLE SALES(REGION VARCHAR(10), PRODUCT VARCHAR(10), AMOUNT INT)");
                st.execute("CREATE TABLE REGIONS(REGION VARCHAR(10), CITY VARCHAR(10))");
                st.execute("INSERT INTO REGIONS VALUES ('East','Boston'), ('West','Denver')");
                // With the MIN argument of 40, the query keeps four rows: East Apple 120 and Pear
                // 80, West Pear 50 and Apple 200. Fig 10 and Plum 30 drop out, giving group sums
                // of 200 and 250.
                st.execute("INSERT INTO SALES VALUES ('West','Pear',50), ('East','Apple',120), ('West','Apple',200),"
                        + " ('East','Fig',10), ('East','Pear',80), ('West','Plum',30)");
                viewer.connection = con;
                new DataConnector().setData(context, tables);
            }
        } else {
            // local data files as a request hands them in: rows split by ENTER, columns by COMMA
            viewer.isLocalData = true;
            viewer.datasetTable = new Hashtable();
            String[][] files = { { "SALES", "West,Pear,50\nEast,Apple,120\nWest,Apple,200\nEast,Pear,80" },
                    { "REGIONS", "East,Boston\nWest,Denver" } };
            for (String[] data : files) {
                File file = tmp.newFile();
                Files.write(file.toPath(), data[1].getBytes("UTF-8"));
                viewer.datasetTable.put(data[0], "\u001eFILE\u001eSTREAM\u001e0\u001e" + file.getPath());
            }
            new DataConnector().setData(context, tables);
        }
        ReportColumn model = context.getRenderer();
        model.prepare(context);
        model.refreshLayout(context);
        // formFlag is cleared first; the loop draws pages until it turns true, and it stops at ten
        // pages so a layout that never finishes cannot loop forever.
        context.formFlag = false;
        List<List<String>> pages = new ArrayList<List<String>>();
        while (!context.formFlag && pages.size() < 10) {
            // The page number is set before each drawPage, and the footer's page() expression
            // shows it.
            context.currentPage = pages.size() + 1;
            Page page = new Page();
            // Each page is drawn onto a fresh Page, which records the drawn texts and ignores
            // rectangles, lines and images.
            model.drawPage(context, page, 0, true, 1.0, 0, 0);
            pages.add(page.texts);
        }
        return pages;
    }

    @Test
    public void laysOutRowsFromADatabaseOrAFileWithGroupSumsAndPageNumbers() throws Exception {
        // the query's argument leaves out the rows of 40 and less; each master row shows its region's city
        assertEquals(Arrays.asList(Arrays.asList("Sales", "East", "Apple", "Boston", "Pear", "Boston", "200", "West",
                "Pear", "Denver", "Apple", "Denver", "250", "1")), pages(500, true));
        // a master area of 72, below the top margin and the page header, holds one group with its
        // header and footer: one group a page
        List<List<String>> twoPages = Arrays.asList(
                Arrays.asList("Sales", "East", "Apple", "Boston", "Pear", "Boston", "200", "1"),
                Arrays.asList("Sales", "West", "Pear", "Denver", "Apple", "Denver", "250", "2"));
        // Within each region the rows keep their loaded order, so West reads Pear before Apple
        // even though the sort names only REGION.
        assertEquals(twoPages, pages(72, true));
        // The file source gives the same two pages because its rows match what the database query
        // returns.
        assertEquals(twoPages, pages(72, false));
    }

    @Test
    public void aCopyOfTheFormOwnsTheCopiesOfItsComponents() throws Exception {
        // No data is loaded here; only the copied structure is compared.
        ReportContext form = new FormBuilder(new UbiViewer()).buildFromText(FORM.replace("HEIGHT", "72").replace("SOURCE", "DB"));
        ReportContext copy = (ReportContext) form.clone();
        ReportComponent master = copy.getRenderer().getSection("MP").getElement(0);
        // The copied master points back to the copy's renderer rather than the original's, and it
        // is a different object from the original's master.
        assertSame(copy.getRenderer(), master.getParent());
        assertNotSame(form.getRenderer().getSection("MP").getElement(0), master);
    }
}
