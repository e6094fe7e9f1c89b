/*
 * Streams the results of report queries back to an HTTP client as one zlib-compressed binary body.
 * responseData reads request parameters whose names are Base64-encoded and decodes their values.
 * In the default branch it walks index-aligned lists of database ids, SQL ids, queries and
 * charsets, and opens a connection through openConnection each time the database id changes. For
 * each entry it calls writeReportData, which binds "#"-separated parameters, runs the query and
 * writes framed row records, with binary columns appended through copyStream. Instance fields are
 * shared across these calls: openConnection sets charsetOverride and errorMessage, and
 * responseData sets the delimiter and header text that writeReportData and the header setup read.
 */
package gateway;

import com.quadebex.common.jdbc.driver.UBIConnection;
import com.quadebex.common.util.DelimitedTokenEnumeration;
import com.quadebex.common.util.ByteUtil;
import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.StringUtil;

import app.jdbc.proc.CallableQuery;
import app.jdbc.proc.CharsetResultSet;
import app.jdbc.proc.DbConnection;
import nexacro.NexacroSender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSetMetaData;
import java.util.Base64;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

/**
 * Fields are rewritten during responseData and the methods it calls, so two concurrent calls on
 * one instance would overwrite each other's delimiter, charset and error state.
 */
public class ReportDataHandler implements ServerMarker, serverconfig.ConfigHolder {
    /**
     * Used only by openConnection, where it replaces the parent directory of an XSLPATH value in a
     * connection URL.
     */
    private String appRoot = null;
    /**
     * Master switch for every log line; detailLogEnabled adds the verbose lines only when this is
     * also true.
     */
    private boolean logEnabled = false;
    /**
     * Appended after every column of a row, the last one included, and taken from the decoded
     * request value.
     */
    private String columnDelimiter = null;
    /**
     * Holds "^n"-separated entries, each a "^t"-separated name and value, which are copied into
     * the user headers of UBI connections.
     */
    private String userHeaderText = null;
    /**
     * Caps how many rows of each result are copied into the detail log; with 0, no rows are
     * logged.
     */
    private int maxRows = 0;
    private String extraValue = null;
    private boolean detailLogEnabled = false;
    private boolean verbose = false;
    private ServerConfig serverConfig;
    /**
     * Keeps only the most recent failure, because each later error overwrites it; it stays "" when
     * nothing failed.
     */
    private String errorMessage = "";
    private String lastText = "";
    /**
     * Set by openConnection on every call: cleared for URL connections, and set to the configured
     * data source charset otherwise.
     */
    private String charsetOverride = "";
    /**
     * Only used to build the prefix of each log line.
     */
    private String reportId = "";
    private final String logCategory = "DATA";

    /**
     * Log settings are copied once here, so changes made to the configuration after construction
     * do not affect this instance.
     */
    public ReportDataHandler(final ServerConfig serverConfig, final String reportId) {
        this.serverConfig = serverConfig;
        this.maxRows = this.serverConfig.getSettings().getLogConfig().getRowSize();
        this.logEnabled = this.serverConfig.getSettings().getLogConfig().isUseLog();
        this.detailLogEnabled = this.serverConfig.getSettings().getLogConfig().isUseDebug();
        this.verbose = this.serverConfig.getSettings().getLogConfig().isUseDetail();
        this.appRoot = this.serverConfig.getAppRoot();
        this.reportId = reportId;
    }

    /**
     * responseData always returns true, so callers learn of a failure only through this message.
     */
    public final String getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * Errors are caught, logged and stored rather than thrown, except an IOException from
     * getOutputStream; the method then closes the streams and returns true either way.
     */
    public final boolean responseData(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        final StringBuffer buffer = new StringBuffer();
        if (this.logEnabled) {
            buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER] > START");
            LogFacade.logDebug(buffer);
            buffer.setLength(0);
        }
        final ServletOutputStream outputStream = response.getOutputStream();
        DeflaterOutputStream stream = null;
        Connection connection = null;
        try {
            // Every byte of the body goes through this zlib stream at maximum compression, so the
            // client must inflate the whole response before reading any record.
            stream = new DeflaterOutputStream(outputStream, new Deflater(9));
            // A missing paramType becomes "", so any request that does not say "nexacro" takes the
            // default query branch.
            final String paramType = StrUtil.nullToEmpty(request.getParameter("paramType"));
            if (this.logEnabled && this.detailLogEnabled) {
                buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER] > PARAM TYPE : " + paramType);
                LogFacade.logDebug(buffer);
                buffer.setLength(0);
            }
            if (!"nexacro".equals(paramType)) {
                // Parameter names are sent Base64-encoded, so "dbid" is looked up under
                // "ZGJpZA=="; the values are decoded separately by ByteUtil.decode.
                final Base64.Encoder coder = Base64.getEncoder();
                final String paramDbId = coder.encodeToString("dbid".getBytes());
                final String paramDbType = coder.encodeToString("dbtype".getBytes());
                final String paramType2 = coder.encodeToString("type".getBytes());
                final String paramSqlId = coder.encodeToString("sqlid".getBytes());
                final String paramDbCharset = coder.encodeToString("dbCharset".getBytes());
                final String paramDataSource = coder.encodeToString("dataSource".getBytes());
                final String paramQuery = coder.encodeToString("qry".getBytes());
                final String paramDBUrl = coder.encodeToString("dburl".getBytes());
                final String paramColDelima = coder.encodeToString("coldim".getBytes());
                final String paramUserHeader = coder.encodeToString("userHeader".getBytes());
                final String paramJrfFileName = coder.encodeToString("jrfFileName".getBytes());
                // These arrays are read by the same index up to dbId.length; if dbId is absent, or
                // another array is shorter, the exception raised ends up in the outer catch and no
                // further entries are written.
                final String[] dbId = request.getParameterValues(paramDbId);
                final String[] sqlIdValues = request.getParameterValues(paramSqlId);
                final String[] dataSource = request.getParameterValues(paramDataSource);
                final String[] DBCharset = request.getParameterValues(paramDbCharset);
                final String[] qrys = request.getParameterValues(paramQuery);
                final String[] dburls = request.getParameterValues(paramDBUrl);
                final String[] dbTypes = request.getParameterValues(paramType2);
                final String colDima = request.getParameter(paramColDelima);
                final String userHeader = request.getParameter(paramUserHeader);
                final String jrfFileName = ByteUtil.decode(request.getParameter(paramJrfFileName));
                if (this.columnDelimiter == null || this.columnDelimiter.equals("")) {
                    this.columnDelimiter = "^t";
                }
                // Tracks the database id of the open connection, so consecutive entries with the
                // same id share it; with ids [A, A, B], A opens once, serves two queries, and is
                // then rolled back and closed before B opens.
                String lastDataSource = null;
                boolean isSecondTry = false;
                final StringBuffer qtext = new StringBuffer();
                final int openCount = dbId.length;
                // All per-entry values are decoded before the loop that uses them, so later code
                // works only with plain text.
                for (int idx = 0; idx < openCount; ++idx) {
                    dbId[idx] = ByteUtil.decode(dbId[idx]);
                    sqlIdValues[idx] = ByteUtil.decode(sqlIdValues[idx]);
                    qrys[idx] = ByteUtil.decode(qrys[idx]);
                    dataSource[idx] = ByteUtil.decode(dataSource[idx]);
                    DBCharset[idx] = StrUtil.nvl(ByteUtil.decode(DBCharset[idx]), null);
                    dburls[idx] = ByteUtil.decode(dburls[idx]);
                    dbTypes[idx] = ByteUtil.decode(dbTypes[idx]);
                }
                this.columnDelimiter = ByteUtil.decode(colDima);
                this.userHeaderText = ByteUtil.decode(userHeader);
                for (int i = 0; i < openCount; ++i) {
                    // On the first pass lastDataSource is null, so the first entry always opens a
                    // connection.
                    if (!dbId[i].equals(lastDataSource)) {
                        if (connection != null) {
                            try {
                                // openConnection turns auto-commit off, so this rollback discards
                                // anything the earlier entries changed, prehandle statements
                                // included, before the connection is closed.
                                connection.rollback();
                            } catch (Exception e) {
                                this.errorMessage = "[DB ROLLBACK]" + e.getMessage();
                                if (this.logEnabled) {
                                    buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[E][DATA MANAGER > EXCEPTION : DB ROLLBACK - " + e.getMessage());
                                    LogFacade.logDebug(buffer);
                                    buffer.setLength(0);
                                }
                            } finally {
                                try {
                                    connection.close();
                                    // Clearing the reference matters even when close fails, so the
                                    // outer finally does not roll back a closed connection.
                                    connection = null;
                                } catch (Exception ex) {
                                    connection = null;
                                }
                            }
                        }
                        // A null result is still recorded in lastDataSource, so later entries with
                        // the same id are skipped rather than retried.
                        connection = this.openConnection(dataSource[i], dburls[i]);
                        // Headers and the cookie can be set only on connections from the UBI
                        // driver; pooled or direct connections skip this block.
                        if (connection != null && connection instanceof UBIConnection) {
                            if (this.userHeaderText != null && !"".equals(this.userHeaderText)) {
                                // For the text "a^t1^nb^t2", this stores a=1 and b=2; an entry
                                // with a single token stores an empty value, and with three or
                                // more tokens the last one wins.
                                final DelimitedTokenEnumeration headers = new DelimitedTokenEnumeration(this.userHeaderText, "^n");
                                for (int headerCount = headers.countTokens(), j = 0; j < headerCount; ++j) {
                                    final String headerInfo = headers.nextToken().toString();
                                    final DelimitedTokenEnumeration infos = new DelimitedTokenEnumeration(headerInfo, "^t");
                                    String keyName = "";
                                    String keyValue = "";
                                    for (int infoCount = infos.countTokens(), n = 0; n < infoCount; ++n) {
                                        if (n == 0) {
                                            keyName = infos.nextToken().toString();
                                        } else {
                                            keyValue = infos.nextToken().toString();
                                        }
                                    }
                                    ((UBIConnection) connection).userheaders.put(keyName, keyValue);
                                    if (this.logEnabled && this.detailLogEnabled) {
                                        buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER > USER HEADER : [" + keyName + "][" + keyValue + "]");
                                        LogFacade.logDebug(buffer);
                                        buffer.setLength(0);
                                    }
                                }
                            }
                            ((UBIConnection) connection).sessionCookie = request.getHeader("Cookie");
                            if (this.logEnabled && this.detailLogEnabled) {
                                buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER] > SESSION COOKIE : [" + (request.getHeader("Cookie") == null ? "null" : "****") + "]");
                                LogFacade.logDebug(buffer);
                                buffer.setLength(0);
                            }
                        }
                        lastDataSource = dbId[i];
                    }
                    if (connection != null) {
                        // The charset from the data source configuration goes through StrUtil.nvl,
                        // with the per-entry request charset as the fallback.
                        this.writeReportData(stream, connection, jrfFileName, dbTypes[i], sqlIdValues[i], qrys[i], StrUtil.nvl(this.charsetOverride, DBCharset[i]));
                    }
                }
            } else {
                // The alternate branch hands the decoded data source info, SQL ids and column
                // lists to NexacroSender, which writes into the same compressed stream.
                final Base64.Encoder coder = Base64.getEncoder();
                final String paramdsinfos = coder.encodeToString("dsinfos".getBytes());
                final String paramsqlid = coder.encodeToString("sqlids".getBytes());
                final String paramsqlcolumn = coder.encodeToString("sqlcolumns".getBytes());
                String dsinfos = request.getParameter(paramdsinfos);
                final String[] sqlIds = request.getParameterValues(paramsqlid);
                final String[] sqlInfos = request.getParameterValues(paramsqlcolumn);
                try {
                    dsinfos = ByteUtil.decode(dsinfos);
                    // sqlInfos is read at the indexes of sqlIds, so the two parameter lists must
                    // have the same length.
                    for (int i = 0; i < sqlIds.length; ++i) {
                        sqlIds[i] = ByteUtil.decode(sqlIds[i]);
                        sqlInfos[i] = ByteUtil.decode(sqlInfos[i]);
                    }
                    if (this.logEnabled && this.detailLogEnabled) {
                        buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][NEXACROCONNECTOR] > START");
                        LogFacade.logDebug(buffer);
                        buffer.setLength(0);
                    }
                    final NexacroSender machine = new NexacroSender();
                    machine.getDatum(stream, dsinfos, sqlIds, sqlInfos);
                } catch (Exception e2) {
                    this.errorMessage = e2.getMessage();
                    if (this.logEnabled) {
                        buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[E][DATA MANAGER][NEXACROCONNECTOR] > EXCEPTION : " + this.errorMessage);
                        LogFacade.logDebug(buffer);
                        buffer.setLength(0);
                    }
                } finally {
                    if (this.logEnabled && this.detailLogEnabled) {
                        buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][NEXACROCONNECTOR] > END");
                        LogFacade.logDebug(buffer);
                        buffer.setLength(0);
                    }
                }
            }
        } catch (Exception e3) {
            if (this.logEnabled) {
                buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[E][DATA MANAGER] > EXCEPTION : " + e3.getMessage());
                LogFacade.logDebug(buffer);
                buffer.setLength(0);
            }
            // The stack trace is printed even when logging is on, unlike in writeReportData.
            e3.printStackTrace();
        } finally {
            // This final rollback and close covers the last connection opened in the loop and any
            // connection left open by an exception; failures are ignored.
            if (connection != null) {
                try {
                    connection.rollback();
                } catch (Exception e4) {
                } finally {
                    try {
                        connection.close();
                    } catch (Exception ex) {
                    } finally {
                        connection = null;
                    }
                }
            }
        }
        // Closing the deflate stream finishes compression and writes the zlib trailer; that has to
        // happen before the servlet stream is closed, or the client receives a truncated body.
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception ex5) {
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception ex4) {
            }
        }
        if (this.logEnabled) {
            buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER] > END");
            LogFacade.logDebug(buffer);
            buffer.setLength(0);
        }
        // Returns true on every path that reaches here.
        return true;
    }

    /**
     * Takes one of two paths: a non-empty URL is opened with the UBI driver, and otherwise the
     * data source id is looked up in the server configuration. It returns null when nothing could
     * be opened.
     */
    private Connection openConnection(final String dataSource, final String url) {
        final StringBuffer buffer = new StringBuffer();
        if (this.logEnabled) {
            buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][GET CONNECTION] > START");
            LogFacade.logDebug(buffer);
            buffer.setLength(0);
            if (this.detailLogEnabled) {
                buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][GET CONNECTION] > DATASOURCE ID : " + dataSource);
                LogFacade.logDebug(buffer);
                buffer.setLength(0);
            }
        }
        Connection con = null;
        try {
            if (StrUtil.nullToEmpty(url).length() != 0) {
                // URL connections carry no configured charset, so clearing this makes responseData
                // fall back to the charset sent in the request.
                this.charsetOverride = "";
                String tempUrl = url;
                // Rewrites the XSL path inside the URL to point under appRoot:
                // "XSLPATH=/a/b/x.xsl;XSLPARAM=..." becomes appRoot followed by "/x.xsl". Without
                // ";XSLPARAM=", substring throws, and the catch below returns null.
                if (tempUrl.indexOf("XSLPATH=") != -1) {
                    tempUrl = ByteUtil.decodeUrl(tempUrl);
                    final String xslPath = tempUrl.substring(tempUrl.indexOf("XSLPATH=") + 8, tempUrl.indexOf(";XSLPARAM="));
                    String parent = "";
                    if (xslPath.indexOf("/") != -1) {
                        parent = xslPath.substring(0, xslPath.lastIndexOf("/"));
                    }
                    final String result = StringUtil.replace(xslPath, parent, this.appRoot);
                    tempUrl = StringUtil.replace(tempUrl, xslPath, result);
                }
                // Maps two alternative URL prefixes onto the jdbc:ubi:uds: forms before the UBI
                // driver sees them.
                String dburl = StringUtil.replace(tempUrl, "jdbc:icm:uds:", "jdbc:ubi:uds:");
                dburl = StringUtil.replace(dburl, "jdbc:ubi:uds:XPlatform(Ajax)", "jdbc:ubi:uds:Servlet");
                if (this.logEnabled && this.detailLogEnabled) {
                    buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][GET CONNECTION] > URL : " + dburl);
                    LogFacade.logDebug(buffer);
                    buffer.setLength(0);
                }
                // The driver is instantiated and called directly rather than registered with
                // DriverManager; under JDBC, connect returns null for a URL it does not accept,
                // and that case is turned into an exception here.
                final Driver ubiDriver = (Driver) Class.forName("com.quadebex.common.jdbc.driver.UBIDriver").newInstance();
                con = ubiDriver.connect(dburl, null);
                if (con == null) {
                    throw new java.sql.SQLException("No suitable driver found for " + dburl);
                }
            } else {
                // A missing data source id is logged and returns null, leaving errorMessage
                // unchanged.
                final report.config.DataSourceConfig dataSourceObj = this.serverConfig.getSettings().getDatabaseConfig().getDataSource(dataSource);
                if (dataSourceObj == null) {
                    if (this.logEnabled) {
                        buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[E][DATA MANAGER][GET CONNECTION] > ERROR : DataSource (" + dataSource + ") not exists");
                        LogFacade.logDebug(buffer);
                        buffer.setLength(0);
                    }
                    return null;
                }
                final String type = dataSourceObj.getType();
                final String dso = dataSourceObj.getDataSourceName();
                this.charsetOverride = dataSourceObj.getCharset();
                Context ctx = null;
                // With "lookup" the name is resolved under java:comp/env, and with "nonlookup" it
                // is resolved from the root of the initial context.
                if (type.equalsIgnoreCase("lookup") || type.equalsIgnoreCase("nonlookup")) {
                    if (type.equalsIgnoreCase("lookup")) {
                        ctx = (Context) new InitialContext().lookup("java:comp/env");
                    } else {
                        ctx = new InitialContext();
                    }
                    final DataSource ds = (DataSource) ctx.lookup(dso);
                    con = ds.getConnection();
                } else if (type.equalsIgnoreCase("auto")) {
                    // "auto" picks between the two JNDI forms by checking whether the server
                    // bundle name contains one of two container names, case-insensitively.
                    final String serverName = this.serverConfig.getBundleName().toLowerCase();
                    boolean isTomcat = false;
                    if (serverName.indexOf("tomcat") >= 0 || serverName.indexOf("resin") >= 0) {
                        isTomcat = true;
                    }
                    if (isTomcat) {
                        ctx = (Context) new InitialContext().lookup("java:comp/env");
                    } else {
                        ctx = new InitialContext();
                    }
                    final DataSource ds = (DataSource) ctx.lookup(dso);
                    con = ds.getConnection();
                } else if (type.equalsIgnoreCase("direct")) {
                    // "direct" loads the configured driver class and connects with the configured
                    // URL, user and password.
                    if (dataSourceObj != null) {
                        Class.forName(dataSourceObj.getDriverClassName());
                        con = DriverManager.getConnection(dataSourceObj.getUrl(), dataSourceObj.getUsername(), dataSourceObj.getPassword());
                    }
                } else if (type.equalsIgnoreCase("wls5.1")) {
                    // The two remaining types use vendor pool drivers whose URLs are built from
                    // the data source name; any other type string leaves con null without an error
                    // message.
                    Class.forName("weblogic.jdbc.pool.Driver").newInstance();
                    final String url2 = "jdbc:weblogic:pool:" + dso;
                    con = DriverManager.getConnection(url2);
                } else if (type.equalsIgnoreCase("jeus4.2")) {
                    final Driver driver = (Driver) Class.forName("jeus.jdbc.pool.Driver").newInstance();
                    final String url2 = "jdbc:jeus:pool:" + dso;
                    con = driver.connect(url2, null);
                }
            }
            try {
                if (con != null) {
                    // Auto-commit is turned off so the rollbacks in responseData can discard
                    // changes; a failure here is ignored and the connection is still returned.
                    con.setAutoCommit(false);
                }
            } catch (Exception ex) {
            }
        } catch (Exception e) {
            // Connections are assigned only as the last step of each path, so after an exception
            // the method returns null.
            this.errorMessage = e.getMessage();
            if (this.logEnabled) {
                buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[E][DATA MANAGER][GET CONNECTION] > EXCEPTION : " + this.errorMessage);
                LogFacade.logDebug(buffer);
                buffer.setLength(0);
            }
            e.printStackTrace();
        } finally {
            if (this.logEnabled) {
                buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][GET CONNECTION] > END");
                LogFacade.logDebug(buffer);
                buffer.setLength(0);
            }
        }
        return con;
    }

    /**
     * Binds parameters and then either executes the statement ("prehandle") or writes one framed
     * result section ("sql"). Any other dbType only binds parameters and writes nothing. Errors go
     * to errorMessage, and the method always returns true; the caller still owns con.
     */
    private boolean writeReportData(final DeflaterOutputStream stream, final Connection con, final String jrfFileName, final String dbType, final String sqlId, String query, final String dbcharset) {
        final StringBuffer buffer = new StringBuffer();
        // The OS charset and the database charset are both passed to DbConnection and
        // CharsetResultSet for string conversion.
        final String oscharset = this.serverConfig.getSettings().getAdminConfig().getOsCharset();
        if (this.logEnabled) {
            buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][GET REPORTDATA] > SQL ID : " + sqlId);
            if (this.detailLogEnabled) {
                buffer.append(ReportDataHandler.NEW_LINE);
                buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][GET REPORTDATA] > OS CHARSET : " + oscharset).append(ReportDataHandler.NEW_LINE);
                buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][GET REPORTDATA] > DB CHARSET : " + dbcharset).append(ReportDataHandler.NEW_LINE);
                buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][GET REPORTDATA] > SQL : ").append(ReportDataHandler.NEW_LINE);
                buffer.append("[").append(ReportDataHandler.NEW_LINE);
                buffer.append(query).append(ReportDataHandler.NEW_LINE);
                buffer.append("]");
            }
            LogFacade.logDebug(buffer);
            buffer.setLength(0);
        }
        Object de = null;
        Method decryptStr = null;
        String decryptORM = "";
        // An optional decryptor class is named in the settings; it must have a public no-argument
        // constructor and a DecryptStr method taking six Strings.
        if (this.serverConfig.getSettings().getDecryptor() != null) {
            decryptORM = this.serverConfig.getSettings().getDecryptor().getDecryptClassName();
        }
        try {
            if (!"".equals(decryptORM)) {
                final Class decryptor = Class.forName(decryptORM);
                if (decryptor != null) {
                    de = decryptor.newInstance();
                    decryptStr = decryptor.getMethod("DecryptStr", String.class, String.class, String.class, String.class, String.class, String.class);
                }
            }
        } catch (Exception e) {
            // If the class cannot be loaded or lacks the method, decryption is turned off and
            // values are written as they come from the database.
            de = null;
            decryptStr = null;
            if (this.logEnabled) {
                buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[E][DATA MANAGER] > DECRYPT CLASS LOAD EXCEPTION : [" + decryptORM + "] " + e.getMessage());
                LogFacade.logDebug(buffer);
                buffer.setLength(0);
            }
        }
        DbConnection conn = null;
        CharsetResultSet rs = null;
        ResultSetMetaData meta = null;
        final String[] errorReturnValue = new String[2];
        byte[] datalength = null;
        final byte[] flag = new byte[1];
        final String weakSql = null;
        try {
            // the query is followed by "#"-separated pairs of parameter name and value
            final DelimitedTokenEnumeration query_tokenizer = new DelimitedTokenEnumeration(query, "#");
            final Vector params = new Vector();
            final Vector names = new Vector();
            // Token 0 is the SQL, odd tokens are parameter names and even tokens are their values,
            // with "\b\b" turned back into "#"; "select ?#p1#v1" gives the query "select ?", names
            // [p1] and values [v1].
            for (int tokenCount = query_tokenizer.countTokens(), k = 0; k < tokenCount; ++k) {
                final DelimitedTokenEnumeration tmpTokenizer = query_tokenizer;
                final String tmpStr = StringUtil.replace(tmpTokenizer.nextToken().toString(), "\b\b", "#");
                if (k == 0) {
                    query = tmpStr;
                } else if (k % 2 == 1) {
                    names.add(tmpStr);
                } else if (k % 2 == 0) {
                    params.add(tmpStr);
                }
            }
            conn = new DbConnection(con, query, dbcharset, oscharset);
            int j = 1;
            // For a callable statement, positions reported as OUT parameters are skipped; with an
            // OUT parameter at position 1, the two input values go to positions 2 and 3. Otherwise
            // values bind to positions 1, 2, and so on.
            for (int l = 0; l < params.size(); ++l) {
                final CallableQuery cq = conn.getCallableQuery();
                if (cq != null) {
                    while (cq.isOutParam(j)) {
                        ++j;
                    }
                    // ByteUtil.getValue builds each bound value from its name token and its value
                    // token together.
                    conn.setParameter(j++, ByteUtil.getValue((String) names.get(l), (String) params.get(l)));
                } else {
                    conn.setParameter(l + 1, ByteUtil.getValue((String) names.get(l), (String) params.get(l)));
                }
            }
            if (dbType.equals("prehandle")) {
                if (this.logEnabled && this.detailLogEnabled) {
                    buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][GET REPORTDATA][PREHANDLE] > START");
                    LogFacade.logDebug(buffer);
                    buffer.setLength(0);
                }
                // A prehandle statement is only executed; nothing is written to the stream for it,
                // and its effects are rolled back when responseData drops the connection.
                conn.execute();
                if (this.logEnabled && this.detailLogEnabled) {
                    buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][GET REPORTDATA][PREHANDLE] > END");
                    LogFacade.logDebug(buffer);
                    buffer.setLength(0);
                }
            } else if (dbType.equals("sql")) {
                rs = new CharsetResultSet(conn, dbcharset, oscharset);
                if (this.logEnabled && this.detailLogEnabled) {
                    buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][GET REPORTDATA][METADATA] > START");
                    LogFacade.logDebug(buffer);
                    buffer.setLength(0);
                }
                meta = rs.getMetaData();
                if (this.logEnabled && this.detailLogEnabled) {
                    buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][GET REPORTDATA][METADATA] > END");
                    LogFacade.logDebug(buffer);
                    buffer.setLength(0);
                }
                int rowCount = 0;
                final int columnCount = meta.getColumnCount();
                int blobCount = 0;
                String columnname = null;
                int columnType = 0;
                String schemaName = null;
                String tableName = null;
                Blob blob = null;
                Clob clob = null;
                InputStream in = null;
                Reader clobReader = null;
                ByteArrayOutputStream fis = null;
                ByteArrayOutputStream tempFis = null;
                int tempBlobSize = 0;
                int blobNo = 0;
                // section header: marker byte, length of the SQL id, SQL id
                flag[0] = 80;
                // The length is the UTF-8 byte count of the SQL id, so "ds1" is written as marker
                // 80, the 4-byte value 3, and the bytes of "ds1".
                stream.write(flag, 0, 1);
                datalength = sqlId.getBytes("UTF-8");
                stream.write(ByteUtil.intToBytes(datalength.length));
                stream.write(datalength);
                datalength = null;
                if (this.logEnabled) {
                    buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][GET REPORTDATA][EXTRACT] > START");
                    LogFacade.logDebug(buffer);
                    buffer.setLength(0);
                }
                // Collects the text of the first maxRows rows for the detail log only.
                final StringBuffer debugData = new StringBuffer();
                while (rs.next()) {
                    final StringBuffer contents = new StringBuffer();
                    // rows are buffered and flushed to the stream in batches of 50
                    if (rowCount % 50 == 0) {
                        tempFis = new ByteArrayOutputStream();
                    }
                    // Holds this row's binary column records, which follow the row's text record
                    // in the batch.
                    fis = null;
                    for (int l = 1; l <= columnCount; ++l) {
                        columnType = meta.getColumnType(l);
                        columnname = meta.getColumnName(l);
                        schemaName = meta.getSchemaName(l);
                        tableName = meta.getTableName(l);
                        String colData = null;
                        try {
                            // -4, 2005 and 2004 are the java.sql.Types codes for LONGVARBINARY,
                            // CLOB and BLOB; binary columns appear in the text only as the
                            // placeholder "BLOB_n".
                            switch (columnType) {
                            case -4: {
                                in = rs.getBinaryStream(l);
                                if (in != null) {
                                    if (fis == null) {
                                        fis = new ByteArrayOutputStream();
                                    }
                                    this.copyStream(fis, in, -1);
                                    // blobCount runs across the whole section, not per row, so the
                                    // first binary value is BLOB_0 and the next one in any later
                                    // row is BLOB_1.
                                    colData = "BLOB_" + blobCount++;
                                    break;
                                }
                                break;
                            }
                            case 2005: {
                                clob = rs.getClob(l);
                                final StringBuffer clobBuffer = new StringBuffer();
                                if (clob != null) {
                                    clobReader = clob.getCharacterStream();
                                    // The CLOB is read fully into memory in chunks of 10240
                                    // characters and written as ordinary text.
                                    final char[] clobBuf = new char[10240];
                                    int clobLen = 0;
                                    while ((clobLen = clobReader.read(clobBuf)) != -1) {
                                        clobBuffer.append(clobBuf, 0, clobLen);
                                    }
                                    clobReader.close();
                                    colData = clobBuffer.toString();
                                    break;
                                }
                                break;
                            }
                            case 2004: {
                                blob = rs.getBlob(l);
                                if (blob != null) {
                                    if (fis == null) {
                                        fis = new ByteArrayOutputStream();
                                    }
                                    in = blob.getBinaryStream();
                                    if (in != null) {
                                        // A BLOB's length is known ahead of time, so copyStream
                                        // can write its header before the data; the length is cast
                                        // to int.
                                        this.copyStream(fis, in, (int) blob.length());
                                        colData = "BLOB_" + blobCount++;
                                        break;
                                    }
                                    break;
                                }
                                break;
                            }
                            default: {
                                // Columns whose type name is "image" are handled like
                                // LONGVARBINARY, with their length measured while they are read.
                                if (meta.getColumnTypeName(l).equals("image")) {
                                    in = rs.getBinaryStream(l);
                                    if (in != null) {
                                        if (fis == null) {
                                            fis = new ByteArrayOutputStream();
                                        }
                                        this.copyStream(fis, in, -1);
                                        colData = "BLOB_" + blobCount++;
                                        break;
                                    }
                                    break;
                                } else {
                                    try {
                                        colData = rs.getString(l);
                                        try {
                                            if (decryptStr != null) {
                                                // The decryptor gets the report file name, SQL id,
                                                // schema, table, column and raw value; a non-null
                                                // result replaces the value.
                                                final Object decryptStrReturn = decryptStr.invoke(de, jrfFileName, sqlId, schemaName, tableName, columnname, colData);
                                                if (decryptStrReturn != null) {
                                                    colData = decryptStrReturn.toString();
                                                }
                                            }
                                        } catch (Exception de3) {
                                            if (this.logEnabled) {
                                                buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[E][DATA MANAGER] > GET RESULTSET DECRYPT EXCEPTION : COLUMN[" + columnname + "], COLDATA[" + colData + "] - " + de3.getMessage());
                                                LogFacade.logDebug(buffer);
                                                buffer.setLength(0);
                                            }
                                        }
                                        break;
                                    } catch (Exception ex) {
                                        break;
                                    }
                                }
                            }
                            }
                        } catch (Exception e2) {
                            this.errorMessage = e2.getMessage();
                            if (this.logEnabled) {
                                buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][GET REPORTDATA][EXTRACT] > EXCEPTION : COLUMN[" + columnname + "], TYPE[" + columnType + "], ROW[" + rowCount + "] - " + this.errorMessage);
                                LogFacade.logDebug(buffer);
                                buffer.setLength(0);
                            }
                            e2.printStackTrace();
                        } finally {
                            // Readers and streams are closed after each column so they do not stay
                            // open while the next column is read.
                            if (clobReader != null) {
                                try {
                                    clobReader.close();
                                    clobReader = null;
                                } catch (Exception ex2) {
                                    clobReader = null;
                                }
                            }
                            if (in != null) {
                                try {
                                    in.close();
                                    in = null;
                                } catch (Exception ex3) {
                                    in = null;
                                }
                            }
                        }
                        colData = StrUtil.nullToEmpty(colData);
                        // "#" is escaped as "\b\b", the same escape the request format uses, and
                        // NUL characters are removed; "a#b" followed by a NUL becomes "a\b\bb".
                        colData = StringUtil.replace(colData, "#", "\b\b");
                        colData = StrUtil.nullToEmpty(colData);
                        colData = StringUtil.replace(colData, "" + '\0', "");
                        contents.append(colData);
                        // With the delimiter "^t", a row holding "x" and "y" becomes "x^ty^t".
                        contents.append(this.columnDelimiter);
                    }
                    ++rowCount;
                    if (rowCount <= this.maxRows) {
                        debugData.append("[" + rowCount + "]").append(contents).append(ReportDataHandler.NEW_LINE);
                    }
                    // Each row record is the marker 1, the 4-byte UTF-8 length of the row text,
                    // and the text itself.
                    datalength = contents.toString().getBytes("UTF-8");
                    flag[0] = 1;
                    tempFis.write(flag, 0, 1);
                    tempFis.write(ByteUtil.intToBytes(datalength.length), 0, 4);
                    tempFis.write(datalength);
                    datalength = null;
                    if (fis != null) {
                        tempFis.write(fis.toByteArray());
                        try {
                            fis.close();
                            fis = null;
                        } catch (Exception ex6) {
                        }
                    }
                    // Only every 50th row flushes its batch to the compressed stream, which bounds
                    // the rows buffered in memory.
                    if (rowCount % 50 != 0) {
                        continue;
                    }
                    stream.write(tempFis.toByteArray());
                    tempFis.close();
                }
                if (this.logEnabled) {
                    buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][GET REPORTDATA][EXTRACT][" + sqlId + "] > DATA ROW : " + rowCount);
                    if (this.detailLogEnabled) {
                        buffer.append(ReportDataHandler.NEW_LINE);
                        buffer.append("[").append(ReportDataHandler.NEW_LINE);
                        buffer.append(debugData);
                        buffer.append("]");
                    }
                    LogFacade.logDebug(buffer);
                    buffer.setLength(0);
                }
                if (this.logEnabled) {
                    buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][GET REPORTDATA][EXTRACT] > END");
                    LogFacade.logDebug(buffer);
                    buffer.setLength(0);
                }
                // The remainder is flushed here; with 120 rows the batches hold 50, 50 and 20
                // rows. With no rows the count is 0, so the buffer, which was never created, is
                // not touched.
                if (rowCount % 50 != 0) {
                    stream.write(tempFis.toByteArray());
                    tempFis.close();
                }
                // The 0 marker closes the section; if an exception stops the loop, the section is
                // left without it.
                flag[0] = 0;
                stream.write(flag, 0, 1);
            }
        } catch (Exception e4) {
            // The SQL id is prefixed so the caller can tell which query failed.
            this.errorMessage = "[" + sqlId + "] " + e4.getMessage();
            if (dbType.equals("sql")) {
                errorReturnValue[1] = "#" + sqlId + "#" + "\"\"";
            }
            if (this.logEnabled) {
                buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[E][DATA MANAGER][GET REPORTDATA] EXCEPTION > SQLID[" + sqlId + "] - " + e4.getMessage());
                LogFacade.logDebug(buffer);
                buffer.setLength(0);
            } else {
                // The stack trace is printed only when logging is off; otherwise the message goes
                // to the log.
                e4.printStackTrace();
            }
        } finally {
            // Only the result set and the DbConnection wrapper are closed here; responseData still
            // rolls back and closes con.
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;
                } catch (Exception ex7) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                    conn = null;
                } catch (Exception ex8) {
                }
            }
        }
        if (this.logEnabled) {
            buffer.append(LogFacade.buildPrefix(this.reportId, "DATA")).append("[I][DATA MANAGER][GET REPORTDATA] > END");
            LogFacade.logDebug(buffer);
            buffer.setLength(0);
        }
        return true;
    }

    /**
     * Appends one binary record to fos: the marker 2, a 4-byte length, then the bytes. With a
     * known length, the header is written first and the data copied straight through; with -1, the
     * data is buffered so its size can be counted first.
     */
    private void copyStream(final ByteArrayOutputStream fos, final InputStream in, final int length) {
        if (in != null) {
            final int bufferSize = 10240;
            final byte[] flag = new byte[1];
            int len = 0;
            int tempSize = 0;
            flag[0] = 2;
            ByteArrayOutputStream tempFis = null;
            // with an unknown length the data is buffered first so its size can be written ahead of it
            if (length == -1) {
                tempFis = new ByteArrayOutputStream();
            } else {
                fos.write(flag, 0, 1);
                fos.write(ByteUtil.intToBytes(length), 0, 4);
            }
            try {
                final byte[] buf = new byte[bufferSize];
                while (true) {
                    len = 0;
                    final int n;
                    final int max = n = 0;
                    int n2;
                    // Reading stops when read returns 0 or less, which includes -1 at end of
                    // stream.
                    if (max >= (n2 = in.read(buf))) {
                        break;
                    }
                    len = n2;
                    if (tempFis == null) {
                        // In known-length mode the bytes go straight to fos, so the header written
                        // earlier states the expected size, not the count actually read.
                        fos.write(buf, 0, len);
                        len = 0;
                    } else {
                        tempSize += len;
                        tempFis.write(buf, 0, len);
                    }
                }
                if (tempFis != null) {
                    // In buffered mode the header carries the exact byte count, for example 12000
                    // after one read of 10240 bytes and one of 1760.
                    fos.write(flag, 0, 1);
                    fos.write(ByteUtil.intToBytes(tempSize), 0, 4);
                    fos.write(tempFis.toByteArray());
                }
            } catch (Exception ex) {
            } finally {
                try {
                    if (tempFis != null) {
                        tempFis.close();
                    }
                } catch (Exception ex2) {
                }
                try {
                    // The input stream is closed here, and the caller's finally block closes it
                    // again.
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception ex3) {
                }
            }
        }
    }
}
