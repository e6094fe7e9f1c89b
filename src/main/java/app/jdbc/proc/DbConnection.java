package app.jdbc.proc;

import com.quadebex.common.util.StrUtil;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * One SQL statement on a Connection : a stored procedure call ("{call ...}", "{? = call ...}",
 * "call ...") runs as a CallableQuery, any other SQL as a PreparedQuery. Text sent to the DBMS
 * is converted from the OS charset to the DB charset, the reverse of CharsetResultSet.
 * 
 */
public class DbConnection {
   protected String queryType;
   protected String dbCharset;
   protected String osCharset;
   protected PreparedQuery preparedQuery;
   protected CallableQuery callableQuery;

   /**
    * DbConnection - Constructor
    * 
    * @param connection Connection
    * @param sql        SQL
    */
   public DbConnection(Connection connection, String sql) throws SQLException {
      this(connection, sql, null, null);
   }

   /**
    * DbConnection - Constructor
    * 
    * @param connection Connection
    * @param sql        SQL
    * @param dbCharset  DBMS Charset
    * @param osCharset  OS Charset
    */
   public DbConnection(Connection connection, String sql, String dbCharset, String osCharset) throws SQLException {
      this.dbCharset = dbCharset;
      this.osCharset = osCharset;
      // The SQL is converted before the type test. The test runs on lowercase text, so "CALL" and
      // "{CALL" both count.
      sql = toDbCharset(sql);
      String text = sql.trim().toLowerCase();
      // Any text starting with "{" is run as a call, and "call" needs a following space.
      if (text.startsWith("{") || text.startsWith("call ")) {
         this.queryType = "CALLABLE";
         this.callableQuery = new CallableQuery(connection, sql);
      } else {
         this.queryType = "PREPARED";
         this.preparedQuery = new PreparedQuery(connection, sql);
      }
   }

   private String toDbCharset(String text) throws SQLException {
      // null passes through unchanged. Nothing is converted when either charset is unknown or both
      // are the same, ignoring case.
      if (text == null || this.dbCharset == null || this.osCharset == null || this.dbCharset.equalsIgnoreCase(this.osCharset))
         return text;
      try {
         return StrUtil.convertCharset(text, this.osCharset, this.dbCharset);
      } catch (UnsupportedEncodingException e) {
         // Wrapped so callers handle only SQLException.
         throw new SQLException(e.getMessage());
      }
   }

   /**
    * Query Type : "CALLABLE" or "PREPARED"
    */
   public final String getQueryType() {
      return this.queryType;
   }

   /**
    * Procedure Call, null for other SQL
    */
   public final CallableQuery getCallableQuery() {
      return this.callableQuery;
   }

   /**
    * Plain SQL, null for a procedure call
    */
   public final PreparedQuery getPreparedQuery() {
      return this.preparedQuery;
   }

   /**
    * Set Parameter Value (always as a string, so the UDS driver takes it too)
    */
   public final void setParameter(int index, String value) throws SQLException {
      // Parameter text is converted the same way as the SQL.
      value = toDbCharset(value);
      if (this.callableQuery != null)
         this.callableQuery.setString(index, value);
      else
         this.preparedQuery.setString(index, value);
   }

   /**
    * Run Statement Without Result Set
    */
   public final void execute() throws SQLException {
      if (this.callableQuery != null)
         this.callableQuery.execute();
      else
         this.preparedQuery.execute();
   }

   /**
    * Close Statement
    */
   public final void close() throws SQLException {
      // Only one of the two is ever set, so each is checked.
      if (this.callableQuery != null)
         this.callableQuery.close();
      if (this.preparedQuery != null)
         this.preparedQuery.close();
   }
}
