/*
 * Checks the groupcount function on a vertical master component: its rows are filled with bare
 * section tags, the current row is set to the last one, and groupcount(2) is run through the
 * expression evaluator.
 */
package report.layout;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import com.quadebex.viewer.report.preview.UbiViewer;

import app.expr.Evaluator;
import app.expr.ExprParser;
import report.section.ReportContext;

/** groupcount() on a vertical master component counts the group's headers back to the enclosing group. */
public class DataComponent2Test {

    @Test
    public void groupCountCountsTheHeadersOfTheOpenOuterGroup() {
        DataComponent2 component = new DataComponent2( "VMDC", "V1", 0, 0, 100, 100, 0, "SQL1", new Vector() );
        component.rows = new Vector();
        for ( String tag : new String[] { "GH1", "GH2", "DA", "GH2", "DA", "GH1", "GH2", "DA", "GH2", "DA", "GH2", "DA" } ) {
            Vector row = new Vector();
            row.add( tag );
            component.rows.add( row );
        }
        component.lastRowIndex = component.rows.size() - 1;
        ReportContext ctx = new ReportContext( new UbiViewer() );
        // From the last row, index 11, back to the latest GH1 at index 5, GH2 tags stand at 6, 8
        // and 10, so the count is 3.
        assertEquals( 3, Double.parseDouble( Evaluator.evaluate( ctx, component, ExprParser.parse( "groupcount(2)" ) ) ), 0 );
    }
}
