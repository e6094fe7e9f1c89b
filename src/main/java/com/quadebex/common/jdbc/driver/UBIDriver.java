/*
 * Makes a JDBC driver available through DriverManager. The static initializer registers one
 * instance when the class loads. Any URL that acceptsURL takes, meaning one starting with
 * URL_PREFIX, is handed to a new UBIConnection. Other URLs get null, so DriverManager can try its
 * other drivers.
 */
package com.quadebex.common.jdbc.driver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * JDBC driver for jdbc:ubi:uds: URLs (see UBIConnection). Loading the class registers it with
 * DriverManager.
 */
public class UBIDriver implements java.sql.Driver {
    static final String URL_PREFIX = "jdbc:ubi:uds:";

    static {
        try {
            DriverManager.registerDriver(new UBIDriver());
        } catch (SQLException e) {
            // A failed registration makes loading the class fail instead of leaving an
            // unregistered driver.
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        return acceptsURL(url) ? new UBIConnection(url) : null;
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("Driver.getParentLogger() unsupported");
    }
}
