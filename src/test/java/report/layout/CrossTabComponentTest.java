/*
 * Builds a crosstab form by hand over an in-memory SQL1 table, then prepares and draws it and
 * reads back the cell texts. Its CM section holds a header, a REGION column, DIV and DEPT rows,
 * subtotal and total headers, an AMT data cell and the sum cells. layOut hands the rows to the
 * viewer and the table to the context, and places the crosstab in an MP section of the renderer.
 * Only then does it call prepare and drawPage. The tests vary the nested flag, the position of the
 * DEPT subtotal header, and whether the form carries a title cell.
 */
package report.layout;

import static org.junit.Assert.assertEquals;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import com.quadebex.viewer.report.preview.UbiViewer;
import com.quadebex.viewer.report.repository.item.CRColumnItem;
import com.quadebex.viewer.report.repository.item.CRDataItem;
import com.quadebex.viewer.report.repository.item.CRHeaderItem;
import com.quadebex.viewer.report.repository.item.CRRowItem;
import com.quadebex.viewer.report.repository.item.CRSumHeaderItem;
import com.quadebex.viewer.report.repository.item.CRSumItem;
import com.quadebex.viewer.report.repository.item.CRTitleItem;

import report.section.ReportContext;
import report.section.ReportSection;
import sort.ColumnDefinition;
import sort.DataTable;

/**
 * A crosstab of AMT by REGION (columns) and DIV/DEPT (rows), with a subtotal per DIV, row and
 * column totals, laid out from the data set by drawPage.
 */
public class CrossTabComponentTest {

    /**
     * Columns are REGION, DIV, DEPT, AMT. By DIV and DEPT: X/A is East 10 and West 5 + 7 = 12, X/B
     * is East 20, and Y/C is East 4 and West 1. That makes totals of East 34, West 13 and 47
     * overall.
     */
    private static final String[][] DATA = { { "East", "X", "A", "10" }, { "East", "X", "B", "20" },
            { "West", "X", "A", "5" }, { "West", "X", "A", "7" }, { "West", "Y", "C", "1" }, { "East", "Y", "C", "4" } };

    /**
     * Keeps the title cell in the form.
     */
    private static CrossTabComponent layOut( boolean nested, boolean subtotalFirst ) {
        return layOut( nested, subtotalFirst, true );
    }

    private static CrossTabComponent layOut( boolean nested, boolean subtotalFirst, boolean withTitle ) {
        UbiViewer viewer = new UbiViewer();
        // The rows go to the viewer under SQL1, the id named by the column definitions, the data
        // table and every crosstab item.
        viewer.sqlPreTable = new Hashtable();
        viewer.dataTableC = new Hashtable();
        viewer.sqlPreTable.put( "SQL1", DATA );
        ReportContext ctx = new ReportContext( viewer );
        Vector columns = new Vector();
        for ( String name : new String[] { "REGION", "DIV", "DEPT", "AMT" } ) {
            columns.add( new ColumnDefinition( "SQL1", name, "STRING", "10", "" ) );
        }
        Hashtable tables = new Hashtable();
        tables.put( "SQL1", new DataTable( "SQL1", "", "", "", "", "", "", new Vector(), columns, false, false ) );
        ctx.setDataTables( tables );

        ReportSection cm = new ReportSection( "CM", "CM", 120 );
        cm.addItem( new CRHeaderItem( "CRHEADER", "h", p( 0, 0 ), p( 100, 20 ), null, new Hashtable(), true, null, true, "", null,
                0, 0, false, false, 0, 0, 0, "SQL1", "", "", "", 0, 0, "", false, "", new Hashtable(), "", "H", new Hashtable() ) );
        cm.addItem( new CRColumnItem( "CRCOLUMN", "c0", p( 100, 0 ), p( 160, 20 ), null, new Hashtable(), true, null, true, "", null,
                0, 0, false, false, 0, 0, 0, "SQL1", ":REGION", "", "", 0, 0, "", false, "", new Hashtable(), "", "H", new Hashtable(),
                "ASC" ) );
        cm.addItem( sumHeader( "cs", p( 160, 0 ), p( 220, 20 ), 0, "CRCOLUMN0" ) );
        cm.addItem( row( "r0", ":DIV", p( 0, 20 ), p( 50, 40 ), 0 ) );
        cm.addItem( row( "r1", ":DEPT", p( 50, 20 ), p( 100, 40 ), 1 ) );
        // a DEPT subtotal header above the DEPT header puts the subtotal before its group
        int top = subtotalFirst ? 0 : 40;
        // With top 0 the subtotal header starts above the DEPT header at y 20; with top 40 it sits
        // below it.
        cm.addItem( sumHeader( "rs1", p( 50, top ), p( 100, top + 20 ), 1, "CRROW1" ) );
        cm.addItem( sumHeader( "rs0", p( 0, 60 ), p( 100, 80 ), 0, "CRROW0" ) );
        cm.addItem( new CRDataItem( "CRDATA", "d", p( 100, 20 ), p( 160, 40 ), null, new Hashtable(), true, null, true, "", null,
                0, 0, false, false, 0, 0, 0, "SQL1", "sum(:AMT)", "", "", 0, 0, "CRCOLUMN0", false, "", new Hashtable(), "", "H",
                new Hashtable(), "CRROW1" ) );
        // with withTitle the form keeps its (here hidden) title cell, so the layout does not make one
        if ( withTitle ) cm.addItem( new CRTitleItem( "CRTITLE", "t", p( 0, 0 ), p( 0, 0 ), null, new Hashtable(), true, null, true, "", null, 0, 0,
                false, false, 0, 0, 0, "SQL1", "", "", "", 0, 0, "CRCOLUMN0", false, "", new Hashtable(), "", "H", new Hashtable() ) );
        // Each pair gives a sum cell's column reference, then its row reference, in the same order
        // as the data cell's CRCOLUMN0 and CRROW1. Together they cover region by subtotal, region
        // by grand total, and the totals column against DEPT, subtotal and grand total.
        String[][] sums = { { "CRCOLUMN0", "CRSUMHEADER1" }, { "CRCOLUMN0", "CRSUMHEADER0" }, { "CRSUMHEADER0", "CRROW1" },
                { "CRSUMHEADER0", "CRSUMHEADER1" }, { "CRSUMHEADER0", "CRSUMHEADER0" } };
        for ( String[] ref : sums ) {
            cm.addItem( new CRSumItem( "CRSUM", "s" + ref[0] + ref[1], p( 160, 20 ), p( 220, 40 ), null, new Hashtable(), true, null,
                    true, "", null, 0, 0, false, false, 0, 0, 0, "SQL1", "sum(:DATA)", "", "", 0, 0, ref[0], false, "",
                    new Hashtable(), "", "H", new Hashtable(), ref[1] ) );
        }
        Vector sections = new Vector();
        sections.add( new ReportSection( "CH", "CH", 0 ) );
        sections.add( cm );
        sections.add( new ReportSection( "CF", "CF", 0 ) );
        // The crosstab sits inside CH, CM and CF sections; CH and CF have height 0.
        CrossTabComponent ct = new CrossTabComponent( "CROSSTAB", "CT1", 0, 0, 1000, 1000, 0, "SQL1", sections, new Vector(),
                new Vector() );
        ct.setViewer( viewer );
        ReportSection mp = new ReportSection( "MP", "MP", 1000 );
        Vector elements = new Vector();
        elements.add( ct );
        mp.setElements( elements );
        Vector pages = new Vector();
        pages.add( mp );
        ctx.setRenderer( new ReportColumn( "BC", "PAGE", 0, 0, 1000, 1000, 0, null, pages ) );
        // The nested flag is set before prepare. drawPage then draws onto a 1000 by 1000 image,
        // after which the tests read cells through getCellValue.
        ct.setNested( nested );
        ct.prepare( ctx );
        Graphics2D g = new BufferedImage( 1000, 1000, BufferedImage.TYPE_INT_RGB ).createGraphics();
        ct.drawPage( ctx, g, 0, true, null, 1.0, 0, 0, false, 0 );
        return ct;
    }

    /**
     * Builds an ascending CRROW item for field at the given index; here 0 is DIV and 1 is DEPT.
     */
    private static CRRowItem row( String id, String field, Point start, Point end, int index ) {
        return new CRRowItem( "CRROW", id, start, end, null, new Hashtable(), true, null, true, "", null, 0, 0, false, false, 0, 0,
                0, "SQL1", field, "", "", 0, index, "", false, "", new Hashtable(), "", "H", new Hashtable(), "ASC" );
    }

    /**
     * Builds a CRSUMHEADER labelled Total, with the given index and the item it totals.
     */
    private static CRSumHeaderItem sumHeader( String id, Point start, Point end, int index, String refitem ) {
        return new CRSumHeaderItem( "CRSUMHEADER", id, start, end, null, new Hashtable(), true, null, true, "Total", null, 0, 0,
                false, false, 0, 0, 0, "SQL1", "", "", "", 0, index, refitem, false, "", new Hashtable(), "", "H", new Hashtable() );
    }

    private static Point p( int x, int y ) {
        return new Point( x, y );
    }

    /** Rows of {East, West, Total}; null for an empty cell. */
    private static void assertRows( CrossTabComponent ct, Double[][] expected ) {
        for ( int i = 0; i < expected.length; i++ ) {
            for ( int j = 0; j < expected[i].length; j++ ) {
                String cell = ct.getCellValue( i, j );
                if ( expected[i][j] == null ) {
                    assertEquals( "cell " + i + "," + j, "", cell );
                } else {
                    assertEquals( "cell " + i + "," + j, expected[i][j], Double.valueOf( cell ), 0.001 );
                }
            }
        }
    }

    /** Every value of every row field is laid out, so combinations missing from the data stay empty. */
    @Test
    public void laysOutAllValueCombinationsWithSubtotalsAndTotals() {
        // Without nesting, each DIV lists all of A, B and C, giving nine rows. X/C has no data, so
        // its region cells stay empty and its total reads 0. X's subtotal is East 10 + 20 = 30,
        // West 12, total 42.
        assertRows( layOut( false, false ), new Double[][] {
                { 10d, 12d, 22d }, { 20d, null, 20d }, { null, null, 0d }, { 30d, 12d, 42d }, // X: A, B, C, subtotal
                { null, null, 0d }, { null, null, 0d }, { 4d, 1d, 5d }, { 4d, 1d, 5d }, // Y: A, B, C, subtotal
                { 34d, 13d, 47d } } );
    }

    /** The nested layout shows only the combinations found in the data. */
    @Test
    public void nestedLayoutKeepsOnlyCombinationsInTheData() {
        // Nesting drops X/C, Y/A and Y/B, leaving six rows instead of nine.
        assertRows( layOut( true, false ), new Double[][] {
                { 10d, 12d, 22d }, { 20d, null, 20d }, { 30d, 12d, 42d }, // X: A, B, subtotal
                { 4d, 1d, 5d }, { 4d, 1d, 5d }, // Y: C, subtotal
                { 34d, 13d, 47d } } );
    }

    @Test
    public void leadingSubtotalComesBeforeItsGroup() {
        // Each DIV's subtotal row now comes first, so X reads 30, 12, 42 before its A row.
        assertRows( layOut( false, true ), new Double[][] {
                { 30d, 12d, 42d }, { 10d, 12d, 22d }, { 20d, null, 20d }, { null, null, 0d }, // X: subtotal, A, B, C
                { 4d, 1d, 5d }, { null, null, 0d }, { null, null, 0d }, { 4d, 1d, 5d }, // Y: subtotal, A, B, C
                { 34d, 13d, 47d } } );
    }

    /** Without a title cell in the form, the layout makes one while drawing. */
    @Test
    public void drawsWhenTheLayoutAddsTheTitleCell() {
        // Only the first three rows of the nested layout are compared: X/A, X/B and the X
        // subtotal.
        assertRows( layOut( true, false, false ), new Double[][] { { 10d, 12d, 22d }, { 20d, null, 20d }, { 30d, 12d, 42d } } );
    }
}
