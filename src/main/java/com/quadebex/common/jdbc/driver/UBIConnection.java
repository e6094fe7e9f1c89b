/*
 * Splits a UDS URL into a data source type, a source and a table of settings, and exposes them
 * through getters that fill in defaults. All parsing happens in the constructor, and nothing else
 * writes these fields, so the values are fixed for the life of the connection.
 * prepareStatement(String) and getMetaData each build a new object around this connection. Apart
 * from close, isClosed and the transaction calls, the remaining Connection methods throw
 * UnsupportedOperationException, which is unchecked and escapes catch blocks written for
 * SQLException.
 */
package com.quadebex.common.jdbc.driver;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A read-only connection to a UDS (user data source): delimited text read from a file, from an
 * HTTP servlet or from the URL itself. The URL is
 * <pre>jdbc:ubi:uds:&lt;Type&gt;:&lt;source&gt;[;KEY=VALUE]...</pre>
 * where Type is File, Servlet, Stream or EJB and the keys (any case) are FETCHCOUNT, DISTINCT,
 * FILETYPEQUERY, SEPARATOR, DECODER, BEGINSKIPWORD, ENDSKIPWORD, NULLWORD, NULLVALUE,
 * OPERATORCOMPARISONS and CHARSET (README, "UDS JDBC driver"). Only prepareStatement(String)
 * runs SQL; transactions are accepted and do nothing.
 */
public class UBIConnection implements java.sql.Connection {
    /** HTTP headers sent with each servlet request */
    public Map<String, String> userheaders = new HashMap<String, String>();
    /** Cookie header sent with each servlet request */
    public String sessionCookie;

    /**
     * Text between the URL prefix and the first colon, kept in the case it was written in; unlike
     * the setting keys, it is not upper-cased.
     */
    private String dataSourceType;
    /**
     * Everything after the type's colon up to the first semicolon, so it may contain colons but
     * never a semicolon.
     */
    private String source;
    /**
     * Keys are trimmed and upper-cased; values are kept exactly as written, spaces included.
     */
    private Properties settings = new Properties();
    private boolean closed = false;

    protected UBIConnection(String url) throws SQLException {
        // Only the prefix's length is used, so the caller must already have checked that url
        // starts with UBIDriver.URL_PREFIX. A shorter url throws StringIndexOutOfBoundsException.
        String rest = url.substring(UBIDriver.URL_PREFIX.length());
        int colon = rest.indexOf(':');
        // No colon, or a colon at the very start (an empty type), is rejected. An empty source
        // after the colon is accepted.
        if (colon <= 0) {
            throw new SQLException("Invalid URL '" + url + "' : jdbc:ubi:uds:<Type>:<source>[;KEY=VALUE]...");
        }
        this.dataSourceType = rest.substring(0, colon);
        // Splits at the first colon only. For rest File:C:/data/a.csv;SEPARATOR=|;distinct=true,
        // the type is File, the source is C:/data/a.csv, and the settings are SEPARATOR=| and
        // DISTINCT=true. The -1 limit keeps trailing empty parts, which the loop then skips.
        String[] parts = rest.substring(colon + 1).split(";", -1);
        this.source = parts[0];
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            // A part without =, or one starting with =, is dropped silently. Only the first =
            // splits, so NULLWORD=a=b stores a=b, and a repeated key keeps its last value.
            if (eq > 0) {
                this.settings.setProperty(parts[i].substring(0, eq).trim().toUpperCase(), parts[i].substring(eq + 1));
            }
        }
    }

    /** FILE, SERVLET, STREAM or EJB, as written in the URL */
    public String getDataSourceType() {
        return this.dataSourceType;
    }

    /** File path (FILE), URL (SERVLET) or the data itself (STREAM) */
    public String getSource() {
        return this.source;
    }

    /** Most rows a query returns; empty for all */
    public String getFetchCount() {
        // Returned as raw text; nothing here checks that it is a number.
        return this.settings.getProperty("FETCHCOUNT", "");
    }

    public boolean isDistinct() {
        // Only a value equal to true, in any case, enables it; an absent key, yes or 1 all give
        // false.
        return "true".equalsIgnoreCase(this.settings.getProperty("DISTINCT"));
    }

    /** "false" when the data has no header line of column names (columns are COL1, COL2, ...) */
    public String getFileTypeQuery() {
        // Defaults to "true" when the key is absent; the value is not checked against true or
        // false here.
        return this.settings.getProperty("FILETYPEQUERY", "true");
    }

    /** Column separator */
    public String getSeparator() {
        // Not trimmed, so SEPARATOR= | gives a space followed by |.
        return this.settings.getProperty("SEPARATOR", ",");
    }

    /** URL or BASE64 : how each value is decoded; empty for none */
    public String getStringDecoder() {
        return this.settings.getProperty("DECODER", "");
    }

    /** Text before this word (and the word) is skipped */
    public String getBeginSkipWord() {
        return this.settings.getProperty("BEGINSKIPWORD", "");
    }

    /** Text from this word on is skipped */
    public String getEndSkipWord() {
        return this.settings.getProperty("ENDSKIPWORD", "");
    }

    /** A value equal to this word is null */
    public String getNullWord() {
        return this.settings.getProperty("NULLWORD", "");
    }

    /** What a null value reads as; unset for null */
    public String getNullValue() {
        // Unlike the other getters this one has no default, so an absent key returns null.
        return this.settings.getProperty("NULLVALUE");
    }

    /** NUMBER : numeric values in a WHERE compare as numbers; else all compare as text */
    public String getOperatorComparisons() {
        return this.settings.getProperty("OPERATORCOMPARISONS", "");
    }

    /** Charset of the file or servlet text */
    public String getCharsetName() {
        // Only a name is returned; whether the charset exists is not checked here.
        return this.settings.getProperty("CHARSET", "UTF-8");
    }

    public final PreparedStatement prepareStatement(String sql) throws SQLException {
        // Each call builds a new statement and passes it this connection.
        return new ReportPreparedStatement(this, sql);
    }

    public final DatabaseMetaData getMetaData() {
        // Likewise builds a new metadata object around this connection on each call.
        return new UBIDatabaseMetaData(this);
    }

    /**
     * The argument is dropped, so getAutoCommit keeps reporting true even after
     * setAutoCommit(false).
     */
    public final void setAutoCommit(boolean autoCommit) {
    }

    public final boolean getAutoCommit() {
        return true;
    }

    public final void commit() {
    }

    public final void rollback() {
    }

    /**
     * Only sets the flag, which isClosed reports; nothing else in this class reads it.
     */
    public final void close() {
        this.closed = true;
    }

    public final boolean isClosed() {
        return this.closed;
    }

    public final void setReadOnly(boolean p0) {
        // Read-only state can be neither set nor queried; isReadOnly throws rather than reporting
        // true.
        throw new UnsupportedOperationException("Connection.setReadOnly(boolean) unsupported");
    }

    public final boolean isReadOnly() {
        throw new UnsupportedOperationException("Connection.isReadOnly() unsupported");
    }

    /**
     * Connection pools that validate with isValid get this exception instead of a boolean.
     */
    public final boolean isValid(int p0) {
        throw new UnsupportedOperationException("Connection.isValid(int) unsupported");
    }

    public final void abort(java.util.concurrent.Executor p0) {
        throw new UnsupportedOperationException("Connection.abort(java.util.concurrent.Executor) unsupported");
    }

    public final Statement createStatement() {
        throw new UnsupportedOperationException("Connection.createStatement() unsupported");
    }

    public final Statement createStatement(int p0, int p1, int p2) {
        throw new UnsupportedOperationException("Connection.createStatement(int, int, int) unsupported");
    }

    public final Statement createStatement(int p0, int p1) {
        throw new UnsupportedOperationException("Connection.createStatement(int, int) unsupported");
    }

    /**
     * Overloads that ask for generated keys, result set type, concurrency or holdability throw,
     * even when the requested values are the JDBC defaults.
     */
    public final PreparedStatement prepareStatement(String p0, String[] p1) {
        throw new UnsupportedOperationException("Connection.prepareStatement(String, String[]) unsupported");
    }

    public final PreparedStatement prepareStatement(String p0, int p1) {
        throw new UnsupportedOperationException("Connection.prepareStatement(String, int) unsupported");
    }

    public final PreparedStatement prepareStatement(String p0, int p1, int p2) {
        throw new UnsupportedOperationException("Connection.prepareStatement(String, int, int) unsupported");
    }

    public final PreparedStatement prepareStatement(String p0, int[] p1) {
        throw new UnsupportedOperationException("Connection.prepareStatement(String, int[]) unsupported");
    }

    public final PreparedStatement prepareStatement(String p0, int p1, int p2, int p3) {
        throw new UnsupportedOperationException("Connection.prepareStatement(String, int, int, int) unsupported");
    }

    /**
     * Stored procedures are not available in any form; each prepareCall overload throws.
     */
    public final CallableStatement prepareCall(String p0, int p1, int p2) {
        throw new UnsupportedOperationException("Connection.prepareCall(String, int, int) unsupported");
    }

    public final CallableStatement prepareCall(String p0) {
        throw new UnsupportedOperationException("Connection.prepareCall(String) unsupported");
    }

    public final CallableStatement prepareCall(String p0, int p1, int p2, int p3) {
        throw new UnsupportedOperationException("Connection.prepareCall(String, int, int, int) unsupported");
    }

    public final String nativeSQL(String p0) {
        throw new UnsupportedOperationException("Connection.nativeSQL(String) unsupported");
    }

    /**
     * Savepoints are refused here and in setSavepoint and releaseSavepoint, while the plain
     * rollback above does nothing.
     */
    public final void rollback(Savepoint p0) {
        throw new UnsupportedOperationException("Connection.rollback(Savepoint) unsupported");
    }

    public final void setCatalog(String p0) {
        throw new UnsupportedOperationException("Connection.setCatalog(String) unsupported");
    }

    public final String getCatalog() {
        throw new UnsupportedOperationException("Connection.getCatalog() unsupported");
    }

    /**
     * No isolation level is reported, not even TRANSACTION_NONE.
     */
    public final void setTransactionIsolation(int p0) {
        throw new UnsupportedOperationException("Connection.setTransactionIsolation(int) unsupported");
    }

    public final int getTransactionIsolation() {
        throw new UnsupportedOperationException("Connection.getTransactionIsolation() unsupported");
    }

    /**
     * Throws instead of returning null, so code that polls warnings after each call fails.
     */
    public final SQLWarning getWarnings() {
        throw new UnsupportedOperationException("Connection.getWarnings() unsupported");
    }

    public final void clearWarnings() {
        throw new UnsupportedOperationException("Connection.clearWarnings() unsupported");
    }

    /**
     * Type maps for user-defined SQL types can be neither read nor written.
     */
    public final Map<String, Class<?>> getTypeMap() {
        throw new UnsupportedOperationException("Connection.getTypeMap() unsupported");
    }

    public final void setTypeMap(Map<String, Class<?>> p0) {
        throw new UnsupportedOperationException("Connection.setTypeMap(Map) unsupported");
    }

    public final void setHoldability(int p0) {
        throw new UnsupportedOperationException("Connection.setHoldability(int) unsupported");
    }

    public final int getHoldability() {
        throw new UnsupportedOperationException("Connection.getHoldability() unsupported");
    }

    public final Savepoint setSavepoint() {
        throw new UnsupportedOperationException("Connection.setSavepoint() unsupported");
    }

    public final Savepoint setSavepoint(String p0) {
        throw new UnsupportedOperationException("Connection.setSavepoint(String) unsupported");
    }

    public final void releaseSavepoint(Savepoint p0) {
        throw new UnsupportedOperationException("Connection.releaseSavepoint(Savepoint) unsupported");
    }

    /**
     * No large-object or XML values can be created for binding; all four factory methods throw.
     */
    public final Clob createClob() {
        throw new UnsupportedOperationException("Connection.createClob() unsupported");
    }

    public final Blob createBlob() {
        throw new UnsupportedOperationException("Connection.createBlob() unsupported");
    }

    public final NClob createNClob() {
        throw new UnsupportedOperationException("Connection.createNClob() unsupported");
    }

    public final SQLXML createSQLXML() {
        throw new UnsupportedOperationException("Connection.createSQLXML() unsupported");
    }

    /**
     * Client info is neither stored nor returned in any of its four forms.
     */
    public final void setClientInfo(Properties p0) {
        throw new UnsupportedOperationException("Connection.setClientInfo(Properties) unsupported");
    }

    public final void setClientInfo(String p0, String p1) {
        throw new UnsupportedOperationException("Connection.setClientInfo(String, String) unsupported");
    }

    public final Properties getClientInfo() {
        throw new UnsupportedOperationException("Connection.getClientInfo() unsupported");
    }

    public final String getClientInfo(String p0) {
        throw new UnsupportedOperationException("Connection.getClientInfo(String) unsupported");
    }

    /**
     * Array and Struct values are not built here.
     */
    public final Array createArrayOf(String p0, Object[] p1) {
        throw new UnsupportedOperationException("Connection.createArrayOf(String, Object[]) unsupported");
    }

    public final Struct createStruct(String p0, Object[] p1) {
        throw new UnsupportedOperationException("Connection.createStruct(String, Object[]) unsupported");
    }

    /**
     * Schema and catalog are not tracked; getSchema throws instead of returning null.
     */
    public final void setSchema(String p0) {
        throw new UnsupportedOperationException("Connection.setSchema(String) unsupported");
    }

    public final String getSchema() {
        throw new UnsupportedOperationException("Connection.getSchema() unsupported");
    }

    /**
     * No network timeout applies, and abort above is refused as well.
     */
    public final void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) {
        throw new UnsupportedOperationException("Connection.setNetworkTimeout(java.util.concurrent.Executor, int) unsupported");
    }

    public final int getNetworkTimeout() {
        throw new UnsupportedOperationException("Connection.getNetworkTimeout() unsupported");
    }

    public final <T> T unwrap(Class<T> p0) {
        throw new UnsupportedOperationException("Connection.unwrap(Class) unsupported");
    }

    /**
     * Throws instead of returning false, so callers cannot test for a wrapped type before calling
     * unwrap.
     */
    public final boolean isWrapperFor(Class<?> p0) {
        throw new UnsupportedOperationException("Connection.isWrapperFor(Class) unsupported");
    }
}
