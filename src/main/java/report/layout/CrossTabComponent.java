/*
 * Builds, caches and paints a cross tab for a report. loadData reads source rows into elementRows,
 * filterRows picks the rows for the current block and calls fillCells, which either restores a
 * cached grid or builds one: buildRowValues evaluates each axis and data expression per row, and
 * buildCells groups the values and fills the cell grid with subtotals. The grid, its header keys
 * and the measured sizes are stored in Hashtables under cacheKey, which drawPage derives from the
 * hidden-block list. drawPage then draws headers, column titles, row headers and cells row by row
 * until the page bottom. It keeps rowIndex, columnIndex, maxRow, overflow and pageFull between
 * calls, so the next call continues down the page or with the next slice of columns. The nested
 * flag chooses between a SpanTree-based grid builder and one that computes positions
 * arithmetically from the distinct values per axis level.
 */
package report.layout;

import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.DelimitedTokenEnumeration;
import com.quadebex.common.util.VectorSorter;
import com.quadebex.viewer.report.repository.item.CRColumnItem;
import com.quadebex.viewer.report.repository.item.CRDataItem;
import com.quadebex.viewer.report.repository.item.CRHeaderItem;
import com.quadebex.viewer.report.repository.item.CRRowItem;
import com.quadebex.viewer.report.repository.item.CRSumHeaderItem;
import com.quadebex.viewer.report.repository.item.CRSumItem;
import com.quadebex.viewer.report.repository.item.CRTitleItem;
import com.quadebex.viewer.report.repository.item.ColumnItem;
import com.quadebex.viewer.report.repository.item.ReportItem;

import report.section.ReportContext;
import report.section.ReportSection;
import report.section.ReportTreeNode;
import sort.AxisField;
import sort.BorderStyle;
import sort.CrossLayout;
import sort.SpanTree;
import log.ReportLogger;
import report.html.ExpressionEvaluator;
import app.expr.Evaluator;
import app.expr.ExprParser;
import app.expr.StringScanner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A ReportColumn whose CM section holds the CRHEADER, CRCOLUMN, CRROW, CRDATA, CRSUM, CRSUMHEADER
 * and CRTITLE items that describe the grid, while the CH and CF sections hold what is drawn above
 * and below it. The number of items of each kind sets the number of column levels, row levels and
 * data items.
 */
public class CrossTabComponent extends ReportColumn {

    /**
     * Source rows from loadData. Each is a Vector whose element 0 is a tag: "DA" for a data row
     * followed by one string per source column, or a lone "BND" marking a change in the column
     * grouping fields. Because of the tag, the 1-based fieldIndex values index straight into a
     * data row.
     */
    protected Vector            elementRows;
    /**
     * Rows chosen by filterRows from elementRows; buildRowValues and the field lookup in getValue
     * read these, not elementRows.
     */
    protected Vector            expressionRows;
    /**
     * Shared cursor. During buildRowValues it is the expressionRows row that getValue reads fields
     * from, and during drawPage it is the grid row being drawn. Each user resets it to 0 before
     * handing it on.
     */
    protected int               rowIndex;

    /**
     * Field names given to the constructor. colFields drive the BND grouping in loadData and the
     * block filter in filterRows, and both lists take part in equals.
     */
    private Vector              rowFields;
    private Vector              colFields;

    /**
     * The grid drawn by drawPage, indexed [grid row][grid column], with subtotal slots and one
     * line per data item included; entries may be null.
     */
    protected String[][]        cells;
    /**
     * Nested mode only: one row per DA row of expressionRows, holding the evaluated column keys,
     * row keys and data values in that order.
     */
    protected String[][]        cellValues;

    /**
     * Positions within a cellValues row of each row key, column key and data value; set by
     * buildRowValues and read by buildCells.
     */
    protected int[]             rowKeyIdx;
    protected int[]             colKeyIdx;
    protected int[]             dataColIdx;

    /**
     * Measured sizes for the current cacheKey: colWidths and rowHeights per grid column and row,
     * rowWidths per row header level and colHeights per column header level. They are set by
     * buildCells or restored from the caches in fillCells.
     */
    protected int[]             colWidths                  = null;
    protected int[]             rowHeights                 = null;
    protected int[]             rowWidths                  = null;
    protected int[]             colHeights                 = null;
    /**
     * Width and height of the data title strip beside or above the grid; zero when no title is
     * measured.
     */
    protected int               extraWidth                 = 0;
    protected int               extraHeight                = 0;

    /**
     * Nested mode: trees of row and column key paths built in buildCells, whose leaf indexes
     * number the distinct paths in first-seen order.
     */
    private SpanTree            rowTree;
    private SpanTree            colTree;

    /**
     * Per-cacheKey results of buildCells, so a block built once is restored by fillCells instead
     * of being evaluated again. rowIdxCache holds colOffsets, and fillCells reads it back into
     * colOffsets.
     */
    protected Hashtable         cellsCache;
    protected Hashtable         colKeysCache;
    protected Hashtable         rowKeysCache;
    protected Hashtable         rowIdxCache;
    protected Hashtable         rowOffsetsCache;
    protected Hashtable         layoutCache;

    /**
     * Size caches written at the end of buildCells under the same key. fontCache holds extraWidth
     * and extraHeightCache holds extraHeight, both as decimal strings; computeBounds walks
     * colWidthsCache.
     */
    protected Hashtable         colHeightsCache;
    protected Hashtable         rowWidthsCache;

    protected Hashtable         colWidthsCache;
    protected Hashtable         rowHeightsCache;
    protected Hashtable         fontCache;
    protected Hashtable         extraHeightCache;

    /**
     * Key for every cache. drawPage sets it to the hidden-block strings joined together, or to
     * "ALL" when there are none.
     */
    protected String            cacheKey;

    /**
     * Outputs of buildAxisKeys, overwritten by each call and used for rows as well as columns.
     * spanPositions[level] lists the key positions of that level's subtotal slots, and spanFill
     * counts the entries used per level. colHidden marks with 1 each slot whose level has no
     * subtotal, and colHiddenCount counts them.
     */
    private int[][]             spanPositions;
    private int[]               spanFill;
    private int[]               colHidden;
    private int                 colHiddenCount             = 0;
    /**
     * Sort-order labels per column and row field, copied from each AxisField in buildRowValues and
     * used to sort the names and SpanTrees in buildCells.
     */
    private String[]            lastColLabels              = null;
    private String[]            lastRowLabels              = null;
    /**
     * Vertical position inside the component while drawing, relative to printTop; 0 means the top
     * of a page.
     */
    private int                 yPos;
    /**
     * Next grid column drawColumns will place. It is kept across drawPage calls while overflow
     * holds, so the next call continues with the columns that did not fit.
     */
    private int                 columnIndex;
    /**
     * Grid row the current page started at. After a column overflow the next drawPage restarts
     * from it, so the same rows are drawn for the next columns.
     */
    private int                 maxRow;
    /**
     * First grid column of the slice drawn on this page, set by drawColumns; the cell loop in
     * drawPage runs from it up to columnIndex.
     */
    private int                 firstColumn;
    /**
     * Horizontal cursor for header drawing. drawColumnHeader moves it past the corner header, and
     * drawColumns starts the column titles from it.
     */
    private int                 nextX;
    /**
     * Absolute y of the component on the page; every draw call adds yPos to it.
     */
    private int                 printTop;
    private int                 columnOffset;
    /**
     * x at which the CH items were drawn, reused for the CF footer items.
     */
    private int                 headerX;
    /**
     * Copied from overflow, so the footer is not drawn again while a column slice is being
     * continued.
     */
    private boolean             skipFooter;
    /**
     * True when columns did not fit across the page and the rest must be drawn by the next call.
     */
    boolean                     overflow                   = false;
    /**
     * True when the page ran out, so the next drawPage continues from the saved rowIndex without
     * filtering the rows again.
     */
    boolean                     pageFull                   = false;
    private final int           borderKind                 = 1;
    private final int           elementKind                = 2;
    private final int           heightKind                 = 3;
    private final int           startKind                  = 4;
    private final int           valueKind                  = 5;
    /**
     * Axis description from initLayout: the column, row and data AxisFields with their
     * expressions, collected values and distinct values, plus the data orientation and the title
     * flag.
     */
    private CrossLayout         layout;
    /**
     * Numbers of CRCOLUMN, CRROW and CRDATA items in the CM section, counted in initLayout.
     */
    private int                 colCount;
    private int                 rowCount;
    private int                 dataCount;
    /**
     * Results of measureAxis per axis. Entry k lists the 1-based grid positions of level k's
     * subtotal slots, and the last entry lists the positions of the leaf values.
     */
    Vector[]                    colLevels;
    Vector[]                    rowLevels;
    /**
     * Grid row and column of the cell that getValue("DATA") returns and that CINDEX reports. They
     * are set before every evaluation that may read the current cell.
     */
    private int                 valueRef;
    private int                 colRef;
    /**
     * Header keys indexed [level][key position], before data-item expansion. The last level names
     * the leaf or subtotal slot, which findDataItem and itemFor turn into report items.
     */
    private String[][]          colKeys;
    private String[][]          rowKeys;
    /**
     * From measureAxis: entry k is the number of grid positions one value of level k-1 spans,
     * subtotal slots at level k and deeper included. buildAxisLabels uses it to step the outer
     * keys.
     */
    private int[]               colRepeats;
    private int[]               rowRepeats;
    /**
     * Data-item index (0 to dataCount-1) of each grid column and row; all zero on the axis that
     * does not carry the data items.
     */
    private int[]               colOffsets;
    private int[]               rowOffsets;
    /**
     * Set when drawColumnHeader drew the corner header in this row step; drawColumns then places
     * the column titles from the header's top rather than below it.
     */
    boolean                     headerDrawn                = false;
    /**
     * Grid size of cells with subtotal slots and data items counted. drawPage runs rowIndex up to
     * rowTotal, and that extra step draws the footer.
     */
    int                         columnTotal;
    int                         rowTotal;
    protected transient boolean pageBreak;
    private Vector              items                      = new Vector();
    /**
     * Number of source columns in the loaded result; each DA row holds this many values after its
     * tag.
     */
    private int                 maxRowCount                = 0;
    /**
     * Chooses the SpanTree-based builder in buildRowValues and buildCells.
     */
    private boolean             nested                     = false;
    /**
     * Cell values gathered for one subtotal in nested buildCells. While inSum is true,
     * aggregateValue reduces this list instead of evaluating its expression.
     */
    private ArrayList           values                     = new ArrayList();
    private boolean             inSum                      = false;
    /**
     * Lowest yPos a row may reach on this page.
     */
    int                         pageBottom;

    public CrossTabComponent() {
        super( null, null, 0, 0, 0, 0, 0, null, null );
    }

    /**
     * Stores the axis field lists and starts with empty row vectors; the other parameters go to
     * ReportColumn.
     */
    public CrossTabComponent( String type, String id, int x, int y, int width, int height, int level, String refType,
            Vector fields, Vector rowFields, Vector colFields ) {
        super( type, id, x, y, width, height, level, refType, fields );
        this.rowFields = rowFields;
        this.colFields = colFields;
        elementRows = new Vector();
        expressionRows = new Vector();
    }

    public final Vector getRowFields() {
        return rowFields;
    }

    public final Vector getColFields() {
        return colFields;
    }

    @Override
    public final void collectItems( Vector itemVec ) {
        addHintTo( itemVec );
        for ( int j = 0; j < getSectionCount(); j++ ) {
            ReportSection section = getSection( j );
            for ( int i = 0; i < section.getElementCount(); i++ ) {
                section.getElement( i ).collectItems( itemVec );
            }
        }
    }

    @Override
    public final void prepare( ReportContext ctx ) {
        loadData( ctx );
        for ( int j = 0; j < getSectionCount(); j++ ) {
            if ( ctx.cancelled ) return;
            ReportSection bandSection = getSection( j );
            prepareSection( ctx, bandSection );
            for ( int i = 0; i < bandSection.getElementCount(); i++ ) {
                if ( ctx.cancelled ) return;
                bandSection.getElement( i ).prepare( ctx );
            }
        }
    }

    @Override
    public final void refreshLayout( ReportContext ctx ) {
        resetState( ctx );
        for ( int k = 0; k < getSectionCount(); k++ ) {
            if ( ctx.cancelled ) return;
            ReportSection section = getSection( k );
            for ( int j = 0; j < section.getElementCount(); j++ ) {
                if ( ctx.cancelled ) return;
                section.getElement( j ).refreshLayout( ctx );
            }
        }
    }

    private void resetState( ReportContext ctx ) {
        rowIndex = 0;
        columnIndex = 0;
        maxRow = 0;
        columnOffset = 0;
        overflow = false;
        pageFull = false;
        headerDrawn = false;
        setChanged( false );
        setPageBreak( false );
    }

    // Loads the source rows; a "BND" row marks each change of the column grouping fields.
    public final void loadData( ReportContext ctx ) {
        elementRows = new Vector();
        String reportName = getHint();
        // Without a hint there is no data table, and elementRows stays empty.
        if ( reportName == null || reportName.equals( "" ) ) return;
        // One [position, "ASC"] pair for each column grouping field is handed to the connector
        // together with the hint.
        Vector orderedFields = new Vector();
        for ( int k = 0; k < colFields.size(); k++ ) {
            int idx = fieldIndex( ctx, ( String )colFields.elementAt( k ) );
            String dummy = "ASC";
            String[] ascCol = { idx + "", dummy };
            orderedFields.addElement( ascCol );
        }
        try {
            DataConnector connector = new DataConnector();
            String[][] result = connector.getFilteredDatumPrimary( getKey(), ctx, reportName, orderedFields );
            // A leading BND opens the first group. The first data row then sees a one-element row
            // before it and adds no second BND.
            if ( colFields.size() > 0 ) {
                Vector sep = new Vector();
                sep.addElement( "BND" );
                elementRows.addElement( sep );
            }
            if ( result == null || result.length < 1 ) return;
            // The width of the first result row is taken as the width of every row.
            maxRowCount = result[0].length;
            for ( int m = 0; m < result.length; m++ ) {
                if ( ctx.cancelled ) return;
                // A new BND is added only when the previous entry is a data row (size maxRowCount
                // + 1) and some grouping field differs from it. The stored row keeps its tag at 0,
                // so a field at 1-based position p is read as result[m][p-1] and sep.elementAt(p).
                // Only neighbouring rows are compared, so groups are contiguous only when rows
                // arrive ordered by these fields.
                if ( elementRows.size() > 0 ) {
                    Vector sep = ( Vector )elementRows.lastElement();
                    if ( sep.size() == maxRowCount + 1 ) {
                        for ( int n = 0; n < colFields.size(); n++ ) {
                            String currentValue = ( String )colFields.elementAt( n );
                            if ( !StrUtil.nullToEmpty( result[m][fieldIndex( ctx, currentValue ) - 1] )
                                    .equals( ( String )sep.elementAt( fieldIndex( ctx, currentValue ) ) ) ) {
                                Vector newGroup = new Vector();
                                newGroup.addElement( "BND" );
                                elementRows.addElement( newGroup );
                                break;
                            }
                        }
                    }
                }
                // Null source values are stored as empty strings.
                Vector dataRow = new Vector();
                dataRow.addElement( "DA" );
                for ( int c = 0; c < maxRowCount; c++ ) {
                    String cellValue = StrUtil.nullToEmpty( result[m][c] );
                    if ( cellValue == null )
                        cellValue = "";
                    dataRow.addElement( cellValue );
                }
                elementRows.addElement( dataRow );
            }
        } catch ( Exception e ) {
            // Any failure is logged and leaves the rows read so far in elementRows.
            ReportLogger.error( "CrossTabComponent: " + e.getMessage() );
        }
    }

    public final void fillCells( boolean refresh, ReportContext ctx ) {
        // A grid built earlier under cacheKey is restored without evaluating anything; otherwise
        // the rows are evaluated and the grid is built.
        if ( cellsCache != null && cellsCache.get( cacheKey ) != null ) {
            rowIndex = 0;
            columnOffset = 0;
            layout = ( CrossLayout )layoutCache.get( cacheKey );
            rowOffsets = ( int[] )rowOffsetsCache.get( cacheKey );
            // colOffsets are kept in rowIdxCache, and buildCells stores them there.
            colOffsets = ( int[] )rowIdxCache.get( cacheKey );
            rowKeys = ( String[][] )rowKeysCache.get( cacheKey );
            colKeys = ( String[][] )colKeysCache.get( cacheKey );
            cells = ( String[][] )cellsCache.get( cacheKey );
            // rowTotal and columnTotal are taken from the offset arrays, which buildCells sizes to
            // the grid.
            rowTotal = ( rowOffsets == null ) ? 0 : rowOffsets.length;
            columnTotal = ( colOffsets == null ) ? 0 : colOffsets.length;
            colWidths = ( int[] )colWidthsCache.get( cacheKey );
            rowHeights = ( int[] )rowHeightsCache.get( cacheKey );
            rowWidths = ( int[] )rowWidthsCache.get( cacheKey );
            colHeights = ( int[] )colHeightsCache.get( cacheKey );
            // Sizes are cached as strings. A missing entry leaves the previous value in place.
            if ( fontCache.get( cacheKey ) != null ) {
                extraWidth = new Integer( fontCache.get( cacheKey ).toString() ).intValue();
            }
            if ( extraHeightCache.get( cacheKey ) != null ) {
                extraHeight = new Integer( extraHeightCache.get( cacheKey ).toString() ).intValue();
            }
        } else {
            buildRowValues( ctx );
            // Distinct values must be computed after all values are collected and before
            // buildCells reads them.
            clearLayoutItems();
            try {
                buildCells( ctx );
            } catch ( Exception e ) {
                // A failed build is logged and keeps whatever buildCells had already set; the
                // cursors are reset either way.
                ReportLogger.error( "[CrossTab] Generate data Error" );
            }
            rowIndex = 0;
            columnOffset = 0;
        }
    }

    /**
     * Evaluates every column, row and data expression once per DA row of expressionRows. Each
     * AxisField's value list is emptied first, so the lists hold one entry per DA row, in row
     * order. The position in a list is the record number that axisOffset and axisIndex later pass
     * to getDistinctIndex.
     */
    public final void buildRowValues( ReportContext ctx ) {

        Vector columnItems = layout.getColumns();
        // The sort labels are captured here for buildCells.
        lastColLabels = new String[columnItems.size()];
        for ( int k = 0; k < columnItems.size(); k++ ) {
            AxisField col = ( AxisField )columnItems.elementAt( k );
            lastColLabels[k] = col.getSortOrder();
            if ( col.getValues() != null ) {
                col.getValues().removeAllElements();
            } else {
                col.setValues( new Vector() );
            }
        }

        Vector rowItems = layout.getRow();
        lastRowLabels = new String[rowItems.size()];
        for ( int r = 0; r < layout.getRow().size(); r++ ) {
            AxisField row = ( AxisField )rowItems.elementAt( r );
            lastRowLabels[r] = row.getSortOrder();
            if ( row.getValues() != null ) {
                row.getValues().removeAllElements();
            } else {
                row.setValues( new Vector() );
            }
        }

        Vector dataItems = layout.getData();
        for ( int m = 0; m < layout.getData().size(); m++ ) {
            AxisField item = ( AxisField )dataItems.elementAt( m );
            if ( item.getValues() != null ) {
                item.getValues().removeAllElements();
            } else {
                item.setValues( new Vector() );
            }
        }

        if ( nested ) {
            Vector colAxes = layout.getColumns();
            Vector rowAxes = layout.getRow();
            Vector cellAxes = layout.getData();

            int colAxisCount = colAxes.size();
            int rowAxisCount = rowAxes.size();
            int dataAxisCount = cellAxes.size();

            int r = 0;
            int rIdx = -1;
            colKeyIdx = new int[colAxisCount];
            rowKeyIdx = new int[rowAxisCount];
            dataColIdx = new int[dataAxisCount];

            // Sized for every expressionRows row, but only DA rows are written. rIdx counts them,
            // and the copy below keeps just rIdx + 1 rows.
            String[][] tmp = new String[expressionRows.size()][colAxisCount + rowAxisCount + dataAxisCount];

            // The loop runs on the rowIndex field because getValue reads plain field names from
            // expressionRows at rowIndex when ctx.currentRow is -1. Evaluations made with this
            // component therefore see the row of the current iteration.
            for ( rowIndex = 0; rowIndex < expressionRows.size(); rowIndex++ ) {
                String g = ( String )( ( Vector )expressionRows.elementAt( rowIndex ) ).elementAt( 0 );
                r = 0;
                if ( g.equals( "DA" ) ) {
                    rIdx++;
                    for ( int k = 0; k < colAxisCount; k++ ) {
                        AxisField item = ( AxisField )colAxes.elementAt( k );
                        tmp[rIdx][r] = Evaluator.evaluate( ctx, this, ExprParser.parse( item.getExpression() ) );
                        item.getValues().addElement( tmp[rIdx][r] );
                        // Key positions depend only on the axis counts: column keys first, then
                        // row keys, then data values. With 2 column levels, 1 row level and 2 data
                        // items: colKeyIdx {0,1}, rowKeyIdx {2}, dataColIdx {3,4}.
                        colKeyIdx[k] = r;
                        r++;
                    }
                    for ( int m = 0; m < rowAxisCount; m++ ) {
                        AxisField row = ( AxisField )rowAxes.elementAt( m );
                        tmp[rIdx][r] = Evaluator.evaluate( ctx, this, ExprParser.parse( row.getExpression() ) );
                        row.getValues().addElement( tmp[rIdx][r] );
                        rowKeyIdx[m] = r;
                        r++;
                    }
                    for ( int n = 0; n < dataAxisCount; n++ ) {
                        AxisField cell = ( AxisField )cellAxes.elementAt( n );
                        tmp[rIdx][r] = Evaluator.evaluate( ctx, this, ExprParser.parse( cell.getExpression() ) );
                        cell.getValues().addElement( tmp[rIdx][r] );
                        dataColIdx[n] = r;
                        r++;
                    }
                }
            }

            int aggregatedAxes = colAxisCount + rowAxisCount + dataAxisCount;
            cellValues = new String[rIdx + 1][aggregatedAxes];
            for ( int j = 0; j < rIdx + 1; j++ ) {
                cellValues[j] = new String[aggregatedAxes];
                System.arraycopy( tmp[j], 0, cellValues[j], 0, aggregatedAxes );
            }
        } else {
            // Non-nested mode appends each evaluated value to its AxisField's list; the values are
            // placed on the grid later by position.
            for ( rowIndex = 0; rowIndex < expressionRows.size(); rowIndex++ ) {
                String g = ( String )( ( Vector )expressionRows.elementAt( rowIndex ) ).elementAt( 0 );
                if ( g.equals( "DA" ) ) {
                    Vector colAxes = layout.getColumns();
                    for ( int k = 0; k < colAxes.size(); k++ ) {
                        AxisField item = ( AxisField )colAxes.elementAt( k );
                        item.getValues()
                                .addElement( Evaluator.evaluate( ctx, this, ExprParser.parse( item.getExpression() ) ) );
                    }
                    Vector rowAxes = layout.getRow();
                    for ( int m = 0; m < layout.getRow().size(); m++ ) {
                        AxisField row = ( AxisField )rowAxes.elementAt( m );
                        row.getValues().addElement( Evaluator.evaluate( ctx, this, ExprParser.parse( row.getExpression() ) ) );
                    }
                    Vector cellAxes = layout.getData();
                    for ( int n = 0; n < layout.getData().size(); n++ ) {
                        AxisField cell = ( AxisField )cellAxes.elementAt( n );
                        cell.getValues().addElement( Evaluator.evaluate( ctx, this, ExprParser.parse( cell.getExpression() ) ) );
                    }
                }
            }
        }
        // Reset so the grid is drawn from its first row.
        rowIndex = 0;
    }

    /**
     * Computes the distinct values of every column and row field from the values just collected;
     * data fields are left as they are.
     */
    private void clearLayoutItems() {
        Vector columnItems = layout.getColumns();
        for ( int k = 0; k < columnItems.size(); k++ ) {
            ( ( AxisField )columnItems.elementAt( k ) ).computeDistinct();
        }
        Vector rowItems = layout.getRow();
        for ( int m = 0; m < layout.getRow().size(); m++ ) {
            ( ( AxisField )rowItems.elementAt( m ) ).computeDistinct();
        }
    }

    /**
     * Lays out one axis, "COLUMN" or "ROW", and returns its number of grid positions, subtotal
     * slots included, before data-item expansion. Working from the innermost level outward, each
     * level copies the positions below it once per extra distinct value, offset by the block size
     * so far (repeat). A shown subtotal adds one slot per block, placed last or first; placing it
     * first shifts the deeper positions by one. Stores the lists in colLevels or rowLevels and the
     * block sizes in colRepeats or rowRepeats.
     */
    public final int measureAxis( String axis ) {
        int repeat = 1;
        Vector items = null;
        // axis must be "COLUMN" or "ROW"; with any other value items stays null.
        if ( axis.equals( "COLUMN" ) ) {
            items = layout.getColumns();
            colRepeats = new int[colCount];
        } else if ( axis.equals( "ROW" ) ) {
            items = layout.getRow();
            rowRepeats = new int[rowCount];
        }
        // One list per level plus one for the leaves, seeded with position 1.
        Vector[] levels = new Vector[items.size() + 1];
        for ( int i = 0; i < levels.length; i++ ) {
            levels[i] = new Vector();
        }
        levels[levels.length - 1].addElement( new Integer( 1 ) );

        // Example: an outer field with 2 values and an inner one with 3, both with subtotals
        // after. Inner: leaves [1] become [1,2,3], repeat becomes 4 and level 1 gets [4]. Outer:
        // leaves become [1,2,3,5,6,7], level 1 becomes [4,8], repeat becomes 2*4+1 = 9 and level 0
        // gets [9]. The result is 9 positions, where 4 and 8 are the inner subtotals and 9 is the
        // grand total.
        for ( int k = items.size() - 1; k >= 0; k-- ) {
            AxisField item = ( AxisField )items.elementAt( k );
            // A field without distinct values adds nothing and keeps repeat as it is.
            if ( item.getDistinctValues() != null ) {
                for ( int lvl = levels.length - 1; lvl > k; lvl-- ) {
                    Vector nextLevel = levels[lvl];
                    int nextSize = nextLevel.size();
                    // v starts at 1 because the entries already listed stand for the first value.
                    for ( int v = 1; v < item.getDistinctValues().size(); v++ ) {
                        for ( int idx = 0; idx < nextSize; idx++ ) {
                            int currentValue = ( ( Integer )nextLevel.elementAt( idx ) ).intValue();
                            nextLevel.addElement( new Integer( currentValue + repeat * v ) );
                        }
                    }
                }
                // Collapsed fields and fields without a subtotal get no slot; their block is just
                // repeat times their value count.
                if ( !item.isCollapsed() && item.hasSubtotal() ) {
                    repeat = repeat * item.getDistinctValues().size() + 1;
                    if ( item.isSubtotalBefore() ) {
                        levels[k].addElement( new Integer( 1 ) );
                        // A leading subtotal takes position 1 of the block, so every position
                        // already listed below it moves down by one.
                        for ( int lvl = levels.length - 1; lvl > k; lvl-- ) {
                            Vector upperLevel = levels[lvl];
                            int adjustSize = upperLevel.size();
                            for ( int idx = 0; idx < adjustSize; idx++ ) {
                                int current = ( ( Integer )upperLevel.elementAt( idx ) ).intValue();
                                upperLevel.setElementAt( new Integer( current + 1 ), idx );
                            }
                        }
                    } else
                        levels[k].addElement( new Integer( repeat ) );
                } else {
                    repeat = repeat * item.getDistinctValues().size();
                }
                // Block size after this level, which is the span of one value of the next outer
                // level.
                if ( axis.equals( "COLUMN" ) ) {
                    colRepeats[k] = repeat;
                } else if ( axis.equals( "ROW" ) ) {
                    rowRepeats[k] = repeat;
                }
            }
        }

        if ( axis.equals( "COLUMN" ) ) {
            colLevels = levels;
        } else if ( axis.equals( "ROW" ) ) {
            rowLevels = levels;
        }
        return repeat;
    }

    /**
     * Returns the 0-based grid position, before data-item expansion, of the leaf of record
     * itemIdx. The innermost field adds its distinct index, each outer field adds (index - 1)
     * times the block size below it, and each leading subtotal adds one slot. With 2 and 3 values
     * and subtotals after, the record at outer value 2 and inner value 3 gives 3 + 1*4 = 7,
     * returned as 6. The arithmetic treats getDistinctIndex as 1-based.
     */
    private int axisOffset( String axisType, int itemIdx ) {
        int offset = 0;
        Vector axisItems = null;
        if ( axisType.equals( "COLUMN" ) ) {
            axisItems = layout.getColumns();
        } else if ( axisType.equals( "ROW" ) ) {
            axisItems = layout.getRow();
        }
        int groupSize = 1;
        for ( int k = axisItems.size() - 1; k >= 0; k-- ) {
            AxisField item = ( AxisField )axisItems.elementAt( k );
            if ( k == axisItems.size() - 1 ) {
                offset += item.getDistinctIndex( itemIdx );
            } else {
                offset += ( item.getDistinctIndex( itemIdx ) - 1 ) * groupSize;
            }
            if ( !item.isCollapsed() && item.hasSubtotal() ) {
                if ( item.isSubtotalBefore() ) {
                    offset += 1;
                }
                // The block size grows the same way repeat does in measureAxis.
                groupSize = groupSize * item.getDistinctValues().size() + 1;
            } else {
                groupSize = groupSize * item.getDistinctValues().size();
            }
        }
        return offset - 1;
    }

    /**
     * Same position as axisOffset, then spread over the data items with cellIndex as position *
     * dataCount + extraIdx. With 2 data items, position 6 and data item 1 give grid index 13.
     */
    private int axisIndex( String axisType, int itemIdx, int extraIdx ) {
        int indexTotal = 0;
        Vector axisItems = null;
        if ( axisType.equals( "COLUMN" ) ) {
            axisItems = layout.getColumns();
        } else if ( axisType.equals( "ROW" ) ) {
            axisItems = layout.getRow();
        }
        int multiplier = 1;
        for ( int k = axisItems.size() - 1; k >= 0; k-- ) {
            AxisField item = ( AxisField )axisItems.elementAt( k );
            if ( k == axisItems.size() - 1 ) {
                indexTotal += item.getDistinctIndex( itemIdx );
            } else {
                indexTotal += ( item.getDistinctIndex( itemIdx ) - 1 ) * multiplier;
            }
            if ( !item.isCollapsed() && item.hasSubtotal() ) {
                if ( item.isSubtotalBefore() ) {
                    indexTotal += 1;
                }
                multiplier = multiplier * item.getDistinctValues().size() + 1;
            } else {
                multiplier = multiplier * item.getDistinctValues().size();
            }
        }
        return cellIndex( indexTotal - 1, extraIdx );
    }

    /**
     * Adds token to the list at index unless it is already there, keeping first-seen order. When
     * index is past the end only one list is appended; buildCells creates one list per level
     * beforehand, so the existing list is used there.
     */
    private void addUnique( Vector collection, int index, String token ) {
        Vector currentList = null;
        if ( collection.size() <= index ) {
            currentList = new Vector();
            collection.addElement( currentList );
        } else {
            currentList = ( Vector )collection.elementAt( index );
        }
        if ( currentList.indexOf( token ) < 0 ) {
            currentList.addElement( token );
        }
    }

    /**
     * Sorts each level's name list with VectorSorter by that level's order label. The label "NONE"
     * leaves the list in collected order. labels needs at least as many entries as labelList.
     */
    public final void applyAggregates( Vector labelList, String[] labels ) {
        for ( int k = 0; k < labelList.size(); k++ ) {
            String label = labels[k];
            if ( !label.equals( "NONE" ) ) {
                labelList.setElementAt( VectorSorter.sort( ( Vector )labelList.elementAt( k ), label ), k );
            }
        }
    }

    /**
     * Fills cells, the header keys, the offset arrays and the grid totals from the values
     * collected by buildRowValues, and stores them under cacheKey. It then measures header sizes,
     * cell widths and heights and title sizes, and caches those too. Nested mode groups records
     * through SpanTrees and aggregates per pair of leaves. The other mode places each record by
     * position arithmetic, reduces the values that share a cell, and then computes the subtotal
     * slots level by level.
     */
    private void buildCells( ReportContext ctx ) {
        if ( nested ) {

            // With no DA rows everything becomes zero-sized, so drawing has nothing to place.
            if ( cellValues.length < 1 ) {
                cells = null;
                rowTotal = 0;
                columnTotal = 0;
                rowOffsets = new int[rowTotal];
                colOffsets = new int[columnTotal];
                colKeys = new String[colCount][rowTotal];
                rowKeys = new String[rowCount][columnTotal];
                cells = new String[rowTotal][columnTotal];
            } else {

                // addRow is 1 when data items are stacked along rows and 0 when they run along
                // columns; rowAdd or colAdd carries dataCount for that axis.
                int addRow = 1;
                int rowAdd = 1;
                int colAdd = 1;

                String[] aggrFuncs = new String[dataCount];
                Vector cellLabels = layout.getData();
                for ( int k = 0; k < dataCount; k++ ) {
                    AxisField df = ( AxisField )cellLabels.elementAt( k );
                    aggrFuncs[k] = df.getExpression();
                }
                if ( layout.isDataInRows() ) {
                    addRow = 1;
                    rowAdd = dataCount;
                } else if ( layout.isDataInColumns() ) {
                    addRow = 0;
                    colAdd = dataCount;
                }
                // Each root is given the slot count added per leaf and the depth of its axis.
                rowTree = new SpanTree( "root", rowAdd, rowCount );
                colTree = new SpanTree( "root", colAdd, colCount );

                SpanTree currentRow = null;
                SpanTree currentCol = null;

                int colIdx = -1;
                int rIdx = -1;
                Hashtable tmp = new Hashtable();

                Vector colNames = new Vector();
                Vector rowNames = new Vector();

                for ( int i = 0; i < colCount; i++ )
                    colNames.addElement( new Vector() );
                for ( int i = 0; i < rowCount; i++ )
                    rowNames.addElement( new Vector() );

                // For each record the tree path of its row keys and of its column keys is walked
                // or extended, and each level's names are noted. Each data value is then filed
                // under "<row leaf>-<column leaf>-<data item>". The first record with new paths
                // gets leaves 0 and 0, so its values go under "0-0-0", "0-0-1" and so on; a later
                // record with the same paths adds to the same lists.
                for ( int m = 0; m < cellValues.length; m++ ) {
                    for ( int k = 0; k < rowCount; k++ ) {
                        if ( k == 0 ) {
                            currentRow = rowTree.getChild( cellValues[m][rowKeyIdx[k]] );
                        } else {
                            currentRow = currentRow.getChild( cellValues[m][rowKeyIdx[k]] );
                        }
                        addUnique( rowNames, k, cellValues[m][rowKeyIdx[k]] );
                    }
                    for ( int k = 0; k < colCount; k++ ) {
                        if ( k == 0 ) {
                            currentCol = colTree.getChild( cellValues[m][colKeyIdx[k]] );
                        } else {
                            currentCol = currentCol.getChild( cellValues[m][colKeyIdx[k]] );
                        }
                        addUnique( colNames, k, cellValues[m][colKeyIdx[k]] );
                    }
                    // A record whose path getChild does not resolve is skipped.
                    if ( currentRow == null || currentCol == null )
                        continue;
                    // Leaf indexes are handed out on first visit, so they number the distinct
                    // paths in record order.
                    if ( currentRow.index < 0 )
                        currentRow.index = ++rIdx;
                    if ( currentCol.index < 0 )
                        currentCol.index = ++colIdx;
                    for ( int k = 0; k < dataCount; k++ ) {
                        String key = Integer.toString( currentRow.index ) + "-" + currentCol.index + "-" + k;
                        String val = cellValues[m][dataColIdx[k]];
                        if ( tmp.containsKey( key ) ) {
                            ( ( Vector )tmp.get( key ) ).addElement( val );
                        } else {
                            Vector tmpVec = new Vector();
                            tmpVec.addElement( val );
                            tmp.put( key, tmpVec );
                        }
                    }
                }

                // Names and trees are sorted before fill and collectKeys read them, so the key
                // order follows the sort labels.
                applyAggregates( rowNames, lastRowLabels );
                applyAggregates( colNames, lastColLabels );

                rowTree.sort( lastRowLabels );
                colTree.sort( lastColLabels );

                // Each list is reduced to one string by its data item's expression; the item
                // number is the part after the last '-'.
                for ( Enumeration e = tmp.keys(); e.hasMoreElements(); ) {
                    String key = e.nextElement().toString();
                    tmp.put( key,
                            aggregateValues( ( Vector )tmp.get( key ),
                                    aggrFuncs[Integer.parseInt( key.substring( key.lastIndexOf( "-" ) + 1 ) )] ) );
                }

                rowTotal = rowTree.lastIndex + 1;
                columnTotal = colTree.lastIndex + 1;

                int rowSpan = rowTree.extraCount + rowAdd;
                int colSpan = colTree.extraCount + colAdd;

                // SpanTree.counter is static, so it is reset before each axis is filled.
                SpanTree.counter = 0;
                int[][] rowSpanSlots = new int[rowTotal][];
                rowTree.fill( rowSpanSlots, rowNames, rowCount, "R" );
                rowTree.build();
                // buildCells reads groups[i][0] below rowCount as a subtotal slot whose remaining
                // entries are the slots it covers; otherwise the remaining entries are the leaf
                // indexes of this slot.
                int[][] baseResult = rowTree.groups;

                int[][] colSpanSlots = new int[columnTotal][];
                SpanTree.counter = 0;
                colTree.fill( colSpanSlots, colNames, colCount, "C" );
                colTree.build();
                int[][] baseColPos = colTree.groups;

                Vector cKeys = new Vector();
                Vector rKeys = new Vector();
                int[] indent = colTree.levelSizes;
                colTree.collectKeys( cKeys );
                // buildAxisKeys leaves its span and hidden-slot results in shared fields, so they
                // are copied to locals before the row call overwrites them.
                colKeys = buildAxisKeys( "C", colNames, cKeys, colCount, columnTotal, indent );
                int[][] baseColSpans = spanPositions;
                int[] baseColHidden = colHidden;
                int baseColHiddenCount = colHiddenCount;

                int[] rowIndent = rowTree.levelSizes;
                rowTree.collectKeys( rKeys );
                rowKeys = buildAxisKeys( "R", rowNames, rKeys, rowCount, rowTotal, rowIndent );
                int[][] baseRowSpans = spanPositions;
                int[] baseRowHidden = colHidden;
                int baseRowHiddenCount = colHiddenCount;

                // One full grid per data item; the items are interleaved into cells only at the
                // end.
                String[][][] refinedCells = new String[dataCount][rowTotal][columnTotal];

                for ( int dataIdx = 0; dataIdx < dataCount; dataIdx++ ) {
                    cells = new String[rowTotal][columnTotal];
                    for ( int i = 0; i < baseResult.length; i++ ) {
                        // Subtotal row: for each column, the non-empty values already stored in
                        // the rows this slot covers are reduced. A covered row not yet filled
                        // holds null and contributes nothing.
                        if ( baseResult[i][0] < rowCount ) {
                            for ( int j = 0; j < baseColPos.length; j++ ) {
                                CRSumItem sItem = ( CRSumItem )findDataItem( rowKeys[rowCount - 1][i], colKeys[colCount - 1][j],
                                        dataIdx );
                                String colName = null;
                                // Without a CRSUM item for this slot, "sum(:DATA)" is used.
                                if ( sItem == null ) {
                                    colName = "sum(:DATA)";
                                } else {
                                    colName = sItem.getColumnName();
                                }

                                aggregateMode( colName );

                                int dupOK = baseResult[i].length;
                                values = new ArrayList();
                                for ( int k = 1; k < dupOK; k++ ) {
                                    if ( cells[baseResult[i][k]][j] != null && !cells[baseResult[i][k]][j].equals( "" ) ) {
                                        values.add( cells[baseResult[i][k]][j] );
                                    }
                                }

                                // While inSum is true, aggregateValue returns aggregateList over
                                // values instead of reading a single cell.
                                inSum = true;
                                String statValue = Evaluator.evaluate( ctx, this, ExprParser.parse( colName ) );
                                inSum = false;

                                cells[i][j] = statValue;
                                // valueRef and colRef are left on this slot when any covered cell
                                // holds a value.
                                for ( int k = 1; k < dupOK; k++ ) {
                                    if ( cells[baseResult[i][k]][j] != null && !cells[baseResult[i][k]][j].equals( "" ) ) {
                                        valueRef = i;
                                        colRef = j;
                                    }
                                }
                            }
                        } else {
                            // Leaf row: a subtotal column reduces the non-empty values of the
                            // columns it covers in this row, and a leaf column takes the value
                            // filed under its row leaf, column leaf and data item. A missing entry
                            // stays null.
                            for ( int j = 1; j < baseResult[i].length; j++ ) {
                                String skey = Integer.toString( baseResult[i][j] );
                                for ( int k = 0; k < baseColPos.length; k++ ) {
                                    if ( baseColPos[k][0] < colCount ) {
                                        CRSumItem sItem2 = ( CRSumItem )findDataItem( rowKeys[rowCount - 1][i],
                                                colKeys[colCount - 1][k], dataIdx );
                                        String colName2 = null;
                                        if ( sItem2 == null ) {
                                            colName2 = "sum(:DATA)";
                                        } else {
                                            colName2 = sItem2.getColumnName();
                                        }

                                        aggregateMode( colName2 );
                                        int dupOK2 = baseColPos[k].length;

                                        values = new ArrayList();
                                        for ( int l = 1; l < dupOK2; l++ ) {
                                            if ( cells[i][baseColPos[k][l]] != null && !cells[i][baseColPos[k][l]].equals( "" ) ) {
                                                values.add( cells[i][baseColPos[k][l]] );
                                            }
                                        }

                                        inSum = true;
                                        String statValue2 = Evaluator.evaluate( ctx, this, ExprParser.parse( colName2 ) );
                                        inSum = false;
                                        cells[i][k] = statValue2;
                                        for ( int l = 1; l < dupOK2; l++ ) {
                                            if ( cells[i][baseColPos[k][l]] != null && !cells[i][baseColPos[k][l]].equals( "" ) ) {
                                                valueRef = i;
                                                colRef = k;
                                            }
                                        }
                                    } else {
                                        cells[i][k] = ( String )tmp.get( skey + "-" + baseColPos[k][1] + "-" + dataIdx );
                                    }
                                }
                            }
                        }
                    }
                    refinedCells[dataIdx] = cells;
                }

                // vts and hts start as the identity order of the row and column slots. Leading
                // subtotals are moved and hidden slots dropped before the grid is assembled.
                boolean colFilled = false;
                boolean rowFilled = false;
                int[] vts = new int[rowTotal];
                int[] hts = new int[columnTotal];
                for ( int i = rowTotal - 1; i >= 0; i-- ) {
                    vts[i] = i;
                }
                for ( int i = columnTotal - 1; i >= 0; i-- ) {
                    hts[i] = i;
                }
                int px = 0;
                Vector rs = layout.getRow();
                int outer = vts.length;
                // For each level and subtotal slot, chs gives the position at the start of its
                // group, which is where a leading subtotal is moved to.
                int[][] chs = buildSpanLevels( baseRowSpans, rowCount );

                // move leading subtotal rows in front of their group
                for ( int i = rowCount - 1; i >= 0; i-- ) {
                    AxisField af = ( AxisField )rs.elementAt( i );
                    if ( af.isSubtotalBefore() ) {
                        rowFilled = true;
                        for ( int k = baseRowSpans[i].length - 1; k >= 0; k-- ) {
                            int cpIdx = chs[i][k];
                            int spIdx = baseRowSpans[i][k];
                            // Takes slot spIdx out by shifting the later entries left, then opens
                            // a gap at cpIdx and puts spIdx there. baseRowHidden is rotated the
                            // same way so the hidden flags stay with their slots.
                            if ( spIdx + 1 < outer ) {
                                System.arraycopy( vts, spIdx + 1, vts, spIdx, outer - spIdx - 1 );
                            }
                            System.arraycopy( vts, cpIdx, vts, cpIdx + 1, outer - cpIdx - 1 );
                            vts[cpIdx] = spIdx;

                            int tvB = baseRowHidden[spIdx];
                            System.arraycopy( baseRowHidden, spIdx + 1, baseRowHidden, spIdx, outer - spIdx - 1 );
                            System.arraycopy( baseRowHidden, cpIdx, baseRowHidden, cpIdx + 1, outer - cpIdx - 1 );
                            baseRowHidden[cpIdx] = tvB;
                        }
                    }
                }

                // Slots of levels without a subtotal, marked hidden by buildAxisKeys, are left out
                // of outVts.
                rowTotal -= baseRowHiddenCount;
                int[] outVts = new int[rowTotal];
                for ( int i = 0; i < vts.length; i++ ) {
                    if ( baseRowHidden[i] == 0 ) {
                        outVts[px++] = vts[i];
                    }
                }

                // The same moves for the column axis.
                int[][] colChs = buildSpanLevels( baseColSpans, colCount );
                int colOuter = hts.length;
                Vector cs = layout.getColumns();
                for ( int i = colCount - 1; i >= 0; i-- ) {
                    AxisField af = ( AxisField )cs.elementAt( i );
                    if ( af.isSubtotalBefore() ) {
                        colFilled = true;
                        for ( int k = baseColSpans[i].length - 1; k >= 0; k-- ) {
                            int cpIdx = colChs[i][k];
                            int spIdx = baseColSpans[i][k];
                            if ( spIdx + 1 < colOuter ) {
                                System.arraycopy( hts, spIdx + 1, hts, spIdx, colOuter - spIdx - 1 );
                            }
                            System.arraycopy( hts, cpIdx, hts, cpIdx + 1, colOuter - cpIdx - 1 );
                            hts[cpIdx] = spIdx;

                            int tvB = baseColHidden[spIdx];
                            System.arraycopy( baseColHidden, spIdx + 1, baseColHidden, spIdx, colOuter - spIdx - 1 );
                            System.arraycopy( baseColHidden, cpIdx, baseColHidden, cpIdx + 1, colOuter - cpIdx - 1 );
                            baseColHidden[cpIdx] = tvB;
                        }
                    }
                }

                columnTotal -= baseColHiddenCount;
                int[] outHts = new int[columnTotal];
                int hx = 0;
                for ( int i = 0; i < hts.length; i++ ) {
                    if ( baseColHidden[i] == 0 ) {
                        outHts[hx++] = hts[i];
                    }
                }

                // Keys are re-read through the new order only when rows were moved or hidden;
                // otherwise they already match.
                if ( rowFilled || baseRowHiddenCount > 0 ) {
                    String[][] gIn = rowKeys;
                    rowKeys = new String[rowCount][rowTotal];
                    for ( int j = 0; j < rowCount; j++ ) {
                        for ( int k = 0; k < outVts.length; k++ ) {
                            rowKeys[j][k] = gIn[j][outVts[k]];
                        }
                    }
                }

                if ( colFilled || baseColHiddenCount > 0 ) {
                    String[][] gIn = colKeys;
                    colKeys = new String[colCount][columnTotal];
                    for ( int j = 0; j < colCount; j++ ) {
                        for ( int k = 0; k < outHts.length; k++ ) {
                            colKeys[j][k] = gIn[j][outHts[k]];
                        }
                    }
                }

                // Final grid size: each hidden slot removes dataCount grid lines on the axis that
                // carries the data items and one line on the other.
                rowTotal = rowSpan - ( ( addRow != 0 ) ? dataCount : 1 ) * baseRowHiddenCount;
                columnTotal = colSpan - ( ( addRow == 0 ) ? dataCount : 1 ) * baseColHiddenCount;
                cells = new String[rowTotal][columnTotal];
                // With one data item and no moving or hiding, the per-item grid is used as it is;
                // otherwise cells are copied through outVts and outHts.
                if ( dataCount == 1 ) {
                    if ( !rowFilled && !colFilled && baseRowHiddenCount == 0 && baseColHiddenCount == 0 ) {
                        cells = refinedCells[0];
                    } else if ( !rowFilled && baseRowHiddenCount <= 0 || colFilled || baseColHiddenCount > 0 ) {
                        for ( int i = 0; i < rowTotal; i++ ) {
                            for ( int j = 0; j < columnTotal; j++ ) {
                                cells[i][j] = refinedCells[0][outVts[i]][outHts[j]];
                            }
                        }
                    } else {
                        for ( int i = 0; i < outVts.length; i++ )
                            cells[i] = refinedCells[0][outVts[i]];
                    }
                } else if ( addRow != 0 ) {
                    for ( int i = 0; i < outVts.length; i++ ) {
                        for ( int k = 0; k < dataCount; k++ ) {
                            for ( int j = 0; j < outHts.length; j++ ) {
                                cells[i * dataCount + k][j] = refinedCells[k][outVts[i]][outHts[j]];
                            }
                        }
                    }
                } else {
                    for ( int i = 0; i < rowTotal; i++ ) {
                        for ( int j = 0; j < outHts.length; j++ ) {
                            for ( int k = 0; k < dataCount; k++ ) {
                                cells[i][j * dataCount + k] = refinedCells[k][outVts[i]][outHts[j]];
                            }
                        }
                    }
                }

                // Offsets cycle 0 to dataCount-1 along the data axis, e.g. 0,1,2,0,1,2 for three
                // items, and stay 0 on the other axis.
                rowOffsets = new int[rowTotal];
                colOffsets = new int[columnTotal];
                if ( dataCount > 1 ) {
                    if ( layout.isDataInRows() ) {
                        for ( int m = 0; m < colOffsets.length; m++ ) {
                            colOffsets[m] = 0;
                        }
                        int idx = 0;
                        for ( int n = 0; n < rowOffsets.length; n++ ) {
                            if ( idx == dataCount )
                                idx = 0;
                            rowOffsets[n] = idx;
                            idx++;
                        }
                    } else if ( layout.isDataInColumns() ) {
                        int idx = 0;
                        for ( int n = 0; n < colOffsets.length; n++ ) {
                            if ( idx == dataCount )
                                idx = 0;
                            colOffsets[n] = idx;
                            idx++;
                        }
                        for ( int m = 0; m < rowOffsets.length; m++ ) {
                            rowOffsets[m] = 0;
                        }
                    }
                } else {
                    for ( int i = 0; i < rowOffsets.length; i++ )
                        rowOffsets[i] = 0;
                    for ( int i = 0; i < colOffsets.length; i++ )
                        colOffsets[i] = 0;
                }

            }

        } else {

            // Non-nested mode: the grid size comes from measureAxis, multiplied by dataCount on
            // the axis that carries the data items.
            rowTotal = measureAxis( "ROW" );
            columnTotal = measureAxis( "COLUMN" );
            if ( layout.isDataInRows() ) {
                rowTotal = rowTotal * dataCount;
            } else if ( layout.isDataInColumns() ) {
                columnTotal = columnTotal * dataCount;
            }
            rowOffsets = new int[rowTotal];
            colOffsets = new int[columnTotal];

            if ( dataCount > 1 ) {
                if ( layout.isDataInRows() ) {
                    for ( int m = 0; m < colOffsets.length; m++ ) {
                        colOffsets[m] = 0;
                    }
                    int idx = 0;
                    for ( int n = 0; n < rowOffsets.length; n++ ) {
                        if ( idx == dataCount )
                            idx = 0;
                        rowOffsets[n] = idx;
                        idx++;
                    }
                } else if ( layout.isDataInColumns() ) {
                    int idx = 0;
                    for ( int n = 0; n < colOffsets.length; n++ ) {
                        if ( idx == dataCount )
                            idx = 0;
                        colOffsets[n] = idx;
                        idx++;
                    }
                    for ( int m = 0; m < rowOffsets.length; m++ ) {
                        rowOffsets[m] = 0;
                    }
                }
            } else {
                for ( int m = 0; m < rowOffsets.length; m++ ) {
                    rowOffsets[m] = 0;
                }
                for ( int m = 0; m < colOffsets.length; m++ ) {
                    colOffsets[m] = 0;
                }
            }

            cells = new String[rowTotal][columnTotal];
            // buildAxisLabels runs measureAxis again and fills colKeys and rowKeys from the fresh
            // levels.
            buildAxisLabels();
            Vector dataItems = layout.getData();
            // For each data item, every record's value goes to the grid cell of its row and column
            // keys. Several records in one cell are joined with '#' and then reduced by the item's
            // expression through aggregateCell.
            for ( int i = 0; i < dataCount; i++ ) {
                AxisField cz = ( AxisField )dataItems.elementAt( i );
                Vector dxos = cz.getValues();
                for ( int j = 0; j < dxos.size(); j++ ) {
                    int r = 0;
                    int c = 0;
                    if ( layout.isDataInRows() ) {
                        r = axisIndex( "ROW", j, i );
                        c = axisOffset( "COLUMN", j );
                    } else if ( layout.isDataInColumns() ) {
                        r = axisOffset( "ROW", j );
                        c = axisIndex( "COLUMN", j, i );
                    }
                    // A negative position skips the record.
                    if ( r < 0 || c < 0 )
                        continue;
                    if ( cells[r][c] == null ) {
                        cells[r][c] = dxos.elementAt( j ).toString();
                    } else {
                        cells[r][c] = cells[r][c] + "#" + dxos.elementAt( j ).toString();
                    }

                }
                // Only the grid lines of data item i, every dataCount-th line starting at i, are
                // reduced here.
                if ( layout.isDataInRows() ) {
                    for ( int m = i; m < rowTotal; m += dataCount ) {
                        for ( int n = 0; n < columnTotal; n++ ) {
                            String source = cells[m][n];
                            if ( source != null ) {
                                cells[m][n] = aggregateCell( source, cz.getExpression() );
                            }
                        }
                    }
                } else if ( layout.isDataInColumns() ) {
                    for ( int m = 0; m < rowTotal; m++ ) {
                        for ( int n = i; n < columnTotal; n += dataCount ) {
                            String source = cells[m][n];
                            if ( source != null ) {
                                cells[m][n] = aggregateCell( source, cz.getExpression() );
                            }
                        }
                    }
                }
                // subtotals along the column axis
                for ( int m = colLevels.length - 2; m >= 0; m-- ) {
                    // Levels run from the innermost subtotals outward, so a total covering inner
                    // subtotal slots reads them after they were computed. cumine is the group
                    // number within the level and picks which block of positions computeAggregate
                    // reads.
                    Vector current = colLevels[m];
                    int cumine = 0;
                    for ( int n = 0; n < current.size(); n++ ) {
                        if ( layout.isDataInRows() ) {
                            for ( int p = i; p < rowTotal; p += dataCount ) {
                                // With data in rows, each grid row of item i maps back to its key
                                // row with spanIndex; the subtotal column needs no mapping.
                                int startIdx = spanIndex( p, i );
                                int baseCol = ( ( Integer )current.elementAt( n ) ).intValue() - 1;
                                cells[p][baseCol] = computeCell( ctx, "COLUMN", startIdx, baseCol, m, cumine, i );
                            }
                        } else if ( layout.isDataInColumns() ) {
                            for ( int p = 0; p < rowTotal; p++ ) {
                                // With data in columns, the slot's key position is spread to the
                                // grid column of data item i.
                                int targetCol = cellIndex( ( ( Integer )current.elementAt( n ) ).intValue() - 1, i );
                                cells[p][targetCol] = computeCell( ctx, "COLUMN", p,
                                        ( ( Integer )current.elementAt( n ) ).intValue() - 1, m, cumine, i );
                            }
                        }
                        cumine++;
                    }
                }
                // subtotals along the row axis
                for ( int m = rowLevels.length - 2; m >= 0; m-- ) {
                    Vector current = rowLevels[m];
                    int cumine = 0;
                    for ( int n = 0; n < current.size(); n++ ) {
                        if ( layout.isDataInRows() ) {
                            for ( int p = 0; p < columnTotal; p++ ) {
                                int targetRow = cellIndex( ( ( Integer )current.elementAt( n ) ).intValue() - 1, i );
                                cells[targetRow][p] = computeCell( ctx, "ROW", ( ( Integer )current.elementAt( n ) ).intValue() - 1,
                                        p, m, cumine, i );
                            }
                        } else if ( layout.isDataInColumns() ) {
                            for ( int p = i; p < columnTotal; p += dataCount ) {
                                int endIdx = spanIndex( p, i );
                                int startRow = ( ( Integer )current.elementAt( n ) ).intValue() - 1;
                                cells[startRow][p] = computeCell( ctx, "ROW", startRow, endIdx, m, cumine, i );
                            }
                        }
                        cumine++;
                    }
                }
            }
        }

        // Caches are created on first use, and entries for the same cacheKey are replaced.
        if ( cellsCache == null ) {
            cellsCache = new Hashtable();
        }
        if ( rowKeysCache == null ) {
            rowKeysCache = new Hashtable();
        }
        if ( colKeysCache == null ) {
            colKeysCache = new Hashtable();
        }
        if ( rowOffsetsCache == null ) {
            rowOffsetsCache = new Hashtable();
        }
        if ( rowIdxCache == null ) {
            rowIdxCache = new Hashtable();
        }
        if ( layoutCache == null ) {
            layoutCache = new Hashtable();
        }
        layoutCache.put( cacheKey, layout );
        rowOffsetsCache.put( cacheKey, rowOffsets );
        rowIdxCache.put( cacheKey, colOffsets );
        rowKeysCache.put( cacheKey, rowKeys );
        colKeysCache.put( cacheKey, colKeys );
        cellsCache.put( cacheKey, cells );

        colWidths = null;
        rowHeights = null;
        rowWidths = null;
        colHeights = null;
        extraWidth = 0;
        extraHeight = 0;

        // tFlag is 1 for data in rows and 0 otherwise. It picks whether titles add width per row
        // or height on the first row.
        int tFlag = 0;
        if ( layout.isDataInRows() ) {
            tFlag = 1;
        } else if ( layout.isDataInColumns() ) {
            tFlag = 0;
        }

        // Column header heights per level: the tallest CRCOLUMN item among that level's value
        // keys, evaluated with its value. Consecutive equal keys form one spanning header and are
        // measured once; subtotal keys, which hold no 'C', are skipped.
        colHeights = new int[colKeys.length];
        for ( int i = colKeys.length - 1; i >= 0; i-- ) {
            String[] caf = colKeys[i];
            int cH = 0;
            String east = "";
            for ( int j = 0; j < caf.length; j++ ) {
                if ( east.equals( colKeys[i][j] ) )
                    continue;
                east = colKeys[i][j];
                int rIdx = axisNumber( colKeys[i][j] );
                int rPsfix = parseIndex( colKeys[i][j] );
                colRef = j;
                if ( colKeys[i][j].indexOf( 'C' ) >= 0 ) {
                    ReportItem cI = nthItem( "CRCOLUMN", rPsfix );
                    cI.setValue( layout.getValue( "CRCOLUMN", rPsfix, rIdx ) );
                    ExpressionEvaluator.evaluateItem( ctx, this, cI );
                    cH = Math.max( cH, cI.getHeight() );
                }
            }
            colHeights[i] = cH;
        }

        // Row header widths per level, measured the same way from the CRROW items.
        rowWidths = new int[rowKeys.length];
        for ( int i = rowKeys.length - 1; i >= 0; i-- ) {
            String[] caf = rowKeys[i];
            int rH = 0;
            String east = "";
            for ( int j = 0; j < caf.length; j++ ) {
                if ( east.equals( rowKeys[i][j] ) )
                    continue;
                east = rowKeys[i][j];
                axisNumber( rowKeys[i][j] );
                int rPsfix = parseIndex( rowKeys[i][j] );
                valueRef = j;
                if ( rowKeys[i][j].indexOf( 'R' ) >= 0 ) {
                    ReportItem rI = nthItem( "CRROW", rPsfix );
                    layout.getValue( "CRROW", ( ( CRRowItem )rI ).getIndex(), itemPosition( rowKeys[i][j],
                            ( ( CRRowItem )rI ).getIndex() ) );
                    ExpressionEvaluator.evaluateItem( ctx, this, rI );
                    rH = Math.max( rH, rI.getWidth() );
                }
            }
            rowWidths[i] = rH;
        }

        // For each cell, the data or sum item for its row and column keys gets the cell text and
        // is sized by its expression "2" for width or "3" for height when present, else by its own
        // size. Each grid column keeps its widest cell and each grid row its tallest.
        if ( cells != null && cells.length > 0 && cells[0] != null && cells[0].length > 0 ) {
            try {
                colWidths = new int[cells[0].length];
                rowHeights = new int[cells.length];
                for ( int i = 0; i < cells.length; i++ ) {
                    for ( int j = 0; j < cells[i].length; j++ ) {
                        // getDataIndex maps the grid row or column back to its key position, and
                        // the offset picks the data item.
                        ReportItem item = findDataItem( rowKeys[rowCount - 1][getDataIndex( i, rowOffsets[i], "ROW" )],
                                colKeys[colCount - 1][getDataIndex( j, colOffsets[j], "COLUMN" )], colOffsets[j] );

                        item.setValue( "" + cells[i][j] );

                        Hashtable expressions = item.getExpressions();
                        valueRef = i;
                        colRef = j;
                        Object width = expressions.get( "2" );
                        int iWidth;
                        if ( width != null ) {
                            iWidth = Integer.valueOf( Evaluator.evaluate( ctx, this, ( ReportTreeNode )width ) )
                                    .intValue();
                        } else {
                            iWidth = item.getWidth();
                        }
                        colWidths[j] = Math.max( colWidths[j], iWidth );

                        Object height = expressions.get( "3" );
                        int iHeight;
                        if ( height != null ) {
                            // rowIndex is set because a height expression may read the current row
                            // through getValue.
                            rowIndex = i;
                            iHeight = Integer.valueOf( Evaluator.evaluate( ctx, this, ( ReportTreeNode )height ) )
                                    .intValue();
                        } else {
                            iHeight = item.getHeight();
                        }
                        rowHeights[i] = Math.max( rowHeights[i], iHeight );

                        // With data in columns, the first grid row measures the title above each
                        // data column and keeps the tallest in extraHeight.
                        if ( layout.isTitleVisible() && i == 0 && tFlag == 0 ) {
                            String value = "";
                            if ( item instanceof CRDataItem ) {
                                value = ( ( CRDataItem )item ).getCRefitem();
                            } else if ( item instanceof CRSumItem ) {
                                value = ( ( CRSumItem )item ).getCRefitem() + "CRCOLUMN0";
                            } else {
                                continue;
                            }
                            ReportItem titem = findTitle( value, colOffsets[j] );
                            if ( titem.getVisible() ) {
                                ExpressionEvaluator.evaluateItem( ctx, this, titem );
                                extraHeight = Math.max( extraHeight, titem.getHeight() );
                            }
                        }
                    }

                    // With data in rows, each grid row measures the title beside its row header
                    // and keeps the widest in extraWidth.
                    if ( layout.isTitleVisible() && tFlag != 0 ) {
                        ReportItem item = itemFor( "CRROW", rowKeys[rowCount - 1][getDataIndex( i, rowOffsets[i], "ROW" )] );

                        String value = item.getType();
                        if ( value.equals( "CRSUMHEADER" ) ) {
                            value = value + ( ( CRSumHeaderItem )item ).getIndex() + ( ( CRSumHeaderItem )item ).getRefitem();
                        } else if ( value.equals( "CRROW" ) ) {
                            value = value + ( ( CRRowItem )item ).getIndex();
                        } else if ( value.equals( "CRCOLUMN" ) ) {
                            value = value + ( ( CRColumnItem )item ).getIndex();
                        }

                        ReportItem titem = findTitle( value, rowOffsets[i] );
                        if ( titem.getVisible() ) {
                            ExpressionEvaluator.evaluateItem( ctx, this, titem );
                            extraWidth = Math.max( extraWidth, titem.getWidth() );
                        }
                    }
                }
            } catch ( Exception e ) {
                // A failure stops the measuring; the sizes measured so far are kept and cached.
                e.printStackTrace();
            }
        }

        if ( colHeightsCache == null ) {
            colHeightsCache = new Hashtable();
        }
        if ( rowWidthsCache == null ) {
            rowWidthsCache = new Hashtable();
        }
        if ( colWidthsCache == null ) {
            colWidthsCache = new Hashtable();
        }
        if ( rowHeightsCache == null ) {
            rowHeightsCache = new Hashtable();
        }
        if ( fontCache == null ) {
            fontCache = new Hashtable();
        }
        if ( extraHeightCache == null ) {
            extraHeightCache = new Hashtable();
        }

        colHeightsCache.put( cacheKey, colHeights );
        rowWidthsCache.put( cacheKey, rowWidths );
        // Column widths and row heights are cached only when measured, so an empty grid leaves any
        // earlier entry for this key in place.
        if ( colWidths != null )
            colWidthsCache.put( cacheKey, colWidths );
        if ( rowHeights != null )
            rowHeightsCache.put( cacheKey, rowHeights );
        fontCache.put( cacheKey, "" + extraWidth );
        extraHeightCache.put( cacheKey, "" + extraHeight );

    }

    /**
     * For each level, finds where each subtotal slot listed in source[level] would sit if moved in
     * front of its group. That is one past the previous subtotal slot of the same or any shallower
     * level lying before it, or 0 for the first. Level 1 uses one past the previous slot of its
     * own level, and level 0 maps to 0. Example: level-2 slots at 3 and 7 with a level-1 slot at 4
     * give targets 0 and 5.
     */
    private int[][] buildSpanLevels( int[][] source, int levelCount ) {
        int[][] result = new int[levelCount][];

        result[0] = new int[1];
        result[0][0] = 0;
        // The scan over shallower levels runs only with three or more levels. With two levels,
        // level 1 is set below; with one level only level 0 exists.
        if ( levelCount > 2 ) {
            for ( int lvl = levelCount - 1; lvl >= 1; lvl-- ) {
                result[lvl] = new int[source[lvl].length];
                int start = 0;
                for ( int p = 0; p < result[lvl].length; p++ ) {
                    int high = source[lvl][p];
                    if ( p > 0 ) {
                        start = source[lvl][p - 1];
                    }

                    for ( int q = levelCount - 2; q >= 0; q-- ) {
                        for ( int r = 0; r < source[q].length; r++ ) {
                            int low = source[q][r];
                            if ( low > start && low < high ) {
                                start = low;
                            }
                        }
                    }
                    result[lvl][p] = start + ( ( p == 0 && start == 0 ) ? 0 : 1 );
                }
            }
        }
        if ( levelCount > 1 ) {
            result[1] = new int[source[1].length];
            for ( int q = 0; q < result[1].length; q++ ) {
                if ( q == 0 ) {
                    result[1][q] = 0;
                } else {
                    result[1][q] = source[1][q - 1] + 1;
                }
            }
        }
        return result;
    }

    /**
     * Turns the SpanTree key walk into per-level key strings for every slot of the axis, with
     * indicator "C" or "R". rawKeys entries read "<level> <name>", and names are numbered per
     * level in the order met. A deepest-level entry writes one slot holding every level's current
     * name number. A step back to a shallower level first writes an "H<level>" subtotal slot for
     * each level it closes. The end closes every open level down to the grand total. Level names
     * become the distinct values of the layout fields.
     */
    private String[][] buildAxisKeys( String indicator, Vector splitKeys, Vector rawKeys, int levelCount, int span, int[] indent ) {
        String[][] tmp = new String[levelCount][span];
        int rCursor = 0;
        int nIdx = 0;
        Vector[] itemMatrix = new Vector[levelCount];
        int[] vGroup = new int[levelCount];
        int[] colors = new int[levelCount];
        for ( int i = 0; i < splitKeys.size(); i++ ) {
            itemMatrix[i] = ( Vector )splitKeys.elementAt( i );
            colors[i] = itemMatrix[i].size();
        }

        spanPositions = new int[levelCount][];
        spanPositions[0] = new int[1];
        for ( int i = 1; i < levelCount; i++ ) {
            spanPositions[i] = new int[indent[i - 1]];
        }

        spanFill = new int[levelCount];
        for ( int i = 0; i < levelCount; i++ ) {
            spanFill[i] = 0;
            vGroup[i] = 0;
        }

        // labels[i] is true for levels without a subtotal; the subtotal slots of those levels are
        // marked hidden.
        boolean[] labels = null;
        if ( indicator.equals( "C" ) ) {
            labels = new boolean[colCount];
            Vector axisFields = layout.getColumns();
            for ( int i = colCount - 1; i >= 0; i-- ) {
                labels[i] = !( ( AxisField )axisFields.elementAt( i ) ).hasSubtotal();
            }
        } else {
            labels = new boolean[rowCount];
            Vector axisFields = layout.getRow();
            for ( int i = rowCount - 1; i >= 0; i-- ) {
                labels[i] = !( ( AxisField )axisFields.elementAt( i ) ).hasSubtotal();
            }
        }

        colHidden = new int[span];
        colHiddenCount = 0;

        Vector[] aVectors = new Vector[levelCount];
        for ( int i = 0; i < levelCount; i++ ) {
            aVectors[i] = new Vector();
        }

        // Example with two levels and entries "0 a", "1 x", "1 y", "0 b", "1 z": level 0 keys
        // become 0R0 0R0 0R0 1R0 1R0 H0 and level 1 keys 0R1 1R1 H1 2R1 H1 H0, with
        // spanPositions[1] = {2, 4} and spanPositions[0] = {5}.
        for ( int k = 0; k < rawKeys.size(); k++ ) {
            String hyphen = rawKeys.elementAt( k ).toString();
            int cP = hyphen.indexOf( " " );
            int lineCP = Integer.parseInt( hyphen.substring( 0, cP ) );
            String refer = hyphen.substring( cP + 1 );
            aVectors[lineCP].add( refer );
            int lNumb = aVectors[lineCP].size() - 1;
            if ( lineCP != nIdx ) {
                vGroup[lineCP]++;
            }
            if ( levelCount == 1 ) {
                tmp[0][rCursor] = lNumb + indicator + "0";
                rCursor++;
            } else {
                if ( lineCP == levelCount - 1 ) {
                    for ( int i = 0; i < levelCount; i++ ) {
                        tmp[i][rCursor] = aVectors[i].size() - 1 + indicator + i;
                    }
                    rCursor++;
                } else if ( nIdx > lineCP ) {
                    for ( int m = 0; m < nIdx - lineCP; m++ ) {
                        for ( int j = nIdx - m; j < levelCount; j++ ) {
                            tmp[j][rCursor] = "H" + ( nIdx - m );
                            if ( j == ( nIdx - m ) ) {
                                spanPositions[nIdx - m][spanFill[nIdx - m]++] = rCursor;
                            }
                            if ( labels[nIdx - m] && colHidden[rCursor] != 1 ) {
                                colHidden[rCursor] = 1;
                                colHiddenCount++;
                            }
                        }
                        for ( int n = 0; n < nIdx - m; n++ ) {
                            // Shallower levels keep their current name. The level just entered
                            // already holds its new name, so it steps back one to the group being
                            // closed.
                            tmp[n][rCursor] = aVectors[n].size() - ( ( lineCP == n ) ? 2 : 1 ) + indicator + n;
                        }
                        rCursor++;
                    }
                }
                nIdx = lineCP;
            }
        }

        // With one level the walk ends with a single grand-total slot.
        if ( levelCount == 1 ) {
            tmp[0][rCursor] = "H0";
            spanPositions[0][0] = rCursor;
            if ( labels[0] && colHidden[rCursor] != 1 ) {
                colHidden[rCursor] = 1;
                colHiddenCount++;
            }
        } else if ( nIdx > 0 ) {
            for ( int m = 0; m <= nIdx; m++ ) {
                for ( int j = nIdx - m; j < levelCount; j++ ) {
                    tmp[j][rCursor] = "H" + ( nIdx - m );
                    if ( j == ( nIdx - m ) ) {
                        spanPositions[nIdx - m][spanFill[nIdx - m]++] = rCursor;
                    }
                    if ( labels[nIdx - m] && colHidden[rCursor] != 1 ) {
                        colHidden[rCursor] = 1;
                        colHiddenCount++;
                    }
                }
                for ( int n = 0; n < nIdx - m; n++ ) {
                    tmp[n][rCursor] = aVectors[n].size() - 1 + indicator + n;
                }
                rCursor++;
            }
        }

        if ( indicator.equals( "C" ) ) {
            for ( int i = 0; i < levelCount; i++ ) {
                layout.getField( "CRCOLUMN", i ).setDistinctValues( aVectors[i] );
            }
        } else {
            for ( int i = 0; i < levelCount; i++ ) {
                layout.getField( "CRROW", i ).setDistinctValues( aVectors[i] );
            }
        }

        return tmp;
    }

    /**
     * Data-item index of the cell at grid row idx1 and grid column idx2, read from the offsets of
     * the axis that carries the data items.
     */
    private int getSpanOffset( int idx1, int idx2 ) {
        int offset = 0;

        if ( layout.isDataInRows() )
            offset = rowOffsets[idx1];
        else if ( layout.isDataInColumns() )
            offset = colOffsets[idx2];
        return offset;
    }

    /**
     * Maps a grid row or column back to its key position: the data-item offset is removed, and the
     * result is divided by dataCount when that axis carries the data items. Example: 3 items in
     * rows, grid row 7 with offset 1 gives (7 - 1) / 3 = 2.
     */
    private int getDataIndex( int idx, int source, String prefix ) {
        int divisor = 1;
        if ( prefix.equals( "COLUMN" ) ) {
            if ( layout.isDataInColumns() )
                divisor = dataCount;
        } else if ( prefix.equals( "ROW" ) && layout.isDataInRows() ) {
            divisor = dataCount;
        }
        return ( idx - source ) / divisor;
    }

    /**
     * The inverse: key position base and data item offset give base * dataCount + offset.
     */
    private int cellIndex( int base, int offset ) {
        return base * dataCount + offset;
    }

    /**
     * Key position of grid line col for data item dIndex, e.g. (7 - 1) / 3 = 2 with three items.
     */
    private int spanIndex( int col, int dIndex ) {
        return ( col - dIndex ) / dataCount;
    }

    public final int getYPos() {
        return yPos;
    }

    public final void setYPos( int yPos ) {
        this.yPos = yPos;
    }

    @Override
    public final void addSection( ReportSection section ) {
        super.addSection( section );
    }

    @Override
    public final void setChanged( boolean changed ) {
        this.changed = changed;
    }

    @Override
    public final boolean isChanged() {
        return changed;
    }

    public final boolean isOverflow() {
        return overflow;
    }

    public final void setPageFull( boolean pageFull ) {
        this.pageFull = pageFull;
    }

    /**
     * Sets each section's base height to the total height of the section before it, and the first
     * section's to 0.
     */
    public final void arrangeSections() {
        for ( int j = 0; j < getSectionCount(); j++ ) {
            ReportSection section = getSection( j );
            if ( j == 0 ) {
                section.setBaseHeight( 0 );
            } else {
                section.setBaseHeight( getSection( j - 1 ).getTotalHeight() );
            }
        }
    }

    @Override
    public final Object clone() {
        CrossTabComponent crossTab = null;
        try {
            crossTab = ( CrossTabComponent )super.clone();
        } catch ( Exception e ) {
            ReportLogger.error( "CrossTabComponent: " + e.getMessage() );
        }
        return crossTab;
    }

    /**
     * 1-based position of fieldName in the data table named by the hint, or 0 when the lookup
     * throws. Being 1-based, it matches the tag at position 0 of each stored row.
     */
    public final int fieldIndex( ReportContext ctx, String fieldName ) {
        try {
            return ctx.getDataTable( getHint() ).getColumnIndex( fieldName ) + 1;
        } catch ( Exception e ) {
            return 0;
        }
    }

    /**
     * Cell text, with "" for a null cell and "0" when the indexes are out of range (logged).
     */
    public final String getCellValue( int i, int j ) {
        try {
            return StrUtil.nvl( cells[i][j], "" );
        } catch ( Exception e ) {
            ReportLogger.error( "Error(Expr : getValue(" + i + "," + j + ") - " + e.getMessage() );
            return "0";
        }
    }

    @Override
    public final String getValue( ReportContext ctx, String key ) {
        String newValue = "";
        try {
            if ( isImageTag( key ) ) {
                // The first three characters are a prefix, and the rest names a component.
                ReportComponent element = ctx.findComponent( key.substring( 3 ) );
                if ( this != element ) {
                    if ( element instanceof DataComponent ) {
                        return ( ( DataComponent )element ).getValue( ctx, key );
                    }
                    if ( element instanceof ReportBand ) {
                        return ( ( ReportBand )element ).getValue( ctx, key );
                    }
                    if ( element instanceof CrossTabComponent ) {
                        return ( ( CrossTabComponent )element ).getValue( ctx, key );
                    }
                    if ( element instanceof ReportPage ) {
                        return ( ( ReportPage )element ).getValue( ctx, key );
                    }
                    if ( element instanceof ReportColumn ) {
                        return ( ( ReportColumn )element ).getValue( ctx, key );
                    }
                }
                String expression = ctx.getColumnName( key.substring( 3 ) );
                // For a key that is not a table field and not one of the two tag forms, the text
                // is returned when its expression evaluates to itself, and the evaluated result
                // otherwise.
                if ( fieldIndex( ctx, expression ) == 0 && !isAggregateTag( key ) && !isCrossTabTag( key ) ) {
                    String value = ctx.getText( key.substring( 3 ) );
                    String newKey = Evaluator.evaluate( ctx, this, ExprParser.parse( expression ) );
                    return expression.equals( newKey ) ? value : newKey;
                }
                // Otherwise the column name replaces the key and is resolved below.
                key = expression;
            }
            String value;
            if ( isAggregateTag( key ) ) {
                value = ctx.getParameters().getValue( key.substring( 3 ) );
            } else if ( isCrossTabTag( key ) ) {
                value = viewer.commonProperties.getProperty( key.substring( 4 ) );
            } else if ( isMacroTag( key ) ) {
                // A macro of this form reads "<3-char prefix><tag>]<rest>". The part before ']'
                // picks the source and the rest is passed to getMetaValue.
                int bIndex = key.indexOf( "]" );
                String subTag = key.substring( 3, bIndex );
                bIndex++;
                value = new DataConnector().getMetaValue( ctx, subTag, key.substring( bIndex ) ).toString();
            } else if ( key.equals( "DATA" ) ) {
                value = cells[valueRef][colRef];
            } else if ( key.equals( "CINDEX" ) ) {
                value = Integer.toString( colRef );
            } else if ( key.equals( "RINDEX" ) ) {
                value = Integer.toString( rowIndex );
            } else if ( key.equals( "CDINDEX" ) ) {
                value = Integer.toString( getDataIndex( colRef, colOffsets[colRef], "COLUMN" ) );
            } else if ( key.equals( "RDINDEX" ) ) {
                value = Integer.toString( getDataIndex( rowIndex, rowOffsets[rowIndex], "ROW" ) );
            } else if ( key.length() > 6 && key.substring( 0, 6 ).equals( "COLUMN" ) ) {
                // Example: "COLUMN2" reads level 1 of the column keys at the current column's key
                // position, and itemPosition turns that key into an index into the level's values.
                int c_idx = new Integer( key.substring( 6, key.length() ) ).intValue() - 1;
                value = layout.getValue( "CRCOLUMN", c_idx, itemPosition( colKeys[c_idx][getDataIndex( colRef, colOffsets[colRef], "COLUMN" )], c_idx ) );
            } else if ( key.length() > 3 && key.substring( 0, 3 ).equals( "ROW" ) ) {
                int r_idx = new Integer( key.substring( 3, key.length() ) ).intValue() - 1;
                value = layout.getValue( "CRROW", r_idx,
                        itemPosition( rowKeys[r_idx][getDataIndex( rowIndex, rowOffsets[rowIndex], "ROW" )], r_idx ) );
            } else {
                int i;
                // Field lookup: ctx.currentRow wins when it is set. With -1 the row at rowIndex is
                // used, moved to the nearest DA row; the direction is fixed by the tag of the
                // starting row, backward for one beginning "GF" and forward otherwise.
                if ( ctx.currentRow == -1 ) {
                    i = rowIndex;
                    String rowFlag = ( String )( ( Vector )expressionRows.elementAt( i ) ).elementAt( 0 );
                    while ( !( ( String )( ( Vector )expressionRows.elementAt( i ) ).elementAt( 0 ) ).equals( "DA" ) ) {
                        if ( rowFlag.length() > 2 && rowFlag.substring( 0, 2 ).equals( "GF" ) ) {
                            i--;
                            continue;
                        }
                        i++;
                    }
                } else {
                    i = ctx.currentRow;
                }
                // fieldIndex is 1-based, which skips the tag at position 0.
                value = ( String )( ( Vector )expressionRows.elementAt( i ) ).elementAt( fieldIndex( ctx, key ) );
            }
            return value;
        } catch ( Exception e ) {
            return "";
        }
    }

    /**
     * Splits a '#'-joined cell such as "2#3.5" into trimmed values and reduces them with
     * applyAggregate; null gives "".
     */
    public final String aggregateCell( String cellString, String chosen ) {
        String result = "";
        if ( cellString == null )
            return result;
        DelimitedTokenEnumeration tokenizer = new DelimitedTokenEnumeration( cellString, "#" );
        int tokenCount = tokenizer.countTokens();
        String[] values = new String[tokenCount];
        for ( int i = 0; i < tokenCount; i++ ) {
            values[i] = tokenizer.nextToken().trim();
        }
        return applyAggregate( values, chosen );
    }

    /**
     * Reduces a list of collected values with applyAggregate.
     */
    public final String aggregateValues( Vector tmp, String calMode ) {
        String[] values = new String[tmp.size()];
        for ( int i = 0; i < tmp.size(); i++ ) {
            values[i] = tmp.elementAt( i ).toString();
        }
        return applyAggregate( values, calMode );
    }

    /**
     * Reduces values by the function named in calMode: the text before the '(' that opens the
     * first ')'-closed group, after any operator that StringScanner.operatorIndex finds. sum, max,
     * min and avg work on numbers, and text that does not parse counts as 0. A whole result prints
     * without a decimal part: "2" and "3.5" sum to "5.5", and "2" and "3" sum to "5". An unknown
     * or missing name joins the values with spaces.
     */
    public final String applyAggregate( String[] values, String calMode ) {
        int itemCount = values.length;
        int calMethod = -1;
        double crossFactor = 0;
        int xF = calMode.indexOf( ')' );
        String aggrName = "";
        if ( xF != -1 ) {
            int xI = calMode.substring( 0, xF ).lastIndexOf( '(' );
            calMode.substring( xI + 1, xF );
            // A '(' at position 0 gives no name, so "(x)" falls back to joining.
            if ( xI > 0 ) {
                int cI = StringScanner.operatorIndex( calMode.substring( 0, xI ) );
                if ( cI != -1 ) {
                    aggrName = calMode.substring( cI + 1, xI );
                } else {
                    aggrName = calMode.substring( 0, xI );
                }
            }
        }

        if ( aggrName.equals( "sum" ) ) {
            calMethod = 1;
        } else if ( aggrName.equals( "count" ) ) {
            calMethod = 2;
        } else if ( aggrName.equals( "max" ) ) {
            calMethod = 3;
        } else if ( aggrName.equals( "min" ) ) {
            calMethod = 4;
        } else if ( aggrName.equals( "avg" ) ) {
            calMethod = 5;
        }

        String sF = "";
        double cF = 0;
        for ( int i = 0; i < itemCount; i++ ) {
            String rr = values[i].trim();
            if ( calMethod != -1 ) {
                try {
                    crossFactor = Double.valueOf( rr );
                } catch ( Exception ee ) {
                    crossFactor = 0;
                }
            }

            switch ( calMethod ) {
                case 1: {
                    if ( i > 0 ) {
                        cF += crossFactor;
                    } else {
                        cF = crossFactor;
                    }
                    break;
                }
                case 2: {
                    if ( i > 0 ) {
                        cF += crossFactor;
                    } else {
                        cF = crossFactor;
                    }
                    break;
                }
                case 3: {
                    if ( i > 0 ) {
                        cF = Math.max( cF, crossFactor );
                    } else {
                        cF = crossFactor;
                    }
                    break;
                }
                case 4: {
                    if ( i > 0 ) {
                        cF = Math.min( cF, crossFactor );
                    } else {
                        cF = crossFactor;
                    }
                    break;
                }
                case 5:
                    if ( i > 0 )
                        cF += crossFactor;
                    else
                        cF = crossFactor;
                    break;
                default:
                    if ( i > 0 ) {
                        sF = sF + " " + rr;
                    } else {
                        sF = rr;
                    }
                    break;
            }

        }

        // avg divides by the number of values, including those that counted as 0.
        if ( calMethod == 5 ) {
            cF = ( cF / itemCount );
        }
        String result;
        if ( calMethod != -1 ) {
            if ( ( cF - ( int )cF ) == 0 ) {
                result = Integer.toString( ( int )cF );
            } else {
                result = Double.toString( cF );
            }
        } else {
            result = sF;
        }

        return result;
    }

    /**
     * Finds the CRSUM item for the slot at key row ids1, key column ids2 and data item attr, and
     * reduces its group with computeAggregate.
     */
    public final String computeCell( ReportContext ctx, String kind, int ids1, int ids2, int tgt, int fv, int attr ) {
        CRSumItem sItem = ( CRSumItem )findDataItem( rowKeys[rowCount - 1][ids1], colKeys[colCount - 1][ids2], attr );
        return computeAggregate( ctx, kind, sItem, ids1, ids2, tgt, fv, attr );
    }

    // Aggregates the cells of one subtotal group; ids1/ids2 are row/column, tgt the axis level, fv the group number.
    public final String computeAggregate( ReportContext ctx, String kind, CRSumItem sItem, int ids1, int ids2, int tgt, int fv, int attr ) {
        String result = "";
        boolean found = false;
        try {
            double localSum = 0;
            int calMode = aggregateMode( sItem.getColumnName() );

            Vector sXos = null;
            int mF = 1;
            // Finds the position list this total reads: starting at level tgt, the next deeper
            // level that has positions, multiplying the value counts of the levels passed into mF,
            // the positions per group. With 2 outer and 3 inner values and subtotals after, an
            // inner subtotal (tgt 1) reads the leaves with mF 3, so group fv 1 reads positions 5,
            // 6 and 7. The grand total (tgt 0) reads [4, 8], the two inner subtotals.
            if ( kind.equals( "COLUMN" ) ) {
                Vector axisFields = layout.getColumns();
                for ( int i = tgt; i < colLevels.length - 1; i++ ) {
                    sXos = colLevels[i + 1];
                    mF *= ( ( AxisField )axisFields.elementAt( i ) ).getDistinctValues().size();
                    if ( sXos.size() != 0 ) {
                        break;
                    }
                }
            } else if ( kind.equals( "ROW" ) ) {
                Vector axisFields = layout.getRow();
                for ( int i = tgt; i < rowLevels.length - 1; i++ ) {
                    sXos = rowLevels[i + 1];
                    mF *= ( ( AxisField )axisFields.elementAt( i ) ).getDistinctValues().size();
                    if ( sXos.size() != 0 ) {
                        break;
                    }
                }
            }
            // Group fv starts at entry mF * fv of that list.
            int start = mF * fv;
            // The fixed coordinate is spread to data item attr on the axis that carries the data
            // items.
            if ( layout.isDataInRows() ) {
                ids1 = cellIndex( ids1, attr );
            } else if ( layout.isDataInColumns() ) {
                ids2 = cellIndex( ids2, attr );
            }

            int pCnt = 0;

            for ( int i = 0; i < mF; i++ ) {

                if ( kind.equals( "COLUMN" ) ) {
                    ids2 = ( ( Integer )sXos.elementAt( start + i ) ).intValue() - 1;
                    if ( layout.isDataInColumns() ) {
                        ids2 = cellIndex( ids2, attr );
                    }
                } else if ( kind.equals( "ROW" ) ) {
                    ids1 = ( ( Integer )sXos.elementAt( start + i ) ).intValue() - 1;
                    if ( layout.isDataInRows() ) {
                        ids1 = cellIndex( ids1, attr );
                    }
                }

                double crossFactor;
                try {
                    // Each covered cell is made the current one before the CRSUM expression is
                    // evaluated, so a DATA read in it returns that cell. A failed or non-numeric
                    // evaluation counts as 0.
                    valueRef = ids1;
                    colRef = ids2;
                    // Nested mode counts a covered cell that holds a value, or that is null while
                    // another cell of its row is not; found records whether any covered cell held
                    // a value. The other mode counts every covered cell.
                    if ( nested ) {
                        if ( cells[ids1][ids2] == null ) {
                            boolean sX = false;
                            for ( int lens = 0; lens < columnTotal; lens++ ) {
                                if ( cells[ids1][lens] != null ) {
                                    sX = true;
                                    break;
                                }
                            }
                            if ( sX ) {
                                pCnt++;
                            }
                        } else {
                            found = true;
                            pCnt++;
                        }
                    } else {
                        pCnt++;
                    }
                    crossFactor = Double.parseDouble( Evaluator.evaluate( ctx, this, ExprParser.parse( sItem.getColumnName() ) ) );
                } catch ( Exception e ) {
                    crossFactor = 0;
                }

                // avg accumulates like sum and is divided by pCnt afterwards.
                if ( calMode == 5 ) {
                    localSum = accumulate( localSum, crossFactor, 1, i );
                } else {
                    localSum = accumulate( localSum, crossFactor, calMode, i );
                }

            }
            if ( calMode == 5 ) {
                localSum = ( localSum / pCnt );
            }
            if ( ( localSum - ( int )localSum ) == 0 ) {
                result = Integer.toString( ( int )localSum );
            } else {
                result = Double.toString( localSum );
            }

        } catch ( Exception ee ) {
        }
        // In nested mode a total whose covered cells are all null stays null. An exception earlier
        // in the method leaves result as "".
        if ( nested && !found ) {
            result = null;
        }
        return result;
    }

    /**
     * Maps the first matching function call in an expression to 1 for sum, 2 count, 3 max, 4 min
     * and 5 avg, or to 0. The checks run in that order, so "max(sum(x))" gives 1.
     */
    public final int aggregateMode( String mapKey ) {
        if ( mapKey.indexOf( "sum(" ) != -1 )
            return 1;
        if ( mapKey.indexOf( "count(" ) != -1 )
            return 2;
        if ( mapKey.indexOf( "max(" ) != -1 )
            return 3;
        if ( mapKey.indexOf( "min(" ) != -1 )
            return 4;
        if ( mapKey.indexOf( "avg(" ) != -1 )
            return 5;
        return 0;
    }

    /**
     * One fold step: step 0 starts from the value, and later steps add it or take the max or min;
     * mode 5 adds like sum. Unknown modes give 0.
     */
    public final double accumulate( double localSum, double crossFactor, int calMode, int i ) {
        double result = 0;
        switch ( calMode ) {
            case 1: {
                if ( i > 0 ) {
                    result = ( localSum + crossFactor );
                } else {
                    result = crossFactor;
                }
                break;
            }
            case 2: {
                if ( crossFactor > 0 )
                    crossFactor = 1;
                if ( i > 0 ) {
                    result = ( localSum + crossFactor );
                } else {
                    result = crossFactor;
                }
                break;
            }
            case 3: {
                if ( i > 0 ) {
                    result = Math.max( localSum, crossFactor );
                } else {
                    result = crossFactor;
                }
                break;
            }
            case 4: {
                if ( i > 0 ) {
                    result = Math.min( localSum, crossFactor );
                } else {
                    result = crossFactor;
                }
                break;
            }
            case 5:
                if ( i > 0 ) {
                    result = ( localSum + crossFactor );
                } else {
                    result = crossFactor;
                }
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Value of one aggregate call for a single cell; with inSum set, the collected values are
     * reduced instead. Otherwise the expression's value is returned as double text, e.g. "12"
     * becomes "12.0", and count gives "1.0" for a non-null value. A value that does not parse
     * gives "0", and an unknown mode gives "".
     */
    public final String aggregateValue( ReportContext ctx, ReportTreeNode expr, int calMode ) {

        if ( inSum ) {
            return aggregateList( calMode );
        }

        double tnd = 0;
        double crossFactor = 0;
        String result = "";
        try {
            String value = ExprParser.getValue( ctx, expr );
            switch ( calMode ) {
                case 1: {
                    tnd = Double.parseDouble( value );
                    result = new Double( tnd ).toString();
                    break;
                }
                case 2: {
                    if ( value != null )
                        crossFactor = 1;
                    result = new Double( crossFactor ).toString();
                    break;
                }
                case 3: {
                    tnd = Double.parseDouble( value );
                    result = new Double( tnd ).toString();
                    break;
                }
                case 4: {
                    tnd = Double.parseDouble( value );
                    result = new Double( tnd ).toString();
                    break;
                }
                case 5: {
                    tnd = Double.parseDouble( value );
                    result = new Double( tnd ).toString();
                    break;
                }
                default:
                    break;
            }
        } catch ( Exception exp ) {
            result = "0";
        }
        return result;
    }

    /**
     * Reduces values as doubles and returns text such as "5.0". An empty list gives "", and a
     * non-numeric entry makes the result "0.0".
     */
    private String aggregateList( int calMode ) {
        double accumulator = 0;
        if ( values.size() < 1 )
            return "";
        try {
            switch ( calMode ) {
                case 1: {
                    for ( int i = 0; i < values.size(); i++ ) {
                        accumulator += new Double( values.get( i ).toString() );
                    }
                    break;
                }
                case 2: {
                    accumulator = values.size();
                    break;
                }
                case 3: {
                    for ( int i = 0; i < values.size(); i++ ) {
                        accumulator = Math.max( accumulator, new Double( values.get( i ).toString() ).doubleValue() );
                    }
                    break;
                }
                case 4: {
                    for ( int i = 0; i < values.size(); i++ ) {
                        if ( i == 0 ) {
                            accumulator = new Double( values.get( i ).toString() );
                        } else {
                            accumulator = Math.min( accumulator, new Double( values.get( i ).toString() ).doubleValue() );
                        }
                    }
                    break;
                }
                case 5: {
                    for ( int i = 0; i < values.size(); i++ ) {
                        accumulator += new Double( values.get( i ).toString() );
                    }
                    accumulator /= values.size();
                    break;
                }
                default:
                    accumulator = 0;
                    break;
            }
        } catch ( Exception exp ) {
            accumulator = 0;
        }
        return "" + accumulator;
    }

    /**
     * Draws the cross tab from rowIndex until the page bottom or the end, and returns how far the
     * drawing ran past getItemHeight (0 if it did not). Paging state (rowIndex, columnIndex,
     * overflow, pageFull) carries over between calls.
     */
    public final int drawPage( ReportContext ctx, Graphics2D graphics, int pageYPos, boolean needPrint, Vector blockHidden,
            double zoomVal, int zoomLevel, int parentYPos, boolean hasMaster, int masterOffset ) {

        boolean hidden = false;

        // Example: hidden blocks "A" and "7" give cacheKey "A7".
        if ( blockHidden != null && blockHidden.size() >= 1 ) {
            cacheKey = "";
            for ( int i = 0; i < blockHidden.size(); i++ ) {
                String block = ( String )blockHidden.elementAt( i );
                cacheKey = cacheKey + block;
            }
        } else {
            cacheKey = "ALL";
        }

        // Sizes of the CM items at entry. They are restored at the end because this call resizes
        // the header, sum header, title, row and column items.
        Hashtable xTab = new Hashtable();
        Hashtable yTab = new Hashtable();

        ReportSection cs = getSection( "CM" );
        for ( int i = 0; i < cs.getItemCount(); i++ ) {
            ReportItem ri = cs.getItem( i );
            xTab.put( ri.getId(), "" + ri.getWidth() );
            yTab.put( ri.getId(), "" + ri.getHeight() );
        }

        // A layout cached for this key is reused; otherwise the current one is dropped and rebuilt
        // from the CM items by refreshNames.
        if ( layoutCache != null && layoutCache.get( cacheKey ) != null ) {
            layout = ( CrossLayout )layoutCache.get( cacheKey );
        } else {
            layout = null;
            refreshNames();
        }

        // Only a fresh start filters the rows and rebuilds or restores the grid; a continued page
        // keeps the grid and the cursors.
        if ( !pageFull && !overflow ) {
            rowIndex = 0;
            setChanged( false );
            setPageBreak( false );
            filterRows( ctx, blockHidden, needPrint, hidden );
        }

        // Title items are created once, by the first call that finds none.
        if ( !hasTitle() ) {
            buildTitles( ctx );
        }

        yPos = parentYPos;
        printTop = pageYPos + getTotalHeight();

        // Standalone, the component's item height is the page limit. Inside a master, the limit is
        // what remains of masterOffset below this component's top.
        if ( !hasMaster ) {
            pageBottom = getItemHeight();
        } else {
            pageBottom = masterOffset - ( printTop - ( ( ReportComponent )getParent() ).getTop() );
            // When the renderer's section 1 is suppressed and its current group holds more than
            // one cross tab, the limit is taken from the y of that group's first element instead.
            ReportSection cp = ctx.getRenderer().getSection( 1 );
            if ( cp != null && cp.isSuppressed() ) {
                int numberOfCols = cp.getSubIndex();
                int lineCount;
                if ( numberOfCols > 1 ) {
                    lineCount = cp.getGroup( numberOfCols - 2 ).countCrossTabs();
                } else {
                    lineCount = cp.countCrossTabs();
                }
                if ( lineCount > 1 ) {
                    int y;
                    if ( numberOfCols > 1 ) {
                        y = cp.getGroup( numberOfCols - 2 ).findNthElement( 0 ).getY();
                    } else {
                        y = cp.findNthElement( 0 ).getY();
                    }
                    pageBottom = masterOffset + y - printTop;
                }
            }
        }

        nextX = getDepth() + zoomLevel;

        // A column overflow redraws the rows of the previous page for the next columns; otherwise
        // this page's first row is recorded for such a redraw.
        if ( overflow ) {
            rowIndex = maxRow;
        } else {
            maxRow = rowIndex;
        }

        // In measure-only mode a fresh call returns here, before anything is drawn, while rowIndex
        // is below rowCount + 2.
        if ( !overflow && ctx.measureOnly && rowIndex < rowCount + 2 ) {
            return yPos > getItemHeight() ? ( yPos - getItemHeight() ) : 0;
        }

        CRHeaderItem header = ( CRHeaderItem )nthItem( "CRHEADER", -1 );
        headerDrawn = false;

        // baseX is where the row headers start. Per row header level, yAxis, kids and points hold
        // the y where an open spanning header began, its height so far and the item to draw.
        int baseX = nextX;
        int[] yAxis = new int[rowCount];
        int[] kids = new int[rowCount];
        for ( int i = 0; i < yAxis.length; i++ ) {
            kids[i] = 0;
        }
        ReportItem[] points = new ReportItem[rowCount];
        skipFooter = overflow;
        int ww = 0;
        int wh = 0;
        for ( int i = 0; i < rowWidths.length; i++ ) {
            ww += rowWidths[i];
        }
        for ( int i = 0; i < colHeights.length; i++ ) {
            wh += colHeights[i];
        }
        // The corner header is sized to all row header widths plus the title width, and to all
        // column header heights plus the title height.
        header.setWidth( ww + extraWidth );
        header.setHeight( wh + extraHeight );

        int mapIndex = 0;
        if ( layout.isDataInRows() ) {
            mapIndex = 1;
        } else if ( layout.isDataInColumns() ) {
            mapIndex = 0;
        }
        Hashtable colTab = new Hashtable();
        Hashtable rowTab = new Hashtable();
        ReportSection zone = getSection( "CM" );
        // The CM items get their measured sizes, and the matching size expressions are removed
        // while those sizes are in use; colTab and rowTab keep the expressions for the restore at
        // the end. A sum header on the column axis takes the heights of levels index and below,
        // and one on the row axis takes the widths.
        for ( int i = 0; i < zone.getItemCount(); i++ ) {
            ReportItem ri = zone.getItem( i );
            Object widthExpr;
            if ( ( widthExpr = ri.getExpressions().get( "2" ) ) != null ) {
                colTab.put( ri.getId(), widthExpr );
            }
            Object heightExpr;
            if ( ( heightExpr = ri.getExpressions().get( "3" ) ) != null ) {
                rowTab.put( ri.getId(), heightExpr );
            }

            String href = ri.getType();
            if ( href.equals( "CRSUMHEADER" ) ) {
                CRSumHeaderItem hItem = ( CRSumHeaderItem )ri;
                int index = hItem.getIndex();
                if ( hItem.getRefitem().indexOf( "CRCOLUMN" ) != -1 ) {
                    int hH = 0;
                    for ( int j = colHeights.length - 1; j >= index; j-- ) {
                        hH += colHeights[j];
                    }
                    ri.setHeight( hH );
                    ri.getExpressions().remove( "3" );
                } else if ( hItem.getRefitem().indexOf( "CRROW" ) != -1 ) {
                    int hW = 0;
                    for ( int j = rowWidths.length - 1; j >= index; j-- ) {
                        hW += rowWidths[j];
                    }
                    ri.setWidth( hW );
                    ri.getExpressions().remove( "2" );
                }
            } else if ( href.equals( "CRTITLE" ) ) {
                if ( mapIndex != 0 ) {
                    ri.setWidth( extraWidth );
                    ri.getExpressions().remove( "2" );
                } else {
                    ri.setHeight( extraHeight );
                    ri.getExpressions().remove( "3" );
                }
            } else if ( href.equals( "CRROW" ) ) {
                ri.setWidth( rowWidths[( ( CRRowItem )ri ).getIndex()] );
                ri.getExpressions().remove( "2" );
            } else if ( href.equals( "CRCOLUMN" ) ) {
                ri.setHeight( colHeights[( ( CRColumnItem )ri ).getIndex()] );
                ri.getExpressions().remove( "3" );
            }
        }

        // The step where rowIndex equals rowTotal draws the footer; a full page leaves the loop
        // through break.
        while ( rowIndex < rowTotal + 1 ) {
            headerDrawn = false;

            if ( rowIndex < rowTotal ) {
                // At row 0, drawHeader and drawColumnHeader are asked to draw in full. At the top
                // of a later page they draw only under their landscape or hidden-section rules.
                if ( yPos == 0 || rowIndex == 0 ) {

                    if ( rowIndex == 0 ) {
                        drawHeader( ctx, graphics, needPrint, zoomVal, true );

                        if ( !overflow )
                            columnIndex = 0;

                        if ( columnIndex == 0 ) {
                            drawColumnHeader( ctx, graphics, needPrint, zoomVal, true );
                        } else {
                            drawColumnHeader( ctx, graphics, needPrint, zoomVal, false );
                        }
                        drawColumns( ctx, graphics, needPrint, zoomVal, true );
                    } else {
                        drawHeader( ctx, graphics, needPrint, zoomVal, false );

                        if ( !overflow )
                            columnIndex = 0;

                        drawColumnHeader( ctx, graphics, needPrint, zoomVal, false );
                        drawColumns( ctx, graphics, needPrint, zoomVal, false );
                    }
                }

                ReportItem rowItem = itemFor( "CRROW", rowKeys[rowCount - 1][getDataIndex( rowIndex, rowOffsets[rowIndex], "ROW" )] );

                String value = rowItem.getType();
                if ( value.equals( "CRSUMHEADER" ) ) {
                    value = value + ( ( CRSumHeaderItem )rowItem ).getIndex() + ( ( CRSumHeaderItem )rowItem ).getRefitem();
                } else if ( value.equals( "CRROW" ) ) {
                    value = value + ( ( CRRowItem )rowItem ).getIndex();
                } else if ( value.equals( "CRCOLUMN" ) ) {
                    value = value + ( ( CRColumnItem )rowItem ).getIndex();
                }

                ReportItem titem = findTitle( value, rowOffsets[rowIndex] );
                titem.setHeight( rowHeights[rowIndex] );

                // A row that would pass pageBottom ends the page, after the row header spans still
                // open are drawn with the height they reached. With a MasterDataComponent parent
                // and no master, a page break is requested and pageFull stays false, so the next
                // call starts over. Otherwise pageFull makes the next call continue from this row.
                if ( yPos + titem.getHeight() > pageBottom ) {
                    yPos = 0;
                    if ( !hasMaster ) {
                        if ( getParent() instanceof MasterDataComponent ) {
                            setPageBreak( true );
                            setChanged( true );
                            pageFull = false;
                            overflow = false;
                        } else {
                            pageFull = true;
                        }
                    } else {
                        pageFull = true;
                    }
                    for ( int j = 0; j < yAxis.length; j++ ) {
                        if ( points[j] == null )
                            continue;
                        if ( points[j] instanceof CRRowItem ) {
                            points[j].setValue( layout.getValue( points[j].getType(), ( ( CRRowItem )points[j] ).getIndex(),
                                    itemPosition( rowKeys[j][getDataIndex( rowIndex, rowOffsets[rowIndex], "ROW" )],
                                            ( ( CRRowItem )points[j] ).getIndex() ) ) );
                        }

                        if ( points[j].getType().equals( "COMMONTEXT" ) || points[j].getType().equals( "COMMONIMAGE" )
                                || points[j].getType().equals( "ARGUMENT" ) ) {
                            points[j] = ( ReportItem )points[j].clone();
                        }

                        ExpressionEvaluator.evaluateItem( ctx, this, points[j] );

                        int spanX = 0;
                        if ( points[j] instanceof CRRowItem ) {
                            spanX = rowsWidth( ( ( CRRowItem )points[j] ).getIndex() );
                        } else if ( points[j] instanceof CRSumHeaderItem ) {
                            spanX = rowsWidth( ( ( CRSumHeaderItem )points[j] ).getIndex() );
                        }

                        points[j].setHeight( kids[j] );
                        points[j].drawAtPrint( graphics, baseX + spanX, yAxis[j], zoomVal );
                        kids[j] = 0;
                        points[j] = null;
                    }
                    break;
                }

                if ( needPrint ) {
                    // Cells are drawn only for the slice of columns that drawColumns placed, from
                    // firstColumn up to columnIndex.
                    int col = firstColumn;
                    int nX = baseX;
                    ReportSection cm = getSection( "CM" );
                    for ( ; col < columnIndex; col++ ) {
                        // Before the first cell of a row (column 0, or the first of a slice when
                        // CM is hidden), the row title is drawn and the row header spans are
                        // updated.
                        if ( col == 0 || ( col == firstColumn && cm.isHidden() ) ) {
                            if ( titem.getType().equals( "COMMONTEXT" ) || titem.getType().equals( "COMMONIMAGE" )
                                    || titem.getType().equals( "ARGUMENT" ) ) {
                                titem = ( ReportItem )titem.clone();
                            }

                            colRef = col;
                            ExpressionEvaluator.evaluateItem( ctx, this, titem );
                            int rowHeaderWidth = rowsWidth( rowCount );
                            titem.drawAtPrint( graphics, nX + rowHeaderWidth, printTop + yPos, zoomVal );
                            nX += rowHeaderWidth + titem.getWidth();

                            // Per row header level, a span opens at its start row and is drawn
                            // with its summed height once its last row is reached. It grows while
                            // it continues, and it is dropped otherwise.
                            for ( int j = 0; j < yAxis.length; j++ ) {
                                if ( points[j] == null && isSpanStart( "R", rowKeys[j], j,
                                        getDataIndex( rowIndex, rowOffsets[rowIndex], "ROW" ), rowOffsets[rowIndex] ) ) {
                                    points[j] = itemFor( "CRROW", rowKeys[j][getDataIndex( rowIndex, rowOffsets[rowIndex], "ROW" )] );
                                    yAxis[j] = printTop + yPos;
                                }

                                if ( points[j] != null && isSpanBody( "R", rowKeys[j], j,
                                        getDataIndex( rowIndex, rowOffsets[rowIndex], "ROW" ), rowOffsets[rowIndex] ) ) {
                                    kids[j] += titem.getHeight();
                                    if ( points[j] instanceof CRRowItem ) {
                                        points[j].setValue( layout.getValue( points[j].getType(),
                                                ( ( CRRowItem )points[j] ).getIndex(),
                                                itemPosition( rowKeys[j][getDataIndex( rowIndex, rowOffsets[rowIndex], "ROW" )],
                                                        ( ( CRRowItem )points[j] ).getIndex() ) ) );
                                    }
                                    if ( points[j].getType().equals( "COMMONTEXT" ) || points[j].getType().equals( "COMMONIMAGE" )
                                            || points[j].getType().equals( "ARGUMENT" ) ) {
                                        points[j] = ( ReportItem )points[j].clone();
                                    }
                                    ExpressionEvaluator.evaluateItem( ctx, this, points[j] );
                                    int spanX = 0;
                                    if ( points[j] instanceof CRRowItem ) {
                                        spanX = rowsWidth( ( ( CRRowItem )points[j] ).getIndex() );
                                    } else if ( points[j] instanceof CRSumHeaderItem ) {
                                        spanX = rowsWidth( ( ( CRSumHeaderItem )points[j] ).getIndex() );
                                    }

                                    points[j].setHeight( kids[j] );
                                    points[j].drawAtPrint( graphics, baseX + spanX, yAxis[j], zoomVal );
                                    kids[j] = 0;
                                    points[j] = null;

                                } else if ( points[j] != null && isSpanEnd( "R", rowKeys[j], j,
                                        getDataIndex( rowIndex, rowOffsets[rowIndex], "ROW" ), rowOffsets[rowIndex] ) ) {
                                    kids[j] += titem.getHeight();
                                } else {
                                    kids[j] = 0;
                                    points[j] = null;
                                }
                            }
                        }

                        // The data or sum item matching the row key, column key and data item is
                        // filled with the cell text and drawn at the measured column width and row
                        // height.
                        ReportItem item2 = findDataItem( rowKeys[rowCount - 1][getDataIndex( rowIndex, rowOffsets[rowIndex], "ROW" )],
                                colKeys[colCount - 1][getDataIndex( col, colOffsets[col], "COLUMN" )], getSpanOffset( rowIndex, col ) );

                        // When ctx.exportType is 6, a CRSUM cell gets a formula over its covered
                        // cells from buildFormula, falling back to the cell text when no formula
                        // is built.
                        if ( ctx.exportType == 6 && item2.getType().equals( "CRSUM" ) ) {
                            String cVal = buildFormula( item2.getColumnName(),
                                    rowKeys[rowCount - 1][getDataIndex( rowIndex, rowOffsets[rowIndex], "ROW" )],
                                    colKeys[colCount - 1][getDataIndex( col, colOffsets[col], "COLUMN" )], col, rowIndex,
                                    getSpanOffset( rowIndex, col ) );
                            item2.setValue( cVal.equals( "" ) ? cells[rowIndex][col] : cVal );
                        } else {
                            item2.setValue( cells[rowIndex][col] );
                        }

                        if ( item2.getType().equals( "COMMONTEXT" ) || item2.getType().equals( "COMMONIMAGE" )
                                || item2.getType().equals( "ARGUMENT" ) ) {
                            item2 = ( ReportItem )item2.clone();
                        }
                        colRef = col;
                        ExpressionEvaluator.evaluateItem( ctx, this, item2 );
                        item2.setWidth( colWidths[col] );
                        item2.setHeight( rowHeights[rowIndex] );
                        item2.drawAtPrint( graphics, nX, printTop + yPos, zoomVal );
                        nX += item2.getWidth();
                    }
                }

                yPos += titem.getHeight();

            } else if ( rowIndex == rowTotal ) {

                // Footer step: a footer that does not fit ends the page. Otherwise its items and
                // elements are drawn at headerX unless skipFooter is set.
                ReportSection footer = getSection( "CF" );
                if ( yPos + footer.getExtraHeight() > pageBottom ) {
                    yPos = 0;
                    if ( !hasMaster ) {
                        if ( getParent() instanceof MasterDataComponent ) {
                            setPageBreak( true );
                            setChanged( true );
                            pageFull = false;
                            overflow = false;
                            break;
                        }
                        pageFull = true;
                        break;
                    }
                    pageFull = true;
                    break;
                }

                if ( needPrint && !skipFooter ) {
                    for ( int i = 0; i < footer.getItemCount(); i++ ) {
                        ReportItem item = footer.getItem( i );
                        if ( item.getType().equals( "COMMONTEXT" ) || item.getType().equals( "COMMONIMAGE" )
                                || item.getType().equals( "ARGUMENT" ) ) {
                            item = ( ReportItem )item.clone();
                        }
                        ExpressionEvaluator.evaluateItem( ctx, this, item );
                        item.drawAtPrint( graphics, headerX, printTop + yPos, zoomVal );
                    }

                    drawBlock( ctx, graphics, footer, needPrint, zoomVal, headerX - getDepth(), 0 );
                }
                yPos += footer.getExtraHeight();
                skipFooter = overflow;
            }

            rowIndex++;

        }

        // Past the footer the cross tab is done and marks itself changed. In the renderer's MP
        // section, the section moves to its next group when all of these hold: every master data
        // component and cross tab in the current group reports changed, the parent is not a
        // MasterDataComponent, and no column overflow is pending. When the sub-index is already
        // past the group count, ctx.formFlag is set instead.
        if ( rowIndex > rowTotal ) {
            setPageBreak( true );
            if ( !hasMaster ) {
                if ( getParent() instanceof MasterDataComponent ) {
                    setChanged( true );
                    pageFull = false;
                    overflow = false;
                } else if ( !overflow ) {
                    setChanged( true );
                }
            } else if ( !overflow ) {
                setChanged( true );
                pageFull = false;
            }

            boolean masterFin = true;
            ReportSection mp = ctx.getRenderer().getSection( "MP" );
            int numberOfCols = mp.getSubIndex();
            int hC;
            if ( numberOfCols > 1 ) {
                hC = mp.getGroup( numberOfCols - 2 ).getElementCount();
            } else {
                hC = mp.getElementCount();
            }
            for ( int i = 0; i < hC; i++ ) {
                ReportComponent xElement;
                if ( numberOfCols > 1 ) {
                    xElement = mp.getGroup( numberOfCols - 2 ).getElement( i );
                } else {
                    xElement = mp.getElement( i );
                }
                if ( xElement instanceof MasterDataComponent ) {
                    if ( !( ( DataComponent )xElement ).isChanged() )
                        masterFin = false;
                } else if ( xElement instanceof CrossTabComponent && !( ( CrossTabComponent )xElement ).isChanged() ) {
                    masterFin = false;
                }
            }

            if ( getParent() instanceof MasterDataComponent ) {
                masterFin = false;
            }
            if ( overflow ) {
                masterFin = false;
            }

            if ( masterFin ) {
                if ( mp.getSubIndex() > mp.getGroupCount() ) {
                    ctx.formFlag = true;
                } else {
                    mp.setSubIndex( mp.getSubIndex() + 1 );
                }
            }
        }

        // restore the size expressions removed above
        if ( colTab.size() > 0 ) {
            for ( int i = 0; i < zone.getItemCount(); i++ ) {
                ReportItem ri = zone.getItem( i );
                ReportTreeNode expr = ( ReportTreeNode )colTab.get( ri.getId() );
                if ( expr != null ) {
                    ri.addExpression( Integer.toString( 2 ), expr );
                }
                ReportTreeNode expr2 = ( ReportTreeNode )rowTab.get( ri.getId() );
                if ( expr2 != null ) {
                    ri.addExpression( Integer.toString( 3 ), expr2 );
                }
            }
        }

        // xTab holds the CM item ids saved at entry. Items added after that (new titles) have no
        // entry and keep their current size.
        if ( xTab.size() > 0 ) {
            for ( int i = 0; i < zone.getItemCount(); i++ ) {
                ReportItem ri = zone.getItem( i );
                if ( xTab.get( ri.getId() ) == null || yTab.get( ri.getId() ) == null )
                    continue;
                ri.setWidth( Integer.parseInt( xTab.get( ri.getId() ).toString() ) );
                ri.setHeight( Integer.parseInt( yTab.get( ri.getId() ).toString() ) );
            }
        }
        return yPos <= getItemHeight() ? 0 : ( yPos - getItemHeight() );
    }

    /**
     * Draws the CH section at nextX, remembered in headerX, on the first row or on every page when
     * the section is landscape. Items and nested elements are painted only when hd is set and no
     * column overflow is pending; yPos advances either way.
     */
    private void drawHeader( ReportContext ctx, Graphics2D graphics, boolean hd, double zv, boolean sbt ) {
        ReportSection section = getSection( "CH" );
        headerX = nextX;

        if ( sbt || section.isLandscape() ) {
            if ( hd && !overflow ) {
                for ( int i = 0; i < section.getItemCount(); i++ ) {
                    ReportItem item = section.getItem( i );
                    if ( item.getType().equals( "COMMONTEXT" ) || item.getType().equals( "COMMONIMAGE" )
                            || item.getType().equals( "ARGUMENT" ) ) {
                        item = ( ReportItem )item.clone();
                    }
                    ExpressionEvaluator.evaluateItem( ctx, this, item );
                    item.drawAtPrint( graphics, headerX, printTop + yPos, zv );
                }
                drawBlock( ctx, graphics, section, hd, zv, headerX - getDepth(), 0 );
            }

            yPos += section.getExtraHeight();
        }
    }

    /**
     * Draws the corner CRHEADER item when sbt is set, at column 0 of a landscape CM, during an
     * overflow of a hidden landscape CM, or on row 0 of a hidden CM. It then moves yPos down and
     * nextX right by the header's size. When the header is not drawn, nextX still moves past it at
     * column 0 so the column titles start to its right.
     */
    private void drawColumnHeader( ReportContext ctx, Graphics2D graphics, boolean hd, double zv, boolean sbt ) {
        CRHeaderItem header = ( CRHeaderItem )nthItem( "CRHEADER", -1 );
        ReportSection section = getSection( "CM" );

        if ( sbt || ( columnIndex == 0 && section.isLandscape() )
                || ( overflow && section.isLandscape() && section.isHidden() )
                || ( rowIndex == 0 && section.isHidden() ) ) {

            if ( hd ) {
                ReportItem item = header;
                if ( item.getType().equals( "COMMONTEXT" ) || item.getType().equals( "COMMONIMAGE" )
                        || item.getType().equals( "ARGUMENT" ) ) {
                    item = ( ReportItem )item.clone();
                }
                ExpressionEvaluator.evaluateItem( ctx, this, item );
                item.drawAtPrint( graphics, nextX, printTop + yPos, zv );
            }
            headerDrawn = true;
            yPos += header.getHeight();
            nextX += header.getWidth();
        } else {
            if ( columnIndex == 0 ) {
                nextX += header.getWidth();
            }
        }

    }

    /**
     * Draws column titles from columnIndex rightwards while they fit before getLeft() +
     * getItemWidth(), with the column header spans above them. A title that does not fit sets
     * overflow and pageFull and draws the open spans with the width they reached. It leaves
     * columnIndex at the first undrawn column for the next call, and overflow clears once every
     * column has been placed.
     */
    private void drawColumns( ReportContext ctx, Graphics2D graphics, boolean doDraw, double zoomVal, boolean first ) {

        int baseX = nextX;
        int yAxis = printTop + yPos;
        getSection( "CM" );

        firstColumn = columnIndex;
        CRHeaderItem header = ( CRHeaderItem )nthItem( "CRHEADER", -1 );
        // drawColumnHeader has already moved yPos below the corner header, so the titles are
        // placed from its top.
        if ( headerDrawn ) {
            yAxis -= header.getHeight();
        }
        int[] xAxis = new int[colCount];
        int[] kids = new int[colCount];
        for ( int i = 0; i < xAxis.length; i++ ) {
            kids[i] = 0;
        }

        ReportItem[] points = new ReportItem[colCount];
        while ( columnIndex < columnTotal ) {
            colRef = columnIndex;
            ReportItem titem = itemFor( "CRCOLUMN", colKeys[colCount - 1][getDataIndex( columnIndex, colOffsets[columnIndex], "COLUMN" )] );

            String value = titem.getType();
            if ( value.equals( "CRSUMHEADER" ) ) {
                value = value + ( ( CRSumHeaderItem )titem ).getIndex() + ( ( CRSumHeaderItem )titem ).getRefitem();
            } else if ( value.equals( "CRROW" ) ) {
                value = value + ( ( CRRowItem )titem ).getIndex();
            } else if ( value.equals( "CRCOLUMN" ) ) {
                value = value + ( ( CRColumnItem )titem ).getIndex();
            }

            ReportItem item = findTitle( value, colOffsets[columnIndex] );

            if ( item.getType().equals( "COMMONTEXT" ) || item.getType().equals( "COMMONIMAGE" ) || item.getType().equals( "ARGUMENT" ) ) {
                item = ( ReportItem )item.clone();
            }

            ExpressionEvaluator.evaluateItem( ctx, this, item );
            // Each title is widened to its measured column width before the fit test.
            item.setWidth( colWidths[columnIndex] );

            if ( baseX + item.getWidth() <= getLeft() + getItemWidth() ) {
                ReportSection cm = getSection( "CM" );
                if ( first || cm.isLandscape() ) {
                    // Titles sit below all the column header levels, and each header level is
                    // drawn at the columnsHeight of its own level.
                    int headerHeight = columnsHeight( colCount );
                    if ( doDraw ) {
                        item.drawAtPrint( graphics, baseX, yAxis + headerHeight, zoomVal );

                        for ( int i = 0; i < xAxis.length; i++ ) {
                            if ( points[i] == null
                                    && isSpanStart( "C", colKeys[i], i, getDataIndex( columnIndex, colOffsets[columnIndex], "COLUMN" ), colOffsets[columnIndex] ) ) {
                                points[i] = itemFor( "CRCOLUMN", colKeys[i][getDataIndex( columnIndex, colOffsets[columnIndex], "COLUMN" )] );
                                xAxis[i] = baseX;
                            }
                            if ( points[i] != null
                                    && isSpanBody( "C", colKeys[i], i, getDataIndex( columnIndex, colOffsets[columnIndex], "COLUMN" ), colOffsets[columnIndex] ) ) {
                                kids[i] += item.getWidth();
                                if ( points[i] instanceof CRColumnItem ) {
                                    points[i].setValue( layout.getValue( points[i].getType(), ( ( CRColumnItem )points[i] ).getIndex(),
                                            itemPosition( colKeys[i][getDataIndex( columnIndex, colOffsets[columnIndex], "COLUMN" )],
                                                    ( ( CRColumnItem )points[i] ).getIndex() ) ) );
                                }
                                if ( points[i].getType().equals( "COMMONTEXT" ) || points[i].getType().equals( "COMMONIMAGE" )
                                        || points[i].getType().equals( "ARGUMENT" ) ) {
                                    points[i] = ( ReportItem )points[i].clone();
                                }
                                ExpressionEvaluator.evaluateItem( ctx, this, points[i] );
                                int spanY = 0;
                                if ( points[i] instanceof CRColumnItem ) {
                                    spanY = columnsHeight( ( ( CRColumnItem )points[i] ).getIndex() );
                                } else if ( points[i] instanceof CRSumHeaderItem ) {
                                    spanY = columnsHeight( ( ( CRSumHeaderItem )points[i] ).getIndex() );
                                }

                                points[i].setWidth( kids[i] );
                                points[i].drawAtPrint( graphics, xAxis[i], yAxis + spanY, zoomVal );
                                kids[i] = 0;
                                points[i] = null;
                            } else if ( points[i] != null
                                    && isSpanEnd( "C", colKeys[i], i, getDataIndex( columnIndex, colOffsets[columnIndex], "COLUMN" ), colOffsets[columnIndex] ) ) {
                                kids[i] += item.getWidth();
                            } else {
                                kids[i] = 0;
                                points[i] = null;
                            }
                        }
                    }
                    // The first column of the slice moves yPos below the header area once, unless
                    // the corner header already did.
                    if ( columnIndex == firstColumn && !headerDrawn ) {
                        yPos += item.getHeight() + headerHeight;
                    }
                }
                baseX += item.getWidth();
                columnIndex++;
                continue;
            }

            // the column does not fit: close the open spans and continue on the next page
            nextX = 0;
            overflow = true;
            pageFull = true;

            for ( int i = 0; i < xAxis.length; i++ ) {
                if ( points[i] == null )
                    continue;

                if ( points[i] instanceof CRColumnItem ) {
                    points[i].setValue( layout.getValue( points[i].getType(), ( ( CRColumnItem )points[i] ).getIndex(),
                            itemPosition( colKeys[i][getDataIndex( columnIndex, colOffsets[columnIndex], "COLUMN" )],
                                    ( ( CRColumnItem )points[i] ).getIndex() ) ) );
                }

                if ( points[i].getType().equals( "COMMONTEXT" ) || points[i].getType().equals( "COMMONIMAGE" )
                        || points[i].getType().equals( "ARGUMENT" ) ) {
                    points[i] = ( ReportItem )points[i].clone();
                }
                ExpressionEvaluator.evaluateItem( ctx, this, points[i] );
                int spanY = 0;
                if ( points[i] instanceof CRColumnItem ) {
                    spanY = columnsHeight( ( ( CRColumnItem )points[i] ).getIndex() );
                } else if ( points[i] instanceof CRSumHeaderItem ) {
                    spanY = columnsHeight( ( ( CRSumHeaderItem )points[i] ).getIndex() );
                }

                points[i].setWidth( kids[i] );
                points[i].drawAtPrint( graphics, xAxis[i], yAxis + spanY, zoomVal );
                kids[i] = 0;
                points[i] = null;
            }
            break;
        }

        if ( columnIndex >= columnTotal ) {
            overflow = false;
        }
    }

    /**
     * True when slot dataIdx starts a header span at level itemIdx. The innermost level starts one
     * at every slot, and other levels at value keys (those holding the axis letter) but not at
     * subtotal keys. Callers check for an open span first, so an open span is not restarted.
     */
    public final boolean isSpanStart( String axis, String[] refs, int itemIdx, int dataIdx, int itemCount ) {
        int axisCount = 0;
        if ( axis.equals( "C" ) ) {
            axisCount = colCount;
        } else if ( axis.equals( "R" ) ) {
            axisCount = rowCount;
        }

        String k_key = refs[dataIdx];

        if ( itemIdx == axisCount - 1 ) {
            return true;
        }
        if ( k_key.indexOf( axis ) != -1 ) {
            return true;
        }
        return false;
    }

    /**
     * Callers treat true as "the span continues". That is so when the slot is not the last data
     * item of its key position, or when its value key is followed by a key with the same value
     * number. itemCount is the slot's data-item offset.
     */
    public final boolean isSpanEnd( String axis, String[] refs, int itemIdx, int dataIdx, int itemCount ) {
        String refterm = refs[dataIdx];
        int iMax = 1;
        if ( axis.equals( "C" ) ) {
            if ( layout.isDataInColumns() )
                iMax = dataCount;
        } else if ( axis.equals( "R" ) && layout.isDataInRows() ) {
            iMax = dataCount;
        }
        if ( iMax - 1 != itemCount ) {
            return true;
        }

        if ( ( refterm.indexOf( axis ) != -1 ) && ( dataIdx < refs.length - 1 ) ) {
            String nterm = refs[dataIdx + 1];
            if ( nterm.indexOf( axis ) != -1 && axisNumber( refterm ) == axisNumber( nterm ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callers treat true as "the span closes here", always on the last data item of the key
     * position. That is so for a value key that ends the axis or is followed by a subtotal key or
     * a different value number, and for any non-value key at the innermost level.
     */
    public final boolean isSpanBody( String axis, String[] refs, int itemIdx, int dataIdx, int itemCount ) {
        int iMax = 0;
        String refterm = refs[dataIdx];
        int eMax = 1;
        if ( axis.equals( "C" ) ) {
            if ( layout.isDataInColumns() )
                eMax = dataCount;
            iMax = colCount;
        } else if ( axis.equals( "R" ) ) {
            if ( layout.isDataInRows() )
                eMax = dataCount;
            iMax = rowCount;
        }

        if ( refterm.indexOf( axis ) != -1 ) {
            if ( dataIdx == refs.length - 1 ) {
                if ( eMax - 1 == itemCount ) {
                    return true;
                }
            } else {
                String nterm = refs[dataIdx + 1];
                if ( nterm.indexOf( "H" ) != -1 ) {
                    if ( eMax - 1 == itemCount ) {
                        return true;
                    }
                } else if ( axisNumber( refterm ) != axisNumber( nterm ) && eMax - 1 == itemCount ) {
                    return true;
                }
            }
        } else if ( itemIdx == iMax - 1 && eMax - 1 == itemCount ) {
            return true;
        }
        return false;
    }

    /**
     * Draws each nested element of a section at the current y. ReportPage elements get an empty
     * filter when they have field indexes and null otherwise; ReportBand and other elements use
     * their own drawPage calls.
     */
    private void drawBlock( ReportContext ctx, Graphics2D graphics, ReportSection section, boolean hd, double zv, int x, int y ) {
        for ( int i = 0; i < section.getElementCount(); i++ ) {
            ReportComponent element = section.getElement( i );
            if ( element instanceof ReportPage ) {
                ReportPage chart = ( ReportPage )element;
                if ( chart.getFieldIndexes().size() > 0 ) {
                    Vector vector = new Vector();
                    chart.drawPage( ctx, graphics, printTop + yPos, hd, vector, zv, x, y );
                } else {
                    chart.drawPage( ctx, graphics, printTop + yPos, hd, null, zv, x, y );
                }
            } else if ( element instanceof ReportBand ) {
                ReportBand band = ( ReportBand )element;
                band.drawPage( ctx, graphics, printTop + yPos, hd, null, zv, x, y, false );
            } else {
                element.drawPage( ctx, graphics, printTop + yPos, hd, zv, 0, 0 );
            }
        }
    }

    @Override
    public final boolean equals( ReportComponent re ) {
        if ( !super.equals( re ) )
            return false;
        CrossTabComponent that = ( CrossTabComponent )re;
        if ( nested != that.nested )
            return false;
        if ( !rowFields.equals( that.rowFields ) )
            return false;
        return colFields.equals( that.colFields );
    }

    /**
     * Builds a new CrossLayout from the CM items in section order: one AxisField per CRCOLUMN,
     * CRROW and CRDATA item. The subtotal flags of column and row fields are taken from the item
     * sizes and their sum headers. The data orientation comes from the data items' x positions, a
     * sized title overrides it, and finally the items of each kind are counted.
     */
    public final void initLayout() {
        boolean titleExists = false;
        boolean dataInColumns = true;
        boolean dataInRows = false;
        int dataItemCount = 0;
        int dataX = 0;
        int titleX = 0;
        Point headerEnd = null;

        layout = new CrossLayout();
        Vector colItems = new Vector();
        Vector rowItems = new Vector();
        Vector dataItems = new Vector();
        ReportSection cm = getSection( "CM" );
        String datafield = "";
        String sType = "";

        for ( int i = 0; i < cm.getItemCount(); i++ ) {
            ReportItem decorator = cm.getItem( i );

            // datafield carries over from the last ColumnItem seen, so an axis field gets its own
            // item's column name when that item is a ColumnItem.
            if ( decorator instanceof ColumnItem ) {
                datafield = ( ( ColumnItem )decorator ).getColumnName();
            }
            boolean showSub = true;
            boolean isShow = false;
            boolean isColor = false;
            if ( decorator instanceof CRColumnItem ) {
                CRColumnItem colItem = ( CRColumnItem )decorator;
                sType = colItem.getSort();

                // A column field with nonzero height gets showSub false. isShow is set when its
                // sum header has width, and isColor when the field starts to the right of that sum
                // header.
                if ( colItem.getHeight() > 0 ) {
                    showSub = false;
                    CRSumHeaderItem ci = ( CRSumHeaderItem )findSumHeader( colItem.getType() + colItem.getIndex() );
                    if ( ci != null && ci.getWidth() > 0 ) {
                        isShow = true;
                        if ( colItem.getStartXPos() > ci.getStartXPos() ) {
                            isColor = true;
                        }
                    }
                }
                colItems.add( new AxisField( datafield, showSub, isShow, isColor, sType ) );
            } else if ( decorator instanceof CRRowItem ) {
                CRRowItem rowItem = ( CRRowItem )decorator;
                sType = rowItem.getSort();
                // Row fields follow the same rules using width, with the sum header's height and y
                // position.
                if ( rowItem.getWidth() > 0 ) {
                    showSub = false;
                    CRSumHeaderItem ci = ( CRSumHeaderItem )findSumHeader( rowItem.getType() + rowItem.getIndex() );
                    if ( ci != null && ci.getHeight() > 0 ) {
                        isShow = true;
                        if ( rowItem.getStartYPos() > ci.getStartYPos() ) {
                            isColor = true;
                        }
                    }
                }
                rowItems.add( new AxisField( datafield, showSub, isShow, isColor, sType ) );
            } else if ( decorator instanceof CRDataItem ) {

                dataItems.add( new AxisField( datafield, showSub, isShow, isColor, sType ) );

                // The first data item fixes dataX. A later one at another x puts the data in
                // columns and one at the same x puts it in rows; columns is the default.
                if ( dataItemCount == 0 ) {
                    dataX = decorator.getStartPoint().x;
                    int dataY = decorator.getStartPoint().y;
                    dataItemCount++;
                } else if ( dataX != decorator.getStartPoint().x ) {
                    dataInColumns = true;
                    dataInRows = false;
                } else {
                    dataInRows = true;
                    dataInColumns = false;
                }

            } else if ( decorator instanceof CRTitleItem ) {
                // A zero-sized title does not count as a title, and its expressions are cleared.
                if ( ( decorator.getWidth() > 0 ) && ( decorator.getHeight() > 0 ) ) {
                    titleExists = true;
                    titleX = decorator.getStartPoint().x;
                    int titleY = decorator.getStartPoint().y;
                } else {
                    decorator.getExpressions().clear();
                }

            } else if ( decorator instanceof CRHeaderItem ) {
                headerEnd = decorator.getEndPoint();
            }
        }
        // A sized title left of the header's right edge puts the data in rows; otherwise the data
        // goes in columns.
        if ( titleExists && dataItemCount == 1 ) {
            if ( titleX < headerEnd.x ) {
                dataInRows = true;
                dataInColumns = false;
            } else {
                dataInRows = false;
                dataInColumns = true;
            }
        }

        layout.setColumns( colItems );
        layout.setRows( rowItems );
        layout.setData( dataItems );
        layout.setTitleVisible( titleExists );
        layout.setDataInColumns( dataInColumns );
        layout.setDataInRows( dataInRows );

        colCount = countColumns();
        rowCount = countRows();
        dataCount = countData();

    }

    /**
     * Builds the layout on first use. Afterwards it only rebinds each field's expression, by
     * position, to the column name of its current CM item.
     */
    public final void refreshNames() {
        if ( layout == null ) {
            initLayout();
        } else {
            Vector columnItems = layout.getColumns();
            for ( int i = 0; i < columnItems.size(); i++ )
                ( ( AxisField )columnItems.get( i ) )
                        .setExpression( nthItem( "CRCOLUMN", i ).getColumnName() );
            Vector rowItems = layout.getRow();
            for ( int i = 0; i < rowItems.size(); i++ )
                ( ( AxisField )rowItems.get( i ) )
                        .setExpression( nthItem( "CRROW", i ).getColumnName() );
            Vector cellItems = layout.getData();
            for ( int i = 0; i < cellItems.size(); i++ )
                ( ( AxisField )cellItems.get( i ) )
                        .setExpression( nthItem( "CRDATA", i ).getColumnName() );
        }
    }

    /**
     * Creates or updates the CRTITLE items in CM. The first pass puts one title per data item
     * beside each header of the data axis (its sum headers and last level), splitting the header's
     * length among the data items. The second pass puts one title beside each header of the other
     * axis. Titles with the same reference and index are reused and moved. With a visible title,
     * the corner header grows by the title size and the other items shift to make room.
     */
    public final void buildTitles( ReportContext ctx ) {
        String combine = "";
        ReportSection sCol = getSection( "CM" );
        int lastRow = 0;
        int firstY = 0;
        int firstX = 0;
        int h = 0;
        int w = 0;
        int lastY = 0;
        int lastX = 0;

        Vector cellItems = layout.getData();
        ReportItem header = nthItem( "CRHEADER", -1 );
        if ( layout.isDataInRows() ) {
            combine = "CRROW";
            lastRow = rowCount - 1;
        } else if ( layout.isDataInColumns() ) {
            combine = "CRCOLUMN";
            lastRow = colCount - 1;
        }

        int tempH = 0;
        int tempW = 0;
        for ( int i = 0; i < items.size(); i++ ) {
            ReportItem item = ( ReportItem )items.elementAt( i );
            if ( item.getType().equals( "CRTITLE" ) && item.getWidth() != 0 && item.getHeight() != 0 ) {
                tempW = item.getWidth();
                tempH = item.getHeight();
                break;
            }
        }

        ReportItem tempItem = nthItem( combine, lastRow );
        Vector titles = headersOf( combine );
        titles.addElement( tempItem );
        if ( layout.isTitleVisible() ) {
            if ( layout.isDataInRows() ) {
                tempH = tempItem.getHeight();
            } else if ( layout.isDataInColumns() ) {
                tempW = tempItem.getWidth();
            }
        }
        if ( tempW == 0 ) {
            tempW = tempItem.getWidth();
        }
        if ( tempH == 0 ) {
            tempH = tempItem.getHeight();
        }
        if ( layout.isTitleVisible() ) {
            if ( layout.isDataInRows() ) {
                header.setWidth( header.getWidth() + tempW );
                shiftRight( tempW );
            } else if ( layout.isDataInColumns() ) {
                header.setHeight( header.getHeight() + tempH );
                shiftDown( tempH );
            }
        }

        for ( int i = 0; i < titles.size(); i++ ) {
            ReportItem item = ( ReportItem )titles.elementAt( i );
            if ( layout.isDataInRows() ) {
                tempH = item.getHeight();
                lastX = item.getEndPoint().x;
                lastY = item.getStartPoint().y;
                // Example: a header 50 high with 3 data items gives titles of 16, 16 and 50 - 32 =
                // 18.
                firstY = tempH / dataCount;
                firstX = tempW;
            } else if ( layout.isDataInColumns() ) {
                tempW = item.getWidth();
                lastX = item.getStartPoint().x;
                lastY = item.getEndPoint().y;
                firstX = tempW / dataCount;
                firstY = tempH;
            }

            Color foreground = item.getForeground();
            Color background = item.getBackground();
            item.getFont();

            // The reference is the type plus index, and for a sum header also its own reference,
            // e.g. "CRROW1".
            String value = item.getType();
            if ( value.equals( "CRSUMHEADER" ) ) {
                value = value + ( ( CRSumHeaderItem )item ).getIndex() + ( ( CRSumHeaderItem )item ).getRefitem();
            } else if ( value.equals( "CRROW" ) ) {
                value = value + ( ( CRRowItem )item ).getIndex();
            } else if ( value.equals( "CRCOLUMN" ) ) {
                value = value + ( ( CRColumnItem )item ).getIndex();
            }

            for ( int k = 0; k < dataCount; k++ ) {
                CRTitleItem ti = null;
                String tName = ( ( AxisField )cellItems.elementAt( k ) ).getExpression();
                if ( k == 0 ) {
                    w = firstX;
                    h = firstY;
                } else if ( k == dataCount - 1 ) {
                    if ( layout.isDataInRows() ) {
                        lastY += firstY;
                        h = tempH - ( firstY * ( dataCount - 1 ) );
                    } else if ( layout.isDataInColumns() ) {
                        lastX += firstX;
                        w = tempW - ( firstX * ( dataCount - 1 ) );
                    }
                } else if ( layout.isDataInRows() ) {
                    lastY += firstY;
                } else if ( layout.isDataInColumns() ) {
                    lastX += firstX;
                }

                // Hidden titles keep their position but get zero width with data in rows, or zero
                // height with data in columns.
                if ( !layout.isTitleVisible() ) {
                    if ( layout.isDataInRows() ) {
                        w = 0;
                    } else if ( layout.isDataInColumns() ) {
                        h = 0;
                    }
                }
                int startX = lastX;
                int startY = lastY;
                int endX = startX + w;
                int endY = startY + h;

                for ( int j = 0; j < items.size(); j++ ) {
                    ReportItem all = ( ReportItem )items.elementAt( j );
                    if ( all.getType().equals( "CRTITLE" ) && ( ( CRTitleItem )all ).getRefitem().equals( value )
                            && ( ( CRTitleItem )all ).getIndex() == k ) {
                        ti = ( CRTitleItem )all;
                        break;
                    }
                }

                if ( ti == null ) {
                    String id = "CRTITLE" + ctx.nextId();
                    ti = new CRTitleItem( "CRTITLE", id, new Point( startX, startY ), new Point( endX, endY ), foreground,
                            new Hashtable(), true, background, true, tName, null, 0, 0, false, false, 0, 0, 0, "", "", "",
                            "", 0, k, value, false, "", new Hashtable(), "REPORT", "H", createBorders() );
                    putItem( sCol, ti );
                } else {
                    if ( ti.getValue().equals( "" ) ) {
                        ti.setValue( tName );
                    }
                    ti.setStartPoint( new Point( startX, startY ) );
                    ti.setWidth( endX - startX );
                    ti.setHeight( endY - startY );
                    putItem( sCol, ti );
                }

                if ( !layout.isTitleVisible() ) {
                    ti.setVisible( false );
                } else {
                    ti.setVisible( true );
                }
            }
        }

        if ( layout.isDataInRows() ) {
            combine = "CRCOLUMN";
            lastRow = colCount - 1;
        } else if ( layout.isDataInColumns() ) {
            combine = "CRROW";
            lastRow = rowCount - 1;
        }

        titles.removeAllElements();
        ReportItem baseTemplate = nthItem( combine, lastRow );
        Vector baseTitles = headersOf( combine );
        baseTitles.addElement( baseTemplate );

        int endY = 0;
        int endX = 0;
        int startY = 0;
        int startX = 0;
        for ( int i = 0; i < baseTitles.size(); i++ ) {
            CRTitleItem ti = null;
            ReportItem baseItem = ( ReportItem )baseTitles.elementAt( i );
            Color fcolor = baseItem.getForeground();
            Color bcolor = baseItem.getBackground();
            baseItem.getFont();

            String value = baseItem.getType();
            if ( value.equals( "CRSUMHEADER" ) ) {
                value = value + ( ( CRSumHeaderItem )baseItem ).getIndex() + ( ( CRSumHeaderItem )baseItem ).getRefitem();
            } else if ( value.equals( "CRROW" ) ) {
                value = value + ( ( CRRowItem )baseItem ).getIndex();
            } else if ( value.equals( "CRCOLUMN" ) ) {
                value = value + ( ( CRColumnItem )baseItem ).getIndex();
            }
            String name = "";
            if ( layout.isDataInRows() ) {
                startX = baseItem.getStartPoint().x;
                startY = baseItem.getEndPoint().y;
                endX = startX + baseItem.getWidth();
                endY = startY;
            } else if ( layout.isDataInColumns() ) {
                startX = baseItem.getEndPoint().x;
                startY = baseItem.getStartPoint().y;
                endX = startX;
                endY = startY + baseItem.getHeight();
            }

            for ( int j = 0; j < items.size(); j++ ) {
                ReportItem allItem = ( ReportItem )items.elementAt( j );
                if ( allItem.getType().equals( "CRTITLE" ) && ( ( CRTitleItem )allItem ).getRefitem().equals( value )
                        && ( ( CRTitleItem )allItem ).getIndex() == 0 ) {
                    ti = ( CRTitleItem )allItem;
                    break;
                }
            }

            if ( ti == null ) {
                String id = "CRTITLE" + ctx.nextId();
                CRTitleItem created = new CRTitleItem( "CRTITLE", id, new Point( startX, startY ), new Point( endX, endY ), fcolor,
                        new Hashtable(), true, bcolor, true, name, null, 0, 0, false, false, 0, 0, 0, "", "", "", "",
                        0, 0, value, false, "", new Hashtable(), "REPORT", "H", createBorders() );
                putItem( sCol, created );
                created.setBorder( true );
            } else {
                ti.setStartPoint( new Point( startX, startY ) );
                ti.setWidth( endX - startX );
                ti.setHeight( endY - startY );
                putItem( sCol, ti );
                // A reused title left without width or height loses its expressions.
                if ( ti.getWidth() < 1 || ti.getHeight() < 1 ) {
                    ti.getExpressions().clear();
                }
            }
        }
    }

    /** Adds a title item to the section unless it already holds it. */
    private void putItem( ReportSection section, ReportItem item ) {
        if ( section.indexOfItem( item ) < 0 ) {
            section.addItem( item );
        }
    }

    /**
     * Returns the CRTITLE whose index is spanOffset and whose reference equals index. When none
     * matches, the last item scanned is returned, or null for an empty section.
     */
    public final ReportItem findTitle( String index, int spanOffset ) {
        ReportSection cm = getSection( "CM" );
        ReportItem item = null;

        try {
            for ( int i = 0; i < cm.getItemCount(); i++ ) {
                item = cm.getItem( i );

                if ( item instanceof CRTitleItem && ( ( CRTitleItem )item ).getIndex() == spanOffset
                        && ( ( CRTitleItem )item ).getRefitem().equals( index ) ) {
                    return item;
                }
            }
            return item;
        } catch ( Exception exp ) {
            return item;
        }
    }

    /**
     * Finds the CRDATA or CRSUM item for row key r, column key c and data item index. Each key is
     * turned into its header item with itemFor and then into a reference such as "CRROW1" or
     * "CRSUMHEADER0", which must equal the item's row and column references. Returns null when
     * nothing matches.
     */
    public final ReportItem findDataItem( String r, String c, int index ) {
        ReportItem titem = itemFor( "CRROW", r );
        ReportItem titem2 = itemFor( "CRCOLUMN", c );

        String aC = "";
        String aR = "";
        if ( titem instanceof CRRowItem ) {
            aC = titem.getType() + ( ( CRRowItem )titem ).getIndex();
        } else if ( titem instanceof CRSumHeaderItem ) {
            aC = titem.getType() + ( ( CRSumHeaderItem )titem ).getIndex();
        }

        if ( titem2 instanceof CRColumnItem ) {
            aR = titem2.getType() + ( ( CRColumnItem )titem2 ).getIndex();
        } else if ( titem2 instanceof CRSumHeaderItem ) {
            aR = titem2.getType() + ( ( CRSumHeaderItem )titem2 ).getIndex();
        }

        ReportSection cm = getSection( "CM" );
        for ( int i = 0; i < cm.getItemCount(); i++ ) {
            ReportItem item = cm.getItem( i );
            if ( item instanceof CRDataItem ) {
                if ( ( ( CRDataItem )item ).getCRefitem().equals( aR ) && ( ( CRDataItem )item ).getRRefitem().equals( aC )
                        && ( ( CRDataItem )item ).getIndex() == index ) {
                    return item;
                }
            } else if ( item instanceof CRSumItem && ( ( CRSumItem )item ).getCRefitem().equals( aR )
                    && ( ( CRSumItem )item ).getRRefitem().equals( aC ) && ( ( CRSumItem )item ).getIndex() == index ) {
                return item;
            }
        }

        return null;
    }

    public final Vector dataAndSumItems() {
        Vector nItems = new Vector();
        ReportItem item;

        ReportSection cm = getSection( "CM" );
        for ( int i = 0; i < cm.getItemCount(); i++ ) {
            item = cm.getItem( i );
            if ( ( item instanceof CRDataItem ) || ( item instanceof CRSumItem ) ) {
                nItems.addElement( item );
            }
        }

        return nItems;
    }

    /**
     * The CRCOLUMN or CRROW items for each level, in level order; other kinds give an empty list.
     */
    public final Vector itemsOfKind( String kind ) {
        Vector nItems = new Vector();
        int cc = 0;

        if ( kind.equals( "CRCOLUMN" ) ) {
            cc = colCount;
        } else if ( kind.equals( "CRROW" ) ) {
            cc = rowCount;
        }

        for ( int i = 0; i < cc; i++ ) {
            nItems.addElement( nthItem( kind, i ) );
        }

        return nItems;
    }

    /**
     * The sum headers attached to the levels of an axis, skipping levels that have none.
     */
    public final Vector headersOf( String kind ) {
        Vector nItems = new Vector();

        if ( kind.equals( "CRCOLUMN" ) ) {
            for ( int i = 0; i < colCount; i++ ) {
                CRColumnItem item2 = ( CRColumnItem )nthItem( "CRCOLUMN", i );
                CRSumHeaderItem item = ( CRSumHeaderItem )findSumHeader( item2.getType() + item2.getIndex() );
                if ( item != null )
                    nItems.add( item );
            }

        } else if ( kind.equals( "CRROW" ) ) {
            for ( int i = 0; i < rowCount; i++ ) {
                CRRowItem item2 = ( CRRowItem )nthItem( "CRROW", i );
                CRSumHeaderItem item = ( CRSumHeaderItem )findSumHeader( item2.getType() + item2.getIndex() );
                if ( item != null )
                    nItems.add( item );
            }
        }

        return nItems;
    }

    /**
     * Moves the column headers, their sum headers and all data and sum items right by wid, keeping
     * their sizes.
     */
    public final void shiftRight( int wid ) {
        ReportItem item;
        String kind = "CRCOLUMN";

        Vector items = itemsOfKind( kind );
        for ( int i = 0; i < items.size(); i++ ) {
            item = ( ReportItem )items.elementAt( i );
            int lastX = item.getStartPoint().x + wid;
            int lastY = item.getStartPoint().y;
            int w = item.getWidth();
            int h = item.getHeight();
            item.setStartPoint( new Point( lastX, lastY ) );
            item.setWidth( w );
            item.setHeight( h );
        }

        items = headersOf( kind );
        for ( int i = 0; i < items.size(); i++ ) {
            item = ( ReportItem )items.elementAt( i );
            int lastX = item.getStartPoint().x + wid;
            int lastY = item.getStartPoint().y;
            int w = item.getWidth();
            int h = item.getHeight();
            item.setStartPoint( new Point( lastX, lastY ) );
            item.setWidth( w );
            item.setHeight( h );
        }

        items = dataAndSumItems();
        for ( int i = 0; i < items.size(); i++ ) {
            item = ( ReportItem )items.elementAt( i );
            int lastX = item.getStartPoint().x + wid;
            int lastY = item.getStartPoint().y;
            int w = item.getWidth();
            int h = item.getHeight();
            item.setStartPoint( new Point( lastX, lastY ) );
            item.setWidth( w );
            item.setHeight( h );
        }
    }

    /**
     * The same move downwards by hei, for the row headers, their sum headers and the data and sum
     * items.
     */
    public final void shiftDown( int hei ) {
        ReportItem item;

        String kind = "CRROW";

        Vector items = itemsOfKind( kind );
        for ( int i = 0; i < items.size(); i++ ) {
            item = ( ReportItem )items.elementAt( i );
            int lastX = item.getStartPoint().x;
            int lastY = item.getStartPoint().y + hei;
            int w = item.getWidth();
            int h = item.getHeight();
            item.setStartPoint( new Point( lastX, lastY ) );
            item.setWidth( w );
            item.setHeight( h );
        }

        items = headersOf( kind );
        for ( int i = 0; i < items.size(); i++ ) {
            item = ( ReportItem )items.elementAt( i );
            int lastX = item.getStartPoint().x;
            int lastY = item.getStartPoint().y + hei;
            int w = item.getWidth();
            int h = item.getHeight();
            item.setStartPoint( new Point( lastX, lastY ) );
            item.setWidth( w );
            item.setHeight( h );
        }

        items = dataAndSumItems();
        for ( int i = 0; i < items.size(); i++ ) {
            item = ( ReportItem )items.elementAt( i );
            int lastX = item.getStartPoint().x;
            int lastY = item.getStartPoint().y + hei;
            int w = item.getWidth();
            int h = item.getHeight();
            item.setStartPoint( new Point( lastX, lastY ) );
            item.setWidth( w );
            item.setHeight( h );
        }
    }

    /**
     * The n-th item of kind in CM order, counting from 0; CRHEADER returns the first header and
     * ignores n. Returns null when there is none, when the kind is unknown, or on an exception.
     */
    public final ReportItem nthItem( String kind, int n ) {
        try {
            ReportSection cm = getSection( "CM" );
            int c = 0;

            if ( kind.equals( "CRHEADER" ) ) {
                for ( int i = 0; i < cm.getItemCount(); i++ ) {
                    ReportItem item = cm.getItem( i );
                    if ( item instanceof CRHeaderItem ) {
                        return item;
                    }
                }
                return null;
            }
            if ( kind.equals( "CRCOLUMN" ) ) {
                for ( int i = 0; i < cm.getItemCount(); i++ ) {
                    ReportItem item = cm.getItem( i );
                    if ( item instanceof CRColumnItem ) {
                        if ( c == n ) {
                            return item;
                        }
                        c++;
                    }
                }
                return null;
            }
            if ( kind.equals( "CRROW" ) ) {
                for ( int i = 0; i < cm.getItemCount(); i++ ) {
                    ReportItem item = cm.getItem( i );
                    if ( item instanceof CRRowItem ) {
                        if ( c == n ) {
                            return item;
                        }
                        c++;
                    }
                }
                return null;
            }
            if ( kind.equals( "CRDATA" ) ) {
                for ( int i = 0; i < cm.getItemCount(); i++ ) {
                    ReportItem item = cm.getItem( i );
                    if ( item instanceof CRDataItem ) {
                        if ( c == n ) {
                            return item;
                        }
                        c++;
                    }
                }
                return null;
            }
            if ( kind.equals( "CRSUMHEADER" ) ) {
                for ( int i = 0; i < cm.getItemCount(); i++ ) {
                    ReportItem item = cm.getItem( i );
                    if ( item instanceof CRSumHeaderItem ) {
                        if ( c == n ) {
                            return item;
                        }
                        c++;
                    }
                }
            }

            return null;
        } catch ( Exception e ) {
            return null;
        }
    }

    /**
     * Header item for a key: a value key (holding C or R) gives the axis item of its level, and an
     * "H<level>" key the sum header of that level's item. Example: "4C1" gives the item of kind at
     * index 1.
     */
    public final ReportItem itemFor( String kind, String dataRef ) {
        int cP = 0;
        int rP = 0;
        int hP = 0;

        if ( ( cP = dataRef.indexOf( "C" ) ) != -1 ) {
            return nthItem( kind, parseIndex( dataRef ) );
        }
        if ( ( rP = dataRef.indexOf( "R" ) ) != -1 ) {
            return nthItem( kind, parseIndex( dataRef ) );
        }
        if ( ( hP = dataRef.indexOf( "H" ) ) != -1 ) {
            return headerFor( kind, parseIndex( dataRef ) );
        }

        return null;
    }

    /**
     * Number before the axis letter, e.g. 4 for "4C1"; subtotal keys give 0.
     */
    public final int axisNumber( String key ) {
        int cP = 0;
        int rP = 0;
        int j = 0;

        if ( ( cP = key.indexOf( "C" ) ) != -1 ) {
            j = Integer.parseInt( key.substring( 0, cP ) );
        } else if ( ( rP = key.indexOf( "R" ) ) != -1 ) {
            j = Integer.parseInt( key.substring( 0, rP ) );
        }

        return j;
    }

    /**
     * Index of a key's value within the distinct values of field index: the key number modulo
     * their count, so "4C1" with 3 values gives 1. Without distinct values the result is 0.
     */
    public final int itemPosition( String key, int index ) {
        int axis = axisNumber( key );
        Vector axisFields = null;
        if ( key.indexOf( "C" ) != -1 ) {
            axisFields = layout.getColumns();
        } else if ( key.indexOf( "R" ) != -1 ) {
            axisFields = layout.getRow();
        }
        AxisField field = ( AxisField )axisFields.elementAt( index );
        if ( field.getDistinctValues() == null ) { return 0; }
        return axis % ( field.getDistinctValues().size() );
    }

    /**
     * Level after the letter: 1 for "4C1" and for "H1".
     */
    public final int parseIndex( String key ) {
        int cP = 0;
        int rP = 0;
        int hP = 0;
        int j = 0;

        if ( ( cP = key.indexOf( "C" ) ) != -1 ) {
            j = Integer.parseInt( key.substring( cP + 1, key.length() ) );
        } else if ( ( rP = key.indexOf( "R" ) ) != -1 ) {
            j = Integer.parseInt( key.substring( rP + 1, key.length() ) );
        } else if ( ( hP = key.indexOf( "H" ) ) != -1 ) {
            j = Integer.parseInt( key.substring( hP + 1, key.length() ) );
        }

        return j;
    }

    /**
     * First sum header whose reference equals dRef, e.g. "CRCOLUMN0"; null when there is none.
     */
    public final ReportItem findSumHeader( String dRef ) {
        ReportSection cm = getSection( "CM" );
        for ( int i = 0; i < cm.getItemCount(); i++ ) {
            ReportItem item = cm.getItem( i );

            if ( ( item instanceof CRSumHeaderItem ) && dRef.equals( ( ( CRSumHeaderItem )item ).getRefitem() ) ) {
                return item;
            }
        }

        return null;
    }

    /**
     * Sum header of the n-th item of kind; null when there is none or the lookup throws.
     */
    public final ReportItem headerFor( String kind, int n ) {
        ReportItem item = nthItem( kind, n );
        String iS = "";

        try {
            if ( item instanceof CRColumnItem ) {
                iS = item.getType() + ( ( CRColumnItem )item ).getIndex();
            } else if ( item instanceof CRRowItem ) {
                iS = item.getType() + ( ( CRRowItem )item ).getIndex();
            }

            return findSumHeader( iS );
        } catch ( Exception exp ) {
            return null;
        }
    }

    /**
     * Number of CRCOLUMN items in CM, which is the number of column levels.
     */
    public final int countColumns() {
        ReportSection cm = getSection( "CM" );
        int cc = 0;

        for ( int i = 0; i < cm.getItemCount(); i++ ) {
            if ( cm.getItem( i ) instanceof CRColumnItem ) {
                cc++;
            }
        }

        return cc;
    }

    public final int countRows() {
        ReportSection cm = getSection( "CM" );
        int rc = 0;

        for ( int i = 0; i < cm.getItemCount(); i++ ) {
            if ( cm.getItem( i ) instanceof CRRowItem ) {
                rc++;
            }
        }

        return rc;
    }

    public final int countData() {
        ReportSection cm = getSection( "CM" );
        int dc = 0;

        for ( int i = 0; i < cm.getItemCount(); i++ ) {
            if ( cm.getItem( i ) instanceof CRDataItem ) {
                dc++;
            }
        }

        return dc;
    }

    // Builds the header keys: "<n>C<level>" / "<n>R<level>" for values, "H<level>" for subtotal slots.
    public final void buildAxisLabels() {
        // Column keys are filled at the innermost level first. Leaf positions there are numbered
        // 0, 1, 2 and so on across the whole axis, and subtotal positions become H keys.
        colKeys = new String[colCount][measureAxis( "COLUMN" )];
        rowKeys = new String[rowCount][measureAxis( "ROW" )];
        int id = 0;
        int idRepeat = layout.getRepeatCount( "CRCOLUMN", colCount - 1 );
        for ( int i = colLevels.length - 1; i >= 0; i-- ) {
            Vector cLevel = colLevels[i];
            for ( int j = 0; j < cLevel.size(); j++ ) {
                String key;
                if ( i == colLevels.length - 1 ) {
                    if ( id == idRepeat )
                        id = 0;
                    key = j + "C" + ( i - 1 );
                    id++;
                } else {
                    key = "H" + i;
                }
                colKeys[colCount - 1][( ( Integer )cLevel.elementAt( j ) ).intValue() - 1] = key;
            }
        }

        // Each outer level copies the inner row of keys and renames every key whose last digit is
        // the inner level, that level's subtotal keys included, to the outer value number, which
        // advances every colRepeats[i + 1] positions. With 2 outer and 3 inner values and
        // subtotals after, level 1 reads 0C1 1C1 2C1 H1 3C1 4C1 5C1 H1 H0. Level 0 reads 0C0 four
        // times, 1C0 four times, then H0.
        for ( int i = colCount - 2; i >= 0; i-- ) {
            int cKey = 0;
            String[] tmps = colKeys[i + 1];
            int iCount = 0;
            for ( int j = 0; j < tmps.length; j++ ) {
                String key = tmps[j];
                if ( Integer.parseInt( key.substring( key.length() - 1, key.length() ) ) == i + 1 ) {
                    key = cKey + "C" + i;
                    if ( iCount == colRepeats[i + 1] - 1 ) {
                        cKey++;
                        iCount = 0;
                    } else {
                        iCount++;
                    }
                }
                colKeys[i][j] = key;
            }
        }

        // Row keys are built in the same way.
        int rowPlus = 0;
        int rowRepeat = layout.getRepeatCount( "CRROW", rowCount - 1 );
        for ( int i = rowLevels.length - 1; i >= 0; i-- ) {
            Vector cLevel = rowLevels[i];
            for ( int j = 0; j < cLevel.size(); j++ ) {
                String key;
                if ( i == rowLevels.length - 1 ) {
                    if ( rowPlus == rowRepeat )
                        rowPlus = 0;
                    key = j + "R" + ( i - 1 );
                    rowPlus++;
                } else {
                    key = "H" + i;
                }
                rowKeys[rowCount - 1][( ( Integer )cLevel.elementAt( j ) ).intValue() - 1] = key;
            }
        }

        int rowKey = 0;
        for ( int i = rowCount - 2; i >= 0; i-- ) {
            String[] tmps = rowKeys[i + 1];
            int iCount = 0;
            for ( int j = 0; j < tmps.length; j++ ) {
                String key = tmps[j];
                if ( Integer.parseInt( key.substring( key.length() - 1, key.length() ) ) == i + 1 ) {
                    key = rowKey + "R" + i;
                    if ( iCount == rowRepeats[i + 1] - 1 ) {
                        rowKey++;
                        iCount = 0;
                    } else {
                        iCount++;
                    }
                }
                rowKeys[i][j] = key;
            }
        }
    }

    /**
     * Total height of column header levels 0 to col - 1; rowsWidth below sums row header widths
     * the same way.
     */
    public final int columnsHeight( int col ) {
        int height = 0;
        for ( int i = 0; i < col; i++ ) {
            height += nthItem( "CRCOLUMN", i ).getHeight();
        }
        return height;
    }

    public final int rowsWidth( int row ) {
        int width = 0;
        for ( int i = 0; i < row; i++ ) {
            width += nthItem( "CRROW", i ).getWidth();
        }
        return width;
    }

    public final boolean hasTitle() {
        ReportSection cm = getSection( "CM" );
        for ( int i = 0; i < cm.getItemCount(); i++ ) {
            if ( cm.getItem( i ) instanceof CRTitleItem ) {
                return true;
            }
        }
        return false;
    }

    public final void setPageBreak( boolean pb ) {
        pageBreak = pb;
    }

    public final boolean isPageBreak() {
        return pageBreak;
    }

    /**
     * Chooses the rows the grid is built from, then fills cells. A null filter takes all rows. A
     * non-empty filter, with isMaster false, takes the data rows of the first group whose first
     * data row matches each filter value against the column grouping fields in order, and stops at
     * the next group. An empty filter changes nothing.
     */
    public final void filterRows( ReportContext ctx, Vector dataFilter, boolean prop, boolean isMaster ) {

        if ( dataFilter == null ) {
            expressionRows = ( Vector )elementRows.clone();
            fillCells( !prop, ctx );
        } else if ( dataFilter.size() != 0 ) {
            expressionRows = new Vector();
            for ( int i = 0; i < elementRows.size(); i++ ) {

                Vector vec = ( Vector )elementRows.elementAt( i );

                if ( ( ( String )vec.elementAt( 0 ) ).equals( "BND" ) ) {
                    if ( isMaster )
                        break;

                    // Skips to the first row after the BND that holds values; running off the end
                    // stops the scan.
                    int k = i;
                    try {
                        for ( ; ( ( Vector )elementRows.elementAt( k ) ).size() <= 1; k++ ) {
                        }
                    } catch ( Exception exp ) {
                        break;
                    }
                    Vector vec2 = ( Vector )elementRows.elementAt( k );
                    boolean ok = true;

                    for ( int j = 0; j < dataFilter.size(); j++ ) {
                        // Filter value j is compared with the value of colFields[j] in that row,
                        // at the 1-based position from fieldIndex.
                        if ( !( ( String )dataFilter.elementAt( j ) ).equals( ( String )vec2.elementAt( fieldIndex( ctx, ( String )colFields.elementAt( j ) ) ) ) )
                            ok = false;
                    }
                    if ( ok )
                        isMaster = true;
                }

                if ( isMaster && !( ( String )vec.elementAt( 0 ) ).equals( "BND" ) ) {
                    expressionRows.add( vec );
                }
            }
            fillCells( !prop, ctx );
        }

    }

    public final void setNested( boolean nested ) {
        this.nested = nested;
    }

    /**
     * A fresh BorderStyle for each of the eight border keys handed to new title items.
     */
    public final Hashtable createBorders() {
        Hashtable type = new Hashtable();
        type.put( "T", new BorderStyle() );
        type.put( "B", new BorderStyle() );
        type.put( "L", new BorderStyle() );
        type.put( "R", new BorderStyle() );
        type.put( "H", new BorderStyle() );
        type.put( "V", new BorderStyle() );
        type.put( "DU", new BorderStyle() );
        type.put( "DD", new BorderStyle() );

        return type;
    }

    // Builds an f-aggregate formula over the cells that a subtotal cell covers.
    public final String buildFormula( String nType, String baseH, String moveH, int baseY, int moveY, int newY ) {
        int sM = aggregateMode( nType );
        String cKey = "";
        String axisKind;
        int hP;
        int range;
        // A subtotal row key decides the axis; otherwise the column key is the subtotal. hP is its
        // level.
        if ( baseH.indexOf( "H" ) != -1 ) {
            axisKind = "CRROW";
            hP = Integer.parseInt( baseH.substring( 1 ) );
            range = layout.getRow().size();
        } else {
            axisKind = "CRCOLUMN";
            hP = Integer.parseInt( moveH.substring( 1 ) );
            range = layout.getColumns().size();
        }
        AxisField tItem = layout.getField( axisKind, hP );
        int moveIndex = hP;
        boolean elevate = false;
        int rowStep;
        int colStep;
        int rowStart;
        int colStart;
        int colShift;
        int rowShift;
        // Grid line numbers are key positions times dataCount on the axis that carries the data
        // items, plus data item newY.
        if ( layout.isDataInColumns() ) {
            rowStep = 1;
            colStep = layout.getData().size();
            rowStart = moveY;
            colStart = baseY / layout.getData().size();
            colShift = newY;
            rowShift = 0;
        } else {
            colStep = 1;
            rowStep = layout.getData().size();
            rowStart = moveY / layout.getData().size();
            colStart = baseY;
            rowShift = newY;
            colShift = 0;
        }

        // The walk starts beside the subtotal, forward for a leading subtotal and backward
        // otherwise, and stops at the same subtotal key or at a subtotal of an outer level. At the
        // innermost level it lists every position passed. Above it, it lists only the subtotal
        // slots of the next level down, moving one level deeper when none are found.
        if ( axisKind.equals( "CRROW" ) ) {
            String[] arr = rowKeys[range - 1];
            do {
                if ( moveIndex > range - 1 ) {
                    break;
                }
                moveIndex++;
                if ( tItem.isSubtotalBefore() ) {
                    for ( int j = rowStart + 1; j < arr.length && !baseH.equals( arr[j] )
                            && ( !isHeaderTag( arr[j] ) || headerLevel( baseH ) <= headerLevel( arr[j] ) ); j++ ) {
                        if ( moveIndex == range ) {
                            cKey = cKey + ( j * rowStep + rowShift ) + ",";
                        } else if ( arr[j].equals( "H" + moveIndex ) ) {
                            cKey = cKey + ( j * rowStep + rowShift ) + ",";
                            elevate = true;
                        }
                    }
                } else {
                    for ( int j = rowStart - 1; j >= 0 && !baseH.equals( arr[j] )
                            && ( !isHeaderTag( arr[j] ) || headerLevel( baseH ) <= headerLevel( arr[j] ) ); j-- ) {
                        if ( moveIndex == range ) {
                            cKey = cKey + ( j * rowStep + rowShift ) + ",";
                        } else if ( arr[j].equals( "H" + moveIndex ) ) {
                            cKey = cKey + ( j * rowStep + rowShift ) + ",";
                            elevate = true;
                        }
                    }
                }
            } while ( !elevate );
        } else {
            // Example, columns with 2 and 3 values, subtotals after and one data item: the grand
            // total at position 8 lists the level-1 subtotals at 7 and 3, giving
            // "fsum(CRCOLUMN,8,<row>,7,3)". The first inner subtotal, at 3, lists 2,1,0.
            String[] arr = colKeys[range - 1];
            while ( moveIndex <= range - 1 ) {
                moveIndex++;
                if ( tItem.isSubtotalBefore() ) {
                    for ( int j = colStart + 1; j < arr.length && !moveH.equals( arr[j] )
                            && ( !isHeaderTag( arr[j] ) || headerLevel( moveH ) <= headerLevel( arr[j] ) ); j++ ) {
                        if ( moveIndex == range ) {
                            cKey = cKey + ( j * colStep + colShift ) + ",";
                        } else if ( arr[j].equals( "H" + moveIndex ) ) {
                            cKey = cKey + ( j * colStep + colShift ) + ",";
                            elevate = true;
                        }
                    }
                } else {
                    for ( int j = colStart - 1; j >= 0 && !moveH.equals( arr[j] )
                            && ( !isHeaderTag( arr[j] ) || headerLevel( moveH ) <= headerLevel( arr[j] ) ); j-- ) {
                        if ( moveIndex == range ) {
                            cKey = cKey + ( j * colStep + colShift ) + ",";
                        } else if ( arr[j].equals( "H" + moveIndex ) ) {
                            cKey = cKey + ( j * colStep + colShift ) + ",";
                            elevate = true;
                        }
                    }
                }
                if ( elevate ) {
                    break;
                }
            }
        }

        // The trailing comma is removed.
        if ( ( cKey.length() > 1 ) && ( cKey.substring( cKey.length() - 1 ).equals( "," ) ) ) {
            cKey = cKey.substring( 0, cKey.length() - 1 );
        }

        if ( sM == 1 ) {
            return "fsum(" + axisKind + "," + baseY + "," + moveY + "," + cKey + ")";
        }
        if ( sM == 2 ) {
            return "fcount(" + axisKind + "," + baseY + "," + moveY + "," + cKey + ")";
        }
        if ( sM == 3 ) {
            return "fmax(" + axisKind + "," + baseY + "," + moveY + "," + cKey + ")";
        }
        if ( sM == 4 ) {
            return "fmin(" + axisKind + "," + baseY + "," + moveY + "," + cKey + ")";
        }
        if ( sM == 5 ) {
            return "favg(" + axisKind + "," + baseY + "," + moveY + "," + cKey + ")";
        }
        return "";
    }

    /**
     * True for subtotal keys, which contain H.
     */
    public final boolean isHeaderTag( String key ) {
        if ( key.indexOf( "H" ) != -1 ) { return true; }

        return false;
    }

    /**
     * Level of a subtotal key, or -1 for a value key.
     */
    public final int headerLevel( String key ) {
        if ( key.indexOf( "H" ) == -1 ) { return -1; }

        return Integer.parseInt( key.substring( key.indexOf( "H" ) + 1 ) );
    }

    /**
     * Appends [left, right] x pairs to bounds for each CH and CF item and for their nested
     * elements. For every cached layout it then adds, from absX in this order, the row header
     * levels, the title strip when it has width, and each data column. Example: row widths 40 and
     * 30, title 20 and columns 50 and 60 from absX 0 add 0-40, 40-70, 70-90, 90-140 and 140-200.
     */
    @Override
    public final int[] computeBounds( ReportContext ctx, int offsetY, int offsetX, int[] bounds ) {
        int absX = getDepth() + offsetX;

        ReportSection header = getSection( "CH" );
        for ( int i = 0; i < header.getItemCount(); i++ ) {
            ReportItem seed = header.getItem( i );
            int[] bds = bounds;
            bounds = new int[bds.length + 2];
            System.arraycopy( bds, 0, bounds, 0, bds.length );
            bounds[bds.length] = seed.getStartPoint().x + absX;
            bounds[bds.length + 1] = seed.getStartPoint().x + absX + seed.getWidth();
        }

        for ( int i = 0; i < header.getElementCount(); i++ ) {
            bounds = header.getElement( i ).computeBounds( ctx, offsetY, offsetX, bounds );
        }

        ReportSection footer = getSection( "CF" );
        for ( int i = 0; i < footer.getItemCount(); i++ ) {
            ReportItem seed = footer.getItem( i );
            int[] bds = bounds;
            bounds = new int[bds.length + 2];
            System.arraycopy( bds, 0, bounds, 0, bds.length );
            bounds[bds.length] = seed.getStartPoint().x + absX;
            bounds[bds.length + 1] = seed.getStartPoint().x + absX + seed.getWidth();
        }

        for ( int i = 0; i < footer.getElementCount(); i++ ) {
            bounds = footer.getElement( i ).computeBounds( ctx, offsetY, offsetX, bounds );
        }

        // row header columns, the title column and then the data columns of every cached layout
        for ( Enumeration e = colWidthsCache.keys(); e.hasMoreElements(); ) {
            String key = ( String )e.nextElement();
            int[] ofs = ( int[] )rowWidthsCache.get( key );
            int[] widths = ( int[] )colWidthsCache.get( key );
            int intValue = new Integer( fontCache.get( key ).toString() );
            int[] aBounds = bounds;
            int rLen = ofs.length;
            int[] next;
            if ( rLen > 0 ) {
                next = new int[aBounds.length + rLen * 2 + 2];
            } else {
                next = new int[aBounds.length + rLen * 2];
            }

            System.arraycopy( aBounds, 0, next, 0, aBounds.length );

            int xStart = absX;
            for ( int i = 0; i < rLen; i++ ) {
                next[aBounds.length + i * 2] = xStart;
                xStart += ofs[i];
                next[aBounds.length + i * 2 + 1] = xStart;
            }
            if ( intValue > 0 ) {
                next[next.length - 2] = xStart;
                xStart += intValue;
                next[next.length - 1] = xStart;
            }

            int[] tempBounds = next;
            int cLen = widths.length;
            bounds = new int[tempBounds.length + cLen * 2];
            System.arraycopy( tempBounds, 0, bounds, 0, tempBounds.length );

            for ( int i = 0; i < cLen; i++ ) {
                bounds[tempBounds.length + i * 2] = xStart;
                xStart += widths[i];
                bounds[tempBounds.length + i * 2 + 1] = xStart;
            }
        }
        return bounds;
    }
}
