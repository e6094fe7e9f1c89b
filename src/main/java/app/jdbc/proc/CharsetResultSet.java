package app.jdbc.proc;

import com.quadebex.common.util.StrUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * DBMS Return Value Char Set 변환
 * 
 */
public class CharsetResultSet {
   protected String fromCharset;
   protected String toCharset;
   protected ResultSet resultSet;
   protected PreparedQuery preparedQuery;
   protected CallableQuery callableQuery;

   int stringErrorCode;
   int firstCode;
   int binaryStreamCode;
   int blobCode;
   int clobCode;
   int metaDataCode;
   int rowCode;
   int stringCode;

   /**
    * CharsetResultSet - Constructor
    * 
    * @param connection   DbConnection
    * @param fromCharset  From Charset
    * @param toCharset    To Charset
    */
   public CharsetResultSet(DbConnection connection, String fromCharset, String toCharset) throws SQLException {
      // Only the exact, case-sensitive string "CALLABLE" selects the callable path. Any other
      // query type runs the prepared query instead.
      if (connection.getQueryType().equals("CALLABLE")) {
         connection.getCallableQuery();

         // These defaults stay in place when the caller passes null for a charset. Both defaults
         // are equal, so getString then returns the driver's text unchanged.
         this.fromCharset = "KSC5601";
         this.toCharset = "KSC5601";

         this.resultSet = null;
         this.callableQuery = null;

         // Both branches set the same numeric codes. The value 1006 is not among them.
         this.stringErrorCode = 1000;
         this.firstCode = 1001;
         this.binaryStreamCode = 1002;
         this.blobCode = 1003;
         this.clobCode = 1004;
         this.metaDataCode = 1005;
         this.rowCode = 1007;
         this.stringCode = 1008;

         try {
            if (fromCharset != null)
               this.fromCharset = fromCharset;

            if (toCharset != null)
               this.toCharset = toCharset;

            this.callableQuery = connection.getCallableQuery();

            // Building this object executes the query. If execution throws a SQLException, it
            // reaches the caller and no instance is created.
            this.resultSet = this.callableQuery.executeQuery();

         } catch (Throwable e) {
            throw e;
         }

      } else {
         this.fromCharset = "KSC5601";
         this.toCharset = "KSC5601";

         this.resultSet = null;
         this.preparedQuery = null;

         this.stringErrorCode = 1000;
         this.firstCode = 1001;
         this.binaryStreamCode = 1002;
         this.blobCode = 1003;
         this.clobCode = 1004;
         this.metaDataCode = 1005;
         this.rowCode = 1007;
         this.stringCode = 1008;

         try {
            if (fromCharset != null)
               this.fromCharset = fromCharset;

            if (toCharset != null)
               this.toCharset = toCharset;

            this.preparedQuery = connection.getPreparedQuery();

            this.resultSet = this.preparedQuery.executeQuery();

         } catch (Throwable e) {
            throw e;
         }

      }
   }

   /**
    * Move Cursor To Next Row
    */
   public final boolean next() throws SQLException {
      return this.resultSet.next();
   }

   /**
    * Close Result Set And Statement
    */
   public final void close() throws SQLException {
      this.resultSet.close();
      if (this.preparedQuery != null)
         this.preparedQuery.close();
      if (this.callableQuery != null)
         this.callableQuery.close();
   }

   /**
    * Get String Data
    *
    * @param index Col Index
    *
    * @return String
    */
   public final String getString(int index) throws UnsupportedEncodingException, SQLException {
      String data = this.resultSet.getString(index);

      // Null column values are returned as null without conversion. Conversion is also skipped
      // when the two names match ignoring case, e.g. "utf-8" and "UTF-8".
      if (data != null)
         if (!this.fromCharset.equalsIgnoreCase(this.toCharset))
            try {
               // This method declares UnsupportedEncodingException, so a charset name the platform
               // does not recognise surfaces to the caller rather than being swallowed.
               data = StrUtil.convertCharset(data, this.fromCharset, this.toCharset);
            } catch (Throwable e) {
               throw e;
            }

      return data;
   }

   /**
    * Get BinaryStream Data
    *
    * @param index Col Index
    *
    * @return InputStream
    */
   public final InputStream getBinaryStream(int index) throws SQLException {
      // Binary, Blob and Clob values are returned exactly as the driver gives them. Charset
      // conversion applies only to getString.
      return this.resultSet.getBinaryStream(index);
   }

   /**
    * Get String Data
    *
    * @param columnLabel Col Label
    *
    * @return String
    */
   public final String getString(String columnLabel) throws UnsupportedEncodingException, SQLException {
      String data = this.resultSet.getString(columnLabel);

      // Same rules as the index-based getString: nulls pass through, and matching charset names
      // skip conversion.
      if (data != null)
         if (!this.fromCharset.equalsIgnoreCase(this.toCharset))
            try {
               data = StrUtil.convertCharset(data, this.fromCharset, this.toCharset);
            } catch (Throwable e) {
               throw e;
            }

      return data;
   }

   /**
    * Get Result Meta Data
    *
    * @return ResultSetMetaData
    */
   public final ResultSetMetaData getMetaData() throws SQLException {
      return this.resultSet.getMetaData();
   }

   /**
    * Move Cursor Before First Row
    */
   public final void beforeFirst() throws SQLException {
      // Under JDBC, cursor moves other than next() need a scrollable result set. On a forward-only
      // set the driver throws SQLException.
      this.resultSet.beforeFirst();
   }

   /**
    * Move Cursor After Last Row
    */
   public final void afterLast() throws SQLException {
      this.resultSet.afterLast();
   }

   /**
    * Move Cursor To First Row
    */
   public final boolean first() throws SQLException {
      return this.resultSet.first();
   }

   /**
    * Move Cursor To Last Row
    */
   public final boolean last() throws SQLException {
      return this.resultSet.last();
   }

   /**
    * Get Current Row Number
    */
   public final int getRow() throws SQLException {
      return this.resultSet.getRow();
   }

   /**
    * Move Cursor To Previous Row
    */
   public final boolean previous() throws SQLException {
      return this.resultSet.previous();
   }

   /**
    * Insert Row
    */
   public final void insertRow() throws SQLException {
      // Under JDBC, insertRow and deleteRow need an updatable result set. insertRow also expects
      // the cursor to be on the insert row.
      this.resultSet.insertRow();
   }

   /**
    * Delete Row
    */
   public final void deleteRow() throws SQLException {
      this.resultSet.deleteRow();
   }

   /**
    * Get Blob Data
    *
    * @param index Col Index
    *
    * @return Blob Data
    */
   public final Blob getBlob(int index) throws SQLException {
      return this.resultSet.getBlob(index);
   }

   /**
    * Get Clob Data
    *
    * @param index Col Index
    *
    * @return Clob Data
    */
   public final Clob getClob(int index) throws SQLException {
      return this.resultSet.getClob(index);
   }

}
