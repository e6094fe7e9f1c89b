/*
 * Runs a TCP request server. start loads the configuration, sets up logging, binds the listening
 * socket, logs runtime and font details, optionally checks an S3 bucket and loads a profile
 * through reflection, schedules a cleanup timer, and creates three bounded executors before
 * running run on its own thread. run accepts connections one at a time, reads each request through
 * readRequest, and passes the socket to a handler chosen by the numeric REQTYPE parameter, or
 * closes it. readRequest buffers bytes up to the end-of-request delimiter and hands the text
 * before it to parseRequest, which splits it into key/value pairs; serverConfig and logger are
 * shared by every handler and the cleanup task.
 */
package com.quadebex.service;

import com.quadebex.common.util.StrUtil;

import com.quadebex.service.ProtocolConstants.LineSeparator;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Timer;

public class UbiService4 extends ServiceUtils implements Runnable {
	private ServerSocket serverSocket = null;
	private Thread serviceThread = null;
	private ServiceLogger logger = null;
	private ServerConfig serverConfig = null;

	/**
	 * One pool per handler family, each bounded by its own thread count from the configuration;
	 * run picks the pool from REQTYPE.
	 */
	BoundedExecutor urfExecutor = null;
	BoundedExecutor report2Executor = null;
	BoundedExecutor reportExecutor = null;

	public static final void main(String[] args) {
		// The configuration path is required as the first argument; without it the process exits
		// with status -1 before anything is bound.
		if (args == null || args.length == 0) {
			System.exit(-1);
		}

		String DEFAULT_CONFIG_PATH = args[0];
		UbiService4 us = new UbiService4();

		try {
			us.start(DEFAULT_CONFIG_PATH);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized and guarded by serviceThread, so only the first call does any work and later
	 * calls return silently. The order matters: the executors must exist before the thread starts,
	 * because run submits to them.
	 */
	public final synchronized void start(String configPath) throws IOException {
		if (serviceThread == null) {
			serverConfig = new ServerConfig(configPath);
			serverConfig.load();

			logger = new ServiceLogger();
			try {
				// A logger configuration failure is only printed, so startup continues with
				// whatever state the logger is in.
				logger.configure(serverConfig.logPath, serverConfig.backupStyle, serverConfig.backupPattern,
						serverConfig.backupSize);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Binding happens before the diagnostic logging, so a port already in use fails start
			// with an IOException and no executors or thread are created.
			serverSocket = new ServerSocket(serverConfig.port);
			StringBuffer buffer = new StringBuffer();

			buffer.append(logger.format("UBISERVICE")).append("[SYSTEM ENVIRONMEN INFO]").append(LineSeparator.VALUE);
			buffer.append(logger.format("UBISERVICE")).append("> java.home=" + System.getProperty("java.home"))
					.append(LineSeparator.VALUE);
			buffer.append(logger.format("UBISERVICE")).append("> java.version=" + System.getProperty("java.version"))
					.append(LineSeparator.VALUE);
			buffer.append(logger.format("UBISERVICE"))
					.append("> java.vm.version=" + System.getProperty("java.vm.version")).append(LineSeparator.VALUE);
			buffer.append(logger.format("UBISERVICE"))
					.append("> java.runtime.version=" + System.getProperty("java.runtime.version"))
					.append(LineSeparator.VALUE);
			buffer.append(logger.format("UBISERVICE"))
					.append("> sun.java2d.fontpath=" + System.getProperty("sun.java2d.fontpath"));

			logger.info(buffer);

			buffer.setLength(0);
			buffer.append(logger.format("UBISERVICE")).append("[SYSTEM FONT INFO]").append(LineSeparator.VALUE);

			GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
			String[] fontNames = gEnv.getAvailableFontFamilyNames();
			Arrays.sort(fontNames);

			for (int i = 0; i < fontNames.length; i++) {
				buffer.append(logger.format("UBISERVICE")).append("> " + fontNames[i]);
				if (i < fontNames.length - 1) {
					buffer.append(LineSeparator.VALUE);
				}
			}

			logger.info(buffer);

			buffer.setLength(0);

			// When useS3 is set but either key is empty, no connection is tried and only the END
			// line is logged, leaving useS3 true.
			if (serverConfig.useS3) {
				if (!StrUtil.isEmpty(serverConfig.accessKey) && !StrUtil.isEmpty(serverConfig.secretKey)) {
					buffer.append(logger.format("UBISERVICE")).append("[AWS S3 CONNECT START]")
							.append(LineSeparator.VALUE);
					buffer.append(logger.format("UBISERVICE")).append("> ACCESSKEY [" + serverConfig.accessKey + "]")
							.append(LineSeparator.VALUE);

					try {
						// The client class is loaded and constructed by reflection, so a missing
						// class or constructor lands in the catch below and turns S3 off.
						serverConfig.s3Class = Class.forName("com.quadebex.common.aws.S3ClientUtil");

						Class[] paramTypes = { String.class, String.class };
						Object[] params = { serverConfig.accessKey, serverConfig.secretKey };

						Constructor constructor = serverConfig.s3Class.getConstructor(paramTypes);

						serverConfig.s3Client = constructor.newInstance(params);

						if (serverConfig.s3Client != null) {
							buffer.append(logger.format("UBISERVICE")).append("> CONNECTION SUCCESS.")
									.append(LineSeparator.VALUE);

							Method method = serverConfig.s3Class.getMethod("doesBucketExist",
									new Class[] { String.class });

							if (method != null) {
								Object bObj = method.invoke(serverConfig.s3Client,
										new Object[] { serverConfig.bucketName });

								// The result is read through its string form, so only a value
								// whose text is "true" (ignoring case) keeps S3 on; a null result
								// leaves useS3 unchanged.
								if ((bObj != null) && (!new Boolean(bObj.toString()).booleanValue())) {
									buffer.append(logger.format("UBISERVICE"))
											.append("> BUCKET [" + serverConfig.bucketName + "] IS NOT EXISTS.")
											.append(LineSeparator.VALUE);

									serverConfig.useS3 = false;
								}

							}

						} else {
							serverConfig.useS3 = false;

							buffer.append(logger.format("UBISERVICE")).append("> CONNECTION FAIL.")
									.append(LineSeparator.VALUE);
						}
					} catch (Exception e) {
						// Any failure while connecting or checking the bucket turns useS3 off, so
						// later readers of serverConfig see S3 as unavailable.
						serverConfig.useS3 = false;

						buffer.append(logger.format("UBISERVICE")).append("> CONNECTION EXCEPTION : " + e.getMessage())
								.append(LineSeparator.VALUE);
					}
				}

				buffer.append(logger.format("UBISERVICE")).append("[AWS S3 CONNECT END]");

				logger.info(buffer);

				buffer.setLength(0);
			}

			if (!StrUtil.isEmpty(serverConfig.configXml)) {
				try {
					buffer.append(logger.format("UBISERVICE")).append("[BCQRE LOADPROFILE START]")
							.append(LineSeparator.VALUE);

					// A failed profile load is only logged; startup goes on either way.
					Class bcqreClientClass = Class.forName("com.bcqre.lib.EzIssuerJava");
					Object bcqreClient = bcqreClientClass.newInstance();
					Method loadProfileMethod = bcqreClientClass.getMethod("LoadProfile1", new Class[] { String.class });

					loadProfileMethod.invoke(bcqreClient, new Object[] { serverConfig.configXml });

					buffer.append(logger.format("UBISERVICE")).append("> LOADPROFILE SUCCESS.")
							.append(LineSeparator.VALUE);
				} catch (Exception e) {
					buffer.append(logger.format("UBISERVICE")).append("> LOADPROFILE EXCEPTION : " + e.getMessage())
							.append(LineSeparator.VALUE);
				}

				buffer.append(logger.format("UBISERVICE")).append("[BCQRE LOADPROFILE END]");

				logger.info(buffer);

				buffer.setLength(0);
			}

			// A period of zero or less disables the cleanup task; otherwise it runs at once and
			// then every taskPeriodMillis milliseconds.
			if (serverConfig.taskPeriodMillis > 0) {
				Timer timer = new Timer();
				timer.schedule(new CleanupTask(this.serverConfig, this.logger), 0, serverConfig.taskPeriodMillis);
			}

			urfExecutor = new BoundedExecutor(serverConfig.urfThreads, serverConfig.connectionTime);
			report2Executor = new BoundedExecutor(serverConfig.exportThreads, serverConfig.connectionTime);
			reportExecutor = new BoundedExecutor(serverConfig.pageThreads, serverConfig.connectionTime);

			serviceThread = new Thread(this);
			serviceThread.start();
		}
	}

	@Override
	public final void run() {
		// If start was never called the socket is null and run returns at once.
		if (serverSocket != null) {
			Socket client = null;
			Hashtable reqParams = null;

			int requestType = -1;

			while (true) {
				try {
					client = null;
					client = serverSocket.accept();    //소켓연결 받기
					// The timeout also bounds readRequest below, which runs on this accept thread,
					// so a slow client delays the next accept by up to connectionTime.
					client.setSoTimeout((int) serverConfig.connectionTime);
					reqParams = readRequest(client);   //소켓에서 파라미터 가져오기

					// A null result means the bytes never held a complete request, so the socket
					// is closed here and no handler sees it.
					if (reqParams == null) {           //유비리포트 파라미터 형태가 반담 소켓은 소켓명령이 아닌것이 들어온경우임
						client.close();
						continue;
					}

					String reqType = "-1";
					reqType = getValue(reqParams, "REQTYPE");     //요청 타입 구한다.

					requestType = -1;

					//요청타입 으로 정수화 요청처리
					if (!StrUtil.isEmpty(reqType)) {
						// A non-numeric REQTYPE throws NumberFormatException, which reaches the
						// catch below and closes the socket.
						requestType = new Integer(reqType);
					}

					//요청 타입 구분
					switch (requestType) {
						case 0: {
							urfExecutor.submit(new UrfJobHandler(client, serverConfig, reqParams, logger));
							break;
						}

						case 1:
						case 91:
						case 99: {
							reportExecutor.submit(new ReportRequestHandler(client, serverConfig, reqParams, logger));
							break;
						}

						case 2:
						case 3:
						case 93:
						case 94: {
							report2Executor.submit(new ReportRequestHandler2(client, serverConfig, reqParams, logger));
							break;
						}

						default:
							client.close();
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (client != null) {
						try {
							client.close();
						} catch (Exception ex) {
						}
					}
				}
			}
		}
	}

	/**
	 * Returns null when the stream ends or fails before the end-of-request delimiter arrives; read
	 * errors are swallowed.
	 */
	private Hashtable readRequest(Socket client) {
		int bufLen = 8192;
		int bufRead = 0;

		Hashtable parameters = null;

		String reqStr = "";

		ByteArrayOutputStream baos = null;

		try {
			baos = new ByteArrayOutputStream();

			InputStream in = client.getInputStream();    //소켓 accept 요청을 받아들일때 및 읽어들일때는 InputStream 사용한다.
			byte[] data = new byte[bufLen];

			while ((bufRead = in.read(data, 0, bufLen)) != -1) {
				baos.write(data, 0, bufRead);

				// The whole buffer is decoded again after each read, so a multi-byte UTF-8
				// character split across reads is decoded correctly once its remaining bytes
				// arrive.
				reqStr = new String(baos.toByteArray(), "UTF-8");

				// 구분자로 끝나면 요청을 다 받은 것으로 본다.
				if (reqStr.toString().lastIndexOf(ProtocolConstants.Delimiter.END_OF_REQUEST) == (reqStr.toString().length() - (ProtocolConstants.Delimiter.END_OF_REQUEST).length())) {
					// The delimiter must be at the very end of what has arrived; if more bytes
					// follow it in the same read, the loop keeps reading until the peer closes or
					// times out.
					break;
				}
			}

			// 구분자 앞부분만 파라미터로 파싱한다.
			if (baos.size() > 0) {
				// Only the text before the first delimiter is parsed, so for "A…END…B" the
				// trailing part is dropped.
				int endIndex = reqStr.indexOf(ProtocolConstants.Delimiter.END_OF_REQUEST);

				if (endIndex > -1) {
					parameters = parseRequest(reqStr.substring(0, endIndex));
				}
			}
		} catch (Exception e) {
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception e) {
				}
			}
		}

		// Request logging happens only when the resource named by RESID has escapeValues set, and
		// the full raw request text is written to the log.
		String resId = getValue(parameters, "RESID");
		if (!"".equals(resId)) {
			TextExportOptions ext = serverConfig.getResource(resId);
			if (ext != null && ext.escapeValues) {
				// 로깅용 요청 타입 이름을 구한다.
				String REQ_TYPE = null;

				int reqType = -1;

				String LOG_IDKEY = getValueOrDefault(parameters, "LOGID", "");
				String strreqType = getValue(parameters, "REQTYPE");

				if (!StrUtil.isEmpty(strreqType)) {
					// As in run, a non-numeric REQTYPE throws here, outside the try, and the
					// exception reaches run's catch.
					reqType = new Integer(strreqType);
				}

				// These names are for the log line only; dispatch in run uses its own set of
				// codes.
				if (reqType == 0) {
					REQ_TYPE = "URF";
				} else if (reqType == 2) {
					REQ_TYPE = "PDF";
				} else if (reqType == 3) {
					REQ_TYPE = "IMAGE";
				} else if (reqType == 10) {
					REQ_TYPE = "EXPORT_IMAGE";
				} else if (reqType == 11) {
					REQ_TYPE = "EXPORT_PDF";
				} else if (reqType == 12) {
					REQ_TYPE = "EXPORT_EXCEL";
				} else if (reqType == 13) {
					REQ_TYPE = "EXPORT_EXCEL2";
				} else if (reqType == 14) {
					REQ_TYPE = "EXPORT_RTF";
				} else if (reqType == 15) {
					REQ_TYPE = "EXPORT_HWP";
				} else if (reqType == 17) {
					REQ_TYPE = "EXPORT_HML";
				} else if (reqType == 16) {
					REQ_TYPE = "EXPORT_PPTX";
				} else if (reqType == 18) {
					REQ_TYPE = "EXPORT_DOCX";
				} else if (reqType == 91) {
					REQ_TYPE = "PAGE";
				} else if (reqType == 93) {
					REQ_TYPE = "EXPORT_JOB";
				} else if (reqType == 94) {
					REQ_TYPE = "EXPORT_RESULT";
				} else if (reqType == 99) {
					REQ_TYPE = "TOTALPAGE";
				} else if (reqType == 1) {
					REQ_TYPE = "EXPORT_URF";
				} else {
					REQ_TYPE = "UNKNOWN";
				}

				// 요청 정보 로그 찍기
				StringBuffer buffer = new StringBuffer();
				buffer.append(
						"********************************************************************************").append(LineSeparator.VALUE);
				buffer.append(logger.format(LOG_IDKEY, "UBISERVICE")).append("[I][REQUEST INFO] > TYPE : " + REQ_TYPE)
						.append(LineSeparator.VALUE);
				buffer.append(logger.format(LOG_IDKEY, "UBISERVICE")).append("[I][REQUEST INFO] > : " + reqStr)
						.append(LineSeparator.VALUE);
				buffer.append(
						"********************************************************************************");

				logger.info(buffer);

				buffer.setLength(0);
			}
		}
		
		return parameters;
	}
	
	/**
	 * Parses text shaped as OPEN key CLOSE value, repeated. Example with markers O and C:
	 * "OaC1ObC2" puts a=1 when the second O is found, and b=2 after the loop.
	 */
	private Hashtable parseRequest(String str) {
		Hashtable htRequest = new Hashtable();

		String key = "";
		String value = "";

		String param = "";

		int valueStarted = 0;
		int keyStarted = 0;
		int open = 0;
		int close = 0;

		int DEFAULT_PARAM_OPEN_LENGTH = ProtocolConstants.Delimiter.PARAM_OPEN.length();

		// 각 파라미터는 ESC [ GS 키 ESC ] GS 값 형태로 이어진다.
		while ((open = str.indexOf(ProtocolConstants.Delimiter.PARAM_OPEN, keyStarted)) >= 0) {
			// The close marker is searched from the open position, so a key cannot contain CLOSE.
			close = str.indexOf(ProtocolConstants.Delimiter.PARAM_CLOSE, open);
			
			// Each value ends at the next open marker, so the previous key is stored only once
			// that marker is found; the first pass has no previous key.
			if (valueStarted != 0) {
				htRequest.put(key, str.substring(keyStarted, open));
			}

			// An open marker with no close ends parsing; pairs already stored are kept and the
			// unfinished key is discarded.
			if (close < 0) {
				key = "";
				value = "";

				break;
			}

			key = str.substring(open + DEFAULT_PARAM_OPEN_LENGTH, close);
			value = "";

			valueStarted = 1;

			// The value start is moved past the close marker by the length of PARAM_OPEN, not of
			// PARAM_CLOSE.
			keyStarted = close + DEFAULT_PARAM_OPEN_LENGTH;
		}

		// Stores the last pair, which has no following open marker. A last key with an empty value
		// leaves keyStarted equal to the length, so that key is never stored; a repeated key keeps
		// its last value.
		if ((keyStarted > 0) && (keyStarted < str.length()) && (!key.equals(""))) {
			htRequest.put(key, str.substring(keyStarted, str.length()));
		}

		return htRequest;
	}

}
