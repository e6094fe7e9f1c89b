/*
 * Parses one SELECT statement into a table name, an optional column list and a flat list of WHERE
 * terms. Callers then bind ? parameters and read the terms back with the bound values filled in.
 * parse must run first because it sizes the parameter arrays; setString before parse fails with an
 * index error. tokenize splits the text, and peek, next and expect walk the resulting tokens
 * through the shared pos cursor.
 */
package com.quadebex.common.jdbc.driver;

import java.sql.SQLException;
import java.util.Vector;

/**
 * The SQL a UDS statement understands:
 * <pre>SELECT * | column [, column]... FROM table [WHERE column op value [AND|OR column op value]...]</pre>
 * op is =, &lt;&gt;, !=, &lt;, &gt;, &lt;=, &gt;= or LIKE (% and _ wildcards); value is a 'quoted'
 * string (with '' for a quote), a number or a ? parameter. AND binds before OR. Keywords are in
 * any case.
 */
public class SqlTemplate {
    private String table;
    /** null for "*" */
    private String[] columns;
    /** Each term: { connector ("", AND or OR), column, operator, value or null for a parameter } */
    private Vector terms = new Vector();
    /** Parameter number (Integer, 1-based) of each term whose value is null */
    private Vector termParams = new Vector();
    private String[] parameters = new String[0];
    private boolean[] bound = new boolean[0];

    private Vector tokens;
    private int pos;

    public void parse(String sql) throws Exception {
        this.tokens = tokenize(sql);
        this.pos = 0;
        expect("SELECT");
        if (peek("*")) {
            this.pos++;
        } else {
            Vector names = new Vector();
            names.addElement(next());
            while (peek(",")) {
                this.pos++;
                names.addElement(next());
            }
            this.columns = (String[]) names.toArray(new String[names.size()]);
        }
        expect("FROM");
        this.table = next();
        int paramCount = 0;
        if (peek("WHERE")) {
            String connector = "";
            do {
                this.pos++;
                String column = next();
                String operator = next().toUpperCase();
                // Padding with spaces forces a whole-token match. LIKE matches " LIKE ", while a
                // fragment such as IK or a lone ! finds nothing and is rejected.
                if (" = <> != < > <= >= LIKE ".indexOf(" " + operator + " ") < 0) {
                    throw new Exception("Unknown operator " + operator);
                }
                String value = next();
                if (value.equals("?")) {
                    value = null;
                    paramCount++;
                } else if (value.startsWith("'")) {
                    // Strips the surrounding quotes, then turns each doubled quote back into one:
                    // the token 'it''s' becomes it's. Numbers and other bare words are kept
                    // unchanged as text.
                    value = value.substring(1, value.length() - 1).replace("''", "'");
                }
                this.terms.addElement(new String[] { connector, column, operator, value });
                // Zero marks a literal; any other value is the parameter's 1-based number. For
                // WHERE a = ? AND b = 'x' OR c = ? this records 1, 0, 2.
                this.termParams.addElement(Integer.valueOf(value == null ? paramCount : 0));
                // Reads the next token without consuming it. If it is AND or OR, the loop's pos++
                // skips it on the next pass, as it skipped WHERE on the first. Any other token
                // ends the loop and is rejected by the check below.
                connector = this.pos < this.tokens.size() ? ((String) this.tokens.elementAt(this.pos)).toUpperCase() : "";
            } while (connector.equals("AND") || connector.equals("OR"));
        }
        if (this.pos < this.tokens.size()) {
            throw new Exception("Unexpected " + this.tokens.elementAt(this.pos));
        }
        // Rebuilt on each parse, so earlier bindings are discarded and every ? starts unbound.
        this.parameters = new String[paramCount];
        this.bound = new boolean[paramCount];
    }

    private static Vector tokenize(String sql) throws Exception {
        Vector list = new Vector();
        int i = 0;
        int n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (c == '\'') {
                i++;
                while (true) {
                    if (i >= n) {
                        throw new Exception("Unclosed string");
                    }
                    if (sql.charAt(i) == '\'') {
                        // Two quotes in a row are an escaped quote and stay inside the string
                        // token; a single quote closes it.
                        if (i + 1 < n && sql.charAt(i + 1) == '\'') {
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    i++;
                }
            } else if ("<>!=".indexOf(c) >= 0) {
                i++;
                // Adds the second character for <=, >=, != and <>, but never after =. So a=5
                // yields a, =, 5, and == yields two separate = tokens.
                if (c != '=' && i < n && (sql.charAt(i) == '=' || (c == '<' && sql.charAt(i) == '>'))) {
                    i++;
                }
            } else if (",*?".indexOf(c) >= 0) {
                i++;
            } else {
                // A bare word runs until whitespace or a character that starts another token, so
                // SELECT*FROM t splits into SELECT, *, FROM, t.
                while (i < n && !Character.isWhitespace(sql.charAt(i)) && "',*?<>!=".indexOf(sql.charAt(i)) < 0) {
                    i++;
                }
            }
            list.addElement(sql.substring(start, i));
        }
        return list;
    }

    private boolean peek(String word) {
        return this.pos < this.tokens.size() && ((String) this.tokens.elementAt(this.pos)).equalsIgnoreCase(word);
    }

    private String next() throws Exception {
        if (this.pos >= this.tokens.size()) {
            throw new Exception("Unexpected end of SQL");
        }
        return (String) this.tokens.elementAt(this.pos++);
    }

    private void expect(String word) throws Exception {
        if (!peek(word)) {
            throw new Exception(word + " expected");
        }
        this.pos++;
    }

    public void setString(int parameterIndex, String x) {
        // parameterIndex is 1-based; outside 1 to the parameter count it throws
        // ArrayIndexOutOfBoundsException. A null value still counts as bound and reaches
        // getCondition as null.
        this.parameters[parameterIndex - 1] = x;
        this.bound[parameterIndex - 1] = true;
    }

    public void validateParameters() throws SQLException {
        for (int i = 0; i < this.bound.length; i++) {
            if (!this.bound[i]) {
                throw new SQLException("parameter " + (i + 1) + " is not set");
            }
        }
    }

    public String getTable() {
        return this.table;
    }

    /** The selected column names, or null for all */
    public String[] getColumns() {
        return this.columns;
    }

    /** The WHERE terms with the parameter values filled in (String[4] each, see terms) */
    public Vector getCondition() {
        Vector condition = new Vector();
        for (int i = 0; i < this.terms.size(); i++) {
            // Cloned so that filling in term[3] never overwrites the stored term, whose null keeps
            // marking the parameter slot for later bindings.
            String[] term = (String[]) ((String[]) this.terms.elementAt(i)).clone();
            int param = ((Integer) this.termParams.elementAt(i)).intValue();
            if (param > 0) {
                term[3] = this.parameters[param - 1];
            }
            condition.addElement(term);
        }
        return condition;
    }
}
