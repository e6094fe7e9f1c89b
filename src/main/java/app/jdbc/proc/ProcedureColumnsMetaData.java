package app.jdbc.proc;

import com.quadebex.common.jdbc.driver.StringResultSetMetaData;

import java.util.Vector;

/**
 * Metadata of a ProcedureColumnsResultSet : one string column per OUT parameter, named after the
 * procedure's parameter, with the type name the database metadata gives it.
 */
public class ProcedureColumnsMetaData extends StringResultSetMetaData {
  Vector typeNames;

  public ProcedureColumnsMetaData(String procName, Vector names, Vector types) {
    // names and types must be parallel lists in the same order.
    super(procName, (String[]) names.toArray(new String[names.size()]));
    typeNames = types;
  }

  public String getColumnTypeName(int column) {
    // Columns count from 1, as in JDBC, so column 1 reads element 0.
    return (String) typeNames.elementAt(column - 1);
  }
}
