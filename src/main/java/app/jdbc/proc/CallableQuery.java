package app.jdbc.proc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Stored Procedure Call (CallableStatement) of a DbConnection. The procedure's OUT parameters are
 * read from the database metadata and registered, so the caller binds only the IN parameters.
 * 
 */
public class CallableQuery {
   protected Connection connection;
   protected CallableStatement statement;
   protected String procedureName;

   /** Indexes ("1", "2", ...) of the parameters that are not pure IN, in metadata order */
   protected Vector columnTypes = new Vector();

   /** Indexes of the registered OUT parameters */
   protected Vector outParams = new Vector();

   /**
    * CallableQuery - Constructor
    * 
    * @param connection Connection
    * @param sql        "{call PROC(?,...)}", "{? = call FUNC(?,...)}" or "call PROC(?,...)"
    */
   public CallableQuery(Connection connection, String sql) throws SQLException {
      this.connection = connection;
      this.statement = connection.prepareCall(sql);

      String text = sql.trim();
      // Example: "{? = call PKG.PROC(?,?)}" loses its "{", then everything up to '=', then "call",
      // leaving "PKG.PROC(?,?)}" and the name "PKG.PROC".
      if (text.startsWith("{"))
         text = text.substring(1).trim();
      // "? =" : the function's return value is parameter 1
      boolean returnsValue = text.startsWith("?");
      if (returnsValue)
         text = text.substring(text.indexOf('=') + 1).trim();
      // Skips four characters whatever they are, so the text must start with "call" in some case.
      text = text.substring(4).trim(); // "call"
      int end = 0;
      // The name ends at '(', a space, '}' or the end of the text.
      while (end < text.length() && "( }".indexOf(text.charAt(end)) < 0)
         end++;
      this.procedureName = text.substring(0, end);

      // Same name rules as ProcedureColumnsResultSet, so both read the same metadata rows.
      DatabaseMetaData metaData = connection.getMetaData();
      String name = this.procedureName;
      // The name is upper-cased where the database does not keep mixed case, to match how its
      // metadata stores identifiers.
      if (!metaData.supportsMixedCaseIdentifiers())
         name = name.toUpperCase();
      String schemaName = null;
      // Only the part before the first dot is the schema, so "A.B.C" gives schema A and name
      // "B.C". A leading dot splits off no schema.
      int schxIndex = name.indexOf(".");
      if (schxIndex > 0) {
         schemaName = name.substring(0, schxIndex);
         name = name.substring(schxIndex + 1);
      }
      // Null catalog and column pattern: every column of every procedure that matches.
      ResultSet rs = metaData.getProcedureColumns(null, schemaName, name, null);
      try {
         // With "? =" the return value holds parameter 1, so the first declared parameter becomes
         // 2.
         int position = returnsValue ? 1 : 0;
         while (rs.next()) {
            // Columns 5 and 6 of getProcedureColumns are COLUMN_TYPE and DATA_TYPE.
            int type = rs.getInt(5);
            int index;
            // A return value gets index 1 only with "? =", otherwise 0. Result columns always get
            // 0.
            if (type == DatabaseMetaData.procedureColumnReturn)
               index = returnsValue ? 1 : 0;
            else if (type == DatabaseMetaData.procedureColumnResult)
               index = 0;
            else
               index = ++position;

            // Index 0 is recorded here too, so "0" may repeat in columnTypes.
            if (type != DatabaseMetaData.procedureColumnIn)
               this.columnTypes.addElement(String.valueOf(index));
            // Index 0 is never registered, since JDBC parameters count from 1.
            if (index > 0 && (type == DatabaseMetaData.procedureColumnOut || type == DatabaseMetaData.procedureColumnInOut
                  || type == DatabaseMetaData.procedureColumnReturn)) {
               this.statement.registerOutParameter(index, rs.getInt(6));
               this.outParams.addElement(Integer.valueOf(index));
            }
         }
      } finally {
         // Closed even when registering a parameter throws.
         rs.close();
      }
   }

   /**
    * Is The Parameter An OUT Parameter (Not Bound By The Caller)
    */
   public final boolean isOutParam(int index) {
      return this.outParams.contains(Integer.valueOf(index));
   }

   /**
    * Parameter Indexes Of The Procedure Columns That Are Not Pure IN (Strings)
    */
   public final Vector getColumnTypes() {
      return this.columnTypes;
   }

   /**
    * Get OUT Parameter Value
    */
   public final Object getTypeObject(int index) throws SQLException {
      return this.statement.getObject(index);
   }

   /**
    * Set Parameter Value
    */
   public final void setString(int index, String value) throws SQLException {
      this.statement.setString(index, value);
   }

   /**
    * Run Procedure : its result set, a cursor OUT parameter, or one row of the OUT values
    */
   public final ResultSet executeQuery() throws SQLException {
      // true means the first result is a result set.
      if (this.statement.execute())
         return this.statement.getResultSet();
      // Otherwise the first OUT parameter that holds a ResultSet (a cursor) is returned.
      for (int i = 0; i < this.outParams.size(); i++) {
         Object value = this.statement.getObject(((Integer) this.outParams.elementAt(i)).intValue());
         if (value instanceof ResultSet)
            return (ResultSet) value;
      }
      // Failing both, a single row of the OUT values, read through this query's statement.
      return new ProcedureColumnsResultSet(this.connection, this, this.procedureName);
   }

   /**
    * Run Procedure Without Result Set
    */
   public final void execute() throws SQLException {
      this.statement.execute();
   }

   /**
    * Close Statement
    */
   public final void close() throws SQLException {
      this.statement.close();
   }
}
