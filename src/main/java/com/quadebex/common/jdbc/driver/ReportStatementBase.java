/*
 * Supplies a complete java.sql.Statement whose only working state is an open/closed flag. Apart
 * from close and isClosed, each method is final and throws with a message built from "Statement.",
 * the method name and its parameter types. A subclass can add the prepared-statement side but
 * cannot change any of these methods. None of them declares SQLException, which the interface
 * allows, so a caller that catches only SQLException does not catch these failures.
 */
package com.quadebex.common.jdbc.driver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLWarning;

/**
 * The java.sql.Statement part of ReportPreparedStatement. A UDS statement runs only its own
 * prepared SQL, so every method that takes SQL text, and the tuning and batch calls, throw the
 * unchecked UnsupportedOperationException. close() releases nothing.
 */
public class ReportStatementBase implements java.sql.Statement {
    /**
     * Set by close and read only by isClosed. Once true it never returns to false, and no other
     * method here behaves differently before or after close.
     */
    private boolean closed = false;

    /**
     * Protected, so only a subclass or code in this package can create one. The base itself has
     * nothing to set up.
     */
    protected ReportStatementBase() {
    }

    public final void close() {
        this.closed = true;
    }

    public final boolean isClosed() {
        return this.closed;
    }

    /**
     * Each execute overload throws before looking at its arguments, so even a null or empty SQL
     * string gets this exception rather than an SQLException.
     */
    public final boolean execute(String p0) {
        throw new UnsupportedOperationException("Statement.execute(String) unsupported");
    }

    public final boolean execute(String p0, String[] p1) {
        throw new UnsupportedOperationException("Statement.execute(String, String[]) unsupported");
    }

    public final boolean execute(String p0, int[] p1) {
        throw new UnsupportedOperationException("Statement.execute(String, int[]) unsupported");
    }

    public final boolean execute(String p0, int p1) {
        throw new UnsupportedOperationException("Statement.execute(String, int) unsupported");
    }

    public final void cancel() {
        throw new UnsupportedOperationException("Statement.cancel() unsupported");
    }

    /**
     * Throws even when the SQL passed is the same text the statement was prepared with.
     */
    public final ResultSet executeQuery(String p0) {
        throw new UnsupportedOperationException("Statement.executeQuery(String) unsupported");
    }

    public final int executeUpdate(String p0, String[] p1) {
        throw new UnsupportedOperationException("Statement.executeUpdate(String, String[]) unsupported");
    }

    public final int executeUpdate(String p0, int p1) {
        throw new UnsupportedOperationException("Statement.executeUpdate(String, int) unsupported");
    }

    public final int executeUpdate(String p0) {
        throw new UnsupportedOperationException("Statement.executeUpdate(String) unsupported");
    }

    public final int executeUpdate(String p0, int[] p1) {
        throw new UnsupportedOperationException("Statement.executeUpdate(String, int[]) unsupported");
    }

    /**
     * The getters throw as well as the setters. A tool that reads limits such as field size, row
     * count or timeout before running a query fails at that read.
     */
    public final int getMaxFieldSize() {
        throw new UnsupportedOperationException("Statement.getMaxFieldSize() unsupported");
    }

    public final void setMaxFieldSize(int p0) {
        throw new UnsupportedOperationException("Statement.setMaxFieldSize(int) unsupported");
    }

    public final int getMaxRows() {
        throw new UnsupportedOperationException("Statement.getMaxRows() unsupported");
    }

    public final void setMaxRows(int p0) {
        throw new UnsupportedOperationException("Statement.setMaxRows(int) unsupported");
    }

    public final void setEscapeProcessing(boolean p0) {
        throw new UnsupportedOperationException("Statement.setEscapeProcessing(boolean) unsupported");
    }

    public final int getQueryTimeout() {
        throw new UnsupportedOperationException("Statement.getQueryTimeout() unsupported");
    }

    public final void setQueryTimeout(int p0) {
        throw new UnsupportedOperationException("Statement.setQueryTimeout(int) unsupported");
    }

    /**
     * Throws instead of returning null, so calling getWarnings after each query raises an
     * exception even when nothing went wrong.
     */
    public final SQLWarning getWarnings() {
        throw new UnsupportedOperationException("Statement.getWarnings() unsupported");
    }

    public final void clearWarnings() {
        throw new UnsupportedOperationException("Statement.clearWarnings() unsupported");
    }

    public final void setCursorName(String p0) {
        throw new UnsupportedOperationException("Statement.setCursorName(String) unsupported");
    }

    /**
     * getResultSet, getUpdateCount and both getMoreResults overloads all throw, so the
     * execute-then-walk-results pattern of java.sql.Statement cannot be used on this object.
     */
    public final ResultSet getResultSet() {
        throw new UnsupportedOperationException("Statement.getResultSet() unsupported");
    }

    public final int getUpdateCount() {
        throw new UnsupportedOperationException("Statement.getUpdateCount() unsupported");
    }

    public final boolean getMoreResults(int p0) {
        throw new UnsupportedOperationException("Statement.getMoreResults(int) unsupported");
    }

    public final boolean getMoreResults() {
        throw new UnsupportedOperationException("Statement.getMoreResults() unsupported");
    }

    public final void setFetchDirection(int p0) {
        throw new UnsupportedOperationException("Statement.setFetchDirection(int) unsupported");
    }

    public final int getFetchDirection() {
        throw new UnsupportedOperationException("Statement.getFetchDirection() unsupported");
    }

    public final void setFetchSize(int p0) {
        throw new UnsupportedOperationException("Statement.setFetchSize(int) unsupported");
    }

    public final int getFetchSize() {
        throw new UnsupportedOperationException("Statement.getFetchSize() unsupported");
    }

    /**
     * Concurrency, type and holdability are not reported, so code that checks them before
     * scrolling or updating a result set fails at the check.
     */
    public final int getResultSetConcurrency() {
        throw new UnsupportedOperationException("Statement.getResultSetConcurrency() unsupported");
    }

    public final int getResultSetType() {
        throw new UnsupportedOperationException("Statement.getResultSetType() unsupported");
    }

    /**
     * addBatch, clearBatch and executeBatch all throw, so even an empty batch cannot be cleared or
     * executed.
     */
    public final void addBatch(String p0) {
        throw new UnsupportedOperationException("Statement.addBatch(String) unsupported");
    }

    public final void clearBatch() {
        throw new UnsupportedOperationException("Statement.clearBatch() unsupported");
    }

    public final int[] executeBatch() {
        throw new UnsupportedOperationException("Statement.executeBatch() unsupported");
    }

    /**
     * Throws rather than returning the creating connection, so code that walks from a statement
     * back to its connection cannot do so through this method.
     */
    public final Connection getConnection() {
        throw new UnsupportedOperationException("Statement.getConnection() unsupported");
    }

    public final ResultSet getGeneratedKeys() {
        throw new UnsupportedOperationException("Statement.getGeneratedKeys() unsupported");
    }

    public final int getResultSetHoldability() {
        throw new UnsupportedOperationException("Statement.getResultSetHoldability() unsupported");
    }

    /**
     * Poolability can be neither set nor read; a statement cache that calls setPoolable or
     * isPoolable gets this exception.
     */
    public final void setPoolable(boolean p0) {
        throw new UnsupportedOperationException("Statement.setPoolable(boolean) unsupported");
    }

    public final boolean isPoolable() {
        throw new UnsupportedOperationException("Statement.isPoolable() unsupported");
    }

    /**
     * Close-on-completion cannot be turned on, and isCloseOnCompletion throws instead of reporting
     * false.
     */
    public final void closeOnCompletion() {
        throw new UnsupportedOperationException("Statement.closeOnCompletion() unsupported");
    }

    public final boolean isCloseOnCompletion() {
        throw new UnsupportedOperationException("Statement.isCloseOnCompletion() unsupported");
    }

    public final <T> T unwrap(Class<T> p0) {
        throw new UnsupportedOperationException("Statement.unwrap(Class) unsupported");
    }

    /**
     * Throws instead of returning false, so the usual isWrapperFor check before unwrap fails at
     * the check itself.
     */
    public final boolean isWrapperFor(Class<?> p0) {
        throw new UnsupportedOperationException("Statement.isWrapperFor(Class) unsupported");
    }
}
