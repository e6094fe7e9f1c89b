package report.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

import com.quadebex.export.ItemGraphics;
import com.quadebex.viewer.report.preview.UbiViewer;

import filefilter.FormBuilder;
import report.section.ReportContext;

/**
 * A master table (sales) grouped by region, with a sub table (the region's city) in each data row,
 * laid out into pages as the page renderer does: one drawPage a page until the component is done.
 */
public class MasterDataComponentTest {

    private static final String FORM = "<report name='R'><pageSetup pageWidth='595' pageHeight='842'/>"
            + "<dataSource id='DS1' type='UDS' dataSource='sample'>"
            + "<dataTable name='SALES'><column name='REGION'/><column name='PRODUCT'/><column name='AMOUNT'/></dataTable>"
            + "<dataTable name='REGIONS'><column name='REGION'/><column name='CITY'/></dataTable></dataSource>"
            + "<section code='PH' height='20'/><section code='MP' height='700'>"
            + "<component type='MDC' id='M1' dataSet='SALES' x='0' y='0' width='500' height='120'>"
            + "<section code='DH' height='18'><item type='COMMONTEXT' id='P' x='0' y='0' width='80' height='18'>"
            + "<expr prop='0'>page()</expr></item></section>"
            + "<section code='GH1' height='18' fields='REGION'>"
            + "<item type='COLUMN' id='G' x='0' y='0' width='80' height='18' column=':REGION'/></section>"
            + "<section code='DA' height='18' sort='REGION:ASC' suppressed='true'>"
            + "<item type='COLUMN' id='D1' x='0' y='0' width='80' height='18' column=':PRODUCT'/>"
            + "<item type='COLUMN' id='D2' x='80' y='0' width='80' height='18' column=':AMOUNT'/>"
            + "<item type='USERCOLUMN' id='ACC' x='300' y='0' width='80' height='18'><expr prop='0'>accumsum(:AMOUNT)</expr></item>"
            + "<component type='SDC' id='S1' dataSet='REGIONS' x='200' y='0' width='100' height='18' link='REGION' sort='REGION'>"
            + "<section code='DH' height='0'/><section code='DA' height='18'><item type='COLUMN' id='C' x='0' y='0' width='100' height='18' column=':CITY'/>"
            + "</section></component></section>"
            + "<section code='GF1' height='18' fields='REGION' landscape='true'>"
            + "<item type='USERCOLUMN' id='SUM' x='80' y='0' width='80' height='18'><expr prop='0'>sum(:AMOUNT)</expr></item>"
            + "<item type='USERCOLUMN' id='CNT' x='160' y='0' width='80' height='18'><expr prop='0'>count(:AMOUNT)</expr></item>"
            + "<item type='USERCOLUMN' id='PS' x='240' y='0' width='80' height='18'><expr prop='0'>'page ' + pagesum(:AMOUNT)</expr></item>"
            + "</section></component></section><section code='PF' height='20'/></report>";

    /** Records the texts drawn on a page. */
    static class Page extends ItemGraphics {
        final List<String> texts = new ArrayList<String>();

        @Override
        protected void text(double x, double y, double w, double h, String s, int rotation, int padLeft, int padRight,
                int padTop, int padBottom) {
            texts.add(s);
        }

        @Override
        protected void rect(double x, double y, double w, double h, Color fill, int style, int width) {
        }

        @Override
        protected void line(double x1, double y1, double x2, double y2, int style, int width) {
        }

        @Override
        protected void image(double x, double y, double w, double h, Image img) {
        }
    }

    /** The texts drawn on each page when the form's master table is laid out at the given height. */
    private static List<List<String>> layOut(String form, int height) throws Exception {
        UbiViewer viewer = new UbiViewer();
        viewer.sqlPreTable = new Hashtable();
        viewer.dataTableC = new Hashtable();
        viewer.sqlPreTable.put("SALES", new String[][] { { "West", "Pear", "50" }, { "East", "Apple", "120" },
                { "West", "Apple", "200" }, { "East", "Pear", "80" }, { "West", "Plum", "30" } });
        viewer.sqlPreTable.put("REGIONS", new String[][] { { "East", "Boston" }, { "West", "Denver" } });
        ReportContext context = new FormBuilder(viewer).buildFromText(form.replace("height='120'", "height='" + height + "'"));
        MasterDataComponent master = (MasterDataComponent) context.getRenderer().getSection("MP").getElement(0);

        master.prepare(context);
        master.refreshLayout(context);
        List<List<String>> pages = new ArrayList<List<String>>();
        while (!master.isChanged() && pages.size() < 10) {
            context.currentPage = pages.size() + 1;
            Page page = new Page();
            master.drawPage(context, page, 0, true, 1.0, 0, 0);
            pages.add(page.texts);
        }
        return pages;
    }

    @Test
    public void laysOutGroupsWithSubTableSumsAndPageNumbersIntoPages() throws Exception {
        List<List<String>> pages = layOut(FORM, 120);
        // 120 points, less the footer kept free, hold one group with its data header: East on page 1, West on page 2
        assertEquals(2, pages.size());
        List<String> first = pages.get(0), second = pages.get(1);
        assertTrue(first.toString(), first.containsAll(Arrays.asList("1", "East", "Apple", "120", "Pear",
                "80", "Boston", "200", "2")));
        assertFalse(first.toString(), first.contains("West") || first.contains("Denver"));
        assertTrue(second.toString(), second.containsAll(Arrays.asList("2", "West", "Pear", "Apple",
                "Plum", "30", "Denver", "280", "3")));
        assertFalse(second.toString(), second.contains("East") || second.contains("Boston"));
        // the running total goes on across the group and the page
        assertTrue(second.toString(), second.containsAll(Arrays.asList("250", "450", "480")));
        assertFalse(first.toString(), first.contains("480"));
        // the sub table shows the city once for each master row
        assertEquals(2, first.stream().filter("Boston"::equals).count());
        assertEquals(3, second.stream().filter("Denver"::equals).count());
    }

    /** A group that does not fit on one page closes each page with its subtotal so far; pagesum counts that page's rows only. */
    @Test
    public void splitsAGroupAcrossPagesWithSubtotalsAndPageTotals() throws Exception {
        List<List<String>> pages = layOut(FORM, 102);

        assertEquals(3, pages.size());
        assertTrue(pages.get(0).toString(), pages.get(0).containsAll(Arrays.asList("200", "page 200")));
        assertTrue(pages.get(1).toString(), pages.get(1).containsAll(Arrays.asList("West", "Pear", "Apple", "250", "page 250")));
        assertFalse(pages.get(1).toString(), pages.get(1).contains("Plum"));
        assertTrue(pages.get(2).toString(), pages.get(2).containsAll(Arrays.asList("Plum", "280", "page 30")));
    }

    /** With no page rows, maxRows still counts each group's rows from its own first row. */
    @Test
    public void maxRowsKeepsThatManyRowsOfEachGroup() throws Exception {
        List<String> texts = new ArrayList<String>();
        layOut(FORM.replace("dataSet='SALES'", "dataSet='SALES' maxRows='2'"), 700).forEach(texts::addAll);
        assertEquals(texts.toString(), 2, texts.stream().filter("Apple"::equals).count());
        assertFalse(texts.toString(), texts.contains("Plum"));
    }
}
