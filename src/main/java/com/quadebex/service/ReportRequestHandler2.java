package com.quadebex.service;

import com.quadebex.common.util.ByteUtil;
import com.quadebex.common.util.StrUtil;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketException;
import java.util.Hashtable;

public class ReportRequestHandler2 extends ServiceUtils implements Runnable {
  private Hashtable requestParams = null;
  private ServerConfig registry = null;
  private ServiceLogger logger = null;
  private Socket socket = null;
  
  public ReportRequestHandler2(Socket socket, ServerConfig registry, Hashtable requestParams, ServiceLogger logger) {
    this.socket = socket;
    this.registry = registry;
    this.requestParams = requestParams;    
    this.logger = logger;
  }

  @Override
  public final void run() {
    String resId = getValue( this.requestParams, "RESID" );
    
    if( "".equals( resId ) ) {
      writeToSocket(this.socket, "ER0001#Invalid Parameter\n[resid] is empty!");
      return;
    }
    
    TextExportOptions resource = registry.getResource( resId );
    
    if( resource == null ) {
      writeToSocket(this.socket, "ER0001#Invalid Parameter\nresId["+resId+"] does not exist!");
      return;
    }
    
    int reqType = -1;
    String sValue = getValue( this.requestParams, "REQTYPE" );
    
    if( !StrUtil.isEmpty(sValue) ) {
      reqType = new Integer(sValue).intValue();
    }
    
    if( reqType == 93) // 다운로드파일생성 
    {
      exportReport(resId, resource);
    }
    else if( reqType == 94) // 익스포트파일다운로드
    {
      downloadExportFile(resId, resource);
    }
    else if( reqType == 3) // 이미지다운로드
    {
      outputImage(resId, resource);
    }
    else if( reqType == 2) // PDF생성
    {
      outputPdf(resId, resource);
    }
  }
  

  
  private void exportReport(String resId, TextExportOptions resource) {
    String jrfFile = getValue( this.requestParams, "JRFFILE" );
    
    if( "".equals( jrfFile ) ) {
      writeToSocket(this.socket, "ER0001#Invalid Parameter\n[jrffile] is empty!");
      return;
    }
    
    String key = getValue( this.requestParams, "KEY" );
    String exportSeq = getValue( this.requestParams, "EXPORTSEQ" );
	String logId = getValueOrDefault(this.requestParams, "LOGID", "");
    String urfType = getValueOrDefault( this.requestParams, "URFTYPE", "normal" );
    String arg = getValue( this.requestParams, "ARG" );
    String reqSubType = getValue( this.requestParams, "REQSUBTYPE" );
    String imageType = getValue( this.requestParams, "REQIMAGETYPE" );
    String imageScale = getValue( this.requestParams, "IMAGESCALE" );
    String password = getValue(this.requestParams, "PASSWORD");
    String sheetName = getValue(this.requestParams, "SHEETNAME");
    //DRM 설정 
    String drmDocNumber = getValue( this.requestParams, "DRMDOCNUMBER" );
    String drmDocName = getValue( this.requestParams, "DRMDOCNAME" );
    String drmPageNames = getValue( this.requestParams, "DRMPAGENAMES" );
    
    String clientAgent = getValue( this.requestParams, "CLIENTAGENT" ); 
    
    boolean streaming = true;
    String streamingValue = getValueOrDefault( this.requestParams, "ISSTREAMING", "true" );
    if( !streamingValue.equals( "" ) ) streaming = (new Boolean( streamingValue )).booleanValue();

    boolean isVoiceye = false;
    String voiceyeValue = getValueOrDefault( this.requestParams, "ISVOICEYE", "false" );
    if( !voiceyeValue.equals( "" ) ) isVoiceye = (new Boolean( voiceyeValue )).booleanValue();
    
    boolean isRedbc = false;
    String redbcValue = getValueOrDefault(this.requestParams, "ISREDBC", "false");
    if( !"".equals( redbcValue ) ) isRedbc = new Boolean(redbcValue).booleanValue();
    
    boolean isExportChartImage = true;
    String exportChartImgValue = getValueOrDefault( this.requestParams, "ISEXPORTCHARTIMAGE", "true" );
    if( !exportChartImgValue.equals( "" ) ) isExportChartImage = (new Boolean( exportChartImgValue )).booleanValue();
    
    //엑셀옵션 파라미터    
    boolean adjustpage = false;
    String adjPageValue = getValueOrDefault( this.requestParams, "EXCELADJUSTPAGE", "false" );
    if( !adjPageValue.equals( "" ) ) adjustpage = (new Boolean( adjPageValue )).booleanValue();
    
    boolean excelExportLineItem = false;
    String expExcelLnItemValue = getValueOrDefault( this.requestParams, "EXCELEXPORTLINEITEM", "false" );
    if( !expExcelLnItemValue.equals( "" ) ) excelExportLineItem = (new Boolean( expExcelLnItemValue )).booleanValue();
    
    String excelPrintPaperSize = getValueOrDefault( this.requestParams, "EXCELPRINTPAPERSIZE", "" );
    
    int excelPrintfitWidth = 0;
    String excelPrintfitWidth_value = getValueOrDefault( this.requestParams, "EXCELPRINTFITWIDTH", "0" );
    if( !excelPrintfitWidth_value.equals( "" ) ) excelPrintfitWidth = Integer.parseInt(excelPrintfitWidth_value);
    
    int excelPrintfitHeight = 0;
    String excelPrintfitHeight_value = getValueOrDefault( this.requestParams, "EXCELPRINTFITHEIGHT", "0" );
    if( !excelPrintfitHeight_value.equals( "" ) ) excelPrintfitHeight = Integer.parseInt(excelPrintfitHeight_value);    

    boolean excelSheetPerReport = false;
    String excelSheetPerReport_value = getValueOrDefault( this.requestParams, "EXCELSHEETPERREPORT", "false" );
    if( !excelSheetPerReport_value.equals( "" ) ) excelSheetPerReport = (new Boolean( excelSheetPerReport_value )).booleanValue();

    boolean excelSheetPerMasterPage = false;
    String excelSheetPerMasterPage_value = getValueOrDefault( this.requestParams, "EXCELSHEETPERMASTERPAGE", "false" );
    if( !excelSheetPerMasterPage_value.equals( "" ) ) excelSheetPerMasterPage = (new Boolean( excelSheetPerMasterPage_value )).booleanValue();

    boolean excelSheetPerPage = false;
    String excelSheetPerPage_value = getValueOrDefault( this.requestParams, "EXCELSHEETPERPAGE", "false" );
    if( !excelSheetPerPage_value.equals( "" ) ) excelSheetPerPage = (new Boolean( excelSheetPerPage_value )).booleanValue();

    boolean excelSkipMasterItem = false;
    String excelSkipMasterItem_value = getValueOrDefault( this.requestParams, "EXCELSKIPMASTERITEM", "false" );
    if( !excelSkipMasterItem_value.equals( "" ) ) excelSkipMasterItem = (new Boolean( excelSkipMasterItem_value )).booleanValue();
    
    int excelSheetPerPageCount = 100;
    String excelSheetPerPageCount_value = getValueOrDefault( this.requestParams, "EXCELSHEETPERPAGECOUNT", "100" );
    if( !excelSheetPerPageCount_value.equals( "" ) ){
    	excelSheetPerPageCount = Integer.parseInt(excelSheetPerPageCount_value);
    	if(excelSheetPerPageCount<=0) excelSheetPerPageCount = 100;
    }
    
    //HML옵션
    boolean hml_TableProtect = false;
    String hml_TableProtect_value = getValueOrDefault( this.requestParams, "HMLTABLEPROTECT", "false" );
    if( !hml_TableProtect_value.equals( "" ) ) hml_TableProtect = (new Boolean( hml_TableProtect_value )).booleanValue();
    
    String hml_TextWrap = getValueOrDefault( this.requestParams, "HMLTEXTWRAP", "InFrontOfText" );
    
    //TIFF를 페이지별로 익스포트하기 위한 옵션
    boolean istiffperpage = false;
    String istiffperpage_Value = getValueOrDefault(this.requestParams, "TIFFPERPAGE", "false");
    if( !"".equals( istiffperpage_Value ) ) istiffperpage = new Boolean(istiffperpage_Value).booleanValue();
    
    
    String t = getValue( this.requestParams, "TIFFTYPE" );

    StringBuffer msg = new StringBuffer();
    

    int reqStype = (new Integer(reqSubType)).intValue();
    int img_scale = 100;
    if (reqStype == 10) {
      if (StrUtil.isEmpty(imageType)) {
        if (resource.escapeValues == true) {
          msg.append( this.logger.format(logId, "UBISERVICE") ).append("[INIT JOB] > ERROR : ER0001#Invalid Parameter( [imagetype] is empty! )");
          this.logger.info(msg);
          msg.setLength(0);
        }
        writeToSocket(this.socket, "ER0001#Invalid Parameter\n[imagetype] is empty!");
        return;
      } 
      if ( !StrUtil.isEmpty(imageScale) ) {
        try {
          img_scale = (new Integer(imageScale)).intValue();
        } catch (Exception e) {}
      } 
    } 

    if (resource.escapeValues == true) {
      msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][EXPORT JOB] > START");
      this.logger.info(msg);
      msg.setLength(0);
    } 
    
    String jrfFile_trim = "";
    
    if(jrfFile.lastIndexOf(",")<0) {
      jrfFile_trim = withoutExtension(jrfFile);
    } else {
      jrfFile_trim = jrfFile.substring(0, jrfFile.indexOf(",")).substring(0, jrfFile.indexOf("."));
    }
    
    String reportDir = PathUtil.normalizePath(jrfFile_trim);
    
    if(reportDir.lastIndexOf( '/' )>0 ) {
      reportDir = reportDir.substring( reportDir.lastIndexOf( '/' )+1 );
    }
    String preassentPath = "/results/"+resId+"/"+key.trim()+"/"+reportDir+"/"+exportSeq+"/"+"export";
    
    String compressPath = PathUtil.normalizePath(resource.outputPath+"/"+resId+"/"+key.trim()) + "/" + reportDir + "/" + exportSeq;
    
    if( !isInsideDirectory( resource.outputPath + "/" + resId, compressPath ) ) {
      writeToSocket(this.socket, "ER0001#Invalid Parameter\n[key] or [exportseq] is invalid!");
      return;
    }
    
    //파일이 생성되 다 저장될때까지 대기.

    if(streaming) {
      String accessFath = compressPath+"/"+"urf"+"/"+reportDir+".xmlinfo";
      RandomAccessFile raf = null;
      long offset = 0; 
      try {
      	raf = new RandomAccessFile( accessFath, "r" );
      	for( ;; ) {
      		raf.seek(offset);
      		raf.readInt();
      		int read_int = raf.readInt();
      		if( read_int == 0 ) break;
      		Thread.currentThread();
      		Thread.sleep( 100 );
      	}
      } catch(Exception e) {
        if (resource.escapeValues == true) {
          msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][EXPORT JOB] > STREAMING ACCESS FILE EXCEPTION : " + e.getMessage());
          this.logger.info(msg);
          msg.setLength(0);
        } 
      } finally{
      	if( raf != null ) try {raf.close();}catch(IOException e){ e.printStackTrace(); }
      }
    }
    
    File dest = new File(compressPath + "/" + "export");
    
    String str_fullpath = compressPath + "/" + "urf" + "/" + reportDir + ".xml";
    
    String xmlinfoPath = compressPath+"/"+"urf"+"/"+reportDir+".xmlinfo";
    
    if(registry.useS3) {
      if(!new File(str_fullpath).exists()) {
        if (resource.escapeValues == true && resource.trimValues == true) {
          msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][EXPORT JOB][S3] > START");
          this.logger.info(msg);
          msg.setLength(0);
        } 
        try {
          
          Method method = registry.s3Class.getMethod("doesObjectExist", new Class[] { String.class, String.class });
          
          if(method != null) {
            String key_s3_urf = "results/"+resId+"/"+key.trim()+"/"+reportDir+"/"+exportSeq+"/"+"urf"+"/";
            Object flag = method.invoke(registry.s3Client, new Object[] {registry.bucketName, key_s3_urf + reportDir + ".xml"});
            
            if (flag != null) {
              boolean isObjectExist = (new Boolean(flag.toString())).booleanValue();
              if (isObjectExist == true) {
                File urfDir = new File(compressPath+"/"+"urf"+"/");
                if (!urfDir.exists() &&
                  !urfDir.mkdirs() && resource.escapeValues == true) {
                  msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][EXPORT JOB][S3] > ERROR : URF DIRECTORY CREATE FAIL - " + compressPath + "/" + "urf" + "/"); this.logger.info(msg); msg.setLength(0); } 
                Method downloadMethod = registry.s3Class.getMethod("fileDownloadAll", new Class[] { String.class, String.class, String.class });
                
                if (downloadMethod != null)
                  downloadMethod.invoke(registry.s3Client, new Object[] { registry.bucketName, key_s3_urf, compressPath+"/"+"urf"+"/" });
              } else if (resource.escapeValues == true) {
                msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][EXPORT JOB][S3] > ERROR : URF FILE DOES NOT EXIST"); this.logger.info(msg); msg.setLength(0);
              } 
            }
          }
        } catch (Exception e) {
          if (resource.escapeValues == true) {
            msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][EXPORT JOB][S3] > EXCEPTION : FILE DOWNLOAD FAIL - " + e.getMessage()); this.logger.info(msg); msg.setLength(0); } 
        } 
        if (resource.escapeValues == true && resource.trimValues == true) {
          msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][EXPORT JOB][S3] > END");
          this.logger.info(msg);
          msg.setLength(0);
        } 
      } 
    }
    
    String fileName = null;
    String exportPath = null;
    
    fileName = reportDir;
    String u = "hml";
    
    if(reqStype == 11) fileName = fileName + ".pdf";
    else if(reqStype == 12) fileName = fileName + ".xlsx";
    else if(reqStype == 13) fileName = fileName + ".xlsx";
    else if(reqStype == 14) fileName = fileName + ".rtf";
    else if(reqStype == 15)
    {
      reqStype = 17;
      fileName = fileName + ".hwp";
      u = "hwp";
    }
    else if(reqStype == 17) fileName = fileName + ".hml";
    else if(reqStype == 16) fileName = fileName + ".pptx";
    else if(reqStype == 18) fileName = fileName + ".docx";  //word 
    else if(reqStype == 19) fileName = fileName + ".xls"; //excel 97-2003 type    
    else if(reqStype == 10){
      fileName = fileName + "." + imageType;
    } 

    exportPath = compressPath+"/"+"export"+"/"+fileName;
    
    if( !isInsideDirectory( compressPath + "/" + "export", exportPath ) ) {
      writeToSocket(this.socket, "ER0001#Invalid Parameter\n[imagetype] is invalid!");
      return;
    }
    
    File exportFile = new File(exportPath);
    

    if (resource.escapeValues == true && resource.trimValues == true) {
      msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][EXPORT JOB] > EXPORT FILE : " + exportPath);
      this.logger.info(msg);
      msg.setLength(0);
    } 

    if (exportFile.exists()) {
      exportFile.delete();
    }
    
    if (!dest.exists()) {
      if (!dest.mkdirs() && resource.escapeValues == true) {
        msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][EXPORT JOB] > ERROR : EXPORT DIRECTORY CREATE FAIL - " + compressPath + "/" + "export"); this.logger.info(msg); msg.setLength(0);
      } 
    }

    if (resource.escapeValues == true) {
      msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][EXPORT JOB][UBIVIEWER] > START");
      this.logger.info(msg);
      msg.setLength(0);
    } 

    // Initialize UbiViewer.
    boolean bApplet = false;
    boolean useDataOption = false;

    UbiViewer viewer = new UbiViewer( bApplet, useDataOption );
    
    viewer.logId = logId;
    viewer.isDebug = resource.trimValues;
    viewer.isSvgOutput = resource.skipEmptyValues;
    viewer.logPrefix = "[EXPORT JOB]";
    
    // Export시 비밀번호 설정
    viewer.setExportPassword(password);
    
    if(reqStype == 13)
    {
      //===================
      // stream options
      //===================
      String streamData 		= getValue(this.requestParams, "STREAMDATA"); 
      String clientType 		= getValue(this.requestParams, "CLIENTTYPE");
      String runtimeReportSrc   = getValue(this.requestParams, "RUNTIMEDATA");
      
      if(!"".equals(runtimeReportSrc) 
          && runtimeReportSrc.indexOf("\u001F\u0003") != -1 )
          runtimeReportSrc = runtimeReportSrc.replaceAll("\u001F\u0003", "\u001F");
      
      if( "nexacro".equalsIgnoreCase( clientType )
          && !"".equals(streamData)
          && streamData.indexOf("\u001F\u0003") != -1 )
          streamData = streamData.replaceAll("\u001F\u0003", "\u001F");
      
      String datasetInfos = getValue(this.requestParams, "DATASETINFOS");
      
      viewer.resource = resource.headerText;
      viewer.fileURL = resource.footerText;
      viewer.servletRootURL = resource.titleText;
      viewer.servletURL1 = "";
      viewer.servletURL2 = "";
      viewer.ubiServerURL = resource.prefixText;
      viewer.jrfFileDir = resource.sheetName+"/";
      viewer.jrfFileName = jrfFile;
      viewer.arg = arg;
      if(streamData != null && !streamData.equals("null") && !streamData.equals("")){
        viewer.servletURL2 = "";
        viewer.isLocalData = true;
        viewer.dataSource = streamData;
      }else{
        viewer.dataSource = resource.suffixText;
      }
      
      viewer.metaDataUrl = resource.escapeText;
    
      viewer.isLocalFile   = resource.showHeader;

      if(clientType != null && clientType.equals("nexacro")){
        viewer.clientType = "nexacro";
        if( runtimeReportSrc != null && !runtimeReportSrc.equals("") ){
          viewer.isRuntimeReport   = true;
          viewer.runtimeReportSrc   = runtimeReportSrc;			
        }
        viewer.datasetInfos = datasetInfos;
      }else if(clientType != null && clientType.equals("html")){
        viewer.clientType = "html";
        if( runtimeReportSrc != null && !runtimeReportSrc.equals("") ){
          viewer.isRuntimeReport   = true;
          viewer.runtimeReportSrc   = runtimeReportSrc;			
        }
      }
      

      viewer.exectype = "TYPE6";
      viewer.coldim = resource.columnSeparator;
      viewer.rowdim = resource.rowSeparator;

      if( !sheetName.equals("") )
        viewer.sheetName = sheetName; 

      
      try {
        viewer.adjustpage = adjustpage;
        viewer.excelExportLineItem = excelExportLineItem;
        viewer.isExportChartImage = isExportChartImage;
        viewer.excelPrintPaperSize = excelPrintPaperSize;
        viewer.excelPrintfitWidth = excelPrintfitWidth;
        viewer.excelPrintfitHeight = excelPrintfitHeight;
      } catch(Exception e) {}
      
      if( excelSkipMasterItem ) 
        viewer.setExportParams( "EXCEL_XML_NO_OMIT", exportPath );
      else                
        viewer.setExportParams( "EXCEL_xml_no", exportPath );
      
    }
    else
    {
      viewer.servletRootURL = resource.titleText;
      viewer.servletURL1 = "";
      viewer.servletURL2 = "";
      viewer.jrfFileDir = "";
      viewer.setJrfFileName(str_fullpath);
      viewer.exectype = "TYPE6";
      viewer.arg = arg;
      viewer.metaDataUrl = resource.escapeText;
      
      try {
      	  
        viewer.excelExportLineItem = excelExportLineItem;
        viewer.isExportChartImage = isExportChartImage;
        viewer.adjustpage = adjustpage;

        viewer.isVoiceye = isVoiceye;
        if( isVoiceye )
          viewer.voiceyeClassName = resource.nullText;
        
        viewer.excelPrintPaperSize = excelPrintPaperSize;
        viewer.excelPrintfitWidth = excelPrintfitWidth;
        viewer.excelPrintfitHeight = excelPrintfitHeight;
        
        viewer.excelSheetPerReport = excelSheetPerReport;
        viewer.excelSheetPerMasterPage = excelSheetPerMasterPage;
        viewer.excelSheetPerPage = excelSheetPerPage;
        viewer.excelSheetPerPageCount = excelSheetPerPageCount;

        viewer.hml_TableProtect = hml_TableProtect;
        viewer.hmlType = u;
        viewer.hmlImagePosition = hml_TextWrap;
      } catch(Exception e) {}	
      
      viewer.setMultiLanguageSupport(resource.quoteValues);
      if(reqStype == 11) 
      {
        viewer.isRedbc = isRedbc;
        if(isRedbc) 
        {
          viewer.drmDocNumber    = drmDocNumber;                
          viewer.drmDocName        = drmDocName;                        
          viewer.drmPageNames     = drmPageNames;          

          viewer.drmCopyProtectFileName = registry.drmCopyProtectFileName;
          
          viewer.drmBarcodeType = registry.drmBarcodeType;          
        }
        
        viewer.setExportParams( "PDF", exportPath );
      }
      else if(reqStype == 14)
       viewer.setExportParams( "RTF", exportPath );
      else if(reqStype == 10) 
      {    
        if(imageType.equals("tif")) 
          viewer.setExportParams( "IMAGE", exportPath, t );
        else                 
          viewer.setExportParams( "IMAGE", exportPath );
        
        viewer.setImageScale(img_scale);
        viewer.isZipExportFile = true;
        
        if(istiffperpage == true)
          viewer.isTiffPerPage = true;
      }
      else if(reqStype == 17)
        viewer.setExportParams( "HML", exportPath );
      else if(reqStype == 16)
        viewer.setExportParams( "PPTX", exportPath );
      else if(reqStype == 18)
          viewer.setExportParams( "DOCX", exportPath );
      else if(reqStype == 12 || reqStype == 19) // 엑셀
      {
        if( !sheetName.equals("") ) 
          viewer.sheetName = sheetName; 
        
        if( reqStype == 19 ) 
          viewer.setExportParams( "EXCEL", exportPath );
        else
          viewer.setExportParams( "EXCEL_xml", exportPath );
      }
    }
    
    if( key != null && !"".equals(key) ) 
      viewer.sessionid = key;
    
    String osName = System.getProperty("os.name");
    
    if(osName.indexOf("Win") == -1) {
      String java_fontpath = "";
      if (StrUtil.nullToEmpty(System.getProperty("sun.java2d.fontpath")).equals(""))
        java_fontpath = PathUtil.normalizePath(System.getProperty("java.home")) + "/" + "lib" + "/" + "fonts"; 
      else {
        java_fontpath = PathUtil.normalizePath(System.getProperty("sun.java2d.fontpath"));
      } 
      viewer.setFontPath(java_fontpath);
      if (resource.escapeValues == true && resource.trimValues == true && resource.skipEmptyValues == true) {
        msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][EXPORT JOB][UBIVIEWER] > SET FONTPATH : " + PathUtil.normalizePath(System.getProperty("java.home")) + "/" + "lib" + "/" + "fonts" ); this.logger.info(msg); msg.setLength(0);
      } 
    }
    
    viewer.setFileDrmClassName( resource.lineEnding );
    viewer.setHttpConnectionClassName( resource.quoteText );
    
    String result = "";
    
    try
    {
      viewer.socketOutput = this.socket.getOutputStream();
      
      if(!isLegacyInternetExplorer(clientAgent))
      {
        this.socket.getOutputStream().write(new byte[1]);
        this.socket.getOutputStream().flush();
      }
      
      if(reqStype == 12 || reqStype == 13 || reqStype == 19)
      {
        
        if( (reqStype == 13) || (!urfType.equals( "gzip" )) || !streaming ) 
        { //basic
          viewer.loadReport();
        }
        else
        { 
          viewer.RetrieveGZipUrf(str_fullpath, xmlinfoPath, true);
        }
        
      }
      else
      {
    	  viewer.loadReportAsync(str_fullpath, xmlinfoPath, streaming, urfType);
      }
      
      result = viewer.getLastError();
      
      if(!"".equals(result)) {
        if (resource.escapeValues == true) {
          msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][EXPORT JOB][UBIVIEWER] > ERROR : " + result); 
          this.logger.info(msg); msg.setLength(0);
        } 
      }
    }
    catch(Exception e)
    {
      result = e.getMessage();
      
      if (resource.escapeValues == true) {
        msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][EXPORT JOB][UBIVIEWER] > EXCEPTION : " + result); 
        this.logger.info(msg); msg.setLength(0);
      } 
    }
     
    if (resource.escapeValues == true) {
      msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][EXPORT JOB][UBIVIEWER] > END"); 
      this.logger.info(msg); msg.setLength(0);
    } 
    
    if("".equals(result)) {
      if(registry.useS3) {
        if (resource.escapeValues == true && resource.trimValues == true) {
          msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][EXPORT JOB][S3] > START"); this.logger.info(msg); msg.setLength(0);
        } 
        try {
          Method methodUpload = registry.s3Class.getMethod("fileUpload", new Class[] { String.class, String.class, File.class });
          
          if(methodUpload != null) {
            methodUpload.invoke(registry.s3Client, new Object[] { registry.bucketName, preassentPath, new File(exportPath) });
            
            Thread.currentThread(); Thread.sleep(100L);
          } 
        } catch (Exception e) {
          if (resource.escapeValues == true) {
            msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][EXPORT JOB][S3] > EXPORT FILE UPLOAD EXCEPTION : " + e.getMessage()); this.logger.info(msg); msg.setLength(0); } 
        } 
        if (resource.escapeValues == true && resource.trimValues == true) {
          msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][EXPORT JOB][S3] > END"); this.logger.info(msg); msg.setLength(0);
        } 
      } 
      
      if (resource.escapeValues == true) {
        msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][EXPORT JOB][RESPONSE] > START"); this.logger.info(msg); msg.setLength(0);
      } 
        
      try
      {
        if(reqStype == 10)
        {
          String zipFileName = reportDir + ".zip";
          this.socket.getOutputStream().write(("^filename#" + zipFileName).getBytes("UTF-8"));
        }
        else
          this.socket.getOutputStream().write(("^filename#"+fileName).getBytes("UTF-8"));
      } 
      catch (Exception e) 
      {
        if (resource.escapeValues == true) {
          msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][EXPORT JOB][RESPONSE] > EXPORT_IMAGE EXCEPTION : " + e.getMessage());
          this.logger.info(msg);
          msg.setLength(0);
        } 
      } 
      finally
      {
	  	  try {
	  	    if(this.socket.getOutputStream() != null){
	  	      this.socket.getOutputStream().close();
	  	    }
	  	  } catch (Exception e) {
	        if (resource.escapeValues == true) {
	          msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][EXPORT JOB][RESPONSE] > OUTPUT STREAM EXCEPTION : " + e.getMessage());
	          this.logger.info(msg);
	          msg.setLength(0);
	        } 
	      	e.printStackTrace();
	  	  }
      }
      
      if (resource.escapeValues == true) {
        msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][EXPORT JOB][RESPONSE] > END");
        this.logger.info(msg);
        msg.setLength(0);
      } 
    }
    else {
      writeToSocket(this.socket, "ER0201#" + result);
    } 
    
    if (resource.escapeValues == true) {
      msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][EXPORT JOB] > END");
      this.logger.info(msg);
      msg.setLength(0);
    } 
  }
  

  
  private void downloadExportFile(String resId, TextExportOptions resource) {
    String jrfFile = getValue( this.requestParams, "JRFFILE" );
    
    if( "".equals( jrfFile ) ) {
      writeToSocket(this.socket, "ER0001#Invalid Parameter\n[jrffile] is empty!");
      return;
    }
    
    String key = getValue( this.requestParams, "KEY" );
    String exportSeq = getValue( this.requestParams, "EXPORTSEQ" );
	String logId = getValueOrDefault(this.requestParams, "LOGID", "");
    String fileName = getValue( this.requestParams, "EXPORTFILENAME" );
    
    StringBuffer msg = new StringBuffer();
    if (resource.escapeValues == true) {
      msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][DOWNLOAD JOB] > START");
      this.logger.info(msg);
      msg.setLength(0);
    } 

    String jrfFile_trim = "";
    
    if(jrfFile.lastIndexOf(",")<0) {
      jrfFile_trim = withoutExtension(jrfFile);
    } else {
      jrfFile_trim = jrfFile.substring(0, jrfFile.indexOf(",")).substring(0, jrfFile.indexOf("."));
    }
    
    String reportDir = PathUtil.normalizePath(jrfFile_trim);
    
    if(reportDir.lastIndexOf( '/' )>0 ) {
      reportDir = reportDir.substring( reportDir.lastIndexOf( '/' )+1 );
    }
    
    String compressPath = PathUtil.normalizePath(resource.outputPath + "/" + resId + "/" + key.trim()) + "/" + reportDir + "/" + exportSeq;
    
    String exportPath = compressPath+"/"+"export"+"/"+fileName;
    
    if( !isInsideDirectory( resource.outputPath + "/" + resId, compressPath )
        || !isInsideDirectory( compressPath + "/" + "export", exportPath ) ) {
      writeToSocket(this.socket, "ER0001#Invalid Parameter\n[key], [exportseq] or [exportfilename] is invalid!");
      return;
    }
    
    boolean isExist = true;
    File file = new File(exportPath);
    isExist = file.exists();
    
    if (resource.escapeValues == true && resource.trimValues == true) {
      msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][DOWNLOAD JOB] > FILE : [" + exportPath + "][" + isExist + "]");
      this.logger.info(msg);
      msg.setLength(0);
    } 
    if (!isExist && 
      registry.useS3) {
      if (resource.escapeValues == true && resource.trimValues == true) {
        msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][DOWNLOAD JOB][S3] > START");
        this.logger.info(msg);
        msg.setLength(0);
      } 
      try {
        Method method = registry.s3Class.getMethod("doesObjectExist", new Class[] { String.class, String.class });
        
        if(method != null) {
          String key_s3 = "results/"+resId+"/"+key.trim()+"/"+reportDir+"/"+exportSeq+"/"+"export";
          if (resource.escapeValues == true && resource.trimValues == true) {
            msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][DOWNLOAD JOB][S3] > BUCKET : [" + registry.bucketName + "], PATH : [" + key_s3 + "/" + fileName + "]");
            this.logger.info(msg);
            msg.setLength(0);
          } 
          Object flag = method.invoke(registry.s3Client, new Object[] {registry.bucketName, key_s3 + "/" + fileName});
          if (flag != null) {
            boolean bExists = (new Boolean(flag.toString())).booleanValue();
            if (bExists == true) {
              File dest = new File(compressPath + "/" + "export" + "/");
              if (!dest.exists() &&
                !dest.mkdirs() && resource.escapeValues == true) {
                msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][DOWNLOAD JOB][S3] > ERROR : EXPORT DIRECTORY CREATE FAIL.");
                this.logger.info(msg);
                msg.setLength(0);
              } 
              Method downloadMethod = registry.s3Class.getMethod("fileDownload", new Class[] { String.class, String.class, String.class, String.class });
              
              if (downloadMethod != null) {
                downloadMethod.invoke(registry.s3Client, new Object[] { registry.bucketName, "/" + key_s3, fileName, compressPath + "/" + "export" + "/" });
              }
              if (resource.escapeValues == true && resource.trimValues == true) {
                msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][DOWNLOAD JOB][S3] > FILE DOWNLOAD SUCCESS.");
                this.logger.info(msg);
                msg.setLength(0);
              } 
            } else if (resource.escapeValues == true) {
              msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][DOWNLOAD JOB][S3] > ERROR : FILE DOES NOT EXISTS.");
              this.logger.info(msg);
              msg.setLength(0);
            } 
          }
        } 
      } catch (Exception e) {
        if (resource.escapeValues == true) {
          msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][DOWNLOAD JOB][S3] > EXCEPTION : EXPORT FILE DOWNLOAD FAIL - " + e.getMessage());
          this.logger.info(msg);
          msg.setLength(0);
        } 
      } 
      if (resource.escapeValues == true && resource.trimValues == true) {
        msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][DOWNLOAD JOB][S3] > END");
        this.logger.info(msg);
        msg.setLength(0);
      } 
    } 
    if (file.exists()) {
      if (resource.escapeValues == true) {
        msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][DOWNLOAD JOB][RESPONSE] > START"); 
        this.logger.info(msg);
        msg.setLength(0);
      } 
      
      int fileReadSize = 0;
      byte[] fileReaderBuffer = null;
      FileInputStream fileIn = null;
      BufferedOutputStream out = null;

      try
      {
        if(this.socket.isConnected() && this.socket.getKeepAlive()==false) {
          fileIn = new FileInputStream(file);
          out = new BufferedOutputStream( this.socket.getOutputStream() );
  
          while( ( fileReadSize=fileIn.read( ( fileReaderBuffer=new byte[ 8192 ] ), 0, 8192 ) ) != -1 )
            out.write( fileReaderBuffer, 0, fileReadSize );
          out.flush();
        }
      }
      catch (Exception e) {
        if (resource.escapeValues == true) {
          msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][DOWNLOAD JOB][RESPONSE] > EXCEPTION : " + e.getMessage());
          this.logger.info(msg);
          msg.setLength(0);
        } else {
          e.printStackTrace();
        } 
      } finally {
		try {
		  if(out!=null) { out.close(); out=null; } 
		} catch(Exception e) {}
		try {
		  if(fileIn!=null) { fileIn.close(); fileIn = null; }
		} catch(Exception e) {}
      }
       
      if (resource.escapeValues == true) {
        msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][DOWNLOAD JOB][RESPONSE] > END"); this.logger.info(msg); msg.setLength(0);
      } 
    }
    else {
      if (resource.escapeValues == true) {
        msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][DOWNLOAD JOB] > ERROR : ER0201#File not found(" + fileName + ")");
        this.logger.info(msg);
        msg.setLength(0);
      } 
      writeToSocket(this.socket, "ER0201#File not found(" + fileName + ")!");
    } 
    if (resource.escapeValues == true) {
      msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][DOWNLOAD JOB] > END");
      this.logger.info(msg);
      msg.setLength(0);
    } 
  }
  

  
  private void outputPdf(String resId, TextExportOptions resource) {
    int i1=0;
    
    String jrfFile = getValue(this.requestParams, "JRFFILE");
    
    if( "".equals( jrfFile ) ) {
      writeToSocket(this.socket, "ER0001#Invalid Parameter\n[jrffile] is empty!");
      return;
    }
    
    String key = getValue( this.requestParams, "KEY" );
    String urfType = getValueOrDefault( this.requestParams, "URFTYPE", "normal" );
    String exportSeq = getValue( this.requestParams, "EXPORTSEQ" );
	String logId = getValueOrDefault(this.requestParams, "LOGID", "");
    String arg = getValue( this.requestParams, "ARG" );
    String session = getValue(this.requestParams, "SESSION");
    
    boolean streaming = true;
    String streamingValue = getValueOrDefault( this.requestParams, "ISSTREAMING", "true" );
    if( !streamingValue.equals( "" ) ) streaming = (new Boolean( streamingValue )).booleanValue();
    
    boolean isVoiceye = false;
    String voiceyeValue = getValueOrDefault(this.requestParams, "ISVOICEYE", "false");
    if( !voiceyeValue.equals( "" ) ) isVoiceye = new Boolean(voiceyeValue).booleanValue();
    
    StringBuffer msg = new StringBuffer();

    if (resource.escapeValues == true) {
      msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][OUTPUT_PDF] > START");
      this.logger.info(msg);
      msg.setLength(0);
    } 
    
    String jrfFile_trim = "";
    
    if(jrfFile.lastIndexOf(",")<0) {
      jrfFile_trim = withoutExtension(jrfFile);
    } else {
      jrfFile_trim = jrfFile.substring(0, jrfFile.indexOf(",")).substring(0, jrfFile.indexOf("."));
    }
    
    String reportDir = PathUtil.normalizePath(jrfFile_trim);
    
    if(reportDir.lastIndexOf( '/' )>0 ) {
      reportDir = reportDir.substring( reportDir.lastIndexOf( '/' )+1 );
    }
    
    String compressPath = PathUtil.normalizePath(resource.outputPath + "/" + resId + "/" + key.trim()) + "/" + reportDir + "/" + exportSeq;
    
    if( !isInsideDirectory( resource.outputPath + "/" + resId, compressPath ) ) {
      writeToSocket(this.socket, "ER0001#Invalid Parameter\n[key] or [exportseq] is invalid!");
      return;
    }
    
    String str_urf = compressPath + "/" + "urf" + "/" + reportDir + ".xml";
    String xmlinfoPath = compressPath+"/"+"urf"+"/"+reportDir+".xmlinfo";
    
    if(registry.useS3) {
      if(!(new File(str_urf)).exists()) {
        try {
          Method method = registry.s3Class.getMethod("doesObjectExist", new Class[] { String.class, String.class });
          
          if(method != null) {
            String key_s3_urf = "results/"+resId+"/"+key.trim()+"/"+reportDir+"/"+exportSeq+"/"+"urf"+"/";
            Object flag = method.invoke(registry.s3Client, new Object[] {registry.bucketName, key_s3_urf + reportDir + ".xml"});
            
            if (flag != null) {
              boolean isObjectExist = (new Boolean(flag.toString())).booleanValue();
              if (isObjectExist == true) {
                File urfDir = new File(compressPath+"/"+"urf"+"/");
                if (!urfDir.exists())
                {
                  if (!urfDir.mkdirs()) {
                    if (resource.escapeValues == true) {
                      msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][OUTPUT_PDF][S3] > ERROR : EXPORT DIRECTORY CREATE FAIL.");
                      this.logger.info(msg);
                      msg.setLength(0);
                    } 
                  }
                }
                Method downloadMethod = registry.s3Class.getMethod("fileDownloadAll", new Class[] { String.class, String.class, String.class });
                
                if (downloadMethod != null) {
                  downloadMethod.invoke(registry.s3Client, new Object[] { registry.bucketName, key_s3_urf, compressPath+"/"+"urf"+"/" });
                }
              } else if (resource.escapeValues == true) {
                msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][OUTPUT_PDF][S3] > ERROR : FILE DOES NOT EXISTS.");
                this.logger.info(msg);
                msg.setLength(0);
              } 
            }
          } 
          
        } 
        catch (Exception e) 
        {
          if (resource.escapeValues == true) {
            msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][OUTPUT_PDF][S3] > EXCEPTION : EXPORT FILE DOWNLOAD FAIL - " + e.getMessage());
            this.logger.info(msg);
            msg.setLength(0);
          } 
        } 
      }
    }
    
    String str_pdf = compressPath+"/"+"pdf"+"/"+reportDir+"_"+exportSeq+".pdf";
    
    File dest = new File(compressPath+"/"+"pdf");
    
    if (!dest.exists() && 
      !dest.mkdirs())
    { if (resource.escapeValues == true) {
        msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][OUTPUT_PDF] > PDF Directory creation fail : " + compressPath + "/" + "pdf");
        this.logger.info(msg);
        msg.setLength(0);
      } else {
        System.out.println("PDF Directory creation fail : " + compressPath + "/" + "pdf");
      }  }
    
    if(streaming) {
      RandomAccessFile raf = null;
      try{
        raf = new RandomAccessFile( xmlinfoPath, "r" );
        long offset = 0; 
        for(;;) {
          raf.seek(offset);
          raf.readInt();
          int read_int = raf.readInt();
          if( read_int == 0 ) break;
          Thread.currentThread();
          Thread.sleep( 100 );            
        }
      }catch(Exception e) {}
      finally{
        if( raf != null ) try {
          raf.close();
        } catch(IOException ex) {
          ex.printStackTrace();
        }
      }
    }
    
    boolean bApplet = false;
    boolean useDataOption = false;
    
    UbiViewer viewer = new UbiViewer( bApplet, useDataOption );
    viewer.servletRootURL = resource.titleText;
    viewer.servletURL1 = "";
    viewer.servletURL2 = "";
    viewer.jrfFileDir = "";
    viewer.setJrfFileName(str_urf);
    viewer.arg = arg;
    viewer.exectype = "TYPE6";
    viewer.setExportParams( "PDF", str_pdf );

    viewer.session = session;
    
	// 키 설정
    viewer.sessionid = key;

    viewer.isVoiceye = isVoiceye;
    
    viewer.metaDataUrl = resource.escapeText;
    
    viewer.setFileDrmClassName( resource.lineEnding );
    viewer.setHttpConnectionClassName( resource.quoteText );
       
    //-----------------------------------------------------//
    // Font Path 설정
    java.util.Properties props = System.getProperties(); 
    String osName = props.getProperty("os.name");
    if(osName.indexOf("Win") == -1)
    {
      String java_fontpath = "";                                      
      if(StrUtil.nullToEmpty(System.getProperty("sun.java2d.fontpath")).equals(""))
      {
        java_fontpath = PathUtil.normalizePath(System.getProperty("java.home"))+"/"+"lib"+"/"+"fonts";
      }
      else
      {
        java_fontpath = PathUtil.normalizePath(System.getProperty("sun.java2d.fontpath"));
      }
      viewer.setFontPath( java_fontpath );         
    }  
    
    if (resource.escapeValues == true) {
      msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][OUTPUT_PDF] > Create.");
      this.logger.info(msg);
      msg.setLength(0);
    } 

    ViewerRunnerThread t = new ViewerRunnerThread( this, viewer );
    if(urfType.equals( "gzip" ) && streaming) { 
      ViewerRunnerThread.setStackTraceMode(t, true);         
      ViewerRunnerThread.setErrorMessage(t, str_urf); 
      ViewerRunnerThread.setReportName(t, xmlinfoPath); 
    }
    
    boolean out = true;
    t.start();
    
    try {
      long startTime = System.currentTimeMillis();
      do {
        if(System.currentTimeMillis() - startTime > registry.connectionTime) {
          if (resource.escapeValues == true) {
            msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][OUTPUT_PDF] > ERROR : CONNECTION TIMEOUT(" + registry.connectionTime + ")");
            this.logger.info(msg);
            msg.setLength(0);
          } 
          t.interrupt();
          t.stop();
          out = false;
          break;
        } 
        t.join( 10000 );
      } while( t.isAlive() );

    }
    catch(Exception e) {
      e.printStackTrace();
    }
    finally {
      if( viewer != null ) { viewer = null; }
      if( t != null ) { t = null; }
    }
    
    FileInputStream fileIn = null;
    BufferedOutputStream out2 = null;

    try {
      if(out && this.socket.isConnected() && this.socket.getKeepAlive()==false) {
      	if (resource.escapeValues == true) {
          msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][OUTPUT_PDF] > Transfer."); this.logger.info(msg); msg.setLength(0);
      	} 
        //=========================================================================

        long streamSize = new File( str_pdf ).length();
        
        fileIn = new FileInputStream( str_pdf );
        out2 = new BufferedOutputStream( this.socket.getOutputStream() );
        out2.write( ByteUtil.intToBytes((int)streamSize) );
        
        byte[] b = null;
        while( ( i1=fileIn.read( ( b=new byte[ 8192 ] ), 0, 8192 ) ) != -1 )
          out2.write( b, 0, i1 );
  
        out2.flush();
        
      }
    }
    catch(SocketException e){
    } 
    catch(Exception e){
      if (resource.escapeValues == true) {
        msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][OUTPUT_PDF] > EXCEPTION : " + e.getMessage());
        this.logger.info(msg);
        msg.setLength(0);
      } else {
        e.printStackTrace();
      } 
    } finally {
      try {
        if(out2!=null) { out2.close(); out2=null; } 
      } catch(Exception ignore) {}
      try {
        if(fileIn!=null) { fileIn.close(); fileIn = null; }
      } catch(Exception ignore) {}
    }

    if (resource.escapeValues == true) {
      msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][OUTPUT_PDF] > END");
      this.logger.info(msg);
      msg.setLength(0);
    } 
  }
  

  
  private void outputImage(String resId, TextExportOptions resource) {
    int i1=0;
    
    String jrfFile = getValue(this.requestParams, "JRFFILE");
    
    if( "".equals( jrfFile ) ) {
      writeToSocket(this.socket, "ER0001#Invalid Parameter\n[jrffile] is empty!");
      return;
    }
    
    String key = getValue( this.requestParams, "KEY" );
    String exportSeq = getValue( this.requestParams, "EXPORTSEQ" );
	String logId = getValueOrDefault(this.requestParams, "LOGID", "");
    String imageId = getValue( this.requestParams, "IMAGEID" );
    
    StringBuffer msg = new StringBuffer();
    
    if (resource.escapeValues == true) {
      msg.append( this.logger.format(logId, "UBISERVICE") ).append("[I][OUTPUT_IMAGE] > START");
      this.logger.info(msg);
      msg.setLength(0);
    } 

    String jrfFile_trim = "";
    
    if(jrfFile.lastIndexOf(",")<0) {
      jrfFile_trim = withoutExtension(jrfFile);
    } else {
      jrfFile_trim = jrfFile.substring(0, jrfFile.indexOf(",")).substring(0, jrfFile.indexOf("."));
    }
    
    String reportDir = PathUtil.normalizePath(jrfFile_trim);
    
    if(reportDir.lastIndexOf( '/' )>0 ) {
      reportDir = reportDir.substring( reportDir.lastIndexOf( '/' )+1 );
    }
    
    String compressPath = PathUtil.normalizePath(resource.outputPath + "/" + resId + "/" + key.trim()) + "/" + reportDir + "/" + exportSeq;
    
    String imagePath = compressPath+"/"+"urf"+"/"+imageId;
    
    if( !isInsideDirectory( resource.outputPath + "/" + resId, compressPath )
        || !isInsideDirectory( compressPath + "/" + "urf", imagePath ) ) {
      writeToSocket(this.socket, "ER0001#Invalid Parameter\n[key], [exportseq] or [imageid] is invalid!");
      return;
    }
    
    if(registry.useS3) {
      String str_urf = compressPath + "/" + "urf" + "/" + reportDir + ".xml";
      if(!(new File(str_urf).exists())) {
        try {
          Method method = registry.s3Class.getMethod("doesObjectExist", new Class[] { String.class, String.class });
          
          if(method != null) {
            String key_s3_urf = "results/"+resId+"/"+key.trim()+"/"+reportDir+"/"+exportSeq+"/"+"urf"+"/";
            Object flag = method.invoke(registry.s3Client, new Object[] {registry.bucketName, key_s3_urf + reportDir + ".xml"});
            if (flag != null) {
              boolean isObjectExist = (new Boolean(flag.toString())).booleanValue();
              if (isObjectExist == true) {
                File urfDir = new File(compressPath+"/"+"urf"+"/");
                if (!urfDir.exists() &&
                  !urfDir.mkdirs() && resource.escapeValues == true) {
                  msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][OUTPUT_IMAGE][S3] > ERROR : EXPORT DIRECTORY CREATE FAIL.");
                  this.logger.info(msg);
                  msg.setLength(0);
                } 
                Method downloadMethod = registry.s3Class.getMethod("fileDownloadAll", new Class[] { String.class, String.class, String.class });
                
                if (downloadMethod != null) {
                  downloadMethod.invoke(registry.s3Client, new Object[] { registry.bucketName, key_s3_urf, compressPath+"/"+"urf"+"/" });
                }
              }
              else if (resource.escapeValues == true) {
                msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][OUTPUT_IMAGE][S3] > ERROR : FILE DOES NOT EXISTS.");
                this.logger.info(msg);
                msg.setLength(0);
              } 
            }
          } 
        } catch (Exception e) {
          if (resource.escapeValues == true) {
            msg.append( this.logger.format(logId, "UBISERVICE") ).append("[E][OUTPUT_IMAGE][S3] > EXCEPTION : EXPORT FILE DOWNLOAD FAIL - " + e.getMessage());
            this.logger.info(msg);
            msg.setLength(0);
          } 
        } 
      }
    }
    
    FileInputStream fileIn = null;
    BufferedOutputStream out = null;
    try 
    {
      out = new BufferedOutputStream(this.socket.getOutputStream());
      byte[] b = null;
      File tmp = null;
      
      if((tmp = new File(imagePath)).exists() && imagePath != null && new File(imagePath).exists()) {
        long streamSize = tmp.length();
    
        out.write( "%IMAGE".getBytes() );
        out.write( ByteUtil.intToBytes((int)streamSize) );
        
        fileIn = new FileInputStream(imagePath);
        while((i1=fileIn.read((b=new byte[8192]), 0, 8192)) != -1)
            out.write(b, 0, i1);
        out.flush(); 
      }
    }
    catch(SocketException ex){
      ex.printStackTrace();
    } 
    catch(Exception ex){
      ex.printStackTrace();
    } finally {
      try {
        if(out!=null) { out.close(); out=null; } 
      } catch(Exception ignore) {}
      try {
        if(fileIn!=null) { fileIn.close(); fileIn = null; }
      } catch(Exception ignore) {}
    }
  }

  private static boolean isInsideDirectory(String basePath, String targetPath) {
    try {
      String base = new File(basePath).getCanonicalPath();
      String target = new File(targetPath).getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return target.equals(base) || target.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }
}
