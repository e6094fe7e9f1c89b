/*
 * Describes a result set in which every column is a read-only VARCHAR of class java.lang.String.
 * Column names come from the given array by one-based index, and one table name is reported for
 * every column.
 */
package com.quadebex.common.jdbc.driver;

import java.sql.ResultSetMetaData;
import java.sql.Types;

public class StringResultSetMetaData implements ResultSetMetaData {
    protected String[] columnNames;
    protected String tableName;

    /**
     * Keeps the caller's array reference, so later changes to that array change the names and
     * count reported here.
     */
    protected StringResultSetMetaData(String tableName, String[] columnNames) {
        this.tableName = tableName;
        this.columnNames = columnNames;
    }

    public final String getColumnClassName(int column) {
        return java.lang.String.class.getName();
    }

    public final int getColumnCount() {
        return this.columnNames.length;
    }

    public final String getCatalogName(int column) {
        return "";
    }

    public final int getColumnDisplaySize(int column) {
        // Fixed width of 20 for every column, regardless of the data.
        return 20;
    }

    public final boolean isAutoIncrement(int column) {
        return false;
    }

    public final boolean isCaseSensitive(int column) {
        return false;
    }

    public final boolean isSearchable(int column) {
        return false;
    }

    public final boolean isCurrency(int column) {
        return false;
    }

    public final int isNullable(int column) {
        return ResultSetMetaData.columnNullableUnknown;
    }

    public final boolean isSigned(int column) {
        return false;
    }

    /**
     * Columns are one-based, so column 1 reads columnNames[0]; 0 or a value above the count throws
     * ArrayIndexOutOfBoundsException. The label is always the same as the name.
     */
    public final String getColumnLabel(int column) {
        return this.columnNames[column - 1];
    }

    public final String getColumnName(int column) {
        return this.columnNames[column - 1];
    }

    public final String getSchemaName(int column) {
        return "";
    }

    public final int getPrecision(int column) {
        return 0;
    }

    public final int getScale(int column) {
        return 0;
    }

    public final String getTableName(int column) {
        return this.tableName;
    }

    public final int getColumnType(int column) {
        return Types.VARCHAR;
    }

    /**
     * Returns the class name "java.lang.String", not "VARCHAR". Unlike the other methods it is not
     * final, so a subclass can override it.
     */
    public String getColumnTypeName(int column) {
        return "" + java.lang.String.class.getName();
    }

    public final boolean isReadOnly(int column) {
        return true;
    }

    public final boolean isWritable(int column) {
        return false;
    }

    public final boolean isDefinitelyWritable(int column) {
        return false;
    }

    /**
     * Neither wrapper method is supported; both throw instead of returning false or null.
     */
    public final <T> T unwrap(Class<T> iface) {
        throw new UnsupportedOperationException("ResultSetMetaData.unwrap(Class) unsupported");
    }

    public final boolean isWrapperFor(Class<?> iface) {
        throw new UnsupportedOperationException("ResultSetMetaData.isWrapperFor(Class) unsupported");
    }

}
