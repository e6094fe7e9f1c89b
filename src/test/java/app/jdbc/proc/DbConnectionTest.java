/*
 * Runs DbConnection against an in-memory H2 database that holds an item table, a procedure ITEMS
 * and a function TWICE, and reads the results through CharsetResultSet. Parameters are bound as
 * strings by 1-based index. The form of the SQL sets the query type: a plain statement is PREPARED
 * and has no CallableQuery, while the call escape is CALLABLE. The last test writes through one
 * charset pair and reads back through the same pair.
 */
package app.jdbc.proc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** DbConnection and CharsetResultSet over H2, joined as DataConnector and ReportDataHandler join them. */
public class DbConnectionTest {
   /**
    * Opened before each test and closed after it; every DbConnection in a test shares it.
    */
   private Connection con;

   /** Body of the H2 procedure ITEMS(cat) */
   public static ResultSet items(Connection c, String cat) throws SQLException {
      // Ordering by name makes the expected lists independent of insertion order.
      PreparedStatement ps = c.prepareStatement("select name, price from item where cat = ? order by name");
      ps.setString(1, cat);
      return ps.executeQuery();
   }

   /** Body of the H2 function TWICE(x) */
   public static int twice(int x) {
      return 2 * x;
   }

   @Before
   public void open() throws SQLException {
      // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its connections close, so
      // drop all objects is what gives each test an empty schema.
      con = DriverManager.getConnection("jdbc:h2:mem:proc;DB_CLOSE_DELAY=-1");
      con.createStatement().execute("drop all objects");
      con.createStatement().execute("create table item(name varchar(20), price int, cat varchar(5))");
      con.createStatement().execute("insert into item values('pen', 2, 'x'), ('ink', 5, 'x'), ('cup', 9, 'y')");
      // H2 fills the leading Connection parameter of the Java method itself, so ITEMS takes one
      // SQL argument.
      con.createStatement().execute("create alias ITEMS for \"app.jdbc.proc.DbConnectionTest.items\"");
      con.createStatement().execute("create alias TWICE for \"app.jdbc.proc.DbConnectionTest.twice\"");
   }

   @After
   public void close() throws SQLException {
      con.close();
   }

   /**
    * Joins each row's columns with | and closes the DbConnection once every row has been read.
    */
   private static List<String> rows(DbConnection db, String dbCharset, String osCharset) throws Exception {
      CharsetResultSet rs = new CharsetResultSet(db, dbCharset, osCharset);
      int columns = rs.getMetaData().getColumnCount();
      List<String> rows = new ArrayList<String>();
      while (rs.next()) {
         StringBuilder row = new StringBuilder();
         for (int i = 1; i <= columns; i++)
            row.append(i > 1 ? "|" : "").append(rs.getString(i));
         rows.add(row.toString());
      }
      db.close();
      return rows;
   }

   @Test
   public void queryWithParameters() throws Exception {
      DbConnection db = new DbConnection(con, "select name, price from item where cat = ? and price > ? order by name", "UTF-8", "UTF-8");
      assertEquals("PREPARED", db.getQueryType());
      assertEquals(null, db.getCallableQuery());
      db.setParameter(1, "x");
      db.setParameter(2, "1");
      // Worked: cat x holds pen 2 and ink 5, both above the bound 1, and ordering by name gives
      // ink before pen.
      assertEquals(List.of("ink|5", "pen|2"), rows(db, "UTF-8", "UTF-8"));
   }

   @Test
   public void procedureReturnsItsRows() throws Exception {
      DbConnection db = new DbConnection(con, "{call ITEMS(?)}");
      assertEquals("CALLABLE", db.getQueryType());
      assertFalse(db.getCallableQuery().isOutParam(1));
      db.setParameter(1, "y");
      // The single placeholder is an input; cat y yields only cup 9.
      assertEquals(List.of("cup|9"), rows(db, null, null));
   }

   @Test
   public void returnValueIsAnOutParameterTheCallerSkips() throws Exception {
      DbConnection db = new DbConnection(con, "{? = call TWICE(?)}");
      CallableQuery cq = db.getCallableQuery();
      // In the ? = call form the return value is placeholder 1, an out parameter, so the input
      // goes to index 2; 21 doubled gives the single row 42.
      assertTrue(cq.isOutParam(1));
      assertFalse(cq.isOutParam(2));
      assertEquals(List.of("1"), cq.getColumnTypes());
      db.setParameter(2, "21");
      assertEquals(List.of("42"), rows(db, null, null));
   }

   @Test
   public void textIsConvertedToTheDbCharsetAndBack() throws Exception {
      DbConnection insert = new DbConnection(con, "insert into item values(?, 1, 'k')", "ISO-8859-1", "UTF-8");
      insert.setParameter(1, "연필");
      insert.execute();
      insert.close();
      DbConnection raw = new DbConnection(con, "select name from item where cat = 'k'");
      // Read with no charsets, the stored value does not match the Hangul text; the ISO-8859-1 and
      // UTF-8 pair used to write it restores it.
      assertNotEquals(List.of("연필"), rows(raw, null, null));
      DbConnection db = new DbConnection(con, "select name from item where cat = 'k'", "ISO-8859-1", "UTF-8");
      assertEquals(List.of("연필"), rows(db, "ISO-8859-1", "UTF-8"));
   }
}
