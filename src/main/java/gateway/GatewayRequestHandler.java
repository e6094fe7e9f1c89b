/*
 * Relays one HTTP request to a backend socket service and streams the service's reply back to the
 * HTTP client. responseData drives each step. It reads and checks reqtype, turns the query
 * parameters into one delimited request string through collectParams and appendField, and sets
 * response headers by request type. It then opens a socket to the requested, default or first
 * reachable listed service and adds the gateway's own fields plus an end marker. Finally
 * sendRequest writes the string and sendResponse copies the reply into the servlet output. Every
 * step reports trouble through the shared instance field errorMessage; responseData returns true
 * only when that field is empty at the end. Export ids come from one static counter shared by all
 * handlers.
 */
package gateway;

import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.ByteUtil;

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

import com.quadebex.service.ProtocolConstants;
import com.quadebex.service.ServiceUtils;
import report.config.ServerDefinition;
import report.config.ServiceInfo;
import serverconfig.ConfigHolder;

/**
 * <pre>
 * 서비스 명			: {@link GatewayRequestHandler}
 * 서비스 설명			: gateway server 요청 처리 기능 class
 * </pre>
 */
public class GatewayRequestHandler implements ServerMarker, ConfigHolder
{
	/**
	 * Size of each read in the reply copy loops of sendResponse; a fresh array of this size is
	 * made for every chunk.
	 */
	private final int				BUFFER_SIZE			= 8192;
	
	/**
	 * Field names the gateway itself writes into the service request; isGatewayField drops client
	 * parameters with these names so each one reaches the service only once, with the gateway's
	 * value.
	 */
	private final String			CLIENT_ADDR_KEY		= "CLIENTADDR";		// CLIENT ADDRESS KEY
	private final String			CLIENT_AGENT_KEY	= "CLIENTAGENT";	// CLIENT USER AGENT
	private final String			IMAGE_ID_KEY		= "IMAGEID";		// URIF IMAGE ID KEY
	private final String			SERVICE_ID_KEY		= "SERVICEID";		// URIF SERVICE ID KEY
	private final String			URF_TYPE_KEY		= "URFTYPE";		// URIF ENCODING KEY
	private final String			SESSION_KEY			= "SESSION";		// CLIENT SESSION KEY
	private final String			PAGE_NUM_KEY		= "PAGENUM";		// REPORT PAGE KEY
	private final String			REQ_TYPE_KEY		= "REQTYPE";		// CLIENT REQUEST TYPE KEY
	private final String			LOG_ID_KEY			= "LOGID";			// UBIGATE LOG ID KEY
	
	/**
	 * Request type codes, matched against the first '#'-separated piece of the reqtype parameter;
	 * any code missing from the list checked in responseData becomes REQ_NONE and is rejected.
	 */
	private final int				REQ_NONE			= -1;	// INVALID TYPE
	private final int				REQ_XML				= 0;	// XML TYPE
	private final int				REQ_PDF				= 2;	// PDF TYPE
	private final int				REQ_PNG				= 3;	// PNG TYPE
	private final int				REQ_PNG_ALT			= 10;	// PNG TYPE
	private final int				REQ_DOWNLOAD		= 11;	// DOWNLOAD TYPE
	private final int				REQ_CELL			= 12;	// CELL TYPE
	private final int				REQ_CELL_ALT		= 13;	// CELL TYPE
	private final int				REQ_DOWNLOAD_14		= 14;	// DOWNLOAD TYPE
	private final int				REQ_DOWNLOAD_15		= 15;	// DOWNLOAD TYPE
	private final int				REQ_DOWNLOAD_16		= 16;	// DOWNLOAD TYPE
	private final int				REQ_DOWNLOAD_17		= 17;	// DOWNLOAD TYPE
	private final int				REQ_DOWNLOAD_18		= 18;	// DOWNLOAD TYPE
	private final int				REQ_CELL_19			= 19;	// CELL DOWNLOAD TYPE
	private final int				REQ_TABLE			= 91;	// TABLE TYPE
	private final int				REQ_SVG				= 92;	// SVG TYPE
	private final int				REQ_FLUSH_93		= 93;	// FLUSH TYPE
	private final int				REQ_JRF				= 94;	// JRF TYPE
	private final int				REQ_FLUSH_99		= 99;	// FLUSH TYPE
	private final int				REQ_STREAM			= 1;	// STREAM TYPE
	
	/**
	 * Default service address and port; the constructor replaces them from the service config when
	 * one exists, and they are used when the request names the default id or no id.
	 */
	private String					host				= null;	// UBISERVICE ADDRESS
	private int						port				= 16996;// UBISERVICE PORT
	
	private String					defaultServiceId	= "";	// 기본 UBISERVICE ID
	private String					contentEncoding		= "normal";		// UBISERVICE RESPONSE ENCODING TYPE
	/**
	 * Passed to Socket.setSoTimeout before each reply is read, so it is in milliseconds; a read
	 * that blocks longer ends the copy with a timeout exception, recorded in errorMessage.
	 */
	private int						soTimeout			= 1800000;		// SOCKET TIMEOUT
	
	/**
	 * Ids a request may name besides the default one; they are also tried in order as fallbacks
	 * when no id was given and the default connection failed.
	 */
	private String[]				serviceIds			= null;	// UBISERVICE ID ARRAY
	
	/**
	 * Holds either a "code#text" value such as "ER0092#Invalid request type." for checks and
	 * connection errors, or a "[SEND REQUEST]"/"[SEND RESPONSE]" text for I/O failures;
	 * responseData turns it into its boolean result.
	 */
	private String					errorMessage		= "";	// ERROR MESSAGE
	
	private String					lastSplit			= "";
	
	private ServerConfig			serverConfig;
	/** 유비리포트 서비스 정보 */
	private ServiceInfo				serviceInfo			= null;	// 유비서비스 정보
	
	/** 로그 기록 여부 */
	private boolean					logEnabled			= false;	// 로그 기록 여부
	/** 상세 로그 기록 여부 */
	private boolean					detailLogEnabled	= false;	// 상세 로그 기록 여부
	/** 요청 정보 로그 기록 여부 */
	private boolean					traceEnabled		= false;	// 요청 정보 로그 기록 여부
	
	/**
	 * Used both as the log prefix and as the value of the LOGID field sent to the service.
	 */
	private String					gatewayName			= "";	// 로그용 GATEWAY NAME
	private final String			gateTag				= "GATE";	// 유비게이트 로그용 태그
	
	/**
	 * Shared by every handler in the process; only nextSequence reads or changes it, under the
	 * class lock.
	 */
	private static long sequence	= 0;
	
	/**
	 * 내보내기 파일명에 허용하지 않는 문자
	 */
	private final String[] forbiddenChars = { "/", "\\", ":", "*", "?", "<", ">", "|" };

	/**
	 * 기능 : 처리기능 생성자
	 * 목적 : 전달받은 config 정보로 기능 초기화
	 * @param serverConfig
	 * @param gatewayName
	 */
	public GatewayRequestHandler(final ServerConfig serverConfig, final String gatewayName)
	{
		super();
		// value setting
		this.serverConfig = serverConfig;
		// When the settings hold no service config, the defaults above stay in place and every
		// responseData call stops early with ER0090.
		this.serviceInfo = this.serverConfig.getSettings().getServiceConfig();
		if(this.serviceInfo != null)
		{
			this.defaultServiceId = this.serviceInfo.getDefaultKey();
			this.host = this.serviceInfo.getDefaultIp();
			this.port = this.serviceInfo.getDefaultPort();
			this.contentEncoding = this.serviceInfo.getUrfType();
			this.soTimeout = this.serviceInfo.getConnectionTime();
			this.serviceIds = this.serviceInfo.getKeys();
		}
		// logEnabled gates all logging except the ER0090 message; detailLogEnabled adds per-step
		// detail, and traceEnabled together with both adds the per-parameter dump in
		// collectParams.
		this.logEnabled = this.serverConfig.getSettings().getLogConfig().isUseLog();
		this.detailLogEnabled = this.serverConfig.getSettings().getLogConfig().isUseDebug();
		this.traceEnabled = this.serverConfig.getSettings().getLogConfig().isUseDetail();
		
		this.gatewayName = gatewayName;
	}

	/**
	 * 기능 : 유비서비스 연동 기능
	 * 목적 : 클라이언트에서 요청한 REQTYPE에 따라 유비서비스로 요청 정보를 전송하고 응답을 받는다
	 */
	@SneakyThrows
	public final boolean responseData(HttpServletRequest request, HttpServletResponse response)
	{
		// log
		StringBuffer sb = new StringBuffer();
		
		// step1. 파라메터 수집
		if(this.logEnabled)
		{
			sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag)).append("[I][GATEWAY MANAGER] > START");
			LogFacade.logDebug(sb);
			sb.setLength(0);
		}
		
		// Nothing can be reached without service config, so the call ends before reading any
		// parameter; this error line is written even when logEnabled is off.
		if(this.serviceInfo == null)
		{
			this.errorMessage = "ER0090#No registered UbiService information.";
			sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag))
					.append("[E][GATEWAY MANAGER] > ERROR : " + this.errorMessage);
			LogFacade.logDebug(sb);
			sb.setLength(0);
			if(this.logEnabled)
			{
				sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag)).append("[I][GATEWAY MANAGER] > END");
				LogFacade.logDebug(sb);
				sb.setLength(0);
			}
			return false;
		}
		
		// 클라이언트 파라메터 수집
		StringBuffer params = this.collectParams(request);
		
		// pageNumber keeps -1 as the "no usable page" marker that the REQ_TABLE check below looks
		// for.
		int requestType = this.REQ_NONE, pageNumber = -1;
		int emptyQueue = 1;
		
		/* 클라이언트의 요청 유형 파악 */
		String reqType = request.getParameter("reqtype");
		
		if(this.logEnabled)
		{
			if(this.detailLogEnabled)
			{
				sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag))
						.append("[I][GATEWAY MANAGER] > REQUEST TYPE : " + reqType);
				LogFacade.logDebug(sb);
				sb.setLength(0);
			}
		}
		
		if(StrUtil.isEmpty(reqType))
		{
			requestType = this.REQ_NONE;
		}
		else
		{
			// A reqtype of "91#3" splits into type 91 and page 3; a first piece that is not a
			// number leaves REQ_NONE, which the whitelist check turns into ER0092.
			final String[] reqParms = URLDecoder.decode(reqType, "UTF-8").split("#");
			
			try
			{
				requestType = Integer.parseInt(StrUtil.nullToEmpty(reqParms[0]));
			}
			catch (Exception e)
			{
			}
			
			// A table request must carry its page after '#'; for plain "91" the missing second
			// piece throws, the catch leaves pageNumber at -1, and the request fails with ER0091
			// before any connection is made.
			if(requestType == REQ_TABLE)
			{
				try
				{
					pageNumber = Integer.parseInt(StrUtil.nullToEmpty(reqParms[1]));
				}
				catch (Exception e)
				{
				}
				if(pageNumber == -1) // invalid page number
				{
					this.errorMessage = "ER0091#Invalid page number.";
					
					if(this.logEnabled)
					{
						sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag))
								.append("[E][GATEWAY MANAGER] > ERROR : " + this.errorMessage).append(NEW_LINE);
						sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag))
								.append("[I][GATEWAY MANAGER] > END");
						LogFacade.logDebug(sb);
						sb.setLength(0);
					}
					
					return false;
				}
			}
		}
		
		// Whitelist of accepted codes; anything else, including a number that parsed fine, falls
		// to REQ_NONE.
		if(requestType != REQ_XML && requestType != REQ_PDF && requestType != REQ_PNG && requestType != REQ_PNG_ALT
				&& requestType != REQ_DOWNLOAD && requestType != REQ_CELL && requestType != REQ_CELL_ALT
				&& requestType != REQ_DOWNLOAD_14 && requestType != REQ_DOWNLOAD_15
				&& requestType != REQ_DOWNLOAD_17 && requestType != REQ_DOWNLOAD_16
				&& requestType != REQ_DOWNLOAD_18 && requestType != REQ_CELL_19 && requestType != REQ_TABLE
				&& requestType != REQ_FLUSH_93 && requestType != REQ_JRF && requestType != REQ_FLUSH_99
				&& requestType != REQ_STREAM)
		{
			requestType = this.REQ_NONE;
		}
		
		// check request type
		if(requestType == this.REQ_NONE)
		{
			this.errorMessage = "ER0092#Invalid request type.";
			
			if(this.logEnabled)
			{
				sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag))
						.append("[E][GATEWAY MANAGER] > ERROR : " + this.errorMessage).append(NEW_LINE);
				sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag)).append("[I][GATEWAY MANAGER] > END");
				LogFacade.logDebug(sb);
				sb.setLength(0);
			}
			
			return false;
		}
		
		// reqSubType
		String reqSubType = StrUtil.nullToEmpty(request.getParameter("reqsubtype"));
		// jrfFile
		String jrfFile = StrUtil.nullToEmpty(request.getParameter("jrffile"));
		// imageId
		String imageId = StrUtil.nullToEmpty(request.getParameter("imageid"));
		// serviceId
		String serviceId = StrUtil.nullToEmpty(request.getParameter("serviceid"));
		// fileName
		String fileName = StrUtil.nullToEmpty(request.getParameter("reporttitle"));
		// fileCookieNo
		String fileCookieNo = StrUtil.nullToEmpty(request.getParameter("filecookieno"));
		// sessionFlag
		String sessionFlag = StrUtil.nullToEmpty(request.getParameter(""));
		// exportFileName
		String exportFileName = StrUtil.nullToEmpty(request.getParameter("exportfilename"));
		
		/* 내보내기 Id */
		String exportSeq = "";
		// An XML request always gets an export id. When the client sent none, the next counter
		// value is put right after the EXPORTSEQ marker, and the marker is appended first if
		// collectParams did not emit one. For example, with the marker absent and counter 7,
		// params ends with the marker followed by "7", and the same "7" goes out in the exportseq
		// header.
		if(requestType == REQ_XML)
		{
			exportSeq = StrUtil.nullToEmpty(request.getParameter("exportseq")); // 웹 클라이언트에서 받은 내보내기 id
			if(exportSeq.equals("")) // exportseq가 없을 경우 set
			{
				exportSeq = "" + this.nextSequence();
				final String ptt = ProtocolConstants.Delimiter.PARAM_OPEN + "EXPORTSEQ" + ProtocolConstants.Delimiter.PARAM_CLOSE;
				int index = params.indexOf(ptt);
				if(index < 0) // exportseq 파라메터가 없으면 필드를 추가
					index = params.append(ptt).length() - ptt.length();
				// 서비스 핸들러로 내보내기 id전달
				params.replace(index, index + ptt.length(), ptt + exportSeq);
			}
		}
		else
		{
			// Other types pass the client's exportseq through only as the response header; the
			// counter is not used.
			exportSeq = StrUtil.nullToEmpty(request.getParameter("exportseq"));
		}
		
		// decode querystring elements
		reqSubType = URLDecoder.decode(reqSubType, "UTF-8");
		jrfFile = URLDecoder.decode(jrfFile, "UTF-8");
		imageId = URLDecoder.decode(imageId, "UTF-8");
		serviceId = URLDecoder.decode(serviceId, "UTF-8");
		fileName = URLDecoder.decode(fileName, "UTF-8");
		fileCookieNo = URLDecoder.decode(fileCookieNo, "UTF-8");
		sessionFlag = URLDecoder.decode(sessionFlag, "UTF-8");
		exportFileName = URLDecoder.decode(exportFileName, "UTF-8");
		String tmpFileName = "";
		// The download name is the reporttitle when given, otherwise the jrffile value passed
		// through ServiceUtils.withoutExtension; URLEncoder then encodes it, so "Q1 report"
		// becomes "Q1+report".
		if(!fileName.equals(""))
		{
			tmpFileName = fileName;
		}
		else
		{
			tmpFileName = ServiceUtils.withoutExtension(jrfFile);
		}
		String encodedFileName = URLEncoder.encode(tmpFileName, "UTF-8");
		
		// exportseq is listed in Expose-Headers so browser scripts can read the header set just
		// before the reply body is written.
		response.setHeader("Access-Control-Allow-Origin", "*");
		response.setHeader("Access-Control-Allow-Headers", "origin, x-requested-with, content-type, accept");
		response.setHeader("Access-Control-Allow-Credentials", "true");
		response.setHeader("Access-Control-Expose-Headers", "exportseq");
		
		/* 클라이언트의 요청 유형에 따라 응답 header 설정 */
		if(requestType == REQ_XML)
		{
			// reqType = 0
			response.setContentType("text/xml; charset=UTF-8");
			
			// The gateway does not compress anything itself: it sends URFTYPE to the service and,
			// in gzip mode, copies the reply bytes unchanged in sendResponse, so this header only
			// labels what the service returns.
			if(this.contentEncoding.equals("gzip"))
			{
				response.setHeader("Content-Encoding", "gzip");
			}
		}
		else if(requestType == REQ_TABLE)
		{
			// reqType = 91
			response.setContentType("text/xml; charset=UTF-8");
			
			if(this.contentEncoding.equals("gzip"))
			{
				response.setHeader("Content-Encoding", "gzip");
			}
		}
		else if(requestType == REQ_PDF)
		{
			// reqType = 2
			response.setContentType("application/pdf");
		}
		else if(requestType == REQ_PNG || requestType == REQ_PNG_ALT)
		{
			// reqType = 3 || 10
			response.setContentType("image/png");
		}
		else if(requestType == REQ_DOWNLOAD)
		{
			// reqType = 11
			this.applyCharset(response, "UTF-8");
			response.setContentType("application/octet-stream");
			// Only type 11 adds ".pdf" to the attachment name; types 14 to 18 use the encoded name
			// with no extension.
			response.setHeader("Content-Disposition", "attachment; filename=\"" + encodedFileName + ".pdf" + "\";");
		}
		else if(requestType == REQ_DOWNLOAD_14)
		{
			// reqType = 14
			this.applyCharset(response, "UTF-8");
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition",
					"attachment; filename=\"" + encodedFileName + "" + "\";");
		}
		else if(requestType == REQ_DOWNLOAD_15)
		{
			this.applyCharset(response, "UTF-8");
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition",
					"attachment; filename=\"" + encodedFileName + "" + "\";");
		}
		else if(requestType == REQ_DOWNLOAD_17)
		{
			this.applyCharset(response, "UTF-8");
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition",
					"attachment; filename=\"" + encodedFileName + "" + "\";");
		}
		else if(requestType == REQ_DOWNLOAD_16)
		{
			this.applyCharset(response, "UTF-8");
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition",
					"attachment; filename=\"" + encodedFileName + "" + "\";");
		}
		else if(requestType == REQ_DOWNLOAD_18)
		{
			this.applyCharset(response, "UTF-8");
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition",
					"attachment; filename=\"" + encodedFileName + "" + "\";");
		}
		else if(requestType == REQ_CELL || requestType == REQ_CELL_ALT || requestType == REQ_CELL_19)
		{
			// reqType = 12|13|19
			this.applyCharset(response, "UTF-8");
			response.setContentType("application/octet-stream");
			// Type 19 gets a ".cell" name and is then handled as REQ_CELL here. The REQTYPE field
			// already built by collectParams still carries 19, so only the local dispatch in
			// sendResponse sees the change.
			if(requestType == REQ_CELL_19) {
				requestType = REQ_CELL;
				response.setHeader("Content-Disposition",
						"attachment; filename=\"" + encodedFileName + ".cell" + "\";");
			} else {
				response.setHeader("Content-Disposition", "attachment; filename=\"" + encodedFileName + "" + "\";");
			}
		}
		else if(requestType == REQ_JRF)
		{
			// The export name must contain none of the forbidden characters; otherwise the call
			// fails with ER0093 before any socket is opened and no body is written.
			boolean isValidParam = this.hasNoForbiddenChars(exportFileName);
			
			if(!isValidParam) {
				response.setContentType("text/xml; charset=UTF-8");
				this.errorMessage = "ER0093#Invalid export file name.";
	
				if(this.logEnabled)
				{
					sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag))
							.append("[E][GATEWAY MANAGER] > ERROR : " + this.errorMessage).append(NEW_LINE);
					sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag)).append("[I][GATEWAY MANAGER] > END");
					LogFacade.logDebug(sb);
					sb.setLength(0);
				}
				
				return false;
			}

			// fileExt is whatever trails the part that withoutExtension keeps, so the chosen base
			// name can be swapped while the original extension is kept.
			String fileExt = exportFileName.substring(ServiceUtils.withoutExtension(exportFileName).length());

			String newFileName = exportFileName;
			// Sub-type 19 forces ".cell". With exportfilename "data.xls" and no title the name
			// becomes "data.cell"; with title "Sales" it becomes "Sales.cell".
			if("19".equals(reqSubType))
			{
				fileExt = ".cell";
			}

			if(!fileName.equals(""))
			{
				newFileName = fileName + fileExt;
			}
			else if(".cell".equals(fileExt))
			{
				newFileName = ServiceUtils.withoutExtension(exportFileName) + fileExt;
			}

			// Sub-type 2 is sent as inline PDF with no attachment header; every other sub-type is
			// sent as a download named by newFileName.
			if("2".equals(reqSubType))
			{
				response.setContentType("application/pdf");
			}
			else
			{
				String fileNameUtf8 = URLEncoder.encode(newFileName, "UTF-8");
				this.applyCharset(response, "UTF-8");
				response.setContentType("application/octet-stream");
				response.setHeader("Content-Disposition", "attachment; filename=\"" + fileNameUtf8 + "\";");
			}
		}
		
		/* par1: Service ID */
		Socket socket = null;
		// Records that the client named a service. The fallback loop below runs only when it did
		// not, so an explicit id that fails is never replaced by another service.
		boolean serviceIdContained = false;
		
		try
		{
			if(!serviceId.equals(""))
			{
				serviceIdContained = true;
				// A non-default id must appear in serviceIds; an unknown id leaves socket null,
				// which later ends in ER0094 without trying any other service.
				if(!serviceId.equals(this.defaultServiceId))
				{
					boolean srvIdExist = false;
					for(int i = 0; i < this.serviceIds.length; i++)
					{
						if(this.serviceIds[i].equals(serviceId))
						{
							srvIdExist = true;
							break;
						}
					}
					
					if(srvIdExist)
					{
						socket = new Socket(this.serviceInfo.getServiceIp(serviceId),
								this.serviceInfo.getServicePort(serviceId));
						if(this.logEnabled && this.detailLogEnabled)
						{
							sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag))
									.append("[I][GATEWAY MANAGER] > UBISERVICE ID : " + serviceId + "( "
											+ this.serviceInfo.getServiceIp(serviceId) + "," + this.serviceInfo
											.getServicePort(serviceId) + " )");
							LogFacade.logDebug(sb);
							sb.setLength(0);
						}
					}
				}
				else
				{
					socket = new Socket(this.host, this.port);
					if(this.logEnabled && this.detailLogEnabled)
					{
						sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag))
								.append("[I][GATEWAY MANAGER] > UBISERVICE ID : " + serviceId + "( " + this.host
										+ "," + this.port + " )");
						LogFacade.logDebug(sb);
						sb.setLength(0);
					}
				}
			}
			else
			{
				// Without an id the default is used and stored, so the SERVICEID field sent later
				// names the default service.
				serviceId = this.defaultServiceId;
				socket = new Socket(this.host, this.port);
			}
		}
		catch (Exception e)
		{
			// A connect failure is not recorded here; the socket == null checks that follow decide
			// the ER0094 outcome.
			this.errorMessage = "";
			
			if(this.logEnabled)
			{
				sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag)).append(
						"[E][GATEWAY MANAGER] > UBISERVICE CONNECT EXCEPTION : [" + this.host + "][" + this.port
								+ "] - " + e.getMessage());
				LogFacade.logDebug(sb);
				sb.setLength(0);
			}
		}
		
		// 요청에 서비스 아이디가 없고 기본 서비스 연결에 실패한 경우 등록된 서비스 목록으로 연결을 시도한다
		if(!serviceIdContained && socket == null && this.serviceIds != null && this.serviceIds.length > 0)
		{
			for(int i = 0; i < this.serviceIds.length; i++)
			{
				try
				{
					if(i >= this.serviceIds.length)
					{
						break;
					}
					
					final String sid = this.serviceIds[i];
					// Ids that have no server definition are skipped without trying a connection.
					final ServerDefinition srvDef = this.serviceInfo.getService(sid);
					
					if(srvDef != null)
					{
						if(this.logEnabled && this.detailLogEnabled)
						{
							sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag))
									.append("[I][GATEWAY MANAGER] > EXTRA UBISERVICE - IP : " + srvDef.getIp() + ", PORT : "
											+ srvDef.getPort());
							LogFacade.logDebug(sb);
							sb.setLength(0);
						}
						
						socket = new Socket(srvDef.getIp(), srvDef.getPort());
						
						// 연결 되었을 경우에는 해당 소켓과 ubiservice id를 저장한다
						if(socket != null)
						{
							serviceId = this.serviceIds[i];
							break;
						}
					}
				}
				catch (Exception e)
				{
					this.errorMessage = "";
					if(this.logEnabled)
					{
						sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag)).append(
								"[E][GATEWAY MANAGER] > EXTRA UBISERVICE CONNECT EXCEPTION : " + e
										.getMessage());
						LogFacade.logDebug(sb);
						sb.setLength(0);
					}
				}
			}
			
			// All fallbacks failed; the else branch at the end sets the same ER0094 message again
			// because socket is still null.
			if(socket == null)
			{
				this.errorMessage = "ER0094#UbiService connect error.";
				
				if(this.logEnabled)
				{
					sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag))
							.append("[E][GATEWAY MANAGER] > UBISERVICE CONNECT ERROR : SOCKET IS NULL");
					LogFacade.logDebug(sb);
					sb.setLength(0);
				}
			}
		}
		
		if(socket != null)
		{
			// getSession(false) never creates a session; only attributes whose class is exactly
			// String are folded into sessionStr and logged, and all others are ignored.
			HttpSession session = request.getSession(false);
			String sessionStr = "";
			String sessionKey = "";
			
			if(session != null)
			{
				Enumeration<String> keys = session.getAttributeNames();
				
				// 문자열 SESSION 값만 전달하고 개별 로그로 출력한다
				boolean first = true;
				while (keys.hasMoreElements())
				{
					sessionKey = keys.nextElement();
					if (session.getAttribute(sessionKey).getClass() == String.class) {
						sessionStr += sessionKey + "" + session.getAttribute(sessionKey).toString()
							+ "" ;

						if (this.logEnabled && this.detailLogEnabled) {
							if (first) {
								first = false;
							} else {
								sb.append(NEW_LINE);
							}
							sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag))
								.append("[I][GATEWAY MANAGER]> SESSION : [" + sessionKey + "]["
										+ session.getAttribute(sessionKey).toString() + "]");
							LogFacade.logDebug(sb);
							sb.setLength(0);
						}
					}
				}
				if (this.logEnabled && this.detailLogEnabled && sb.length() > 0) {
					LogFacade.logDebug(sb);
					sb.setLength(0);
				}
			}
			
			// The gateway fields are appended after the client parameters, and collectParams
			// already removed client copies of these keys. END_OF_REQUEST must stay the last
			// piece, since sendRequest writes the string in one go.
			final String clientAddr = request.getRemoteAddr();
			String clientAgent = request.getHeader("User-Agent");
			
			// 필수 파라메터를 추가한다
			this.appendField(params, this.IMAGE_ID_KEY, imageId);
			this.appendField(params, this.SERVICE_ID_KEY, serviceId);
			this.appendField(params, this.URF_TYPE_KEY, this.contentEncoding);
			this.appendField(params, this.SESSION_KEY, sessionStr);
			this.appendField(params, this.CLIENT_ADDR_KEY, clientAddr);
			this.appendField(params, this.CLIENT_AGENT_KEY, clientAgent);
			this.appendField(params, this.LOG_ID_KEY, this.gatewayName);
			
			// 전송 파라메터 마지막 부분 종료 플래그 설정
			params.append(ProtocolConstants.Delimiter.END_OF_REQUEST);
			
			// With sessionflag "true", an XML request is answered as SVG, overriding the text/xml
			// type set earlier.
			if("true".equals(sessionFlag) && (requestType == REQ_XML || requestType == REQ_SVG))
			{
				response.setContentType("image/svg+xml");
			}
	
			// 응답 데이터 쓰기용
			ServletOutputStream output = response.getOutputStream();
			
			try
			{
				// step2. 유비서비스 메시지 전송
				this.sendRequest(socket, params);
				
				// 내보내기 id 설정
				response.setHeader("exportseq", exportSeq);
				
				// step3. 유비서비스 응답 메시지 처리
				this.sendResponse(socket, output, requestType, response);
			}
			catch (Exception e)
			{
				if(this.logEnabled)
				{
					sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag)).append(
							"[E][GATEWAY MANAGER] > UBISERVICE EXCEUTE EXCEPTION : " + e.getMessage());
					LogFacade.logDebug(sb);
					sb.setLength(0);
				}
			}
			finally
			{
				// Closing the socket also ends its streams; the servlet output is closed here even
				// if a wrapper in sendResponse already closed it, and any close error is ignored.
				if(socket != null) {try{socket.close();socket = null;}catch(Exception e){}}
				if(output != null) {try{output.close();output = null;}catch(Exception e){}}

			}
		}
		else
		{
			this.errorMessage = "ER0094#UbiService connect error.";
			
			if(this.logEnabled)
			{
				sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag)).append(
						"[E][GATEWAY MANAGER] > UBISERVICE CONNECT ERROR");
				LogFacade.logDebug(sb);
				sb.setLength(0);
			}
		}
		
		if(this.logEnabled)
		{
			sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag)).append("[I][GATEWAY MANAGER] > END");
			LogFacade.logDebug(sb);
			sb.setLength(0);
		}
		
		// Errors recorded by sendRequest or sendResponse make the result false even though the
		// request reached the service.
		if(StrUtil.isEmpty(this.errorMessage))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Writes the whole request string as UTF-8 and flushes. The writer is not closed, because
	 * closing a socket's output stream closes the socket before the reply can be read. Failures go
	 * into errorMessage instead of being thrown, so responseData still goes on to sendResponse.
	 */
	private void sendRequest(Socket socket, StringBuffer data)
	{
		StringBuffer sb = new StringBuffer();
		
		if(this.logEnabled)
		{
			sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag))
					.append("[I][GATEWAY MANAGER][SEND REQUEST] > START");
			LogFacade.logDebug(sb);
			sb.setLength(0);
		}
		
		BufferedWriter out = null;
		
		try
		{
			out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			out.write(data.toString());
			out.flush();
		}
		catch (Exception e)
		{
			this.errorMessage = "[SEND REQUEST]" + NEW_LINE + e.getMessage() + NEW_LINE;
			
			if(this.logEnabled)
			{
				sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag)).append(
						"[E][GATEWAY MANAGER][SEND REQUEST] > EXCEPTION : " + e.getMessage());
				LogFacade.logDebug(sb);
				sb.setLength(0);
			}
		}
		
		if(this.logEnabled)
		{
			sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag))
					.append("[I][GATEWAY MANAGER][SEND REQUEST] > END");
			LogFacade.logDebug(sb);
			sb.setLength(0);
		}
	}

	/**
	 * 기능 : 유비서비스 응답 전달
	 * 목적 : 유비서비스의 응답 메시지를 클라이언트로 전달
	 * @param socket - 서버로 연결된 socket 
	 * @param out - 응답 메시지를 전달할 output stream
	 * @param requestType - 클라이언트의 요청 처리 유형
	 * @param resp - 클라이언트 응답
	 */
	private void sendResponse(Socket socket, ServletOutputStream out, int requestType, HttpServletResponse resp)
	{
		// log
		StringBuffer sb = new StringBuffer();
		
		// Picks a copy strategy by request type: raw stream, XML (bytes or text), PDF/PNG with a
		// length prefix, or a generic byte copy that covers downloads, cells, tables, JRF and the
		// flush types.
		if(this.logEnabled)
		{
			sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag))
					.append("[I][GATEWAY MANAGER][SEND RESPONSE] > START");
			LogFacade.logDebug(sb);
			sb.setLength(0);
		}
		
		// Stream type is a plain byte copy until the service closes its side; closing bos in
		// finally also closes the servlet stream beneath it.
		if(requestType == REQ_STREAM)
		{
			BufferedInputStream in = null;
			BufferedOutputStream bos = null;
			
			try
			{
				socket.setSoTimeout(this.soTimeout);
				
				in = new BufferedInputStream(socket.getInputStream());
				bos = new BufferedOutputStream(out);
				int read_data = 0;
				int length = 0;
				byte[] b = null;
				
				while (true)
				{
					b = new byte[this.BUFFER_SIZE];
					read_data = in.read(b, 0, this.BUFFER_SIZE);
					if(read_data != -1)
					{
						length = read_data;
					}
					else
					{
						break;
					}
					bos.write(b, 0, length);
				}
			}
			catch (Exception e)
			{
				this.errorMessage = "[SEND RESPONSE]" + NEW_LINE + e.getMessage() + NEW_LINE;
				
				if(this.logEnabled)
				{
					sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag)).append(
							"[E][GATEWAY MANAGER][SEND RESPONSE] > EXCEPTION : " + "REQTYPE[" + requestType
									+ "] - " + e.getMessage());
					LogFacade.logDebug(sb);
					sb.setLength(0);
				}
			}
			finally
			{
				if(in != null) {try{in.close();in = null;}catch(Exception e){}}
				if(bos != null) {try{bos.close();bos = null;}catch(Exception e){}}
			}
		}
		else if(requestType == REQ_XML)
		{
			BufferedReader ins = null;
			BufferedWriter bos = null;
			BufferedInputStream fi = null;
			BufferedOutputStream fo = null;
			
			try
			{
				socket.setSoTimeout(this.soTimeout);
				
				// In gzip mode the reply is copied as bytes, since decoding compressed data as
				// text would corrupt it; otherwise it is decoded as UTF-8 and written back as
				// UTF-8 in chunks of 8192 characters.
				if(this.contentEncoding.equals("gzip"))
				{
					fi = new BufferedInputStream(socket.getInputStream());
					fo = new BufferedOutputStream(out);
					int read_data = 0;
					int length = 0;
					byte[] b = null;
					
					while (true)
					{
						b = new byte[this.BUFFER_SIZE];
						read_data = fi.read(b, 0, this.BUFFER_SIZE);
						if(read_data != -1)
						{
							length = read_data;
						}
						else
						{
							break;
						}
						fo.write(b, 0, length);
					}
				}
				else
				{
					int read_data = 0;
					int length = 0;
					char[] b = null;
					
					ins = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
					bos = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
					
					while (true)
					{
						b = new char[this.BUFFER_SIZE];
						read_data = ins.read(b, 0, this.BUFFER_SIZE);
						if(read_data != -1)
						{
							length = read_data;
						}
						else
						{
							break;
						}
						bos.write(b, 0, length);
					}
				}
			}
			catch (Exception e)
			{
				this.errorMessage = "[SEND RESPONSE]" + NEW_LINE + e.getMessage() + NEW_LINE;
				
				if(this.logEnabled)
				{
					sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag)).append(
							"[E][GATEWAY MANAGER][SEND RESPONSE] > EXCEPTION : " + "REQTYPE[" + requestType
									+ "] - " + e.getMessage());
					LogFacade.logDebug(sb);
					sb.setLength(0);
				}
			}
			finally
			{
				if(ins != null) {try{ins.close();ins = null;}catch(Exception e){}}
				if(bos != null) {try{bos.close();bos = null;}catch(Exception e){}}
				if(fi != null) {try{fi.close();fi = null;}catch(Exception e){}}
				if(fo != null) {try{fo.close();fo = null;}catch(Exception e){}}
			}
		}
		else if(requestType == REQ_PDF || requestType == REQ_PNG || requestType == REQ_PNG_ALT)
		{
			BufferedInputStream in = null;
			BufferedOutputStream bos = null;
			
			try
			{
				socket.setSoTimeout(this.soTimeout);
				
				in = new BufferedInputStream(socket.getInputStream());
				bos = new BufferedOutputStream(out);
				int read_data = 0;
				int length = 0;
				byte[] b = null;
				
				// for pdf or png request...
				if(requestType == REQ_PDF) // pdf image..
				{
					// A PDF reply starts with 4 bytes: either text beginning "ER0", which is
					// passed on as the start of the body, or a big-endian int used as
					// Content-Length, so bytes 00 00 10 00 give 4096.
					b = new byte[4];
					in.read(b, 0, b.length);
					if(new String(b).startsWith("ER0"))
					{
						// error message..
						bos.write(b, 0, b.length);
					}
					else
					{
						// normal pdf document...
						resp.setContentLength(ByteBuffer.wrap(b).getInt());
					}
				}
				else if(requestType == REQ_PNG) // for %IMAGE
				{
					// Only type 3 reads a header: a 6-byte "%IMAGE" marker followed by a 4-byte
					// length. Other leading bytes are written through as an error body, and type
					// 10 skips this and is copied raw.
					b = new byte[6];
					in.read(b, 0, b.length);
					if(new String(b).equals("%IMAGE")) // normal png image..
					{
						b = new byte[4];
						in.read(b, 0, b.length);
						resp.setContentLength(ByteBuffer.wrap(b).getInt());
					}
					else
					{
						// error message..
						bos.write(b, 0, b.length);
					}
				}
				
				// The rest of the reply, after any header bytes consumed above, is copied to the
				// client unchanged.
				while (true)
				{
					b = new byte[this.BUFFER_SIZE];
					read_data = in.read(b, 0, this.BUFFER_SIZE);
					if(read_data != -1)
					{
						length = read_data;
					}
					else
					{
						break;
					}
					bos.write(b, 0, length);
				}
			}
			catch (Exception e)
			{
				this.errorMessage = "[SEND RESPONSE]" + NEW_LINE + e.getMessage() + NEW_LINE;
				
				if(this.logEnabled)
				{
					sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag)).append(
							"[E][GATEWAY MANAGER][SEND RESPONSE] > EXCEPTION : " + "REQTYPE[" + requestType
									+ "] - " + e.getMessage());
					LogFacade.logDebug(sb);
					sb.setLength(0);
				}
			}
			finally
			{
				if(in != null) {try{in.close();in = null;}catch(Exception e){}}
				if(bos != null) {try{bos.close();bos = null;}catch(Exception e){}}
			}
		}
		else
		{
			BufferedInputStream in = null;
			BufferedOutputStream bos = null;
			
			try
			{
				socket.setSoTimeout(this.soTimeout);
				
				in = new BufferedInputStream(socket.getInputStream());
				bos = new BufferedOutputStream(out);
				int read_data = 0;
				int length = 0;
				byte[] b = null;
				
				while (true)
				{
					b = new byte[this.BUFFER_SIZE];
					read_data = in.read(b, 0, this.BUFFER_SIZE);
					if(read_data != -1)
					{
						length = read_data;
					}
					else
					{
						break;
					}
					bos.write(b, 0, length);
					
					// Types 93 and 99 flush after every chunk so the client receives data as it
					// arrives; the other types leave flushing to the buffer and the final close.
					if(requestType == REQ_FLUSH_93 || requestType == REQ_FLUSH_99)
					{
						bos.flush();
					}
				}
			}
			catch (Exception e)
			{
				this.errorMessage = "[SEND RESPONSE]" + NEW_LINE + e.getMessage() + NEW_LINE;
				
				if(this.logEnabled)
				{
					sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag)).append(
							"[E][GATEWAY MANAGER][SEND RESPONSE] > EXCEPTION : " + "REQTYPE[" + requestType
									+ "] - " + e.getMessage());
					LogFacade.logDebug(sb);
					sb.setLength(0);
				}
			}
			finally
			{
				if(in != null) {try{in.close();in = null;}catch(Exception e){}}
				if(bos != null) {try{bos.close();bos = null;}catch(Exception e){}}
			}
		}
		
		// This end line is logged whatever the outcome, because copy errors are caught inside each
		// branch.
		if(this.logEnabled)
		{
			sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag))
					.append("[I][GATEWAY MANAGER][SEND RESPONSE] > END");
			LogFacade.logDebug(sb);
			sb.setLength(0);
		}
	}
	
	/**
	 * Builds the request string from the query parameters and takes only the first value of each
	 * key. REQTYPE is matched case-insensitively, and "91#5" is split into REQTYPE 91 and PAGENUM
	 * 5. Any other value containing '#' after its first character, such as "0#x", is sent whole.
	 * Other keys are uppercased, and gateway-owned keys are dropped.
	 */
	public final StringBuffer collectParams(final HttpServletRequest request)
	{
		final Map<String, String[]> paramMap = request.getParameterMap();
		final Set<String> keySet = paramMap.keySet();
		final Iterator<String> itr = keySet.iterator();
		
		StringBuffer sb = new StringBuffer();
		StringBuffer params = new StringBuffer();
		String key = "";
		String value = "";
		String[] values = null;
		String reqtype = "";
		
		while (itr.hasNext())
		{
			key = itr.next();
			values = paramMap.get(key);
			value = StrUtil.nullToEmpty(values[0]);
			
			try
			{
				value = URLDecoder.decode(value, "UTF-8");
			}
			catch (Exception e)
			{
			}
			
			// A value that starts with '#' has indexOf 0 and goes to the else branch, so it is
			// sent whole.
			if(key.compareToIgnoreCase(this.REQ_TYPE_KEY) == 0)
			{
				if(value.indexOf('#') > 0)
				{
					String[] reqParms = value.split("#");
					
					int reqTypeInt = -1;
					
					try
					{
						reqTypeInt = Integer.parseInt(StrUtil.nullToEmpty((String) reqParms[0]));
					}
					catch (Exception e)
					{
					}
					
					if(reqTypeInt == REQ_TABLE)
					{
						// An unparsable page becomes 0 here; responseData has already turned such
						// a request into ER0091, so that value never reaches a service.
						int pageNum = 0;
						
						try
						{
							pageNum = Integer.parseInt(StrUtil.nullToEmpty((String) reqParms[1]));
						}
						catch (Exception e)
						{
						}
						
						this.appendField(params, this.REQ_TYPE_KEY, "" + reqTypeInt);
						this.appendField(params, this.PAGE_NUM_KEY, "" + pageNum);
						// continue skips the capture at the end of the loop, so reqtype stays ""
						// for table requests and they are never included in the trace dump.
						continue;
					}
					else
					{
						// nothing...
						this.appendField(params, this.REQ_TYPE_KEY, value);
					}
				}
				else
				{
					this.appendField(params, this.REQ_TYPE_KEY, value);
				}
			}
			else
			{
				final String upperKey = key.toUpperCase();
				
				// 게이트웨이가 직접 설정하는 필드는 클라이언트 파라메터로 받지 않는다
				if(this.isGatewayField(upperKey))
				{
					continue;
				}
				
				this.appendField(params, upperKey, value);
			}
			
			if(key.toUpperCase().equals(this.REQ_TYPE_KEY))
			{
				reqtype = value;
			}
		}
		
		// The per-parameter dump needs all three log flags and a reqtype of exactly "0"; it logs
		// the raw keys and values, including gateway-owned keys that were dropped from the
		// request.
		if(this.logEnabled && this.detailLogEnabled && this.traceEnabled)
		{
			if(reqtype.equals("" + REQ_XML))
			{
				Iterator<String> iterator = keySet.iterator();
				while (iterator.hasNext())
				{
					key = iterator.next();
					values = paramMap.get(key);
					String _value = StrUtil.nullToEmpty(values[0]);
					
					try
					{
						_value = URLDecoder.decode(_value, "UTF-8");
					}
					catch (Exception e)
					{
					}
					
					sb.append(LogFacade.buildPrefix(this.gatewayName, this.gateTag)).append(
							"[I][GATEWAY MANAGER][REQUEST INFO] > " + key.toUpperCase() + " : " + _value);
					
					LogFacade.logDebug(sb);
					sb.setLength(0);
				}
			}
		}
		
		return params;
	}
	
	/**
	 * Writes open marker, key, close marker and then the value as given; the value is appended
	 * exactly as passed.
	 */
	private void appendField(StringBuffer sb, String key, String value)
	{
		sb.append(ProtocolConstants.Delimiter.PARAM_OPEN).append(key).append(ProtocolConstants.Delimiter.PARAM_CLOSE).append(value);
	}
	
	/**
	 * 내보내기 id 순번 발급, 최대값을 넘으면 0부터 다시 시작
	 */
	private static synchronized long nextSequence()
	{
		// Post-increment returns the old value, so the first id is 0. When sequence reaches
		// Long.MAX_VALUE it is reset and 0 is returned, so MAX_VALUE itself is never issued.
		if(sequence > Long.MAX_VALUE - 1)
		{
			sequence = 0;
		}
		
		return sequence++;
	}
	
	/**
	 * 응답 문자셋은 설정하지 않는다
	 */
	private void applyCharset(final HttpServletResponse response, final String charset)
	{
	}
	
	/**
	 * 게이트웨이가 유비서비스 요청에 직접 추가하는 필드인지 확인
	 */
	private boolean isGatewayField(final String key)
	{
		// Exact comparison, so callers must pass uppercased keys as collectParams does; PAGENUM
		// and REQTYPE are not in this list, because REQTYPE is handled separately.
		return this.CLIENT_ADDR_KEY.equals(key) || this.CLIENT_AGENT_KEY.equals(key)
				|| this.IMAGE_ID_KEY.equals(key) || this.SERVICE_ID_KEY.equals(key)
				|| this.URF_TYPE_KEY.equals(key) || this.SESSION_KEY.equals(key)
				|| this.LOG_ID_KEY.equals(key);
	}

	/**
	 * 기능 : 오류 메시지 확인
	 * 목적 : 오류 메시지 반환
	 * @return 마지막 작업의 오류 메시지
	 */
	public final String getErrorMessage()
	{
		// The value persists on the instance after each responseData call and is read by callers
		// after it returns.
		return this.errorMessage;
	}

	/**
	 * Returns false if any of the eight characters occurs anywhere, so "a/b.pdf" fails and an
	 * empty name passes; the loop checks every character without stopping early.
	 */
	private boolean hasNoForbiddenChars(String jrfFileName) {
		boolean isValidParam = true;
		
		for(int i=0; i<this.forbiddenChars.length; i++) {
			int index = jrfFileName.indexOf(this.forbiddenChars[i]);
			if (index != -1) isValidParam = false;
		}
		
		return isValidParam;
	}
}
