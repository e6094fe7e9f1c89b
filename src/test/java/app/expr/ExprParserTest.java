/*
 * Builds a report form from inline XML, feeds it five SALES rows through the viewer and prepares
 * its renderer, then parses and evaluates expressions against the first element of section MP.
 * Each test calls form() for a new context, so page fields set in one test never reach the other.
 * Every value asserted comes back as a string, numbers included.
 */
package app.expr;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

import com.quadebex.viewer.report.preview.UbiViewer;

import filefilter.FormBuilder;
import report.section.ReportContext;

/** Expressions evaluated for a component of a form the program builds: a master table of sales grouped by region. */
public class ExprParserTest {

    /**
     * Component M1 reads data set SALES inside section MP, with GH1 and GF1 keyed on REGION and DA
     * sorted by REGION ascending, so East rows come before West rows.
     */
    private static final String FORM = "<report name='R'>"
            + "<dataSource id='DS1' type='UDS' dataSource='sample'><dataTable name='SALES'>"
            + "<column name='REGION'/><column name='PRODUCT'/><column name='AMOUNT'/></dataTable></dataSource>"
            + "<arg name='TITLE' type='Servlet' value='Sales report'/><section code='MP' height='100'>"
            + "<component type='MDC' id='M1' dataSet='SALES' x='0' y='0' width='500' height='500'>"
            + "<section code='DH' height='18'/><section code='GH1' height='18' fields='REGION'/>"
            + "<section code='DA' height='18' sort='REGION:ASC'/><section code='GF1' height='18' fields='REGION'/>"
            + "</component></section></report>";

    private static ReportContext form() throws Exception {
        UbiViewer viewer = new UbiViewer();
        viewer.sqlPreTable = new Hashtable();
        viewer.dataTableC = new Hashtable();
        // Rows are keyed by the data table name and given unsorted: East has 1200 and 80, West has
        // 50, 200 and 30.
        viewer.sqlPreTable.put("SALES", new String[][] { { "West", "Pear", "50" }, { "East", "Apple", "1200" },
                { "West", "Apple", "200" }, { "East", "Pear", "80" }, { "West", "Plum", "30" } });
        ReportContext context = new FormBuilder(viewer).buildFromText(FORM);
        viewer.reportForm = context;
        context.getRenderer().prepare(context);
        return context;
    }

    @Test
    public void evaluatesFunctionsForTheCurrentComponent() throws Exception {
        ReportContext context = form();
        Object master = context.getRenderer().getSection("MP").getElement(0);
        context.currentPage = 3;
        context.pageCount = 7;
        // aggregates run over the group of the row drawn, here the first: East
        assertEquals("1280", Evaluator.evaluate(context, master, ExprParser.parse("sum(:AMOUNT)")));
        assertEquals("2", Evaluator.evaluate(context, master, ExprParser.parse("count(:AMOUNT)")));
        assertEquals("b", Evaluator.evaluate(context, master, ExprParser.parse("if(1 > 2, 'a', 'b')")));
        // :[A]TITLE reads the TITLE arg declared in FORM, whose value is Sales report, so the
        // condition is true.
        assertEquals("y", Evaluator.evaluate(context, master, ExprParser.parse("if(:[A]TITLE = 'Sales report', 'y', 'n')")));
        // Counting from zero and stopping before the end index, positions 1 and 2 of abcdef give
        // bc.
        assertEquals("bc", Evaluator.evaluate(context, master, ExprParser.parse("substr('abcdef', 1, 3)")));
        assertEquals("1,234,567", Evaluator.evaluate(context, master, ExprParser.parse("format('N', 1234567, '#,##0')")));
        // page() and totalpage() return the currentPage and pageCount set on the context above.
        assertEquals("3", Evaluator.evaluate(context, master, ExprParser.parse("page()")));
        assertEquals("7", Evaluator.evaluate(context, master, ExprParser.parse("totalpage()")));
    }

    @Test
    public void subtractsANegativeOperand() throws Exception {
        ReportContext context = form();
        Object master = context.getRenderer().getSection("MP").getElement(0);
        // The second minus is a sign on 3, so the result is 2 - (-3) = 5.
        assertEquals("5", Evaluator.evaluate(context, master, ExprParser.parse("2 - -3")));
    }
}
