/*
 * Loads a report's data tables into three hashtables shared on the viewer and serves them back to
 * the layout code. sqlPreTable maps table ids to String[][] rows, sqlPostTable maps "BLOB_n" tags
 * to blob payloads or decoded images, and dataTableC holds tables registered at run time. setData
 * picks one source per call: a local dataset reader, dataset strings held by the viewer, a JDBC
 * connection, or an HTTP post whose deflate-compressed binary reply parseBinaryResponse decodes.
 * In every source, cells that carry binary data are replaced by a "BLOB_n" tag, and the payload is
 * stored under that tag in sqlPostTable. setData or loadSqlData must run first, because the
 * readers (getFilteredDatum, buildTree, getMetaValue, getCopyOfData, getBlobImage) only look up
 * what those tables already hold.
 */
package report.layout;

import report.section.ReportContext;
import report.section.ParamTable;
import report.html.ImageLoader;
import log.ExportTarget;
import log.ReportLogger;
import log.SqlParser;
import app.jdbc.proc.CallableQuery;
import app.jdbc.proc.CharsetResultSet;
import app.jdbc.proc.DbConnection;
import java.util.Base64;
import nexacro.NexacroLocalReader;
import sort.ColumnDefinition;
import sort.DataTable;
import sort.QueryDefinition;
import sort.QueryStatement;
import sort.UdsDefinition;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import com.quadebex.common.util.CodecUtil;
import com.quadebex.common.util.DelimitedTokenEnumeration;
import com.quadebex.common.util.RowFilter;
import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.StringUtil;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Exporter-side loader; each public entry point reads and writes the viewer's shared tables
 * through the ReportContext or UbiViewer it is given, rather than holding table state itself.
 */
public class DataConnector implements ExportTarget
{
  /**
   * Separates the lines of the multi-line debug log blocks that wrap dumped request bodies and
   * dataset strings in brackets.
   */
  public String lineSeparator = System.getProperty("line.separator");
	
  /**
   * Fills the viewer's tables for the ids in neededTables, trying sources in a fixed order:
   * runtime report, local dataset reader, dataset info list, JDBC connection, local data strings,
   * then server requests. Only the first source that matches runs, and each branch returns or
   * falls through to the end. neededTables filters column tables by sqlId. In most branches row
   * tables are loaded without that filter.
   */
  public final void setData(ReportContext context, Vector neededTables)
  {
  	// One buffer is reused for every log line, so each ReportLogger.log call is followed by
  	// setLength(0) to keep messages from piling up.
  	StringBuffer errBuf = new StringBuffer();
  	UbiViewer ubi = context.viewer;
  	String key = "DATA";
  	// Start and end markers are logged only when a log id is set and debug is on; with an empty
  	// log id, the debug details go to standard output instead.
  	if(!"".equals(ubi.logId)&&ubi.isDebug){
  		errBuf.append(ReportLogger.format(ubi.logId, "UBIVIEWLIB")).append("[I]" + ubi.logPrefix + "[DATA CONNECTOR][SET "+key+"] > START");
  		ReportLogger.log(errBuf);
  		errBuf.setLength(0);
  	}
  	
  	// A runtime report only resets dataTableC and sqlPostTable and returns at once, so sqlPreTable
  	// keeps whatever it held before and no end marker is logged.
  	if(ubi.isRuntimeReport){
  		context.viewer.dataTableC = new Hashtable();
  		context.viewer.sqlPostTable = new Hashtable();
  		return;
  	}
  	
  	Hashtable sqlTables = null;
  	Hashtable scriptTables = null;
  	
  	// Taken only when the client type matches and datasetTable holds a nexacro_localdata entry;
  	// that entry's text names the dataset handed to NexacroLocalReader.
  	if (ubi.clientType.equals("nexacro") && ubi.datasetTable != null && ubi.datasetTable.get("nexacro_localdata") != null) {
  		String nexacroname = ubi.datasetTable.get("nexacro_localdata").toString();
  		if (nexacroname != null && ubi.isDebug) {
  			if("".equals(ubi.logId)){
  				System.out.println("nexacroLocalData : " + nexacroname);
  			}else{
  				errBuf.append(ReportLogger.format(ubi.logId, "UBIVIEWLIB")).append("[I]" + ubi.logPrefix + "[DATA CONNECTOR][SET "+key+"] > NEXACRO LOCAL_DATASET DATA");
  				// The dataset name itself is dumped only when SVG output is on; otherwise only the
  				// marker line is logged.
  				if(ubi.isSvgOutput){
  					errBuf.append(lineSeparator);
  					errBuf.append("[").append(lineSeparator);
  					errBuf.append(nexacroname).append(lineSeparator);
  					errBuf.append("]");
  				}
  				ReportLogger.log(errBuf);
  				errBuf.setLength(0);
  			}	
  		}
  		
  		// All three tables are replaced before reading, so data from an earlier call never mixes
  		// with this one.
  		context.viewer.sqlPreTable = new Hashtable();
  		context.viewer.sqlPostTable = new Hashtable();
  		context.viewer.dataTableC = new Hashtable();
  		
  		NexacroLocalReader nexacro = new NexacroLocalReader();
  		
  		try {
  			// The reader's tables are merged into the fresh sqlPreTable. A null result or an
  			// exception leaves it empty, and the branch still returns normally after logging.
  			Hashtable nexacrohash = nexacro.getDatum(context, neededTables, nexacroname);
  			
  			if (nexacrohash != null) {
  				context.viewer.sqlPreTable.putAll(nexacrohash);
  			}
  		} catch (Exception e) {
  			if("".equals(ubi.logId)){
  				e.printStackTrace();
  			}else{
  				errBuf.append(ReportLogger.format(ubi.logId, "UBIVIEWLIB")).append("[E]" + ubi.logPrefix + "[DATA CONNECTOR][SET "+key+"] > NEXACRO LOCAL_DATASET DATA EXCEPTION : " + e.getMessage());
  				ReportLogger.log(errBuf);
  				errBuf.setLength(0);
  			}	
  		}
  		
  		if(!"".equals(ubi.logId)&&ubi.isDebug){
  			errBuf.append(ReportLogger.format(ubi.logId, "UBIVIEWLIB")).append("[I]" + ubi.logPrefix + "[DATA CONNECTOR][SET "+key+"] > END");
  			ReportLogger.log(errBuf);
  			errBuf.setLength(0);
  		}
  		
  		return;
  	}
  	else if(ubi.datasetInfoList!=null&&ubi.datasetInfoList.size()>0){
  		
  		// Dataset info branch: the viewer's datasetInfos text and the list of wanted tables are
  		// posted to the server in one request, and the reply becomes sqlPreTable.
  		context.viewer.sqlPreTable = new Hashtable();
  		context.viewer.sqlPostTable = new Hashtable();
  		context.viewer.dataTableC = new Hashtable();
  		
  		if (ubi.isDebug) {
  			if("".equals(ubi.logId)){
  				System.out.println("ubiviewer.datasetInfos : " + ubi.datasetInfos);
  			}else{
  				errBuf.append(ReportLogger.format(ubi.logId, "UBIVIEWLIB")).append("[I]" + ubi.logPrefix + "[DATA CONNECTOR][SET "+key+"] > NEXACRO DATASET_INFO DATA");
  				if(ubi.isSvgOutput){
  					errBuf.append(lineSeparator);
  					errBuf.append("[").append(lineSeparator);
  					errBuf.append(ubi.datasetInfos).append(lineSeparator);
  					errBuf.append("]");
  				}
  				ReportLogger.log(errBuf);
  				errBuf.setLength(0);
  			}	
  		}
  		
  		// Each parameter name and most values in this request are Base64 of their bytes and then
  		// URL-encoded; for example "procid" becomes "cHJvY2lk", which URL encoding leaves
  		// unchanged.
  		Base64.Encoder encoder = Base64.getEncoder(); 
  		
  		String dsinfos = ubi.datasetInfos;
  		try {
  			// If UTF-8 encoding throws, dsinfos stays as the raw text, and it is only URL-encoded
  			// below.
  			dsinfos = encoder.encodeToString(dsinfos.getBytes("UTF-8"));
  		} catch (Exception e1) {
  			if(!"".equals(ubi.logId)) {
  				errBuf.append(ReportLogger.format(ubi.logId, "UBIVIEWLIB")).append("[E]" + ubi.logPrefix + "[DATA CONNECTOR][SET "+key+"] > URL ENCODING EXCEPTION : " + e1.getMessage());
  				ReportLogger.log(errBuf);
  				errBuf.setLength(0);
  			}	
  		}
  		
  		String encdatasetinfos = java.net.URLEncoder.encode(dsinfos);
  		
  		StringBuffer sb = new StringBuffer();
  		
  		// The value DATA is sent as plain text; only the parameter name is encoded.
  		sb.append(URLEncoder.encode(encoder.encodeToString("procid".getBytes()))).append("=DATA&");
  		
  		String logId = "logId";
  		String jrfFileName = "jrfFileName";
  		
  		// The catch repeats the same pairs using the platform default charset for the values, so
  		// the request still carries logId and jrfFileName.
  		try {
  			sb.append(URLEncoder.encode(encoder.encodeToString(logId.getBytes()))).append("=");
  			sb.append(URLEncoder.encode(encoder.encodeToString(ubi.logId.getBytes("UTF-8")))).append("&");
  			sb.append(URLEncoder.encode(encoder.encodeToString(jrfFileName.getBytes()))).append("=");
  			sb.append(URLEncoder.encode(encoder.encodeToString(ubi.jrfFileName.getBytes("UTF-8")))).append("&");
  		} catch (Exception e) {
  			sb.append(URLEncoder.encode(encoder.encodeToString(logId.getBytes()))).append("=");
  			sb.append(URLEncoder.encode(encoder.encodeToString(ubi.logId.getBytes()))).append("&");
  			sb.append(URLEncoder.encode(encoder.encodeToString(jrfFileName.getBytes()))).append("=");
  			sb.append(URLEncoder.encode(encoder.encodeToString(ubi.jrfFileName.getBytes()))).append("&");
  		}
  		
  		// paramType is the one name sent unencoded; it marks the request as coming from this
  		// dataset-info path.
  		sb.append("paramType=nexacro&");
  		sb.append(URLEncoder.encode(encoder.encodeToString("dsinfos".getBytes()))).append("=");
  		sb.append(encdatasetinfos).append("&");
  		
  		Hashtable dataSourceMap = context.getDataSources();
  		
  		String sqlids = "sqlids";
  		String sqlcolumns = "sqlcolumns";
  		// The two repeated parameter names are encoded once here, because they are appended once
  		// per table below.
  		String param_sqlids = java.net.URLEncoder.encode(encoder.encodeToString(sqlids.getBytes()));
  		String param_sqlcolumns = java.net.URLEncoder.encode(encoder.encodeToString(sqlcolumns.getBytes()));
  		
  		for (Enumeration e = dataSourceMap.keys(); e.hasMoreElements();) {
  			String udsId = (String) e.nextElement();
  			UdsDefinition query = (UdsDefinition) dataSourceMap.get(udsId);
  			// The first character of the key name is dropped. The resulting column string is
  			// shared by every table of this data source, so each sqlids entry is paired with the
  			// same sqlcolumns value.
  			String columns = query.getKeyName().substring(1);
  			try {
  				columns = encoder.encodeToString(columns.getBytes("UTF-8"));
  				columns = URLEncoder.encode(columns);
  			} catch (Exception e1) {
  				
  			}	
  			
  			// Column tables are filtered by neededTables; each kept table adds one
  			// sqlids=name&sqlcolumns=columns pair, in enumeration order.
  			sqlTables = context.getColumnTables(udsId);
  			for (Enumeration e2 = sqlTables.keys(); e2.hasMoreElements();) {
  				String sqlId = (String) e2.nextElement();
  				if (neededTables.indexOf(sqlId) == -1) continue;
  				DataTable stat = (DataTable)sqlTables.get(sqlId);
  				String sqlName = stat.getName();
  				try {
  					sqlName = encoder.encodeToString(sqlName.getBytes("UTF-8"));
  					sqlName = URLEncoder.encode(sqlName);
  				} catch (Exception e1) {
  					
  				}	
  				sb.append(param_sqlids).append("=");
  				sb.append(sqlName).append("&");
  				sb.append(param_sqlcolumns).append("=");
  				sb.append(columns).append("&");
  			}
  			// Row tables are added with no neededTables filter, so every row table of the data
  			// source is requested.
  			scriptTables = context.getRowTables(udsId);
  			for (Enumeration e2 = scriptTables.keys(); e2.hasMoreElements();) {
  				String sqlId = (String) e2.nextElement();
  				DataTable stat = (DataTable)scriptTables.get(sqlId);
  				String sqlName = stat.getName();
  				try {
  					sqlName = encoder.encodeToString(sqlName.getBytes("UTF-8"));
  					sqlName = URLEncoder.encode(sqlName);
  				} catch (Exception e1) {
  					
  				}	
  				sb.append(param_sqlids).append("=");
  				sb.append(sqlName).append("&");
  				sb.append(param_sqlcolumns).append("=");
  				sb.append(columns).append("&");
  			}
  		}
  		
  		// The full request body is dumped only in debug; with a log id it also needs SVG output
  		// on.
  		if (ubi.isDebug) {
  			if("".equals(ubi.logId)){
  				System.out.println(sb.toString());
  			}else{
  				if(ubi.isSvgOutput){
  					errBuf.append(ReportLogger.format(ubi.logId, "UBIVIEWLIB")).append("[I]" + ubi.logPrefix + "[DATA CONNECTOR][SET "+key+"] > NEXACRO DATASET_INFO DATA");
  					errBuf.append(lineSeparator);
  					errBuf.append("[").append(lineSeparator);
  					errBuf.append(sb.toString()).append(lineSeparator);
  					errBuf.append("]");
  					ReportLogger.log(errBuf);
  					errBuf.setLength(0);
  				}
  			}
  		}
  		
  		// Gateway type "2" posts to servletURL2 through postToServlet; any other value goes to
  		// ubiServerURL through postToUbiServer. Either result replaces the empty sqlPreTable made
  		// above.
  		if(ubi.gatewayProtocolType.equals("2"))
  			context.viewer.sqlPreTable = postToServlet(ubi, sb.toString());
  		else
  			context.viewer.sqlPreTable = postToUbiServer(ubi, sb.toString());
  		
  		if(!"".equals(ubi.logId)&&ubi.isDebug){
  			errBuf.append(ReportLogger.format(ubi.logId, "UBIVIEWLIB")).append("[I]" + ubi.logPrefix + "[DATA CONNECTOR][SET "+key+"] > END");
  			ReportLogger.log(errBuf);
  			errBuf.setLength(0);
  		}
  		return;
  	}else if(ubi.connection!=null){
  		if(!"".equals(ubi.logId)&&ubi.isDebug){
  			errBuf.append(ReportLogger.format(ubi.logId, "UBIVIEWLIB")).append("[I]" + ubi.logPrefix + "[DATA CONNECTOR][SET "+key+"] > SQL DATA");
  			ReportLogger.log(errBuf);
  			errBuf.setLength(0);
  		}
  		loadSqlData(ubi.connection, context, neededTables, ubi.logPrefix, ubi.logId, ubi.isDebug, ubi.isSvgOutput);
  		if(!"".equals(ubi.logId)&&ubi.isDebug){
  			errBuf.append(ReportLogger.format(ubi.logId, "UBIVIEWLIB")).append("[I]" + ubi.logPrefix + "[DATA CONNECTOR][SET "+key+"] > END");
  			ReportLogger.log(errBuf);
  			errBuf.setLength(0);
  		}
  		return ;
  	}
  	
  	// The remaining path serves both local data and server requests; both start from the data
  	// sources the report defines.
  	Hashtable dataSourceMap = context.getDataSources();
  	QueryDefinition query = null;
  	String allSql = "";
  	String charset = context.getCharset();
  	ParamTable paramTable = context.getParameters();
  	
  	// Fresh tables again, so a failed load here leaves empty tables rather than a previous
  	// report's data.
  	context.viewer.sqlPreTable = new Hashtable();
  	context.viewer.sqlPostTable = new Hashtable();
  	context.viewer.dataTableC = new Hashtable();
  	
  	// Local data is taken from strings the viewer already holds instead of querying anything.
  	if (ubi.isLocalData) {
  		if(!"".equals(ubi.logId)&&ubi.isDebug){
  			errBuf.append(ReportLogger.format(ubi.logId, "UBIVIEWLIB")).append("[I]" + ubi.logPrefix + "[DATA CONNECTOR][SET "+key+"] > LOCAL DATA");
  			ReportLogger.log(errBuf);
  			errBuf.setLength(0);
  		}
  		
  		// A servletURL2 longer than six characters that starts with LDfile or LRfile switches to
  		// reading each table's raw data from its DataTable definition.
  		if (ubi.servletURL2 != null && !ubi.servletURL2.equals("")) {
  			if (ubi.servletURL2.length() > 6 && (ubi.servletURL2.substring(0, 6).equals("LDfile")||ubi.servletURL2.substring(0, 6).equals("LRfile"))) {
  				for (Enumeration e = dataSourceMap.keys(); e.hasMoreElements();) {
  					String udsId = (String) e.nextElement();
  					query = (QueryDefinition) dataSourceMap.get(udsId);
  					sqlTables = context.getColumnTables(udsId);
  					for (Enumeration e2 = sqlTables.keys(); e2.hasMoreElements();) {
  						String sqlId = (String) e2.nextElement();
  						if (neededTables.indexOf(sqlId) == -1) continue;
  						DataTable stat = (DataTable)sqlTables.get(sqlId);
  						// Blob markers are lifted into sqlPostTable before the text is split into
  						// rows, so delimiter characters inside blob bytes cannot break rows or
  						// columns.
  						String streamLink = replaceBlobMarkers(ubi, stat.getRawData());
  						
  						context.viewer.sqlPreTable.put(sqlId, getDatum(ubi, query, stat, streamLink));
  					}
  					scriptTables = context.getRowTables(udsId);
  					for (Enumeration e2 = scriptTables.keys(); e2.hasMoreElements();) {
  						String sqlId = (String) e2.nextElement();
  						DataTable stat = (DataTable)scriptTables.get(sqlId);
  						String streamLink = replaceBlobMarkers(ubi, stat.getRawData());
  						context.viewer.sqlPreTable.put(sqlId, getDatum(ubi, query, stat, streamLink));
  					}
  				}
  			} else if (ubi.servletURL2.equalsIgnoreCase("array")) {
  				
  			} else if (ubi.servletURL2.equalsIgnoreCase("vector")) {
  				
  			}
  		} else {
  			// datasetTable maps sqlIds to stream strings; only ids listed in neededTables are
  			// parsed.
  			Hashtable placeHolder = ubi.datasetTable;
  			if (placeHolder != null && !"".equals(placeHolder)) {
  				for (Enumeration e = placeHolder.keys(); e.hasMoreElements(); ) {
  					String sqlId = (String) e.nextElement();
  					if (neededTables.indexOf(sqlId) == -1) continue;
  					String streamLink = (String) placeHolder.get(sqlId);
  					if (streamLink != null && !"".equals(streamLink)) {
  						int startIdx = 0;
  						String streamType = "SETDATASET_STREAM";
  						// '\u001e'(RS)로 구분된 스트림 타입 헤더
  						if (streamLink.charAt(0) == '\u001e') {
  							startIdx = streamLink.indexOf('\u001e', 1);
  							String typeParameter = streamLink.substring(1, startIdx);
  							for (int i = 0; i < dataTypeNames.length; i++) {
  								if (dataTypeNames[i].equals(typeParameter)) {
  									streamType = dataTypeNames[i]; break;
  								}
  							}
  							startIdx++;
  						} else streamType = "SETDATASET_STREAM";
  						if (streamType.equals("FILE")) {
  							streamType = "SETDATASET_STREAM";
  							int fileParamIdx = streamLink.indexOf('\u001e', startIdx);
  							String usedParam = streamLink.substring(startIdx, fileParamIdx);
  							String tmpFileFlag = streamLink.substring(fileParamIdx + 1,
  									streamLink.indexOf('\u001e', fileParamIdx + 1));
  							boolean deleteFile = false;
  							if ("1".equals(tmpFileFlag)) deleteFile = true;
  							for (int i = 0; i < dataTypeNames.length; i++) {
  								if (dataTypeNames[i].equals(usedParam)) {
  									streamType = dataTypeNames[i]; break;
  								}
  							}
  							streamLink = readStringFromFile(ubi, streamLink.substring(streamLink.indexOf('\u001e', fileParamIdx + 1) + 1), deleteFile);
  						} else streamLink = streamLink.substring(startIdx);
  						// A null result, which getDatumByType gives for an unknown type, is left
  						// out, so that id is simply absent from sqlPreTable.
  						String[][] res = getDatumByType(ubi, sqlId, streamLink, streamType);
  						if (res != null) context.viewer.sqlPreTable.put(sqlId, res);
  					}
  				}
  			} else {
  				// Without datasetTable, each table's own raw data is parsed, the same way as in
  				// the LDfile/LRfile case above.
  				for (Enumeration e = dataSourceMap.keys(); e.hasMoreElements();) {
  					String udsId = (String) e.nextElement();
  					query = (QueryDefinition) dataSourceMap.get(udsId);
  					sqlTables = context.getColumnTables(udsId);
  					for (Enumeration e2 = sqlTables.keys(); e2.hasMoreElements();) {
  						String sqlId = (String) e2.nextElement();
  						if (neededTables.indexOf(sqlId) == -1) continue;
  						DataTable stat = (DataTable) sqlTables.get(sqlId);
  						String streamLink = replaceBlobMarkers(ubi, stat.getRawData());
  						context.viewer.sqlPreTable.put(sqlId,
  								getDatum(ubi, query, stat, streamLink));
  					}
  					scriptTables = context.getRowTables(udsId);
  					for (Enumeration e2 = scriptTables.keys(); e2.hasMoreElements();) {
  						String sqlId = (String) e2.nextElement();
  						DataTable stat = (DataTable)scriptTables.get(sqlId);
  						String streamLink = replaceBlobMarkers(ubi, stat.getRawData());
  						context.viewer.sqlPreTable.put(sqlId, getDatum(ubi, query, stat, streamLink));
  					}
  				}
  			}
  		}
  	}else {
  		if(!"".equals(ubi.logId)&&ubi.isDebug){
  			errBuf.append(ReportLogger.format(ubi.logId, "UBIVIEWLIB")).append("[I]" + ubi.logPrefix + "[DATA CONNECTOR][SET "+key+"] > SERVLET UDS DATA");
  			ReportLogger.log(errBuf);
  			errBuf.setLength(0);
  		}
  		// Server path: for each data source, prehandle statements come first, then column tables
  		// and row tables. Each one adds a block of request parameters to allSql, and all of them
  		// go out in a single post.
  		for (Enumeration e = dataSourceMap.keys(); e.hasMoreElements();) {
  			String udsId = (String) e.nextElement();
  			query = (QueryDefinition) dataSourceMap.get(udsId);
  			
  			// A data source without its own data source id is sent under its uds id.
  			String dbid = query.getDataSource();
  			if (dbid == null) {
  				dbid = udsId;
  			}
  			String charset2 = query.getCharset();
  			String dbtype = "DB";
  			String servletPath = "";
  			
  			// A UDS source is requested only when its server type is one of the two listed, since
  			// only those provide a servlet path.
  			if (query.getType().equals("UDS")) {
  				dbtype = "UDS";
  				
  				String serverType = ((UdsDefinition)query).getServerType();
  				if (serverType.equals("Servlet")||serverType.equals("XPlatform(Ajax)")) {
  					servletPath = ((UdsDefinition)query).getServletPath();
  				}
  			}
  			// A UDS source with no servlet path is skipped entirely, so it sends neither
  			// prehandles nor tables.
  			if ("UDS".equals(dbtype) && "".equals(servletPath)) {
  				continue;
  			}
  			String calltype = "prehandle";
  			// Prehandles are sent with calltype "prehandle" and an empty dburl, whatever the
  			// source's servlet path.
  			Hashtable preHandles = context.getPreHandles(udsId);
  			for (Enumeration e2 = preHandles.keys(); e2.hasMoreElements(); ) {
  				String preHandleId = (String) e2.nextElement();
  				QueryStatement stat = (QueryStatement) preHandles.get(preHandleId);
  				// Each statement is cleaned by getSql, then SqlParser.bind fills it from the
  				// report parameter table before it is encoded.
  				String preHandleSql = getSql(stat.getSql());
  				SqlParser parser = new SqlParser();
  				String fulfilled = parser.bind(preHandleSql, paramTable);
  				// buildRequestParams always ends its block with '&', so blocks can be joined
  				// directly.
  				allSql += buildRequestParams(ubi, udsId, dbtype, calltype, preHandleId, charset2, dbid, fulfilled, "");
  			}
  			calltype = "sql";
  			sqlTables = context.getColumnTables(udsId);
  			for (Enumeration e2 = sqlTables.keys(); e2.hasMoreElements();) {
  				String sqlId = (String) e2.nextElement();
  				if (neededTables.indexOf(sqlId) == -1) continue;
  				DataTable stat = (DataTable)sqlTables.get(sqlId);
  				String sql = getSql(stat.getQuery());
  				SqlParser parser = new SqlParser();
  				String fulfilled = parser.bind(sql, paramTable);
  				
  				allSql += buildRequestParams(ubi, udsId, dbtype, calltype, sqlId, charset2, dbid, fulfilled, servletPath);
  			}
  			scriptTables = context.getRowTables(udsId);
  			for (Enumeration e2 = scriptTables.keys(); e2.hasMoreElements();) {
  				String sqlId = (String) e2.nextElement();
  				if (neededTables.indexOf(sqlId) == -1) continue;
  				DataTable stat = (DataTable)scriptTables.get(sqlId);
  				String sql = getSql(stat.getQuery());
  				SqlParser parser = new SqlParser();
  				String fulfilled = parser.bind(sql, paramTable);
  				allSql = allSql + buildRequestParams(ubi, udsId, dbtype, calltype, sqlId, charset2, dbid, fulfilled, servletPath);
  			}
  		}
  		
  		// An empty allSql means nothing was requested; no post is made and sqlPreTable stays
  		// empty.
  		if (allSql.length() != 0) {
  			try {
  				// The trailing '&' left by the last block is removed before posting.
  				if (allSql.substring(allSql.length() - 1, allSql.length()).equals("&"))
  					allSql = allSql.substring(0, allSql.length() - 1);
  			} catch (Exception ex) {}
  			
  			if(ubi.gatewayProtocolType.equals("2"))
  				context.viewer.sqlPreTable = postToServlet(ubi, allSql);
  			else
  				context.viewer.sqlPreTable = postToUbiServer(ubi, allSql);
  		}
  		
  		if(!"".equals(ubi.logId)&&ubi.isDebug){
  			errBuf.append(ReportLogger.format(ubi.logId, "UBIVIEWLIB")).append("[I]" + ubi.logPrefix + "[DATA CONNECTOR][SET "+key+"] > END");
  			ReportLogger.log(errBuf);
  			errBuf.setLength(0);
  		}
  	}
  }

	/**
	 * Runs each data source's queries over the given JDBC connection. For each source it runs the
	 * prehandles in order, then fetchRows loads column tables and then row tables. Any exception
	 * aborts only the current data source: it is logged and the loop moves on to the next one,
	 * keeping tables already loaded.
	 */
	public final void loadSqlData(Connection dbcon, ReportContext context, Vector neededTables, String logPrefix, String logId, boolean isDebug, boolean isSvgOutput)
	{
	    String key = "DATA";
	    Hashtable dataSourceMap = context.getDataSources();
	    String charset = null;
	    String defaultCharset = context.getCharset();
	    DbConnection dbStmt = null;
	    
	    // The tables are recreated here, so calling this directly also clears earlier data.
	    context.viewer.sqlPreTable = new Hashtable();
	    context.viewer.sqlPostTable = new Hashtable();
	    context.viewer.dataTableC = new Hashtable();
	    
	    for (Enumeration e = dataSourceMap.keys(); e.hasMoreElements();) {
	    	try {
	        String udsId = (String) e.nextElement();
	        QueryDefinition query = (QueryDefinition) dataSourceMap.get(udsId);
	        Hashtable preHandles = context.getPreHandles(udsId);
	        
		      // charset is per data source and falls back to defaultCharset inside the database
		      // classes; both are passed to fetchRows.
		      charset = query.getCharset();
	
		      ParamTable paramTable = context.getParameters();
		      String sql = "";
		      for (Enumeration e2 = preHandles.keys(); e2.hasMoreElements(); ) {
		        String preHandleId = (String) e2.nextElement();
		        QueryStatement stat = (QueryStatement) preHandles.get(preHandleId);
		        sql = stat.getSql();
		        try {
		        	String fulfilled = "";
	            // An empty or null prehandle is skipped. Otherwise the parsed SQL is prepared and
	            // its parameters are bound by position, 1-based, in the order the parser lists
	            // their names.
	            if ((sql != null) && (!sql.equals(""))) {
	              SqlParser parser = new SqlParser();
	              parser.parse(sql, paramTable);
	              fulfilled = parser.getSql();
	              dbStmt = new DbConnection(dbcon, fulfilled);
	              if (parser.getParamCount() > 0) {
	                Vector pNames = parser.getParamNames();
	                for (int i = 0; i < parser.getParamCount(); i++) {
	                  int index = paramTable.indexOfParam(pNames.get(i).toString());
	                  // Each parameter name is looked up in the report parameter table, and
	                  // parser.getValue turns the name and raw value into the value that is bound.
	                  dbStmt.setParameter(i + 1, parser.getValue(paramTable.getName(index), paramTable.getValue(index)));
	                }
	              }
	              // Prehandles are executed for their effect only; any result is not read.
	              dbStmt.execute();
	            }
	           
	          } catch (Exception ie) {
	          	// Rethrowing sends the error to the outer catch, which skips the rest of this data
	          	// source; the finally block still closes the statement first.
	          	throw ie;
	          } finally {
	          	try {
			        	if (dbStmt != null) {
			        		dbStmt.close();
			        	}
			        } catch (Exception ie) {}
		        	// dbStmt is cleared so a failure in the next prehandle cannot close this
		        	// statement twice.
		        	dbStmt = null;
	          }
		      }
	        
		      // SQL 데이터
	        Hashtable sqlTables = context.getColumnTables(udsId);
	        fetchRows(context, neededTables, dbcon, charset, defaultCharset, paramTable, sqlTables);
	        
	        // 스크립트 데이터
	        Hashtable scriptTables = context.getRowTables(udsId);
	        fetchRows(context, neededTables, dbcon, charset, defaultCharset, paramTable, scriptTables);
	        
	      } catch (Exception ex) {
	        if("".equals(logId)) {
	      			ReportLogger.error("DataConnector : " + ex.getMessage());
	      		} else {
	      			StringBuffer errBuf = new StringBuffer();
	      			errBuf.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[DATA CONNECTOR][SET "+key+"] > SQL DATA EXCEPTION : " + ex.getMessage());
	      			ReportLogger.log(errBuf);
	      			errBuf.setLength(0);
	      		}
	      }
	    }
	}
	
	/**
	 * Runs each wanted table's query and stores its rows as String[][] under the sqlId. CLOB cells
	 * become text, and BLOB cells become "BLOB_n" tags whose bytes go to sqlPostTable. Any failure
	 * is rethrown after the statement and result set are closed, ending the loop for this
	 * hashtable.
	 */
	private void fetchRows(ReportContext context, Vector neededTables, Connection dbcon, String charset, String defaultCharset, ParamTable paramTable, Hashtable sqlTables) throws IOException, SQLException
	{
		DataTable stat = null;
	    String sql = "";
	    CharsetResultSet rs = null;
	    DbConnection dbStmt = null;
	    for (Enumeration e2 = sqlTables.keys(); e2.hasMoreElements();) {
	      String sqlId = (String) e2.nextElement();
	      if (neededTables.indexOf(sqlId) == -1) continue;
	      stat = (DataTable)sqlTables.get(sqlId);
	      // resultString stays null only when the query fails, and then the exception skips the
	      // put below.
	      String[][] resultString = (String[][])null;
	      sql = stat.getQuery();
	      try {

	        String fulfilled = "";
	        SqlParser parser = new SqlParser();
	
	        parser.parse(sql, paramTable);
	        fulfilled = parser.getSql();
	      
	        // The parsed SQL is prepared with both charsets; the parameters are bound before the
	        // result set is opened below.
	        dbStmt = new DbConnection(dbcon, fulfilled, charset, defaultCharset);
	
	        if (parser.getParamCount() > 0) {
	          Vector pNames = parser.getParamNames();
	          
	          // For stored procedures, index skips positions the call marks as out parameters.
	          // With out parameters at 1 and 3 and two inputs, the first input goes to position 2
	          // and the second to position 4.
	          int index = 1;
	      		CallableQuery proc = dbStmt.getCallableQuery();
	      		String itemName = "";
	      		String itemValue = "";
	      		
	          for (int i = 0; i < parser.getParamCount(); i++) {
	            int paramIndex = paramTable.indexOfParam(pNames.get(i).toString());
	            itemName = paramTable.getName(paramIndex);
	            itemValue = paramTable.getValue(paramIndex);
	            // Stored Procedure Out Parameter처리
	            if(proc != null) {
	          		while (proc.isOutParam(index)) index++;
	          		
	          		String fixedParamValue = parser.getValue(itemName, itemValue);
	          		dbStmt.setParameter(index++, fixedParamValue);
	          	} else {
	            	String fixedParamValue = parser.getValue(itemName, itemValue);
	              dbStmt.setParameter(i + 1, fixedParamValue);
	          	}
	          }
	        }
	        // Rows are read through CharsetResultSet, built from the statement and both charsets.
	        rs = new CharsetResultSet(dbStmt, charset, defaultCharset);
	        
	        ResultSetMetaData mdata = rs.getMetaData();
	        int columnCount = mdata.getColumnCount();
	        ArrayList resultRows = new ArrayList();
	        String[] values = (String[])null;
	        // Blob numbering continues from the entries sqlPostTable already holds, so tags stay
	        // distinct across tables: with 3 entries present, the first blob here is tagged
	        // BLOB_4.
	        int blobCount = context.viewer.sqlPostTable.size();
	        // Cancellation is checked before each row; a cancelled run stores only the rows read
	        // so far.
	        while ((rs.next()) && (!context.cancelled)) {
	          values = new String[columnCount];
	          
	          for (int i = 0; i < columnCount; i++) {
	            values[i] = null;
	            switch (mdata.getColumnType(i + 1))
	            {

	              case Types.CLOB:
	                Clob clob = rs.getClob(i + 1);
	                Reader reader = null;
	                StringBuffer clobString = new StringBuffer();
	                if (clob != null) {
	                	reader = clob.getCharacterStream();

	                  // CLOB text is copied in 10240-character chunks until the reader reports end
	                  // of stream.
	                  char[] chars = new char[10240];
	                  int nRead = 0;
	                  while ((nRead = reader.read(chars)) != -1)
	                  {
	                  	clobString.append(chars, 0, nRead);
	                  }
	                  reader.close();
	                  values[i] = clobString.toString();
	                }
	                break;
	              case Types.BLOB:
	              	Blob blob = rs.getBlob(i + 1);
	              	InputStream is = null;
	              	ByteArrayOutputStream bos = null;
	              	String postTag = "";
	                
	                if (blob != null) {
	                	is = blob.getBinaryStream();
	                	bos = new ByteArrayOutputStream();
	
	                  byte[] bytes = new byte[10240];
	                  int nRead = 0;
	                  // Blob bytes are copied in 10240-byte chunks; the loop stops on the first
	                  // read that returns zero or less.
	                  while ((nRead = is.read(bytes)) > 0)
	                    bos.write(bytes, 0, nRead);
	                  bos.close();
	                  is.close();
	                  blobCount++;
	                  postTag = "BLOB_" + blobCount;
	                  values[i] = postTag;
	                  // ISO-8859-1 maps each byte to exactly one char, so the stored string holds
	                  // the blob bytes unchanged; getBlobImage turns it back into bytes with the
	                  // same charset.
	                  context.viewer.sqlPostTable.put(postTag,
	                    bos.toString("ISO-8859-1"));
	                }
	                break;
	              default:
	                values[i] = rs.getString(i + 1);
	            }
	            // SQL NULL and absent LOBs become "", so later code never sees a null cell from
	            // this path.
	            if (values[i] == null) {
	              values[i] = "";
	            }
	          }
	          resultRows.add(values);
	        }
	        resultString = new String[resultRows.size()][];
	        int i = 0;
	        // If the run is cancelled during this copy, the remaining rows stay null.
	        while ((i < resultString.length) && (!context.cancelled)) {
	          resultString[i] = (String[])resultRows.get(i);
	          i++;
	        }
	      }
	      catch (Exception ex) {
	        throw ex;
	      } finally {
	      	try {
		        	if (rs != null) rs.close(); 
		        } catch (Exception ie) {}
		        try {
		        	if (dbStmt != null) {
		        		dbStmt.close();
		        	}
		        } catch (Exception ie) {}
	        	// Both handles are cleared so the finally of the next table closes only its own
	        	// objects.
	        	dbStmt = null;
		        rs = null;
	      }
	      context.viewer.sqlPreTable.put(sqlId, resultString);
	    }
	}
	
	/**
	 * Returns "&userHeader=value&", with both the name and the value Base64- and URL-encoded. The
	 * value falls back to platform default bytes if UTF-8 fails.
	 */
	private String buildUserHeader(UbiViewer ubiViewer, String userHeader) {
		StringBuffer sb = new StringBuffer();
		
		Base64.Encoder encoder = Base64.getEncoder();
		String userHeader2 = "userHeader";
		
		try {
			sb.append("&" + URLEncoder.encode(encoder.encodeToString(userHeader2.getBytes()))).append("=");
			sb.append(URLEncoder.encode(encoder.encodeToString(userHeader.getBytes("UTF-8")))).append("&");
		} catch (Exception e) {
			sb.append("&" + URLEncoder.encode(encoder.encodeToString(userHeader2.getBytes()))).append("=");
			sb.append(URLEncoder.encode(encoder.encodeToString(userHeader.getBytes()))).append("&");
		}
		return sb.toString();
	}
	
	/**
	 * Appends the session and session id to a request. Both are first transformed according to the
	 * viewer's form type, from calcFormType on its deflater, unicode and base64 flags.
	 */
	public final String buildSessionParams(UbiViewer ubiViewer, String sessionParam, String sessionid) {
		
		StringBuffer sb = new StringBuffer();
		// Cases 0 and 1 use StrUtil.encrypt, case 2 uses encrypt2, and cases 3 and 4 use
		// CodecUtil.convert; any other case sends the values unchanged.
		int securityCase = ubiViewer.calcFormType(ubiViewer.isDeflater, ubiViewer.isUnicode, ubiViewer.isBase64);
    
    switch (securityCase)
    {
	    case 0:
	    case 1:
	      sessionParam = StrUtil.encrypt(sessionParam);
	      sessionid = StrUtil.encrypt(sessionid);
	      
	      break;
	    case 2:
	      sessionParam = StrUtil.encrypt2(sessionParam);
	      sessionid = StrUtil.encrypt2(sessionid);
	      
	      break;
	    case 3:
	    case 4:
	      sessionParam = CodecUtil.convert(sessionParam, true);
	      sessionid = CodecUtil.convert(sessionid, true);
    }
    // Cases 0, 3 and 5 also Base64-encode the session, but never the session id.
    if (securityCase == 0 || securityCase == 3 || securityCase == 5) {
    	Base64.Encoder encoder = Base64.getEncoder(); 
      sessionParam = encoder.encodeToString(sessionParam.getBytes());
    }
		
    // Unlike the data parameters, the names session and sessionid are sent as plain text; only the
    // values are URL-encoded.
    sb.append("&session=").append(URLEncoder.encode(sessionParam)).append("&sessionid=").append(URLEncoder.encode(sessionid)).append("&");
		return sb.toString();
	}
	
  /**
   * Builds the twelve name=value pairs of one data request, each name and value Base64- then
   * URL-encoded and each pair ending in '&'. The dbid parameter carries udsId and the dataSource
   * parameter carries the dbid argument. qry carries the SQL and dburl the servlet path.
   */
  public final String buildRequestParams(UbiViewer ubiViewer, String udsId, String src, String type, String sqlId, String charset, String dbid, String sql, String servletPath)
  {
  	StringBuffer sb = new StringBuffer();
  	
  	Base64.Encoder encoder = Base64.getEncoder();
  	String jrfFileName = ubiViewer.jrfFileName;
  	String param_procid = "procid";
  	String param_jrfFileName = "jrfFileName";
  	String param_dbid = "dbid";
  	String param_dbtype = "dbtype";
  	String param_type = "type";
  	String param_sqlid = "sqlid";
  	String param_charset = "dbCharset";
  	String param_datasource = "dataSource";
  	String param_qry = "qry";
  	String param_dburl = "dburl";
  	String param_coldim = "coldim";
  	String param_logId = "logId";
  	
  	try {
  		sb.append(URLEncoder.encode(encoder.encodeToString(param_procid.getBytes()))).append("=DATA&");
  		
  		sb.append(URLEncoder.encode(encoder.encodeToString(param_logId.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(ubiViewer.logId.getBytes("UTF-8")))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_jrfFileName.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(jrfFileName.getBytes("UTF-8")))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_dbid.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(udsId.getBytes("UTF-8")))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_dbtype.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(src.getBytes("UTF-8")))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_type.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(type.getBytes("UTF-8")))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_sqlid.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(sqlId.getBytes("UTF-8")))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_charset.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(charset.getBytes("UTF-8")))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_datasource.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(dbid.getBytes("UTF-8")))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_qry.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(sql.getBytes("UTF-8")))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_dburl.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(servletPath.getBytes("UTF-8")))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_coldim.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(ubiViewer.coldim.getBytes("UTF-8")))).append("&");
  	} catch (Exception e) {
  		// The buffer is reset so pairs written before the failure are not sent twice; the pairs
  		// are then rebuilt with platform default bytes.
  		sb = new StringBuffer();
  		sb.append(URLEncoder.encode(encoder.encodeToString(param_procid.getBytes()))).append("=DATA&");
  		
  		sb.append(URLEncoder.encode(encoder.encodeToString(param_logId.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(ubiViewer.logId.getBytes()))).append("&");
      
  		sb.append(URLEncoder.encode(encoder.encodeToString(param_jrfFileName.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(jrfFileName.getBytes()))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_dbid.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(udsId.getBytes()))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_dbtype.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(src.getBytes()))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_type.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(type.getBytes()))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_sqlid.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(sqlId.getBytes()))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_charset.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(charset.getBytes()))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_datasource.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(dbid.getBytes()))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_qry.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(sql.getBytes()))).append("&");
      
      sb.append(URLEncoder.encode(encoder.encodeToString(param_dburl.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(servletPath.getBytes()))).append("&");
  		
  		sb.append(URLEncoder.encode(encoder.encodeToString(param_coldim.getBytes()))).append("=");
      sb.append(URLEncoder.encode(encoder.encodeToString(ubiViewer.coldim.getBytes()))).append("&");
  	}
    return sb.toString();
  }
  
  /**
   * Posts the request body to ubiServerURL, inflates the zlib-compressed reply and decodes it with
   * parseBinaryResponse. It is synchronized on this instance, so two posts from the same connector
   * run one at a time. An empty body returns an empty table without any request; network or decode
   * errors are logged and also give an empty table.
   */
  private synchronized Hashtable postToUbiServer(UbiViewer ubiViewer, String bindQueries)
  {
    Hashtable dataTables = new Hashtable();
    StringBuffer errBuf = new StringBuffer();
	  String key = "DATA";
	  
	  	if(!"".equals(ubiViewer.logId)&&ubiViewer.isDebug){
	  		errBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[I]" + ubiViewer.logPrefix + "[DATA CONNECTOR][RECEIVE "+key+"] > START");
	    	ReportLogger.log(errBuf);
	    	errBuf.setLength(0);
	  	}
    
    try {
      DataOutputStream os = null;
      InputStream is = null;
      if (bindQueries.equals("")) {
        dataTables = new Hashtable();
        return dataTables;
      }
      else {
        // Session values are added to the body and also sent as a JSESSIONID cookie; the log masks
        // the id.
        if (!ubiViewer.session.equals("")) {
        	bindQueries += buildSessionParams(ubiViewer, ubiViewer.session, ubiViewer.sessionid);
        }
        URL url = null;
          url = new URL(ubiViewer.ubiServerURL);
        URLConnection con = url.openConnection();
        if (ubiViewer.session != null && !"".equals(ubiViewer.session)) {
	    		con.setRequestProperty("Cookie", "JSESSIONID=" + ubiViewer.sessionid);
	    		if(!"".equals(ubiViewer.logId)&&ubiViewer.isDebug&&ubiViewer.isSvgOutput){
	    			errBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[I]" + ubiViewer.logPrefix + "[DATA CONNECTOR][RECEIVE "+key+"] > SET SESSION : [JSESSIONID=****]");
		    		ReportLogger.log(errBuf);
		    		errBuf.setLength(0);
	    		}
	    	}
        if (!ubiViewer.userHeader.equals("")) {
          // userHeader lists headers separated by "^n", each as a name and value separated by
          // "^t". For "A^tB^nC^tD", header A is set to B and C to D. With more than two parts, the
          // last part is the value.
          DelimitedTokenEnumeration st = new DelimitedTokenEnumeration(ubiViewer.userHeader, "^n");
          int n = st.countTokens();
          for (int i = 0; i < n; i++) {
            String httpHeader = st.nextElement().toString();
            DelimitedTokenEnumeration st2 = new DelimitedTokenEnumeration(httpHeader, "^t");
            int n2 = st2.countTokens();
            String key2 = "";
            String val = "";
            for (int j = 0; j < n2; j++) {
              if (j == 0) {
                key2 = st2.nextElement().toString();
              } else {
                val = st2.nextElement().toString();
              }
            }
            con.setRequestProperty(key2, val);
          }
          // The same header text is also appended to the body as a userHeader parameter.
          bindQueries += buildUserHeader(ubiViewer, ubiViewer.userHeader);
          if(!"".equals(ubiViewer.logId)&&ubiViewer.isDebug&&ubiViewer.isSvgOutput){
          	errBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[I]" + ubiViewer.logPrefix + "[DATA CONNECTOR][RECEIVE "+key+"] > SET USER_HEADER");
            errBuf.append("[").append(lineSeparator);
            errBuf.append(bindQueries).append(lineSeparator);
            errBuf.append("]");
            ReportLogger.log(errBuf);
            errBuf.setLength(0);
          }
        }
        // Output must be enabled before getOutputStream, and the body must be fully written and
        // closed before getInputStream is called.
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setUseCaches(false);
        os = new DataOutputStream(con.getOutputStream());
        // writeBytes keeps only the low byte of each char, which is enough for a body that is all
        // URL-encoded ASCII.
        os.writeBytes(bindQueries);
        os.flush();
        os.close();
        is = con.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

      	// The reply is expected to be zlib-wrapped deflate data; a plain reply makes the inflater
      	// throw, which is logged and leaves dataTables empty.
      	InputStream inflaterInputStream = new InflaterInputStream(is, new Inflater());
        byte[] buffer = new byte[8192]; int nRead = 0;
        try {
          while ((nRead = inflaterInputStream.read(buffer, 0, buffer.length)) != -1) {
            bos.write(buffer, 0, nRead);
          }
          inflaterInputStream.close();
        	try {
            is.close();
          } catch (Exception e2) {
          	if("".equals(ubiViewer.logId)){
            	e2.printStackTrace();
            }else{
            	errBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[E]" + ubiViewer.logPrefix + "[DATA CONNECTOR][RECEIVE "+key+"] > EXCEPTION : " + e2.getMessage());
            	ReportLogger.log(errBuf);
            	errBuf.setLength(0);
            }	
          }
        
        	bos.close();
          byte[] responseBuf = bos.toByteArray();
        	// The whole reply is buffered in memory before decoding, because parseBinaryResponse
        	// works on one byte array.
        	dataTables = parseBinaryResponse(ubiViewer, responseBuf);
        } catch (Exception e1) {
        	if("".equals(ubiViewer.logId)){
          	e1.printStackTrace();
          }else{
          	errBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[E]" + ubiViewer.logPrefix + "[DATA CONNECTOR][RECEIVE "+key+"] > EXCEPTION : " + e1.getMessage());
          	ReportLogger.log(errBuf);
          	errBuf.setLength(0);
          }	
        }
      }
    } catch (Exception err) {
    	if("".equals(ubiViewer.logId)){
      	err.printStackTrace();
      }else{
      	errBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[E]" + ubiViewer.logPrefix + "[DATA CONNECTOR][RECEIVE "+key+"] > EXCEPTION : " + err.getMessage());
      	ReportLogger.log(errBuf);
      	errBuf.setLength(0);
      }	
    }
    
    if(!"".equals(ubiViewer.logId)&&ubiViewer.isDebug){
    	errBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[I]" + ubiViewer.logPrefix + "[DATA CONNECTOR][RECEIVE "+key+"] > END");
      ReportLogger.log(errBuf);
      errBuf.setLength(0);
  	}
    return dataTables;
  }
  
  /**
   * Same exchange as postToUbiServer but aimed at servletURL2 and without user headers. Here an
   * inflate error goes straight to the outer catch, which logs it and returns an empty table.
   */
  private synchronized Hashtable postToServlet(UbiViewer ubiViewer, String bindQueries)
  {
  	StringBuffer errBuf = new StringBuffer();
  	String key = "DATA";
  	if(!"".equals(ubiViewer.logId)&&ubiViewer.isDebug){
	  		errBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[I]" + ubiViewer.logPrefix + "[DATA CONNECTOR][RECEIVE "+key+"2] > START");
	    	ReportLogger.log(errBuf);
	    	errBuf.setLength(0);
  	}
    Hashtable dataTables = new Hashtable();
    try {
      DataOutputStream os = null;
      if (bindQueries.equals("")) {
        dataTables = new Hashtable();
        return dataTables;
      }
      else {
        if (!ubiViewer.session.equals("")) {
          bindQueries += buildSessionParams(ubiViewer, ubiViewer.session, ubiViewer.sessionid);
        }
        URL url = null;
        url = new URL(ubiViewer.servletURL2);
        URLConnection con = url.openConnection();
      	if (ubiViewer.session != null && !"".equals(ubiViewer.session)) {
	    		con.setRequestProperty("Cookie", "JSESSIONID=" + ubiViewer.sessionid);
	    		if(!"".equals(ubiViewer.logId)&&ubiViewer.isDebug&&ubiViewer.isSvgOutput){
	    			errBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[I]" + ubiViewer.logPrefix + "[DATA CONNECTOR][RECEIVE "+key+"2] > SET SESSION : [JSESSIONID=****]");
		    		ReportLogger.log(errBuf);
		    		errBuf.setLength(0);
	    		}
	    	}
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setUseCaches(false);
        os = new DataOutputStream(con.getOutputStream());
        os.writeBytes(bindQueries);
        os.flush();
        os.close();
        
        InputStream inflaterInputStream = new InflaterInputStream(con.getInputStream(), new Inflater());
        
  	    byte[] buffer = new byte[8192]; int nRead = 0;
	      ByteArrayOutputStream bos = new ByteArrayOutputStream();
	      
	      while ((nRead = inflaterInputStream.read(buffer, 0, buffer.length)) != -1) {
	        bos.write(buffer, 0, nRead);
	      }
	      
	      inflaterInputStream.close();
	      bos.close();
        
        byte[] responseBuf = bos.toByteArray();
      	dataTables = parseBinaryResponse(ubiViewer, responseBuf);
      }
    } catch (Exception err) {
    	if("".equals(ubiViewer.logId)){
      	err.printStackTrace();
      }else{
      	errBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[E]" + ubiViewer.logPrefix + "[DATA CONNECTOR][RECEIVE "+key+"2] > EXCEPTION : " + err.getMessage());
      	ReportLogger.log(errBuf);
      	errBuf.setLength(0);
      }	
    }
    if(!"".equals(ubiViewer.logId)&&ubiViewer.isDebug){
    	errBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[I]" + ubiViewer.logPrefix + "[DATA CONNECTOR][RECEIVE "+key+"2] > END");
      ReportLogger.log(errBuf);
      errBuf.setLength(0);
  	}
    return dataTables;
  }
  
  /**
   * <UBI^BLOB> 구간을 BLOB_ 문자열로 치환한다.
   */
  private String replaceBlobMarkers(UbiViewer ubiViewer, String rawData)
  {
    // When isUTF8 is on, the text is passed through CodecUtil.convert before markers are searched.
    String rawResult = rawData;
    if (rawResult != null && ubiViewer.isUTF8) {
      rawResult = CodecUtil.convert(rawResult);
    }
    String openTag = "<UBI^BLOB>";
    String closeTag = "</UBI^BLOB>";
    // Text with no open tag is returned unchanged.
    if (rawResult.indexOf(openTag) != -1) {
      int blobCount = 0;
      int startPos = 0;
      int beginPos = 0;
      int endPos = 0;
      int lastIndex = 0;
      int openTagLen = openTag.length();
      int closeTagLen = closeTag.length();
      
      String blob = "";
      StringBuffer result = new StringBuffer();
      // Each marked span is replaced by a tag and its content stored in sqlPostTable. With an
      // empty table, "a<UBI^BLOB>xyz</UBI^BLOB>b" becomes "aBLOB_1b" and BLOB_1 maps to "xyz". An
      // open tag with no closing tag ends the loop, and the rest is kept as is.
      while (((beginPos = rawResult.indexOf(openTag, startPos)) != -1) &&
             ((endPos = rawResult.indexOf(closeTag, beginPos)) != -1)) {
        lastIndex = endPos + closeTagLen;
        blobCount++;
        result.append(rawResult.substring(startPos, beginPos));
        blob = rawResult.substring(beginPos + openTagLen, endPos);
        // An empty span is simply removed; the counter still moves on, so a later span gets the
        // next number.
        if ((blob != null) && (!blob.equals(""))) {
          while (ubiViewer.sqlPostTable.containsKey("BLOB_" + blobCount)) blobCount++;
          ubiViewer.sqlPostTable.put("BLOB_" + blobCount, blob);
          result.append("BLOB_" + blobCount);
        }
        blob = null;
        startPos = lastIndex;
      }
      result.append(rawResult.substring(startPos));
      rawResult = result.toString();
    }
    return rawResult;
  }
  
  /**
   * Same marker replacement for server reply rows, but numbering starts at sqlPostTable.size() and
   * does not check for existing keys. With two entries present, the first span becomes BLOB_2.
   * Empty spans do not use up a number here.
   */
  private String replaceBlobMarkersWithSize(UbiViewer ubiViewer, String rawData)
  {
    String rawResult = rawData;
    
    String openTag = "<UBI^BLOB>";
    String closeTag = "</UBI^BLOB>";
    if (rawResult.indexOf(openTag) != -1) {
      int blobCount = 0;
      int startPos = 0;
      int beginPos = 0;
      int endPos = 0;
      int lastIndex = 0;
      int openTagLen = openTag.length();
      int closeTagLen = closeTag.length();
      
      String blob = "";
      StringBuffer result = new StringBuffer();
      int size = ubiViewer.sqlPostTable.size();
      while (((beginPos = rawResult.indexOf(openTag, startPos)) != -1) &&
             ((endPos = rawResult.indexOf(closeTag, beginPos)) != -1)) {
        lastIndex = endPos + closeTagLen;
        blobCount++;
        result.append(rawResult.substring(startPos, beginPos));
        blob = rawResult.substring(beginPos + openTagLen, endPos);
        if ((blob != null) && (!blob.equals(""))) {
          ubiViewer.sqlPostTable.put("BLOB_" + size, blob);
          result.append("BLOB_" + size);
          size++;
        }
        blob = null;
        startPos = lastIndex;
      }
      result.append(rawResult.substring(startPos));
      rawResult = result.toString();
    }
    return rawResult;
  }
  
  /**
   * 데이터 테이블의 필터링 처리
   */
  public final String[][] getFilteredDatum(ReportContext context, String id, Vector filter)
  {
    // Works on a clone of the stored table; the clone copies only the outer array, so the rows are
    // shared. An unknown id makes the clone throw, which is swallowed, and null is returned;
    // RowFilter failures also give null.
    String[][] filteredTable = (String[][])null;
    try {
      filteredTable = ((String[][]) context.viewer.sqlPreTable.get(id)).clone();
      
      RowFilter rowFilter = new RowFilter(filteredTable, filter);
      filteredTable = rowFilter.getDatum();
    } catch (Exception e) {}
    return filteredTable;
  }
  
  public final String[][] getFilteredDatumPrimary(String id, ReportContext context, String rawId, Vector filter)
  {
    // A table registered at run time under the band key takes precedence; otherwise the raw table
    // id is looked up in sqlPreTable.
    if (context.viewer.dataTableC.containsKey(id)) {
      String[][] filteredTable = (String[][])null;
      try {
        filteredTable = ((String[][]) context.viewer.dataTableC.get(id)).clone();
        RowFilter rowFilter = new RowFilter(filteredTable, filter);
        filteredTable = rowFilter.getDatum();
      } catch (Exception e) {}
      return filteredTable;
    }
    return getFilteredDatum(context, rawId, filter);
  }
  
  //**************************************
  //group 생성
  //**************************************
  public final Vector buildTree(String bandKey, ReportContext context, DataBand band, String rawId, Vector fields)
  {
    // Builds the band's row list: each group starts with a one-element vector "BND", and each data
    // row is "DA" followed by its cells. A new group starts whenever any grouping field differs
    // from the previous data row.
    String[][] rawTable = (String[][])null;
    Vector data = new Vector();
    // With no raw table id, an empty list is returned at once.
    if ((rawId == null) || (rawId.equals(""))) return data;
    
    Vector filter = new Vector();
    Vector indexes = new Vector();
    for (int i = 0; i < fields.size(); i++) {
      // columnIndex is 1-based; the -1 used when reading raw rows below depends on it.
      int columnIndex = band.columnIndex(context, (String)fields.elementAt(i));
      indexes.addElement(new Integer(columnIndex));
      // Each grouping field becomes a sort entry of its column number as text and "ASC"; column 3
      // gives {"3", "ASC"}.
      String[] dataSet = { columnIndex + "", "ASC" };
      filter.addElement(dataSet); }
    rawTable = getFilteredDatumPrimary(bandKey, context, rawId, filter);
    
    try
    {
      // The first group marker is added only when there are grouping fields; with none, the result
      // is a flat list of "DA" rows.
      if (fields.size() > 0) {
        data.addElement(new Vector());
        ((Vector)data.lastElement()).addElement("BND");
      }
      
      // An empty or missing table still returns the initial "BND" entry if one was added.
      if ((rawTable == null) || (rawTable.length < 1)) { return data;
      }
      // 첫 행의 컬럼 수를 기준으로 한다
      int rawRowLen = rawTable[0].length;
      for (int j = 0; j < rawTable.length; j++)
      {
        if (data.size() > 0) {
          Vector lastRow = (Vector)data.lastElement();
          // The size check makes sure the last entry is a data row ("DA" plus all cells), not a
          // one-element "BND" marker.
          if (lastRow.size() == rawRowLen + 1) {
            for (int l = 0; l < fields.size(); l++) {
              String fieldCode = (String)fields.elementAt(l);
              // The raw row is read at columnIndex - 1, but the previous "DA" row at columnIndex,
              // because "DA" at position 0 shifts its cells by one. For index 2, raw cell 1 is
              // compared with element 2.
              if (!rawTable[j][(band.columnIndex(context, fieldCode) - 1)].equals((String)
                lastRow.elementAt(band.columnIndex(context, fieldCode))))
              {
                data.addElement(new Vector());
                ((Vector)data.lastElement()).addElement("BND");
                break;
              }
            }
          }
        }
        
        Vector row = new Vector();
        row.addElement("DA");
        
        for (int i = 0; i < rawRowLen; i++) {
          String buf = rawTable[j][i];
          if (buf == null) buf = "";
          row.addElement(buf);
        }
        // When the first row has no columns, no data rows are added at all.
        if (rawRowLen > 0) {
          data.addElement(row);
        }
      }
    }
    catch (Exception e)
    {
      return data;
    }
    return data;
  }
  
  /**
   * sql 스트링 정리
   */
  public final String getSql(String sql)
  {
    // Each newline gets a following space, so that once comments are stripped, words from adjacent
    // lines stay apart; a newline is first appended so the last line ends the same way.
    sql = StringUtil.replace(sql + "\n", "\n", "\n ");
    SqlParser parser = new SqlParser();
    sql = parser.stripComments(sql);
    sql = StringUtil.replace(sql, "\t", " ");
    // '#' becomes "\b\b", the pair that parseDataset and parseBinaryResponse turn back into '#';
    // "a#b" is sent as "a\b\bb".
    sql = StringUtil.replace(sql, "#", "\b\b");
    return sql;
  }
  
  /**
   * 파일 내용으로 데이터셋 Hashtable 생성
   */
  public final Hashtable parseDataset(UbiViewer ubiViewer, String filestr, boolean autoDelete)
  {
    // Reads the file text and parses it as a '#'-separated dataset; any error is logged and an
    // empty table is returned.
    Hashtable datatable = new Hashtable();
    try {
    	String streamString = readStringFromFile(ubiViewer, filestr, autoDelete);
      datatable = parseDataset(ubiViewer, streamString);
    } catch (Exception e) {
    	StringBuffer errBuf = new StringBuffer();
    	if("".equals(ubiViewer.logId)){
      	ReportLogger.error("DataConnector" + " : " + e.getMessage());
      }else if(ubiViewer.isDebug){
      	errBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[E]" + ubiViewer.logPrefix + "[DATA CONNECTOR][MAKE DATA_FROM_FILE] > EXCEPTION : " + e.getMessage());
      	ReportLogger.log(errBuf);
      	errBuf.setLength(0);
      }	
    }
    return datatable;
  }
  
  /**
   * Reads the whole text of a resource, an HTTP URL or a local file, decoded with the platform
   * default charset. Any failure is logged and "" is returned.
   */
  public final String readStringFromFile(UbiViewer ubiViewer, String filestr, boolean autoDelete)
  {
    String result = "";
    StringBuffer errBuf = new StringBuffer();
    try {
      java.io.File file = null;
      InputStream is = null;
      BufferedReader br = null;
      char buf[] = new char[8192]; int nRead = 0;
      // When the viewer runs from a bundle, the name is resolved as a classpath resource relative
      // to the viewer's class.
      if (ubiViewer.getBundle()) {

        is = ubiViewer.getClass().getResourceAsStream(filestr);
      }
      else if ((filestr.length() >= 7) && (filestr.substring(0, 7).equalsIgnoreCase("HTTP://"))) {
        URL  url = null;
        
          url = new URL(filestr);
       
        is = url.openStream();
      }
      else {
        file = new File(filestr);
        // A missing file is only logged here; the FileInputStream below then throws, and the outer
        // catch returns "".
        if (!file.exists()) {
        	if("".equals(ubiViewer.logId)){
          	System.out.println(filestr + " File not found");
          }else if(ubiViewer.isDebug){
            errBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[E]" + ubiViewer.logPrefix + "[DATA CONNECTOR][MAKE STRING_FROM_FILE] > ERROR : " + filestr + " File not found");
            ReportLogger.log(errBuf);
            errBuf.setLength(0);
          }	
        }
        is = new FileInputStream(file);
      }
      
      br = new BufferedReader(new InputStreamReader(is));
      StringBuffer sb = new StringBuffer();
      
      while ((nRead = br.read(buf, 0, buf.length)) != -1) {
        sb.append(buf, 0, nRead);
      }
      br.close();
      // With autoDelete the local file is removed after a successful read; errors from delete are
      // ignored.
      if (autoDelete) {
        try {
          file.delete();
        }
        catch (Exception err) {}
      }
      
      result = sb.toString();
    }
    catch (Exception e) {
    	if("".equals(ubiViewer.logId)){
      	ReportLogger.error("DataConnector" + " : " + e.getMessage());
      }else if(ubiViewer.isDebug){
      	errBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[E]" + ubiViewer.logPrefix + "[DATA CONNECTOR][MAKE STRING_FROM_FILE] > EXCEPTION : " + e.getMessage());
      	ReportLogger.log(errBuf);
      	errBuf.setLength(0);
      }	
    }
    return result;
  }
  
  /**
   * Parses "#"-separated tokens that alternate between a key and a quoted value. A value may
   * contain '#', so tokens are joined until the value both starts and ends with a quote. For
   * A#"x#y"#B#"", A maps to x#y and B to "".
   */
  public final Hashtable parseDataset(UbiViewer ubiViewer, String filestr)
  {
    Hashtable datatable = new Hashtable();
    // Null or empty input gives an empty table.
    if ((filestr == null) || (filestr.equals(""))) {
      return datatable;
    }
    String cellvalue = "";
    String tmp = "";
    boolean isKey = false;
    DelimitedTokenEnumeration st = new DelimitedTokenEnumeration(filestr, "#");
    int num = st.countTokens();
    String key = "";
    String val = "";
    int cnt_val = 0;
    for (int i = 0; i < num; i++) {
      cellvalue = st.nextElement().toString();
      if (i == 0) isKey = true;
      if (isKey) {
        if (isKey == true) isKey = false; else
          isKey = true;
        key = cellvalue;
        val = "";
        cnt_val = 0;
      } else {
        // Inside values, "\b\b" is turned back into '#', undoing getSql's escaping.
        while (cellvalue.indexOf("\b\b") != -1) {
          tmp = cellvalue.substring(0, cellvalue.indexOf("\b\b"));
          tmp = tmp + "#" + 
            cellvalue.substring(cellvalue
            .indexOf("\b\b") + 2, cellvalue.length());
          cellvalue = tmp;
        }
        if (cnt_val > 0) val += "#";
        val += cellvalue;
        cnt_val++;
        // Length over 2 is needed because a lone pair of quotes is handled by the empty-value
        // branch below.
        if ((val.length() > 2) && (val.substring(0, 1).equals("\"")) && (val.substring(val.length() - 1, val.length()).equals("\""))) {
          if (isKey == true) isKey = false; else
            isKey = true;
          val = val.substring(1, val.length() - 1);
          
          // A value beginning with LDfile or LRfile, in any case, is replaced by the text of the
          // file named after its first seven characters. LDfile also deletes the file, and LRfile
          // keeps it.
          if (val.length() > 6) {
            if ((val.substring(0, 6).equalsIgnoreCase("LDfile")) || (val.substring(0, 6).equalsIgnoreCase("LRfile"))) {
              int len = 0;
              boolean isAuto = false;
              if (val.substring(0, 6).equalsIgnoreCase("LDfile")) {
                isAuto = true; len = 7;
              } else {
                len = 7; isAuto = false;
              }
              val = readStringFromFile(ubiViewer, val.substring(len), isAuto);
            }
          }
          
          datatable.put(key, val);
        } else if (
          (val.equals("")) || (val.equals("\"\""))) {
          if (isKey == true) isKey = false; else
            isKey = true;
          val = "";
          datatable.put(key, val);
        }
      }
    }
    return datatable;
  }
  
  /**
   * 서블릿으로부터 리턴되는 바이너리 응답을 Hashtable로 변환
   */
  public final Hashtable parseBinaryResponse(UbiViewer ubiViewer, byte[] responseBinData)
  {
  	// Decodes the server's record stream (record types are listed below). Records 80 and 1 and
  	// records 2 carry a 4-byte big-endian length and then that many bytes. Null input gives null.
  	// Tables already stored are kept when parsing stops early on a bad length or an exception.
  	if(responseBinData==null) return null;
	Hashtable datatable = new Hashtable();
	
	String tableName="";
	int i = 0;
	int tmpBlobSeq = 0;
	int tmpLen = responseBinData.length;
	
	ArrayList rowDataList = new ArrayList();
	ByteArrayInputStream bis = new ByteArrayInputStream(responseBinData);
	try 
	{
		int len = 0;
		byte[] keyData = null;
		byte[] keyLenBuf = null;
		byte[] dataLenBuf = null;
		byte[] data = new byte[1];
		String cellvalue = null;
		String coldim = ubiViewer.coldim;
		// 레코드 타입: 80 테이블명, 0 테이블 끝, 1 행 데이터, 2 이미지, 99 응답 끝
		while((len=bis.read())!=-1) {
			// The end record stops parsing; the bytes after it are read but not used.
			if(len==99) {
				data = new byte[tmpLen - 1];
				bis.read(data);
				new String(data, "UTF-8");
				break;
			}else if(len==80) {
				keyLenBuf = new byte[4];
				bis.read(keyLenBuf);
				len = readBigEndianInt(keyLenBuf);
				// A declared length longer than the remaining bytes stops parsing, so a truncated
				// reply keeps only the tables already closed.
				if(len>bis.available()) {
					break;
				}
				if(len>0)
				{
					keyData = new byte[len];
					bis.read(keyData);
					tableName = new String(keyData, "UTF-8");
					// Each name record starts a new row list; rows seen before the matching end
					// record belong to this table.
					rowDataList = new ArrayList();
				}else {
					break;
				}
			}else if(len==0) {
				// A table with no rows is not stored, so its name is absent from the result rather
				// than mapped to an empty array.
				if(rowDataList.size()>0)
				{
					// The width comes from the first row, but each slot is then replaced by the
					// row array itself, so rows keep their own lengths.
					String[][] resultString = new String[rowDataList.size()][((String[])rowDataList.get(0)).length];
					for (i = 0; i < rowDataList.size(); i++) {
						resultString[i] = (String[])rowDataList.get(i);
					}
					datatable.put(tableName, resultString);
				}
			}else if(len==1) {
				dataLenBuf = new byte[4];
				bis.read(dataLenBuf);
				len = readBigEndianInt(dataLenBuf);
				if(len>bis.available()) {
					break;
				}
				if(len>0)
				{
					data = new byte[len];
					bis.read(data);
					cellvalue = new String(data, "UTF-8");
					// Blob markers are replaced before splitting, so column delimiters inside blob
					// text cannot split a cell.
					cellvalue = replaceBlobMarkersWithSize(ubiViewer, cellvalue);
					DelimitedTokenEnumeration st2 = new DelimitedTokenEnumeration(cellvalue, coldim);
					int n = st2.countTokens();
					String[] colValue = new String[n];
					int k = 0;
					for ( ; k < colValue.length; k++) {
						colValue[k] = st2.nextElement().toString();
						// Line endings are normalized to "\n" and "\b\b" becomes '#', as in
						// parseDataset.
						colValue[k] = StringUtil.replace(colValue[k], "\r\n", "\n");
						colValue[k] = StringUtil.replace(colValue[k], "\r", "\n");
						colValue[k] = StringUtil.replace(colValue[k], "\b\b", "#");
					}
					rowDataList.add(colValue);
				}
			}else if(len==2) {
				dataLenBuf = new byte[4];
				bis.read(dataLenBuf);
				len = readBigEndianInt(dataLenBuf);
				if(len>bis.available()) {
					break;
				}
				if(len>0)
				{
					data = new byte[len];
					bis.read(data);
					Image image = ImageLoader.load(data);
					if (image != null) {
	          // Image records are numbered from BLOB_0 in arrival order. Undecodable or empty
	          // images still use up a number, so the third image record is always BLOB_2.
	          ubiViewer.sqlPostTable.put("BLOB_" + tmpBlobSeq++, image);
	        } else {
	        	tmpBlobSeq++;
	        }
				}else {
					tmpBlobSeq++;
				}
			}
		}
		
	} catch (Exception e) {
		if("".equals(ubiViewer.logId)){
    		e.printStackTrace();
    	}else{
    		StringBuffer errBuf = new StringBuffer();
			errBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[E]" + ubiViewer.logPrefix + "[DATA CONNECTOR][MAKE DATA_HASH2] > EXCEPTION : " + e.getMessage());
			ReportLogger.log(errBuf);
			errBuf.setLength(0);
    	}	
	} 
	return datatable;
  }
  
  /**
   * 데이터 테이블을 생성
   */
  public final String[][] getDatum(UbiViewer ubiViewer, QueryDefinition query, DataTable table, String rawData)
  {
    // Splits raw text into rows and columns. A UDS definition may set its own row and column
    // delimiters (named via toDelimiter) and a trim option of "YES"; otherwise the viewer's
    // delimiters are used.
    String[][] result = (String[][])null;
    String rowdim = "";
    String coldim = "";
    boolean rtrim = false;
    boolean isUds = false;
    if (query.getType().equals("UDS")) {
      isUds = true;
      UdsDefinition udsInfo = (UdsDefinition)query;
      if (udsInfo.getTrimOption() != null) {
        rtrim = udsInfo.getTrimOption().equals("YES") ? true : false;
      }
      if (udsInfo.getRowDelimiter() != null) {
        rowdim = toDelimiter(udsInfo.getRowDelimiter());
      } else {
        rowdim = ubiViewer.rowdim;
      }
      if (udsInfo.getColDelimiter() != null) {
        coldim = toDelimiter(udsInfo.getColDelimiter());
      } else {
        coldim = ubiViewer.coldim;
      }
    } else {
      rowdim = ubiViewer.rowdim;
      coldim = ubiViewer.coldim;
    }

    boolean[] isBlob = (boolean[])null;
    String[] paramNames = (String[])null;
    
    if (isUds == true) {
      table.getName();
      // Column types are read here, but isBlob is rebuilt below and ends up marking only columns
      // bound by the WHERE clause.
      Vector cols = table.getColumns();
      
      int n = cols.size();
      String[] colNames = new String[n];
      isBlob = new boolean[n];
      for (int i = 0; i < cols.size(); i++) {
        ColumnDefinition col = (ColumnDefinition)cols.get(i);
        colNames[i] = col.getName();
        String type = col.getType();
        if (type.equals("BLOB")) {
          isBlob[i] = true;
        } else {
          isBlob[i] = false;
        }
      }
      // If the table SQL contains WHERE, each column written as " name " after it and followed by
      // "= " is treated as bound to a report parameter, and rows whose value in that column
      // differs from it are dropped.
      boolean isBindState = false;
      String sql = "";
      int k = 0;
      k = table.getSql().indexOf("WHERE");
      if (k >= 0) {
        isBindState = true;
        sql = table.getSql().substring(k + 5) + " ";
      }
      int index = -1;
      isBlob = new boolean[n];
      int tmpIndex2 = 0;
      for (tmpIndex2 = 0; tmpIndex2 < n; tmpIndex2++) {
        isBlob[tmpIndex2] = false;
      }
      paramNames = new String[n];
      if (isBindState) {
        tmpIndex2 = -1;
        String binccol = "";
        for (int i = 0; i < colNames.length; i++) {
          tmpIndex2 = sql.indexOf(" " + colNames[i] + " ");
          if (tmpIndex2 >= 0) {
            index = i;
            tmpIndex2 = sql.indexOf("= ", tmpIndex2);
            // The bound token loses its last character here and its first one below. For " CODE =
            // {P} ", binccol is "{P", and parameter P supplies the value to match.
            binccol = sql.substring(tmpIndex2 + 2, 
              sql.indexOf(" ", tmpIndex2 + 2) - 
              1);
            String paramValue = ubiViewer.reportForm.getParameters().getValue(binccol.substring(1));
            
            isBlob[i] = true;
            paramNames[i] = paramValue;
          }
        }
        // A WHERE clause that matches no column makes the method return null.
        if (index < 0) {
          return result;
        }
      }
    }
    // The first row's token count fixes the width of every row; extra tokens in later rows are
    // ignored.
    DelimitedTokenEnumeration st = new DelimitedTokenEnumeration(rawData, rowdim);
    
    int rowcount = st.countTokens();
    String cellvalue = "";
    ArrayList resultRows = new ArrayList();
    boolean isNew = false;
    int cols = 0;
    String[] values = (String[])null;
    int j = 0;
    for (j = 0; j < rowcount; j++) {
      isNew = false;
      cellvalue = st.nextElement().toString();
      DelimitedTokenEnumeration st2 = new DelimitedTokenEnumeration(cellvalue, coldim);
      
      if (j == 0) {
        cols = st2.countTokens();
      }
      values = new String[cols];
      for (int k = 0; k < values.length; k++) {
        values[k] = st2.nextElement().toString();
        values[k] = StringUtil.replace(values[k], "\r\n", "\n");
        values[k] = StringUtil.replace(values[k], "\r", "\n");
        // Trimming applies to every cell when the UDS trim option is "YES".
        if (rtrim) {
          values[k] = values[k].toString().trim();
        }
        // One mismatch in a bound column is enough to drop the row and stop reading its cells.
        if (isUds == true && k < table.getColumns().size() && (isBlob != null) && (isBlob[k] == true) && (!values[k].equals(paramNames[k]))) {
          isNew = true;
          break;
        }
      }
      
      if (isNew == false) {
        resultRows.add(values);
      }
    }
    result = new String[resultRows.size()][];
    for (j = 0; j < result.length; j++) {
      result[j] = ((String[])resultRows.get(j));
    }
    resultRows = null;
    return result;
  }
  
  /**
   * 데이터 테이블을 생성
   */
  public final String[][] getDatum(UbiViewer ubiViewer, String rawData)
  {
    // Plain split using the viewer's delimiters: each row keeps its own column count, so the
    // result may be jagged.
    String rowdim = ubiViewer.rowdim;
    String coldim = ubiViewer.coldim;
    
    String[][] result = (String[][])null;
    DelimitedTokenEnumeration st = new DelimitedTokenEnumeration(rawData, rowdim);
    
    int rowcount = st.countTokens();
    String cellvalue = "";
    ArrayList resultRows = new ArrayList();
    for (int j = 0; j < rowcount; j++) {
      cellvalue = st.nextElement().toString();
      DelimitedTokenEnumeration st2 = new DelimitedTokenEnumeration(cellvalue, coldim); int cols = st2.countTokens();
      
      String[] values = new String[cols];
      for (int k = 0; k < values.length; k++) {
        values[k] = st2.nextElement().toString();
        values[k] = StringUtil.replace(values[k], "\r\n", "\n");
        values[k] = StringUtil.replace(values[k], "\r", "\n");
      }
      resultRows.add(values);
    }
    result = new String[resultRows.size()][];
    int j;
    for (j = 0; j < result.length; j++) result[j] = ((String[])resultRows.get(j));
    resultRows = null;
    return result;
  }
  
  /**
   * Dispatches on the stream type: STREAM parses with the report's table and data source
   * definitions, TOBEXML goes to getXmlDatum, and SETDATASET_STREAM is a plain split. Any other
   * type returns null.
   */
  public final String[][] getDatumByType(UbiViewer ubiViewer, String dataId, String streamString, String streamType)
  {
    String[][] resultDataTable = (String[][])null;
    if (streamType.equals("STREAM")) {
      DataTable queryInfo = ubiViewer.reportForm.getDataTable(dataId);
      
      QueryDefinition udsInfo = ubiViewer.reportForm.getDataSourceById(ubiViewer.reportForm.getDataTable(dataId).getDbid());
      resultDataTable = getDatum(ubiViewer, udsInfo, queryInfo, streamString);
    }
    else if (streamType.equals("TOBEXML")) {
      resultDataTable = getXmlDatum(ubiViewer, dataId, streamString);
    }
    else if (streamType.equals("SETDATASET_STREAM")) {
      // 타입 헤더 없는 데이터셋: 뷰어의 행/열 구분자로 나눈다
      resultDataTable = getDatum(ubiViewer, streamString);
    }
    return resultDataTable;
  }
  
  
  /**
   * Builds rows from an XML dataset whose root is, or directly contains, a Dataset element.
   * Columns follow the report's table definition and are filled from Col elements matched by id
   * attribute. A ConstColumn gives its value to that column in every row, overriding any Col.
   */
  public final String[][] getXmlDatum(UbiViewer ubiViewer, String dataId, String streamString)
  {
    String[][] resultTable = (String[][])null;
    
    DataTable queryInfo = ubiViewer.reportForm.getDataTable(dataId);
    ubiViewer.reportForm.getDataSourceById(queryInfo.getDbid());
    
    Document xmlDoc = null;
    Element xmlRoot = null;
    // A parse failure returns null from readXmlDocument, and the method then returns null as well.
    xmlDoc = readXmlDocument(streamString, ubiViewer.logPrefix, ubiViewer.logId, ubiViewer.isDebug, ubiViewer.isSvgOutput);
    if (xmlDoc != null) {
      xmlRoot = xmlDoc.getRootElement();
      if (xmlRoot == null) return null;
      if (!"Dataset".equals(xmlRoot.getName())) {
        xmlRoot = xmlRoot.getChild("Dataset");
      }
      if (xmlRoot == null) return null;
      Element columnInfoElem = xmlRoot.getChild("ColumnInfo");
      List constColNodes = columnInfoElem.getChildren("ConstColumn");
      Vector cols = queryInfo.getColumns();
      
      int n = cols.size();
      String[] colNames = new String[n];
      boolean[] isBlob = new boolean[n];
      for (int i = 0; i < cols.size(); i++) {
        ColumnDefinition col = (ColumnDefinition)cols.get(i);
        colNames[i] = col.getName();
        String type = col.getType();
        if (type.equals("BLOB")) {
          isBlob[i] = true;
        } else {
          isBlob[i] = false;
        }
      }
      String[] constKeys = (String[])null;
      String[] constValue = (String[])null;
      if ((constColNodes != null) && (constColNodes.size() > 0)) {
        constKeys = new String[constColNodes.size()];
        constValue = new String[constColNodes.size()];
        for (int i = 0; i < constColNodes.size(); i++) {
          Element constElem = (Element)constColNodes.get(i);
          constKeys[i] = constElem.getAttributeValue("id");
          constValue[i] = constElem.getAttributeValue("value");
        }
      }
      
      List rowNodes = xmlRoot.getChild("Rows").getChildren("Row");
      if ((rowNodes != null) && (rowNodes.size() > 0))
      {
        boolean isBindState = false;
        String sql = "";
        int whereIdx = 0;
        // Row filtering by bound parameters applies only when the report form defines a filter for
        // this table; the WHERE matching below is the same as in getDatum.
        if (ubiViewer.reportForm.getFilterOf(dataId) != null) {
          whereIdx = queryInfo.getSql().indexOf("WHERE");
          if (whereIdx >= 0) {
            isBindState = true;
            sql = queryInfo.getSql().substring(whereIdx + 5) + " ";
          }
        }
        int index = -1;
        boolean[] isBlob2 = new boolean[n];
        int tmpIndex2 = 0;
        for (tmpIndex2 = 0; tmpIndex2 < n; tmpIndex2++) {
          isBlob2[tmpIndex2] = false;
        }
        String[] paramNames = new String[n];
        if (isBindState) {
          tmpIndex2 = -1;
          String binccol = "";
          for (int i = 0; i < colNames.length; i++) {
            tmpIndex2 = sql.indexOf(" " + colNames[i] + " ");
            if (tmpIndex2 >= 0) {
              index = i;
              tmpIndex2 = sql.indexOf("= ", tmpIndex2);
              binccol = sql.substring(tmpIndex2 + 2, 
                sql.indexOf(" ", tmpIndex2 + 2) - 
                1);
              String paramValue = ubiViewer.reportForm.getParameters().getValue(binccol.substring(1));
              
              isBlob2[i] = true;
              paramNames[i] = paramValue;
            }
          }
          if (index < 0) {
            return resultTable;
          }
        }
        int rowcount = rowNodes.size();
        // A column with no matching Col or constant stays null in its row.
        resultTable = new String[rowcount][n];
        boolean[] isCol = new boolean[rowcount];
        int tmpIndex = 0;
        int j = 0;
        for (j = 0; j < rowcount; j++) {
          Element row = (Element)rowNodes.get(j);
          List values = row.getChildren("Col");
          boolean isNew = false;
          for (int k = 0; k < colNames.length; k++) {
            boolean isConstCol = false;
            if (constKeys != null) {
              for (int l = 0; l < constKeys.length; l++) {
                if (colNames[k].equals(constKeys[l])) {
                  resultTable[j][k] = constValue[l];
                  isConstCol = true;
                  break;
                }
              }
            }
            if (!isConstCol) {
              for (int l = 0; l < values.size(); l++) {
                Element colElem = (Element)values.get(l);
                String colId = colElem.getAttributeValue("id");
                if (colNames[k].equals(colId)) {
                  resultTable[j][k] = colElem.getText();
                  break;
                }
              }
            }
            // Rows whose bound column differs from the parameter value are flagged here and
            // counted in tmpIndex.
            if ((isBlob2[k] == true) && 
              (!resultTable[j][k].equals(paramNames[k]))) {
              isNew = true;
              break;
            }
          }
          
          if (isNew) {
            isCol[j] = true;
            tmpIndex++;
          }
          else {
            isCol[j] = false;
          }
        }
        if (tmpIndex > 0) {
          // Flagged rows are dropped and the rest keep their order; when nothing is flagged, the
          // full table is returned.
          String[][] buffer = new String[rowcount - tmpIndex][n];
          tmpIndex = 0;
          for (j = 0; j < rowcount; j++) {
            if (isCol[j] == true) continue;
            buffer[(tmpIndex++)] = resultTable[j];
          }
          return buffer;
        }
      }
    }
    return resultTable;
  }
  
  /**
   * Parses XML text with JDOM after two text edits: it removes the first DOCTYPE declaration up to
   * its first '>', and the first xmlns= attribute, so that plain-name getChild lookups match. Any
   * failure is logged and null is returned.
   */
  public final Document readXmlDocument(String targetString, String logPrefix, String logId, boolean isDebug, boolean isSvgOutput)
  {
    Document document = null;
    StringBuffer errBuf = new StringBuffer();
    try {
      StringBuffer sb = null;
      String tmps = targetString;
      // "<!DOCTYPE d SYSTEM 'x'><a/>" becomes "<a/>".
      if (tmps.indexOf("<!DOCTYPE") >= 0) {
        tmps = tmps.substring(0, tmps.indexOf("<!DOCTYPE")) + 
          tmps.substring(
          tmps.indexOf(">", tmps.indexOf("<!DOCTYPE")) + 
          1, tmps.length());
      }
      
      int index = 0;
      // The attribute is cut from "xmlns=" through its closing quote, so "<Root xmlns=\"urn:x\"
      // a=\"1\">" becomes "<Root  a=\"1\">".
      if ((index = tmps.indexOf("xmlns=")) >= 0) {
        sb = new StringBuffer();
        sb.append(tmps.substring(0, index));
        sb.append(tmps.substring(
          tmps.indexOf("\"", tmps.indexOf("\"", index + 1) + 1) + 
          1));
        tmps = sb.toString();
        sb = null;
      }
      index = 0;
      
      // The parser is non-validating.
      BufferedReader rb = new BufferedReader(new StringReader(tmps));
      SAXBuilder builder = new SAXBuilder(false);
      // 외부 엔티티 및 외부 DTD 로딩 차단
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      
      document = builder.build(rb);
      

      rb = null;
      builder = null;
    }
    catch (StringIndexOutOfBoundsException e) {
      // With a log id, both failure kinds are logged only in debug; with none, they go to standard
      // output.
      if("".equals(logId)){
      	System.out.println(" XMLManager.readDocument : " + e.toString());
      }else if(isDebug){
      	errBuf.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[DATA CONNECTOR][READ DOCUMENT] > STRING_INDEX_OUT_OF_BOUNDS_EXCEPTION : " + e.getMessage());
    		ReportLogger.log(errBuf);
    		errBuf.setLength(0);
      }	
    }
    catch (Exception e) {
    	if("".equals(logId)){
      	System.out.println(" XMLManager.readDocument : " + e.toString());
      }else if(isDebug){
      	errBuf.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[DATA CONNECTOR][READ DOCUMENT] > EXCEPTION : " + e.getMessage());
    		ReportLogger.log(errBuf);
    		errBuf.setLength(0);
      }	
    }
    return document;
  }
  
  
  /**
   * Returns the first row's value for a column of a band's table. Text after the first ']' is the
   * column name, so "[band]NAME" looks up NAME, and a name without ']' is used whole. No rows
   * gives "", and a missing table or column gives null.
   */
  public final Object getMetaValue(ReportContext context, String bandName, String columnName)
  {
    Object result = null;
    DataTable resultTable = context.getDataTable(bandName);
    if (resultTable != null) {
      columnName = columnName.substring(columnName.indexOf("]") + 1);
      // The band name is also the sqlPreTable key; a null filter is passed through to RowFilter.
      String[][] dataTable = getFilteredDatum(context, bandName, (Vector)null);
      
      if ((dataTable == null) || (dataTable.length < 1)) return "";
      int index = resultTable.getColumnIndex(columnName);
      if (index >= 0) result = dataTable[0][index];
    }
    return result;
  }
  
  /**
   * 서버에서 METAVALUENLS 값을 조회한다
   */
  public final String getMetaValueNls(UbiViewer ubiViewer, String arg1, String arg2)
  {
  	// Asks the server for a METAVALUENLS value and returns the whole inflated reply as UTF-8 text.
  	// An empty arg1 returns "" without a request, and failures are printed and return "".
  	String value = "";
  	StringBuffer logBuf = new StringBuffer();
  	if(!"".equals(ubiViewer.logId)&&ubiViewer.isDebug){
      logBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[I]" + ubiViewer.logPrefix + "[DATA CONNECTOR][GETMETAVALUENLS] > START");
      ReportLogger.log(logBuf);
      logBuf.setLength(0);
    }
    try {
    	if("".equals(arg1)) return value;
      String bindQueries = "";
      StringBuffer sb = new StringBuffer();
      
  		Base64.Encoder encoder = Base64.getEncoder();
    	String param_procid = "procid";
    	
      try {
      	// Only the procid name is encoded; arg1 and arg2 are plain names with Base64- and
      	// URL-encoded values.
      	sb.append(URLEncoder.encode(encoder.encodeToString(param_procid.getBytes()))).append("=METAVALUENLS&");
      	sb.append("arg1=");
        sb.append(URLEncoder.encode(encoder.encodeToString(arg1.getBytes("UTF-8")))).append("&");
      	sb.append("arg2=");
        sb.append(URLEncoder.encode(encoder.encodeToString(arg2.getBytes("UTF-8")))).append("&");
      } catch (Exception e) {
      	sb = new StringBuffer();
      	sb.append(URLEncoder.encode(encoder.encodeToString(param_procid.getBytes()))).append("=METAVALUENLS&");
        sb.append("arg1=");
        sb.append(URLEncoder.encode(encoder.encodeToString(arg1.getBytes()))).append("&");
        sb.append("arg2=");
        sb.append(URLEncoder.encode(encoder.encodeToString(arg2.getBytes()))).append("&");
      }
      bindQueries = sb.toString();
      if (!ubiViewer.session.equals("")) {
      	bindQueries += buildSessionParams(ubiViewer, ubiViewer.session, ubiViewer.sessionid);
      }
      
      URL url = null;
      url = new URL(ubiViewer.ubiServerURL);
      URLConnection con = url.openConnection();
      if (ubiViewer.session != null && !"".equals(ubiViewer.session)) {
    		con.setRequestProperty("Cookie", "JSESSIONID=" + ubiViewer.sessionid);
    		if(!"".equals(ubiViewer.logId)&&ubiViewer.isDebug&&ubiViewer.isSvgOutput){
    			logBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[I]" + ubiViewer.logPrefix + "[DATA CONNECTOR][GETMETAVALUENLS] > SET SESSION : [JSESSIONID=****]");
	    		ReportLogger.log(logBuf);
	    		logBuf.setLength(0);
    		}
    	}
      con.setDoOutput(true);
      con.setDoInput(true);
      con.setUseCaches(false);
      DataOutputStream os = new DataOutputStream(con.getOutputStream());
      os.writeBytes(bindQueries);
      os.flush();
      os.close();
      
      InputStream is = con.getInputStream();
      
      ByteArrayOutputStream bos = new ByteArrayOutputStream();

    	InputStream inflaterInputStream = new InflaterInputStream(is, new Inflater());
      byte[] buffer = new byte[8192]; int nRead = 0;
      try {
        while ((nRead = inflaterInputStream.read(buffer, 0, buffer.length)) != -1) {
          bos.write(buffer, 0, nRead);
        }
        inflaterInputStream.close();
      	try {
          is.close();
        } catch (Exception e2) {
        	e2.printStackTrace();
        }
      
      	bos.close();
        byte[] responseBuf = bos.toByteArray();
      	
        // The copy through a stream is byte for byte, so value is the reply decoded as UTF-8.
        int len = responseBuf.length;
        ByteArrayInputStream bis = new ByteArrayInputStream(responseBuf);
        byte[] data = new byte[len];
        bis.read(data);
        value = new String(data, "UTF-8");
        bis.close();
      } catch (Exception e) {
	  		e.printStackTrace();
      }
      
    } catch (Exception e) {
    	e.printStackTrace();
    }
    if(!"".equals(ubiViewer.logId)&&ubiViewer.isDebug){
    	logBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[I]" + ubiViewer.logPrefix + "[DATA CONNECTOR][GETMETAVALUENLS] > END");
      ReportLogger.log(logBuf);
      logBuf.setLength(0);
  	}
    return value;
  }
  
  /**
   * Maps delimiter names, in any case, to characters: "tab" gives "\t". Any other text, such as
   * "|", is used literally as the delimiter.
   */
  public final String toDelimiter(String code)
  {
    String delimiter = "";
    if (code.toUpperCase().equals("ENTER")) delimiter = "\n"; else
    if (code.toUpperCase().equals("TAB")) delimiter = "\t"; else
    if (code.toUpperCase().equals("SPACE")) delimiter = " "; else
    if (code.toUpperCase().equals("COLON")) delimiter = ":"; else
    if (code.toUpperCase().equals("SEMICOLON")) delimiter = ";"; else
    if (code.toUpperCase().equals("COMMA")) delimiter = ","; else {
      delimiter = code;
    }
    return delimiter;
  }
  
  /**
   * Resolves a "BLOB_n" tag to an image and caches it: a stored Image is returned directly. Stored
   * text is converted, turned into bytes one per char with ISO-8859-1 and decoded, and the decoded
   * image replaces the text in sqlPostTable. A failed decode returns null and leaves the text in
   * place.
   */
  public final Image getBlobImage(UbiViewer ubiViewer, String postKey)
  {
    if ((postKey == null) || (postKey.equals(""))) return null;
    Image img = null;
    try {
      Object blobObj = ubiViewer.sqlPostTable.get(postKey);
      if (blobObj == null) return null;
      if ((blobObj instanceof Image)) {
        return (Image)blobObj;
      }
      byte[] bstr = CodecUtil.convert(blobObj.toString()).getBytes("ISO-8859-1");
      img = ImageLoader.load(bstr);
      bstr = null;
      if (img != null) {
        ubiViewer.sqlPostTable.put(postKey, img);
        return img;
      }
      return null;
      
    }
    catch (Exception e)
    {
      if("".equals(ubiViewer.logId)){
      	System.out.println("DataConnector getBlobImage : " + e.toString());
      }else if(ubiViewer.isDebug){
      	StringBuffer logBuf = new StringBuffer();
      	logBuf.append(ReportLogger.format(ubiViewer.logId, "UBIVIEWLIB")).append("[E]" + ubiViewer.logPrefix + "[DATA CONNECTOR][GET BLOBIMAGE] > EXCEPTION : " + e.getMessage());
      	ReportLogger.log(logBuf);
      	logBuf.setLength(0);
      }	
    }
    return img;
  }
  
  /**
   * Runs one SQL script through the server and returns the table named "sqlscript" from the reply,
   * or null if absent. It always uses postToUbiServer, whatever the gateway type.
   */
  public final String[][] executeScript(ReportContext context, String sqlId, String sql)
  {
    String charset = context.getCharset();
    String dataSourceId = sqlId;
    // If the data source lookup fails, the context charset and the sqlId are kept as charset and
    // data source.
    try {
      QueryDefinition query = (QueryDefinition)
        context.getDataSources().get(sqlId);
      

      charset = query.getCharset();
      dataSourceId = query.getDataSource();
    } catch (Exception ex) {}
    sql = getSql(sql);
    
    // "sqlscript" is sent as the sqlid so the reply table comes back under that same key.
    String bindQueries = buildRequestParams(context.viewer, sqlId, "DB", "sql", "sqlscript", charset, dataSourceId, sql, "");
    
    Hashtable respHash = postToUbiServer(context.viewer, bindQueries);
    return (String[][])(String[][])respHash.get("sqlscript");
  }
  
  //**************************************
  // Run Time 데이터 테이블 등록
  //**************************************
  public final void putPreparedData(ReportContext context, String strKey, String[][] strData)
  {
    // A null table is ignored, so an earlier entry under the same key is kept.
    if (strData == null) return;
    context.viewer.dataTableC.put(strKey, strData);
  }
  
  //**************************************
  // Run Time 데이터 테이블 생성
  //**************************************
  public final String[][] getCopyOfData(ReportContext context, String strKey)
  {
    // Returns a copy with new row arrays, so callers may change cells without touching
    // sqlPreTable; the strings themselves are shared. A missing key gives null.
    String[][] strData = (String[][])null;
    String[][] table = (String[][])null;
    try {
      if (context.viewer.sqlPreTable.get(strKey) != null) {
        table = ((String[][]) context.viewer.sqlPreTable.get(strKey)).clone();
        strData = new String[table.length][];
        for (int i = 0; i < table.length; i++) {
          strData[i] = new String[table[i].length];
          for (int j = 0; j < table[i].length; j++) {
            strData[i][j] = table[i][j];
          }
        }
      }
    }
    catch (Exception e) {}
    return strData;
  }  
  
  /**
   * Reads the first four bytes as a big-endian int: 00 00 01 02 gives 258. Fewer than four bytes
   * makes getInt throw.
   */
  public final int readBigEndianInt(byte[] b)
  {
	int n = 0;
	ByteBuffer buf = ByteBuffer.allocate(4);
    buf = ByteBuffer.wrap(b);
    buf.order(ByteOrder.BIG_ENDIAN);
	n = buf.getInt();
    return n;
  }
}
