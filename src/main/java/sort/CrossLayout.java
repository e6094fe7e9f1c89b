package sort;

import java.util.Vector;

/**
 * The axis model of a crosstab: the column, row and data fields (AxisField), whether title cells
 * are shown, and on which axis the data fields stack.
 */
public class CrossLayout {
    private Vector  columns = new Vector();
    private Vector  rows    = new Vector();
    private Vector  data    = new Vector();
    private boolean titleVisible;
    /**
     * Data stacks in columns by default. dataInRows is a separate flag, so the setters can leave
     * both set at once.
     */
    private boolean dataInColumns = true;
    private boolean dataInRows;

    public final Vector getColumns() {
        return columns;
    }

    public final void setColumns(Vector columns) {
        this.columns = columns;
    }

    public final Vector getRow() {
        return rows;
    }

    public final void setRows(Vector rows) {
        this.rows = rows;
    }

    public final Vector getData() {
        return data;
    }

    public final void setData(Vector data) {
        this.data = data;
    }

    public final boolean isTitleVisible() {
        return titleVisible;
    }

    public final void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    public final boolean isDataInColumns() {
        return dataInColumns;
    }

    public final void setDataInColumns(boolean dataInColumns) {
        this.dataInColumns = dataInColumns;
    }

    public final boolean isDataInRows() {
        return dataInRows;
    }

    public final void setDataInRows(boolean dataInRows) {
        this.dataInRows = dataInRows;
    }

    /** Field index of the axis named by an item type: "CRCOLUMN", "CRROW" or "CRDATA". */
    public final AxisField getField(String kind, int index) {
        // Any kind other than "CRCOLUMN" or "CRROW" selects the data axis. A null kind throws, and
        // so does an index outside the axis.
        Vector axis = kind.equals("CRCOLUMN") ? columns : kind.equals("CRROW") ? rows : data;
        return (AxisField) axis.elementAt(index);
    }

    /** The number of distinct values of a field, i.e. how often its value numbers repeat. */
    public final int getRepeatCount(String kind, int index) {
        Vector distinct = getField(kind, index).getDistinctValues();
        // A field whose distinct values are not set counts as 0 values, not as an error.
        return distinct == null ? 0 : distinct.size();
    }

    /** The label of value number pos of a field. Numbers run on across groups, so they wrap. */
    public final String getValue(String kind, int index, int pos) {
        Vector distinct = getField(kind, index).getDistinctValues();
        if (distinct == null || distinct.size() == 0) return "";
        // Example: with 3 values, pos 4 gives value 1 (4 % 3). The empty case returns before the
        // modulo, which would divide by zero. pos must not be negative.
        return String.valueOf(distinct.elementAt(pos % distinct.size()));
    }
}
