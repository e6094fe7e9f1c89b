package com.quadebex.service;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import com.quadebex.common.util.ByteUtil;
import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.StringUtil;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;

public class UbiService implements Cloneable, Runnable {
    private final int BUFFER_SIZE = 8192;
    private final String slash = "/";
    private final String backslash = "\\";
    private final String lineSeparator = System.getProperty("line.separator");
    private final String tab = "	";
    private final long minuteMillis = 1000 * 60;
    private final long hourMillis = minuteMillis * 60;
    private final long dayMillis = hourMillis * 24;
    private final long weekMillis = dayMillis * 7;
    private final long monthMillis = dayMillis * 30;
    private final long yearMillis = dayMillis * 365;
    private final int unsetValue = -1;
    private final int typeUrf = 0;               // normal urf 를 전송한다.
    private final int typePdf = 2;               // pdf 를 전송한다.
    private final int typeImage = 3;             // 이미지를 전송한다.
    private final int typeExportImage = 10;      // 이미지 파일 출력
    private final int typeExportPdf = 11;        // pdf 파일 출력
    private final int typeExportExcel = 12;      // 엑셀 파일 출력
    private final int typeExportExcel2 = 13;     // 엑셀 파일 출력(리포트에서 직접 생성)
    private final int typeExportRtf = 14;        // RTF 파일 출력
    private final int typeExportHwp = 15;        // HWP 파일 출력
    private final int typeExportPptx = 16;       // PPTX 파일 출력
    private final int typeExportHml = 17;        // HML 파일 출력
    private final int typeExportDocx = 18;       // DOCX 파일 출력
    private final int typeExportXls = 19;        // XLS 파일 출력
    private final int typePage = 91;             // page 별 전송한다.
    private final int typeExportJob = 93;        // exportjob 을 수행한다.
    private final int typeExportResult = 94;     // exportjob 수행 결과를 Download 한다.
    private final int typeTotalPage = 99;        // totalpage 를 구한다
    private final int typeExportUrf = 1;         // urf 파일을 전송한다.
    private final String keyReqType = "REQTYPE";
    private final String keyKey = "KEY";
    private final String keyJrfFile = "JRFFILE";
    private final String keyResId = "RESID";
    private final String keyArg = "ARG";
    private final String keyIsMultiReport = "ISMULTIREPORT";
    private final String keyMultiCount = "MULTICOUNT";
    private final String keyExportSeq = "EXPORTSEQ";
    private final String keyImageId = "IMAGEID";
    private final String keyServiceId = "SERVICEID";
    private final String keyUrfType = "URFTYPE";
    private final String keyReportTitle = "REPORTTITLE";
    private final String keySheetName = "SHEETNAME";
    private final String keySession = "SESSION";
    private final String keyIsExportChartImage = "ISEXPORTCHARTIMAGE";
    private final String keyExcelAdjustPage = "EXCELADJUSTPAGE";
    private final String keyExcelExportLineItem = "EXCELEXPORTLINEITEM";
    private final String keyExcelPrintPaperSize = "EXCELPRINTPAPERSIZE";
    private final String keyExcelPrintFitWidth = "EXCELPRINTFITWIDTH";
    private final String keyExcelPrintFitHeight = "EXCELPRINTFITHEIGHT";
    private final String keyExcelSheetPerReport = "EXCELSHEETPERREPORT";
    private final String keyExcelSheetPerMasterPage = "EXCELSHEETPERMASTERPAGE";
    private final String keyExcelSheetPerPage = "EXCELSHEETPERPAGE";
    private final String keyExcelSkipMasterItem = "EXCELSKIPMASTERITEM";
    private final String keyExcelSheetPerPageCount = "EXCELSHEETPERPAGECOUNT";
    private final String keyHmlTableProtect = "HMLTABLEPROTECT";
    private final String keyHmlTextWrap = "HMLTEXTWRAP";
    private final String keyStreamData = "STREAMDATA";
    private final String keyClientType = "CLIENTTYPE";
    private final String keyRuntimeData = "RUNTIMEDATA";
    private final String keyDatasetInfos = "DATASETINFOS";
    private final String keyPageNum = "PAGENUM";
    private final String keyIsStreaming = "ISSTREAMING";
    private final String keyIsVoiceye = "ISVOICEYE";
    private final String keyFontElement = "FONTELEMENT";
    private final String keyIsSvg = "ISSVG";
    private final String keyReqSubType = "REQSUBTYPE";
    private final String keyReqImageType = "REQIMAGETYPE";
    private final String keyImageScale = "IMAGESCALE";
    private final String keyTiffType = "TIFFTYPE";
    private final String keyTiffPerPage = "TIFFPERPAGE";
    private final String keyExportFileName = "EXPORTFILENAME";
    private final String keyExportPageFrom = "EXPORTPAGEFROM";
    private final String keyExportPageTo = "EXPORTPAGETO";
    private final String keyMasterFileName = "MASTERFILENAME";
    private final String keyIsRedbc = "ISREDBC";
    private final String keyPassword = "PASSWORD";
    private final String keyDrmDocNumber = "DRMDOCNUMBER";
    private final String keyDrmDocName = "DRMDOCNAME";
    private final String keyDrmPageNames = "DRMPAGENAMES";
    private final String keyClientAddr = "CLIENTADDR";
    private final String keyClientAgent = "CLIENTAGENT";
    private final String keyUserHeader = "USERHEADER";
    private final String keyIsEncrypt = "ISENCRYPT";
    private final String keyIsEncrypt64 = "ISENCRYPT64";
    private final String keyIsEform = "ISEFORM";
    private final String keyLogId = "LOGID";
    private final String logInfoElement = "LogInfo";
    private final String taskInfoElement = "TaskInfo";
    private final String resourcesElement = "Resources";
    private final String s3InfoElement = "S3Info";
    private final String redbcElement = "Redbc";
    private final String configFileName = "ubiservice.xml";

    private Document document = null;
    private ServerSocket serverSocket = null;
    private Socket clientSocket = null;
    private Thread workerThread = null;

    private long connectionTimeoutMs = 1000 * 60 * 30;

    private String baseDir = null;

    private long lastLoadedTime = 0;

    // 작업주기
    private int taskPeriod = 0;

    // 작업주기 타입
    private String taskPeriodType = "DAY";

    // 작업주기(MS)
    private long schedulePeriodMs = 0;

    // Gateway Protocol Type
    private String protocolType = "1";

    // AWS S3 아답터 사용 여부
    private boolean useS3 = false;
    // AWS S3 Bucket Name
    private String bucketName = "";

    private Class serviceClass = null;
    private Object s3Client = null;
    private UbiServiceLogger logger = null;
    public static long sessionCounter = 0;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    public static final void main(String[] args) {
        if (args == null || args.length == 0) {
            System.out.println("------------------------------------------------------------------");
            System.out.println(" # Execution location information is required.");
            System.out.println(" Ex) java com.quadebex.service.UbiService /user/quadebex/service/");
            System.out.println("------------------------------------------------------------------");
            System.exit(-1);
        }

        UbiService us = new UbiService(args[0]);
        try {
            us.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public UbiService(String basedir) {
        baseDir = normalizePath(basedir);
        loadConfig();

        String logPath = "";
        String backupStyle = "file";
        String backupPattern = "10MB";
        int backupSize = 10;

        Element root = document.getRootElement();
        if (root.hasChildren()) {
            Element child = root.getChild(logInfoElement);

            if (child != null) {
                String tempStr = child.getAttributeValue("logPath");
                if (tempStr != null && !tempStr.equals("null") && !tempStr.equals("")) {
                    logPath = tempStr.trim();

                    if (!logPath.substring(logPath.length() - 1).equals(logPath)) {
                        logPath += "/";
                    }
                } else {
                    logPath = basedir + "/" + "logs/";
                }

                backupStyle = child.getAttributeValue("backupStyle");
                if (backupStyle == null || backupStyle.equals("null") || backupStyle.equals("")) {
                    backupStyle = "file";
                }
                backupPattern = child.getAttributeValue("backupPattern");
                if (backupPattern == null || backupPattern.equals("null") || backupPattern.equals("")) {
                    backupPattern = "10MB";
                }
                try {
                    backupSize = Integer.parseInt(child.getAttributeValue("backupSize"));
                } catch (Exception e) {

                }
            }
        }

        logger = new UbiServiceLogger(this);

        try {
            logger.configure(logPath, backupStyle, backupPattern, backupSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized void start() throws IOException {
        StringBuffer sb = new StringBuffer();

        if (workerThread == null) {
            Element root = document.getRootElement();
            int port = Integer.parseInt(root.getAttributeValue("port").trim());
            serverSocket = new ServerSocket(port);

            try {
                connectionTimeoutMs = Long.parseLong(root.getAttributeValue("connectionTime").trim());
            } catch (Exception e) {

            }

            workerThread = new Thread(this);
            workerThread.start();

            sb.append(logger.format("UBISERVICE")).append("[UBISERVICE BOOT]");
            logger.info(sb);
            sb.setLength(0);

            // 작업 주기별로 실행되는 스케줄러 생성
            Element child = root.getChild(taskInfoElement);

            if (child != null) {
                try {
                    taskPeriod = Integer.parseInt(child.getAttributeValue("taskPeriod"));
                } catch (Exception e) {

                }

                try {
                    taskPeriodType = StrUtil.nvl(child.getAttributeValue("taskPeriodType"), "DAY");
                } catch (Exception e) {

                } finally {
                    // 작업주기 타입으로 분기
                    if (taskPeriodType.equals("MINUTE")) {
                        schedulePeriodMs = minuteMillis * taskPeriod;
                    } else if (taskPeriodType.equals("HOUR")) {
                        schedulePeriodMs = hourMillis * taskPeriod;
                    } else if (taskPeriodType.equals("DAY")) {
                        schedulePeriodMs = dayMillis * taskPeriod;
                    } else if (taskPeriodType.equals("WEEK")) {
                        schedulePeriodMs = weekMillis * taskPeriod;
                    } else if (taskPeriodType.equals("MONTH")) {
                        schedulePeriodMs = monthMillis * taskPeriod;
                    } else if (taskPeriodType.equals("YEAR")) {
                        schedulePeriodMs = yearMillis * taskPeriod;
                    } else {
                        taskPeriodType = "DAY";
                        schedulePeriodMs = dayMillis * taskPeriod;
                    }
                }
            }

            // 주기가 0보다 클때만 스케줄러를 구동한다.
            if (schedulePeriodMs > 0) {
                Timer timer = new Timer();
                timer.schedule(new ResultCleanupTask(this, root, taskPeriod, taskPeriodType, logger), 0, schedulePeriodMs);
            }

            sb.append(logger.format("UBISERVICE")).append("[SYSTEM ENVIRONMEN INFO]").append(lineSeparator);
            sb.append(logger.format("UBISERVICE")).append("> java.home=" + System.getProperty("java.home")).append(lineSeparator);
            sb.append(logger.format("UBISERVICE")).append("> java.version=" + System.getProperty("java.version")).append(lineSeparator);
            sb.append(logger.format("UBISERVICE")).append("> java.vm.version=" + System.getProperty("java.vm.version")).append(lineSeparator);
            sb.append(logger.format("UBISERVICE")).append("> java.runtime.version=" + System.getProperty("java.runtime.version")).append(lineSeparator);
            sb.append(logger.format("UBISERVICE")).append("> sun.java2d.fontpath=" + System.getProperty("sun.java2d.fontpath"));
            logger.info(sb);
            sb.setLength(0);

            // OS 및 JAVA 폰트 설치 정보 로그 기록
            sb.append(logger.format("UBISERVICE")).append("[SYSTEM FONT INFO]").append(lineSeparator);
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            String[] fontList = ge.getAvailableFontFamilyNames();
            Arrays.sort(fontList);

            for (int i = 0; i < fontList.length; i++) {
                sb.append(logger.format("UBISERVICE")).append("> " + fontList[i]);

                if (i < fontList.length - 1) {
                    sb.append(lineSeparator);
                }
            }

            logger.info(sb);
            sb.setLength(0);

            // AWS S3 연동 설정
            Element s3 = root.getChild(s3InfoElement);

            if (s3 != null) {
                String tempStr = StrUtil.nvl(s3.getAttributeValue("useS3"), "").trim();
                if (tempStr != null && !tempStr.equals("null") && !tempStr.equals("")) {
                    useS3 = new Boolean(tempStr).booleanValue();
                } else {
                    useS3 = false;
                }

                if (useS3) {
                    // 버킷명
                    try {
                        bucketName = s3.getAttributeValue("bucketName").trim();
                    } catch (Exception e) {
                        bucketName = "";
                    }

                    String accessKey = "";
                    String secretKey = "";

                    // 엑세스키
                    try {
                        accessKey = StrUtil.nvl(s3.getAttributeValue("accessKey").trim(), "").trim();
                    } catch (Exception e) {

                    }

                    // 시크릿키
                    try {
                        secretKey = StrUtil.nvl(s3.getAttributeValue("secretKey").trim(), "").trim();
                    } catch (Exception e) {

                    }

                    if (accessKey != null && !accessKey.equals("") && secretKey != null && !secretKey.equals("")) {
                        sb.append(logger.format("UBISERVICE")).append("[AWS S3 CONNECT START]").append(lineSeparator);
                        sb.append(logger.format("UBISERVICE")).append("> ACCESSKEY [" + accessKey + "]").append(lineSeparator);

                        try {
                            serviceClass = Class.forName("com.quadebex.common.aws.S3ClientUtil");

                            // S3 클라이언트 객체 생성
                            Class[] argsClass = {String.class, String.class};
                            Object[] argsObject = {accessKey, secretKey};

                            s3Client = serviceClass.getConstructor(argsClass).newInstance(argsObject);

                            if (s3Client != null) {
                                sb.append(logger.format("UBISERVICE")).append("> CONNECTION SUCCESS.").append(lineSeparator);

                                // 버킷이 존재하는지 검사한다.
                                Method method = serviceClass.getMethod("doesBucketExist", String.class);

                                if (method != null) {
                                    Object[] args = new Object[1];
                                    args[0] = bucketName;

                                    Object obj = method.invoke(s3Client, args);
                                    if (obj != null) {
                                        if (!new Boolean(obj.toString()).booleanValue()) {
                                            sb.append(logger.format("UBISERVICE")).append("> BUCKET [" + bucketName + "] IS NOT EXISTS.").append(lineSeparator);
                                            useS3 = false;
                                        }
                                    }
                                }
                            } else {
                                useS3 = false;
                                sb.append(logger.format("UBISERVICE")).append("> CONNECTION FAIL.").append(lineSeparator);
                            }
                        } catch (Exception e) {
                            useS3 = false;
                            sb.append(logger.format("UBISERVICE")).append("> CONNECTION EXCEPTION : " + e.getMessage()).append(lineSeparator);
                        }
                    }

                    sb.append(logger.format("UBISERVICE")).append("[AWS S3 CONNECT END]");
                    logger.info(sb);
                    sb.setLength(0);
                }
            }

            // BCQRE API 설정
            Element redbc = root.getChild(redbcElement);

            if (redbc != null) {
                String configFilePath = "";

                try {
                    configFilePath = redbc.getAttributeValue("configXml");

                    if (configFilePath != null) {
                        sb.append(logger.format("UBISERVICE")).append("[BCQRE LOADPROFILE START]").append(lineSeparator);

                        configFilePath = configFilePath.trim();

                        Class bcqreClass = Class.forName("com.bcqre.lib.EzIssuerJava");
                        Object bcqreObject = bcqreClass.newInstance();

                        Method method = bcqreClass.getMethod("LoadProfile1", String.class);

                        Object[] args = new Object[1];
                        args[0] = configFilePath;

                        method.invoke(bcqreObject, args);

                        sb.append(logger.format("UBISERVICE")).append("> LOADPROFILE SUCCESS.").append(lineSeparator);
                    } else {
                        sb.append(logger.format("UBISERVICE")).append("> CONFIG IS NULL.").append(lineSeparator);
                    }
                } catch (Exception e) {
                    sb.append(logger.format("UBISERVICE")).append("> LOADPROFILE EXCEPTION : " + e.getMessage()).append(lineSeparator);
                }

                sb.append(logger.format("UBISERVICE")).append("[BCQRE LOADPROFILE END]");
                logger.info(sb);
                sb.setLength(0);
            }
        }
    }

    @Override
    public final void run() {
        if (serverSocket != null) {
            Socket socket = null;
            while (true) {
                try {
                    socket = serverSocket.accept();
                    UbiService us = (UbiService) clone();
                    us.serverSocket = null;
                    us.clientSocket = socket;
                    us.workerThread = new Thread(us);
                    us.workerThread.start();
                } catch (Exception e) {
                    continue;
                }
            }
        } else {
            handleConnection(clientSocket);
        }
    }

    public final void handleConnection(Socket socket) {
        try {
            if (socket != null) {
                StringBuffer sb = readRequest(socket);
                if (sb != null && sb.length() > 0) {
                    processRequest(socket, sb);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Runtime.getRuntime().gc();
        }
    }

    private void loadConfig() {
        File file = new File(baseDir + slash + configFileName);

        if (file.exists()) {
            if (lastLoadedTime < file.lastModified()) {
                try {
                    document = readDocument(baseDir + slash + configFileName);
                    lastLoadedTime = file.lastModified();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Document readDocument(String path) {
        Document doc = null;
        try {
            SAXBuilder builder = new SAXBuilder();
            // 외부 엔티티를 읽지 않는다.
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = builder.build(new File(path));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return doc;
    }

    private Element findResource(String resId) {
        Element root = document.getRootElement();
        Element resources = root.getChild(resourcesElement);
        List list = resources.getChildren();
        Element returnElement = null;
        Element element = null;
        String tempResId = "";

        for (int i = 0; i < list.size(); ++i) {
            element = (Element) list.get(i);
            tempResId = element.getAttributeValue("id").trim();
            if (resId.equals(tempResId)) {
                returnElement = element;
                break;
            }
        }

        return returnElement;
    }

    private StringBuffer readRequest(Socket socket) throws IOException {
        StringBuffer requestText = new StringBuffer();
        BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        char[] buffer = null;
        int len = 0;

        while (true) {
            buffer = new char[BUFFER_SIZE];

            if ((len = br.read(buffer, 0, BUFFER_SIZE)) == -1) {
                break;
            }

            requestText.append(buffer, 0, len);

            // 요청 종료 구분자로 끝나면 읽기를 멈춘다.
            if (requestText.toString().lastIndexOf(ProtocolConstants.Delimiter.END_OF_REQUEST) == requestText.toString().length() - ProtocolConstants.Delimiter.END_OF_REQUEST.length()) {
                break;
            }
        }

        return requestText;
    }

    private void processRequest(Socket socket, StringBuffer sb) {
        loadConfig();

        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();

        String logId = "";

        try {
            Hashtable params = parseParams(sb.toString().substring(0, sb.toString().indexOf(ProtocolConstants.Delimiter.END_OF_REQUEST)));

            // 요청 유형
            int reqType = unsetValue;
            String str = getParam(params, keyReqType);
            if (!StrUtil.isEmpty(str)) {
                reqType = new Integer(str).intValue();
            }

            // 리소스 ID
            String resId = getParam(params, keyResId);

            // 세션 KEY
            String key = getParam(params, keyKey);

            // 리포트 명칭
            String jrfFile = getParam(params, keyJrfFile);

            // 리포트 파라미터
            String arg = getParam(params, keyArg);

            // 이미지 ID
            String imageId = getParam(params, keyImageId);

            // 서비스 ID
            String serviceId = getParam(params, keyServiceId);

            // URF 타입(normal, gzip)
            String urfType = getParamOrDefault(params, keyUrfType, "normal");

            // 리포트 타이틀
            String reportTitle = getParam(params, keyReportTitle);

            // 엑셀 시트명
            String sheetName = getParam(params, keySheetName);

            // 멀티리포트
            String str1 = getParamOrDefault(params, keyIsMultiReport, "false");
            String str2 = getParamOrDefault(params, keyMultiCount, "1");

            String exportSeq = getParam(params, keyExportSeq);

            // 사용자 에이전트
            String clientAgent = getParam(params, keyClientAgent);

            // 로그 ID
            logId = getParamOrDefault(params, keyLogId, "");

            // 세션
            String session = getParam(params, keySession);

            // 사용자 헤더
            String userHeader = getParam(params, keyUserHeader);

            // 스트림 데이터
            String streamData = getParam(params, keyStreamData);

            // 암호화 요청
            String strl1 = getParam(params, keyIsEncrypt);
            boolean isEncrypt = false;
            if (!strl1.equals("")) {
                isEncrypt = new Boolean(strl1).booleanValue();
            }

            // 암호화 요청
            String strl2 = getParam(params, keyIsEncrypt64);
            boolean isEncrypt64 = false;
            if (!strl2.equals("")) {
                isEncrypt64 = new Boolean(strl2).booleanValue();
            }

            // 중복암호화 불가
            if (isEncrypt64) {
                isEncrypt = false;
            }

            // 복호화
            if (isEncrypt64) {
                arg = StrUtil.decrypt64(arg);
                streamData = StrUtil.decrypt64(streamData);
            } else if (isEncrypt) {
                arg = StrUtil.decrypt(arg);
                streamData = StrUtil.decrypt(streamData);
            }

            boolean isMultiReport = false;
            int multiCount = 1;

            if (!str1.equals("")) {
                isMultiReport = new Boolean(str1).booleanValue();
            }

            if (!str2.equals("")) {
                multiCount = new Integer(str2).intValue();
            }

            boolean isExportChartImage = true;

            // Export Chart Image 적용 여부
            str = getParamOrDefault(params, keyIsExportChartImage, "true");
            if (!str.equals("")) {
                isExportChartImage = new Boolean(str).booleanValue();
            }

            boolean adjustpage = false;

            // Adjust Page One 적용 여부
            str = getParamOrDefault(params, keyExcelAdjustPage, "false");
            if (!str.equals("")) {
                adjustpage = new Boolean(str).booleanValue();
            }

            boolean excelExportLineItem = false;

            // 엑셀 Line Item 적용 여부
            str = getParamOrDefault(params, keyExcelExportLineItem, "false");
            if (!str.equals("")) {
                excelExportLineItem = new Boolean(str).booleanValue();
            }

            // 인쇄용지
            String excelPrintPaperSize = getParamOrDefault(params, keyExcelPrintPaperSize, "");

            // 가로폭 Fit
            int excelPrintFitWidth = 0;

            str = getParamOrDefault(params, keyExcelPrintFitWidth, "0");
            if (!str.equals("")) {
                excelPrintFitWidth = Integer.parseInt(str);
            }

            // 세로폭 Fit
            int excelPrintFitHeight = 0;

            str = getParamOrDefault(params, keyExcelPrintFitHeight, "0");
            if (!str.equals("")) {
                excelPrintFitHeight = Integer.parseInt(str);
            }

            boolean excelSheetPerReport = false;

            // 리포트별 시트 분할
            str = getParamOrDefault(params, keyExcelSheetPerReport, "false");
            if (!str.equals("")) {
                excelSheetPerReport = new Boolean(str).booleanValue();
            }

            boolean excelSheetPerMasterPage = false;

            // 마스터페이지별 시트 분할
            str = getParamOrDefault(params, keyExcelSheetPerMasterPage, "false");
            if (!str.equals("")) {
                excelSheetPerMasterPage = new Boolean(str).booleanValue();
            }

            boolean excelSheetPerPage = false;

            // 페이지별 시트 분할
            str = getParamOrDefault(params, keyExcelSheetPerPage, "false");
            if (!str.equals("")) {
                excelSheetPerPage = new Boolean(str).booleanValue();
            }

            boolean excelSkipMasterItem = false;

            // 마스터페이지 생략 가능
            str = getParamOrDefault(params, keyExcelSkipMasterItem, "false");
            if (!str.equals("")) {
                excelSkipMasterItem = new Boolean(str).booleanValue();
            }

            int excelSheetPerPageCount = 100;

            // 시트 분할 페이지 수
            str = getParamOrDefault(params, keyExcelSheetPerPageCount, "100");
            if (!str.equals("")) {
                excelSheetPerPageCount = Integer.parseInt(str);

                if (excelSheetPerPageCount <= 0) {
                    excelSheetPerPageCount = 100;
                }
            }

            boolean hmlTableProtect = false;

            // hml TableProtect
            str = getParamOrDefault(params, keyHmlTableProtect, "false");
            if (!str.equals("")) {
                hmlTableProtect = new Boolean(str).booleanValue();
            }

            String hmlTextWrap = getParamOrDefault(params, keyHmlTextWrap, "InFrontOfText");
            boolean isVoiceye = false;

            str = getParamOrDefault(params, keyIsVoiceye, "false");
            if (!str.equals("")) {
                isVoiceye = new Boolean(str).booleanValue();
            }

            // JRF 의 font element
            String fontElement = getParam(params, keyFontElement);

            // 클라이언트 유형(Nexacro or HTML5 or SpreadJs)
            String clientType = getParam(params, keyClientType);

            // Dataset 데이터
            String runtimeData = getParam(params, keyRuntimeData);
            if (!"".equals(runtimeData) && runtimeData.indexOf("\u001f\u0003") != -1) {
                // 구분 문자열 치환
                runtimeData = runtimeData.replaceAll("\u001f\u0003", "\u001f");
            }

            // 넥사크로 클라이언트의 스트림 데이터 구분 문자열 치환
            if ("nexacro".equalsIgnoreCase(clientType) && !"".equals(streamData) && streamData.indexOf("\u001f\u0003") != -1) {
                streamData = streamData.replaceAll("\u001f\u0003", "\u001f");
            }

            String datasetInfos = getParam(params, keyDatasetInfos);

            // URF 페이지 번호(1부터 시작)
            int pageNum = getIntParam(params, keyPageNum, "-1");

            // Streaming 여부
            boolean isStreaming = true;

            str = getParamOrDefault(params, keyIsStreaming, "true");
            if (!str.equals("")) {
                isStreaming = new Boolean(str).booleanValue();
            }

            // SVG 출력여부
            boolean isSvg = false;

            str = getParamOrDefault(params, keyIsSvg, "false");
            if (!"".equals(str)) {
                isSvg = new Boolean(str).booleanValue();
            }

            // EXPORT 유형
            String reqSubType = getParam(params, keyReqSubType);

            // 이미지 유형(export 를 위한 옵션)
            String reqImageType = getParam(params, keyReqImageType);

            // 이미지 Scale(export 를 위한 옵션)
            String imageScale = getParam(params, keyImageScale);

            // export 파일명
            String exportFileName = getParam(params, keyExportFileName);

            // export page from
            int exportPageFrom = getIntParam(params, keyExportPageFrom, "0");

            // export page to
            int exportPageTo = getIntParam(params, keyExportPageTo, "0");

            // tif per page
            boolean tiffPerPage = false;

            str = getParamOrDefault(params, keyTiffPerPage, "false");
            if (!"".equals(str)) {
                tiffPerPage = new Boolean(str).booleanValue();
            }

            // export tiff type
            String tiffType = getParam(params, keyTiffType);

            // 마스터 파일명
            String masterFileName = getParam(params, keyMasterFileName);

            // 콘텐츠 보호 여부
            boolean isRedbc = false;

            str = getParamOrDefault(params, keyIsRedbc, "false");
            if (!"".equals(str)) {
                isRedbc = new Boolean(str).booleanValue();
            }

            boolean isEform = false;

            // eForm 여부
            str = getParamOrDefault(params, keyIsEform, "false");
            if (!"".equals(str)) {
                isEform = new Boolean(str).booleanValue();
            }

            // 내보내기 파일 비밀번호
            String password = getParam(params, keyPassword);

            // PDF 문서번호
            String drmDocNumber = getParam(params, keyDrmDocNumber);

            // PDF 문서명
            String drmDocName = getParam(params, keyDrmDocName);

            // PDF 타겟페이지명
            String drmPageNames = getParam(params, keyDrmPageNames);

            if (resId.equals("")) {
                writeResponse(socket, "ER0001#Invalid Parameter\n[resid] is empty!");
                return;
            }

            if (jrfFile.equals("")) {
                writeResponse(socket, "ER0001#Invalid Parameter\n[jrffile] is empty!");
                return;
            }

            if (!sheetName.equals("") && reqType != typeExportExcel && reqType == typeExportExcel2) {
            }

            // resId 유효성 검사
            Element resElement = findResource(resId);

            if (resElement == null) {
                writeResponse(socket, "ER0001#Invalid Parameter\nresId[" + resId + "] does not exist!");
                return;
            }

            boolean useLog = false;
            boolean useDebug = false;
            boolean useDetail = false;

            try {
                useLog = resElement.getAttributeValue("useLog").equalsIgnoreCase("true");
            } catch (Exception e) {

            }

            try {
                useDebug = resElement.getAttributeValue("useDebug").equalsIgnoreCase("true");
            } catch (Exception e) {

            }
            try {
                useDetail = resElement.getAttributeValue("useDetail").equalsIgnoreCase("true");
            } catch (Exception e) {

            }

            String jrfDir = "";

            try {
                jrfDir = normalizePath(resElement.getAttributeValue("jrfDir"));
            } catch (Exception e) {
                jrfDir = normalizePath(baseDir + slash + "jrf");
            }

            if (jrfDir == null) {
                int found = 0;

                if (findResource(resId) != null) {
                    found = 1;
                }

                if (found == 0) {
                    if (useLog) {
                        sb2.append(logger.format(logId, "UBISERVICE")).append("[INIT JOB] > ERROR : ER0001#Invalid Parameter( resId[" + resId + "] does not exist!)");
                        logger.info(sb2);
                        sb2.setLength(0);
                    }

                    writeResponse(socket, "ER0001#Invalid Parameter\nresId[" + resId + "] does not exist!");
                    return;
                }
            }

            String masterFileDir = "";

            try {
                masterFileDir = normalizePath(resElement.getAttributeValue("masterFileDir"));
            } catch (Exception e) {
                masterFileDir = normalizePath(baseDir + slash + "jrf");
            }

            String resultDirPath = "";

            try {
                resultDirPath = normalizePath(resElement.getAttributeValue("resultDir"));
            } catch (Exception e) {
                resultDirPath = normalizePath(baseDir + slash + "results");
            }

            if (useLog) {
                String type = "UNKNOWN";

                if (reqType == typeUrf) {
                    type = "URF";
                } else if (reqType == typePdf) {
                    type = "PDF";
                } else if (reqType == typeImage) {
                    type = "IMAGE";
                } else if (reqType == typeExportImage) {
                    type = "EXPORT_IMAGE";
                } else if (reqType == typeExportPdf) {
                    type = "EXPORT_PDF";
                } else if (reqType == typeExportExcel) {
                    type = "EXPORT_EXCEL";
                } else if (reqType == typeExportExcel2) {
                    type = "EXPORT_EXCEL2";
                } else if (reqType == typeExportRtf) {
                    type = "EXPORT_RTF";
                } else if (reqType == typeExportHwp) {
                    type = "EXPORT_HWP";
                } else if (reqType == typeExportHml) {
                    type = "EXPORT_HML";
                } else if (reqType == typeExportPptx) {
                    type = "EXPORT_PPTX";
                } else if (reqType == typeExportDocx) {
                    type = "EXPORT_DOCX";
                } else if (reqType == typePage) {
                    type = "PAGE";
                } else if (reqType == typeExportJob) {
                    type = "EXPORT_JOB";
                } else if (reqType == typeExportResult) {
                    type = "EXPORT_RESULT";
                } else if (reqType == typeTotalPage) {
                    type = "TOTALPAGE";
                } else if (reqType == typeExportUrf) {
                    type = "EXPORT_URF";
                } else {
                    type = "UNKNOWN";
                }

                sb2.append("********************************************************************************").append(lineSeparator);
                sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > TYPE : " + type).append(lineSeparator);

                if (reqType == typeUrf) {
                    sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > JRF : " + jrfFile).append(lineSeparator);
                    sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > ARG : " + arg).append(lineSeparator);
                    sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > KEY : " + key).append(lineSeparator);
                    sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > RESID : " + resId).append(lineSeparator);
                    sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > EXPORTSEQ : " + exportSeq).append(lineSeparator);

                    if (useDebug) {
                        sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > MULTIREPORT : " + isMultiReport).append(lineSeparator);
                        sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > MULTICOUNT : " + multiCount).append(lineSeparator);
                        sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > ISSTREAMING : " + isStreaming).append(lineSeparator);
                        sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > MASTERFILE : " + masterFileName).append(lineSeparator);
                        sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > TITLE : " + reportTitle).append(lineSeparator);
                        sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > SHEET : " + sheetName).append(lineSeparator);
                        sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > CLIENTTYPE : " + clientType).append(lineSeparator);
                        sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > URFFILETYPE : " + urfType).append(lineSeparator);
                        sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > PROTOCOLTYPE : " + protocolType).append(lineSeparator);
                    }
                }

                if (useDebug && (reqType == typePdf || reqType == typeExportPdf || (reqType == typeExportJob && new Integer(reqSubType).intValue() == typeExportPdf))) {
                    sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > ISVOICEYE : " + isVoiceye).append(lineSeparator);
                }

                if (useDebug && reqType == typeUrf) {
                    sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > SESSION DATA").append(lineSeparator);
                    sb2.append("[").append(lineSeparator);

                    if (session != null && session.length() > 0) {
                        sb2.append(session).append(lineSeparator);
                    }

                    sb2.append("]").append(lineSeparator);

                    if (useDetail) {    // 상세가 켜진경우만 작동되도록 한다.
                        sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > STREAM DATA").append(lineSeparator);
                        sb2.append("[").append(lineSeparator);

                        if (streamData != null && streamData.length() > 0) {
                            sb2.append(streamData).append(lineSeparator);
                        }

                        sb2.append("]").append(lineSeparator);

                        sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > RUNTIME DATA").append(lineSeparator);
                        sb2.append("[").append(lineSeparator);

                        if (runtimeData != null && runtimeData.length() > 0) {
                            sb2.append(runtimeData).append(lineSeparator);
                        }

                        sb2.append("]").append(lineSeparator);

                        sb2.append(logger.format(logId, "UBISERVICE")).append("[I][REQUEST INFO] > DATASET INFO").append(lineSeparator);
                        sb2.append("[").append(lineSeparator);

                        if (datasetInfos != null && datasetInfos.length() > 0) {
                            sb2.append(datasetInfos).append(lineSeparator);
                        }

                        sb2.append("]").append(lineSeparator);
                    }
                }

                sb2.append("********************************************************************************");
                logger.info(sb2);
                sb2.setLength(0);
            }

            // TYPE 1. 페이지 전송
            if (reqType == typeUrf) {
                sendUrf(socket, resId, resElement, serviceId, urfType, key, resultDirPath, jrfDir, jrfFile, masterFileDir, masterFileName, arg, isMultiReport, multiCount, isExportChartImage, adjustpage, isStreaming, exportSeq, session, userHeader, streamData, useLog, clientType, runtimeData, datasetInfos, isVoiceye, isSvg, fontElement, isRedbc, isEform, sb1, logId, useDebug, useDetail);
            } else if (reqType == typeExportUrf) {
                printUrf(socket, resId, resElement, key, urfType, resultDirPath, jrfDir, jrfFile, isStreaming, exportSeq, useLog, sb1, logId, useDebug, useDetail);
            } else if (reqType == typePdf) {
                sendPdf(socket, resId, resElement, key, urfType, resultDirPath, jrfDir, jrfFile, arg, isStreaming, exportSeq, session, useLog, isVoiceye, sb1);
            } else if (reqType == typeImage) {
                sendImage(socket, resId, key, resultDirPath, jrfDir, jrfFile, imageId, arg, isStreaming, exportSeq, session, useLog, sb1);
                // TYPE 2. 페이지별 전송
            } else if (reqType == typePage) {
                sendPage(socket, resId, key, urfType, resultDirPath, jrfFile, exportSeq, pageNum, isSvg, useLog, sb1, logId, useDebug, useDetail);
                // TYPE 3. EXPORT JOB
            } else if (reqType == typeExportJob) {
                int exportType = new Integer(reqSubType).intValue();
                int scale = 100;

                if (exportType == typeExportImage) {
                    if (StrUtil.isEmpty(reqImageType)) {
                        if (useLog) {
                            sb2.append(logger.format(logId, "UBISERVICE")).append("[INIT JOB] > ERROR : ER0001#Invalid Parameter( [imagetype] is empty! )");
                            logger.info(sb2);
                            sb2.setLength(0);
                        }

                        writeResponse(socket, "ER0001#Invalid Parameter\n[imagetype] is empty!");
                        return;
                    } else {
                        if (StrUtil.isEmpty(imageScale)) {
                            scale = 100;
                        } else {
                            try {
                                scale = new Integer(imageScale).intValue();
                            } catch (Exception e) {

                            }
                        }
                    }
                }

                sendExport(socket, resId, resElement, key, urfType, resultDirPath, jrfDir, jrfFile, arg, isStreaming, exportSeq, reportTitle, sheetName, session, streamData, useLog, clientType, runtimeData, datasetInfos, sb1, exportType, reqImageType, scale, isExportChartImage, adjustpage, excelExportLineItem, isVoiceye, isRedbc, password, drmDocNumber, drmDocName, drmPageNames, excelPrintPaperSize, excelPrintFitWidth, excelPrintFitHeight, excelSheetPerReport, excelSheetPerMasterPage, excelSheetPerPage, excelSkipMasterItem, excelSheetPerPageCount, hmlTableProtect, hmlTextWrap, tiffType, tiffPerPage, exportPageFrom, exportPageTo, clientAgent, logId, useDebug, useDetail);
            } else if (reqType == typeExportResult) {
                sendDownload(socket, resId, key, resultDirPath, jrfDir, jrfFile, exportFileName, exportSeq, useLog, sb1, logId, useDebug, useDetail);
            } else if (reqType == typeTotalPage) {
                sendTotalPage(socket, resId, key, urfType, resultDirPath, jrfFile, exportSeq, pageNum, clientAgent, useLog, sb1, logId, useDebug, useDetail);
            }
        } catch (Exception e) {
            sb2.append(logger.format(logId, "UBISERVICE")).append("[INIT JOB] > EXCEPTION : " + e.getMessage());
            logger.info(sb2);
            sb2.setLength(0);
            e.printStackTrace();
        }
    }

    private void appendLine(StringBuffer sb, String s) {
        if (!StrUtil.isEmpty(s)) {
            sb.append(s + lineSeparator);
        }
    }

    private String getParam(Hashtable params, String key) {
        return getParamOrDefault(params, key, "");
    }

    private String getParamOrDefault(Hashtable params, String key, String val) {
        String returnStr = "";
        returnStr = (String) params.get(key);

        if (returnStr == null) {
            returnStr = val;
        }

        return returnStr;
    }

    private int getIntParam(Hashtable params, String key, String val) {
        int returnInt = 0;
        String str = (String) params.get(key);

        if (str == null || "".equals(str)) {
            try {
                returnInt = new Integer(val).intValue();
            } catch (Exception e) {

            }
        } else {
            try {
                returnInt = new Integer(str).intValue();
            } catch (Exception e) {

            }
        }

        return returnInt;
    }

    // 각 파라미터는 "\u001b[\u001d" + 키 + "\u001b]\u001d" + 값 형태로 이어진다.
    private Hashtable parseParams(String requestText) {
        Hashtable retTable = new Hashtable();
        String key = "";
        String val = "";
        int sep1 = 0;
        int sep2 = 0;
        int valStart = 0;
        boolean start = false;

        int offset = 0;
        int strLen = ProtocolConstants.Delimiter.PARAM_OPEN.length();

        while ((offset = requestText.indexOf(ProtocolConstants.Delimiter.PARAM_OPEN, sep1)) >= 0) {
            sep2 = requestText.indexOf(ProtocolConstants.Delimiter.PARAM_CLOSE, offset);

            if (start) {
                val = requestText.substring(valStart, offset);
                retTable.put(key, val);
            }

            if (sep2 < 0) {
                key = "";
                val = "";
                break;
            } else {
                key = requestText.substring(offset + strLen, sep2);
                val = "";
                start = true;
                valStart = sep2 + strLen;
            }

            sep1 = sep2 + strLen;
        }

        if (valStart > 0 && valStart < requestText.length() && !key.equals("")) {
            val = requestText.substring(valStart, requestText.length());
            retTable.put(key, val);
        }

        return retTable;
    }

    private void writeResponse(Socket socket, String message) {
        BufferedWriter bw = null;

        try {
            bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
            bw.write(message);
            bw.flush();
        } catch (Exception e) {

        } finally {
            if (bw != null) {
                try {
                    bw.close();
                    bw = null;
                } catch (Exception ex) {

                }
            }
        }
    }

    private void writeResponseBody(Socket socket, String message) {
        BufferedWriter bw = null;

        try {
            bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
            bw.write(message);
            bw.flush();
        } catch (Exception e) {

        } finally {
            if (bw != null) {
                try {
                    bw.close();
                    bw = null;
                } catch (Exception ex) {

                }
            }
        }
    }

    private void sendTotalPage(Socket socket, String resId, String key, String urfType, String resultDirPath, String reportName, String exportSeq, int pageNumber, String clientAgent, boolean useLog, StringBuffer sb, String logId, boolean useDebug, boolean useDetail) {
        StringBuffer strBuff = new StringBuffer();

        if (useLog) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][TOTALPAGE JOB]").append(" > START");
            logger.info(strBuff);
            strBuff.setLength(0);
        }

        String reportNameWithoutExt = "";

        if (reportName.lastIndexOf(",") < 0) {
            reportNameWithoutExt = ServiceUtils.withoutExtension(reportName);
        } else {
            reportNameWithoutExt = reportName.substring(0, reportName.indexOf(",")).substring(0, reportName.indexOf("."));
        }

        String baseName = normalizePath(reportNameWithoutExt);

        if (baseName.lastIndexOf('/') > 0) {
            baseName = baseName.substring(baseName.lastIndexOf('/') + 1);
        }

        String lastUrfPath = normalizePath(resultDirPath + slash + resId + slash + key.trim()) + slash + baseName + slash + exportSeq;

        if (!isUnderDir(normalizePath(resultDirPath + slash + resId), lastUrfPath)) {
            writeResponse(socket, "ER0001#Invalid Parameter\n[key/exportseq] is invalid!");
            return;
        }

        BufferedWriter bw = null;
        BufferedOutputStream bos = null;
        String fullPath = lastUrfPath + slash + "urf" + slash + baseName + ".xmlinfo";
        RandomAccessFile raf = null;

        if (useLog && useDebug) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][TOTALPAGE JOB]").append(" > INFO FILE : " + fullPath);
            logger.info(strBuff);
            strBuff.setLength(0);
        }

        if (useLog) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][TOTALPAGE JOB][RESPONSE]").append(" > START");
            logger.info(strBuff);
            strBuff.setLength(0);
        }

        try {
            raf = new RandomAccessFile(fullPath, "r");

            if (urfType.equals("gzip")) {
                bos = new BufferedOutputStream(socket.getOutputStream());
            } else {
                bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
            }

            boolean first = true;

            // 구형 IE 가 아니면 처음에 1바이트를 먼저 보낸다.
            byte[] bu = new byte[]{0};
            char[] bc = new char[]{0};

            // info 파일 헤더의 세 정수를 전송하고, 두번째 값이 0이 될 때까지 반복한다.
            while (true) {
                raf.seek(0L);

                int totalpage = raf.readInt();
                int status = raf.readInt();
                int jobStatus = raf.readInt();

                if (urfType.equals("gzip")) {
                    if (first && !isLegacyIe(clientAgent)) {
                        bos.write(bu);
                        bos.flush();
                        first = false;
                    }

                    bos.write(new String("^" + totalpage + "#" + status + "#" + jobStatus).getBytes());
                    bos.flush();
                } else {
                    if (first && !isLegacyIe(clientAgent)) {
                        bw.write(bc);
                        bw.flush();
                        first = false;
                    }

                    bw.write("^" + totalpage + "#" + status + "#" + jobStatus);
                    bw.flush();
                }

                if (status == 0) {
                    if (useLog && useDebug) {
                        strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][TOTALPAGE JOB][RESPONSE]").append(" > TOTAL PAGE : " + totalpage);
                        logger.info(strBuff);
                        strBuff.setLength(0);
                    }

                    break;
                }

                Thread.currentThread().sleep(100);
            }
        } catch (FileNotFoundException fe) {
            String message = fullPath + " not found.";

            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][TOTALPAGE JOB][RESPONSE]").append(" > FILE_NOT_FOUND_EXCEPTION : " + message);
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            writeResponse(socket, message);
        } catch (Exception e) {
            String message = fullPath + " - " + e.getMessage();

            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][TOTALPAGE JOB][RESPONSE]").append(" > EXCEPTION : " + message);
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            writeResponse(socket, message);
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                    bw = null;
                } catch (Exception e0) {

                }
            }

            if (bos != null) {
                try {
                    bos.close();
                    bos = null;
                } catch (Exception e0) {

                }
            }

            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (useLog) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][TOTALPAGE JOB][RESPONSE]").append(" > END").append(lineSeparator);
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][TOTALPAGE JOB]").append(" > END");
            logger.info(strBuff);
            strBuff.setLength(0);
        }
    }

    private void sendPage(Socket socket, String resId, String key, String urfType, String resultDirPath, String reportName, String exportSeq, int pageNumber, boolean isSvg, boolean useLog, StringBuffer sb, String logId, boolean useDebug, boolean useDetail) {
        StringBuffer strBuff = new StringBuffer();

        if (useLog) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][PAGE JOB][" + pageNumber + "]").append(" > START");
            logger.info(strBuff);
            strBuff.setLength(0);
        }

        String reportNameWithoutExt = "";

        if (reportName.lastIndexOf(",") < 0) {
            reportNameWithoutExt = ServiceUtils.withoutExtension(reportName);
        } else {
            reportNameWithoutExt = reportName.substring(0, reportName.indexOf(",")).substring(0, reportName.indexOf("."));
        }

        String baseName = normalizePath(reportNameWithoutExt);

        if (baseName.lastIndexOf('/') > 0) {
            baseName = baseName.substring(baseName.lastIndexOf('/') + 1);
        }

        String lastUrfPath = normalizePath(resultDirPath + slash + resId + slash + key.trim()) + slash + baseName + slash + exportSeq;
        if (!isUnderDir(normalizePath(resultDirPath + slash + resId), lastUrfPath)) {
            writeResponse(socket, "ER0001#Invalid Parameter\n[key/exportseq] is invalid!");
            return;
        }

        String urfDirPath = lastUrfPath + "/urf/";

        String fullPath = urfDirPath + baseName + ".xml";
        String infoPath = urfDirPath + baseName + ".xmlinfo";

        BufferedWriter bw = null;
        FileInputStream fis = null;
        BufferedOutputStream bos = null;

        // SVG 페이지 전송
        if (isSvg) {
            if (useLog && useDetail) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][PAGE JOB][" + pageNumber + "][SVG][RESPONSE]").append(" > START");
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            String errorMessage = "";

            try {
                UbiViewer ubiViewer = new UbiViewer(false, false);

                boolean sendPage = ubiViewer.sendSvgPage(socket.getOutputStream(), fullPath, infoPath, pageNumber);

                if (sendPage == false) {
                    errorMessage = ubiViewer.getLastError();
                }

                ubiViewer = null;

                if (!"".equals(errorMessage) && useLog) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][PAGE JOB][" + pageNumber + "][SVG][RESPONSE]").append(" > ERROR : " + errorMessage);
                    logger.info(strBuff);
                    strBuff.setLength(0);
                }
            } catch (Exception e) {
                errorMessage = "ER0203#" + e.getMessage() + " - " + reportName;

                if (useLog) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][PAGE JOB][" + pageNumber + "][SVG][RESPONSE]").append(" > EXCEPTION : " + errorMessage);
                    logger.info(strBuff);
                    strBuff.setLength(0);
                }
            }

            if (!"".equals(errorMessage)) {
                writeResponse(socket, errorMessage);
            }

            if (useLog && useDetail) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][PAGE JOB][" + pageNumber + "][SVG][RESPONSE]").append(" > END");
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][PAGE JOB][" + pageNumber + "]").append(" > END");
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            return;
        }

        RandomAccessFile raf = null;
        long url1 = -1;
        long url2 = -1;
        long urfLength = 0;

        if (useLog && useDetail) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][PAGE JOB][" + pageNumber + "][RESPONSE]").append(" > START");
            logger.info(strBuff);
            strBuff.setLength(0);
        }

        try {
            raf = new RandomAccessFile(infoPath, "r");

            boolean result = false;

            while (result == false) {
                raf.seek(0L);

                // 페이지 정보를 추출한다.
                int currentPageNumber = raf.readInt();
                int status = raf.readInt();

                // 요청한 페이지가 아직 생성되지 않았으면 기다린다.
                if (currentPageNumber < pageNumber) {
                    raf.seek(0L);
                    if (status == 0 && raf.readInt() < pageNumber) {
                        throw new IOException("Page " + pageNumber + " not found");
                    }

                    try {
                        Thread.currentThread().sleep(100);
                    } catch (Exception e) {

                    }

                    if (useLog && useDetail) {
                        strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][PAGE JOB][" + pageNumber + "][RESPONSE]").append(" > Waiting for info file creation");
                        logger.info(strBuff);
                        strBuff.setLength(0);
                    }
                } else {
                    result = true;

                    // 페이지 위치 정보는 40 byte 부터 기록되어 있다.
                    if (pageNumber == 1) {
                        url1 = 0L;
                        raf.seek(40L);
                        url2 = raf.readLong();
                    } else {
                        raf.seek(40 + 8 * (pageNumber - 2));
                        url1 = raf.readLong();
                        url2 = raf.readLong();
                    }

                    urfLength = url2 - url1;
                }
            }

            if (urfType.equals("gzip")) {
                FileInputStream localFis = null;

                try {
                    localFis = new FileInputStream(fullPath);
                    localFis.skip(url1);

                    bos = new BufferedOutputStream(socket.getOutputStream());
                    int baSize = 0;
                    long gap = urfLength;
                    byte[] bArray = null;

                    while ((baSize = localFis.read(bArray = new byte[BUFFER_SIZE], 0, (int) Math.min(BUFFER_SIZE, gap))) != -1) {
                        bos.write(bArray, 0, baSize);
                        gap -= baSize;

                        if (gap == 0) {
                            break;
                        }
                    }

                    bos.flush();
                } catch (Exception e) {
                    String errorMessage = "Generate Error - " + reportName;

                    if (useLog) {
                        strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][PAGE JOB][" + pageNumber + "][RESPONSE]").append(" > EXCEPTION : " + e.getMessage());
                        logger.info(strBuff);
                        strBuff.setLength(0);
                    }

                    writeResponse(socket, errorMessage);
                    e.printStackTrace();
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                            bos = null;
                        } catch (Exception ex) {

                        }
                    }

                    if (localFis != null) {
                        localFis.close();
                    }
                }
            } else {
                String urf = readFileRange(fullPath, url1, urfLength);

                if (urf == null || urf.trim().equals("")) {
                    String errorMessage = "Generate Error - " + reportName;

                    if (useLog) {
                        strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][PAGE JOB][" + pageNumber + "][RESPONSE]").append(" > ERROR : " + errorMessage);
                        logger.info(strBuff);
                        strBuff.setLength(0);
                    }

                    writeResponse(socket, errorMessage);
                } else {
                    writeResponseBody(socket, urf);
                }
            }
        } catch (Exception e) {
            String errorMessage = e.getMessage() + " - " + reportName;

            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][PAGE JOB][" + pageNumber + "][RESPONSE]").append(" > EXCEPTION : " + errorMessage);
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            writeResponse(socket, errorMessage);
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                    bw = null;
                } catch (Exception ex) {

                }
            }

            if (bos != null) {
                try {
                    bos.close();
                    bos = null;
                } catch (Exception ex) {

                }
            }

            if (fis != null) {
                try {
                    fis.close();
                    fis = null;
                } catch (Exception ex) {

                }
            }

            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (useLog && useDetail) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][PAGE JOB][" + pageNumber + "][RESPONSE]").append(" > END");
            logger.info(strBuff);
            strBuff.setLength(0);
        }

        if (useLog) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][PAGE JOB][" + pageNumber + "]").append(" > END");
            logger.info(strBuff);
            strBuff.setLength(0);
        }
    }

    private void printUrf(Socket socket, String resId, Element resElement, String key, String urfType, String resultDirPath, String jrfDir, String reportName, boolean isStreaming, String exportSeq, boolean useLog, StringBuffer sb, String logId, boolean useDebug, boolean useDetail) {
        StringBuffer strBuff = new StringBuffer();

        if (useLog) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][PRINTURF JOB]").append(" > START");
            logger.info(strBuff);
            strBuff.setLength(0);
        }

        String reportNameWithoutExt = "";

        // JRF 경로가 들어온 경우 파일명만 추출
        if (reportName.lastIndexOf(",") < 0) {
            reportNameWithoutExt = ServiceUtils.withoutExtension(reportName);
        } else {
            reportNameWithoutExt = reportName.substring(0, reportName.indexOf(",")).substring(0, reportName.indexOf("."));
        }

        String baseName = normalizePath(reportNameWithoutExt);

        if (baseName.lastIndexOf('/') > 0) {
            baseName = baseName.substring(baseName.lastIndexOf('/') + 1);
        }

        String lastUrfPath = normalizePath(resultDirPath + slash + resId + slash + key.trim()) + slash + baseName + slash + exportSeq;

        String fullPath = lastUrfPath + slash + "urf" + slash + baseName + ".xml";
        String infoPath = lastUrfPath + "/urf/" + baseName + ".xmlinfo";

        if (!isUnderDir(normalizePath(resultDirPath + slash + resId), lastUrfPath)) {
            writeResponse(socket, "ER0001#Invalid Parameter\n[key/exportseq] is invalid!");
            return;
        }

        // AWS S3 연동 사용시 로컬서버에 파일이 없는경우 S3에서 다운로드하여 처리함
        if (useS3) {
            if (useLog && useDebug) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][PRINTURF JOB][S3]").append(" > START");
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            File xmlFile = new File(fullPath);
            if (!xmlFile.exists()) {
                try {
                    Method method = serviceClass.getMethod("doesObjectExist", String.class, String.class);

                    if (method != null) {
                        String s3Path = "results/" + resId + "/" + key.trim() + "/" + baseName + "/" + exportSeq + "/" + "urf" + "/";

                        Object[] args = new Object[2];
                        args[0] = bucketName;
                        args[1] = s3Path + baseName + ".xml";

                        Object obj = method.invoke(s3Client, args);

                        if (obj != null) {
                            if (new Boolean(obj.toString()).booleanValue()) {
                                File localDir = new File(lastUrfPath + slash + "urf" + slash);

                                if (!localDir.exists()) {
                                    boolean result = localDir.mkdirs();
                                    if (!result) {
                                        if (useLog) {
                                            strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][PRINTURF JOB][S3]").append(" > ERROR : URF DIRECTORY CREATE FAIL");
                                            logger.info(strBuff);
                                            strBuff.setLength(0);
                                        }
                                    }
                                }

                                method = serviceClass.getMethod("fileDownloadAll", String.class, String.class, String.class);

                                if (method != null) {
                                    args = new Object[3];
                                    args[0] = bucketName;
                                    args[1] = s3Path;
                                    args[2] = lastUrfPath + slash + "urf" + slash;

                                    method.invoke(s3Client, args);
                                }
                            } else {
                                if (useLog) {
                                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][PRINTURF JOB][S3]").append(" > ERROR : URF FILE DOES NOT EXIST");
                                    logger.info(strBuff);
                                    strBuff.setLength(0);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    if (useLog) {
                        strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][PRINTURF JOB][S3]").append(" > FILE DOWNLOAD FAIL EXCEPTION : " + e.getMessage());
                        logger.info(strBuff);
                        strBuff.setLength(0);
                    }
                }
            }

            if (useLog && useDebug) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][PRINT JOB][S3]").append(" > END");
                logger.info(strBuff);
                strBuff.setLength(0);
            }
        }

        RandomAccessFile raf = null;

        if (isStreaming) {
            File xmlFile = new File(fullPath);
            if (!xmlFile.exists()) {
                if (useLog) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][PRINTURF JOB]").append(" > ERROR : ER0208#URF File not found.");
                    logger.info(strBuff);
                    strBuff.setLength(0);
                }

                writeResponse(socket, "ER0208#URF File not found.");

                if (useLog) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][PRINTURF JOB]").append(" > END");
                    logger.info(strBuff);
                    strBuff.setLength(0);
                }

                return;
            }

            File infoFile = new File(infoPath);
            if (!infoFile.exists()) {
                if (useLog) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][PRINTURF JOB]").append(" > ERROR : ER0208#Info File not found.");
                    logger.info(strBuff);
                    strBuff.setLength(0);
                }

                writeResponse(socket, "ER0208#Info File not found.");

                if (useLog) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][PRINTURF JOB]").append(" > END");
                    logger.info(strBuff);
                    strBuff.setLength(0);
                }

                return;
            }

            try {
                raf = new RandomAccessFile(infoPath, "r");

                // info 파일의 두번째 값이 0이 될 때까지 기다린다.
                for (; ; ) {
                    raf.seek(0L);
                    raf.readInt();

                    int levelCode = raf.readInt();

                    if (levelCode == 0) {
                        break;
                    }

                    Thread.currentThread().sleep(100);
                }
            } catch (Exception e) {
                if (useLog) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][PRINTURF JOB]").append(" > STREAMING ACCESS FILE EXCEPTION : " + e.getMessage());
                    logger.info(strBuff);
                    strBuff.setLength(0);
                }
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (useLog) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][PRINTURF JOB][RESPONSE]").append(" > START");
            logger.info(strBuff);
            strBuff.setLength(0);
        }

        FileInputStream fis = null;
        BufferedOutputStream bos = null;

        try {
            if (socket.isConnected() && !socket.getKeepAlive()) {
                if (isStreaming) {
                    raf = new RandomAccessFile(infoPath, "r");
                    int pageCount = 0;

                    raf.seek(0L);

                    // 페이지 개수를 확보한다.
                    pageCount = raf.readInt();

                    long url1 = -1;
                    long url2 = -1;
                    long urfLength = 0;

                    fis = new FileInputStream(fullPath);

                    bos = new BufferedOutputStream(socket.getOutputStream());

                    // 페이지 개수를 전송한다.
                    bos.write(ByteUtil.intToBytes(pageCount), 0, 4);

                    for (int i = 1; i <= pageCount; ++i) {
                        // 페이지 위치 정보는 40 byte 부터 기록되어 있다.
                        if (i == 1) {
                            url1 = 0L;
                            raf.seek(40L);
                            url2 = raf.readLong();
                        } else {
                            raf.seek(40 + 8 * (i - 2));
                            url1 = raf.readLong();
                            url2 = raf.readLong();
                        }

                        // 읽어들여야할 사이즈 정보를 계산한다.
                        urfLength = url2 - url1;

                        int baSize = 0;
                        long gap = urfLength;
                        byte[] bArray = null;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        while ((baSize = fis.read(bArray = new byte[BUFFER_SIZE], 0, (int) Math.min(BUFFER_SIZE, gap))) > 0) {
                            baos.write(bArray, 0, baSize);
                            gap -= baSize;

                            if (gap == 0) {
                                break;
                            }
                        }

                        baos.close();

                        StringBuffer urfText = new StringBuffer();

                        // gzip 압축된 urf 는 압축을 푼다.
                        if (urfType.equals("gzip")) {
                            ByteArrayInputStream firstByteInputStream = new ByteArrayInputStream(baos.toByteArray());
                            GZIPInputStream firstGzipInputStream = new GZIPInputStream(firstByteInputStream);
                            BufferedInputStream firstBis = new BufferedInputStream(firstGzipInputStream);

                            ByteArrayOutputStream firstByteOutputStream = new ByteArrayOutputStream();

                            int length = 0;
                            byte[] buffer = null;

                            while ((length = firstBis.read(buffer = new byte[BUFFER_SIZE], 0, BUFFER_SIZE)) > 0) {
                                firstByteOutputStream.write(buffer, 0, length);
                            }

                            firstBis.close();
                            firstGzipInputStream.close();
                            firstByteOutputStream.close();
                            firstByteInputStream.close();

                            urfText.append(new String(firstByteOutputStream.toByteArray(), "UTF-8"));
                        } else {
                            if (i > 1) {
                                urfText.append("<Doc>");
                            }

                            urfText.append(new String(baos.toByteArray(), "UTF-8"));
                            urfText.append("</Doc>");
                        }

                        // 압축 데이터 생성
                        ByteArrayOutputStream compressByteArrayOutputStream = new ByteArrayOutputStream();
                        DeflaterOutputStream deflaterOutput = new DeflaterOutputStream(compressByteArrayOutputStream, new Deflater(Deflater.BEST_COMPRESSION));

                        if (urfText.length() > 0) {
                            deflaterOutput.write(urfText.toString().getBytes("utf-8"));
                        }

                        deflaterOutput.close();
                        compressByteArrayOutputStream.close();
                        deflaterOutput = null;

                        int dataSize = compressByteArrayOutputStream.size();

                        // 페이지번호를 보낸다.
                        bos.write(ByteUtil.intToBytes(i), 0, 4);

                        // 압축크기를 보낸다.
                        bos.write(ByteUtil.intToBytes(dataSize), 0, 4);

                        // 압축내용을 보낸다.(압축크기가 0이면 보내지 않는다.)
                        if (dataSize > 0) {
                            bos.write(compressByteArrayOutputStream.toByteArray(), 0, dataSize);
                        }

                        bos.flush();
                    }
                } else {
                    DeflaterOutputStream deflaterOutput = new DeflaterOutputStream(socket.getOutputStream(), new Deflater(Deflater.BEST_COMPRESSION));

                    if (urfType.equals("gzip")) {
                        String errorMessage = "";   // ubiviewer의 오류발생시 메세지를 담을 변수
                        UbiViewer ubiViewer = null;

                        try {
                            ubiViewer = new UbiViewer(false, false);
                            boolean result = ubiViewer.sendGzipUrf(deflaterOutput, fullPath, infoPath, isStreaming);

                            if (result == false) {
                                errorMessage = ubiViewer.getLastError();
                            }

                            ubiViewer = null;
                        } catch (Exception e) {
                            errorMessage = e.getMessage() + " - " + reportName;
                        }

                        if (!"".equals(errorMessage)) {
                            if (useLog) {
                                strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][PRINTURF JOB][RESPONSE]").append(" > ERROR : " + errorMessage);
                                logger.info(strBuff);
                                strBuff.setLength(0);
                            }

                            writeResponse(socket, "ER0208#" + errorMessage);
                        }
                    } else {
                        fis = new FileInputStream(fullPath);

                        byte[] bArray = null;
                        int baSize = 0;

                        while ((baSize = fis.read(bArray = new byte[BUFFER_SIZE], 0, BUFFER_SIZE)) != -1) {
                            deflaterOutput.write(bArray, 0, baSize);
                        }

                        deflaterOutput.close();
                    }
                }
            }
        } catch (Exception e) {
            String errorMessage = e.getMessage() + " - " + reportName;

            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][PRINTURF JOB][RESPONSE]").append(" > EXCEPTION : " + errorMessage);
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            writeResponse(socket, "ER0208#" + errorMessage);
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                    bos = null;
                } catch (Exception ex) {

                }
            }

            if (fis != null) {
                try {
                    fis.close();
                    fis = null;
                } catch (Exception ex) {

                }
            }

            if (raf != null) {
                try {
                    raf.close();
                    raf = null;
                } catch (Exception ex) {

                }
            }
        }

        if (useLog) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][PRINTURF JOB][RESPONSE]").append(" > END").append(lineSeparator);
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][PRINTURF JOB]").append(" > END");
            logger.info(strBuff);
            strBuff.setLength(0);
        }
    }

    private void sendUrf(Socket socket, String resId, Element resElement, String serviceId, String urfType, String key, String resultDirPath,
                         String jrfDir, String reportName, String masterDir, String masterFileName, String arg, boolean isMultiReport,
                         int multiCount, boolean isExportChartImage, boolean adjustpage, boolean isStreaming, String exportSeq,
                         String session, String userHeader, String streamData, boolean useLog, String clientType, String runtimeData,
                         String datasetInfos, boolean isVoiceye, boolean isSvg, String fontElement, boolean isRedbc, boolean isEform, StringBuffer sb, String logId, boolean useDebug, boolean useDetail) {
        StringBuffer strBuff = new StringBuffer();

        if (useLog) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][URF JOB]").append(" > START");
            logger.info(strBuff);
            strBuff.setLength(0);
        }

        String reportNameWithoutExt = ""; // 확장자가 제거된 리포트 명

        // JRF 경로가 들어온 경우 파일명만 추출
        int jrfCount = reportName.lastIndexOf(",");

        if (jrfCount < 0) {
            reportNameWithoutExt = ServiceUtils.withoutExtension(reportName);
        } else {
            reportNameWithoutExt = reportName.substring(0, reportName.indexOf(",")).substring(0, reportName.indexOf("."));
        }

        String baseName = normalizePath(reportNameWithoutExt);

        if (baseName.lastIndexOf('/') > 0) {
            baseName = baseName.substring(baseName.lastIndexOf('/') + 1);
        }

        String lastUrfPath = normalizePath(resultDirPath + slash + resId + slash + key.trim()) + slash + baseName + slash + exportSeq;

        String urfPath = "/results/" + resId + "/" + key.trim() + "/" + baseName + "/" + exportSeq + "/" + "urf";

        if (!isUnderDir(normalizePath(resultDirPath + slash + resId), lastUrfPath)) {
            writeResponse(socket, "ER0001#Invalid Parameter\n[key/exportseq] is invalid!");
            return;
        }

        boolean existenceFlag = false;
        String jrfFilePath = "";
        String errorMessage = "";

        String jrfUpper = reportName.toUpperCase();
        String jrfDirUpper = jrfDir.toUpperCase();

        if ("".equals(jrfDir) && (jrfUpper.indexOf("HTTP://") == 0 || jrfUpper.indexOf("HTTPS://") == 0) || jrfDirUpper.indexOf("HTTP://") == 0 || jrfDirUpper.indexOf("HTTPS://") == 0) {
            // JRF 경로가 URL 인 경우
            existenceFlag = true;
        } else {
            if (isMultiReport || jrfCount > 0) {
                String[] jrfs = reportName.split(",");

                existenceFlag = true;

                for (int i = 0; i < jrfs.length; ++i) {
                    File jrfFileObj = new File(normalizePath(jrfDir) + slash + jrfs[i]);

                    if (!isUnderDir(normalizePath(jrfDir), jrfFileObj.getPath())) {
                        existenceFlag = false;
                    }

                    if (!jrfFileObj.exists() || !existenceFlag) {
                        jrfFilePath = jrfFileObj.getAbsolutePath();
                        break;
                    }
                }
            } else {
                File jrfFileObj = new File(normalizePath(jrfDir) + slash + reportName);
                existenceFlag = jrfFileObj.exists() && isUnderDir(normalizePath(jrfDir), jrfFileObj.getPath());
                jrfFilePath = jrfFileObj.getAbsolutePath();
            }
        }

        if (useLog && useDebug) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][URF JOB]").append(" > JRF FILE : [" + jrfDir + "][" + reportName + "][" + existenceFlag + "]");
            logger.info(strBuff);
            strBuff.setLength(0);
        }

        if (existenceFlag) {
            UbiViewer ubiViewer = null;

            String fullPath = lastUrfPath + slash + "urf" + slash + baseName + ".urf";
            String xmlPath = lastUrfPath + slash + "urf" + slash + baseName + ".xml";
            String infoPath = lastUrfPath + slash + "urf" + slash + baseName + ".xmlinfo";

            File urfFile = new File(fullPath);
            if (urfFile.exists()) {
                urfFile.delete();
            }

            File xmlFile = new File(xmlPath);
            if (xmlFile.exists()) {
                xmlFile.delete();
            }

            // 스트리밍 모드에서는 INFO 파일도 삭제한다.
            if (isStreaming) {
                File xmlInfoFile = new File(infoPath);
                if (xmlInfoFile.exists()) {
                    xmlInfoFile.delete();
                }
            }

            File localDir = new File(lastUrfPath + slash + "urf");

            if (!localDir.exists()) {
                boolean result = localDir.mkdirs();
                if (result == false) {
                    if (useLog) {
                        strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][URF JOB > ERROR : URF DIRECTORY CREATE FAIL(" + lastUrfPath + "urf" + slash + ")");
                        logger.info(strBuff);
                        strBuff.setLength(0);
                    } else {
                        System.out.println("URF Directory creation fail : " + lastUrfPath + "urf" + slash);
                    }
                }
            }

            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][URF JOB][UBIVIEWER]").append(" > START");
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            ubiViewer = new UbiViewer(false, false);
            ubiViewer.logId = logId;
            ubiViewer.isDebug = useDebug;
            ubiViewer.isSvgOutput = useDetail;
            ubiViewer.logPrefix = "[URF JOB]";

            boolean resource = true;
            try {
                resource = !resElement.getAttributeValue("resource").equals("false");
            } catch (Exception e) {
            }

            if (resource == false) {
                ubiViewer.resource = "fixed";
            } else {
                ubiViewer.resource = "true";
            }

            ubiViewer.fileURL = resElement.getAttributeValue("fileUrl");                   // 자원파일 URL
            ubiViewer.servletRootURL = resElement.getAttributeValue("servletRoot");        // 서블릿 경로
            ubiViewer.servletURL1 = "";
            ubiViewer.servletURL2 = "";
            ubiViewer.ubiServerURL = resElement.getAttributeValue("ubiserverUrl");
            ubiViewer.jrfFileDir = jrfDir + "/";                                           // 리포트 경로
            ubiViewer.jrfFileName = reportName;                                            // 리포트 명칭
            ubiViewer.arg = arg;                                                           // URL 파라미터

            // 스트림 데이터가 있는 경우 로컬 데이터로 처리한다.
            if (streamData != null && !streamData.equals("null") && !streamData.equals("")) {
                ubiViewer.servletURL2 = "";
                ubiViewer.isLocalData = true;
                ubiViewer.dataSource = streamData;
            } else {
                ubiViewer.dataSource = resElement.getAttributeValue("dataSource");
            }

            String isLocalFileElement = resElement.getAttributeValue("isLocalFile");
            if (isLocalFileElement != null && isLocalFileElement.equalsIgnoreCase("false")) {
                ubiViewer.isLocalFile = false;
            } else {
                ubiViewer.isLocalFile = true;
            }

            ubiViewer.exectype = "TYPE6";

            try {
                ubiViewer.coldim = resElement.getAttributeValue("coldim").trim();
                ubiViewer.rowdim = resElement.getAttributeValue("rowdim").trim();
            } catch (Exception e) {

            }

            ubiViewer.isMultiReport = isMultiReport;
            ubiViewer.multiCount = multiCount;
            ubiViewer.session = session;
            ubiViewer.sessionid = key;
            ubiViewer.userHeader = userHeader;

            ubiViewer.gatewayProtocolType = protocolType;

            ubiViewer.serviceId = serviceId;

            ubiViewer.isVoiceye = isVoiceye;

            if (isVoiceye) {
                ubiViewer.voiceyeClassName = resElement.getAttributeValue("voiceyeClassName").trim();
            }

            String httpClassName = "";
            try {
                httpClassName = StrUtil.nvl(resElement.getAttributeValue("httpConnectionClassName"), "").trim();

                if (!"".equals(httpClassName)) {
                    ubiViewer.setHttpConnectionClassName(httpClassName);
                }
            } catch (Exception e) {

            }

            ubiViewer.fontElement = fontElement;    // 폰트엘리먼트 주입

            ubiViewer.masterFileDir = masterDir;
            ubiViewer.masterFileName = masterFileName;
            ubiViewer.isRedbc = isRedbc;
            ubiViewer.isEForm = isEform;

            try {
                ubiViewer.metaDataUrl = resElement.getAttributeValue("metaDataUrl").trim();
            } catch (Exception e) {

            }

            if (clientType != null && !"".equals(clientType)) {
                if (clientType.equals("nexacro")) {
                    ubiViewer.clientType = "nexacro";

                    if (runtimeData != null && !runtimeData.equals("")) {
                        ubiViewer.isRuntimeReport = true;
                        ubiViewer.runtimeReportSrc = runtimeData;
                    }

                    ubiViewer.datasetInfos = datasetInfos;
                } else if (clientType.equals("spreadjs")) {
                    ubiViewer.clientType = "spreadjs";

                    if (runtimeData != null && !runtimeData.equals("")) {
                        ubiViewer.isRuntimeReport = true;
                        ubiViewer.runtimeReportSrc = runtimeData;
                    }
                } else if (clientType.equals("html")) {
                    ubiViewer.clientType = "html";

                    if (runtimeData != null && !runtimeData.equals("")) {
                        ubiViewer.isRuntimeReport = true;
                        ubiViewer.runtimeReportSrc = runtimeData;
                    }
                }
            }

            try {
                ubiViewer.isExportChartImage = isExportChartImage;
            } catch (Exception e) {

            }

            try {
                ubiViewer.adjustpage = adjustpage;
            } catch (Exception e) {

            }

            // URF 파일로 내보내기
            if (urfType == null || urfType.equals("") || urfType.equals("normal")) {
                if (isStreaming) {
                    ubiViewer.setExportParams("URFIPA", fullPath);
                } else {
                    ubiViewer.setExportParams("URFIA", fullPath);
                }
            } else if (urfType.equals("gzip")) {
                if (isStreaming) {
                    ubiViewer.setExportParams("URFIPGA", fullPath);
                } else {
                    ubiViewer.setExportParams("URFIGA", fullPath);
                }
            }

            String resultText = "";
            boolean queue = true;
            int readMode = 0;
            long readLength = 0;

            // 일반요청경우
            if (!isStreaming && !isSvg) {
                // 별도 스레드에서 리포트를 생성하고 제한시간까지 기다린다.
                ReportViewerThread rpthread = new ReportViewerThread(UbiService.this, ubiViewer);
                rpthread.start();
                long startTimeMs = System.currentTimeMillis();

                try {
                    while (true) {
                        if (System.currentTimeMillis() - startTimeMs > connectionTimeoutMs) {
                            if (useLog) {
                                strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][URF JOB][UBIVIEWER]").append(" > ERROR : CONNECTION TIMEOUT(" + connectionTimeoutMs + ")");
                                logger.info(strBuff);
                                strBuff.setLength(0);
                            }

                            rpthread.interrupt();
                            rpthread.stop();
                            queue = false;
                            break;
                        }

                        rpthread.join(10000);

                        if (!rpthread.isAlive()) {
                            break;
                        }
                    }

                    // 오류 메세지가 있는 경우 처리한다.
                    resultText = rpthread.getLastError();
                } catch (Exception e) {
                    resultText = e.getMessage();

                    if (useLog) {
                        strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][URF JOB][UBIVIEWER]").append(" > EXCEPTION : " + e.getMessage());
                        logger.info(strBuff);
                        strBuff.setLength(0);
                    }

                    e.printStackTrace();
                } finally {
                    if (ubiViewer != null) {
                        ubiViewer = null;
                    }

                    if (rpthread != null) {
                        rpthread = null;
                    }

                    Runtime.getRuntime().gc();
                }
            } else { // 스트리밍 방식에 대한 전송
                try {
                    ubiViewer.isStreaming = true;
                    ubiViewer.isSvg = isSvg;

                    // 소켓으로 직접 전송한다.
                    ubiViewer.socketOutput = socket.getOutputStream();
                    ubiViewer.loadReport();
                    resultText = ubiViewer.getLastError();
                } catch (Exception e) {
                    resultText = e.getMessage();
                }
            }

            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][URF JOB][UBIVIEWER]").append(" > END");
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            // AWS S3 연동 사용시 로컬서버에 있는 URF 파일을 업로드함
            if (useS3) {
                if (useLog) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][URF JOB][S3]").append(" > START").append(lineSeparator);
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][URF JOB][S3]").append(" > LOCAL PATH : " + lastUrfPath + slash + "urf").append(lineSeparator);
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][URF JOB][S3]").append(" > S3 PATH : " + urfPath);
                    logger.info(strBuff);
                    strBuff.setLength(0);
                }

                if (new File(xmlPath).exists()) {
                    try {
                        Method method = serviceClass.getMethod("fileUploadAll", String.class, String.class, String.class);

                        if (method != null) {
                            Object[] args = new Object[3];
                            args[0] = bucketName;
                            args[1] = urfPath;
                            args[2] = lastUrfPath + slash + "urf";

                            method.invoke(s3Client, args);
                        }
                    } catch (Exception e) {
                        if (useLog) {
                            strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][URF JOB][S3]").append(" > UPLOAD EXCEPTION : " + e.getMessage());
                            logger.info(strBuff);
                            strBuff.setLength(0);
                        }
                    }
                } else {
                    if (useLog) {
                        strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][URF JOB][S3]").append(" > UPLOAD ERROR : URF NOT EXISTS");
                        logger.info(strBuff);
                        strBuff.setLength(0);
                    }
                }

                if (useLog) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][URF JOB][S3]").append(" > END");
                    logger.info(strBuff);
                    strBuff.setLength(0);
                }
            }

            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][URF JOB][RESPONSE]").append(" > START");
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            BufferedWriter bw = null;
            FileInputStream fis = null;
            BufferedOutputStream bos = null;

            try {
                if (!isStreaming && queue && socket.isConnected() && !socket.getKeepAlive()) {
                    if ("".equals(resultText)) {
                        if (existenceFlag) {
                            if (new File(xmlPath).exists()) {
                                if (!isStreaming && urfType.equals("gzip")) {
                                    byte[] bArray = null;
                                    int baSize = 0;
                                    fis = new FileInputStream(xmlPath);
                                    bos = new BufferedOutputStream(socket.getOutputStream());

                                    while ((baSize = fis.read(bArray = new byte[BUFFER_SIZE], 0, BUFFER_SIZE)) != -1) {
                                        bos.write(bArray, 0, baSize);
                                    }

                                    bos.flush();
                                } else {
                                    String urf = "";

                                    if (isStreaming && readMode == 1) {
                                        urf = readFileRange(xmlPath, 0, readLength);
                                    } else {
                                        urf = readFileText(xmlPath);
                                    }

                                    if (urf == null || urf.trim().equals("")) {
                                        errorMessage = "Generate Error - " + reportName;

                                        if (useLog) {
                                            strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][URF JOB][RESPONSE]").append(" > ERROR : ER0202#" + errorMessage);
                                            logger.info(strBuff);
                                            strBuff.setLength(0);
                                        }

                                        writeResponse(socket, "ER0202#" + errorMessage);
                                    } else {
                                        writeResponseBody(socket, urf);
                                    }
                                }
                            } else {
                                socket.getOutputStream().close();
                            }
                        } else {
                            errorMessage = normalizePath(jrfFilePath) + " not found.";

                            if (useLog) {
                                strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][URF JOB][RESPONSE]").append(" > ERROR : " + errorMessage);
                                logger.info(strBuff);
                                strBuff.setLength(0);
                            }

                            writeResponse(socket, "ER0201#" + errorMessage);
                        }
                    } else {
                        if (useLog) {
                            strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][URF JOB][RESPONSE]").append(" > ERROR : ER0201#" + resultText);
                            logger.info(strBuff);
                            strBuff.setLength(0);
                        }

                        writeResponse(socket, "ER0201#" + resultText);
                    }
                }
            } catch (Exception e) {
                errorMessage = "ER0203#" + e.getMessage() + " - " + reportName;

                if (useLog) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][URF JOB][RESPONSE]").append(" > EXCEPTION : " + errorMessage);
                    logger.info(strBuff);
                    strBuff.setLength(0);
                }

                writeResponse(socket, errorMessage);
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                        bw = null;
                    } catch (Exception ex) {

                    }
                }

                if (bos != null) {
                    try {
                        bos.close();
                        bos = null;
                    } catch (Exception ex) {

                    }
                }

                if (fis != null) {
                    try {
                        fis.close();
                        fis = null;
                    } catch (Exception ex) {

                    }
                }
            }

            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][URF JOB][RESPONSE]").append(" > END");
                logger.info(strBuff);
                strBuff.setLength(0);
            }
        } else {
            errorMessage = "ER0201#" + normalizePath(jrfFilePath) + " not found.";

            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][URF JOB]").append(" > ERROR : " + errorMessage);
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            writeResponse(socket, errorMessage);
        }

        if (useLog) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][URF JOB]").append(" > END");
            logger.info(strBuff);
            strBuff.setLength(0);
        }
    }

    private void sendPdf(Socket socket, String resId, Element resElement, String key, String urfType, String resultDirPath,
                         String jrfDir, String reportName, String arg, boolean isStreaming, String exportSeq, String session, boolean useLog, boolean isVoiceye, StringBuffer sb) {
        if (useLog) {
            appendLine(sb, "------------------------------------------------------------");
            appendLine(sb, "> PDF START.");
        }

        String reportNameWithoutExt = ""; // 확장자가 제거된 리포트 명

        // JRF 경로가 들어온 경우 파일명만 추출
        if (reportName.lastIndexOf(",") < 0) {
            reportNameWithoutExt = ServiceUtils.withoutExtension(reportName);
        } else {
            reportNameWithoutExt = reportName.substring(0, reportName.indexOf(",")).substring(0, reportName.indexOf("."));
        }

        String baseName = normalizePath(reportNameWithoutExt);

        if (baseName.lastIndexOf('/') > 0) {
            baseName = baseName.substring(baseName.lastIndexOf('/') + 1);
        }

        String urfPath = normalizePath(resultDirPath + slash + resId + slash + key.trim()) + slash + baseName + slash + exportSeq;
        String reportUrfName = urfPath + slash + "urf" + slash + baseName + ".xml";
        String reportUrInfofName = urfPath + slash + "urf" + slash + baseName + ".xmlinfo";

        if (!isUnderDir(normalizePath(resultDirPath + slash + resId), urfPath)) {
            writeResponse(socket, "ER0001#Invalid Parameter\n[key/exportseq] is invalid!");
            return;
        }

        // AWS S3 연동 사용시 로컬서버에 파일이 없는경우 S3에서 다운로드하여 처리함
        if (useS3 && !new File(reportUrfName).exists()) {
            try {
                Method method = serviceClass.getMethod("doesObjectExist", String.class, String.class);

                if (method != null) {
                    String s3UrfPath = "results/" + resId + "/" + key.trim() + "/" + baseName + "/" + exportSeq + "/" + "urf" + "/";

                    Object[] args = new Object[2];
                    args[0] = bucketName;
                    args[1] = s3UrfPath + baseName + ".xml";

                    Object obj = method.invoke(s3Client, args);

                    if (obj != null) {
                        if (new Boolean(obj.toString()).booleanValue()) {
                            File localDir = new File(urfPath + slash + "urf" + slash);

                            if (!localDir.exists()) {
                                boolean result = localDir.mkdirs();
                                if (result == false) {
                                    appendLine(sb, "> Error : [OUTPUT_PDF] URF DIRECTORY CREATE FAIL.");
                                }
                            }

                            method = serviceClass.getMethod("fileDownloadAll", String.class, String.class, String.class);

                            if (method != null) {
                                args = new Object[3];
                                args[0] = bucketName;
                                args[1] = s3UrfPath;
                                args[2] = urfPath + slash + "urf" + slash;

                                method.invoke(s3Client, args);
                            }
                        } else {
                            appendLine(sb, "> Error : [OUTPUT_PDF] S3 URF FILE DOES NOT EXIST.");
                        }
                    }
                }
            } catch (Exception e) {
                appendLine(sb, "> Error : [OUTPUT_PDF] S3 FILE DOWNLOAD FAIL - EXCEPTION [" + e.getMessage() + "]");
            }
        }

        String pdfPath = urfPath + slash + "pdf" + slash + baseName + "_" + exportSeq + ".pdf";
        File localDir = new File(urfPath + slash + "pdf");

        if (!localDir.exists()) {
            boolean result = localDir.mkdirs();
            if (result == false) {
                if (useLog) {
                    appendLine(sb, "> PDF Directory creation fail : " + urfPath + slash + "pdf");
                } else {
                    System.out.println("PDF Directory creation fail : " + urfPath + slash + "pdf");
                }
            }
        }

        RandomAccessFile raf = null;

        if (isStreaming) {
            try {
                raf = new RandomAccessFile(reportUrInfofName, "r");

                for (; ; ) {
                    raf.seek(0L);
                    raf.readInt();
                    int levelCode = raf.readInt();

                    if (levelCode == 0) {
                        break;
                    }

                    Thread.currentThread().sleep(100);
                }
            } catch (Exception e) {

            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        UbiViewer ubiViewer = new UbiViewer(false, false);
        ubiViewer.servletRootURL = resElement.getAttributeValue("servletRoot").trim();
        ubiViewer.servletURL1 = "";
        ubiViewer.servletURL2 = "";
        ubiViewer.jrfFileDir = "";
        ubiViewer.setJrfFileName(reportUrfName);

        ubiViewer.arg = arg;                          // 파라미터 지정
        ubiViewer.exectype = "TYPE6";                 // 동작 유형
        ubiViewer.setExportParams("PDF", pdfPath);    // PDF 파일로 내보내기
        ubiViewer.session = session;
        ubiViewer.sessionid = key;
        ubiViewer.isVoiceye = isVoiceye;

        try {
            ubiViewer.metaDataUrl = resElement.getAttributeValue("metaDataUrl").trim();
        } catch (Exception e) {

        }

        String fileDrm = "";

        try {
            fileDrm = StrUtil.nvl(resElement.getAttributeValue("fileDrmClassName"), "");
        } catch (Exception e) {

        }

        fileDrm = fileDrm.trim();
        ubiViewer.setFileDrmClassName(fileDrm);

        String httpClassName = "";
        try {
            httpClassName = StrUtil.nvl(resElement.getAttributeValue("httpConnectionClassName"), "").trim();

            if (!"".equals(httpClassName)) {
                ubiViewer.setHttpConnectionClassName(httpClassName);
            }
        } catch (Exception e) {

        }

        // Windows 가 아닌 경우 폰트 경로를 지정한다.
        if (System.getProperty("os.name").indexOf("Win") == -1) {
            String fontPath = "";
            if (StrUtil.nullToEmpty((System.getProperty("sun.java2d.fontpath"))).equals("")) {
                fontPath = normalizePath(System.getProperty("java.home")) + slash + "lib" + slash + "fonts";
            } else {
                fontPath = normalizePath(System.getProperty("sun.java2d.fontpath"));
            }

            ubiViewer.setFontPath(fontPath);
        }

        if (useLog) {
            appendLine(sb, "> Create.");
        }

        ReportViewerThread rpthread = new ReportViewerThread(UbiService.this, ubiViewer);

        if (urfType.equals("gzip") && isStreaming) {
            ReportViewerThread.setStackTraceMode(rpthread, true);
            ReportViewerThread.setErrorMessage(rpthread, reportUrfName);
            ReportViewerThread.setReportName(rpthread, reportUrInfofName);
        }

        boolean queue = true;

        rpthread.start();
        long startTimeMs = System.currentTimeMillis();

        try {
            while (true) {
                if (System.currentTimeMillis() - startTimeMs > connectionTimeoutMs) {
                    appendLine(sb, "> Connection Timeout.");
                    rpthread.interrupt();
                    rpthread.stop();
                    queue = false;
                    break;
                }

                rpthread.join(10000);

                if (!rpthread.isAlive()) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ubiViewer != null) {
                ubiViewer = null;
            }

            if (rpthread != null) {
                rpthread = null;
            }
        }

        FileInputStream fis = null;
        BufferedOutputStream bos = null;

        try {
            if (queue && socket.isConnected() && !socket.getKeepAlive()) {
                long pdfLength = 0;

                if (useLog) {
                    appendLine(sb, "> Transfer.");
                }

                pdfLength = new File(pdfPath).length();

                fis = new FileInputStream(pdfPath);

                bos = new BufferedOutputStream(socket.getOutputStream());
                bos.write(toBytes((int) pdfLength));

                int baSize = 0;
                byte[] bArray = null;

                while ((baSize = fis.read(bArray = new byte[BUFFER_SIZE], 0, BUFFER_SIZE)) != -1) {
                    bos.write(bArray, 0, baSize);
                }

                bos.flush();
            }
        } catch (SocketException se) {

        } catch (Exception e) {
            if (useLog) {
                appendLine(sb, "> Error : " + e.getMessage());
            } else {
                e.printStackTrace();
            }
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                    bos = null;
                } catch (Exception ex) {

                }
            }

            if (fis != null) {
                try {
                    fis.close();
                    fis = null;
                } catch (Exception ex) {

                }
            }
        }

        if (useLog) {
            appendLine(sb, "> PDF END.");
        }

        return;
    }

    private void sendImage(Socket socket, String resId, String key, String resultDirPath, String jrfDir, String reportName,
                           String imageId, String arg, boolean isStreaming, String exportSeq, String session, boolean useLog, StringBuffer sb) {
        String reportNameWithoutExt = ""; // 확장자가 제거된 리포트 명

        // JRF 경로가 들어온 경우 파일명만 추출한다.
        if (reportName.lastIndexOf(",") < 0) {
            reportNameWithoutExt = ServiceUtils.withoutExtension(reportName);
        } else {
            reportNameWithoutExt = reportName.substring(0, reportName.indexOf(",")).substring(0, reportName.indexOf("."));
        }

        String baseName = normalizePath(reportNameWithoutExt);

        if (baseName.lastIndexOf('/') > 0) {
            baseName = baseName.substring(baseName.lastIndexOf('/') + 1);
        }

        String exportImagePath = normalizePath(resultDirPath + slash + resId + slash + key.trim()) + slash + baseName + slash + exportSeq;
        String reportUrfName = exportImagePath + slash + "urf" + slash + imageId;

        if (!isUnderDir(normalizePath(resultDirPath + slash + resId), exportImagePath) || !isUnderDir(exportImagePath + slash + "urf", reportUrfName)) {
            return;
        }

        // AWS S3 연동 사용시 로컬서버에 파일이 없는경우 S3에서 다운로드하여 처리함
        if (useS3) {
            String imageUrfPath = exportImagePath + slash + "urf" + slash + baseName + ".xml";
            File xmlFile = new File(imageUrfPath);
            if (!xmlFile.exists()) {
                try {
                    Method method = serviceClass.getMethod("doesObjectExist", String.class, String.class);

                    if (method != null) {
                        String s3UrfPath = "results/" + resId + "/" + key.trim() + "/" + baseName + "/" + exportSeq + "/" + "urf" + "/";

                        Object[] args = new Object[2];
                        args[0] = bucketName;
                        args[1] = s3UrfPath + baseName + ".xml";

                        Object obj = method.invoke(s3Client, args);

                        if (obj != null) {
                            if (new Boolean(obj.toString()).booleanValue()) {
                                File localDir = new File(exportImagePath + slash + "urf" + slash);

                                if (!localDir.exists()) {
                                    boolean result = localDir.mkdirs();

                                    if (result == false) {
                                        appendLine(sb, "> Error : [OUTPUT_IMAGE] URF DIRECTORY CREATE FAIL.");
                                    }
                                }

                                method = serviceClass.getMethod("fileDownloadAll", String.class, String.class, String.class);

                                if (method != null) {
                                    args = new Object[3];
                                    args[0] = bucketName;
                                    args[1] = s3UrfPath;
                                    args[2] = exportImagePath + slash + "urf" + slash;

                                    method.invoke(s3Client, args);
                                }
                            } else {
                                appendLine(sb, "> Error : [OUTPUT_IMAGE] S3 URF FILE DOES NOT EXIST.");
                            }
                        }
                    }
                } catch (Exception e) {
                    appendLine(sb, "> Error : [OUTPUT_IMAGE] S3 FILE DOWNLOAD FAIL - EXCEPTION [" + e.getMessage() + "]");
                }
            }
        }

        FileInputStream fis = null;
        BufferedOutputStream bos = null;

        try {
            bos = new BufferedOutputStream(socket.getOutputStream());

            int baSize = 0;
            File imageFile = null;
            byte[] bArray = null;

            if ((imageFile = new File(reportUrfName)).exists() && reportUrfName != null && new File(reportUrfName).exists()) {
                long imageLength = imageFile.length();
                bos.write("%IMAGE".getBytes());
                bos.write(toBytes((int) imageLength));
                fis = new FileInputStream(reportUrfName);

                while ((baSize = fis.read(bArray = new byte[BUFFER_SIZE], 0, BUFFER_SIZE)) != -1) {
                    bos.write(bArray, 0, baSize);
                }

                bos.flush();
            }
        } catch (SocketException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                    bos = null;
                } catch (Exception ex) {

                }
            }

            if (fis != null) {
                try {
                    fis.close();
                    fis = null;
                } catch (Exception ex) {

                }
            }
        }
    }

    private void sendExport(Socket socket, String resId, Element resElement, String key, String urfType, String resultDirPath, String jrfDir,
                            String reportName, String arg, boolean isStreaming, String exportSeq, String reportTitle, String sheetName,
                            String session, String streamData, boolean useLog, String clientType, String runtimeData, String datasetInfos, StringBuffer sb,
                            int exportType, String reqImageType, int imageScale, boolean isExportChartImage, boolean adjustpage, boolean excelExportLineItem,
                            boolean isVoiceye, boolean isRedbc, String password, String drmDocNumber, String drmDocName, String drmPageNames,
                            String excelPrintPaperSize, int excelPrintFitWidth, int excelPrintFitHeight, boolean excelSheetPerReport,
                            boolean excelSheetPerMasterPage, boolean excelSheetPerPage, boolean excelSkipMasterItem, int excelSheetPerPageCount,
                            boolean hmlTableProtect, String hmlTextWrap, String tiffType, boolean tiffPerPage, int exportPageFrom, int exportPageTo,
                            String clientAgent, String logId, boolean useDebug, boolean useDetail) {
        StringBuffer strBuff = new StringBuffer();

        if (useLog) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][EXPORT JOB]").append(" > START");
            logger.info(strBuff);
            strBuff.setLength(0);
        }

        String reportNameWithoutExt = ""; // 확장자가 제거된 리포트 명

        // JRF 경로가 들어온 경우 파일명만 추출
        if (reportName.lastIndexOf(",") < 0) {
            reportNameWithoutExt = ServiceUtils.withoutExtension(reportName);
        } else {
            reportNameWithoutExt = reportName.substring(0, reportName.indexOf(",")).substring(0, reportName.indexOf("."));
        }

        String baseName = normalizePath(reportNameWithoutExt);

        if (baseName.lastIndexOf('/') > 0) {
            baseName = baseName.substring(baseName.lastIndexOf('/') + 1);
        }

        String exportFilePath = normalizePath(resultDirPath + slash + resId + slash + key.trim()) + slash + baseName + slash + exportSeq;
        String remoteExportPath = "/results/" + resId + "/" + key.trim() + "/" + baseName + "/" + exportSeq + "/" + "export";

        if (!isUnderDir(normalizePath(resultDirPath + slash + resId), exportFilePath)) {
            writeResponse(socket, "ER0001#Invalid Parameter\n[key/exportseq] is invalid!");
            return;
        }

        if (isStreaming) {
            String infoPath = exportFilePath + slash + "urf" + slash + baseName + ".xmlinfo";
            RandomAccessFile raf = null;

            try {
                raf = new RandomAccessFile(infoPath, "r");

                for (; ; ) {
                    raf.seek(0L);
                    raf.readInt();
                    int levelCode = raf.readInt();

                    if (levelCode == 0) {
                        break;
                    }

                    Thread.currentThread().sleep(100);
                }
            } catch (Exception e) {
                if (useLog) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][EXPORT JOB]").append(" > STREAMING ACCESS FILE EXCEPTION : " + e.getMessage());
                    logger.info(strBuff);
                    strBuff.setLength(0);
                }
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        File exportDir = new File(exportFilePath + slash + "export");

        String reportUrfName = exportFilePath + slash + "urf" + slash + baseName + ".xml";    // URF 명칭 지정
        String reportUrInfofName = exportFilePath + slash + "urf" + slash + baseName + ".xmlinfo";    // URF 정보 파일명 지정

        // AWS S3 연동 사용시 로컬서버에 파일이 없는경우 S3에서 다운로드하여 처리함
        if (useS3 && !new File(reportUrfName).exists()) {
            if (useLog && useDebug) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][EXPORT JOB][S3]").append(" > START");
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            try {
                Method method = serviceClass.getMethod("doesObjectExist", String.class, String.class);

                if (method != null) {
                    String s3UrfPath = "results/" + resId + "/" + key.trim() + "/" + baseName + "/" + exportSeq + "/" + "urf" + "/";

                    Object[] args = new Object[2];
                    args[0] = bucketName;
                    args[1] = s3UrfPath + baseName + ".xml";

                    Object obj = method.invoke(s3Client, args);

                    if (obj != null) {
                        if (new Boolean(obj.toString()).booleanValue()) {
                            File localDir = new File(exportFilePath + slash + "urf" + slash);

                            if (!localDir.exists()) {
                                boolean result = localDir.mkdirs();

                                if (result == false) {
                                    if (useLog) {
                                        strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][EXPORT JOB][S3]").append(" > ERROR : URF DIRECTORY CREATE FAIL - " + exportFilePath + slash + "urf" + slash);
                                        logger.info(strBuff);
                                        strBuff.setLength(0);
                                    }
                                }
                            }

                            method = serviceClass.getMethod("fileDownloadAll", String.class, String.class, String.class);

                            if (method != null) {
                                args = new Object[3];
                                args[0] = bucketName;
                                args[1] = s3UrfPath;
                                args[2] = exportFilePath + slash + "urf" + slash;

                                method.invoke(s3Client, args);
                            }
                        } else {
                            if (useLog) {
                                strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][EXPORT JOB][S3]").append(" > ERROR : URF FILE DOES NOT EXIST");
                                logger.info(strBuff);
                                strBuff.setLength(0);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (useLog) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][EXPORT JOB][S3]").append(" > EXCEPTION : FILE DOWNLOAD FAIL - " + e.getMessage());
                    logger.info(strBuff);
                    strBuff.setLength(0);
                }
            }

            if (useLog && useDebug) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][EXPORT JOB][S3]").append(" > END");
                logger.info(strBuff);
                strBuff.setLength(0);
            }
        }

        String downloadTitle = baseName;    // 다운로드되어지는 파일 명칭
        String exportFormat = "hml";        // hml 파일 내보내기 지시자(hwp 사용을 위해 만듬)

        if (exportType == typeExportPdf) {
            downloadTitle = downloadTitle + ".pdf";
        } else if (exportType == typeExportExcel) {
            downloadTitle = downloadTitle + ".xlsx";
        } else if (exportType == typeExportExcel2) {
            downloadTitle = downloadTitle + ".xlsx";
        } else if (exportType == typeExportRtf) {
            downloadTitle = downloadTitle + ".rtf";
        } else if (exportType == typeExportHwp) {
            exportType = typeExportHml;
            downloadTitle = downloadTitle + ".hwp";
            exportFormat = "hwp";
        } else if (exportType == typeExportHml) {
            downloadTitle = downloadTitle + ".hml";
        } else if (exportType == typeExportPptx) {
            downloadTitle = downloadTitle + ".pptx";
        } else if (exportType == typeExportDocx) {
            downloadTitle = downloadTitle + ".docx";
        } else if (exportType == typeExportXls) {
            downloadTitle = downloadTitle + ".xls";
        } else if (exportType == typeExportImage) {
            downloadTitle = downloadTitle + "." + reqImageType;
        }

        String exportPath = exportFilePath + slash + "export" + slash + downloadTitle;    // 내보내기 파일 경로
        File exportFile = new File(exportPath);

        if (!isUnderDir(exportFilePath + slash + "export", exportPath)) {
            writeResponse(socket, "ER0001#Invalid Parameter\n[imagetype] is invalid!");
            return;
        }

        if (useLog && useDebug) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][EXPORT JOB]").append(" > EXPORT FILE : " + exportPath);
            logger.info(strBuff);
            strBuff.setLength(0);
        }

        if (exportFile.exists()) {
            exportFile.delete();
        }

        // 결과 디렉토리 생성 작업
        if (!exportDir.exists()) {
            boolean result = exportDir.mkdirs();

            if (result == false) {
                if (useLog) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][EXPORT JOB]").append(" > ERROR : EXPORT DIRECTORY CREATE FAIL - " + exportFilePath + slash + "export");
                    logger.info(strBuff);
                    strBuff.setLength(0);
                }
            }
        }

        String fileDrm = "";

        try {
            fileDrm = StrUtil.nvl(resElement.getAttributeValue("fileDrmClassName"), "");
        } catch (Exception e) {
            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][EXPORT JOB]").append(" > SET FILE_DRM_CLASS_NAME EXCEPTION : " + e.getMessage());
                logger.info(strBuff);
                strBuff.setLength(0);
            }
        }

        fileDrm = fileDrm.trim();

        if (useLog) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][EXPORT JOB][UBIVIEWER]").append(" > START");
            logger.info(strBuff);
            strBuff.setLength(0);
        }

        UbiViewer ubiViewer = new UbiViewer(false, false);
        ubiViewer.logId = logId;
        ubiViewer.isDebug = useDebug;
        ubiViewer.isSvgOutput = useDetail;
        ubiViewer.logPrefix = "[EXPORT JOB]";

        ubiViewer.setExportPassword(password);

        if (exportType == typeExportExcel2) {
            // URF 가 아니라 리포트에서 직접 생성한다.
            boolean resource = true;
            try {
                resource = !resElement.getAttributeValue("resource").equals("false");
            } catch (Exception e) {

            }
            if (resource == false) {
                ubiViewer.resource = "fixed";
            }

            ubiViewer.fileURL = resElement.getAttributeValue("fileUrl").trim();              // 자원파일 URL
            ubiViewer.servletRootURL = resElement.getAttributeValue("servletRoot").trim();   // 서블릿 경로
            ubiViewer.servletURL1 = "";
            ubiViewer.servletURL2 = "";
            ubiViewer.ubiServerURL = resElement.getAttributeValue("ubiserverUrl").trim();
            ubiViewer.jrfFileDir = jrfDir + "/";                                             // 리포트 경로
            ubiViewer.jrfFileName = reportName;                                              // 리포트 명칭
            ubiViewer.arg = arg;                                                             // URL 파라미터

            // 스트림 데이터가 있는 경우 로컬 데이터로 처리한다.
            if (streamData != null && !streamData.equals("null") && !streamData.equals("")) {
                ubiViewer.servletURL2 = "";
                ubiViewer.isLocalData = true;
                ubiViewer.dataSource = streamData;
            } else {
                ubiViewer.dataSource = resElement.getAttributeValue("dataSource").trim();
            }

            try {
                ubiViewer.metaDataUrl = resElement.getAttributeValue("metaDataUrl").trim();
            } catch (Exception e) {

            }

            String isLocalFileElement = resElement.getAttributeValue("isLocalFile");

            if (isLocalFileElement != null && isLocalFileElement.equalsIgnoreCase("false")) {
                ubiViewer.isLocalFile = false;
            } else {
                ubiViewer.isLocalFile = true;
            }

            if (clientType != null && clientType.equals("nexacro")) {
                ubiViewer.clientType = "nexacro";

                if (runtimeData != null && !runtimeData.equals("")) {
                    ubiViewer.isRuntimeReport = true;
                    ubiViewer.runtimeReportSrc = runtimeData;
                }

                ubiViewer.datasetInfos = datasetInfos;
            } else if (clientType != null && clientType.equals("html")) {
                ubiViewer.clientType = "html";

                if (runtimeData != null && !runtimeData.equals("")) {
                    ubiViewer.isRuntimeReport = true;
                    ubiViewer.runtimeReportSrc = runtimeData;
                }
            }

            ubiViewer.exectype = "TYPE6";

            // 동적컬럼(coldim)과 데이터영역(rowdim) 의 명칭을 지정
            try {
                ubiViewer.coldim = resElement.getAttributeValue("coldim").trim();
                ubiViewer.rowdim = resElement.getAttributeValue("rowdim").trim();
            } catch (Exception e) {

            }

            if (!sheetName.equals("")) {    // 리포트 별 시트 명칭 지정
                ubiViewer.sheetName = sheetName;
            }

            try {
                ubiViewer.adjustpage = adjustpage;
                ubiViewer.excelExportLineItem = excelExportLineItem;
                ubiViewer.isExportChartImage = isExportChartImage;
                ubiViewer.excelPrintPaperSize = excelPrintPaperSize;
                ubiViewer.excelPrintfitWidth = excelPrintFitWidth;
                ubiViewer.excelPrintfitHeight = excelPrintFitHeight;
            } catch (Exception e) {

            }

            if (excelSkipMasterItem) {
                ubiViewer.setExportParams("EXCEL_XML_NO_OMIT", exportPath);
            } else {
                ubiViewer.setExportParams("EXCEL_xml_no", exportPath);
            }
        } else {
            ubiViewer.servletRootURL = resElement.getAttributeValue("servletRoot").trim();        // UBI 서블릿 요청 경로
            ubiViewer.servletURL1 = "";
            ubiViewer.servletURL2 = "";
            ubiViewer.jrfFileDir = "";
            ubiViewer.setJrfFileName(reportUrfName);                                              // URF 파일명 지정
            ubiViewer.exectype = "TYPE6";                                                         // 실행 TYPE
            ubiViewer.arg = arg;                                                                  // 파라미터 처리
            try {
                ubiViewer.metaDataUrl = resElement.getAttributeValue("metaDataUrl").trim();
            } catch (Exception e) {
            }

            try {
                ubiViewer.excelExportLineItem = excelExportLineItem;            // 엑셀 출력시 사용(사용자 라인 모드)
                ubiViewer.isExportChartImage = isExportChartImage;              // 엑셀 출력시 사용(그래프 이미지 저장여부)
                ubiViewer.adjustpage = adjustpage;                              // 엑셀 출력시 사용(페이지 편집 기능)
                ubiViewer.isVoiceye = isVoiceye;                                // Voiceye 요청 여부
                if (isVoiceye) {
                    ubiViewer.voiceyeClassName = resElement.getAttributeValue("voiceyeClassName").trim();    // Voiceye 사용시 클래스명
                }
                ubiViewer.excelPrintPaperSize = excelPrintPaperSize;            // 엑셀 출력시 사용(프린트 페이지 크기)
                ubiViewer.excelPrintfitWidth = excelPrintFitWidth;
                ubiViewer.excelPrintfitHeight = excelPrintFitHeight;

                ubiViewer.excelSheetPerReport = excelSheetPerReport;            // 리포트 단위로 시트 분할
                ubiViewer.excelSheetPerMasterPage = excelSheetPerMasterPage;    // 마스터페이지 단위로 시트 분할
                ubiViewer.excelSheetPerPage = excelSheetPerPage;                // 페이지 단위로 시트 분할
                ubiViewer.excelSheetPerPageCount = excelSheetPerPageCount;      // 페이지 개수단위로 시트 분할

                ubiViewer.hml_TableProtect = hmlTableProtect;                   // HML 출력시 사용(셀 잠금 기능)
                ubiViewer.hmlType = exportFormat;                            // hml 또는 hwp
                ubiViewer.hmlImagePosition = hmlTextWrap;                            // HML 출력시 사용(텍스트 랩핑)
            } catch (Exception e) {
            }

            String multiLanguageSupport = resElement.getAttributeValue("multiLanguageSupport");

            if (!StrUtil.isEmpty(multiLanguageSupport)) {
                String multiLangSupl = multiLanguageSupport.trim();

                try {
                    ubiViewer.setMultiLanguageSupport(new Boolean(multiLangSupl).booleanValue());
                } catch (Exception e) {
                }
            }

            if (exportType == typeExportPdf) {
                ubiViewer.isRedbc = isRedbc;

                if (isRedbc) {
                    ubiViewer.drmDocNumber = drmDocNumber;
                    ubiViewer.drmDocName = drmDocName;
                    ubiViewer.drmPageNames = drmPageNames;

                    Element redbc = document.getRootElement().getChild(redbcElement);

                    if (redbc != null) {
                        ubiViewer.drmCopyProtectFileName = StrUtil.nvl(redbc.getAttributeValue("drmCopyProtectFileName"), "");
                        ubiViewer.drmBarcodeType = StrUtil.nvl(redbc.getAttributeValue("drmBarcodeType"), "");
                    }
                }

                ubiViewer.setExportParams("PDF", exportPath);
            } else if (exportType == typeExportRtf) {
                ubiViewer.setExportParams("RTF", exportPath);
            } else if (exportType == typeExportImage) {
                // tif 인 경우 tiff 유형을 함께 지정한다.
                if (reqImageType.equals("tif")) {
                    ubiViewer.setExportParams("IMAGE", exportPath, tiffType);
                } else {
                    ubiViewer.setExportParams("IMAGE", exportPath);
                }

                ubiViewer.setImageScale(imageScale);    // 이미지 scale 지정
                ubiViewer.isZipExportFile = true;
                if (tiffPerPage) {
                    ubiViewer.isTiffPerPage = true;    // tif per page setting
                }
            } else if (exportType == typeExportHml) {
                ubiViewer.setExportParams("HML", exportPath);
            } else if (exportType == typeExportPptx) {
                ubiViewer.setExportParams("PPTX", exportPath);
            } else if (exportType == typeExportDocx) {
                ubiViewer.setExportParams("DOCX", exportPath);
            } else if (exportType == typeExportExcel || exportType == typeExportXls) {
                if (!sheetName.equals("")) {
                    ubiViewer.sheetName = sheetName;
                }

                if (exportType == typeExportXls) {
                    ubiViewer.setExportParams("EXCEL", exportPath);
                } else {
                    ubiViewer.setExportParams("EXCEL_xml", exportPath);
                }
            }

            if (exportPageFrom > 0 && exportPageTo > 0) {
                ubiViewer.setExportPages(exportPageFrom, exportPageTo);    // 내보내기 페이지 조정
            }
        }

        if (key != null && !"".equals(key)) {
            ubiViewer.sessionid = key;
        }

        if (System.getProperty("os.name").indexOf("Win") == -1) {
            String fontPath = "";

            if (StrUtil.nullToEmpty((System.getProperty("sun.java2d.fontpath"))).equals("")) {
                fontPath = normalizePath(System.getProperty("java.home")) + slash + "lib" + slash + "fonts";
            } else {
                fontPath = normalizePath(System.getProperty("sun.java2d.fontpath"));
            }

            ubiViewer.setFontPath(fontPath);
            if (useLog && useDebug && useDetail) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][EXPORT JOB][UBIVIEWER]").append(" > SET FONTPATH : " + normalizePath(System.getProperty("java.home")) + slash + "lib" + slash + "fonts");
                logger.info(strBuff);
                strBuff.setLength(0);
            }
        }

        ubiViewer.setFileDrmClassName(fileDrm);
        String httpClassName = "";

        try {
            httpClassName = StrUtil.nvl(resElement.getAttributeValue("httpConnectionClassName"), "").trim();

            if (!"".equals(httpClassName)) {
                ubiViewer.setHttpConnectionClassName(httpClassName);
            }
        } catch (Exception e) {
            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][EXPORT JOB][UBIVIEWER]").append(" > SET HTTP_CONNECTION_CLASS_NAME EXCEPTION : " + e.getMessage());
                logger.info(strBuff);
                strBuff.setLength(0);
            }
        }

        String exportStatus = ""; // 내보내기 상태 저장 변수

        try {
            // 소켓의 OutputStream 을 직접 지정한다.
            ubiViewer.socketOutput = socket.getOutputStream();

            if (!isLegacyIe(clientAgent)) {
                // 구형 IE 가 아니면 처음에 1바이트를 먼저 보낸다.
                byte[] bu = new byte[1];
                socket.getOutputStream().write(bu);
                socket.getOutputStream().flush();
            }

            if (exportType != typeExportExcel && exportType != typeExportExcel2 && exportType != typeExportXls) {
                ubiViewer.loadReportAsync(reportUrfName, reportUrInfofName, isStreaming, urfType);
            } else if (exportType != typeExportExcel2 && urfType.equals("gzip") && isStreaming) {
                ubiViewer.RetrieveGZipUrf(reportUrfName, reportUrInfofName, true);
            } else {
                ubiViewer.loadReport();    // 보고서를 생성한다.
            }

            exportStatus = ubiViewer.getLastError();    // 오류 메세지 체크

            if (!"".equals(exportStatus) && useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][EXPORT JOB][UBIVIEWER]").append(" > ERROR : " + exportStatus);
                logger.info(strBuff);
                strBuff.setLength(0);
            }
        } catch (Exception e) {
            exportStatus = e.getMessage();

            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][EXPORT JOB][UBIVIEWER]").append(" > EXCEPTION : " + exportStatus);
                logger.info(strBuff);
                strBuff.setLength(0);
            }
        }

        if (useLog) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][EXPORT JOB][UBIVIEWER]").append(" > END");
            logger.info(strBuff);
            strBuff.setLength(0);
        }

        // 정상적으로 파일이 생성된 경우 처리한다.
        if ("".equals(exportStatus)) {
            // AWS S3 연동 사용시 결과 파일을 S3에 업로드함
            if (useS3) {
                if (useLog && useDebug) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][EXPORT JOB][S3]").append(" > START");
                    logger.info(strBuff);
                    strBuff.setLength(0);
                }

                try {
                    Method method = serviceClass.getMethod("fileUpload", String.class, String.class, File.class);

                    if (method != null) {
                        Object[] args = new Object[3];
                        args[0] = bucketName;
                        args[1] = remoteExportPath;
                        args[2] = new File(exportPath);

                        method.invoke(s3Client, args);

                        Thread.currentThread().sleep(100);
                    }
                } catch (Exception e) {
                    if (useLog) {
                        strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][EXPORT JOB][S3]").append(" > EXPORT FILE UPLOAD EXCEPTION : " + e.getMessage());
                        logger.info(strBuff);
                        strBuff.setLength(0);
                    }
                }

                if (useLog && useDebug) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][EXPORT JOB][S3]").append(" > END");
                    logger.info(strBuff);
                    strBuff.setLength(0);
                }
            }

            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][EXPORT JOB][RESPONSE]").append(" > START");
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            try {
                if (exportType == typeExportImage) {
                    String zipName = baseName + ".zip";
                    socket.getOutputStream().write(("^filename#" + zipName).getBytes("UTF-8"));
                } else {
                    socket.getOutputStream().write(("^filename#" + downloadTitle).getBytes("UTF-8"));
                }
            } catch (Exception e) {
                if (useLog) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][EXPORT JOB][RESPONSE]").append(" > EXPORT_IMAGE EXCEPTION : " + e.getMessage());
                    logger.info(strBuff);
                    strBuff.setLength(0);
                }
            } finally {
                try {
                    if (socket.getOutputStream() != null) {
                        socket.getOutputStream().close();
                    }
                } catch (Exception e) {
                    if (useLog) {
                        strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][EXPORT JOB][RESPONSE]").append(" > OUTPUT STREAM EXCEPTION : " + e.getMessage());
                        logger.info(strBuff);
                        strBuff.setLength(0);
                    }

                    e.printStackTrace();
                }
            }

            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][EXPORT JOB][RESPONSE]").append(" > END");
                logger.info(strBuff);
                strBuff.setLength(0);
            }
        } else {
            writeResponse(socket, "ER0201#" + exportStatus);
        }

        if (useLog) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][EXPORT JOB]").append(" > END");
            logger.info(strBuff);
            strBuff.setLength(0);
        }
    }

    private void sendDownload(Socket socket, String resId, String key, String resultDirPath, String jrfDir,
                              String reportName, String exportFileName, String exportSeq, boolean useLog, StringBuffer sb, String logId, boolean useDebug, boolean useDetail) {
        StringBuffer strBuff = new StringBuffer();

        if (useLog) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][DOWNLOAD JOB]").append(" > START");
            logger.info(strBuff);
            strBuff.setLength(0);
        }

        String reportNameWithoutExt = ""; // 확장자가 제거된 리포트 명

        // JRF 경로가 들어온 경우 파일명만 추출한다.
        if (reportName.lastIndexOf(",") < 0) {
            reportNameWithoutExt = ServiceUtils.withoutExtension(reportName);
        } else {
            reportNameWithoutExt = reportName.substring(0, reportName.indexOf(",")).substring(0, reportName.indexOf("."));
        }

        String baseName = normalizePath(reportNameWithoutExt);

        if (baseName.lastIndexOf('/') > 0) {
            baseName = baseName.substring(baseName.lastIndexOf('/') + 1);
        }

        String lastExportPath = normalizePath(resultDirPath + slash + resId + slash + key.trim()) + slash + baseName + slash + exportSeq;
        String fullPath = lastExportPath + slash + "export" + slash + exportFileName;
        File targetFile = new File(fullPath);

        if (!isUnderDir(normalizePath(resultDirPath + slash + resId), lastExportPath) || !isUnderDir(lastExportPath + slash + "export", fullPath)) {
            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][DOWNLOAD JOB]").append(" > ERROR : ER0201#File not found(" + exportFileName + ")");
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            writeResponse(socket, "ER0201#File not found(" + exportFileName + ")!");
            return;
        }

        boolean isExists = targetFile.exists();

        if (useLog && useDebug) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][DOWNLOAD JOB]").append(" > FILE : [" + fullPath + "][" + isExists + "]");
            logger.info(strBuff);
            strBuff.setLength(0);
        }

        if (!isExists && useS3) {
            if (useLog && useDebug) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][DOWNLOAD JOB][S3]").append(" > START");
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            try {
                Method method = serviceClass.getMethod("doesObjectExist", String.class, String.class);

                if (method != null) {
                    String s3ExportPath = "results/" + resId + "/" + key.trim() + "/" + baseName + "/" + exportSeq + "/" + "export";

                    Object[] args = new Object[2];
                    args[0] = bucketName;
                    args[1] = s3ExportPath + "/" + exportFileName;

                    if (useLog && useDebug) {
                        strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][DOWNLOAD JOB][S3]").append(" > BUCKET : [" + args[0] + "], PATH : [" + args[1] + "]");
                        logger.info(strBuff);
                        strBuff.setLength(0);
                    }

                    Object obj = method.invoke(s3Client, args);

                    if (obj != null) {
                        if (new Boolean(obj.toString()).booleanValue()) {
                            File localDir = new File(lastExportPath + slash + "export" + slash);

                            if (!localDir.exists()) {
                                boolean result = localDir.mkdirs();
                                if (result == false) {
                                    if (useLog) {
                                        strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][DOWNLOAD JOB][S3]").append(" > ERROR : EXPORT DIRECTORY CREATE FAIL.");
                                        logger.info(strBuff);
                                        strBuff.setLength(0);
                                    }
                                }
                            }

                            method = serviceClass.getMethod("fileDownload", String.class, String.class, String.class, String.class);

                            if (method != null) {
                                args = new Object[4];
                                args[0] = bucketName;                                    // 버킷명
                                args[1] = "/" + s3ExportPath;                            // 다운로드받을 경로
                                args[2] = exportFileName;                                // 파일명
                                args[3] = lastExportPath + slash + "export" + slash;     // 다운로드받을 위치(로컬)

                                method.invoke(s3Client, args);
                            }

                            if (useLog && useDebug) {
                                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][DOWNLOAD JOB][S3]").append(" > FILE DOWNLOAD SUCCESS.");
                                logger.info(strBuff);
                                strBuff.setLength(0);
                            }
                        } else {
                            if (useLog) {
                                strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][DOWNLOAD JOB][S3]").append(" > ERROR : FILE DOES NOT EXISTS.");
                                logger.info(strBuff);
                                strBuff.setLength(0);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (useLog) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][DOWNLOAD JOB][S3]").append(" > EXCEPTION : EXPORT FILE DOWNLOAD FAIL - " + e.getMessage());
                    logger.info(strBuff);
                    strBuff.setLength(0);
                }
            }

            if (useLog && useDebug) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][DOWNLOAD JOB][S3]").append(" > END");
                logger.info(strBuff);
                strBuff.setLength(0);
            }
        }

        if (targetFile.exists()) {
            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][DOWNLOAD JOB][RESPONSE]").append(" > START");
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            FileInputStream fis = null;
            BufferedOutputStream bos = null;

            try {
                if (socket.isConnected() && !socket.getKeepAlive()) {
                    fis = new FileInputStream(targetFile);

                    int baSize = 0;
                    byte[] bArray = null;

                    bos = new BufferedOutputStream(socket.getOutputStream());

                    while ((baSize = fis.read(bArray = new byte[BUFFER_SIZE], 0, BUFFER_SIZE)) != -1) {
                        bos.write(bArray, 0, baSize);
                    }

                    bos.flush();
                }
            } catch (Exception e) {
                if (useLog) {
                    strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][DOWNLOAD JOB][RESPONSE]").append(" > EXCEPTION : " + e.getMessage());
                    logger.info(strBuff);
                    strBuff.setLength(0);
                } else {
                    e.printStackTrace();
                }
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                        bos = null;
                    } catch (Exception ex) {

                    }
                }

                if (fis != null) {
                    try {
                        fis.close();
                        fis = null;
                    } catch (Exception ex) {

                    }
                }
            }

            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][DOWNLOAD JOB][RESPONSE]").append(" > END");
                logger.info(strBuff);
                strBuff.setLength(0);
            }
        } else {
            if (useLog) {
                strBuff.append(logger.format(logId, "UBISERVICE")).append("[E][DOWNLOAD JOB]").append(" > ERROR : ER0201#File not found(" + exportFileName + ")");
                logger.info(strBuff);
                strBuff.setLength(0);
            }

            writeResponse(socket, "ER0201#File not found(" + exportFileName + ")!");
        }

        if (useLog) {
            strBuff.append(logger.format(logId, "UBISERVICE")).append("[I][DOWNLOAD JOB]").append(" > END");
            logger.info(strBuff);
            strBuff.setLength(0);
        }
    }

    // 파일의 지정 영역을 <Doc> 태그로 감싼 문자열로 읽는다.
    private synchronized String readFileRange(String path, long fromPosition, long range) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileInputStream localFis = null;
        String returnText = "";

        try {
            localFis = new FileInputStream(new File(path));

            // 시작 위치로 이동한다.
            localFis.skip(fromPosition);

            byte[] bArray = null;
            int baSize = 0;

            long gap = range;

            // 첫 부분이 아닌 경우 시작 태그를 붙인다.
            if (fromPosition != 0) {
                baos.write("<Doc>".getBytes());
            }

            while ((baSize = localFis.read(bArray = new byte[BUFFER_SIZE], 0, (int) Math.min(BUFFER_SIZE, gap))) > 0) {
                baos.write(bArray, 0, baSize);
                gap -= baSize;

                // 읽어야 할 크기를 모두 읽으면 종료한다.
                if (gap == 0) {
                    break;
                }
            }

            // 닫힘태그를 append 한다.
            baos.write("</Doc>".getBytes());
            returnText = baos.toString("UTF-8");
            baos.close();
            baos = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (localFis != null) {
                try {
                    localFis.close();
                    localFis = null;
                } catch (Exception e) {

                }
            }
        }

        return returnText;
    }

    private synchronized String readFileText(String path) {
        int len = 0;
        char[] cbuf = null;
        File file = null;
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();

        try {
            file = new File(path);

            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

            while (true) {
                cbuf = new char[BUFFER_SIZE];
                len = br.read(cbuf, 0, BUFFER_SIZE);

                if (len == -1) {
                    break;
                }

                sb.append(cbuf, 0, len);
            }

            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br = null;
                } catch (Exception ee) {

                }
            }
        }

        return sb.toString().trim();
    }

    private boolean isUnderDir(String dirPath, String path) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();

            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }

            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isBlank(String str) {
        if (str == null) {
            return true;
        } else {
            return str.trim().length() == 0;
        }
    }

    private String normalizePath(String path) {
        if (!isBlank(path)) {
            path = StringUtil.replace(path, backslash, slash);

            while (path.lastIndexOf(slash) == path.length() - 1) {
                path = path.substring(0, path.lastIndexOf(slash));
            }
        }

        return path;
    }

    private boolean isLegacyIe(String userAgent) {
        boolean result = false;
        if (userAgent.indexOf("MSIE 6.0") != -1) result = true;

        if (userAgent.indexOf("MSIE 7.0") != -1) result = true;

        if (userAgent.indexOf("MSIE 8.0") != -1) result = true;

        return result;
    }

    public final byte[] toBytes(int value) {
        byte[] result = new byte[4];
        result[0] = (byte) ((value >> 24) & 0xFF);
        result[1] = (byte) ((value >> 16) & 0xFF);
        result[2] = (byte) ((value >> 8) & 0xFF);
        result[3] = (byte) (value & 0xFF);
        return result;
    }

    // 같은 패키지의 보조 클래스들이 사용하는 접근 메서드
    static final String getLineSeparator(UbiService service) {
        return service.lineSeparator;
    }

    static final boolean isUseS3(UbiService service) {
        return service.useS3;
    }

    static final Class getServiceClass(UbiService service) {
        return service.serviceClass;
    }

    static final String getBucketName(UbiService service) {
        return service.bucketName;
    }

    static final Object getS3Client(UbiService service) {
        return service.s3Client;
    }

    static final Element findResource(UbiService service, String resId) {
        return service.findResource(resId);
    }

    static final String normalizePath(UbiService service, String path) {
        return service.normalizePath(path);
    }
}
