/*
 * Routes each request on its parameters. A request that carries the Base64-encoded procid name is
 * a report-engine call (form file, metadata NLS text or data). One with reqtype is relayed through
 * GatewayRequestHandler, and anything else goes to the admin page. init builds the ServerConfig,
 * starts logging and checks the licence once; service re-resolves paths and re-checks the licence
 * whenever the config reports a change. That reload and the admin settings save both hold this
 * servlet's monitor, so they never interleave. Each request takes a log id from a shared counter
 * and, when logging is on, its timing is logged after the handler returns.
 */
package gateway;

import com.quadebex.common.util.ByteUtil;
import com.quadebex.common.util.StrUtil;

import report.config.LogConfig;
import report.config.UserClassConfig;

import ubi.admin.AdminPage;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.DeflaterOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 게이트웨이 서블릿 (/UbiServer)
 * <pre>
 * procid (Base64 이름) FORM / DATA / METAVALUENLS : 리포트 엔진의 요청
 * reqtype                                  : 유비서비스로 중계
 * 그 밖의 요청                              : 관리자 페이지
 * </pre>
 */
public class UbiServerServlet extends HttpServlet implements serverconfig.ConfigHolder
{
	private static final String PRODUCT_NAME = "UbiGateway";

	/**
	 * The one ServerConfig all request threads read; it is only changed through resolvePaths and
	 * settings saves.
	 */
	private ServerConfig config;
	private String       hostName;
	/**
	 * Static, so every instance of the class shares it; it is advanced only through nextSequence.
	 */
	private static long  sequence = 0;

	/**
	 * 서버설정 로드, 로그 시작, 라이센스 체크
	 */
	@Override
	public void init() throws ServletException
	{
		try
		{
			// A failed lookup leaves hostName null, and that null is still handed to the XSL path
			// and the licence check.
			hostName = InetAddress.getLocalHost().getHostName();
		}
		catch(Exception e)
		{
			hostName = null;
		}

		// The app root, config path and lib path are all set before resolvePaths is called, and
		// the settings are read only after it.
		config = new ServerConfig();
		config.setAppRoot(getServletContext().getRealPath("/"));
		config.setConfigPath(getInitParameter("configPath"));
		config.setLibPath(getInitParameter("libPath"));
		config.setBundleName(getServletContext().getServerInfo());
		// AdminPage shows getXslPath() as the host name
		config.setXslPath(hostName);
		config.resolvePaths();

		LogConfig log = config.getSettings().getLogConfig();

		try
		{
			// A logging failure aborts init with a ServletException, so the container does not put
			// the servlet into service.
			LogFacade.initLogging(log.getLogPath(), log.getBackupStyle(), log.getBackupPattern(),
					log.getBackupSize(), log.getTimeZone());
		}
		catch(Exception e)
		{
			throw new ServletException(e);
		}

		LicenseChecker.checkLicense(config.getSettings().getAdminConfig().getLicensePath(), hostName, PRODUCT_NAME);
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		// Both the check and the reload run under the monitor the property.save branch takes.
		synchronized(this)
		{
			if(config.isConfigChanged())
			{
				config.resolvePaths();
				LicenseChecker.checkLicense(config.getSettings().getAdminConfig().getLicensePath(), hostName, PRODUCT_NAME);
			}
		}

		long   callTime = System.currentTimeMillis();
		// Report-engine calls name their parameters in Base64, so the lookup uses
		// encode("procid"); reqtype and the admin parameters use plain names.
		String procId   = request.getParameter(encode("procid"));
		String reqType  = request.getParameter("reqtype");
		// Taken for every request, admin pages included, so the first request after startup gets
		// GATE0 and the next GATE1.
		String logId    = "GATE" + nextSequence();
		String job;

		if(procId != null)
		{
			// Any procid becomes the timing log's job name, including unknown values that get a
			// 400 reply.
			job = procId;

			if(procId.equals("FORM"))
				sendForm(request, response);
			else if(procId.equals("METAVALUENLS"))
				sendMetaValueNls(request, response);
			else if(procId.equals("DATA"))
				new ReportDataHandler(config, ByteUtil.decode(request.getParameter(encode("logId")))).responseData(request, response);
			else
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "procid " + procId);
		}
		else if(reqType != null)
		{
			job = "REQTYPE " + reqType;

			GatewayRequestHandler handler = new GatewayRequestHandler(config, logId);

			// The error text is written only when the handler reports failure and nothing is
			// committed yet; a committed reply is left as the handler ended it.
			if(!handler.responseData(request, response) && !response.isCommitted())
			{
				response.setContentType("text/plain; charset=UTF-8");
				response.getOutputStream().write(handler.getErrorMessage().getBytes(StandardCharsets.UTF_8));
			}
		}
		else
		{
			String cmd = StrUtil.nvl(request.getParameter("cmd"), "login");
			job = "ADMIN " + cmd;

			// Settings are saved only when the session attribute UBIADMIN equals "SUCCESS";
			// otherwise the request still reaches AdminPage with the same cmd.
			if(cmd.equals("property.save") && "SUCCESS".equals(request.getSession().getAttribute("UBIADMIN")))
			{
				synchronized(this)
				{
					config.getSettings().save(config.getConfigPath(), request.getParameterMap());
					config.resolvePaths();
				}
			}

			new AdminPage(config, cmd, StrUtil.nullToEmpty(request.getParameter("view")),
					StrUtil.nullToEmpty(request.getParameter("modify")), request, response);
		}

		// callTime was taken before dispatch; an IOException from a handler propagates and skips
		// this log line.
		if(config.getSettings().getLogConfig().isUseLog())
			LogFacade.logTiming("GATEWAY", logId, job, callTime, 0, request.getRemoteAddr(), "0", "");
	}

	/**
	 * FORM: 라이센스가 유효하지 않거나 파일 전송에 실패하면 0 + 오류 메시지
	 */
	private void sendForm(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		String error;

		if(!LicenseChecker.licenseValid)
		{
			error = LicenseChecker.licenseError;
		}
		else
		{
			ReportFileSender sender = new ReportFileSender(config, ByteUtil.decode(request.getParameter(encode("filename"))),
					ByteUtil.decode(request.getParameter(encode("logId"))));

			// A committed response means the sender already wrote to it, so no error bytes are
			// added even when it reports failure.
			if(sender.responseData(request, response) || response.isCommitted())
				return;

			error = sender.getErrorMessage();
		}

		// The error reply is one zero byte followed by the UTF-8 message, written with no content
		// type set.
		OutputStream out = response.getOutputStream();
		out.write(0);
		out.write(error.getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	/**
	 * METAVALUENLS: UserClass@metaValueNlsClassName 의 getMetaValueNls(code, locale) 결과를 압축하여 전송,
	 * 클래스가 없으면 빈 문자열
	 */
	private void sendMetaValueNls(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		String value = "";
		// The class name comes from the settings' getDecryptor entry; without one the reply is a
		// compressed empty string.
		UserClassConfig userClass = config.getSettings().getDecryptor();

		if(userClass != null && !StrUtil.isEmpty(userClass.getMetaValueNlsClassName()))
		{
			try
			{
				// The class is loaded and a new instance made through its no-argument constructor
				// on every request; a reflection or cast failure is logged and the empty value is
				// sent.
				Class<?> cls = Class.forName(userClass.getMetaValueNlsClassName());
				Object   nls = cls.getMethod("getMetaValueNls", String.class, String.class).invoke(cls.getDeclaredConstructor().newInstance(),
						ByteUtil.decode(request.getParameter("arg1")), StrUtil.nullToEmpty(ByteUtil.decode(request.getParameter("arg2"))));
				value = StrUtil.nullToEmpty((String) nls);
			}
			catch(Exception e)
			{
				LogFacade.logError("METAVALUENLS : " + e);
			}
		}

		// Compressed in zlib format even when value is empty; close finishes the compressed data
		// and closes the response stream.
		DeflaterOutputStream out = new DeflaterOutputStream(response.getOutputStream());
		out.write(value.getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	/**
	 * Only parameter names pass through here; values are read with ByteUtil.decode.
	 */
	private static String encode(String name)
	{
		return Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Synchronized on the class, so concurrent requests never get the same number.
	 */
	private static synchronized long nextSequence()
	{
		return sequence++;
	}
}
