/*
 * Turns delimited text into column names and String[] rows held in memory. Each nested kind first
 * fetches the whole text, either from a file, from an HTTP response or from the connection's
 * source string, and hands it to load. load trims the text to the part between the skip words,
 * splits it into lines and values, and maps or decodes each value. The constructor runs first and
 * fixes the fetch count, the distinct flag and the comparison mode. load then fills columnNames
 * and rows, and the getters hand those same objects out without copying them.
 */
package com.quadebex.common.jdbc.driver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * The rows of a UDS: delimited text, one row a line, columns split by the separator. The first
 * line names the columns unless fileTypeQuery is "false" (then they are COL1, COL2, ...). Each
 * kind below reads the text from its own place; ReportResultSet selects from the rows.
 */
public class DataSource {
    /**
     * Stays empty until load meets a header line or a data row, and stays empty if the text has no
     * non-empty line.
     */
    protected String[] columnNames = new String[0];
    /** String[] per row; a missing trailing column is null */
    protected Vector rows = new Vector();
    /** Most rows to return, 0 for all */
    protected int fetchCount;
    /**
     * Set once by the constructor; ReportResultSet uses it to drop repeated projected rows.
     */
    protected boolean distinct;
    /** Compare numeric values in a WHERE as numbers */
    protected boolean numberComparisons;

    /**
     * A fetch count that is null, blank or not an integer becomes 0, so " 25 " gives 25 and "abc"
     * gives 0. Only "NUMBER", in any letter case, turns number comparisons on; a null mode leaves
     * them off.
     */
    protected DataSource(String fetchCount, boolean isDistinct, String operatorComparisons) {
        try {
            this.fetchCount = Integer.parseInt(fetchCount.trim());
        } catch (Exception e) {
            this.fetchCount = 0;
        }
        this.distinct = isDistinct;
        this.numberComparisons = "NUMBER".equalsIgnoreCase(operatorComparisons);
    }

    /**
     * Cuts the text first, then reads it line by line. The first non-empty line becomes the header
     * unless fileTypeQuery is "false" (a null value keeps the header), and every later non-empty
     * line becomes one row.
     */
    protected void load(String text, String fileTypeQuery, String separator, String stringDecoder, String beginSkipWord,
            String endSkipWord, String nullWord, String nullValue, String charsetName) throws Exception {
        // Both cuts stop at the first occurrence. The end word is searched only in the text left
        // after the begin cut, so an end word that sits before the begin word is not found.
        if (beginSkipWord != null && beginSkipWord.length() > 0 && text.indexOf(beginSkipWord) >= 0) {
            text = text.substring(text.indexOf(beginSkipWord) + beginSkipWord.length());
        }
        if (endSkipWord != null && endSkipWord.length() > 0 && text.indexOf(endSkipWord) >= 0) {
            text = text.substring(0, text.indexOf(endSkipWord));
        }
        // Accepts both CRLF and LF endings; String.split drops trailing empty strings, and the
        // loop skips blank lines in between.
        String[] lines = text.split("\r?\n");
        boolean header = !"false".equalsIgnoreCase(fileTypeQuery);
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() == 0) {
                continue;
            }
            // The separator is quoted so it is taken literally, and "|" splits on a bar instead of
            // acting as a regex. Limit -1 keeps trailing empty fields, so "a;b;" gives three
            // values, the last one empty.
            String[] values = lines[i].split(Pattern.quote(separator), -1);
            if (header) {
                for (int j = 0; j < values.length; j++) {
                    // Only header names are trimmed; data values keep their spaces.
                    values[j] = values[j].trim();
                }
                this.columnNames = values;
                header = false;
                continue;
            }
            for (int j = 0; j < values.length; j++) {
                // The null word is tested before any decoding, so a matching cell gets nullValue
                // as it is and is never URL or Base64 decoded. An unknown or null decoder leaves
                // values unchanged.
                if (nullWord != null && nullWord.length() > 0 && values[j].equals(nullWord)) {
                    values[j] = nullValue;
                } else if ("URL".equalsIgnoreCase(stringDecoder)) {
                    values[j] = URLDecoder.decode(values[j], charsetName);
                } else if ("BASE64".equalsIgnoreCase(stringDecoder)) {
                    // The MIME decoder ignores characters outside the Base64 alphabet, such as
                    // line breaks; the decoded bytes are read in the same charset as the text.
                    values[j] = new String(Base64.getMimeDecoder().decode(values[j]), charsetName);
                }
            }
            // Without a header, the names grow to the widest row seen so far. A first row of 3
            // values gives COL1..COL3, and a later row of 5 gives COL1..COL5; the names never
            // shrink. With a header, a longer row keeps its extra values under no name.
            if (values.length > this.columnNames.length && "false".equalsIgnoreCase(fileTypeQuery)) {
                String[] names = new String[values.length];
                for (int j = 0; j < names.length; j++) {
                    names[j] = "COL" + (j + 1);
                }
                this.columnNames = names;
            }
            this.rows.addElement(values);
        }
    }

    public String[] getColumnNames() {
        return this.columnNames;
    }

    public Vector getRows() {
        return this.rows;
    }

    public int getFetchCount() {
        return this.fetchCount;
    }

    public boolean isDistinct() {
        return this.distinct;
    }

    public boolean isNumberComparisons() {
        return this.numberComparisons;
    }

    /** The file named by the connection's source, in the connection's charset */
    public static class FileDataSource extends DataSource {
        public FileDataSource(String fetchCount, boolean isDistinct, String fileTypeQuery, String filename, String separator,
                String stringDecoder, String beginSkipWord, String endSkipWord, String nullWord, String nullValue,
                String operatorComparisons, UBIConnection connection) throws Exception {
            super(fetchCount, isDistinct, operatorComparisons);
            String charsetName = connection.getCharsetName();
            // The whole file is read into memory and decoded with the connection's charset, which
            // load also uses for URL and Base64 values.
            load(new String(Files.readAllBytes(Paths.get(filename)), charsetName), fileTypeQuery, separator, stringDecoder,
                    beginSkipWord, endSkipWord, nullWord, nullValue, charsetName);
        }
    }

    /** The answer of a GET to the connection's source URL, sent with its user headers and cookie */
    public static class ServletDataSource extends DataSource {
        /**
         * Unlike FileDataSource, charsetName arrives as a parameter placed between nullWord and
         * nullValue. It is used both for the response text and for decoding values.
         */
        public ServletDataSource(String fetchCount, boolean isDistinct, String fileTypeQuery, String servletName, String separator,
                String stringDecoder, String beginSkipWord, String endSkipWord, String nullWord, String charsetName,
                String nullValue, String operatorComparisons, UBIConnection connection) throws Exception {
            super(fetchCount, isDistinct, operatorComparisons);
            URLConnection con = new URL(servletName).openConnection();
            // Each user header becomes a request property before the stream is opened. The session
            // cookie is set afterwards, so it overrides a user header of the same name.
            for (Iterator it = connection.userheaders.entrySet().iterator(); it.hasNext();) {
                Map.Entry header = (Map.Entry) it.next();
                con.setRequestProperty((String) header.getKey(), (String) header.getValue());
            }
            if (connection.sessionCookie != null) {
                con.setRequestProperty("Cookie", connection.sessionCookie);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // getInputStream performs the GET. The whole body is buffered before load runs, and
            // the stream is closed even when copying fails.
            InputStream in = con.getInputStream();
            try {
                in.transferTo(bos);
            } finally {
                in.close();
            }
            load(bos.toString(charsetName), fileTypeQuery, separator, stringDecoder, beginSkipWord, endSkipWord, nullWord,
                    nullValue, charsetName);
        }
    }

    /** The connection's source itself holds the data */
    public static class StreamDataSource extends DataSource {
        public StreamDataSource(String fetchCount, String separator, String stringDecoder, UBIConnection connection) throws Exception {
            // Never distinct, and with an empty comparison mode it compares values as strings.
            super(fetchCount, false, "");
            // Always reads a header line. The empty skip words and null word turn those steps off,
            // so the null value passed here is never used.
            load(connection.getSource(), "true", separator, stringDecoder, "", "", "", null, connection.getCharsetName());
        }
    }
}
