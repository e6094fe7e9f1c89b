package com.quadebex.service;

import com.quadebex.common.util.StrUtil;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Hashtable;

public class UrfJobHandler extends ServiceUtils implements
		Runnable {

	private Hashtable parameters = null;
	private ServerConfig serverConfig = null;
	private ServiceLogger logger = null;
	private Socket socket = null;
	private UbiViewer viewer = null;

	public UrfJobHandler(Socket socket, ServerConfig serverConfig,
			Hashtable parameters, ServiceLogger logger) {
		this.socket = socket;
		this.serverConfig = serverConfig;
		this.parameters = parameters;
		this.logger = logger;
	}

	@Override
	public final void run() {
		String resId = getValue(this.parameters, "RESID");
		if ("".equals(resId)) {
			writeToSocket(this.socket, "ER0001#Invalid Parameter\n[resid] is empty!");
			return;
		}

		String jrfFile = getValue(this.parameters, "JRFFILE");
		if ("".equals(jrfFile)) {
			writeToSocket(this.socket, "ER0001#Invalid Parameter\n[jrffile] is empty!");
			return;
		}
		TextExportOptions resource = this.serverConfig.getResource(resId);
		if (resource == null) {
			writeToSocket(this.socket, "ER0001#Invalid Parameter\nresId[" + resId + "] does not exist!");
			return;
		}

		String dir = "1";
		String key = getValue(this.parameters, "KEY");
		String arg = getValue(this.parameters, "ARG");
		String serviceId = getValue(this.parameters, "SERVICEID");
		String isMultiReportStr = getValueOrDefault(this.parameters, "ISMULTIREPORT", "false");
		String multiCountStr = getValueOrDefault(this.parameters, "MULTICOUNT", "1");
		String exportSeq = getValue(this.parameters, "EXPORTSEQ");
		String logId = getValueOrDefault(this.parameters, "LOGID", "");
		String session = getValue(this.parameters, "SESSION");
		String userHeader = getValue(this.parameters, "USERHEADER");
		String streamData = getValue(this.parameters, "STREAMDATA");

		String isencryptstr = getValue(this.parameters, "ISENCRYPT");
		boolean isencrypt = false;
		if(!isencryptstr.equals("")) {
			isencrypt = new Boolean(isencryptstr).booleanValue();
		}
		String isencrypt64str = getValue(this.parameters, "ISENCRYPT64");
		boolean isencrypt64 = false;
		if(!isencrypt64str.equals("")) {
			isencrypt64 = new Boolean(isencrypt64str).booleanValue();
		}
		if(isencrypt64) {		// 이케하면 우선순위가 z64 ->c->이렇게 됨. 
			isencrypt = false;
		}
		
		if(isencrypt64) {
			arg = StrUtil.decrypt64(arg);
			streamData = StrUtil.decrypt64(streamData);
		} else if(isencrypt) {
			arg = StrUtil.decrypt(arg);
			streamData = StrUtil.decrypt(streamData);
		}
		
		boolean isMultiReport = false;
		int multiCount = 1;
		if (!isMultiReportStr.equals("")) {
			isMultiReport = new Boolean(isMultiReportStr).booleanValue();
		}
		if (!multiCountStr.equals("")) {
			multiCount = new Integer(multiCountStr).intValue();
		}
		boolean isExportChartImage = true;
		String isExportChartImageStr = getValueOrDefault(this.parameters, "ISEXPORTCHARTIMAGE", "true");
		if (!isExportChartImageStr.equals("")) {
			isExportChartImage = new Boolean(isExportChartImageStr).booleanValue();
		}

		boolean excelAdjustPage = false;
		String excelAdjustPageStr = getValueOrDefault(this.parameters, "EXCELADJUSTPAGE", "false");
		if (!excelAdjustPageStr.equals("")) {
			excelAdjustPage = new Boolean(excelAdjustPageStr).booleanValue();
		}

		// VOICEEYE
		boolean isVoiceye = false;
		String isVoiceyeStr = getValueOrDefault(this.parameters, "ISVOICEYE", "false");
		if (!isVoiceyeStr.equals("")) {
			isVoiceye = new Boolean(isVoiceyeStr).booleanValue();
		}
		String fontElement = getValue(this.parameters, "FONTELEMENT");
		String clienttype = getValue(this.parameters, "CLIENTTYPE");
		String runtimedata = getValue(this.parameters, "RUNTIMEDATA");

		// 0x1F 0x03 표기를 0x1F로 되돌린다.
		if(!"".equals(runtimedata)){
		    if( runtimedata.indexOf("\u001f\u0003") != -1){
		    	runtimedata = runtimedata.replaceAll("\u001f\u0003", "\u001f");
		    }
		}
		
		if ("nexacro".equalsIgnoreCase(clienttype)){
			if(!"".equals(streamData)){
				if( streamData.indexOf("\u001f\u0003") != -1){
					streamData = streamData.replaceAll("\u001f\u0003", "\u001f");
				}
			}
		}
		
		String datasetinfos = getValue(this.parameters, "DATASETINFOS");
		
		boolean isstreaming = true;
		String isstreamingstr = getValueOrDefault(this.parameters, "ISSTREAMING", "true");
		if (!isstreamingstr.equals("")) {
			isstreaming = new Boolean(isstreamingstr).booleanValue();
		}

		boolean issvg = false;

		String issvgstr = getValueOrDefault(this.parameters, "ISSVG", "false");
		if(!"".equals(issvgstr)) {
			issvg = new Boolean(issvgstr).booleanValue();
		}

		String masterfilename = getValue(this.parameters, "MASTERFILENAME");

		boolean isredbc = false;
		String isredbcstr = getValueOrDefault(this.parameters, "ISREDBC", "false");
		if(!"".equals(isredbcstr)) {
			isredbc = new Boolean(isredbcstr).booleanValue();
		}

		boolean iseform = false;
		String iseformstr = getValueOrDefault(this.parameters, "ISEFORM", "false");
		if(!"".equals(iseformstr)) {
			iseform = new Boolean(iseformstr).booleanValue();
		}

		StringBuffer logBuffer = new StringBuffer();
		if (resource.escapeValues) {
			logBuffer.append(this.logger.format(logId, "UBISERVICE")).append("[I][URF JOB] > START");
			this.logger.info(logBuffer);
			logBuffer.setLength(0);
		}

		String reserved = "";
		String jrfBaseName = "";

		int commaIndex = jrfFile.lastIndexOf(",");
		if (commaIndex < 0)
			jrfBaseName = withoutExtension(jrfFile);
		else {
			jrfBaseName = jrfFile.substring(0, jrfFile.indexOf(",")).substring(0,
					jrfFile.indexOf("."));
		}
		String reportName = PathUtil.normalizePath(jrfBaseName);
		if (reportName.lastIndexOf(47) > 0) {
			reportName = reportName.substring(reportName.lastIndexOf(47) + 1);
		}
		String outputDir = PathUtil.normalizePath(resource.outputPath + "/" + resId + "/"
				+ key.trim())
				+ "/" + reportName + "/" + exportSeq;

		if (!isInsideDir(PathUtil.normalizePath(resource.outputPath + "/" + resId), outputDir + "/" + "urf")) {
			writeToSocket(this.socket, "ER0001#Invalid Parameter\n[key] or [exportseq] is invalid!");
			return;
		}

		String s3Path = "/results/" + resId + "/" + key.trim() + "/" + reportName
				+ "/" + exportSeq + "/" + "urf";

		boolean jrfExists = false;
		int k = 0;
		String missingPath = "";

		String jrfFileUpper = jrfFile.toUpperCase();
		String jrfDirUpper = resource.sheetName.toUpperCase();

		if (("".equals(resource.sheetName))
				&& ((jrfFileUpper.indexOf("HTTP://") == 0) || (jrfFileUpper.indexOf("HTTPS://") == 0))
				|| (jrfDirUpper.indexOf("HTTP://") == 0)
				|| (jrfDirUpper.indexOf("HTTPS://") == 0)) {
			jrfExists = true;
		} else if ((isMultiReport) || (commaIndex > 0)) {
			String[] jrfFiles = jrfFile.split(",");
			int n = 0;
			for (n = 0; n < jrfFiles.length; n++) {
				String jrfEntryPath = PathUtil.normalizePath(resource.sheetName) + "/" + jrfFiles[n];
				File jrfFileEntry = new File(jrfEntryPath);
				if (!isInsideDir(PathUtil.normalizePath(resource.sheetName) + "/", jrfEntryPath)
						|| !jrfFileEntry.exists()) {
					jrfExists = false;
					missingPath = jrfFileEntry.getAbsolutePath();
					break;
				}
				jrfExists = true;
			}
		} else {
			String jrfObjPath = PathUtil.normalizePath(resource.sheetName) + "/" + jrfFile;
			File jrfFileObj = new File(jrfObjPath);
			jrfExists = isInsideDir(PathUtil.normalizePath(resource.sheetName) + "/", jrfObjPath)
					&& jrfFileObj.exists();
			missingPath = jrfFileObj.getAbsolutePath();
		}
		if ((resource.escapeValues) && (resource.trimValues)) {
			logBuffer.append(this.logger.format(logId, "UBISERVICE")).append("[I][URF JOB] > JRF FILE : [" + resource.sheetName + "][" + jrfFile + "][" + jrfExists + "]");

			this.logger.info(logBuffer);
			logBuffer.setLength(0);
		}
		String viewerError = "";
		Object holder = null;
		if (jrfExists)
		{
			String urfPath = "";
			String xmlInfoPath = "";
			String xmlPath = "";

			urfPath = outputDir + "/" + "urf" + "/" + reportName + ".urf";
			xmlPath = outputDir + "/" + "urf" + "/" + reportName + ".xml";
			xmlInfoPath = outputDir + "/" + "urf" + "/" + reportName + ".xmlinfo";

			File urfFile = new File(urfPath);
			if (urfFile.exists()) {
				urfFile.delete();
			}
			File xmlFile = new File(xmlPath);
			if (xmlFile.exists()) {
				xmlFile.delete();
			}

			if (isstreaming) {
				File xmlInfoFile = new File(xmlInfoPath);
				if (xmlInfoFile.exists()) {
					xmlInfoFile.delete();
				}
			}
			 
			File urfDir = new File(outputDir + "/" + "urf");
			if (!urfDir.exists()) {
				if (!urfDir.mkdirs()) {
					if (resource.escapeValues) {
						logBuffer
								.append(this.logger.format(logId, "UBISERVICE"))
								.append("[E][URF JOB > ERROR : URF DIRECTORY CREATE FAIL("
										+ outputDir + "urf" + "/" + ")");
						this.logger.info(logBuffer);
						logBuffer.setLength(0);
					} else {
						System.out
								.println("URF Directory creation fail : "
										+ outputDir + "urf" + "/");
					}
				}
			}
			if (resource.escapeValues) {
				logBuffer.append(
						this.logger.format(logId, "UBISERVICE")).append(
						"[I][URF JOB][UBIVIEWER] > START");
				this.logger.info(logBuffer);
				logBuffer.setLength(0);
			}

			this.viewer = new UbiViewer(false, false);
			this.viewer.logId = logId;
			this.viewer.isDebug = resource.trimValues;
			this.viewer.isSvgOutput = resource.skipEmptyValues;
			this.viewer.logPrefix = "[URF JOB]";

			this.viewer.resource = resource.headerText;
			this.viewer.fileURL = resource.footerText;
			this.viewer.servletRootURL = resource.titleText;

			this.viewer.servletURL1 = "";
			this.viewer.servletURL2 = "";
			this.viewer.ubiServerURL = resource.prefixText;
			this.viewer.jrfFileDir = (resource.sheetName + "/");
			this.viewer.jrfFileName = jrfFile;
			this.viewer.arg = arg;

			if (streamData == null || streamData.equals("null") || streamData.equals("")) {
				this.viewer.dataSource = resource.suffixText;
			} else {
				this.viewer.servletURL2 = "";
				this.viewer.isLocalData = true;
				this.viewer.dataSource = streamData;
			}
			this.viewer.isLocalFile = resource.showHeader;
			this.viewer.exectype = "TYPE6";
			this.viewer.coldim = resource.columnSeparator;
			this.viewer.rowdim = resource.rowSeparator;

			this.viewer.isMultiReport = isMultiReport;
			this.viewer.multiCount = multiCount;
			this.viewer.session = session;

			this.viewer.sessionid = key;

			this.viewer.userHeader = userHeader;
			this.viewer.gatewayProtocolType = dir;
			this.viewer.serviceId = serviceId;
		
			this.viewer.isVoiceye = isVoiceye;
			if (isVoiceye) {
				this.viewer.voiceyeClassName = resource.nullText;
			}
			if (!"".equals(resource.quoteText)) {
				this.viewer.setHttpConnectionClassName(resource.quoteText);
			}
			this.viewer.fontElement = fontElement;
			this.viewer.masterFileDir = resource.dataPath;
			this.viewer.masterFileName = masterfilename;
			this.viewer.isRedbc = isredbc;
			this.viewer.isEForm = iseform;
			this.viewer.metaDataUrl = resource.escapeText;
			
			// clientType별 설정값 지정
		    if(clienttype != null && !"".equals(clienttype)){
		    	if(clienttype.equals("nexacro")){
		    		this.viewer.clientType = "nexacro";
		    		if(runtimedata != null && !runtimedata.equals("")){
		    			this.viewer.isRuntimeReport = true;
		    			this.viewer.runtimeReportSrc = runtimedata;
		    		}
		    		
		    		this.viewer.datasetInfos = datasetinfos;
		    		
		    	} else if(clienttype.equals("spreadjs")){
		    		this.viewer.clientType = "spreadjs";
		    		if(runtimedata != null && !runtimedata.equals("")){
		    			this.viewer.isRuntimeReport = true;
		    			this.viewer.runtimeReportSrc = runtimedata;
		    		}
		    	} else if(clienttype.equals("html")){
		    		this.viewer.clientType = "html";
		    		if(runtimedata != null && !runtimedata.equals("")){
		    			this.viewer.isRuntimeReport = true;
		    			this.viewer.runtimeReportSrc = runtimedata;
		    		}		    		
		    	}
		    }
			
			try {
				this.viewer.isExportChartImage = isExportChartImage;
			} catch (Exception e) {
			}
			try {
				this.viewer.adjustpage = excelAdjustPage;
			} catch (Exception e) {
			}

			// 1. set ExportParams
			String urfType = getValueOrDefault(this.parameters, "URFTYPE", "normal");
			if ((urfType == null) || (urfType.equals(""))
					|| (urfType.equals("normal"))) {
				if (isstreaming) {
					this.viewer.setExportParams("URFIPA", urfPath);
				} else {
					this.viewer.setExportParams("URFIA", urfPath);
				}
			} else if (urfType.equals("gzip")) {
				if (isstreaming) {
					this.viewer.setExportParams("URFIPGA", urfPath);
				} else {
					this.viewer.setExportParams("URFIGA", urfPath);
				}
			}

			String emptyText = "";
			int chunkMode = 0;
			long chunkLength = 0L;

			boolean completed = true;

			if (isstreaming || issvg) {
				OutputStream socketOutput = null;
				try {
					this.viewer.isStreaming = true;
					this.viewer.isSvg = issvg;

					socketOutput = this.socket.getOutputStream();
					this.viewer.socketOutput = socketOutput;
				} catch (Exception e) {
					e.getMessage();
				}
			}

			ViewerThread viewerThread = new ViewerThread(this, this.viewer, isstreaming);
			viewerThread.start();

			long startTime = System.currentTimeMillis();
			try {
				while (true) {
					if (System.currentTimeMillis() - startTime > this.serverConfig.connectionTime) {
						if (resource.escapeValues) {
							logBuffer.append(
									this.logger.format(logId, "UBISERVICE"))
									.append("[E][URF JOB][UBIVIEWER] > ERROR : CONNECTION TIMEOUT("
											+ this.serverConfig.connectionTime
											+ ")");
							this.logger.info(logBuffer);
							logBuffer.setLength(0);
						}
						writeToSocket(this.socket,
								"ER0010#The Operation Timed Out.");
						viewerThread.interrupt();
						viewerThread.stop();
						completed = false;
					} else {
						viewerThread.join(10000L);
						if (viewerThread.isAlive())
							continue;
					}
					viewerError = viewerThread.getResult();
					break;
				}
			} catch (Exception e) {
				viewerError = e.getMessage();
				if (resource.escapeValues) {
					logBuffer.append(
							this.logger.format(logId, "UBISERVICE")).append(
							"[E][URF JOB][UBIVIEWER] > EXCEPTION : "
									+ e.getMessage());
					this.logger.info(logBuffer);
					logBuffer.setLength(0);
				}
				e.printStackTrace();
			} finally {
				if (this.viewer != null) {
					this.viewer = null;
				}
				if (viewerThread != null) {
					viewerThread = null;
				}
				Runtime.getRuntime().gc();
			}
			if (resource.escapeValues) {
				logBuffer.append(this.logger.format(logId, "UBISERVICE")).append("[I][URF JOB][UBIVIEWER] > END");
				this.logger.info(logBuffer);
				logBuffer.setLength(0);
			}
			
		if (this.serverConfig.useS3) {
				if (resource.escapeValues) {
					logBuffer.append(
							this.logger.format(logId, "UBISERVICE")).append(
							"[I][URF JOB][S3] > START").append(
							ProtocolConstants.LineSeparator.VALUE);
					logBuffer.append(
							this.logger.format(logId, "UBISERVICE")).append(
							"[I][URF JOB][S3] > LOCAL PATH : " + outputDir
									+ "/" + "urf").append(
							ProtocolConstants.LineSeparator.VALUE);
					logBuffer.append(
							this.logger.format(logId, "UBISERVICE")).append(
							"[I][URF JOB][S3] > S3 PATH : " + s3Path);
					this.logger.info(logBuffer);
					logBuffer.setLength(0);
				}

				if (new File(xmlPath).exists()) {
					try {
						Method uploadMethod = this.serverConfig.s3Class
								.getMethod("fileUploadAll",
										new Class[] { String.class,
												String.class, String.class });
						if (uploadMethod != null) {
							uploadMethod.invoke(this.serverConfig.s3Client,
									new Object[] { this.serverConfig.bucketName,
											s3Path, outputDir + "/" + "urf" });
						}
					} catch (Exception e) {
						if (resource.escapeValues) {
							logBuffer.append(this.logger.format(logId, "UBISERVICE")).append("[E][URF JOB][S3] > UPLOAD EXCEPTION : " + e.getMessage());
							this.logger.info(logBuffer);
							logBuffer.setLength(0);
						}
					}
				} else if (resource.escapeValues) {
					logBuffer.append(this.logger.format(logId, "UBISERVICE")).append("[E][URF JOB][S3] > UPLOAD ERROR : URF NOT EXISTS");
					this.logger.info(logBuffer);
					logBuffer.setLength(0);
				}
				if (resource.escapeValues) {
					logBuffer.append(this.logger.format(logId, "UBISERVICE")).append("[I][URF JOB][S3] > END");
					this.logger.info(logBuffer);
					logBuffer.setLength(0);
				}
			}
			if (resource.escapeValues) {
				logBuffer.append(this.logger.format(logId, "UBISERVICE")).append("[I][URF JOB][RESPONSE] > START");
				this.logger.info(logBuffer);
				logBuffer.setLength(0);
			}

			BufferedWriter writer = null;
			FileInputStream fileInput = null;
			BufferedOutputStream bufferedOutput = null;
			try {
				if ((!isstreaming) && (completed)
						&& (this.socket.isConnected())
						&& (!this.socket.getKeepAlive())) {
					if ("".equals(viewerError)) {
						if (jrfExists) {
							File responseFile = new File(xmlPath);
							if (responseFile.exists()) {
								String responseText = "";
							    
								if ((!isstreaming) && (urfType.equals("gzip"))) {
									int readCount = 0;
									byte[] buffer = null;
							    	fileInput = new FileInputStream(xmlPath);
									bufferedOutput = new BufferedOutputStream(this.socket.getOutputStream());
									while ((readCount = fileInput.read(buffer = new byte[8192], 0, 8192)) != -1) {
										bufferedOutput.write(buffer, 0, readCount);
									}
									bufferedOutput.flush();
								} else {
									String errorMessage = "";
									if ((isstreaming) && (chunkMode == 1))
										responseText = readFileChunk(xmlPath, 0L, chunkLength);
									else {
										responseText = readFileText(xmlPath);
									}
									if ((responseText == null)
											|| (responseText.trim().equals("")))
									{
										errorMessage = "Generate Error - " + jrfFile;
										if (resource.escapeValues) {
											logBuffer.append(this.logger.format(logId, "UBISERVICE")).append("[E][URF JOB][RESPONSE] > ERROR : ER0202#" + errorMessage);
											this.logger.info(logBuffer);
											logBuffer.setLength(0);
										}

										writeToSocket(this.socket, "ER0202#"+ errorMessage);
									} else {
										sendToSocket(this.socket, responseText);
									}
								}
							} else  this.socket.getOutputStream().close();
						}
					else{
						missingPath = PathUtil.normalizePath(missingPath) + " not found."; 
							if (resource.escapeValues) {
								logBuffer.append(this.logger.format(logId, "UBISERVICE")).append("[E][URF JOB][RESPONSE] > ERROR : " + missingPath);
								this.logger.info(logBuffer);
								logBuffer.setLength(0);
							}
							writeToSocket(this.socket, "ER0201#" + missingPath);
						}
					}
					else{
						if (resource.escapeValues) {
							logBuffer.append(this.logger.format(logId, "UBISERVICE")).append("[E][URF JOB][RESPONSE] > ERROR : ER0201#" + viewerError);
							this.logger.info(logBuffer);
							logBuffer.setLength(0);
						}
						writeToSocket(this.socket, "ER0201#" + viewerError);
					}
				}
			} catch (Exception e) {
				viewerError = "ER0203#" + e.getMessage() + " - "+ jrfFile;
				if (resource.escapeValues) {
					logBuffer.append(this.logger.format(logId, "UBISERVICE")).append("[E][URF JOB][RESPONSE] > EXCEPTION : " + viewerError);
					this.logger.info(logBuffer);
					logBuffer.setLength(0);
				}
				writeToSocket(this.socket, viewerError);
			} finally {
				if (writer != null) {
					try {
						writer.close();
						writer = null;
					} catch (Exception e) {
					}
				}
				if (bufferedOutput != null) {
					try {
						bufferedOutput.close();
						bufferedOutput = null;
					} catch (Exception e) {
					}
				}
				if (fileInput != null) {
					try {
						fileInput.close();
						fileInput = null;
					} catch (Exception e) {
					}
				}
			}
			if (resource.escapeValues) {
				logBuffer.append(this.logger.format(logId, "UBISERVICE")).append("[I][URF JOB][RESPONSE] > END");
				this.logger.info(logBuffer);
				logBuffer.setLength(0);
			}
		} else {
			viewerError = "ER0201#" + PathUtil.normalizePath(missingPath) + " not found.";
			if (resource.escapeValues) {
				logBuffer.append(this.logger.format(logId, "UBISERVICE")).append("[E][URF JOB] > ERROR : " + viewerError);
				this.logger.info(logBuffer);
				logBuffer.setLength(0);
			}
			writeToSocket(this.socket, viewerError);
		}

		if (resource.escapeValues) {
			logBuffer.append(this.logger.format(logId, "UBISERVICE")).append("[I][URF JOB] > END");
			this.logger.info(logBuffer);
			logBuffer.setLength(0);
		}
	}

	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
