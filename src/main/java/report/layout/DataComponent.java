package report.layout;

import java.util.Hashtable;
import java.util.Vector;

import app.expr.ExprParser;

import report.section.ReportContext;
import report.section.ReportSection;
import report.section.ReportTreeNode;

/**
 * The base of the master and sub data components (MasterDataComponent, SubDataComponent): a
 * component bound to a data set that answers the expression engine's field values, aggregates and
 * group counts (ValueProvider) over its rows.
 */
public abstract class DataComponent extends ReportColumn implements ValueProvider {

    public DataComponent(String label, String key, int left, int top, int width, int height, int order, String hint,
            Vector sections) {
        super(label, key, left, top, width, height, order, hint, sections);
    }

    public DataComponent() {
        this(null, null, 0, 0, 0, 0, 0, null, null);
    }

    // Row model and paging state shared by MasterDataComponent and SubDataComponent.
    // rows: tagged rows of the whole data ("GHn"/"DA"/"GFn", then values); rowSnapshot: the list
    // as it stood when the current page began; rowIndex: next row to draw; columnIndex: current
    // column of a multi-column layout.
    protected Vector rows = new Vector();
    protected Vector rowSnapshot = new Vector();
    protected int rowIndex;
    protected int columnIndex;
    protected int startRow;
    // rows per column block (blank rows pad a block), maximum rows read (0 = all)
    protected int pageRows;
    protected int maxRows;
    private int columns = 1;
    private boolean padToPage;
    private boolean horizontalFlow;
    private boolean repeatOnPage;
    private boolean fixedLayout;
    // space kept free at the page bottom for the open group footers, and their heights by level
    protected int footerHeight;
    protected int[] groupHeights = new int[0];
    // the row that follows a group header drawn at a page end, and whether that group is open
    protected Vector candidateRow;
    protected boolean groupOpen;
    // data rows drawn on this page; set when a column is full and the next one must start
    protected int dataRowCount;
    protected boolean columnBreak;
    protected boolean groupRowsDrawn;
    protected int headerOffset;
    // page header and footer sections repeated with this component (null when there are none)
    protected ReportSection reportSection4Header;
    protected ReportSection reportSection4Footer;

    public final void setPageRows(int n) {
        pageRows = n;
    }

    public final void setMaxRows(int n) {
        maxRows = n;
    }

    public final void setColumnNumber(int n) {
        // columns never drops below 1, so getItemWidth() / getColumns() never divides by zero.
        columns = n < 1 ? 1 : n;
    }

    public final int getColumns() {
        return columns;
    }

    public final void setPadToPage(boolean flag) {
        padToPage = flag;
    }

    public final boolean isPadToPage() {
        return padToPage;
    }

    public final void setHorizontalFlow(boolean flag) {
        horizontalFlow = flag;
    }

    public final boolean isHorizontalFlow() {
        return horizontalFlow;
    }

    public final void setRepeatOnPage(boolean flag) {
        repeatOnPage = flag;
    }

    public final boolean isRepeatOnPage() {
        return repeatOnPage;
    }

    /** When set, a region whose rows hold only group headers and footers draws nothing. */
    public final void setFixedLayout(boolean flag) {
        fixedLayout = flag;
    }

    public final boolean isFixedLayout() {
        return fixedLayout;
    }

    public final void setData(Vector data) {
        // Null becomes an empty list, so the aggregate methods see size 0 and return "0".
        rows = data == null ? new Vector() : data;
    }

    /** Rebuilds the row list from the data; the subclasses add their groups and rows. */
    public void build(ReportContext context) {
        // Clears the rows and paging state before a subclass adds its own rows.
        rows = new Vector();
        rowIndex = 0;
        columnIndex = 0;
        candidateRow = null;
        groupOpen = false;
    }

    /** 1-based index of the column in this component's data set, 0 when it is unknown. */
    public final int getColumnIndex(ReportContext context, String name) {
        // items name their field as in expressions (":NAME")
        if (name.startsWith(":")) {
            // The leading ':' is dropped before the table lookup.
            name = name.substring(1);
        }
        // Element 0 of each row holds the band code and the values start at 1, so the table's
        // 0-based index is shifted by one.
        return context.getDataTable(getHint()).getColumnIndex(name) + 1;
    }

    /** Bottom of the usable area for the current page, relative to getPageTop(). */
    public abstract int getPageBottom();

    /** Top of the drawing region on the page. */
    public abstract int getPageTop();

    /** True when a column starting at x (region offset start) still leaves room for another one. */
    public final boolean hasNextColumn(int x, int start) {
        int width = getItemWidth() / getColumns();
        // E.g. item width 300 with 3 columns gives 100: x at left + start + 150 gives 150/100 + 1
        // = 2 < 3, true; at 250, false. A zero column width gives false.
        return getColumns() > 1 && width > 0 && (x - getLeft() - start) / width + 1 < getColumns();
    }

    // Value provider state: items of each band drawn with its group, repeated-value tracking
    private Hashtable groupValues = new Hashtable();
    private Hashtable changeFlags = new Hashtable();
    private Hashtable previousValues = new Hashtable();
    private boolean groupStarted;

    public int getLevelCount() {
        int n = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            if (getSection(i).getCode().startsWith("GH")) {
                n++;
            }
        }
        return n;
    }

    public final Vector getGroupValues(String key) {
        return (Vector) groupValues.get(key);
    }

    public final void putGroupValues(String key, Vector values) {
        groupValues.put(key, values);
    }

    public final Hashtable getChangeFlags() {
        return changeFlags;
    }

    public final Hashtable getPreviousValues() {
        return previousValues;
    }

    public final boolean isGroupStarted() {
        return groupStarted;
    }

    public final void setGroupStarted(boolean flag) {
        groupStarted = flag;
    }

    /** The row list being drawn, which rowIndex walks. */
    protected Vector drawnRows() {
        return rows;
    }

    /** Index in the row list of the row being drawn. */
    public final int getLastRowIndex() {
        // Clamped into the list; an empty list gives 0, so callers check size() before reading the
        // code of that row.
        return Math.max(0, Math.min(rowIndex, drawnRows().size() - 1));
    }

    private String code(int row) {
        return (String) ((Vector) drawnRows().elementAt(row)).elementAt(0);
    }

    private boolean isData(int row) {
        // A "DA" row holding only its code has no values and does not count as data.
        return code(row).equals("DA") && ((Vector) drawnRows().elementAt(row)).size() > 1;
    }

    /** The data row for field values: ctx.currentRow, else the nearest "DA" row to the row drawn. */
    private int dataRow(ReportContext context) {
        // aggregateRows sets currentRow while it walks the rows; -1 means no walk is in progress.
        if (context.currentRow != -1) {
            return context.currentRow;
        }
        int row = getLastRowIndex();
        // After a group footer the data lies before it, so the search runs backward; otherwise it
        // runs forward. It can stop at -1 or at size(); getValue then catches the out-of-range
        // access and returns "".
        int step = code(row).startsWith("GF") ? -1 : 1;
        while (row >= 0 && row < drawnRows().size() && !isData(row)) {
            row += step;
        }
        return row;
    }

    /** Row values, then argument ([A]) and common property ([CT]) values; "" when there is none. */
    @Override
    public String getValue(ReportContext context, String key) {
        return getValue(context, key, 0);
    }

    /** The value of the column in the data row offset rows (counting data rows) from the current one. */
    public final String getValue(ReportContext context, String key, int offset) {
        // Aggregate and cross-tab tags are answered by the superclass.
        if (isAggregateTag(key) || isCrossTabTag(key)) {
            return super.getValue(context, key);
        }
        try {
            int row = dataRow(context);
            // offset counts data rows only: -2 steps back past any group rows to the second data
            // row before the current one. Running off either end throws and gives "".
            for (int step = offset < 0 ? -1 : 1, n = Math.abs(offset); n > 0; n--) {
                do {
                    row += step;
                } while (!isData(row));
            }
            int column = getColumnIndex(context, key);
            if (column == 0) {
                return "";
            }
            String value = (String) ((Vector) drawnRows().elementAt(row)).elementAt(column);
            return value == null ? "" : value;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Level of a group given by number, band code ("GH2") or band title; 0 when unknown. */
    private int levelOf(String name) {
        // "GH2", "GF2" and "2" all give 2; any other name is matched against GH section titles
        // only, and an unknown name gives 0.
        if (name.startsWith("GH") || name.startsWith("GF")) {
            name = name.substring(2);
        }
        try {
            return Integer.parseInt(name.trim());
        } catch (NumberFormatException e) {
            for (int i = 0; i < getSectionCount(); i++) {
                ReportSection section = getSection(i);
                if (section.getCode().startsWith("GH") && name.equals(section.getTitle())) {
                    return Integer.parseInt(section.getCode().substring(2));
                }
            }
            return 0;
        }
    }

    /** The last row at or before row with the code, or -1. */
    private int findBack(String code, int row) {
        // Returns -1 when no row matches; callers clamp it with Math.max(from, 0).
        while (row >= 0 && !code(row).equals(code)) {
            row--;
        }
        return row;
    }

    /** The first row at or after row with the code, or the last row. */
    private int findForward(String code, int row) {
        // Returns the last row when no row matches, so a group left open runs to the end.
        while (row < drawnRows().size() - 1 && !code(row).equals(code)) {
            row++;
        }
        return row;
    }

    /**
     * Aggregates the expression over the data rows from..to: 1 sum, 2 count, 3 max, 4 min, 5
     * average, 6 first, 7 last, 8 and 9 sum. Empty values count as 0; values that are not numbers
     * are counted but not summed.
     */
    private String aggregateRows(ReportContext context, ReportTreeNode node, int from, int to, int type) {
        double sum = 0;
        double count = 0;
        double max = 0;
        double min = 0;
        String first = "";
        String last = "";
        try {
            for (int row = Math.max(from, 0); row <= to && row < drawnRows().size(); row++) {
                if (!isData(row)) {
                    continue;
                }
                // Set so the expression reads this row's fields; the finally resets it to -1 even
                // when evaluation throws, so later lookups go back to the row being drawn.
                context.currentRow = row;
                String value = ExprParser.getValue(context, node);
                last = value;
                if (count == 0) {
                    first = value;
                }
                try {
                    // E.g. "3", "", "x", "5" gives sum 8, count 4, average 2.0, max 5 and min 0.
                    // When the first value is not a number, max and min start from 0 rather than
                    // from the first number.
                    double d = value.equals("") ? 0 : Double.parseDouble(value);
                    sum += d;
                    max = count == 0 || d > max ? d : max;
                    min = count == 0 || d < min ? d : min;
                } catch (NumberFormatException e) {
                }
                count++;
            }
        } finally {
            context.currentRow = -1;
        }
        switch (type) {
            case 2:
                // Results come from Double.toString, so a count of 4 gives "4.0". An average over
                // no data rows is 0/0 and gives "NaN"; a sum gives "0.0".
                return Double.toString(count);
            case 3:
                return Double.toString(max);
            case 4:
                return Double.toString(min);
            case 5:
                return Double.toString(sum / count);
            case 6:
                return first;
            case 7:
                return last;
            default:
                return Double.toString(sum);
        }
    }

    /**
     * Aggregate over the group of the row drawn: from a "GFn" footer back to its "GHn", from a
     * "GHn" header on to its "GFn", else back to the innermost group header; over all rows when
     * total is set.
     */
    public final String getAggregateValue(ReportContext context, ReportTreeNode node, int type, boolean total) {
        // With no rows every aggregate is "0", since code(row) would throw.
        if (drawnRows().size() == 0) {
            return "0";
        }
        if (total) {
            return aggregateRows(context, node, 0, drawnRows().size() - 1, type);
        }
        int row = getLastRowIndex();
        String code = code(row);
        if (code.startsWith("GF")) {
            // With no matching header, findBack gives -1, which aggregateRows clamps to 0.
            return aggregateRows(context, node, findBack("GH" + code.substring(2), row), row, type);
        }
        if (code.startsWith("GH")) {
            return aggregateRows(context, node, row, findForward("GF" + code.substring(2), row), type);
        }
        int from = row;
        // A detail row sums back to the nearest header of any level, or from row 0 when there is
        // none.
        while (from > 0 && !code(from).startsWith("GH")) {
            from--;
        }
        return aggregateRows(context, node, from, row, type);
    }

    /** Running sum (accumsum) over the data rows up to the row drawn. */
    public final String getStatisticValue(ReportContext context, ReportTreeNode node, int type, boolean total) {
        return drawnRows().size() == 0 ? "0" : aggregateRows(context, node, 0, getLastRowIndex(), type);
    }

    /** Running sum (groupaccumsum) from the start of the named group level up to the row drawn. */
    public final String getNamedStatistic(ReportContext context, String group, ReportTreeNode node, int type,
            boolean total) {
        if (drawnRows().size() == 0) {
            return "0";
        }
        int row = getLastRowIndex();
        return aggregateRows(context, node, findBack("GH" + levelOf(group), row), row, type);
    }

    /** Sum (pagesum) over the data rows drawn on this page. */
    public final String getFormattedValue(ReportContext context, ReportTreeNode node) {
        // startRow is the first row of the page, so only this page's data rows are summed.
        return drawnRows().size() == 0 ? "0" : aggregateRows(context, node, startRow, getLastRowIndex(), 1);
    }

    /**
     * groupcount: the number of groups of the level so far within the enclosing group; with total
     * (grouptotalcount) all of them.
     */
    public final String getNamedGroupRowCount(ReportContext context, String group, boolean total) {
        int level = levelOf(group);
        if (drawnRows().size() == 0 || level == 0) {
            return "0";
        }
        int row = getLastRowIndex();
        // Level 1 spans the whole list. E.g. GH1 GH2 DA GF2 GH2 DA GF2 GF1: at the second DA,
        // groupcount of level 2 is 2.
        int from = level > 1 ? findBack("GH" + (level - 1), row) : 0;
        int to = !total ? row : level > 1 ? findForward("GF" + (level - 1), row) : drawnRows().size() - 1;
        int count = 0;
        for (int i = Math.max(from, 0); i <= to; i++) {
            if (code(i).equals("GH" + level)) {
                count++;
            }
        }
        return Integer.toString(count);
    }

    /**
     * groupcount2: the number of data rows of the current group of the level so far; with total
     * (grouptotalcount2) all of them.
     */
    public final String getGroupRowCount(ReportContext context, String group, boolean total) {
        int level = levelOf(group);
        if (drawnRows().size() == 0 || level == 0) {
            return "0";
        }
        int row = getLastRowIndex();
        // Counts from the level's header to the row drawn, or to its footer with total; a missing
        // header gives -1, clamped to 0.
        int from = findBack("GH" + level, row);
        int to = total ? findForward("GF" + level, row) : row;
        int count = 0;
        for (int i = Math.max(from, 0); i <= to; i++) {
            if (isData(i)) {
                count++;
            }
        }
        return Integer.toString(count);
    }

    /** Number of columns the data flows in. */
    public final String getDefaultWidth(ReportContext context) {
        return Integer.toString(getColumns());
    }
}
