package sort;

import java.util.Vector;

/**
 * A data set of a report form, read from the data source dbid: its SQL as the form gives it, the
 * query that is run (the SQL, or a script's output for a column table), the filter part that a
 * request may bind, the raw data of local data, its parameters and its columns. Column tables
 * are a data source's SQL tables, all read on each run; row tables are filled otherwise (by a
 * script, by local data, or by the program, as an HTML table's cells).
 */
public class DataTable {
    private String name;
    private String dbid;
    private String title;
    private String sql;
    private String query;
    private String filter;
    private String rawData;
    private Vector params;
    private Vector columns;
    private boolean rowTable;
    private boolean local;

    /**
     * Every argument is stored as given. The vectors are kept rather than copied, so later changes
     * by the caller show in the table.
     */
    public DataTable(String name, String dbid, String title, String sql, String query, String filter, String rawData,
            Vector params, Vector columns, boolean rowTable, boolean local) {
        this.name = name;
        this.dbid = dbid;
        this.title = title;
        this.sql = sql;
        this.query = query;
        this.filter = filter;
        this.rawData = rawData;
        this.params = params;
        this.columns = columns;
        this.rowTable = rowTable;
        this.local = local;
    }

    public final String getName() {
        return name;
    }

    /** The id of the data source the table reads. */
    public final String getDbid() {
        return dbid;
    }

    public final String getTitle() {
        return title;
    }

    public final String getSql() {
        return sql;
    }

    public final String getQuery() {
        return query;
    }

    /** The condition a request may bind, "" for none. */
    public final String getFilter() {
        return filter;
    }

    /** The table's data given with the request or in the form, "" for none. */
    public final String getRawData() {
        return rawData;
    }

    /** Sets the raw data of local data given with the request. */
    public final void setArgValue(String value) {
        // The value replaces the form's raw data. A null is stored as null, not turned into "".
        rawData = value;
    }

    /** Names of the arguments the query binds. */
    public final Vector getParams() {
        // This is the live vector, so changes to it change the table.
        return params;
    }

    public final Vector getColumns() {
        return columns;
    }

    public final boolean isRowTable() {
        return rowTable;
    }

    public final boolean isLocal() {
        return local;
    }

    /** 0-based index of the named column, or -1. */
    public final int getColumnIndex(String name) {
        // Names match exactly, case included, and the first of two equal names wins. columns must
        // not be null.
        for (int i = 0; i < columns.size(); i++) {
            if (((ColumnDefinition) columns.elementAt(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
