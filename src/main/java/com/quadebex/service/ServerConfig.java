/*
 * Loads server settings from ubiservice.xml under baseDir with JDOM and copies them into public
 * fields that other classes read directly. load parses the file only when it exists and its
 * modification time is newer than the last successful parse; otherwise it returns and leaves every
 * field as it was. The root supplies port and connectionTime, and the child elements LogInfo,
 * Executor, TaskInfo, S3Info, Redbc and Resources each fill their own group of fields. Resources
 * become TextExportOptions stored by id, which getResource returns. Callers construct the object,
 * call load, then read the fields.
 */
package com.quadebex.service;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import com.quadebex.common.util.StrUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.List;

/**
 * 서버 설정 정보를 저장하는 클래스
 */
public class ServerConfig {
	public String baseDir = "";
	/**
	 * Modification time of the last parsed file; starting at 0 lets any existing file load on the
	 * first call.
	 */
	private long lastLoadedTime = 0;

	public int port = -1;
	/**
	 * The default is 1,800,000 ms (30 minutes); the connectionTime attribute replaces it when
	 * present.
	 */
	public long connectionTime = 30*60*1000;
	
	/**
	 * urf 작업의 실행가능 스레드 수
	 */
	public int urfThreads = 3;
	/**
	 * export 작업의 실행가능 스레드 수
	 */
	public int exportThreads = 2;
	/**
	 * page 작업의 실행가능 스레드 수 
	 */
	public int pageThreads = 2;
	/**
	 * log 파일 디렉토리
	 */
	public String logPath = "";
	/**
	 * log 백업 방식
	 */
	public String backupStyle = "file";
	/**
	 * log 백업 패턴
	 */
	public String backupPattern = "10MB";
	/**
	 * log 백업 개수
	 */
	public int backupSize = 10;
	/**
	 * 파일 삭제 스케쥴 주기
	 */
	public int taskPeriod = 0;
	/**
	 * 파일 삭제 스케쥴 주기 시간단위
	 */
	public String taskPeriodType = "DAY";
	/**
	 * 파일 삭제 스케쥴 주기 밀리세컨드
	 */
	public long taskPeriodMillis = 0L;
	/**
	 * 삭제 대상 RESID
	 */
	public String taskResId = "";
	/**
	 * 결과 파일 삭제 조건기간 시간단위
	 */
	public String delPeriodType = "DAY";
	/**
	 * 결과 파일 삭제 조건기간
	 */
	public int delPeriod = 0;
	/**
	 * 결과 파일 삭제 조건 밀리세컨드
	 */
	public long delPeriodMillis = 0L;
	/**
	 * DRM관련 설정파일명
	 */
	public String configXml = "";
	/**
	 * DRM관련 워터마크 텍스트 파일명
	 */
	public String drmCopyProtectFileName = "";
	/**
	 * DRM관련 바코드 타입
	 */
	public String drmBarcodeType = "";
	/**
	 * AWS S3 사용여부
	 */
	public boolean useS3 = false;
	/**
	 * AWS S3 저장소 버킷명
	 */
	public String bucketName = "";
	/**
	 * AWS S3 클라이언트 클래스 객체
	 */
	public Class s3Class = null;
	/**
	 * AWS S3 클라이언트 인스턴스
	 */
	public Object s3Client = null;
	
	/**
	 * Filled only when S3Info enables S3; otherwise they keep their empty defaults.
	 */
	public String accessKey = "";
	public String secretKey = "";

	/**
	 * Maps resource id to TextExportOptions. Entries are only added or replaced, never removed, so
	 * a later load overwrites entries with the same id.
	 */
	private Hashtable resources = new Hashtable();

	public ServerConfig(String baseDir) {
		this.baseDir = PathUtil.normalizePath(baseDir);
	}
	/**
	 * 설정된 정보를 읽어와 멤버변수에 저장한다.
	 */
	public final void load() {
		// Null when the file is missing, unchanged since the last load, or unparsable.
		Document document = this.loadDocument(baseDir);
		
		if (document == null) {
			return;
		}
		Element config = document.getRootElement();
		if (config == null) {
			return;
		}
		// The port attribute is required: when it is missing, trim throws, and text that is not a
		// number throws NumberFormatException from the Integer constructor.
		this.port = new Integer((config.getAttributeValue("port")).trim());
		if(config.getAttributeValue("connectionTime") != null){
			this.connectionTime = new Long((config.getAttributeValue("connectionTime")).trim());
		}
		// Each helper reads its own child element, so the order of these calls does not affect the
		// values.
		this.parseLogInfo(config);
		this.parseExecutor(config);
		this.parseTaskInfo(config);
		this.parseS3Info(config);
		this.parseRedbc(config);
		this.parseResources(config);
		config = null;
	}

	private Document loadDocument(String targetDir){
		Document document = null;
		File workFile = new File(targetDir+"/"+"ubiservice.xml");
		// For example, a file modified at 1000 with lastLoadedTime 0 is parsed; a second call
		// while the time stays 1000 skips it.
		if (workFile.exists() && lastLoadedTime < workFile.lastModified()) {
			try {
				document = this.parseDocument(targetDir+"/"+"ubiservice.xml");
				// Updated only after a successful parse, so a broken file is retried on the next
				// call.
				if (document != null) {
					lastLoadedTime = workFile.lastModified();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return document;
	}
	private Document parseDocument(String xmlFile){
		Document document;
		try {
			SAXBuilder jdomBuilder = new SAXBuilder();
			// 외부 엔티티는 해석하지 않는다
			jdomBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			jdomBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			document = jdomBuilder.build(new File(xmlFile));
		} catch (Exception e) {
			e.printStackTrace();
			document = null;
		}
		return document;
	}
	private void parseLogInfo(Element config){
		if(config.hasChildren()){
			Element log = config.getChild("LogInfo");
			if(log != null){
				this.logPath = StrUtil.nvl(log.getAttributeValue("logPath"), "").trim();
				// A blank value or the text "null" falls back to baseDir + "/logs/".
				if(this.logPath == null || this.logPath.equals("null") || this.logPath.equals("")){
					this.logPath = baseDir+"/"+"logs/";
				}else{
					this.logPath = this.logPath.trim();
					if(!this.logPath.substring(this.logPath.length()-1).equals(this.logPath))
						this.logPath = this.logPath + "/";
				}
				this.backupStyle = log.getAttributeValue("backupStyle");
				if(this.backupStyle == null || this.backupStyle.equals("null") || this.backupStyle.equals("")){
					this.backupStyle = "file";
				}
				this.backupPattern = log.getAttributeValue("backupPattern");
				if(this.backupPattern == null || this.backupPattern.equals("null") || this.backupPattern.equals("")){
					this.backupPattern = "10MB";
				}
				// A missing or non-numeric backupSize keeps the previous value, 10 by default.
				try{this.backupSize = Integer.parseInt(log.getAttributeValue("backupSize"));}catch(Exception e){}
			}
		}		
	}
	
	private void parseExecutor(Element config){
		Element executors = config.getChild("Executor");
		if(executors != null){
			// Each count is parsed separately; a bad value keeps that field's default of 3, 2 or
			// 2.
			try{this.urfThreads = Integer.parseInt((executors.getAttributeValue("urfThreads")));}catch(Exception e){}
			try{this.exportThreads = Integer.parseInt((executors.getAttributeValue("exportThreads")));}catch(Exception e){}
			try{this.pageThreads = Integer.parseInt((executors.getAttributeValue("pageThreads")));}catch(Exception e){}
		}
	}
	private void parseTaskInfo(Element config){
		Element Task = config.getChild("TaskInfo");
		if(Task != null){
			try{this.taskPeriod = Integer.parseInt(Task.getAttributeValue("taskPeriod"));}catch(Exception e){}
			// A missing attribute becomes "" and so falls to the DAY branch below.
			this.taskPeriodType = StrUtil.defaultString(Task.getAttributeValue("taskPeriodType"), "");
			if(this.taskPeriodType.equals("MINUTE")){
				// Unit sizes are MINUTE 60,000, HOUR 3,600,000, DAY 86,400,000, WEEK 604,800,000,
				// MONTH (30 days) 2,592,000,000 and YEAR (365 days) 31,536,000,000 ms. The long
				// literals promote the int, so 2 DAY gives 172,800,000 without int overflow.
				this.taskPeriodMillis = this.taskPeriod*60000L;
			}else if(this.taskPeriodType.equals("HOUR")){
				this.taskPeriodMillis = this.taskPeriod*3600000L;
			}else if(this.taskPeriodType.equals("DAY")){
				this.taskPeriodMillis = this.taskPeriod*86400000L;
			}else if(this.taskPeriodType.equals("WEEK")){
				this.taskPeriodMillis = this.taskPeriod*604800000L;
			}else if(this.taskPeriodType.equals("MONTH")){
				this.taskPeriodMillis = this.taskPeriod*2592000000L;
			}else if(this.taskPeriodType.equals("YEAR")){
				this.taskPeriodMillis = this.taskPeriod*31536000000L;
			}else{
				// An unknown type is rewritten to DAY, so later log output shows the unit actually
				// used.
				this.taskPeriodType = "DAY";
				this.taskPeriodMillis = this.taskPeriod*86400000L;
			}
			// A comma-separated id list; it becomes null when the attribute is absent, and
			// CleanupTask checks for that.
			this.taskResId = Task.getAttributeValue("taskResId");
			// The resulting delPeriodMillis is the age threshold in CleanupTask, where 0 means
			// delete regardless of age.
			try{this.delPeriod = Integer.parseInt(Task.getAttributeValue("delPeriod"));}catch(Exception e){}
			this.delPeriodType = StrUtil.defaultString(Task.getAttributeValue("delPeriodType"), "");
			if(this.delPeriodType.equals("MINUTE")){
				this.delPeriodMillis = this.delPeriod*60000L;
			}else if(this.delPeriodType.equals("HOUR")){
				this.delPeriodMillis = this.delPeriod*3600000L;
			}else if(this.delPeriodType.equals("DAY")){
				this.delPeriodMillis = this.delPeriod*86400000L;
			}else if(this.delPeriodType.equals("WEEK")){
				this.delPeriodMillis = this.delPeriod*604800000L;
			}else if(this.delPeriodType.equals("MONTH")){
				this.delPeriodMillis = this.delPeriod*2592000000L;
			}else if(this.delPeriodType.equals("YEAR")){
				this.delPeriodMillis = this.delPeriod*31536000000L;
			}else{
				this.delPeriodType = "DAY";
				this.delPeriodMillis = this.delPeriod*86400000L;
			}
		}
	}
	private void parseS3Info(Element config){
		Element s3Info = config.getChild("S3Info");
		if(s3Info != null){
			// Boolean.valueOf yields true only for "true" in any case, so any other text disables
			// S3.
			String useS3 = StrUtil.nvl(s3Info.getAttributeValue("useS3"), "").trim();
			if(useS3 == null || useS3.equals("null") || useS3.equals("")){
				this.useS3 = false;	
			}else{
				this.useS3 = Boolean.valueOf(useS3).booleanValue();
			}
			// Bucket and keys are read only when S3 is enabled.
			if(this.useS3){
				this.bucketName = StrUtil.defaultString(s3Info.getAttributeValue("bucketName"), "").trim();
				this.accessKey = StrUtil.defaultString(s3Info.getAttributeValue("accessKey"), "").trim();
				this.secretKey = StrUtil.defaultString(s3Info.getAttributeValue("secretKey"), "").trim();
			}
		}

	}
	private void parseRedbc(Element config){
		Element redbc = config.getChild("Redbc");
		if(redbc != null){
			this.configXml = StrUtil.defaultString(redbc.getAttributeValue("configXml"), "").trim();
			this.drmCopyProtectFileName = StrUtil.defaultString(redbc.getAttributeValue("drmCopyProtectFileName"), "").trim();
			this.drmBarcodeType = StrUtil.defaultString(redbc.getAttributeValue("drmBarcodeType"), "").trim();
		}		
	}
	@SuppressWarnings("rawtypes")
	private void parseResources(Element config){
		TextExportOptions options = null;
		Element resourceTree = config.getChild("Resources");
		if(resourceTree == null){
			return;
		}
		// Every child of Resources is examined; children without a non-blank id are skipped.
		List resourcezz = resourceTree.getChildren();
		for(int i=0; i<resourcezz.size(); i++){
			Element resource = (Element)resourcezz.get(i);
			String resId = StrUtil.defaultString(resource.getAttributeValue("id"),"").trim();
			if(!StrUtil.isEmpty(resId)){
				options = new TextExportOptions();
				// jrfDir and masterFileDir both default to baseDir/jrf, and every path is
				// normalized to forward slashes without a trailing slash.
				options.sheetName = resource.getAttributeValue("jrfDir");
				if(options.sheetName == null){
					options.sheetName = PathUtil.normalizePath(baseDir+"/jrf");
				}else{
					options.sheetName = PathUtil.normalizePath(options.sheetName);
				}
				
				options.dataPath = resource.getAttributeValue("masterFileDir");
				if(options.dataPath == null){
					options.dataPath = PathUtil.normalizePath(baseDir+"/jrf");
				}else{
					options.dataPath = PathUtil.normalizePath(options.dataPath);
				}
				// resultDir defaults to baseDir/results; CleanupTask appends the id to this path.
				options.outputPath = resource.getAttributeValue("resultDir");
				if(options.outputPath == null){
					options.outputPath = PathUtil.normalizePath(baseDir+"/results");
				}else{
					options.outputPath = PathUtil.normalizePath(options.outputPath);
				}
				// Only "false" (any case) gives "fixed"; a missing value or any other text gives
				// "true".
				options.headerText = resource.getAttributeValue("resource");
				if(options.headerText == null){
					options.headerText = "true";
				}else if(options.headerText.equalsIgnoreCase("false")){
					options.headerText = "fixed";
				}else{
					options.headerText = "true";
				}
				options.footerText = StrUtil.nvl(resource.getAttributeValue("fileUrl"), "");
				options.titleText = StrUtil.nvl(resource.getAttributeValue("servletRoot"), "");
				options.prefixText = StrUtil.nvl(resource.getAttributeValue("ubiserverUrl"), "");
				options.suffixText = StrUtil.nvl(resource.getAttributeValue("dataSource"), "");
				// Set only to false here; otherwise showHeader keeps the value TextExportOptions
				// starts with.
				if(StrUtil.nvl(resource.getAttributeValue("isLocalFile"),"").equalsIgnoreCase("false")){
					options.showHeader = false;
				}
				// The separators are overridden only when the attribute exists, and are stored
				// trimmed.
				if(resource.getAttributeValue("coldim") != null){
					options.columnSeparator = (resource.getAttributeValue("coldim")).trim();
				}
				if(resource.getAttributeValue("rowdim") != null){
					options.rowSeparator = (resource.getAttributeValue("rowdim")).trim();
				}

				// These four attributes are stored trimmed, with a missing one stored as "".
				options.nullText = StrUtil.nvl(resource.getAttributeValue("voiceyeClassName"), "").trim();
				options.quoteText = StrUtil.nvl(resource.getAttributeValue("httpConnectionClassName"), "").trim();
				options.escapeText = StrUtil.nvl(resource.getAttributeValue("metaDataUrl"), "").trim();
				options.lineEnding = StrUtil.nvl(resource.getAttributeValue("fileDrmClassName"), "").trim();
					
				// Only ever set to true here, so a missing or non-"true" value keeps the
				// TextExportOptions default.
				if("true".equalsIgnoreCase(StrUtil.nvl(resource.getAttributeValue("multiLanguageSupport"), "").trim()))
					options.quoteValues = true;
				// These three flags are always assigned: true only for "true" in any case, and
				// false otherwise.
				options.escapeValues = StrUtil.nvl(resource.getAttributeValue("useLog"), "").trim().equalsIgnoreCase("true") ? true : false;
				options.trimValues = StrUtil.nvl(resource.getAttributeValue("useDebug"), "").trim().equalsIgnoreCase("true") ? true : false;
				options.skipEmptyValues = StrUtil.nvl(resource.getAttributeValue("useDetail"), "").trim().equalsIgnoreCase("true") ? true : false;
				// When ids repeat, the later element replaces the earlier one.
				resources.put(resId, options);
			}
		}
	}
	
	public final TextExportOptions getResource(String resId){
		// Both an empty id and an id that is not registered give null.
		if(StrUtil.isEmpty(resId)){
			return null;
		}else{
			return (TextExportOptions)resources.get(resId);
		}
	}
}
