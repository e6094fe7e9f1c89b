/*
 * Builds each sample form under sample/jrf with FormBuilder and checks what the built
 * ReportContext holds: the main component and the model inside it, sections, parameters, page
 * setup, data sources and tables. It also runs the form's stored sqlPre script through
 * ScriptParser, and checks that truncated XML gives null from PropertiesLoader.load and an
 * IOException from FormBuilder.buildFromText.
 */
package filefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadebex.viewer.report.repository.item.CRDataItem;
import com.quadebex.viewer.report.repository.item.ColumnItem;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

import parser.ScriptParser;
import report.layout.ReportColumn;
import report.layout.ReportComponent;
import report.section.BandSection;
import report.section.ReportContext;
import report.section.ReportSection;
import sort.DataTable;
import sort.GroupField;
import sort.ScriptEntry;
import sort.UdsDefinition;

public class FormBuilderTest {

    /**
     * The path is relative to the test run's working directory, so "mdc" reads sample/jrf/mdc.jrf.
     */
    private static ReportContext sample(String name) throws IOException {
        return new FormBuilder(null).build(new File("sample/jrf/" + name + ".jrf"));
    }

    /**
     * Every check here treats the first element of the renderer's MP section as the form's main
     * component.
     */
    private static ReportComponent component(ReportContext form) {
        return form.getRenderer().getSection("MP").getElement(0);
    }

    @Test
    public void buildsEachSampleFormWithItsModel() throws Exception {
        String[] types = { "TABLE", "MDC", "SDC", "CROSSTAB", "CHART", "BC" };
        for (int i = 0; i < types.length; i++) {
            ReportContext form = sample(types[i].toLowerCase());
            // the table and SDC samples hold theirs in the rows of an MDC
            ReportComponent main = component(form);
            // For "table", main is labelled MDC and the first element of its DA section is
            // labelled TABLE. When main is not an MDC, or DA has no elements, main's own label is
            // compared instead.
            ReportSection rows = main.getLabel().equals("MDC") ? ((ReportColumn) main).getSection("DA") : null;
            assertEquals(types[i], (rows != null && rows.getElementCount() > 0 ? rows.getElement(0) : main).getLabel());
            assertEquals(3, form.getRenderer().getSectionCount());
            assertEquals(2, form.getRenderer().getSection("PH").getItemCount());
            assertEquals("%", form.getParameters().getValue("REGION"));
            assertEquals(20, form.getPageSetup().getLeftMargin(), 0);
            UdsDefinition ds = (UdsDefinition) form.getDataSourceById("DS1");
            assertEquals("TAB", ds.getColDelimiter());
            DataTable sales = form.getDataTable("SALES");
            assertEquals(2, sales.getColumnIndex("AMOUNT"));
            assertEquals(2, form.getRowTables("DS1").size());
        }
        ReportColumn mdc = (ReportColumn) component(sample("mdc"));
        BandSection group = (BandSection) mdc.getSection("GH1");
        assertEquals("REGION", group.getField(0));
        // Element 1 of the DA section's borders vector holds the sort, read as field name and
        // order joined by a space.
        GroupField sort = (GroupField) mdc.getSection("DA").getBorders().elementAt(1);
        assertEquals("AMOUNT DESC", sort.getFieldName() + " " + sort.getOrder());
        ReportSection rows = mdc.getSection("DA");
        assertTrue(rows.getItem(0) instanceof ColumnItem);
        assertEquals(":REGION", rows.getItem(0).getColumnName());
        assertTrue(mdc.getSection("GF1").getItem(0).getExpressions().containsKey("0"));
        // Item 3 of the crosstab's CM section is its data cell, whose column and row references
        // are checked together.
        CRDataItem cell = (CRDataItem) ((ReportColumn) component(sample("crosstab"))).getSection("CM").getItem(3);
        assertEquals("CRCOLUMN0 CRROW0", cell.getCRefitem() + " " + cell.getRRefitem());
    }

    @Test
    public void runsTheFormScriptAgainstTheReport() throws Exception {
        ReportContext form = sample("mdc");
        // The script is the form's sqlPre entry followed by a newline and an empty block comment.
        // CompilationUnit runs before execute, which must set TITLE among the form's parameters.
        ScriptParser parser = new ScriptParser(form,
                ((ScriptEntry) form.getScripts().get("sqlPre")).getScript() + "\n/**/");
        parser.CompilationUnit();
        parser.execute();
        assertEquals("Sales by region", form.getParameters().getValue("TITLE"));
        try {
            // An unbalanced expression must fail inside CompilationUnit with a RuntimeException;
            // reaching the next line means it compiled.
            new ScriptParser(form, "report.(").CompilationUnit();
            throw new AssertionError("a syntax error compiles");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void readsCommonItemsAndRejectsBrokenFiles() throws Exception {
        assertEquals("Sample Company",
                PropertiesLoader.loadFile(new File("sample/property/commonitem.xml"), null)[0].getProperty("COMPANY"));
        assertNull(PropertiesLoader.load("<commonitem><set>", null));
        try {
            new FormBuilder(null).buildFromText("<report><section code=\"PH\">");
            throw new AssertionError("a broken form builds");
        } catch (IOException expected) {
        }
    }
}
