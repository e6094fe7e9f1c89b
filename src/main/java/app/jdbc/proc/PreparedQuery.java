package app.jdbc.proc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Plain SQL Statement (PreparedStatement) of a DbConnection
 * 
 */
public class PreparedQuery {
   protected PreparedStatement statement;

   /**
    * PreparedQuery - Constructor
    * 
    * @param connection Connection
    * @param sql        SQL with '?' parameters
    */
   public PreparedQuery(Connection connection, String sql) throws SQLException {
      // Parameters count from 1 in the order of the '?' marks in the text.
      this.statement = connection.prepareStatement(sql);
   }

   /**
    * Set Parameter Value
    */
   public final void setString(int index, String value) throws SQLException {
      this.statement.setString(index, value);
   }

   /**
    * Run Query
    */
   public final ResultSet executeQuery() throws SQLException {
      // Per JDBC, throws SQLException when the statement produces no result set.
      return this.statement.executeQuery();
   }

   /**
    * Run Statement Without Result Set
    */
   public final void execute() throws SQLException {
      // Accepts any statement, with or without a result set.
      this.statement.execute();
   }

   /**
    * Close Statement
    */
   public final void close() throws SQLException {
      // Per JDBC, closing the statement also closes its current result set.
      this.statement.close();
   }
}
