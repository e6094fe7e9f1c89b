/*
 * Opens jdbc:ubi:uds: connections whose data comes from a delimited file or from text inside the
 * URL itself, and queries them with plain SQL. The options after the source are
 * semicolon-separated NAME=value pairs. Most tests go through query(), which opens a connection,
 * binds string parameters, reads every row joined by | and then closes it. Errors surface as
 * SQLException with exact messages.
 */
package com.quadebex.common.jdbc.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.jdbc.proc.CharsetResultSet;
import app.jdbc.proc.DbConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The jdbc:ubi:uds: driver over file and stream sources (the servlet source: gateway.ReportDataHandlerTest). */
public class UBIDriverTest {

    private static Connection open(String url) throws Exception {
        // Loading the class runs its static initializer before DriverManager looks up the URL.
        Class.forName("com.quadebex.common.jdbc.driver.UBIDriver");
        return DriverManager.getConnection(url);
    }

    private static List<String> rows(ResultSet rs) throws SQLException {
        List<String> rows = new ArrayList<String>();
        int columns = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            for (int i = 1; i <= columns; i++) {
                row.append(i > 1 ? "|" : "").append(rs.getString(i));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static List<String> query(String url, String sql, String... params) throws Exception {
        try (Connection con = open(url)) {
            PreparedStatement ps = con.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            return rows(ps.executeQuery());
        }
    }

    @Test
    public void fileSourceAnswersAQueryWithParameters() throws Exception {
        File data = File.createTempFile("uds", ".txt");
        data.deleteOnExit();
        Files.write(data.toPath(), "id|name|price\n1|pen|2\n2|ink|10\n3|cup|9\n".getBytes(StandardCharsets.UTF_8));
        // NUMBER makes price > ? compare as numbers. Worked: price > 5 keeps ink 10 and cup 9, and
        // name <> cup leaves only ink.
        Connection con = open("jdbc:ubi:uds:File:" + data.getPath() + ";SEPARATOR=|;OPERATORCOMPARISONS=NUMBER");
        DbConnection db = new DbConnection(con, "SELECT name, price FROM items WHERE price > ? AND name <> ?", "UTF-8", "UTF-8");
        db.setParameter(1, "5");
        db.setParameter(2, "cup");
        CharsetResultSet rs = new CharsetResultSet(db, "UTF-8", "UTF-8");
        assertEquals("name", rs.getMetaData().getColumnName(1));
        // getTableName returns items, the name used in FROM, though the file path names no table.
        assertEquals("items", rs.getMetaData().getTableName(1));
        assertTrue(rs.next());
        assertEquals("ink", rs.getString(1));
        assertEquals("10", rs.getString("price"));
        assertFalse(rs.next());
        db.close();
        con.close();
    }

    @Test
    public void whereDistinctFetchCountAndNulls() throws Exception {
        String stream = "jdbc:ubi:uds:Stream:k,v\na,1\nb,2\nab,3\nc,-\n";
        // Worked: AND binds tighter than OR, so a row matches k = a, or k = b with v = 3, or k >=
        // c; b has 2 and ab sorts before c, leaving a|1 and c|-.
        assertEquals(List.of("a|1", "c|-"), query(stream, "select * from t where k = 'a' or k = 'b' and v = '3' or k >= 'c'"));
        // _ matches one character and % any rest, so only ab, with b in second place, matches.
        assertEquals(List.of("ab"), query(stream, "select k from t where k like '_b%'"));
        String file = "a,1\na,1\nb,\\N\nc,3\n";
        File data = File.createTempFile("uds", ".txt");
        data.deleteOnExit();
        Files.write(data.toPath(), file.getBytes(StandardCharsets.UTF_8));
        // FILETYPEQUERY=false reads the first line as data under columns COL1 and COL2; DISTINCT
        // drops the second a,1, FETCHCOUNT=2 stops before c,3, and the \N field of b, matched by
        // NULLWORD, reads back as b|.
        String url = "jdbc:ubi:uds:FILE:" + data.getPath() + ";FILETYPEQUERY=false;DISTINCT=true;FETCHCOUNT=2;NULLWORD=\\N;NULLVALUE=";
        assertEquals(List.of("a|1", "b|"), query(url, "select COL1, COL2 from t"));
    }

    @Test
    public void badQueriesAreSqlErrors() throws Exception {
        String stream = "jdbc:ubi:uds:Stream:k,v\na,1\n";
        // Each case pairs a query with its exact expected message; the first case binds no value
        // for its placeholder.
        String[][] cases = { { "select k from t where k = ?", "parameter 1 is not set" }, { "select k t", "Syntax Error. FROM expected" },
                { "select x from t", "Unknown column 'x'" } };
        for (String[] c : cases) {
            try {
                query(stream, c[0]);
                fail(c[0]);
            } catch (SQLException e) {
                assertEquals(c[1], e.getMessage());
            }
        }
        try {
            query("jdbc:ubi:uds:File:/nonexistent/uds.txt", "select k from t");
            fail();
        } catch (SQLException e) {
            // The expected message repeats the path and keeps two spaces before the exclamation
            // mark.
            assertEquals("Cannot open data file '/nonexistent/uds.txt'  !", e.getMessage());
        }
    }
}
