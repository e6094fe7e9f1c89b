/*
 * Exposes the columns of one stored procedure, as reported by the driver's
 * DatabaseMetaData.getProcedureColumns, through a read-only java.sql.ResultSet that holds at most
 * one row. The constructor stores the connection, query and name and then runs loadColumns.
 * loadColumns fills three parallel vectors: column names, driver type names, and one value per
 * column obtained from the CallableQuery for the type code the query lists at that position.
 * next() yields the single row once, getString(int) reads a value by 1-based position, and
 * getMetaData wraps the names and type names in a ProcedureColumnsMetaData. Besides these, close
 * and getConcurrency, the ResultSet methods here throw UnsupportedOperationException.
 */
package app.jdbc.proc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * A simple single-row result set describing the columns of a stored
 * procedure.
 */
public class ProcedureColumnsResultSet implements ResultSet {

  /*******************************************************************************
   * The query
   ******************************************************************************/
  CallableQuery query;

  /*******************************************************************************
   * The database connection
   ******************************************************************************/
  Connection connection;

  /*******************************************************************************
   * The procedure name
   ******************************************************************************/
  String procedureName;

  /*******************************************************************************
   * The values
   ******************************************************************************/
  Vector values;

  /*******************************************************************************
   * The column Names
   ******************************************************************************/
  Vector columnNames;

  /*******************************************************************************
   * The Type Names
   ******************************************************************************/
  Vector typeNames;

  /*******************************************************************************
   * The column Count
   ******************************************************************************/
  int columnCount;

  /*******************************************************************************
   * The Remaining Rows
   ******************************************************************************/
  int remainingRows =1;

  /*******************************************************************************
   * The Result Set Metadata
   ******************************************************************************/
  ResultSetMetaData metaData;

  /*******************************************************************************
   * Constructor
   *
   * @param con A database connection
   * @param proc The query
   * @param procName The procedure name, optionally prefixed with a schema
   ******************************************************************************/
  public ProcedureColumnsResultSet(Connection con, CallableQuery proc,
      String procName) {
    // The connection and query must be assigned before loadColumns runs, since it reads metadata
    // from the connection and type codes from the query; the name is also assigned first because
    // loadColumns may overwrite it with an upper-cased copy.
    connection = con;
    query = proc;
    procedureName = procName;
    // Loading inside the constructor means the vectors are filled before any caller can reach
    // next, getString or getMetaData, which read them without checking for null.
    loadColumns();
  }

  /*******************************************************************************
   * Loads the procedure's columns from the database metadata
   ******************************************************************************/
  public final void loadColumns() {
    // rs is declared outside the try so the finally block can close the metadata cursor whether
    // the loop finishes or throws. loadColumns is public; a repeated call rebuilds all three
    // vectors from scratch but never sets remainingRows back to 1.
    ResultSet rs = null;
    try {
      // This local metaData shadows the field of the same name: the local is the connection's
      // DatabaseMetaData, while the field holds the ResultSetMetaData that getMetaData builds
      // later.
      DatabaseMetaData metaData = connection.getMetaData();
      // The product name drives the per-product branches of the row filter below and is compared
      // exactly, so a driver that reports a different spelling falls into the generic branch.
      String productName = metaData.getDatabaseProductName();
      try {
        // When the driver reports that it does not treat mixed-case unquoted identifiers as case
        // sensitive, the name is upper-cased before lookup, e.g. "hr.get_pay" becomes
        // "HR.GET_PAY". The result is stored back into the field, so getMetaData later reports the
        // upper-cased form. Any exception from this capability query is ignored and the name stays
        // as given.
        if (! (metaData.supportsMixedCaseIdentifiers())) {
          procedureName = procedureName.toUpperCase();
        }
      }
      catch (Exception ignore) {
      }
      // Both parts start null; a null schema passed to getProcedureColumns means the schema is not
      // used to narrow the search.
      String schemaName = null;
      String pName = null;
      // Only the first dot splits the name: "A.B.C" gives schema "A" and procedure "B.C". A dot at
      // position 0, or no dot at all, leaves the whole string as the procedure name with no
      // schema.
      int schxIndex = procedureName.indexOf(".");
      if (schxIndex > 0) {
        schemaName = procedureName.substring(0, schxIndex);
        pName = procedureName.substring(schxIndex + 1, procedureName.length());
      }
      else {
        pName = procedureName;
      }
      // Catalog and column-name pattern are null, so every column of every procedure matching the
      // schema and name comes back. Schema and name are passed as JDBC search patterns, in which
      // "_" and "%" act as wildcards, so a name containing them can also match other procedures.
      rs = metaData.getProcedureColumns(null, schemaName, pName, null);
      // The vectors are created only after the lookup succeeds; if getMetaData,
      // getProcedureColumns or the capability calls before them throw, the catch block creates
      // them instead.
      values = new Vector();
      columnNames = new Vector();
      typeNames = new Vector();
      // i counts admitted metadata rows starting at 1, including rows later skipped for data type
      // 1111, so it tracks the position in the query's list of column types. The local columnCount
      // counts only the columns actually kept and shadows the field set after the loop.
      int i = 1 ;
      int columnCount = 0;
      // The query's column types are expected as String elements, one per admitted row in metadata
      // order; a shorter vector makes elementAt throw and sends control to the catch block, which
      // empties the result.
      Vector columnTypes= query.getColumnTypes();
      while (rs.next()) {
        // Column 5 of getProcedureColumns is COLUMN_TYPE, read as a string. Each product-specific
        // branch requires "4" or "2", and the final branch admits any value other than "1", so
        // together they keep every row whose COLUMN_TYPE is not "1"
        // (DatabaseMetaData.procedureColumnIn) and drop the rest. A null COLUMN_TYPE throws
        // NullPointerException at the first comparison reached and ends in the catch block.
        if (  (productName.equals("Oracle") && rs.getString(5).equals("4")) ||
            (productName.equals("DB2 UDB for AS/400") && rs.getString(5).equals("4")) ||
            (productName.equals("Microsoft SQL Server") &&
                rs.getString(5).equals("2")) ||
            ( (! productName.equals("Oracle")) &&
                (! productName.equals("Microsoft SQL Server")) &&
                (! productName.equals("DB2 UDB for AS/400"))
                && rs.getString(5).equals("2")) ||
            (! rs.getString(5).equals("1"))) {
          // Column 6 is DATA_TYPE, and 1111 is the value of java.sql.Types.OTHER. Such rows still
          // advance i below, so they consume a slot in the query's type list without adding a
          // column.
          if (! rs.getString(6).equals("1111")) { // if sqlType is 1111 ignore
            // Columns 4 and 7 are COLUMN_NAME and TYPE_NAME; the three vectors grow together in
            // this branch, so index k in each describes the same column.
            columnNames.addElement(rs.getString(4));
            typeNames.addElement(rs.getString(7));
            // The type code comes from the query's list at this row's position, not from
            // DATA_TYPE, and a non-numeric entry makes parseInt throw into the catch block.
            // Example: admitted rows with DATA_TYPE 12, 1111 and 4 keep two columns, which use
            // list entries 0 and 2; entry 1 is passed over.
            Object typeObj = query.getTypeObject(Integer.parseInt(
                (String) columnTypes.elementAt(i - 1)));
            values.addElement(typeObj);
            columnCount++;
          }
          i++;
        }
      }
      // With no kept columns the single row is withdrawn, so the first next() already returns
      // false.
      if (columnCount == 0) {
        remainingRows = 0;
      }
      // The field takes the size of the name vector, which equals the local count because both
      // grow in the same branch.
      this.columnCount = columnNames.size();
    }
    catch (Exception e) {
      // Any failure is printed and swallowed, so the constructor still returns. The result set is
      // then left empty, with no columns and no row.
      e.printStackTrace();
      // Empty vectors rather than null let getMetaData still build its metadata from empty lists,
      // while getString on any index throws ArrayIndexOutOfBoundsException.
      values = new Vector();
      columnNames = new Vector();
      typeNames = new Vector();
      this.columnCount = 0;
      // Any columns added before the failure are dropped with the old vectors, and the row is
      // withdrawn so next() returns false.
      remainingRows = 0;
    } finally {
      // Closing is best-effort: an exception from close is dropped so it cannot replace the
      // outcome of the try block.
      try {
        if (rs != null) rs.close();
        rs = null;
      } catch(Exception ignoreRs) {}
    }
  }

  /*******************************************************************************
   * Moves to the next row
   *
   * @return Returns true while a row remains
   ******************************************************************************/
  public final boolean next() {
    // remainingRows starts at 1 and only ever decreases here, so with columns loaded the calls
    // return true, false, false, and so on. No method in this class moves the cursor back.
    if (remainingRows > 0) {
      remainingRows-- ;
      return true;
    }
    else {
      return false;
    }
  }

  /*******************************************************************************
   * Close the result set
   ******************************************************************************/
  public final void close() {
    // Only the vectors are released. metaData, if getMetaData already built it, stays cached, and
    // remainingRows is left as is, so next may still return true. After close, getString throws
    // NullPointerException and a first getMetaData call passes null lists.
    values = null;
    columnNames = null;
    typeNames = null;
  }

  /**
   * No null state is kept for getString, so callers that follow the usual read-then-wasNull
   * pattern get this exception. Like every refusal here it is unchecked, so a catch for
   * SQLException alone does not stop it.
   */
  public final boolean wasNull() {
    throw new UnsupportedOperationException(
        "ResultSet.wasNull() unsupported");
  }

  /**
   * Reads by 1-based position: columnIndex 1 maps to element 0 of values. It ignores the cursor,
   * so it returns the same value before next and after the row is used up. An index outside
   * 1..columnCount throws ArrayIndexOutOfBoundsException, and a null value object throws
   * NullPointerException from toString.
   */
  public final String getString(int columnIndex) {
    return values.elementAt(columnIndex - 1).toString();
  }

  /**
   * The typed getters by index all throw; only getString(int) converts a value, and it does so
   * through the value object's toString.
   */
  public final boolean getBoolean(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getBoolean(int) unsupported");
  }

  public final byte getByte(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getByte(int) unsupported");
  }

  public final short getShort(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getShort(int) unsupported");
  }

  public final int getInt(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getInt(int) unsupported");
  }

  public final long getLong(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getLong(int) unsupported");
  }

  public final float getFloat(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getFloat(int) unsupported");
  }

  public final double getDouble(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getDouble(int) unsupported");
  }

  /**
   * The scale argument is never reached; BigDecimal values in either form are refused like the
   * other numeric getters.
   */
  public final BigDecimal getBigDecimal(int columnIndex, int scale) {
    throw new UnsupportedOperationException(
        "ResultSet.getBigDecimal(int, int) unsupported");
  }

  public final byte[] getBytes(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getBytes(int) unsupported");
  }

  public final Date getDate(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getDate(int) unsupported");
  }

  public final Time getTime(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getTime(int) unsupported");
  }

  public final Timestamp getTimestamp(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getTimestamp(int) unsupported");
  }

  /**
   * No stream getter is available; a value can be read only as the string form of its object.
   */
  public final InputStream getAsciiStream(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getAsciiStream(int) unsupported");
  }

  public final InputStream getUnicodeStream(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getUnicodeStream(int) unsupported");
  }

  public final InputStream getBinaryStream(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getBinaryStream(int) unsupported");
  }

  /**
   * Access by column label is refused throughout, including getString(String); callers must use
   * positions, and the names for those positions live in the vector given to the metadata.
   */
  public final String getString(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getString(String) unsupported");
  }

  public final boolean getBoolean(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getBoolean(String) unsupported");
  }

  public final byte getByte(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getByte(String) unsupported");
  }

  public final short getShort(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getShort(String) unsupported");
  }

  public final int getInt(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getInt(String) unsupported");
  }

  public final long getLong(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getLong(String) unsupported");
  }

  public final float getFloat(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getFloat(String) unsupported");
  }

  public final double getDouble(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getDouble(String) unsupported");
  }

  public final BigDecimal getBigDecimal(String columnName, int scale) {
    throw new UnsupportedOperationException(
        "ResultSet.getBigDecimal(String, int) unsupported");
  }

  public final byte[] getBytes(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getBytes(String) unsupported");
  }

  public final Date getDate(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getDate(String) unsupported");
  }

  public final Time getTime(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getTime(String) unsupported");
  }

  public final Timestamp getTimestamp(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getTimestamp(String) unsupported");
  }

  public final InputStream getAsciiStream(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getAsciiStream(String) unsupported");
  }

  public final InputStream getUnicodeStream(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getUnicodeStream(String) unsupported");
  }

  public final InputStream getBinaryStream(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getBinaryStream(String) unsupported");
  }

  /**
   * Warnings are neither collected nor reported, so a caller that inspects warnings after reading
   * gets this exception rather than null.
   */
  public final SQLWarning getWarnings() {
    throw new UnsupportedOperationException(
        "ResultSet.getWarnings() unsupported");
  }

  public final void clearWarnings() {
    throw new UnsupportedOperationException(
        "ResultSet.clearWarnings() unsupported");
  }

  /**
   * No named cursor exists, since the rows are built in memory rather than read from a server-side
   * cursor.
   */
  public final String getCursorName() {
    throw new UnsupportedOperationException(
        "ResultSet.getCursorName() unsupported");
  }

  /**
   * Built on first call and cached, so later calls return the same object even after close or a
   * repeated loadColumns replaced the vectors. It receives the name as stored, possibly
   * upper-cased and still carrying the schema prefix, plus the name and type-name vectors in
   * column order.
   */
  public final ResultSetMetaData getMetaData() {
    if (metaData == null) {
      metaData = new ProcedureColumnsMetaData(procedureName, columnNames,typeNames);
    }
    return metaData;
  }

  /**
   * Although values holds objects, they are exposed only as strings through getString(int).
   */
  public final Object getObject(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getObject(int) unsupported");
  }

  public final Object getObject(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getObject(String) unsupported");
  }

  /**
   * Name-to-position lookup is not offered, in line with every String-keyed getter here throwing.
   */
  public final int findColumn(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.findColumn(String) unsupported");
  }

  public final Reader getCharacterStream(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getCharacterStream(int) unsupported");
  }

  public final Reader getCharacterStream(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getCharacterStream(String) unsupported");
  }

  public final BigDecimal getBigDecimal(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getBigDecimal(int) unsupported");
  }

  public final BigDecimal getBigDecimal(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.getBigDecimal(String) unsupported");
  }

  /**
   * Cursor position cannot be queried; the return value of next is the only signal of whether the
   * row is current.
   */
  public final boolean isBeforeFirst() {
    throw new UnsupportedOperationException(
        "ResultSet.isBeforeFirst() unsupported");
  }

  public final boolean isAfterLast() {
    throw new UnsupportedOperationException(
        "ResultSet.isAfterLast() unsupported");
  }

  public final boolean isFirst() {
    throw new UnsupportedOperationException(
        "ResultSet.isFirst() unsupported");
  }

  public final boolean isLast() {
    throw new UnsupportedOperationException(
        "ResultSet.isLast() unsupported");
  }

  /**
   * Every scrolling method throws; the single row can be visited once, moving forward only.
   */
  public final void beforeFirst() {
    throw new UnsupportedOperationException(
        "ResultSet.beforeFirst() unsupported");
  }

  public final void afterLast() {
    throw new UnsupportedOperationException(
        "ResultSet.afterLast() unsupported");
  }

  public final boolean first() {
    throw new UnsupportedOperationException(
        "ResultSet.first() unsupported");
  }

  public final boolean last() {
    throw new UnsupportedOperationException(
        "ResultSet.last() unsupported");
  }

  public final int getRow() {
    throw new UnsupportedOperationException(
        "ResultSet.getRow() unsupported");
  }

  public final boolean absolute(int row) {
    throw new UnsupportedOperationException(
        "ResultSet.absolute() unsupported");
  }

  public final boolean relative(int rows) {
    throw new UnsupportedOperationException(
        "ResultSet.relative() unsupported");
  }

  public final boolean previous() {
    throw new UnsupportedOperationException(
        "ResultSet.previous() unsupported");
  }

  /**
   * The rows are already in memory when construction ends, and fetch hints are neither accepted
   * nor reported.
   */
  public final void setFetchDirection(int direction) {
    throw new UnsupportedOperationException(
        "ResultSet.setFetchDirection(int) unsupported");
  }

  public final int getFetchDirection() {
    throw new UnsupportedOperationException(
        "ResultSet.getFetchDirection() unsupported");
  }

  public final void setFetchSize(int rows) {
    throw new UnsupportedOperationException(
        "ResultSet.setFetchSize(int) unsupported");
  }

  public final int getFetchSize() {
    throw new UnsupportedOperationException(
        "ResultSet.getFetchSize() unsupported");
  }

  /**
   * getType throws, so callers cannot learn the cursor type from this object; getConcurrency is
   * the only capability query that answers.
   */
  public final int getType() {
    throw new UnsupportedOperationException(
        "ResultSet.getType() unsupported");
  }

  /**
   * Returns CONCUR_READ_ONLY, which matches every update, insert and delete method here throwing.
   */
  public final int getConcurrency() {
    return CONCUR_READ_ONLY;
  }

  /**
   * Row change states are not tracked, since no row can be changed.
   */
  public final boolean rowUpdated() {
    throw new UnsupportedOperationException(
        "ResultSet.rowUpdated() unsupported");
  }

  public final boolean rowInserted() {
    throw new UnsupportedOperationException(
        "ResultSet.rowInserted() unsupported");
  }

  public final boolean rowDeleted() {
    throw new UnsupportedOperationException(
        "ResultSet.rowDeleted() unsupported");
  }

  /**
   * Every update method, by index or by name and for any value type, throws; the loaded values can
   * only be replaced by calling loadColumns again.
   */
  public final void updateNull(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.updateNull() unsupported");
  }

  public final void updateBoolean(int columnIndex, boolean x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBoolean() unsupported");
  }

  public final void updateByte(int columnIndex, byte x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateByte() unsupported");
  }

  public final void updateShort(int columnIndex, short x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateShort() unsupported");
  }

  public final void updateInt(int columnIndex, int x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateInt() unsupported");
  }

  public final void updateLong(int columnIndex, long x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateLong(int, long) unsupported");
  }

  public final void updateFloat(int columnIndex, float x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateFloat(int, float) unsupported");
  }

  public final void updateDouble(int columnIndex, double x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateDouble(int, double) unsupported");
  }

  public final void updateBigDecimal(int columnIndex, BigDecimal x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBigDecimal(int, BigDecimal) unsupported");
  }

  public final void updateString(int columnIndex, String x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateString(int, String) unsupported");
  }

  public final void updateBytes(int columnIndex, byte[] x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBytes(int, byte[]) unsupported");
  }

  public final void updateDate(int columnIndex, Date x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateDate(int, Date) unsupported");
  }

  public final void updateTime(int columnIndex, Time x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateTime(int, Time) unsupported");
  }

  public final void updateTimestamp(int columnIndex, Timestamp x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateTimestamp(int, Timestamp) unsupported");
  }

  public final void updateAsciiStream(int columnIndex, InputStream x, int length) {
    throw new UnsupportedOperationException(
        "ResultSet.updateAsciiStream(int, InputStream, int) unsupported");
  }

  public final void updateBinaryStream(int columnIndex, InputStream x, int length) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBinaryStream(int, InputStream, int) unsupported");
  }

  public final void updateCharacterStream(int columnIndex, Reader x, int length) {
    throw new UnsupportedOperationException(
        "ResultSet.updateCharacterStream(int, Reader, int) unsupported");
  }

  public final void updateObject(int columnIndex, Object x, int scaleOrLength) {
    throw new UnsupportedOperationException(
        "ResultSet.udpateObject(int, Object) unsupported");
  }

  public final void updateObject(int columnIndex, Object x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateObject(int, Object, int) unsupported");
  }

  public final void updateNull(String columnName) {
    throw new UnsupportedOperationException(
        "ResultSet.updateNull(String) unsupported");
  }

  public final void updateBoolean(String columnName, boolean x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBoolean(String, boolean) unsupported");
  }

  public final void updateByte(String columnName, byte x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateByte(String, byte) unsupported");
  }

  public final void updateShort(String columnName, short x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateShort(String, short) unsupported");
  }

  public final void updateInt(String columnName, int x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateInt(String, int) unsupported");
  }

  public final void updateLong(String columnName, long x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateLong(String, long) unsupported");
  }

  public final void updateFloat(String columnName, float x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateFloat(String, float) unsupported");
  }

  public final void updateDouble(String columnName, double x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateDouble(String, double) unsupported");
  }

  public final void updateBigDecimal(String columnName, BigDecimal x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBigDecimal(String, BigDecimal) unsupported");
  }

  public final void updateString(String columnName, String x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateString(String, String) unsupported");
  }

  public final void updateBytes(String columnName, byte[] x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBytes(String, byte[]) unsupported");
  }

  public final void updateDate(String columnName, Date x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateDate(String, Date) unsupported");
  }

  public final void updateTime(String columnName, Time x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateTime(String, Time) unsupported");
  }

  public final void updateTimestamp(String columnName, Timestamp x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateTimestamp(String, Timestamp) unsupported");
  }

  public final void updateAsciiStream(String columnName, InputStream x, int length) {
    throw new UnsupportedOperationException(
        "ResultSet.updateAsciiStream(String, InputStream, int) unsupported");
  }

  public final void updateBinaryStream(String columnName, InputStream x, int length) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBinaryStream(String, InputStream, int) unsupported");
  }
  public final void updateCharacterStream(String columnName, Reader x, int length) {
    throw new UnsupportedOperationException(
        "ResultSet.updateCharacterStream(String, Reader, int) unsupported");
  }

  public final void updateObject(String columnName, Object x, int scaleOrLength) {
    throw new UnsupportedOperationException(
        "ResultSet.updateObject(String, Object, int) unsupported");
  }

  public final void updateObject(String columnName, Object x) {
    throw new UnsupportedOperationException(
        "ResultSet.updateObject(String, Object) unsupported");
  }

  /**
   * Row insertion, update, deletion and refresh all throw, and so do the moves to and from the
   * insert row below.
   */
  public final void insertRow() {
    throw new UnsupportedOperationException(
        "ResultSet.insertRow() unsupported");
  }

  public final void updateRow() {
    throw new UnsupportedOperationException(
        "ResultSet.updateRow() unsupported");
  }

  public final void deleteRow() {
    throw new UnsupportedOperationException(
        "ResultSet.deleteRow() unsupported");
  }

  public final void refreshRow() {
    throw new UnsupportedOperationException(
        "ResultSet.refreshRow() unsupported");
  }

  public final void cancelRowUpdates() {
    throw new UnsupportedOperationException(
        "ResultSet.cancelRowUpdates() unsupported");
  }

  public final void moveToInsertRow() {
    throw new UnsupportedOperationException(
        "ResultSet.moveToInsertRow() unsupported");
  }

  public final void moveToCurrentRow() {
    throw new UnsupportedOperationException(
        "ResultSet.moveToeCurrentRow() unsupported");
  }

  /**
   * No statement produces this result set and none is stored, so there is nothing to return.
   */
  public final java.sql.Statement getStatement() {
    throw new UnsupportedOperationException(
        "ResultSet.getStatement() unsupported");
  }

  /**
   * Type-map conversion is unavailable; no value here is a structured SQL type to map.
   */
  public final Object getObject(int i, java.util.Map map) {
    throw new UnsupportedOperationException(
        "ResultSet.getObject(int, Map) unsupported");
  }

  /**
   * Ref, Blob, Clob and Array values cannot be read by index or by name.
   */
  public final java.sql.Ref getRef(int i) {
    throw new UnsupportedOperationException(
        "ResultSet.getRef(int) unsupported");
  }

  public final java.sql.Blob getBlob(int i) {
    throw new UnsupportedOperationException(
        "ResultSet.getBlob(int) unsupported");
  }

  public final java.sql.Clob getClob(int i) {
    throw new UnsupportedOperationException(
        "ResultSet.getClob(int) unsupported");
  }

  public final java.sql.Array getArray(int i) {
    throw new UnsupportedOperationException(
        "ResultSet.getArray(int) unsupported");
  }

  public final Object getObject(String colName, java.util.Map map) {
    throw new UnsupportedOperationException(
        "ResultSet.getObject(String, Map) unsupported");
  }

  public final java.sql.Ref getRef(String colName) {
    throw new UnsupportedOperationException(
        "ResultSet.getRef(String) unsupported");
  }

  public final java.sql.Blob getBlob(String colName) {
    throw new UnsupportedOperationException(
        "ResultSet.getBlob(String) unsupported");
  }

  public final java.sql.Clob getClob(String colName) {
    throw new UnsupportedOperationException(
        "ResultSet.getClob(String) unsupported");
  }

  public final java.sql.Array getArray(String colName) {
    throw new UnsupportedOperationException(
        "ResultSet.getArray(String) unsupported");
  }

  /**
   * Calendar-aware date and time reads throw like their plain forms.
   */
  public final Date getDate(int index, java.util.Calendar cal) {
    throw new UnsupportedOperationException(
        "ResultSet.getDate(int, Calendar) unsupported");
  }

  public final Date getDate(String name, java.util.Calendar cal) {
    throw new UnsupportedOperationException(
        "ResultSet.getDate(String, Calendar) unsupported");
  }

  public final Time getTime(int index, java.util.Calendar cal) {
    throw new UnsupportedOperationException(
        "ResultSet.getTime(int, Calendar) unsupported");
  }

  public final Time getTime(String name, java.util.Calendar cal) {
    throw new UnsupportedOperationException(
        "ResultSet.getTime(String, Calendar) unsupported");
  }

  public final Timestamp getTimestamp(int index, java.util.Calendar cal) {
    throw new UnsupportedOperationException(
        "ResultSet.getTimestamp(int, Calendar) unsupported");
  }

  public final Timestamp getTimestamp(String name, java.util.Calendar cal) {
    throw new UnsupportedOperationException(
        "ResultSet.getTimestamp(String, Calendar) unsupported");
  }

  /**
   * URL reads throw in both the index and the name form.
   */
  public final java.net.URL getURL(int columnIndex) {
    throw new UnsupportedOperationException(
        "ResultSet.getURL(int) unsupported");
  }

  public final java.net.URL getURL(String aName) {
    throw new UnsupportedOperationException(
        "ResultSet.getURL(String) unsupported");
  }

  /**
   * Updates of Ref, Blob, Clob and Array values throw in both the index and the name form.
   */
  public final void updateRef(int index, java.sql.Ref newVal) {
    throw new UnsupportedOperationException(
        "ResultSet.updateRef(int,java.sql.Ref) unsupported");
  }

  public final void updateRef(String columnName, java.sql.Ref newVal) {
    throw new UnsupportedOperationException(
        "ResultSet.updateRef(String,java.sql.Ref) unsupported");
  }

  public final void updateBlob(int index, java.sql.Blob newVal) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBlob(int,java.sql.Blob) unsupported");
  }

  public final void updateBlob(String columnName, java.sql.Blob newVal) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBlob(String,java.sql.Blob) unsupported");
  }

  public final void updateClob(int index, java.sql.Clob newVal) {
    throw new UnsupportedOperationException(
        "ResultSet.updateClob(int,java.sql.Clob) unsupported");
  }

  public final void updateClob(String columnName, java.sql.Clob newVal) {
    throw new UnsupportedOperationException(
        "ResultSet.updateClob(String,java.sql.Clob) unsupported");
  }

  public final void updateArray(int index, java.sql.Array newVal) {
    throw new UnsupportedOperationException(
        "ResultSet.updateArray(int,java.sql.Array) unsupported");
  }

  public final void updateArray(String columnName, java.sql.Array newVal) {
    throw new UnsupportedOperationException(
        "ResultSet.updateArray(String,java.sql.Array) unsupported");
  }

  /**
   * Conversion through a Class argument is unavailable; getString(int) remains the only value
   * accessor.
   */
  public final <T> T getObject(String p0, Class<T> p1) {
    throw new UnsupportedOperationException(
        "ResultSet.getObject(String, Class) unsupported");
  }

  public final <T> T getObject(int p0, Class<T> p1) {
    throw new UnsupportedOperationException(
        "ResultSet.getObject(int, Class) unsupported");
  }

  /**
   * Stream updates with long or absent lengths throw, matching the int-length forms above.
   */
  public final void updateAsciiStream(String p0, InputStream p1, long p2) {
    throw new UnsupportedOperationException(
        "ResultSet.updateAsciiStream(String, InputStream, long) unsupported");
  }

  public final void updateAsciiStream(int p0, InputStream p1, long p2) {
    throw new UnsupportedOperationException(
        "ResultSet.updateAsciiStream(int, InputStream, long) unsupported");
  }

  public final void updateAsciiStream(int p0, InputStream p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateAsciiStream(int, InputStream) unsupported");
  }

  public final void updateAsciiStream(String p0, InputStream p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateAsciiStream(String, InputStream) unsupported");
  }

  public final void updateBinaryStream(int p0, InputStream p1, long p2) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBinaryStream(int, InputStream, long) unsupported");
  }

  public final void updateBinaryStream(String p0, InputStream p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBinaryStream(String, InputStream) unsupported");
  }

  public final void updateBinaryStream(String p0, InputStream p1, long p2) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBinaryStream(String, InputStream, long) unsupported");
  }

  public final void updateBinaryStream(int p0, InputStream p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBinaryStream(int, InputStream) unsupported");
  }

  public final void updateCharacterStream(int p0, Reader p1, long p2) {
    throw new UnsupportedOperationException(
        "ResultSet.updateCharacterStream(int, Reader, long) unsupported");
  }

  public final void updateCharacterStream(String p0, Reader p1, long p2) {
    throw new UnsupportedOperationException(
        "ResultSet.updateCharacterStream(String, Reader, long) unsupported");
  }

  public final void updateCharacterStream(String p0, Reader p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateCharacterStream(String, Reader) unsupported");
  }

  public final void updateCharacterStream(int p0, Reader p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateCharacterStream(int, Reader) unsupported");
  }

  public final void updateBlob(String p0, InputStream p1, long p2) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBlob(String, InputStream, long) unsupported");
  }

  public final void updateBlob(String p0, InputStream p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBlob(String, InputStream) unsupported");
  }

  public final void updateBlob(int p0, InputStream p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBlob(int, InputStream) unsupported");
  }

  public final void updateBlob(int p0, InputStream p1, long p2) {
    throw new UnsupportedOperationException(
        "ResultSet.updateBlob(int, InputStream, long) unsupported");
  }

  public final void updateClob(int p0, Reader p1, long p2) {
    throw new UnsupportedOperationException(
        "ResultSet.updateClob(int, Reader, long) unsupported");
  }

  public final void updateClob(int p0, Reader p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateClob(int, Reader) unsupported");
  }

  public final void updateClob(String p0, Reader p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateClob(String, Reader) unsupported");
  }

  public final void updateClob(String p0, Reader p1, long p2) {
    throw new UnsupportedOperationException(
        "ResultSet.updateClob(String, Reader, long) unsupported");
  }

  /**
   * Row identifiers are neither read nor written, since the row has no database identity.
   */
  public final java.sql.RowId getRowId(String p0) {
    throw new UnsupportedOperationException(
        "ResultSet.getRowId(String) unsupported");
  }

  public final java.sql.RowId getRowId(int p0) {
    throw new UnsupportedOperationException(
        "ResultSet.getRowId(int) unsupported");
  }

  public final void updateRowId(int p0, java.sql.RowId p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateRowId(int, RowId) unsupported");
  }

  public final void updateRowId(String p0, java.sql.RowId p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateRowId(String, RowId) unsupported");
  }

  /**
   * Holdability is not reported; the metadata cursor is already closed when loadColumns returns,
   * and the data lives only in the vectors.
   */
  public final int getHoldability() {
    throw new UnsupportedOperationException(
        "ResultSet.getHoldability() unsupported");
  }

  /**
   * isClosed throws even after close, so callers cannot test for closure; afterwards getString
   * fails with NullPointerException instead.
   */
  public final boolean isClosed() {
    throw new UnsupportedOperationException(
        "ResultSet.isClosed() unsupported");
  }

  /**
   * National character string updates throw in both the index and the name form.
   */
  public final void updateNString(String p0, String p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateNString(String, String) unsupported");
  }

  public final void updateNString(int p0, String p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateNString(int, String) unsupported");
  }

  /**
   * NClob updates from readers or NClob objects, with or without length, all throw.
   */
  public final void updateNClob(String p0, Reader p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateNClob(String, Reader) unsupported");
  }

  public final void updateNClob(int p0, Reader p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateNClob(int, Reader) unsupported");
  }

  public final void updateNClob(int p0, java.sql.NClob p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateNClob(int, NClob) unsupported");
  }

  public final void updateNClob(String p0, Reader p1, long p2) {
    throw new UnsupportedOperationException(
        "ResultSet.updateNClob(String, Reader, long) unsupported");
  }

  public final void updateNClob(String p0, java.sql.NClob p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateNClob(String, NClob) unsupported");
  }

  public final void updateNClob(int p0, Reader p1, long p2) {
    throw new UnsupportedOperationException(
        "ResultSet.updateNClob(int, Reader, long) unsupported");
  }

  /**
   * NClob reads throw in both the index and the name form.
   */
  public final java.sql.NClob getNClob(int p0) {
    throw new UnsupportedOperationException(
        "ResultSet.getNClob(int) unsupported");
  }

  public final java.sql.NClob getNClob(String p0) {
    throw new UnsupportedOperationException(
        "ResultSet.getNClob(String) unsupported");
  }

  /**
   * SQLXML reads and updates are unavailable.
   */
  public final java.sql.SQLXML getSQLXML(String p0) {
    throw new UnsupportedOperationException(
        "ResultSet.getSQLXML(String) unsupported");
  }

  public final java.sql.SQLXML getSQLXML(int p0) {
    throw new UnsupportedOperationException(
        "ResultSet.getSQLXML(int) unsupported");
  }

  public final void updateSQLXML(String p0, java.sql.SQLXML p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateSQLXML(String, SQLXML) unsupported");
  }

  public final void updateSQLXML(int p0, java.sql.SQLXML p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateSQLXML(int, SQLXML) unsupported");
  }

  /**
   * National string reads throw; use getString(int) for the value text.
   */
  public final String getNString(String p0) {
    throw new UnsupportedOperationException(
        "ResultSet.getNString(String) unsupported");
  }

  public final String getNString(int p0) {
    throw new UnsupportedOperationException(
        "ResultSet.getNString(int) unsupported");
  }

  /**
   * National character stream reads and updates all throw.
   */
  public final Reader getNCharacterStream(int p0) {
    throw new UnsupportedOperationException(
        "ResultSet.getNCharacterStream(int) unsupported");
  }

  public final Reader getNCharacterStream(String p0) {
    throw new UnsupportedOperationException(
        "ResultSet.getNCharacterStream(String) unsupported");
  }

  public final void updateNCharacterStream(int p0, Reader p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateNCharacterStream(int, Reader) unsupported");
  }

  public final void updateNCharacterStream(String p0, Reader p1) {
    throw new UnsupportedOperationException(
        "ResultSet.updateNCharacterStream(String, Reader) unsupported");
  }

  public final void updateNCharacterStream(String p0, Reader p1, long p2) {
    throw new UnsupportedOperationException(
        "ResultSet.updateNCharacterStream(String, Reader, long) unsupported");
  }

  public final void updateNCharacterStream(int p0, Reader p1, long p2) {
    throw new UnsupportedOperationException(
        "ResultSet.updateNCharacterStream(int, Reader, long) unsupported");
  }

  /**
   * unwrap throws rather than answering, so generic code probing for a vendor interface must catch
   * UnsupportedOperationException as well as SQLException.
   */
  public final <T> T unwrap(Class<T> p0) {
    throw new UnsupportedOperationException(
        "ResultSet.unwrap(Class) unsupported");
  }

  /**
   * isWrapperFor throws too, so it cannot be used as a safe check before unwrap.
   */
  public final boolean isWrapperFor(Class<?> p0) {
    throw new UnsupportedOperationException(
        "ResultSet.isWrapperFor(Class) unsupported");
  }
}
