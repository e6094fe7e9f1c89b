/*
 * Implements a query-only JDBC PreparedStatement whose SQL is parsed into a SqlTemplate when the
 * statement is built. Values can be bound only as strings, through setString or setObject.
 * executeQuery validates the bindings and then picks a data source from the connection's data
 * source type (FILE, SERVLET or STREAM). It wraps that source in a ReportResultSet built from the
 * template's table, columns and condition, and records it in a vector on the statement. Every
 * other PreparedStatement method declared here throws UnsupportedOperationException.
 */
package com.quadebex.common.jdbc.driver;

import java.io.File;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

public class ReportPreparedStatement extends ReportStatementBase implements java.sql.PreparedStatement {
    /**
     * Read again on each executeQuery, so changes to its settings after prepare still take effect
     * on the next query.
     */
    private UBIConnection connection;
    /**
     * Holds the parsed table, columns and condition plus the values bound so far; it is shared by
     * every result set this statement creates.
     */
    private SqlTemplate template;
    /**
     * Raw Vector that each successful executeQuery appends its result set to; nothing in this
     * class reads or removes the entries.
     */
    private Vector resultSets = new Vector();

    /**
     * Leaves connection and template unset, so the parameterised constructor is the one that
     * yields a usable statement.
     */
    protected ReportPreparedStatement() {
    }

    /**
     * Parses eagerly, so a syntax problem surfaces when the statement is prepared rather than when
     * it is executed. Any exception from parse becomes an SQLException that carries only its
     * message, prefixed with "Syntax Error. ".
     */
    protected ReportPreparedStatement(UBIConnection connection, String sql) throws SQLException {
        this.connection = connection;
        this.template = new SqlTemplate();
        try {
            this.template.parse(sql);
        } catch (Exception e) {
            throw new SQLException("Syntax Error. " + e.getMessage());
        }
    }

    /**
     * Binds the value's toString form, so setObject(1, 42) binds "42". A null value fails inside
     * the try and is reported as "must be String". So is any SQLException raised by setString,
     * whose own message is replaced here.
     */
    public final void setObject(int parameterIndex, Object x)
            throws SQLException {
        try {
            setString(parameterIndex, x.toString());
        } catch (Exception e) {
            throw new SQLException("setObject parameter must be String");
        }
    }

    /**
     * How the index is checked and stored is left to the template. Whatever it throws is turned
     * into an SQLException that names both the index and the value.
     */
    public final void setString(int parameterIndex, String x)
            throws SQLException {
        try {
            this.template.setString(parameterIndex, x);
        } catch (Exception e) {
            throw new SQLException("parameter is not corrected - index:" + parameterIndex + ",value:" + x);
        }
    }

    /**
     * Each call builds a fresh data source and result set, so two calls read the source twice
     * rather than sharing one cursor.
     */
    public final ResultSet executeQuery()
            throws SQLException {

        // Runs before any file is checked or any source is constructed, so a rejected binding
        // aborts the query with nothing opened.
        this.template.validateParameters();

        // Both flags are read once and passed into the source constructors; the STREAM branch uses
        // the fetch count but not the distinct flag.
        String  fetchCount = this.connection.getFetchCount();
        boolean isDistinct = this.connection.isDistinct();

        // The type is matched case-insensitively, so "file" and "File" both take this branch. Each
        // branch calls getDataSourceType again.
        if (this.connection.getDataSourceType().equalsIgnoreCase("FILE")) {

            // For FILE the connection's source is a path. It is checked up front so that a missing
            // or unreadable file gives its own message before the data source is built.
            String filename = this.connection.getSource();
            File datafile = new File(filename);
            if (datafile.exists() == false) {
                throw new SQLException("Cannot open data file '" + filename + "'  !");
            }
            if (datafile.canRead() == false) {
                throw new SQLException("Data file '" + filename + "'  not readable !");
            }
            String fileTypeQuery = this.connection.getFileTypeQuery();
            String separator = this.connection.getSeparator();
            String stringDecoder = this.connection.getStringDecoder();
            String beginSkipWord = this.connection.getBeginSkipWord();
            String endSkipWord = this.connection.getEndSkipWord();
            String nullWord = this.connection.getNullWord();
            String nullValue = this.connection.getNullValue();
            String operatorComparisons = this.connection.getOperatorComparisons();

            DataSource.FileDataSource datasource;
            try {
                // Any failure while building the source is rethrown as an SQLException with the
                // same message, so callers see only SQLException from this step.
                datasource = new DataSource.FileDataSource(fetchCount, isDistinct, fileTypeQuery, filename, separator, stringDecoder, beginSkipWord, endSkipWord, nullWord, nullValue, operatorComparisons, this.connection);
            } catch (Exception e) {
                throw new SQLException(e.getMessage());
            }
            // Filtering and projection are done by the result set, which gets this statement, the
            // source and the template's table, columns and condition.
            ReportResultSet resultset = new ReportResultSet(this,
                    datasource,
                    this.template.getTable(),
                    this.template.getColumns(),
                    this.template.getCondition());
            // Recorded only after construction succeeded; a failure above leaves the vector
            // unchanged.
            this.resultSets.addElement(resultset);
            return resultset;

        } else if ((this.connection.getDataSourceType().equalsIgnoreCase("SERVLET"))) {

            // For SERVLET the source string names a servlet rather than a path. No existence check
            // is made, and a charset name is passed in addition to the FILE settings.
            String servletName = this.connection.getSource();
            String separator = this.connection.getSeparator();
            String stringDecoder = this.connection.getStringDecoder();
            String beginSkipWord = this.connection.getBeginSkipWord();
            String endSkipWord = this.connection.getEndSkipWord();
            String nullWord = this.connection.getNullWord();
            String charsetName = this.connection.getCharsetName();
            String fileTypeQuery = this.connection.getFileTypeQuery();
            String nullValue = this.connection.getNullValue();
            String operatorComparisons = this.connection.getOperatorComparisons();
            DataSource.ServletDataSource datasource;
            try {
                datasource = new DataSource.ServletDataSource(fetchCount, isDistinct, fileTypeQuery, servletName, separator, stringDecoder, beginSkipWord, endSkipWord, nullWord, charsetName, nullValue, operatorComparisons, this.connection);
            } catch (Exception e) {
                throw new SQLException(e.getMessage());
            }
            ReportResultSet resultset = new ReportResultSet(this,
                    datasource,
                    this.template.getTable(),
                    this.template.getColumns(),
                    this.template.getCondition());
            this.resultSets.addElement(resultset);
            return resultset;

        } else if ((this.connection.getDataSourceType().equalsIgnoreCase("EJB"))) {

            // EJB is a recognised type but cannot be queried through this statement; it fails with
            // the same message as an unknown type.
            throw new SQLException("Can't executeQuery()");

        } else if ((this.connection.getDataSourceType().equalsIgnoreCase("STREAM"))) {

            // STREAM needs only the separator and decoder besides the fetch count and the
            // connection; the skip words, null handling and comparison settings are not passed.
            String separator = this.connection.getSeparator();
            String stringDecoder = this.connection.getStringDecoder();
            DataSource.StreamDataSource datasource;
            try {
                datasource = new DataSource.StreamDataSource(fetchCount, separator, stringDecoder, this.connection);
            } catch (Exception e) {
                throw new SQLException(e.getMessage());
            }
            ReportResultSet resultset = new ReportResultSet(this,
                    datasource,
                    this.template.getTable(),
                    this.template.getColumns(),
                    this.template.getCondition());
            this.resultSets.addElement(resultset);
            return resultset;

        } else {
            // Reached for any type other than the four names above.
            throw new SQLException("Can't executeQuery()");
        }
    }

    /**
     * From here on, each method throws the unchecked UnsupportedOperationException rather than
     * SQLException, so a caller catching only SQLException will not catch these.
     */
    public final int executeUpdate() {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.executeUpdate() unsupported");
    }

    /**
     * Nulls cannot be bound through this method; every binding has to arrive as a string through
     * setString or setObject(int, Object).
     */
    public final void setNull(int parameterIndex, int sqlType) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setNull(int, int) unsupported");
    }

    public final void setBoolean(int parameterIndex, boolean x) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setBoolean(int, boolean) unsupported");
    }

    public final void setByte(int parameterIndex, byte x) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setByte(int, byte) unsupported");
    }

    public final void setShort(int parameterIndex, short x) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setShort(int, short) unsupported");
    }

    public final void setInt(int parameterIndex, int x) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setInt(int, int) unsupported");
    }

    public final void setLong(int parameterIndex, long x) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setLong(int, long) unsupported");
    }

    public final void setFloat(int parameterIndex, float x) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setFloat(int, float) unsupported");
    }

    public final void setDouble(int parameterIndex, double x) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setDouble(int, double) unsupported");
    }

    public final void setBigDecimal(int parameterIndex, java.math.BigDecimal x) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setBigDecimal(int, BigDecimal) unsupported");
    }

    public final void setBytes(int parameterIndex, byte[] x) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setBytes(int, byte) unsupported");
    }

    public final void setDate(int parameterIndex, java.sql.Date x) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setDate(int, java.sql.Date) unsupported");
    }

    public final void setTime(int parameterIndex, java.sql.Time x) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setTime(int, java.sql.Time) unsupported");
    }

    public final void setTimestamp(int parameterIndex, java.sql.Timestamp x) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setTimestamp(int, java.sql.Timestamp) unsupported");
    }

    public final void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setAsciiStream(int, java.io.InputStream, int) unsupported");
    }

    public final void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setUnicodeStream(int, java.io.InputStream, int) unsupported");
    }

    public final void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setBinaryStream(int, java.io.InputStream, int) unsupported");
    }

    /**
     * Unsupported, so a bound value stays in the template until setString is called again for that
     * index.
     */
    public final void clearParameters() {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.clearParameters() unsupported");
    }

    /**
     * Only the two-argument setObject is accepted; the overloads that name a target SQL type are
     * rejected even for string values.
     */
    public final void setObject(int parameterIndex, Object x, int targetSqlType, int scale) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setObject(int, Object, int, int) unsupported");
    }

    public final void setObject(int parameterIndex, Object x, int targetSqlType) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setObject(int, Object, int) unsupported");
    }

    /**
     * Only executeQuery runs the statement; execute, executeUpdate and addBatch all throw.
     */
    public final boolean execute() {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.execute() unsupported");
    }

    public final void addBatch() {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.addBatch() unsupported");
    }

    public final void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setCharacterStream(int, java.io.Reader, int) unsupported");
    }

    public final void setRef(int i, Ref x) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setRef(int, Ref) unsupported");
    }

    public final void setBlob(int i, Blob x) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setBlob(int, Blob) unsupported");
    }

    public final void setClob(int i, Clob x) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setClob(int, Clob) unsupported");
    }

    public final void setArray(int i, Array x) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setArray(int, Array) unsupported");
    }

    /**
     * Result metadata is not available from the statement before execution; it has to come from
     * the result set that executeQuery returns.
     */
    public final ResultSetMetaData getMetaData() {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.getMetaData() unsupported");
    }

    public final void setDate(int parameterIndex, java.sql.Date x, Calendar cal) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setDate(int, java.sql.Date, Calendar) unsupported");
    }

    public final void setTime(int parameterIndex, java.sql.Time x, Calendar cal) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setTime(int, java.sql.Time, Calendar) unsupported");
    }

    public final void setTimestamp(int parameterIndex, java.sql.Timestamp x, Calendar cal) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setTimestamp(int, java.sql.Timestamp, Calendar) unsupported");
    }

    public final void setNull(int paramIndex, int sqlType, String typeName) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setNull(int, int, String) unsupported");
    }

    public final void setURL(int parameterIndex, java.net.URL x) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setURL(int, java.net.URL) unsupported");
    }

    public final ParameterMetaData getParameterMetaData() {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.getParameterMetaData() unsupported");
    }

    /**
     * The length-less and long-length stream overloads are rejected too, matching the int-length
     * forms above.
     */
    public final void setAsciiStream(int p0, java.io.InputStream p1) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setAsciiStream(int, InputStream) unsupported");
    }

    public final void setAsciiStream(int p0, java.io.InputStream p1, long p2) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setAsciiStream(int, InputStream, long) unsupported");
    }

    public final void setBinaryStream(int p0, java.io.InputStream p1) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setBinaryStream(int, InputStream) unsupported");
    }

    public final void setBinaryStream(int p0, java.io.InputStream p1, long p2) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setBinaryStream(int, InputStream, long) unsupported");
    }

    public final void setCharacterStream(int p0, java.io.Reader p1) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setCharacterStream(int, Reader) unsupported");
    }

    public final void setCharacterStream(int p0, java.io.Reader p1, long p2) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setCharacterStream(int, Reader, long) unsupported");
    }

    public final void setBlob(int p0, java.io.InputStream p1) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setBlob(int, InputStream) unsupported");
    }

    public final void setBlob(int p0, java.io.InputStream p1, long p2) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setBlob(int, InputStream, long) unsupported");
    }

    public final void setClob(int p0, java.io.Reader p1, long p2) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setClob(int, Reader, long) unsupported");
    }

    public final void setClob(int p0, java.io.Reader p1) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setClob(int, Reader) unsupported");
    }

    public final void setRowId(int p0, java.sql.RowId p1) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setRowId(int, RowId) unsupported");
    }

    /**
     * National-character strings are rejected; plain setString is the only text path.
     */
    public final void setNString(int p0, String p1) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setNString(int, String) unsupported");
    }

    public final void setNCharacterStream(int p0, java.io.Reader p1) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setNCharacterStream(int, Reader) unsupported");
    }

    public final void setNCharacterStream(int p0, java.io.Reader p1, long p2) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setNCharacterStream(int, Reader, long) unsupported");
    }

    public final void setNClob(int p0, java.io.Reader p1, long p2) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setNClob(int, Reader, long) unsupported");
    }

    public final void setNClob(int p0, java.io.Reader p1) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setNClob(int, Reader) unsupported");
    }

    public final void setNClob(int p0, java.sql.NClob p1) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setNClob(int, NClob) unsupported");
    }

    public final void setSQLXML(int p0, java.sql.SQLXML p1) {
        throw new java.lang.UnsupportedOperationException("PreparedStatement.setSQLXML(int, SQLXML) unsupported");
    }
}
