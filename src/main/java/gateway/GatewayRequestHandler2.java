/*
 * Bridges an HTTP servlet request to a backend service over a socket and streams the service's
 * reply back to the HTTP client. responseData is the entry point: it validates the "reqtype"
 * parameter, turns the request parameters into a delimited protocol string through collectParams
 * and appendParam, and sets response headers according to the request type. It then opens a
 * connection through ServerFactory and calls sendRequest followed by relayResponse. errorMessage
 * is instance state written by those helpers and read both for responseData's return value and by
 * getErrorMessage, so it describes the latest call on this instance. Export sequence numbers come
 * from a static synchronized counter shared by all instances.
 */
package gateway;

import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.ByteUtil;
import com.quadebex.server.ServerConnection;
import com.quadebex.service.ProtocolConstants;
import com.quadebex.service.ServiceUtils;
import serverconfig.ConfigHolder;
import service.ServiceInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import lombok.SneakyThrows;

/**
 * GatewayManager
 *    -- 실제 서비스를 실행하고 결과를 받아 클라이언트로 전송하는 기능을 수행한다.
 */
public class GatewayRequestHandler2 implements ChildIterator, ConfigHolder {
	
	/**
	 * Chunk size for every copy loop in relayResponse: bytes in the binary paths and chars in the
	 * non-gzip XML path.
	 */
	private final int BUFFER_SIZE = 8192;   

	/**
	 * These seven keys are appended by responseData from server-side values. isServerSetKey drops
	 * any client parameter whose upper-cased name matches one of them, so only the server-supplied
	 * value reaches the request string.
	 */
	private final String KEY_CLIENT_ADDR = "CLIENTADDR";
	private final String KEY_CLIENT_AGENT = "CLIENTAGENT"; 
	private final String KEY_IMAGE_ID = "IMAGEID"; 
	private final String KEY_SERVICE_ID = "SERVICEID"; 
	private final String KEY_URF_TYPE = "URFTYPE"; 		
	private final String KEY_SESSION = "SESSION";
	/**
	 * PAGENUM is added only by collectParams, when a list request carries a page suffix such as
	 * "91#3".
	 */
	private final String KEY_PAGE_NUM = "PAGENUM";
	/**
	 * collectParams compares parameter names against this key ignoring case, so "reqtype" and
	 * "ReqType" both match.
	 */
	private final String KEY_REQ_TYPE = "REQTYPE";
	
	
	private final String KEY_LOG_ID = "LOGID";
	
	// 요청 타입
	private final int REQ_TYPE_NONE    = -1;
	/**
	 * Numeric codes taken from the part of reqtype before the first "#". responseData rejects any
	 * code outside its accepted list, and relayResponse picks its copy strategy from them.
	 */
	private final int REQ_TYPE_XML     = 0;
	private final int REQ_TYPE_PDF     = 2;
	private final int REQ_TYPE_IMAGE   = 3;	
	private final int REQ_TYPE_PNG     = 10;
	private final int REQ_TYPE_FILE    = 11;
	private final int REQ_TYPE_CELL    = 12;
	private final int REQ_TYPE_BIN     = 13;
	private final int REQ_TYPE_STREAM  = 14;
	private final int REQ_TYPE_DATA    = 15;
	private final int REQ_TYPE_EXPORT_A  = 16;
	private final int REQ_TYPE_EXPORT_B  = 17;
	private final int REQ_TYPE_EXPORT_C  = 18;
	
	private final int REQ_TYPE_CELL_EXPORT  = 19;
	
	private final int REQ_TYPE_LIST      = 91;
	/**
	 * 92 is not in the accepted list in responseData, so a request carrying it is rejected there.
	 */
	private final int REQ_TYPE_SVG       = 92;
	private final int REQ_TYPE_FLUSH     = 93;
	private final int REQ_TYPE_TEXT      = 94;
	private final int REQ_TYPE_END       = 99;
	
	/**
	 * Socket requests are relayed as raw bytes with no header handling in relayResponse.
	 */
	private final int REQ_TYPE_SOCKET    = 1;	
	
	private ServerConfig config;
	
	/**
	 * The defaults here and on the next line apply only when no ServiceInfo is configured, because
	 * the constructor overwrites both from ServiceInfo.
	 */
	private String contentEncoding = "normal";
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, or 30 minutes. relayResponse applies this as the socket read
	 * timeout.
	 */
	private int timeoutMillis = 30 * 60 * 1000;
	/**
	 * An empty value means success. responseData returns true only when this is still empty at its
	 * end.
	 */
	private String errorMessage = "";
	private String contentType = "";
	
	// 서비스 정보
	private ServiceInfo serviceInfo = null;
	
	// 로깅
	private boolean logEnabled = false;
	private boolean detailLog = false;
	private boolean requestLog = false;
	private String logId = "";
	private final String LOG_TAG = "GATE";
	
	// EXPORT SEQNO
	private static long exportSeqCounter = 0L;
	
	/**
	 * isValidFileName rejects an export file name that contains any of these path and wildcard
	 * characters.
	 */
	private final String[] INVALID_CHARS = {"/", "\\", ":", "*", "?", "<", ">", "|"};
	
	/** 
	 * <code>GatewayRequestHandler2</code> constructor
	 */
	public GatewayRequestHandler2(ServerConfig config, String logId) {
		this.config = config;
		// ServiceInfo may be null. In that case the defaults stay in place and responseData fails
		// at its first check with ER0090.
		serviceInfo = this.config.getSettings().getServiceInfo();
		if(serviceInfo != null) {
			contentEncoding = serviceInfo.getEncoding();
			timeoutMillis = serviceInfo.getTimeout();
		}
		
		// 로깅
		this.logEnabled = this.config.getSettings().getLogOptions().isLogEnabled();
		// The logging flags are copied once at construction, so later changes to the configuration
		// are not seen by this instance.
		this.detailLog = this.config.getSettings().getLogOptions().isDetailLog();
		this.requestLog = this.config.getSettings().getLogOptions().isRequestLog();
		this.logId = logId;
	}

	/**
	 * 실제 서비스를 실행하고 결과를 받아 클라이언트로 전송하는 기능을 수행한다.
	 */
	@SneakyThrows
	public final boolean responseData(HttpServletRequest request, HttpServletResponse response) {
		// A single buffer is reused for every log line and cleared with setLength(0) after each
		// write, so the next message never carries old text.
		StringBuffer log = new StringBuffer();
		
		// START
		if(logEnabled) {
			log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[I][GATEWAY MANAGER] > START");
			LogFacade.logDebug(log);
			log.setLength(0);
		}
		
		// 1. 서비스 정보 확인
		if(serviceInfo == null) {
			// Returns false before any header or body is written, so the servlet container's
			// default response is left untouched.
			errorMessage = "ER0090#No registered UbiService information.";
			
			// ERROR
			log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[E][GATEWAY MANAGER] > ERROR : " + errorMessage);
			LogFacade.logDebug(log);
			log.setLength(0);
			
			// END
			if(logEnabled) {
				log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[I][GATEWAY MANAGER] > END");
				LogFacade.logDebug(log);
				log.setLength(0);
			}
			return false;
		}
		
		// 2. 클라이언트로 부터 전달된 request내 parameter와 data를 수집하여
		StringBuffer requestString = collectParams(request);		
		
		// 요청 타입 구하기		
		String str_reqType = request.getParameter("reqtype");
				
		int reqType = REQ_TYPE_NONE;
		int pageNum = REQ_TYPE_NONE;
		
		// 요청내역
		if(logEnabled && detailLog) {
			log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[I][GATEWAY MANAGER] > REQUEST TYPE : " + str_reqType);
			LogFacade.logDebug(log);
			log.setLength(0);
		}		
		
		// #을 기준으로..
		if(!StrUtil.isEmpty(str_reqType)) {
			// The decoded value is split on "#". For example, "91#3" gives reqType 91 and a page
			// part of "3", while "0" gives reqType 0. A non-numeric first part leaves reqType at
			// -1.
			String[] arrReqType = URLDecoder.decode(str_reqType, "UTF-8").split("#");
			try { reqType = Integer.parseInt(StrUtil.nullToEmpty(arrReqType[0])); } catch (Exception ex) {}
			if(reqType == REQ_TYPE_LIST) {
				// #을 기준으로..
				try { pageNum = Integer.parseInt(StrUtil.nullToEmpty(arrReqType[1])); } catch (Exception ex) {}
				// A list request without a usable page number keeps pageNum at -1 and is rejected.
				// Examples are "91" alone, where index 1 is out of bounds and the exception is
				// caught, and "91#x".
				if(pageNum == REQ_TYPE_NONE) {
					// 요청된 파라미터가 맞지 않음. (죄송합니다.)
					errorMessage = "";
					
					// ERROR
					if(logEnabled) {
						log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[E][GATEWAY MANAGER] > ERROR : " + errorMessage).append(NEWLINE);
						log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[I][GATEWAY MANAGER] > END");
						LogFacade.logDebug(log);
						log.setLength(0);
					}
					return false;
				}
			}
		}
		
		// Any code not in this list becomes REQ_TYPE_NONE and is rejected by the check below.
		if (!(reqType == REQ_TYPE_XML 
				|| reqType == REQ_TYPE_PDF 
				|| reqType == REQ_TYPE_FILE 
				|| reqType == REQ_TYPE_CELL 
				|| reqType == REQ_TYPE_BIN 
				|| reqType == REQ_TYPE_STREAM 
				|| reqType == REQ_TYPE_DATA 
				|| reqType == REQ_TYPE_EXPORT_B 
				|| reqType == REQ_TYPE_EXPORT_A 
				|| reqType == REQ_TYPE_EXPORT_C
				|| reqType == REQ_TYPE_CELL_EXPORT
				|| reqType == REQ_TYPE_IMAGE
				|| reqType == REQ_TYPE_PNG
				|| reqType == REQ_TYPE_LIST
				|| reqType == REQ_TYPE_FLUSH
				|| reqType == REQ_TYPE_END
				|| reqType == REQ_TYPE_TEXT
				|| reqType == REQ_TYPE_SOCKET
				)) {
			reqType = REQ_TYPE_NONE;
		}
		
		if(reqType == REQ_TYPE_NONE) {
			// 요청된 파라미터가 맞지 않음. (죄송합니다.)
			errorMessage = "";
			
			// ERROR
			if(logEnabled) {
				log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[E][GATEWAY MANAGER] > ERROR : " + errorMessage).append(NEWLINE);
				log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[I][GATEWAY MANAGER] > END");
				LogFacade.logDebug(log);
				log.setLength(0);
			}
			return false;			
		}
		
		// A missing parameter becomes "" so that the URLDecoder calls below never receive null.
		String paramReqSubType = StrUtil.nullToEmpty(request.getParameter("reqsubtype")); 
		String paramJrfFile = StrUtil.nullToEmpty(request.getParameter("jrffile"));
		String paramImageId = StrUtil.nullToEmpty(request.getParameter("imageid"));
		String paramServiceId = StrUtil.nullToEmpty(request.getParameter("serviceid"));
		String paramReportTitle = StrUtil.nullToEmpty(request.getParameter("reporttitle"));
		String paramFileCookieNo = StrUtil.nullToEmpty(request.getParameter("filecookieno"));
		String paramContentType = StrUtil.nullToEmpty(request.getParameter(""));
		String paramExportFileName = StrUtil.nullToEmpty(request.getParameter("exportfilename"));
		
		String exportSeq = "";
		
		// For XML requests that carry no exportseq, a new number is taken from nextExportSeq. The
		// same value is returned to the client in the exportseq response header before the body is
		// relayed.
		if(reqType == REQ_TYPE_XML) {
			exportSeq = StrUtil.nullToEmpty(request.getParameter("exportseq"));
			
			if(exportSeq.equals("")) {
				exportSeq = nextExportSeq() + "";
				
				String insertString = "";
				int keyPos = requestString.indexOf(insertString);
				requestString.replace(keyPos, keyPos + insertString.length(), insertString + exportSeq);
			}
		} else {
			exportSeq = StrUtil.nullToEmpty(request.getParameter("exportseq")); 			
		}
		
		paramReqSubType = URLDecoder.decode(paramReqSubType, "UTF-8");
		paramJrfFile = URLDecoder.decode(paramJrfFile, "UTF-8");
		paramImageId = URLDecoder.decode(paramImageId, "UTF-8");
		paramServiceId = URLDecoder.decode(paramServiceId, "UTF-8");
		paramReportTitle = URLDecoder.decode(paramReportTitle, "UTF-8");
		paramFileCookieNo = URLDecoder.decode(paramFileCookieNo, "UTF-8");
		paramContentType = URLDecoder.decode(paramContentType, "UTF-8");
		paramExportFileName = URLDecoder.decode(paramExportFileName, "UTF-8");
		
		
		// A non-empty reporttitle wins. Otherwise the title is whatever
		// ServiceUtils.withoutExtension returns for the jrffile parameter.
		String reportTitle = "";
		if(!paramReportTitle.equals("")) {
			reportTitle = paramReportTitle;
		} else {
			reportTitle = ServiceUtils.withoutExtension(paramJrfFile);
		}
		
		// URL-encoding as UTF-8 turns spaces into "+" and non-ASCII characters into %XX sequences,
		// so the title can be placed inside the quoted Content-Disposition filename.
		reportTitle = URLEncoder.encode(reportTitle, "UTF-8");
		
		// 응답헤드 값 
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setHeader("Access-Control-Allow-Headers", "origin, x-requested-with, content-type, accept");
		response.setHeader("Access-Control-Allow-Credentials", "true");
        // Exposing exportseq lets browser scripts on other origins read the header set just before
        // relayResponse runs.
        response.setHeader("Access-Control-Expose-Headers", "exportseq");
		
		// All headers are chosen here, before the output stream is obtained and written. Once the
		// body starts and the response is committed, headers can no longer change.
		if (reqType == REQ_TYPE_XML) {
			// set xml header		
			response.setContentType("text/xml; charset=UTF-8"); 
			// In gzip mode relayResponse copies the backend bytes unchanged, so this header only
			// announces the encoding of data the backend already produced.
			if(contentEncoding.equals("gzip")) {				
				response.setHeader("Content-Encoding", "gzip");
			}
		} else if(reqType == REQ_TYPE_LIST) {
			response.setContentType("text/xml; charset=UTF-8"); 
			if(contentEncoding.equals("gzip")) {			
				response.setHeader("Content-Encoding", "gzip");
			}
		} else if(reqType == REQ_TYPE_PDF) {
			response.setContentType("application/pdf");
		} else if(reqType == REQ_TYPE_IMAGE || reqType == REQ_TYPE_PNG) {
			response.setContentType("image/png");
		} else if(reqType == REQ_TYPE_FILE) {
			// set header		
			setCharset(response, "UTF-8");
			response.setContentType("application/octet-stream");
			// FILE downloads always get ".pdf" appended to the encoded title.
			response.setHeader("Content-Disposition", "attachment; filename=\""  + reportTitle + ".pdf" + "\";");
		} else if(reqType == REQ_TYPE_STREAM) {
			// set header		
			setCharset(response, "UTF-8");
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment; filename=\""  + reportTitle + "" + "\";");			
		} else if(reqType == REQ_TYPE_DATA) {
			// set header		
			setCharset(response, "UTF-8");
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment; filename=\""  + reportTitle + "" + "\";");			
		} else if(reqType == REQ_TYPE_EXPORT_B) {
			// set header		
			setCharset(response, "UTF-8");
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment; filename=\""  + reportTitle + "" + "\";");			
		} else if(reqType == REQ_TYPE_EXPORT_A) {
			// set header		
			setCharset(response, "UTF-8");
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment; filename=\""  + reportTitle + "" + "\";");			
		}else if(reqType == REQ_TYPE_EXPORT_C) {
			// set header		
			setCharset(response, "UTF-8");
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment; filename=\""  + reportTitle + "" + "\";");			
		} else if(reqType == REQ_TYPE_CELL || reqType == REQ_TYPE_CELL_EXPORT) {
			// set header		
			setCharset(response, "UTF-8");
			response.setContentType("application/octet-stream");
			
			// CELL_EXPORT is rewritten to CELL, so the rest of the method sees CELL. The only
			// visible difference is the ".cell" suffix on the download name.
			if(reqType == REQ_TYPE_CELL_EXPORT) {
				reqType = REQ_TYPE_CELL;
				response.setHeader("Content-Disposition", "attachment; filename=\""  + reportTitle + ".cell" + "\";");		
			} else {
				response.setHeader("Content-Disposition", "attachment; filename=\""  + reportTitle + "" + "\";");			
			}
		} else if(reqType == REQ_TYPE_BIN) {
			// set header		
			setCharset(response, "UTF-8");
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment; filename=\""  + reportTitle + "" + "\";");			
		} else if(reqType == REQ_TYPE_TEXT) {
			// Text exports are refused when the requested file name contains any of INVALID_CHARS,
			// for example "a/b.txt".
			if(isValidFileName(paramExportFileName) == false) {
				response.setContentType("text/xml; charset=UTF-8"); 
				errorMessage = "";
				// ERROR
				if(logEnabled) {
					log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[E][GATEWAY MANAGER] > ERROR : " + errorMessage).append(NEWLINE);
					log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[I][GATEWAY MANAGER] > END");
					LogFacade.logDebug(log);
					log.setLength(0);
				}
				return false;			
			}
			
			// ext is the part that withoutExtension strips: the substring starting at the length
			// of its result and running to the end of the name.
			String ext = paramExportFileName.substring(ServiceUtils.withoutExtension(paramExportFileName).length());
			String fileName = paramExportFileName;
			
			// Subtype "19" is the same code as REQ_TYPE_CELL_EXPORT and forces a ".cell" extension
			// whatever the requested name ends with.
			if("19".equals(paramReqSubType)) {
				ext = ".cell";
			}
			
			// reportTitle
			if(!paramReportTitle.equals("")) {
				// A report title replaces the base name but keeps the extension worked out above.
				fileName = paramReportTitle + ext;
			} else {
				if(".cell".equals(ext)) {
					fileName = ServiceUtils.withoutExtension(paramExportFileName) + ext;
				}
			}
			
			// Subtype "2", the PDF code, is served inline as application/pdf with no
			// Content-Disposition. Every other subtype becomes a download under the URL-encoded
			// file name.
			if ("2".equals(paramReqSubType)) {
	            response.setContentType("application/pdf");
	        } else {
	            fileName = URLEncoder.encode(fileName, "UTF-8");
	            setCharset(response, "UTF-8");
	            response.setContentType("application/octet-stream");
	            response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\";");
	        }
		} 
		
		ServerConnection connection = null;
		String trgServiceId = paramServiceId;
		String inputType = serviceInfo.getInputArgs();
		String outputType = serviceInfo.getOutputArgs();
		
		// A null connection is treated as a connection failure, and no request is sent. On
		// success, the service id reported by the connection replaces the requested one.
		connection = ServerFactory.createServer(trgServiceId, inputType, outputType);
		
		if(connection != null) {
			trgServiceId = connection.getServiceId();
		}
		
		if(connection == null) {
			errorMessage = "";
			if(logEnabled) {
				log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[E][GATEWAY MANAGER] > UBISERVICE CONNECT ERROR");
				LogFacade.logDebug(log);
				log.setLength(0);
			}
			
		} else {
			
			String sessionDatas = "";
			// getSession(false) avoids creating a new session for a request that has none; in that
			// case sessionDatas stays empty.
			HttpSession httpSession = request.getSession(false);
			if (httpSession != null) {
			   Enumeration enum1 = httpSession.getAttributeNames();
			   String name;
			   String separator = "";
			   boolean firstLog = true;
			   while (enum1.hasMoreElements()) {
			      name = (String) enum1.nextElement();
			      
			      // Only String-valued session attributes are forwarded and logged; attributes of
			      // any other class are skipped.
			      if(httpSession.getAttribute(name).getClass() == String.class) {
			    	  sessionDatas += separator + name + "" + httpSession.getAttribute(name).toString() + "";
			    	  // debug
			    	  if(logEnabled && detailLog) {
			    		  // 처음에는 enter 안침.
			    		  if(firstLog) {
			    			  firstLog = false;
			    		  } else {
			    			  log.append(NEWLINE);
			    		  }
			    		  log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[I][GATEWAY MANAGER]> SESSION : [" + name + "][" + httpSession.getAttribute(name).toString() + "]");
			    		  LogFacade.logDebug(log);
			    		  log.setLength(0);
			    	  }
			      }
			   }
			   
			   if(logEnabled && detailLog) {
				   // Writes out any log text still left in the buffer after the loop.
				   if(log.length() > 0) {
					   LogFacade.logDebug(log);
					   log.setLength(0);
				   }
			   }
			}
			
			// 클라이언트 ip
			String clientAddr = request.getRemoteAddr();
			// 클라이언트 에이전트
			String clientAgent = request.getHeader("User-Agent");
			
			// 4. 요청 객체를 Handler객체에 넘겨주고 실행결과를 받아오고			
			appendParam(requestString, KEY_IMAGE_ID, paramImageId); 
			// Server-side fields (this one, IMAGEID above, and the ones that follow) are appended
			// after the client parameters. Because collectParams drops client keys with these
			// names, each key appears once.
			appendParam(requestString, KEY_SERVICE_ID, trgServiceId); 
			
			appendParam(requestString, KEY_URF_TYPE, contentEncoding); 
			
			appendParam(requestString, KEY_SESSION, sessionDatas); 
			appendParam(requestString, KEY_CLIENT_ADDR, clientAddr); 
			appendParam(requestString, KEY_CLIENT_AGENT, clientAgent); 			
			appendParam(requestString, KEY_LOG_ID, logId); 			
			
			// The terminator must be appended last, after every parameter, because it closes the
			// request that the backend reads.
			requestString.append(ProtocolConstants.Delimiter.END_OF_REQUEST);
			
			// A contentType parameter of "true" switches an XML reply to image/svg+xml, overriding
			// the text/xml type set earlier. It has to be set before the output stream is obtained
			// below.
			if("true".equals(paramContentType) 
					&& (
							(reqType == REQ_TYPE_XML)
							|| (reqType == REQ_TYPE_SVG)							
					)
				) {
				response.setContentType("image/svg+xml"); 
			}
			
			ServletOutputStream output = response.getOutputStream();
			
			try {				
				// sendRequest records failures in errorMessage instead of throwing, so
				// relayResponse still runs after a failed send. The exportseq header is set before
				// any body bytes are written.
				sendRequest(connection, requestString);								
				response.setHeader("exportseq", exportSeq);				
				relayResponse(connection, output, reqType, response);
			}catch(Exception ex) {
			
				if(logEnabled) {
					log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[E][GATEWAY MANAGER] > UBISERVICE EXCEUTE EXCEPTION : " + ex.getMessage());
					LogFacade.logDebug(log);
					log.setLength(0);
				}
			} finally {
				// The connection is closed first, then the servlet stream. relayResponse has
				// usually already closed a writer that wraps the stream, and the empty catch
				// absorbs any error from the second close.
				if (connection != null) {
					try {
						connection.close();
					} catch (Exception ex2) {
					}
				}
				
				
				if (output != null) {
					try {
						output.close();
					} catch (Exception ex2) {
					}
				}	
				
			}// end try
		}
		
		// END
		if(logEnabled) {
			log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[I][GATEWAY MANAGER] > END");
			LogFacade.logDebug(log);
			log.setLength(0);
		}
		
		// Returns true only when no step recorded a non-empty errorMessage.
		return StrUtil.isEmpty(errorMessage);
	}
	
	/**
	 * Writes the whole request as UTF-8 and flushes it. The writer is deliberately left open,
	 * because closing it would close the socket's output stream before the reply is read.
	 */
	private void sendRequest(Socket connection, StringBuffer requestString) {
		StringBuffer log = new StringBuffer();
		
		// START
		if(logEnabled) {
			log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[I][GATEWAY MANAGER][SEND REQUEST] > START");
			LogFacade.logDebug(log);
			log.setLength(0);
		}
		
		BufferedWriter socketWriter = null;
		try {
			socketWriter = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));			
			socketWriter.write(requestString.toString());
			socketWriter.flush();
			
		} catch(Exception ex) {
			errorMessage = "[SEND REQUEST]" + NEWLINE + ex.getMessage() + NEWLINE;		
			
			// ERROR
			if(logEnabled) {
				log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[E][GATEWAY MANAGER][SEND REQUEST] > EXCEPTION : " + ex.getMessage());
				LogFacade.logDebug(log);
				log.setLength(0);
			}
		}
		
		// END
		if(logEnabled) {
			log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[I][GATEWAY MANAGER][SEND REQUEST] > END");
			LogFacade.logDebug(log);
			log.setLength(0);
		}
	}
	
	/**
	 * Chooses one of four copy strategies by reqType. Each strategy applies the read timeout,
	 * copies until the backend ends its stream, records any failure in errorMessage, and closes
	 * its own streams.
	 */
	private void relayResponse(Socket connection, ServletOutputStream output, int reqType, HttpServletResponse response) {
		StringBuffer log = new StringBuffer();
		
		// START
		if(logEnabled) {
			log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[I][GATEWAY MANAGER][SEND RESPONSE] > START");
			LogFacade.logDebug(log);
			log.setLength(0);
		}
		
		if(reqType == REQ_TYPE_SOCKET) {
			BufferedInputStream reader = null;
			BufferedOutputStream writer = null;		
			
			try {							
				// The timeout applies to each blocking read. A read that waits longer throws
				// SocketTimeoutException, which the catch below records.
				connection.setSoTimeout(timeoutMillis);		
				
				reader = new BufferedInputStream(connection.getInputStream());
				writer = new BufferedOutputStream(output);
				
				byte buffer[] = new byte[BUFFER_SIZE];		
				int size = 0;
				
				// Copying ends only when read returns -1, so the backend must close its side once
				// the reply is complete.
				while ((size = reader.read(buffer, 0, BUFFER_SIZE)) != -1) {		
					writer.write(buffer, 0, size);		
				}
				
			} catch(Exception ex) {
				errorMessage = "[SEND RESPONSE]" + NEWLINE + ex.getMessage() + NEWLINE;		
				
				// ERROR
				if(logEnabled) {
					log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[E][GATEWAY MANAGER][SEND RESPONSE] > EXCEPTION : REQTYPE[" + reqType + "] - " + ex.getMessage());
					LogFacade.logDebug(log);
					log.setLength(0);
				}
			} finally {
				if (reader != null) {		
					try {		
						reader.close();		
					} catch (Exception ex) {}
				}
				
				if (writer != null) {		
					try {		
						writer.close();		
					} catch (Exception ex) {}
				}		
			} // end try
		} else if(reqType == REQ_TYPE_XML) { // XML			
			BufferedReader reader = null;
			BufferedWriter writer = null;
			
			BufferedInputStream inputStream = null;
			BufferedOutputStream outputStream = null;
			
			
			try {
				connection.setSoTimeout(timeoutMillis);			// set timeout		
				
				// In gzip mode the compressed bytes are copied raw. Otherwise the reply is decoded
				// from UTF-8 and re-encoded as UTF-8, one character buffer at a time.
				if(contentEncoding.equals("gzip")) {
					inputStream = new BufferedInputStream(connection.getInputStream());
					outputStream = new BufferedOutputStream(output);
								
					byte buffer[] = new byte[BUFFER_SIZE];		
					int size = 0;
					
					while ((size = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {		
						outputStream.write(buffer, 0, size);		
					}
				} else {
					
					char buffer[] = new char[BUFFER_SIZE];
					int size = 0;
					
					reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
					writer = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
					
					while ((size = reader.read(buffer, 0, BUFFER_SIZE)) != -1) {				
						writer.write(buffer, 0, size);			
					}
				}
			} catch(Exception ex) {
				errorMessage = "[SEND RESPONSE]" + NEWLINE + ex.getMessage() + NEWLINE;		
				
				// ERROR
				if(logEnabled) {
					log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[E][GATEWAY MANAGER][SEND RESPONSE] > EXCEPTION : REQTYPE[" + reqType + "] - " + ex.getMessage());
					LogFacade.logDebug(log);
					log.setLength(0);
				}
		
			} finally {
				
				// Closing the writer flushes whatever is still buffered into the servlet stream,
				// so data stays incomplete until these closes run.
				if (reader != null) {		
					try {		
						reader.close();		
					} catch (Exception ex) {}
				}
								
				if (writer != null) {		
					try {		
						writer.close();		
					} catch (Exception ex) {}
				}		
				
				
				if (inputStream != null) {		
					try {		
						inputStream.close();		
					} catch (Exception ex) {}
				}
				
				
				if (outputStream != null) {		
					try {		
						outputStream.close();		
					} catch (Exception ex) {}
				}		
				
			} // end try			
		} else if (reqType == REQ_TYPE_PDF || reqType == REQ_TYPE_IMAGE || reqType == REQ_TYPE_PNG ) {
			BufferedInputStream reader = null;
			BufferedOutputStream writer = null;
			
			try {
				connection.setSoTimeout(timeoutMillis);			// set timeout		
				
				reader = new BufferedInputStream(connection.getInputStream());
				writer = new BufferedOutputStream(output);
				
				// A PDF reply is preceded by 4 header bytes, which are either written back into
				// the body or read as the content length.
				if(reqType == REQ_TYPE_PDF) {
					
					byte cslen[] = new byte[4];		
					reader.read(cslen, 0, 4);
					
					if(new String(cslen).equals("")) {
						writer.write(cslen, 0, 4);
					} else {
						// ByteBuffer reads big-endian by default, so the header bytes 00 00 10 00
						// give a Content-Length of 4096.
						int contentLength = ByteBuffer.wrap(cslen).getInt();
						response.setContentLength(contentLength);
					}					
					
				} else if (reqType == REQ_TYPE_IMAGE) {
					// 앞에 6 바이트...
					byte imghdr[] = new byte[6];		
					// An image reply may start with the 6-byte "%IMAGE" marker followed by a
					// 4-byte big-endian length. Without the marker, those 6 bytes belong to the
					// body.
					reader.read(imghdr, 0, 6);
					
					if(new String(imghdr).equals("%IMAGE")) {
						
						byte cslen[] = new byte[4];		
						reader.read(cslen, 0, 4);
						
						int contentLength = ByteBuffer.wrap(cslen).getInt();
						
						// setting length
						response.setContentLength(contentLength);							
					} else {
						// The 6 bytes already consumed are written first, so the body reaches the
						// client complete.
						writer.write(imghdr, 0, 6);
					}
				}
						
				byte buffer[] = new byte[BUFFER_SIZE];		
				int size = 0;
				
				// Copies the rest of the body after any header bytes have been consumed or written
				// back.
				while ((size = reader.read(buffer, 0, BUFFER_SIZE)) != -1) {		
					writer.write(buffer, 0, size);		
				}
				
			} catch(Exception ex) {
				errorMessage = "[SEND RESPONSE]" + NEWLINE + ex.getMessage() + NEWLINE;		
				
				// ERROR
				if(logEnabled) {
					log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[E][GATEWAY MANAGER][SEND RESPONSE] > EXCEPTION : REQTYPE[" + reqType + "] - " + ex.getMessage());
					LogFacade.logDebug(log);
					log.setLength(0);
				}
			} finally {
				
				if (reader != null) {		
					try {		
						reader.close();		
					} catch (Exception ex) {}
				}
				
				if (writer != null) {		
					try {		
						writer.close();		
					} catch (Exception ex) {}
				}		
			} // end try
		} else {
			
			BufferedInputStream reader = null;
			BufferedOutputStream writer = null;
			
			try {
				connection.setSoTimeout(timeoutMillis);			// set timeout		
				
				reader = new BufferedInputStream(connection.getInputStream());
				writer = new BufferedOutputStream(output);
			
				byte buffer[] = new byte[BUFFER_SIZE];		
				int size = 0;
				
				while ((size = reader.read(buffer, 0, BUFFER_SIZE)) != -1) {		
					writer.write(buffer, 0, size);		
					
					// For FLUSH and END requests, each chunk is flushed as it arrives. Otherwise
					// BufferedOutputStream holds up to 8192 bytes before the client sees anything.
					if(reqType == REQ_TYPE_FLUSH || reqType ==  REQ_TYPE_END) {
						writer.flush();
					}
				}				
				
			} catch(Exception ex) {
				errorMessage = "[SEND RESPONSE]" + NEWLINE + ex.getMessage() + NEWLINE;
				// ERROR
				if(logEnabled) {
					log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[E][GATEWAY MANAGER][SEND RESPONSE] > EXCEPTION : REQTYPE[" + reqType + "] - " + ex.getMessage());
					LogFacade.logDebug(log);
					log.setLength(0);
				}
			} finally {
				
				if (reader != null) {		
					try {		
						reader.close();		
					} catch (Exception ex) {}
				}
				
				if (writer != null) {		
					try {		
						writer.close();		
					} catch (Exception ex) {}
				}		
			} // end try			
		}
	
		// END
		if(logEnabled) {
			log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[I][GATEWAY MANAGER][SEND RESPONSE] > END");
			LogFacade.logDebug(log);
			log.setLength(0);
		}
	}

	/**
	 * Only the first value of each parameter is used, and each name is upper-cased before it is
	 * appended. Values are URL-decoded, and a value that fails to decode is kept raw.
	 */
	public final StringBuffer collectParams(HttpServletRequest request) {
		Map paramMap = request.getParameterMap();
		
		Set key = paramMap.keySet();
		Iterator iterator = key.iterator();
		
		StringBuffer log = new StringBuffer();
		StringBuffer requestString = new StringBuffer();		
		String reqType = "";
			
		while (iterator.hasNext()) {
			String strKey = (String) iterator.next();
			String value = StrUtil.nullToEmpty(((String[]) paramMap.get(strKey))[0]);
			try { value = URLDecoder.decode(value, "UTF-8"); } catch (Exception ex) {}
			
			if (strKey.compareToIgnoreCase(KEY_REQ_TYPE) == 0) {
				int reqCode = -1;
				// value에 #이 포함되어 있다면...
				if(value.indexOf('#')  > 0) {
					String[] arrReqCode = value.split("#");
					
					try { reqCode = Integer.parseInt(StrUtil.nullToEmpty(arrReqCode[0])); } catch (Exception ex) {}
					
					// For example, "91#3" is written as REQTYPE 91 and PAGENUM 3, and an
					// unparsable page becomes 0. The continue skips the reqType capture below, so
					// list requests never trigger the request logging.
					if(reqCode == REQ_TYPE_LIST) {
						int pageNum = 0;						
						// #을 기준으로..
						try { pageNum = Integer.parseInt(StrUtil.nullToEmpty(arrReqCode[1])); } catch (Exception ex) {}
						
						appendParam(requestString, KEY_REQ_TYPE, ""+reqCode);
						appendParam(requestString, KEY_PAGE_NUM, ""+pageNum);
						continue;
					} else {						
						// For other codes the full value is kept, suffix included. For example,
						// "0#x" is sent as "0#x".
						appendParam(requestString, KEY_REQ_TYPE, value);						
					}
				} else {
					appendParam(requestString, KEY_REQ_TYPE, value);					
				}
			} else {
				String upperKey = strKey.toUpperCase();
				if (isServerSetKey(upperKey)) {
					continue;
				}
				appendParam(requestString, upperKey, value);
			}
		
			// The reqType captured here only drives logging: per-parameter request logging happens
			// only for "0", the XML code.
			if (strKey.toUpperCase().equals(KEY_REQ_TYPE)) {
				reqType = value;
			}
		}
		
		// 요청값에 대한 디버그 로깅
		if(logEnabled && detailLog && requestLog) {
			if(reqType.equals("0")) {
				Iterator iterator2 = key.iterator();
				
				while (iterator2.hasNext()) {
					String strKey = (String) iterator2.next();
					String value = StrUtil.nullToEmpty(((String[]) paramMap.get(strKey))[0]);
					try { value = URLDecoder.decode(value, "UTF-8"); } catch (Exception ex) {}
					
					log.append(LogFacade.formatPrefix(logId, LOG_TAG)).append("[I][GATEWAY MANAGER][REQUEST INFO] > " + strKey.toUpperCase() + " : " + value);
					LogFacade.logDebug(log);
					log.setLength(0);
				}
			}
		}
		
		return requestString;
	}
	
	// responseData 에서 서버가 직접 설정하는 항목
	private boolean isServerSetKey(String key) {
		// Matches exactly the upper-cased keys that responseData appends itself. REQTYPE and
		// PAGENUM are not in the list and pass through collectParams.
		return KEY_CLIENT_ADDR.equals(key)
				|| KEY_CLIENT_AGENT.equals(key)
				|| KEY_IMAGE_ID.equals(key)
				|| KEY_SERVICE_ID.equals(key)
				|| KEY_URF_TYPE.equals(key)
				|| KEY_SESSION.equals(key)
				|| KEY_LOG_ID.equals(key);
	}
	
	/**
	 * Each parameter is written as PARAM_OPEN, then the name, then PARAM_CLOSE, then the value,
	 * with nothing between consecutive parameters.
	 */
	private void appendParam(StringBuffer sb, String name, String value) {
		sb.append(ProtocolConstants.Delimiter.PARAM_OPEN)
			.append(name)
			.append(ProtocolConstants.Delimiter.PARAM_CLOSE)
			.append(value);
	}
	
	// EXPORT SEQ
	private static synchronized long nextExportSeq() {
		// The counter wraps before it can overflow. Once MAX_VALUE - 1 has been returned, the
		// counter holds MAX_VALUE, and the next call resets it and returns 0, so MAX_VALUE itself
		// is never handed out.
		if (exportSeqCounter > Long.MAX_VALUE - 1) {
			exportSeqCounter = 0;
		}
		return exportSeqCounter++;
	}
	
	// 메소드 외부에서 사용할 변수 입니다.
	public final String getErrorMessage() {
		// Holds the error text left by the latest responseData call on this instance; empty means
		// success.
		return errorMessage;
	}
	
	private void setCharset(HttpServletResponse response, String charset) {
    }
	
	private boolean isValidFileName(String fileName) {
		boolean result = true;
		
		// Every entry is checked without stopping early. An empty name contains none of the
		// characters and passes.
		for(int i = 0; i < INVALID_CHARS.length; i++) {
			if(fileName.indexOf(INVALID_CHARS[i]) != -1) {
				result = false;
			}
		}
		
		return result;
	}
}
