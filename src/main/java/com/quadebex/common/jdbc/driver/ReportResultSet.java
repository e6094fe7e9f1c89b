/*
 * Builds its whole result in the constructor. It looks up each requested column and each condition
 * column in the DataSource by name, ignoring case. It then walks the source rows once, keeps those
 * whose condition holds, copies only the requested values, and stops when the fetch count is
 * reached. The kept String[] rows stay in memory while next moves a cursor over them and
 * getString, getObject and findColumn read the current row. close drops the rows, so reads after
 * it fail, while every other ResultSet method throws without touching state.
 */
package com.quadebex.common.jdbc.driver;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The rows of a DataSource that match a SqlTemplate's condition, cut to its columns, without
 * repeats when the source is distinct and up to its fetch count. Forward only; values are read
 * as strings (getString/getObject); everything else throws the unchecked
 * UnsupportedOperationException.
 */
public class ReportResultSet implements java.sql.ResultSet {
    /**
     * Returned by getStatement and read nowhere else.
     */
    private ReportPreparedStatement statement;
    /**
     * Only passed on to the metadata.
     */
    private String tableName;
    /**
     * Holds either the requested names as given or, with no column list, the source's own array;
     * findColumn and the metadata use it.
     */
    private String[] columnNames;
    /**
     * Each element is a String[] of exactly columnNames.length values, in requested order.
     */
    private Vector rows = new Vector();
    /**
     * It is -1 before the first next and rows.size() once past the end; valid rows lie between.
     */
    private int cursor = -1;
    /**
     * Set by each getString that returns, and reported by wasNull.
     */
    private boolean lastNull = false;
    /**
     * Set by close and never cleared.
     */
    private boolean closed = false;

    /**
     * Each condition element is a String[] of connector, column name, operator and operand. An
     * unknown requested or condition column throws SQLException before any row is read.
     */
    protected ReportResultSet(ReportPreparedStatement statement, DataSource source, String table, String[] columns, Vector condition)
            throws SQLException {
        this.statement = statement;
        this.tableName = table;
        String[] sourceNames = source.getColumnNames();
        // A null column list selects every source column, in source order.
        this.columnNames = columns == null ? sourceNames : columns;
        int[] selected = new int[this.columnNames.length];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = indexOf(sourceNames, this.columnNames[i]);
        }
        int[] tested = new int[condition.size()];
        for (int i = 0; i < tested.length; i++) {
            tested[i] = indexOf(sourceNames, ((String[]) condition.elementAt(i))[1]);
        }
        HashSet seen = new HashSet();
        // Source rows are read in order, so the fetch count keeps the earliest matches.
        for (int r = 0; r < source.getRows().size(); r++) {
            // The limit counts kept rows, after the condition and distinct checks, so a fetch
            // count of 2 stops after two accepted rows however many were skipped before them.
            if (source.getFetchCount() > 0 && this.rows.size() >= source.getFetchCount()) {
                break;
            }
            String[] row = (String[]) source.getRows().elementAt(r);
            // AND binds before OR : "any" holds the OR of the finished AND groups
            boolean any = false;
            boolean group = true;
            // group is the AND group being built. Take terms A, AND B, OR C with A true, B false
            // and C true: group goes true, then false, then the OR folds false into any and
            // restarts group at C's true, so the row is kept. An empty condition leaves group true
            // and keeps every row.
            for (int i = 0; i < tested.length; i++) {
                String[] term = (String[]) condition.elementAt(i);
                // A condition column past the end of a short row gives null, which fails the term.
                boolean match = matches(value(row, tested[i]), term[2], term[3], source.isNumberComparisons());
                // The connector is compared exactly, so only "OR" in capitals starts a new group;
                // any other word joins the current group with AND.
                if (term[0].equals("OR")) {
                    any = any || group;
                    group = match;
                } else {
                    group = group && match;
                }
            }
            // Folds in the last open group.
            if (!(any || group)) {
                continue;
            }
            // Values are copied out in requested order; a selected column past the end of a short
            // row yields null.
            String[] values = new String[selected.length];
            for (int i = 0; i < selected.length; i++) {
                values[i] = value(row, selected[i]);
            }
            if (source.isDistinct()) {
                // Arrays.asList gives element-wise equals and hashCode, nulls included. Two rows
                // therefore count as repeats when all projected values match, even if unselected
                // columns differ, and the first of them is kept.
                if (!seen.add(Arrays.asList(values))) {
                    continue;
                }
            }
            this.rows.addElement(values);
        }
    }

    /**
     * Matching ignores case and the first match wins, so with columns "Id" and "ID" the second can
     * never be found by name.
     */
    private static int indexOf(String[] names, String name) throws SQLException {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        throw new SQLException("Unknown column '" + name + "'");
    }

    /**
     * Rows may be shorter than the header, so an index past the end stands for a missing value.
     */
    private static String value(String[] row, int index) {
        return index < row.length ? row[index] : null;
    }

    /**
     * A null on either side fails every operator, "<>" included, so null neither equals nor
     * differs from anything.
     */
    private static boolean matches(String value, String operator, String operand, boolean numberComparisons) {
        if (value == null || operand == null) {
            return false;
        }
        if (operator.equals("LIKE")) {
            // Pattern.quote wraps the operand in \Q...\E. Each % closes the quote, inserts .* and
            // reopens it, and each _ does the same with a single dot. "ab%c_" becomes
            // \Qab\E.*\Qc\E.\Q\E, which matches "abXYcZ". Pattern.matches needs the whole value to
            // match, and case counts.
            String regex = Pattern.quote(operand).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
            return Pattern.matches(regex, value);
        }
        int cmp;
        try {
            // In number mode both sides are parsed as doubles, so "10" > "9"; as strings "10" <
            // "9" because '1' sorts before '9'. If either side fails to parse, the pair falls back
            // to string order.
            cmp = numberComparisons ? Double.compare(Double.parseDouble(value), Double.parseDouble(operand)) : value.compareTo(operand);
        } catch (NumberFormatException e) {
            cmp = value.compareTo(operand);
        }
        // Operators are matched exactly as written.
        if (operator.equals("=")) {
            return cmp == 0;
        } else if (operator.equals("<>") || operator.equals("!=")) {
            return cmp != 0;
        } else if (operator.equals("<")) {
            return cmp < 0;
        } else if (operator.equals(">")) {
            return cmp > 0;
        } else if (operator.equals("<=")) {
            return cmp <= 0;
        }
        // Every operator not matched above, ">=" included, is evaluated as greater-or-equal.
        return cmp >= 0;
    }

    /**
     * The cursor stops one past the last row, so calls after the end keep returning false without
     * moving further. After close the row list is empty, and this returns false.
     */
    public final boolean next() {
        if (this.cursor < this.rows.size()) {
            this.cursor++;
        }
        return this.cursor < this.rows.size();
    }

    /**
     * Only the rows are released and the flag set. The cursor stays where it was, so next returns
     * false and every getString throws afterwards.
     */
    public final void close() {
        this.closed = true;
        this.rows = new Vector();
    }

    public final boolean isClosed() {
        return this.closed;
    }

    /**
     * Refers to the last getString that returned. A getString that throws leaves it unchanged, and
     * it starts as false.
     */
    public final boolean wasNull() {
        return this.lastNull;
    }

    /**
     * Fails before the first next, after next has returned false, and after close. columnIndex is
     * 1-based, and its upper bound is the row length, which equals the number of columns.
     */
    public final String getString(int columnIndex) throws SQLException {
        if (this.cursor < 0 || this.cursor >= this.rows.size()) {
            throw new SQLException("No current row");
        }
        String[] row = (String[]) this.rows.elementAt(this.cursor);
        if (columnIndex < 1 || columnIndex > row.length) {
            throw new SQLException("Invalid column index " + columnIndex);
        }
        String value = row[columnIndex - 1];
        this.lastNull = value == null;
        return value;
    }

    /**
     * Resolves the label through findColumn, so it follows the same case-insensitive, first-match
     * rule and throws for an unknown label.
     */
    public final String getString(String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    /**
     * Always returns a String or null, whatever the column holds.
     */
    public final Object getObject(int columnIndex) throws SQLException {
        return getString(columnIndex);
    }

    public final Object getObject(String columnLabel) throws SQLException {
        return getString(columnLabel);
    }

    /**
     * Converts the 0-based position from indexOf into the 1-based index that JDBC callers pass
     * back.
     */
    public final int findColumn(String columnLabel) throws SQLException {
        return indexOf(this.columnNames, columnLabel) + 1;
    }

    /**
     * Builds a new metadata object on each call, from the table name and column names only.
     */
    public final ResultSetMetaData getMetaData() {
        return new StringResultSetMetaData(this.tableName, this.columnNames);
    }

    public final Statement getStatement() {
        return this.statement;
    }

    /**
     * Nothing records warnings, so there is never one to report and nothing for clearWarnings to
     * clear.
     */
    public final SQLWarning getWarnings() {
        return null;
    }

    public final void clearWarnings() {
    }

    /**
     * Every update method throws: the result is read-only, and its row arrays cannot be changed
     * through it.
     */
    public final void updateBytes(int p0, byte[] p1) {
        throw new UnsupportedOperationException("ResultSet.updateBytes(int, byte[]) unsupported");
    }

    public final void updateBytes(String p0, byte[] p1) {
        throw new UnsupportedOperationException("ResultSet.updateBytes(String, byte[]) unsupported");
    }

    /**
     * Typed getters throw instead of converting; callers read getString and parse the text
     * themselves, checking for null first.
     */
    public final boolean getBoolean(String p0) {
        throw new UnsupportedOperationException("ResultSet.getBoolean(String) unsupported");
    }

    public final boolean getBoolean(int p0) {
        throw new UnsupportedOperationException("ResultSet.getBoolean(int) unsupported");
    }

    public final byte getByte(String p0) {
        throw new UnsupportedOperationException("ResultSet.getByte(String) unsupported");
    }

    public final byte getByte(int p0) {
        throw new UnsupportedOperationException("ResultSet.getByte(int) unsupported");
    }

    public final short getShort(String p0) {
        throw new UnsupportedOperationException("ResultSet.getShort(String) unsupported");
    }

    public final short getShort(int p0) {
        throw new UnsupportedOperationException("ResultSet.getShort(int) unsupported");
    }

    /**
     * For an integer column, read getString(columnIndex) and parse it; a null value must be
     * checked before parsing.
     */
    public final int getInt(int p0) {
        throw new UnsupportedOperationException("ResultSet.getInt(int) unsupported");
    }

    public final int getInt(String p0) {
        throw new UnsupportedOperationException("ResultSet.getInt(String) unsupported");
    }

    public final long getLong(String p0) {
        throw new UnsupportedOperationException("ResultSet.getLong(String) unsupported");
    }

    public final long getLong(int p0) {
        throw new UnsupportedOperationException("ResultSet.getLong(int) unsupported");
    }

    public final float getFloat(String p0) {
        throw new UnsupportedOperationException("ResultSet.getFloat(String) unsupported");
    }

    public final float getFloat(int p0) {
        throw new UnsupportedOperationException("ResultSet.getFloat(int) unsupported");
    }

    /**
     * Numeric text that was compared as a double in the WHERE must still be fetched as a String
     * here.
     */
    public final double getDouble(int p0) {
        throw new UnsupportedOperationException("ResultSet.getDouble(int) unsupported");
    }

    public final double getDouble(String p0) {
        throw new UnsupportedOperationException("ResultSet.getDouble(String) unsupported");
    }

    /**
     * There is no byte form, since load has already turned every value into a String.
     */
    public final byte[] getBytes(String p0) {
        throw new UnsupportedOperationException("ResultSet.getBytes(String) unsupported");
    }

    public final byte[] getBytes(int p0) {
        throw new UnsupportedOperationException("ResultSet.getBytes(int) unsupported");
    }

    /**
     * Positioning methods throw, because the cursor only moves forward through next.
     */
    public final boolean last() {
        throw new UnsupportedOperationException("ResultSet.last() unsupported");
    }

    public final boolean first() {
        throw new UnsupportedOperationException("ResultSet.first() unsupported");
    }

    /**
     * The result type cannot be asked for, even though the cursor behaves as forward only.
     */
    public final int getType() {
        throw new UnsupportedOperationException("ResultSet.getType() unsupported");
    }

    /**
     * Only the plain getObject overloads work; those taking a type map or a target class throw.
     */
    public final Object getObject(String p0, Map<String, Class<?>> p1) {
        throw new UnsupportedOperationException("ResultSet.getObject(String, Map) unsupported");
    }

    public final <T> T getObject(String p0, Class<T> p1) {
        throw new UnsupportedOperationException("ResultSet.getObject(String, Class) unsupported");
    }

    public final Object getObject(int p0, Map<String, Class<?>> p1) {
        throw new UnsupportedOperationException("ResultSet.getObject(int, Map) unsupported");
    }

    public final <T> T getObject(int p0, Class<T> p1) {
        throw new UnsupportedOperationException("ResultSet.getObject(int, Class) unsupported");
    }

    /**
     * References, arrays and row ids have no meaning for text values, so these getters throw.
     */
    public final Ref getRef(String p0) {
        throw new UnsupportedOperationException("ResultSet.getRef(String) unsupported");
    }

    public final Ref getRef(int p0) {
        throw new UnsupportedOperationException("ResultSet.getRef(int) unsupported");
    }

    /**
     * Moving back is not possible; a new result built from the source is needed to read rows
     * already passed.
     */
    public final boolean previous() {
        throw new UnsupportedOperationException("ResultSet.previous() unsupported");
    }

    public final Array getArray(int p0) {
        throw new UnsupportedOperationException("ResultSet.getArray(int) unsupported");
    }

    public final Array getArray(String p0) {
        throw new UnsupportedOperationException("ResultSet.getArray(String) unsupported");
    }

    /**
     * absolute and relative jumps throw as well; loop with next and count rows if a position is
     * needed.
     */
    public final boolean absolute(int p0) {
        throw new UnsupportedOperationException("ResultSet.absolute(int) unsupported");
    }

    /**
     * Date, time and timestamp values are not parsed; read them as strings and convert them with
     * the caller's own format.
     */
    public final Timestamp getTimestamp(int p0) {
        throw new UnsupportedOperationException("ResultSet.getTimestamp(int) unsupported");
    }

    public final Timestamp getTimestamp(String p0, Calendar p1) {
        throw new UnsupportedOperationException("ResultSet.getTimestamp(String, Calendar) unsupported");
    }

    public final Timestamp getTimestamp(String p0) {
        throw new UnsupportedOperationException("ResultSet.getTimestamp(String) unsupported");
    }

    public final Timestamp getTimestamp(int p0, Calendar p1) {
        throw new UnsupportedOperationException("ResultSet.getTimestamp(int, Calendar) unsupported");
    }

    /**
     * The BigDecimal getters throw, the forms that take a scale included.
     */
    public final java.math.BigDecimal getBigDecimal(int p0, int p1) {
        throw new UnsupportedOperationException("ResultSet.getBigDecimal(int, int) unsupported");
    }

    public final java.math.BigDecimal getBigDecimal(int p0) {
        throw new UnsupportedOperationException("ResultSet.getBigDecimal(int) unsupported");
    }

    public final java.math.BigDecimal getBigDecimal(String p0) {
        throw new UnsupportedOperationException("ResultSet.getBigDecimal(String) unsupported");
    }

    public final java.math.BigDecimal getBigDecimal(String p0, int p1) {
        throw new UnsupportedOperationException("ResultSet.getBigDecimal(String, int) unsupported");
    }

    public final Time getTime(String p0, Calendar p1) {
        throw new UnsupportedOperationException("ResultSet.getTime(String, Calendar) unsupported");
    }

    public final Time getTime(int p0, Calendar p1) {
        throw new UnsupportedOperationException("ResultSet.getTime(int, Calendar) unsupported");
    }

    public final Time getTime(String p0) {
        throw new UnsupportedOperationException("ResultSet.getTime(String) unsupported");
    }

    public final Time getTime(int p0) {
        throw new UnsupportedOperationException("ResultSet.getTime(int) unsupported");
    }

    /**
     * Time updates throw like every other update method.
     */
    public final void updateTime(int p0, Time p1) {
        throw new UnsupportedOperationException("ResultSet.updateTime(int, Time) unsupported");
    }

    public final void updateTime(String p0, Time p1) {
        throw new UnsupportedOperationException("ResultSet.updateTime(String, Time) unsupported");
    }

    /**
     * The getDate overloads, with or without a Calendar, throw like the other date getters.
     */
    public final Date getDate(int p0) {
        throw new UnsupportedOperationException("ResultSet.getDate(int) unsupported");
    }

    public final Date getDate(String p0) {
        throw new UnsupportedOperationException("ResultSet.getDate(String) unsupported");
    }

    public final Date getDate(String p0, Calendar p1) {
        throw new UnsupportedOperationException("ResultSet.getDate(String, Calendar) unsupported");
    }

    public final Date getDate(int p0, Calendar p1) {
        throw new UnsupportedOperationException("ResultSet.getDate(int, Calendar) unsupported");
    }

    /**
     * No URL is built from a value; getString returns the text.
     */
    public final java.net.URL getURL(int p0) {
        throw new UnsupportedOperationException("ResultSet.getURL(int) unsupported");
    }

    public final java.net.URL getURL(String p0) {
        throw new UnsupportedOperationException("ResultSet.getURL(String) unsupported");
    }

    public final boolean relative(int p0) {
        throw new UnsupportedOperationException("ResultSet.relative(int) unsupported");
    }

    /**
     * Stream getters throw. Every value is already a whole String held in memory, so getString
     * gives the same content.
     */
    public final InputStream getAsciiStream(String p0) {
        throw new UnsupportedOperationException("ResultSet.getAsciiStream(String) unsupported");
    }

    public final InputStream getAsciiStream(int p0) {
        throw new UnsupportedOperationException("ResultSet.getAsciiStream(int) unsupported");
    }

    public final InputStream getUnicodeStream(int p0) {
        throw new UnsupportedOperationException("ResultSet.getUnicodeStream(int) unsupported");
    }

    public final InputStream getUnicodeStream(String p0) {
        throw new UnsupportedOperationException("ResultSet.getUnicodeStream(String) unsupported");
    }

    public final InputStream getBinaryStream(String p0) {
        throw new UnsupportedOperationException("ResultSet.getBinaryStream(String) unsupported");
    }

    public final InputStream getBinaryStream(int p0) {
        throw new UnsupportedOperationException("ResultSet.getBinaryStream(int) unsupported");
    }

    /**
     * There is no named cursor to report.
     */
    public final String getCursorName() {
        throw new UnsupportedOperationException("ResultSet.getCursorName() unsupported");
    }

    public final Reader getCharacterStream(int p0) {
        throw new UnsupportedOperationException("ResultSet.getCharacterStream(int) unsupported");
    }

    public final Reader getCharacterStream(String p0) {
        throw new UnsupportedOperationException("ResultSet.getCharacterStream(String) unsupported");
    }

    /**
     * Cursor state queries throw; the return value of next is the only way to learn whether a row
     * is current.
     */
    public final boolean isBeforeFirst() {
        throw new UnsupportedOperationException("ResultSet.isBeforeFirst() unsupported");
    }

    public final boolean isAfterLast() {
        throw new UnsupportedOperationException("ResultSet.isAfterLast() unsupported");
    }

    public final boolean isFirst() {
        throw new UnsupportedOperationException("ResultSet.isFirst() unsupported");
    }

    public final boolean isLast() {
        throw new UnsupportedOperationException("ResultSet.isLast() unsupported");
    }

    public final void beforeFirst() {
        throw new UnsupportedOperationException("ResultSet.beforeFirst() unsupported");
    }

    public final void afterLast() {
        throw new UnsupportedOperationException("ResultSet.afterLast() unsupported");
    }

    /**
     * Row numbers are not tracked apart from the private cursor.
     */
    public final int getRow() {
        throw new UnsupportedOperationException("ResultSet.getRow() unsupported");
    }

    /**
     * Fetch direction and size can be neither set nor read. The number of rows is bounded only by
     * the source's fetch count, which the constructor applies.
     */
    public final void setFetchDirection(int p0) {
        throw new UnsupportedOperationException("ResultSet.setFetchDirection(int) unsupported");
    }

    public final int getFetchDirection() {
        throw new UnsupportedOperationException("ResultSet.getFetchDirection() unsupported");
    }

    public final void setFetchSize(int p0) {
        throw new UnsupportedOperationException("ResultSet.setFetchSize(int) unsupported");
    }

    public final int getFetchSize() {
        throw new UnsupportedOperationException("ResultSet.getFetchSize() unsupported");
    }

    /**
     * Concurrency cannot be queried, although no update method works.
     */
    public final int getConcurrency() {
        throw new UnsupportedOperationException("ResultSet.getConcurrency() unsupported");
    }

    /**
     * The row change flags throw, since no row is ever updated, inserted or deleted.
     */
    public final boolean rowUpdated() {
        throw new UnsupportedOperationException("ResultSet.rowUpdated() unsupported");
    }

    public final boolean rowInserted() {
        throw new UnsupportedOperationException("ResultSet.rowInserted() unsupported");
    }

    public final boolean rowDeleted() {
        throw new UnsupportedOperationException("ResultSet.rowDeleted() unsupported");
    }

    /**
     * updateNull throws like every other update method.
     */
    public final void updateNull(int p0) {
        throw new UnsupportedOperationException("ResultSet.updateNull(int) unsupported");
    }

    public final void updateNull(String p0) {
        throw new UnsupportedOperationException("ResultSet.updateNull(String) unsupported");
    }

    public final void updateBoolean(int p0, boolean p1) {
        throw new UnsupportedOperationException("ResultSet.updateBoolean(int, boolean) unsupported");
    }

    public final void updateBoolean(String p0, boolean p1) {
        throw new UnsupportedOperationException("ResultSet.updateBoolean(String, boolean) unsupported");
    }

    public final void updateByte(int p0, byte p1) {
        throw new UnsupportedOperationException("ResultSet.updateByte(int, byte) unsupported");
    }

    public final void updateByte(String p0, byte p1) {
        throw new UnsupportedOperationException("ResultSet.updateByte(String, byte) unsupported");
    }

    public final void updateShort(int p0, short p1) {
        throw new UnsupportedOperationException("ResultSet.updateShort(int, short) unsupported");
    }

    public final void updateShort(String p0, short p1) {
        throw new UnsupportedOperationException("ResultSet.updateShort(String, short) unsupported");
    }

    public final void updateInt(int p0, int p1) {
        throw new UnsupportedOperationException("ResultSet.updateInt(int, int) unsupported");
    }

    public final void updateInt(String p0, int p1) {
        throw new UnsupportedOperationException("ResultSet.updateInt(String, int) unsupported");
    }

    public final void updateLong(String p0, long p1) {
        throw new UnsupportedOperationException("ResultSet.updateLong(String, long) unsupported");
    }

    public final void updateLong(int p0, long p1) {
        throw new UnsupportedOperationException("ResultSet.updateLong(int, long) unsupported");
    }

    public final void updateFloat(int p0, float p1) {
        throw new UnsupportedOperationException("ResultSet.updateFloat(int, float) unsupported");
    }

    public final void updateFloat(String p0, float p1) {
        throw new UnsupportedOperationException("ResultSet.updateFloat(String, float) unsupported");
    }

    public final void updateDouble(int p0, double p1) {
        throw new UnsupportedOperationException("ResultSet.updateDouble(int, double) unsupported");
    }

    public final void updateDouble(String p0, double p1) {
        throw new UnsupportedOperationException("ResultSet.updateDouble(String, double) unsupported");
    }

    public final void updateBigDecimal(String p0, java.math.BigDecimal p1) {
        throw new UnsupportedOperationException("ResultSet.updateBigDecimal(String, BigDecimal) unsupported");
    }

    public final void updateBigDecimal(int p0, java.math.BigDecimal p1) {
        throw new UnsupportedOperationException("ResultSet.updateBigDecimal(int, BigDecimal) unsupported");
    }

    /**
     * updateString throws too, even though every value is a string.
     */
    public final void updateString(String p0, String p1) {
        throw new UnsupportedOperationException("ResultSet.updateString(String, String) unsupported");
    }

    public final void updateString(int p0, String p1) {
        throw new UnsupportedOperationException("ResultSet.updateString(int, String) unsupported");
    }

    public final void updateDate(String p0, Date p1) {
        throw new UnsupportedOperationException("ResultSet.updateDate(String, Date) unsupported");
    }

    public final void updateDate(int p0, Date p1) {
        throw new UnsupportedOperationException("ResultSet.updateDate(int, Date) unsupported");
    }

    public final void updateTimestamp(String p0, Timestamp p1) {
        throw new UnsupportedOperationException("ResultSet.updateTimestamp(String, Timestamp) unsupported");
    }

    public final void updateTimestamp(int p0, Timestamp p1) {
        throw new UnsupportedOperationException("ResultSet.updateTimestamp(int, Timestamp) unsupported");
    }

    /**
     * Stream updates throw in every overload, whether the length is an int, a long or absent.
     */
    public final void updateAsciiStream(String p0, InputStream p1, long p2) {
        throw new UnsupportedOperationException("ResultSet.updateAsciiStream(String, InputStream, long) unsupported");
    }

    public final void updateAsciiStream(int p0, InputStream p1, int p2) {
        throw new UnsupportedOperationException("ResultSet.updateAsciiStream(int, InputStream, int) unsupported");
    }

    public final void updateAsciiStream(int p0, InputStream p1, long p2) {
        throw new UnsupportedOperationException("ResultSet.updateAsciiStream(int, InputStream, long) unsupported");
    }

    public final void updateAsciiStream(int p0, InputStream p1) {
        throw new UnsupportedOperationException("ResultSet.updateAsciiStream(int, InputStream) unsupported");
    }

    public final void updateAsciiStream(String p0, InputStream p1) {
        throw new UnsupportedOperationException("ResultSet.updateAsciiStream(String, InputStream) unsupported");
    }

    public final void updateAsciiStream(String p0, InputStream p1, int p2) {
        throw new UnsupportedOperationException("ResultSet.updateAsciiStream(String, InputStream, int) unsupported");
    }

    public final void updateBinaryStream(int p0, InputStream p1, long p2) {
        throw new UnsupportedOperationException("ResultSet.updateBinaryStream(int, InputStream, long) unsupported");
    }

    public final void updateBinaryStream(String p0, InputStream p1, int p2) {
        throw new UnsupportedOperationException("ResultSet.updateBinaryStream(String, InputStream, int) unsupported");
    }

    public final void updateBinaryStream(int p0, InputStream p1, int p2) {
        throw new UnsupportedOperationException("ResultSet.updateBinaryStream(int, InputStream, int) unsupported");
    }

    public final void updateBinaryStream(String p0, InputStream p1) {
        throw new UnsupportedOperationException("ResultSet.updateBinaryStream(String, InputStream) unsupported");
    }

    public final void updateBinaryStream(String p0, InputStream p1, long p2) {
        throw new UnsupportedOperationException("ResultSet.updateBinaryStream(String, InputStream, long) unsupported");
    }

    public final void updateBinaryStream(int p0, InputStream p1) {
        throw new UnsupportedOperationException("ResultSet.updateBinaryStream(int, InputStream) unsupported");
    }

    public final void updateCharacterStream(int p0, Reader p1, long p2) {
        throw new UnsupportedOperationException("ResultSet.updateCharacterStream(int, Reader, long) unsupported");
    }

    public final void updateCharacterStream(String p0, Reader p1, long p2) {
        throw new UnsupportedOperationException("ResultSet.updateCharacterStream(String, Reader, long) unsupported");
    }

    public final void updateCharacterStream(String p0, Reader p1) {
        throw new UnsupportedOperationException("ResultSet.updateCharacterStream(String, Reader) unsupported");
    }

    public final void updateCharacterStream(int p0, Reader p1) {
        throw new UnsupportedOperationException("ResultSet.updateCharacterStream(int, Reader) unsupported");
    }

    public final void updateCharacterStream(String p0, Reader p1, int p2) {
        throw new UnsupportedOperationException("ResultSet.updateCharacterStream(String, Reader, int) unsupported");
    }

    public final void updateCharacterStream(int p0, Reader p1, int p2) {
        throw new UnsupportedOperationException("ResultSet.updateCharacterStream(int, Reader, int) unsupported");
    }

    public final void updateObject(String p0, Object p1, int p2) {
        throw new UnsupportedOperationException("ResultSet.updateObject(String, Object, int) unsupported");
    }

    public final void updateObject(int p0, Object p1) {
        throw new UnsupportedOperationException("ResultSet.updateObject(int, Object) unsupported");
    }

    public final void updateObject(int p0, Object p1, int p2) {
        throw new UnsupportedOperationException("ResultSet.updateObject(int, Object, int) unsupported");
    }

    public final void updateObject(String p0, Object p1) {
        throw new UnsupportedOperationException("ResultSet.updateObject(String, Object) unsupported");
    }

    /**
     * Inserting, updating, deleting and refreshing rows all throw, and the insert row cannot be
     * reached either.
     */
    public final void insertRow() {
        throw new UnsupportedOperationException("ResultSet.insertRow() unsupported");
    }

    public final void updateRow() {
        throw new UnsupportedOperationException("ResultSet.updateRow() unsupported");
    }

    public final void deleteRow() {
        throw new UnsupportedOperationException("ResultSet.deleteRow() unsupported");
    }

    public final void refreshRow() {
        throw new UnsupportedOperationException("ResultSet.refreshRow() unsupported");
    }

    public final void cancelRowUpdates() {
        throw new UnsupportedOperationException("ResultSet.cancelRowUpdates() unsupported");
    }

    public final void moveToInsertRow() {
        throw new UnsupportedOperationException("ResultSet.moveToInsertRow() unsupported");
    }

    public final void moveToCurrentRow() {
        throw new UnsupportedOperationException("ResultSet.moveToCurrentRow() unsupported");
    }

    /**
     * Large object getters throw; long text is returned whole by getString.
     */
    public final Blob getBlob(String p0) {
        throw new UnsupportedOperationException("ResultSet.getBlob(String) unsupported");
    }

    public final Blob getBlob(int p0) {
        throw new UnsupportedOperationException("ResultSet.getBlob(int) unsupported");
    }

    public final Clob getClob(int p0) {
        throw new UnsupportedOperationException("ResultSet.getClob(int) unsupported");
    }

    public final Clob getClob(String p0) {
        throw new UnsupportedOperationException("ResultSet.getClob(String) unsupported");
    }

    /**
     * Ref, Blob, Clob and Array updates throw like the other update methods.
     */
    public final void updateRef(int p0, Ref p1) {
        throw new UnsupportedOperationException("ResultSet.updateRef(int, Ref) unsupported");
    }

    public final void updateRef(String p0, Ref p1) {
        throw new UnsupportedOperationException("ResultSet.updateRef(String, Ref) unsupported");
    }

    public final void updateBlob(String p0, InputStream p1, long p2) {
        throw new UnsupportedOperationException("ResultSet.updateBlob(String, InputStream, long) unsupported");
    }

    public final void updateBlob(String p0, InputStream p1) {
        throw new UnsupportedOperationException("ResultSet.updateBlob(String, InputStream) unsupported");
    }

    public final void updateBlob(int p0, InputStream p1) {
        throw new UnsupportedOperationException("ResultSet.updateBlob(int, InputStream) unsupported");
    }

    public final void updateBlob(int p0, InputStream p1, long p2) {
        throw new UnsupportedOperationException("ResultSet.updateBlob(int, InputStream, long) unsupported");
    }

    public final void updateBlob(String p0, Blob p1) {
        throw new UnsupportedOperationException("ResultSet.updateBlob(String, Blob) unsupported");
    }

    public final void updateBlob(int p0, Blob p1) {
        throw new UnsupportedOperationException("ResultSet.updateBlob(int, Blob) unsupported");
    }

    public final void updateClob(String p0, Clob p1) {
        throw new UnsupportedOperationException("ResultSet.updateClob(String, Clob) unsupported");
    }

    public final void updateClob(int p0, Clob p1) {
        throw new UnsupportedOperationException("ResultSet.updateClob(int, Clob) unsupported");
    }

    public final void updateClob(int p0, Reader p1, long p2) {
        throw new UnsupportedOperationException("ResultSet.updateClob(int, Reader, long) unsupported");
    }

    public final void updateClob(int p0, Reader p1) {
        throw new UnsupportedOperationException("ResultSet.updateClob(int, Reader) unsupported");
    }

    public final void updateClob(String p0, Reader p1) {
        throw new UnsupportedOperationException("ResultSet.updateClob(String, Reader) unsupported");
    }

    public final void updateClob(String p0, Reader p1, long p2) {
        throw new UnsupportedOperationException("ResultSet.updateClob(String, Reader, long) unsupported");
    }

    public final void updateArray(int p0, Array p1) {
        throw new UnsupportedOperationException("ResultSet.updateArray(int, Array) unsupported");
    }

    public final void updateArray(String p0, Array p1) {
        throw new UnsupportedOperationException("ResultSet.updateArray(String, Array) unsupported");
    }

    /**
     * Row ids are not available.
     */
    public final RowId getRowId(String p0) {
        throw new UnsupportedOperationException("ResultSet.getRowId(String) unsupported");
    }

    public final RowId getRowId(int p0) {
        throw new UnsupportedOperationException("ResultSet.getRowId(int) unsupported");
    }

    public final void updateRowId(int p0, RowId p1) {
        throw new UnsupportedOperationException("ResultSet.updateRowId(int, RowId) unsupported");
    }

    public final void updateRowId(String p0, RowId p1) {
        throw new UnsupportedOperationException("ResultSet.updateRowId(String, RowId) unsupported");
    }

    /**
     * Holdability cannot be asked for.
     */
    public final int getHoldability() {
        throw new UnsupportedOperationException("ResultSet.getHoldability() unsupported");
    }

    /**
     * National character updates throw along with the rest.
     */
    public final void updateNString(String p0, String p1) {
        throw new UnsupportedOperationException("ResultSet.updateNString(String, String) unsupported");
    }

    public final void updateNString(int p0, String p1) {
        throw new UnsupportedOperationException("ResultSet.updateNString(int, String) unsupported");
    }

    public final void updateNClob(String p0, Reader p1) {
        throw new UnsupportedOperationException("ResultSet.updateNClob(String, Reader) unsupported");
    }

    public final void updateNClob(int p0, Reader p1) {
        throw new UnsupportedOperationException("ResultSet.updateNClob(int, Reader) unsupported");
    }

    public final void updateNClob(int p0, NClob p1) {
        throw new UnsupportedOperationException("ResultSet.updateNClob(int, NClob) unsupported");
    }

    public final void updateNClob(String p0, Reader p1, long p2) {
        throw new UnsupportedOperationException("ResultSet.updateNClob(String, Reader, long) unsupported");
    }

    public final void updateNClob(String p0, NClob p1) {
        throw new UnsupportedOperationException("ResultSet.updateNClob(String, NClob) unsupported");
    }

    public final void updateNClob(int p0, Reader p1, long p2) {
        throw new UnsupportedOperationException("ResultSet.updateNClob(int, Reader, long) unsupported");
    }

    /**
     * NClob and SQLXML values are not offered, for reading or for updating.
     */
    public final NClob getNClob(int p0) {
        throw new UnsupportedOperationException("ResultSet.getNClob(int) unsupported");
    }

    public final NClob getNClob(String p0) {
        throw new UnsupportedOperationException("ResultSet.getNClob(String) unsupported");
    }

    public final SQLXML getSQLXML(String p0) {
        throw new UnsupportedOperationException("ResultSet.getSQLXML(String) unsupported");
    }

    public final SQLXML getSQLXML(int p0) {
        throw new UnsupportedOperationException("ResultSet.getSQLXML(int) unsupported");
    }

    public final void updateSQLXML(String p0, SQLXML p1) {
        throw new UnsupportedOperationException("ResultSet.updateSQLXML(String, SQLXML) unsupported");
    }

    public final void updateSQLXML(int p0, SQLXML p1) {
        throw new UnsupportedOperationException("ResultSet.updateSQLXML(int, SQLXML) unsupported");
    }

    /**
     * getNString throws even though getString returns the same kind of value; callers that need
     * national strings must use getString.
     */
    public final String getNString(String p0) {
        throw new UnsupportedOperationException("ResultSet.getNString(String) unsupported");
    }

    public final String getNString(int p0) {
        throw new UnsupportedOperationException("ResultSet.getNString(int) unsupported");
    }

    /**
     * National character streams throw, like the other stream getters.
     */
    public final Reader getNCharacterStream(int p0) {
        throw new UnsupportedOperationException("ResultSet.getNCharacterStream(int) unsupported");
    }

    public final Reader getNCharacterStream(String p0) {
        throw new UnsupportedOperationException("ResultSet.getNCharacterStream(String) unsupported");
    }

    /**
     * National stream updates throw along with the other updates.
     */
    public final void updateNCharacterStream(int p0, Reader p1) {
        throw new UnsupportedOperationException("ResultSet.updateNCharacterStream(int, Reader) unsupported");
    }

    public final void updateNCharacterStream(String p0, Reader p1) {
        throw new UnsupportedOperationException("ResultSet.updateNCharacterStream(String, Reader) unsupported");
    }

    public final void updateNCharacterStream(String p0, Reader p1, long p2) {
        throw new UnsupportedOperationException("ResultSet.updateNCharacterStream(String, Reader, long) unsupported");
    }

    public final void updateNCharacterStream(int p0, Reader p1, long p2) {
        throw new UnsupportedOperationException("ResultSet.updateNCharacterStream(int, Reader, long) unsupported");
    }

    /**
     * Unwrapping throws instead of returning a value.
     */
    public final <T> T unwrap(Class<T> p0) {
        throw new UnsupportedOperationException("ResultSet.unwrap(Class) unsupported");
    }

    /**
     * Even this probe throws instead of answering false. Callers that test isWrapperFor before
     * unwrap must be ready for an exception that a catch of SQLException does not stop.
     */
    public final boolean isWrapperFor(Class<?> p0) {
        throw new UnsupportedOperationException("ResultSet.isWrapperFor(Class) unsupported");
    }
}
