package com.quadebex.viewer.report.preview;

import report.section.ReportContext;
import report.section.ParamTable;

import chart2.ReportPage;

import log.ExportTarget;
import log.FontNames;
import log.ReportLogger;

import app.html.table.HtmlTableBuilder;

import parser.ScriptParser;

import sort.PageSetup;
import sort.DataTable;
import sort.ArgEntry;
import sort.ScriptEntry;
import sort.DataSourceDef;

import report.html.FontEntry;
import report.html.CharFallback;
import report.html.LoadStatus;

import report.layout.DataConnector;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Document;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfCopy;

import graphics.ImageStreamWriter;
import render.AnnotatedGraphics;

import filefilter.FormBuilder;
import filefilter.PropertiesLoader;

import runtime.RuntimeFormBuilder;

import voiceye.VoiceyeLoader;

import zipfile.ZipInfo;

import license.LicenseException;

import exporter.ReportRunner;

import protocol.StreamIO;

import export.ReportExporter;

import com.quadebex.common.util.ExportEndImpl;
import com.quadebex.common.util.HttpConnectionImpl;
import com.quadebex.common.util.DefaultHttpConnection;
import com.quadebex.common.util.TempPaths;
import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.StringUtil;
import com.quadebex.common.util.EncodingUtil;
import com.quadebex.viewer.report.export.urf.UbiDocument;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Base64;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.swing.JFrame;

/**
 * Each collaborator here, ReportExporter, ReportRunner, FormBuilder, DataConnector, VoiceyeLoader
 * and the UbiDocument, receives this instance itself. Its many public fields therefore act as the
 * shared configuration of one load-and-export run.
 */
public class UbiViewer implements ExportTarget {
	public String fileURL;
	public String servletRootURL;
	public String servletURL1;
	public String servletURL2;
	public String jrfFileDir;
	public String jrfFileName;
	public String masterFileDir = "";
	public String masterFileName = "";
	public String pageRange = "all";
	public String dataSource;
	public String exectype;
	public String arg;
	/**
	 * isUTF8, isDeflater and isBase64 are stored by the constructors and setParameters. Of the
	 * three, downloadForm reads only isDeflater: when set, it encrypts the posted file names with
	 * StrUtil.encrypt before URL-encoding, and it takes precedence over isUnicode.
	 */
	public boolean isUTF8 = false;
	public boolean isDeflater = false;
	public boolean isBase64 = false;
	public boolean usePaging = true;
	public int zoomRatio = 100;
	public boolean useDownload = true;
	public boolean usePrint = true;
	public boolean isUnicode = false;
	public double exportScale = 1.0;
	/**
	 * When set, a plain form name with no list is treated as a list of multiCount copies of the
	 * same form, each built, filled and appended into one document. loadReport clears the flag
	 * whenever the name turns out to be a list, a URF or an XML file.
	 */
	public boolean isMultiReport = false;
	public boolean formChanged = false;
	public int multiCount = 1;
	public boolean usesDirectForms = false;
	public String resource;
	public String backgroundColor = "255,255,255";
	public String reportTitle = "";
	public String sheetName = "";
	/**
	 * Name of the form last built; receiveForm and loadReport compare jrfFileName with it to reuse
	 * reportForm or the reportForms cache instead of fetching the form again. receiveForm updates
	 * it only after a form was built successfully.
	 */
	public String loadedFileName = "";
	/**
	 * With this left null, makeReportForm reads forms locally even when isLocalFile is false.
	 */
	public String ubiServerURL;
	public boolean isLocalFile = false;
	/**
	 * Once a loaded form has a table marked local, receiveForm ORs this to true. Nothing in this
	 * class clears it, so later forms on the same viewer are also treated as local-data forms.
	 */
	public boolean isLocalData = false;
	public String clientType = "";
	public boolean isRuntimeReport = false;
	public String runtimeReportSrc = "";
	public String datasetInfos = "";
	/**
	 * Holds String[4] records split from datasetInfos by loadReport. A record with any other field
	 * count is dropped without notice.
	 */
	public ArrayList datasetInfoList = null;
	public boolean silentPrint = false;
	public boolean directPrint = false;
	/**
	 * Row and column delimiters after replaceEscapes, so a delimiter given as "TAB" is stored as a
	 * tab character. The defaults "^n" and "^t" contain no escape name and stay as written.
	 */
	public String rowdim = "^n";
	public String coldim = "^t";
	/**
	 * The three property sets are filled together from one commonitem source, as entries 0, 1 and
	 * 2 of the array returned by PropertiesLoader. Both loaders skip their work while any of the
	 * three is non-null, so the first successful load stays for the life of the viewer.
	 */
	public Properties commonProperties;
	public Properties commonProperties2;
	public Properties commonProperties3 = null;
	public String fontElement = null;
	public String defaultFontName = "Dialog";
	public String imageDir = "/work/images/";
	public String imageDirAlt = "/work/images/";
	public String commonImageDir = "/work/commonimages/";
	public String commonImageDirAlt = "/work/commonimages/";
	public String commonItemPath = "property/commonitem.xml";
	/**
	 * Set to this by initialize and initBasic and given to FormBuilder. The no-argument
	 * constructor leaves it null until one of them runs.
	 */
	public UbiViewer owner;
	public JFrame frame;
	public PreviewPanel previewPanel;
	/** Set by an interactive preview: chart bands then record their clickable areas in hotspots. */
	public boolean interactive = false;
	public final Hotspots hotspots = new Hotspots();
	public ReportContext reportForm;
	private PageSetup pageSetup;
	/**
	 * Built by loadMasterForm at the start of each loadReport from masterFileName. It is null when
	 * no master file is named or its construction failed, and refreshReport applies argument
	 * values to it only when present.
	 */
	public ReportContext masterForm;
	/**
	 * Per-index cache for the multi-form path, holding a clone of each built form. Later loads of
	 * the same file list clone from it again, so the cached copies are never the objects that get
	 * filled and exported.
	 */
	public ReportContext[] reportForms;
	/**
	 * Both initialize and initBasic set this false, which sends applyFontRevision into its
	 * re-keying branch.
	 */
	public boolean fontRevisionEnabled = true;
	public boolean isDrmBarcode = true;
	/**
	 * Filled by sheetPerPage from PageSetup.getCount after each successful receiveForm.
	 */
	private int sheetCount;
	public String dataSourceType = "D";
	public boolean isPrinted = false;
	/**
	 * The export entry points clear this before exporting; TYPE6 dispatch clears it too.
	 */
	public boolean execPrint = true;
	public boolean exists = true;
	/**
	 * Raw form and commonitem text captured by makeReportForm. loadCommonProperties parses
	 * commonItemXml later, so it must hold the text of the most recent fetch.
	 */
	private String commonItemXml = "";
	private String formXml = "";
	/**
	 * Values are keyed by dataset id. setDataset stores strings of the form 0x1E + type + 0x1E +
	 * data, setDatasetVectors stores String[][] tables, and the local-dataset client stores the
	 * raw dataSource string under a fixed key.
	 */
	public Hashtable datasetTable = null;
	/** Width of a runtime HTML table form; 0 takes the width the HTML gives. */
	public int tableWidth = 0;
	private boolean directLoad = false;
	/**
	 * When set, makeReportForm reads the form and commonitem files as classpath resources through
	 * getResourceAsStream instead of files or URLs.
	 */
	private boolean bundle = false;
	/**
	 * Output path for exports. The multi-form path also uses it to carry each URF file path while
	 * merging, and restores or clears it before returning: it is null after a URF export and after
	 * most TYPE6 runs.
	 */
	public String exportFileName = null;
	/**
	 * Holds the canonical format name chosen by setExportParams. Names beginning with URF also
	 * carry option letters that loadReport reads after uppercasing the name.
	 */
	public String exportFormat = "";
	public boolean exportAsOrgImage = false;
	public String exportCompression = "PACKBITS";
	/**
	 * Set by setImageScale from a percent value, e.g. 150 becomes 1.5.
	 */
	public double imageScale = 1.0;
	public String exportPassword;
	/**
	 * First and last page for export, set by setExportPages. loadReportAsync waits for
	 * exportPageFrom, or page 1 when it is 0, before it starts exporting.
	 */
	public int exportPageFrom = 0;
	public int exportPageTo = 0;
	public boolean useConnection = false;
	public Connection connection = null;
	/**
	 * Per-form working tables; clearTables nulls all three after each form in the multi-form loop.
	 */
	public Hashtable sqlPreTable = null;
	public Hashtable sqlPostTable = null;
	public Hashtable dataTableC = null;
	/**
	 * Argument table parsed from arg as name#value pairs. In the multi-form path,
	 * applyFontRevision copies "name.N" entries to plain "name" keys for form N, and exportEndFile
	 * passes the table to the export-end hook.
	 */
	public Hashtable fontTable = null;
	/**
	 * Chooses how the multi-form path builds each form: true downloads it from servletURL1 through
	 * downloadForm, false builds it with makeReportForm.
	 */
	public boolean useDrmNumber = false;
	/**
	 * Set to the whole dataSource string when that string has no '#'. applyDataSources then gives
	 * every data source this one value. Nothing in this class clears it, so it persists across
	 * later loads on the same viewer.
	 */
	public String resourceClassName = "";
	/**
	 * Swapped for a fresh temp directory while makeFormByName or makeFormByNumber runs, and
	 * restored afterwards. Cache file paths made by downloadForm are derived from it.
	 */
	public String tempDir = "";
	public boolean isURF = false;
	public UbiDocument document = null;
	public boolean isDebug = false;
	/** Set while page numbers are written as "^page^" markers that the URF document fills in. */
	public boolean paging = false;
	/** Set once the pages of the forms before this one are counted; page() adds their total. */
	public boolean totalKnown = false;
	public boolean fontRevision = true;
	/**
	 * Reset at the start of loadReport, sendGzipUrf and sendSvgPage, and overwritten by most
	 * failures, so it reflects the latest call only.
	 */
	private String lastError = "";
	/**
	 * Page total of the last build or export: the merged document's count, the streamed page
	 * counter, or the exporter's count. The combined URF writer uses it as the number of per-page
	 * files to join.
	 */
	private int totalPages = 0;
	public boolean includeImage = false;
	public boolean isHtmlPageBreak = false;
	public String serviceId = "";
	/**
	 * Set by loadReport when isURF arrives with a single .jrf name. The form is then built and
	 * turned into a URF document, and its repeat pages are sorted.
	 */
	public boolean isPreviewUrf = false;
	public boolean excelExportLineItem = false;
	public boolean adjustpage = false;
	public String excelPrintPaperSize = "";
	public int excelPrintfitWidth = 0;
	public int excelPrintfitHeight = 0;
	public boolean excelSheetPerReport = false;
	public boolean excelSheetPerMasterPage = false;
	public boolean excelSheetPerPage = false;
	public int excelSheetPerPageCount = 100;
	public boolean hml_TableProtect = false;
	public String hmlImagePosition = "InFrontOfText";
	public String hmlType = "hml";
	public boolean isZipExportFile = false;
	public boolean isTiffPerPage = false;
	public String session = "";
	public String sessionid = "";
	public String exportOption = "";
	public String gatewayProtocolType = "1";
	public boolean isExportChartImage = true;
	/**
	 * With exportFormat URFIPA and this set, runByExecType keeps exportFileName after a TYPE6
	 * export instead of nulling it.
	 */
	public boolean exportAll = true;
	private ReportExporter[] exporters = null;
	private UbiDocument urfDocument = null;
	private boolean isSending = false;
	public boolean isVoiceye = false;
	private VoiceyeLoader voiceyePath = null;
	public String voiceyeClassName = "";
	public String metaDataUrl = "";
	/** Per-resource detail log switch (useDetail) set by the services. */
	public boolean isSvgOutput = false;
	public String userHeader = "";
	/**
	 * When set, the multi-form path sends each form through makeStreamDocument and returns right
	 * after the loop. It skips document assembly and does not restore jrfFileName or
	 * exportFileName.
	 */
	public boolean isStreaming = false;
	public boolean isSvg = false;
	/** Marks the streamed URF's page index (.xmlinfo) as carrying page information. */
	public boolean pageInfoFlag = false;
	public OutputStream socketOutput = null;
	public String redbcInfo = "";
	public boolean isRedbc = false;
	/** Stamps the DRM codes of a PDF export while isRedbc is set. */
	public drm.BarcodeMaker barcodeMaker;
	public ZipInfo zipInfo = null;
	public String drmDocNumber = "";
	public String drmDocName = "";
	public String drmPageNames = "";
	public String drmCopyProtectFileName = "";
	public String drmBarcodeType = "";
	public String clientAddr = "";
	public String clientAgent = "";
	private String httpConnectionClassName = "";
	/**
	 * Replaced by an instance of the class named in setHttpConnectionClassName. When that class
	 * cannot be loaded, the previous connection object stays in place.
	 */
	public HttpConnectionImpl httpConnection = new DefaultHttpConnection();
	public boolean isEForm = false;
	/**
	 * Class name used by newExportEnd to create the export-end hook on each call; empty means no
	 * hook.
	 */
	private String drmClassName = "";
	public CharFallback languageFontMap = new CharFallback();
	public boolean isMultiLanguage = false;
	public boolean isFastMode = true;
	public boolean isAsyncLoading = false;
	/**
	 * Created by loadReportAsync and attached to this viewer. loadReportPage reads the final page
	 * count from it and deleteHtmlPage removes pages from it, so both need it non-null.
	 */
	public LoadStatus loadStatus = null;
	public final String lineSeparator = System.getProperty("line.separator");
	public final String tabSeparator = "\t";
	/**
	 * An empty logId sends messages to System.out or ReportLogger.error; a non-empty one sends
	 * them through ReportLogger.log with a formatted prefix. Most informational entries are
	 * written only while isDebug is set.
	 */
	public String logId = "";
	public boolean logEnabled = false;
	public String logPrefix = "";
	/**
	 * Created lazily by exportDocument and kept, so repeated exports on one viewer reuse the same
	 * ReportExporter.
	 */
	private ReportExporter exporter = null;
	public String displayInfo = "";
	public int offsetX = 0;
	public int offsetY = 0;

	static {
		// Runs once when the class is initialized, so image and graphics work later goes through
		// headless AWT. It takes effect only if no AWT toolkit was started earlier in the JVM.
		System.setProperty("java.awt.headless", "true");
	}

	/**
	 * Leaves every field at its default and does not call initBasic, so owner stays null and the
	 * shared font tables are not filled by this constructor.
	 */
	public UbiViewer() {
	}
	
	public UbiViewer(final boolean directLoad) {
		this(directLoad, false);
	}

	/**
	 * Stores the load flags and prepares only the shared font tables; no form is fetched until a
	 * loadReport call.
	 */
	public UbiViewer(final boolean directLoad, final boolean bundle) {
		this.directLoad = directLoad;
		this.bundle = bundle;
		
		initBasic();
	}

	/**
	 * Each shorter constructor forwards to the next longer one with defaults: arg "", exectype
	 * "TYPE2", resource "auto", exists false, isUTF8 and isDeflater false, delimiters "^n" and
	 * "^t", isUnicode and isBase64 false.
	 */
	public UbiViewer(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource) {
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, "", "TYPE2", "auto", false);
	}

	public UbiViewer(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg) {
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, "TYPE2", "auto", false);
	}

	public UbiViewer(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg, final String exectype) {
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, "auto", false);
	}

	public UbiViewer(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg, final String exectype, final String resource) {
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, false);
	}

	public UbiViewer(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg, final String exectype, final String resource,
			final boolean exists) {
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, false);
	}

	public UbiViewer(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg, final String exectype, final String resource,
			final boolean exists, final boolean isUTF8) {
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, isUTF8, false);
	}

	public UbiViewer(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg, final String exectype, final String resource,
			final boolean exists, final boolean isUTF8, final boolean isDeflater) {
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, isUTF8, isDeflater, "^n", "^t");
	}

	public UbiViewer(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg, final String exectype, final String resource,
			final boolean exists, final boolean isUTF8, final boolean isDeflater, final String rowDelim, final String colDelim) {
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, isUTF8, isDeflater, rowDelim, colDelim, false);
	}

	public UbiViewer(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg, final String exectype, final String resource,
			final boolean exists, final boolean isUTF8, final boolean isDeflater, final String rowDelim, final String colDelim, final boolean isUnicode) {
		this(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, isUTF8, isDeflater, rowDelim, colDelim, isUnicode, false);
	}

	public UbiViewer(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg, final String exectype, final String resource,
			final boolean exists, final boolean isUTF8, final boolean isDeflater, final String rowDelim, final String colDelim, final boolean isUnicode, final boolean isBase64) {
		this.isUnicode = isUnicode;
		this.fileURL = fileURL;
		this.servletURL1 = servletURL1;
		this.servletURL2 = servletURL2;
		this.jrfFileDir = jrfFileDir;
		this.jrfFileName = jrfFileName;
		this.dataSource = dataSource;
		this.arg = arg;
		this.exists = exists;
		// Only TYPE3 and TYPE5 survive here, e.g. "TYPE6" or "TYPE1" become "TYPE2". This differs
		// from loadReport, which also keeps TYPE4 and TYPE6.
		if (!exectype.equals("TYPE3") && !exectype.equals("TYPE5"))
			this.exectype = "TYPE2";
		else
			this.exectype = exectype;
		this.resource = resource;
		this.isUTF8 = isUTF8;
		this.rowdim = replaceEscapes(rowDelim);
		this.coldim = replaceEscapes(colDelim);
		this.isBase64 = isBase64;
		this.isDeflater = isDeflater;

		// The constructor does the whole run: it fetches the form, loads common properties and
		// dispatches by exectype before returning.
		initialize();
	}

	/**
	 * Picks a constructor by argument count, 6 to 10. For the tenth argument only the exact string
	 * "true" enables exists, and any other count starts nothing.
	 */
	public static final void main(final String[] args) {
		if (args == null) {
			new UbiViewer(true);
		} else {
			final int nCnt = args.length;

			if (nCnt == 6)
				new UbiViewer(args[0], args[1], args[2], args[3], args[4], args[5]);
			else if (nCnt == 7)
				new UbiViewer(args[0], args[1], args[2], args[3], args[4], args[5], args[6]);
			else if (nCnt == 8)
				new UbiViewer(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7]);
			else if (nCnt == 9)
				new UbiViewer(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8]);
			else if (nCnt == 10)
				new UbiViewer(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7], args[8], args[9].equals("true"));
		}
	}

	/**
	 * The order matters: owner and the font tables must exist before the form is built, and the
	 * form before common properties and the dispatch. An exception from the dispatch is swallowed
	 * without touching lastError.
	 */
	public final void initialize() {
		this.owner = this;
		this.fontRevisionEnabled = false;

		initFontTables();

		logStart();

		if (!receiveForm())
			return;

		if (!receiveCommonProperties())
			return;

		try {
			runByExecType();
		} catch (final Exception e) {
		}
	}

	public final void initBasic() {
		this.fontRevisionEnabled = false;
		this.owner = this;

		initFontTables();
	}

	private void clearTables() {
		this.sqlPreTable = null;
		this.sqlPostTable = null;
		this.dataTableC = null;
	}

	// 폰트 테이블 셋팅
	private static final synchronized void initFontTables() {
		if (FontNames.fontMap == null || FontNames.fontMap.size() < 1) {
			FontNames.fontMap = new Hashtable<>();
			for (int i = 0; i < fontNameList.length; i++) {
				FontNames.fontMap.put(fontNameList[i], new FontEntry(fontNameList[i]));
			}
		}

		if (FontNames.fontNames.size() == 0) {
			FontNames.fontNames.addElement("ANTIQUE OLIVE");
			FontNames.fontNames.addElement("ARIAL");
			FontNames.fontNames.addElement("ARIAL NARROW");
			FontNames.fontNames.addElement("BOOK ANTIQUA");
			FontNames.fontNames.addElement("BOOKMAN OLD STYLE");
			FontNames.fontNames.addElement("GARAMOND");
			FontNames.fontNames.addElement("GEORGIA");
			FontNames.fontNames.addElement("PALATINO LINOTYPE");
			FontNames.fontNames.addElement("TAHOMA");
			FontNames.fontNames.addElement("TIMES NEW ROMAN");
			FontNames.fontNames.addElement("TREBUCHET MS");
			FontNames.fontNames.addElement("VERDANA");
			FontNames.fontNames.addElement("COMIC SANS MS");
			FontNames.fontNames.addElement("COURIER NEW");
			FontNames.fontNames.addElement("HY\uad81\uc11cB");
			FontNames.fontNames.addElement("LUCIDA SANS UNICODE");
		}
	}

	// 리포트 객체정보 재조회를 통해 리포트를 새로고침한다.
	public final void loadPage() {
		// Unlike loadReport, this reuses the loaded form unless jrfFileName changed. It then only
		// re-applies the current arg values through refreshReport and does not dispatch by
		// exectype.
		if (!receiveForm())
			return;

		if (!receiveCommonProperties())
			return;

		refreshReport();
	}

	/**
	 * @param fileSrc :: GZIP URF 파일 경로
	 * @param infoSrc :: INFO 파일 경로
	 * @return boolean :: 성공여부
	 */
	public final boolean RetrieveGZipUrf(final String fileSrc, final String infoSrc, final boolean loadAll) {
		if (fileSrc == null || "".equals(fileSrc))
			return false;
		
		if (infoSrc == null || "".equals(infoSrc))
			return false;
		
		StringBuffer logBuffer = new StringBuffer();
		if (!"".equals(this.logId)) {
			if (isDebug) {
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[RETRIEVE GZIPURF] > START");
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
			}
		}
		int totalPageCount = 0;
		// 1. INFO 파일에서 전체 페이지수 계산
		{
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(infoSrc, "r");
				raf.seek((long) 0);
				// 파일 Header (4byte) : int(count)
				totalPageCount = raf.readInt();
			} catch (Exception e) {
				if (!"".equals(this.logId)) {
					if (isDebug) {
						logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[RETRIEVE GZIPURF] > RANDOM ACCESS FILE EXCEPTION : " + e.getMessage());
						ReportLogger.log(logBuffer);
						logBuffer.setLength(0);
					}
				}
			} finally {
				if (raf != null) {
					try { raf.close(); } catch (IOException ie) { ie.printStackTrace(); }
				}
			}
		}
		
		// 2. 첫 페이지 문서
		this.document = this.allocateDocument(fileSrc, infoSrc, 1);
		if (this.document == null) {
			if (!"".equals(this.logId)) {
				if (isDebug) {
					logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[RETRIEVE GZIPURF] > END");
					ReportLogger.log(logBuffer);
					logBuffer.setLength(0);
				}
			}
			return false;
		}
		
		// 3. 나머지 페이지 문서를 첫 페이지 문서에 덧붙인다.
		if (totalPageCount > 1) {
			// Each page is decompressed and parsed on its own and then appended, so memory holds
			// one decompressed page text at a time plus the growing document.
			for (int i = 2; i <= totalPageCount; i++) {
				UbiDocument doc = this.allocateDocument(fileSrc, infoSrc, i);
				if (doc != null)
					this.document.appendDocument(doc);
			}
		}
		
		if (this.document != null) {
			try {
				// The viewer needs a fresh ReportContext and the document a back reference before
				// the dispatch, because exports through runByExecType read reportForm and
				// document.
				this.reportForm = new ReportContext(this);
				this.document.setViewer(this);
				this.isURF = true;
				if (this.isVoiceye && this.voiceyePath == null) {
					this.voiceyePath = new VoiceyeLoader(this);
					this.voiceyePath.load(this.document.getTextData());
				}
				this.runByExecType();
			} catch (Exception e) {
				this.lastError = e.getMessage();
				if (isDebug) {
					if ("".equals(this.logId)) {
						System.out.println("Load Report Error : " + this.lastError);
						e.printStackTrace();
					} else {
						logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[RETRIEVE GZIPURF] > LOAD REPORT EXCEPTION : " + this.lastError);
						ReportLogger.log(logBuffer);
						logBuffer.setLength(0);
					}
				}
			
				if (!"".equals(this.logId)) {
					if (isDebug) {
						logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[RETRIEVE GZIPURF] > END");
						ReportLogger.log(logBuffer);
						logBuffer.setLength(0);
					}
				}
				return false;
			}
		}
		
		if (!"".equals(this.logId)) {
			if (isDebug) {
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[RETRIEVE GZIPURF] > END");
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
			}
		}
		return true;
	}
	
	/**
	 * @param fileSrc :: GZIP URF 파일 경로
	 * @param infoSrc :: INFO 파일 경로
	 * @param pageNum :: 페이지 번호
	 * @return UbiDocument
	 */
	private UbiDocument allocateDocument(final String fileSrc, final String infoSrc, final int pageNum) {
		File docFile = new File(fileSrc);
		if (!docFile.exists()) return null;
		File infoFile = new File(infoSrc);
		if (!infoFile.exists()) return null;
		
		RandomAccessFile raf = null;
		long pageStart = -1L;
		long pageEnd = -1L;
		long size = 0L;
		try { 
			// INFO 파일의 40byte 이후에 페이지별 끝 위치(long)가 기록되어 있다.
			raf = new RandomAccessFile(infoFile, "r");
			if (pageNum == 1) {
				pageStart = 0L;
				raf.seek(40);
				pageEnd = raf.readLong();
			} else {
				raf.seek(40 + 8 * (pageNum - 2));
				pageStart = raf.readLong();
				pageEnd = raf.readLong();
			}	
			// If the index read failed, start and end stay -1 and size is 0. readGzipPage then
			// yields an empty text and this method returns null.
			size = pageEnd - pageStart;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try { raf.close(); } catch (IOException ie) { ie.printStackTrace(); }
			}
		}
		
		UbiDocument doc = null;
		try {
			// Each page is stored as its own GZIP member between the offsets, so it can be
			// decompressed without touching the rest of the file.
			String pageText = this.readGzipPage(docFile, pageStart, size);
			if (pageText != null && !pageText.equals("")) {
				StringReader reader = new StringReader(pageText);
				doc = new UbiDocument(fileSrc);
				if (doc != null) {
					doc.useAltParser = false;
					doc.loadFromReader(reader);
				}
			}	
		} catch (Exception e) {
			if ("".equals(logId)) {
				e.printStackTrace();
			} else {
				StringBuffer logBuffer = new StringBuffer();
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[GET GZIP_STREAMPAGE] > EXCEPTION : " + e.getMessage());
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
			}
		}
		
		return doc;
	}

	/**
	 * @param file :: GZIP URF 파일
	 * @param position :: 페이지 시작 위치
	 * @param size :: 압축된 페이지 길이
	 * @return String :: 압축을 푼 페이지 xml text
	 */
	String readGzipPage(File file, long position, long size) { 
		// The compressed slice is read fully into memory before inflating, because GZIPInputStream
		// must not run past the page's end into the next member.
		StringBuffer pageStr = new StringBuffer();
		FileInputStream fis = null;
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		try {
			fis = new FileInputStream(file);
			fis.skip(position);
			
			int readLen = 0;
			byte[] buf = null;
			// Reads at most size bytes in chunks of 8192: for size 20000 the reads ask for 8192,
			// 8192 and 3616 bytes. The loop stops when size reaches 0 or the file ends.
			while ((readLen = fis.read(buf = new byte[8192], 0, (int) Math.min(8192L, size))) > 0) {
				bao.write(buf, 0, readLen);
				size -= readLen;
				if (size == 0) break;
			}
			
			byte[] bytes = bao.toByteArray();
			bao.close();
			ByteArrayInputStream bai = new ByteArrayInputStream(bytes);
			GZIPInputStream gis = new GZIPInputStream(bai);
			BufferedInputStream bis = new BufferedInputStream(gis);
			int bufferSize = 8192;
		
			ByteArrayOutputStream bao_ = new ByteArrayOutputStream();
			while ((readLen = bis.read(buf = new byte[bufferSize], 0, bufferSize)) > 0) {
				bao_.write(buf, 0, readLen);
			}
			bis.close();
			gis.close();
			bai.close();
			bao_.close();
			// Pages are stored as UTF-8. The result is built only after decompression finishes, so
			// any exception leaves an empty string, which every caller checks for.
			pageStr.append(bao_.toString("UTF-8"));
		} catch (Exception e) {
			if ("".equals(logId)) {
				e.printStackTrace();
			} else {
				StringBuffer logBuffer = new StringBuffer();
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[READ GZIP_STREAMFILE] > EXCEPTION : " + e.getMessage());
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
			}
		} finally {
			if (fis != null) {
				try {
					fis.close(); 
				} catch (Exception e) {
				}
			}
		}	
		return pageStr.toString().trim();
	}
	
	/**
	 * @param out :: http response out stream
	 * @param fileSrc :: GZIP URF 파일 경로
	 * @param infoSrc :: INFO 파일 경로
	 * @param isPaged :: TRUE : INFO 파일을 이용해 페이지별로 풀어 하나의 문서로 전달, FALSE : 파일 전체를 한번에 풀어서 전달
	 * @return boolean :: 성공여부
	 */
	public final boolean sendGzipUrf(final OutputStream out, final String fileSrc, final String infoSrc, final boolean isPaged) {
		this.lastError = "";
		
		File inputFile = new File(fileSrc);
		if (!inputFile.exists()) {
			this.lastError = "XML File not found.";
			return false;
		}		
		if (isPaged && !new File(infoSrc).exists()) {
			this.lastError = "Info File not found.";
			return false;
		}
		
		RandomAccessFile raf = null;
		long pageStart = -1L;
		long pageEnd = -1L;
		long size = 0L;
		try { 
			// The paged mode rebuilds one document from per-page GZIP members. The unpaged mode
			// hands the whole file to one GZIPInputStream, which reads concatenated members in one
			// pass.
			if (isPaged) {
				// 1. 전체 페이지 수 GET
				raf = new RandomAccessFile(infoSrc, "r");
				raf.seek(0L);
				// 파일 Header (4byte) : int(count)
				int pageCnt = raf.readInt();	
				for (int i = 1; i <= pageCnt; i++) {
					if (i == 1) {
						pageStart = 0L;
						raf.seek(40);
						pageEnd = raf.readLong();
					} else {
						raf.seek(40 + 8 * (i - 2));
						pageStart = raf.readLong();
						pageEnd = raf.readLong();
					}	
					size = pageEnd - pageStart;
					
					String pageText = this.readGzipPage(inputFile, pageStart, size);
					if (pageText != null && !pageText.equals("")) {
						if (i == 1) {
							// 첫 페이지의 pagecount 값을 전체 페이지 수로 바꾼다.
							int fi = 0;
							String key = "pagecount=";
							fi = pageText.indexOf(key);
							String src = pageText.substring(fi, fi + 20 + key.length());
							String cnt = "\"" + pageCnt + "\"";
							String rep = key + StringUtil.rpad(cnt, 20);
							pageText = pageText.replaceFirst(src, rep);
						}
						
						// 2. 여러 페이지를 하나의 문서로 잇기 위해 중간의 </Doc>, <Doc> 태그를 삭제한다.
						if (pageCnt > 1) {
							int delIdx = pageText.lastIndexOf("</Doc>");
							if (i == 1) pageText = pageText.substring(0, delIdx);
							else if (i == pageCnt) pageText = pageText.replaceFirst("<Doc>", "");
							else {
								pageText = pageText.substring(0, delIdx);
								pageText = pageText.replaceFirst("<Doc>", "");
							}
						}
						out.write(pageText.getBytes("UTF-8"));
						out.flush();
					}
				}
			} else {
				String pageText = this.readGzipPage(inputFile, 0L, inputFile.length());
				if (pageText != null && !pageText.equals("")) {
					out.write(pageText.getBytes("UTF-8"));
					out.flush();
				}
			}
		} catch (Exception e) {
			this.lastError = e.getMessage();
			return false;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ie) {
					this.lastError = ie.getMessage();
					return false;
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ie) {
					this.lastError = ie.getMessage();
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * @param fileSrc :: 파일 경로
	 * @return int :: 로드타입(0: 폼 파일, 1: URF 파일, 2: XML 파일, 3: 폼 파일 목록, 4: URF 파일 목록)
	 */
	private int detectLoadType(final String fileSrc) {
		int loadType = 0;
		
		final StringTokenizer s = new StringTokenizer(fileSrc, ",");
		if (s.countTokens() > 1)
			loadType = 3;

		final int idx = fileSrc.lastIndexOf('.');
		String extension = "";
		if (idx > 0)
			extension = fileSrc.substring(idx + 1, fileSrc.length());

		if (extension.toLowerCase().equals("urf")) {
			if (loadType == 3) {
				loadType = 4;
			} else {
				loadType = 1;
			}
		} else if (extension.toLowerCase().equals("xml"))
			loadType = 2;

		return loadType;
	}

	/**
	 * loadReport passes false for .urf files and true for .xml files, so the alternate parser is
	 * used exactly for .urf. Layout and font options must be set before buildUrfDocument loads the
	 * file.
	 */
	public final void loadUrfDocument(final String fileURL, final boolean isGzipFile) {
		this.document = new UbiDocument(fileURL);
		this.document.setFixedLayout(this.isMultiLanguage);
		this.document.setRenderOptions(this.languageFontMap);
		this.document.useAltParser = !isGzipFile;
		this.buildUrfDocument();
	}

	private void buildUrfDocument() {
		StringBuffer logBuffer = new StringBuffer();

		// A failed loadFromFile leaves lastError unchanged and dispatches nothing; only exceptions
		// after a successful load reach lastError.
		if (this.document != null && this.document.loadFromFile()) {
			try {
				this.reportForm = new ReportContext(this);
				this.document.setViewer(this);
				if (this.isVoiceye && this.voiceyePath == null) {
					this.voiceyePath = new VoiceyeLoader(this);
					this.voiceyePath.load(this.document.getTextData());
				}
				runByExecType();
			} catch (final Exception e) {
				this.lastError = e.getMessage();
				if (isDebug) {
					if ("".equals(logId)) {
						System.out.println("loadReport Error : " + e.getMessage());
						e.printStackTrace();
					} else {
						logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[RETRIEVE URF] > EXCEPTION : " + lastError);
						ReportLogger.log(logBuffer);
						logBuffer.setLength(0);
					}
				}
			}
		}
	}

	public final boolean loadReport() {
		StringBuffer logBuffer = new StringBuffer();

		if (isDebug) {
			if ("".equals(logId)) {
				System.out.println("Start Report..");
				Date d = new Date();
				System.out.println("1:" + d);
			} else {
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > START");	
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
			}
		}
		
		// Clearing pageSetup makes the streaming path take the first form's page setup as the
		// reference for the formChanged check.
		this.lastError = "";
		this.formChanged = false;
		this.pageSetup = null;

		// The master form is built and filled before the main form. Its failure yields null and
		// does not stop the load.
		this.masterForm = this.loadMasterForm();

		// Runtime reports skip the whole file-type analysis: for the two client types below, the
		// form comes from jrfFileName and its layout is generated from runtimeReportSrc.
		if (!this.isRuntimeReport) {
			this.datasetInfoList = null;
			if (this.datasetInfos != null && !this.datasetInfos.equals("")) {
				this.datasetInfoList = new ArrayList<>();
				// 데이터셋 구분자(0x1C), 항목 구분자(0x1D)
				int datasetSeparator = 28;
				int fieldSeparator = 29;

				try {
					String[] datasets = this.datasetInfos.split("" + (char) datasetSeparator);
					for (int i = 0; i < datasets.length; i++) {
						if (!datasets[i].equals("")) {
							String[] dataset = datasets[i].split("" + (char) fieldSeparator);
							// Only records of exactly four fields are kept. A record with three or
							// five fields, or an empty segment between two 0x1C separators, is
							// skipped without notice.
							if (dataset.length == 4) {
								this.datasetInfoList.add(new String[]{dataset[0], dataset[1], dataset[2], dataset[3]});
							}
						}
					}
				} catch (final Exception e) {
					if ("".equals(logId)) {
						e.printStackTrace();
					} else {
						logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[LOAD REPORT] > NEXACRO DATASETINFO SET EXCEPTION : " + e.getMessage());
						ReportLogger.log(logBuffer);
						logBuffer.setLength(0);
					}
				}
			}
			// nexacro LOCALDATASET 처리
			String localDataHeader = "LOCALDATASET:" + (char) 30;
			if (this.clientType.equals("nexacro") && this.dataSource != null && this.dataSource.indexOf(localDataHeader) >= 0) {
				if (this.datasetTable == null)
					this.datasetTable = new Hashtable<>();

				this.datasetTable.put("nexacro_localdata", this.dataSource);
			}

			// A single .jrf name arriving with isURF set switches to URF preview. Setting
			// isMultiReport here makes load type 0 become 3 below, so the form is built through
			// the multi-form path and turned into a URF document.
			if (this.isURF && this.jrfFileName.substring(this.jrfFileName.length() - 4).compareToIgnoreCase(".jrf") == 0 && this.jrfFileName.indexOf(",") < 0 && !this.isMultiReport) {
				this.isURF = false;
				this.isPreviewUrf = true;
				this.isMultiReport = true;
			} else {
				this.isPreviewUrf = false;
			}

			int loadType = this.detectLoadType(this.jrfFileName);
			// isURF is cleared for every non-runtime load and set again only once a document is
			// ready.
			this.isURF = false;

			// Keeps TYPE3 to TYPE6 and turns everything else into TYPE2, so TYPE1 never reaches
			// the dispatch from here.
			if (!this.exectype.equals("TYPE3") && !this.exectype.equals("TYPE5") && !this.exectype.equals("TYPE4") && !this.exectype.equals("TYPE6"))
				this.exectype = "TYPE2";

			// A multi-report only makes sense for a single plain form name; any other load type
			// clears the flag.
			if (loadType == 0 && this.isMultiReport) {
				loadType = 3;
			} else {
				this.isMultiReport = false;
			}

			if (!"".equals(logId)) {
				if (isDebug) {
					logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > LOAD_TYPE : " + loadType).append(lineSeparator);
					logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > IS_URF_PREVIEW : " + isPreviewUrf);
					ReportLogger.log(logBuffer);
					logBuffer.setLength(0);
				}
			}
			// Load types 3 and 4 and URF preview all end in one merged UbiDocument: type 3 and
			// preview build and fill each form, while type 4 loads each listed URF file.
			if (loadType == 3 || loadType == 4 || isPreviewUrf) {
				this.usesDirectForms = true;
	
				if (new StringTokenizer(this.dataSource, "#").countTokens() == 1)
					this.resourceClassName = this.dataSource;
	
				final Hashtable dataSourceTable = this.parseDataSource(this.dataSource);
				this.fontTable = this.parseFontElement(this.arg);

				UbiDocument document = null;
				ArrayList jrfFileNameList = null;
	
				int fileCount = 0;
				// For "a.jrf, b.jrf" the count is 2 with trimmed names. For a multi-report it is
				// multiCount copies of jrfFileName.
				if (this.isMultiReport) {
					fileCount = this.multiCount;
				} else {
					jrfFileNameList = this.splitFileList(this.jrfFileName);
					fileCount = jrfFileNameList.size();
				}
	
				// Both values are overwritten inside the loop, so they are kept here and restored
				// before the non-streaming returns.
				final String originExportFileName = this.exportFileName;
				final String originJrfFileName = this.jrfFileName;

				// A blank context stands in as reportForm between forms. Each form becomes
				// reportForm only while the exporter runs, because the exporter reads reportForm
				// from the viewer.
				this.reportForm = new ReportContext(this);
				final ReportContext master = this.reportForm;

				String jrfFile = "";
				int formsLoaded = 0;

				// The cache is rebuilt whenever the file list changed or no cache exists.
				// Otherwise formsLoaded is 1 and each index is cloned from reportForms, skipping
				// the fetch.
				if (!this.loadedFileName.equals(this.jrfFileName) || this.reportForms == null) {
					this.reportForms = new ReportContext[fileCount];
				} else
					formsLoaded = 1; // 지금까지 로드한 폼과 같은 파일이면 폼객체를 새로 로드하지 않는다.

				this.loadedFileName = this.jrfFileName;
	
				int pageCounter = 0;
				for (int i = 0; i < fileCount; i++) {

					if (i == 0 && !this.isMultiReport) {
						this.jrfFileName = (String) jrfFileNameList.get(i);
					}

					if (loadType == 3 || isPreviewUrf) {
						ReportContext form = null;
					 
						// Copies "name.N" entries of fontTable for form N to plain keys before
						// that form receives its arguments. For example, with "title.2" present,
						// the second form gets its own title.
						this.applyFontRevision(i, true);

						if (formsLoaded == 0 || this.reportForms[i] == null) {
							if (!this.isMultiReport) {
								jrfFile = jrfFileNameList.get(i).toString().trim();
							} else {
								jrfFile = this.jrfFileName;
							}
							try {
								if (this.useDrmNumber) {
									form = this.makeFormByNumber(jrfFile); 
								} else {
									form = this.makeFormByName(jrfFile);
								}
							} catch (Exception e) {
								if ("".equals(logId)) {
									ReportLogger.error("[Make ReportForm Error] : " + e.getMessage());	
								} else {
									logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[LOAD REPORT] > EXCEPTION : Make ReportForm Error - " + e.getMessage());	
									ReportLogger.log(logBuffer);
									logBuffer.setLength(0);
								}
							}
							
							// The cache gets a clone, so filling this form with data and arguments
							// does not change what a later load clones.
							if (form != null)
								this.reportForms[i] = (ReportContext) form.clone();
						} else {
							form = (ReportContext) this.reportForms[i].clone();
						}
	
						// A form that could not be built aborts the whole list, and no document is
						// produced for the forms already exported.
						if (form == null) {
							if ("".equals(logId)) {
								ReportLogger.error("File not found : " + (jrfFile.equals("") ? "" : jrfFile));
							} else {
								logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[LOAD REPORT] > ERROR : File not found - " + (jrfFile.equals("") ? "" : jrfFile));	
								ReportLogger.log(logBuffer);
								logBuffer.setLength(0);
							}
	
							if (!"".equals(logId)) {
								if (isDebug) {
									logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > END");
									ReportLogger.log(logBuffer);
									logBuffer.setLength(0);
								}
							}
							return false;
						}
						
						// Data source values go to both the form's data sources and its argument
						// entries, since either may name a data source.
						this.applyDataSources(form.getDataSources(), dataSourceTable);
						this.applyDataSources(form.getArgInfos(), dataSourceTable);

						if (this.fontTable != null) {
							this.applyArgInfos(form, form.getParameters(), this.fontTable);
						}

						form.viewer = this;
	
						if (form.getParameters() == null) {
							if (!"".equals(logId)) {
								if (isDebug) {
									logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > END");
									ReportLogger.log(logBuffer);
									logBuffer.setLength(0);
								}
							}
							return false;
						}
	
						this.reportForm = form;
						final ReportExporter exp = new ReportExporter(this, null);
	
						// The first form's page setup is kept as the reference. formChanged
						// becomes true once any later form's setup differs and then stays true for
						// the rest of the loop.
						if (this.isStreaming) {
							if (this.pageSetup == null) {
								this.pageSetup = (PageSetup) this.reportForm.getPageSetup().clone();
							} else {
								if (!this.formChanged) {
									this.formChanged = !this.reportForm.getPageSetup().isSame(this.pageSetup);
								}
							}
							// makeStreamDocument receives and returns the running page counter, so
							// page numbers continue across forms.
							pageCounter = exp.makeStreamDocument(this.reportForm, i, fileCount, pageCounter);
							this.totalPages = pageCounter;
						} else if (i == 0) {
							// The first form starts the document with document names reset; later
							// forms are appended, and totalPages follows the merged count.
							document = exp.makeDocument2(form);
							document.resetDocNames();
							this.totalPages = document.getPageCount();
						} else {
							document.appendDocument(exp.makeDocument2(form));
							this.totalPages = document.getPageCount();
						}
	
						this.reportForm = master;
	
						this.clearTables();
					} else {
						// In load type 4, exportFileName carries each URF file path into
						// UbiDocument. The first file is loaded and the others are added.
						this.exportFileName = this.jrfFileDir + jrfFileNameList.get(i).toString().trim();
						if (i == 0) {
							document = new UbiDocument(this.exportFileName);
							document.loadFromFile();
						} else
							document.addDocument(this.exportFileName);
					}
				}

				if (this.isStreaming) {
					return true;
				}
	
				this.exportFileName = originExportFileName;
	
				// The merged document replaces any document from an earlier load, and receives the
				// layout, font and viewer settings that loadUrfDocument would otherwise set.
				if (document != null) {
					if (this.document != null)
						this.document = null;
					this.document = document;
					this.document.setFixedLayout(this.isMultiLanguage);
					this.document.setRenderOptions(this.languageFontMap);
					this.document.setViewer(this);
					if (this.isPreviewUrf)
						document.sortRepeatPages();
				}
	
				this.isURF = true;
				this.document.setFilePath(this.exportFileName);
				this.document.setScaleToFit(this.fontRevision);
				this.document.setEncodingName(this.serviceId);
				String exportFormat = this.exportFormat.toUpperCase();
				if (exportFormat.indexOf("URF") > -1) {
					// A name without any '.' gets ".urf", e.g. "report" becomes "report.urf". A
					// name with a dot keeps its extension.
					if (this.exportFileName.indexOf('.') < 0)
						this.exportFileName += ".urf";
					this.document.setFilePath(this.exportFileName);

					// URF 뒤에 붙는 옵션 문자(I, P, A, G)에 따라 저장 방식을 정한다.
					boolean incremental = true;
					boolean isGzip = false;
					boolean isPost = false;
					boolean doCompress = false;
					if (exportFormat.indexOf('I') > -1)
						incremental = false;
					if (exportFormat.indexOf('P') > -1)
						isPost = true;
					if (exportFormat.indexOf('A') > -1)
						doCompress = true;
					if (exportFormat.indexOf('G') > -1)
						isGzip = true;
					// That format always writes split pages, and because its name contains an A,
					// combined output is set as well.
					if (this.exportFormat.compareToIgnoreCase("URFMARKANY") == 0) {
						isPost = true;
					}
					this.document.urfFormat = incremental;
					this.document.splitPages = isPost;
					this.document.combinedOutput = doCompress;
					this.document.gzipOutput = isGzip;

					try {
						this.document.writeOutput();
					} catch (final Exception e) {
						this.lastError = e.getMessage();
						if (isDebug) {
							if ("".equals(logId)) {
								System.out.println("loadReport Error : " + e.getMessage());
								e.printStackTrace();
							} else {
								logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E][LOAD REPORT] > EXCEPTION : LoadReport Error - " + e.getMessage());
								ReportLogger.log(logBuffer);
								logBuffer.setLength(0);
							}
						}
						if (!"".equals(logId)) {
							if (isDebug) {
								logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > END");
								ReportLogger.log(logBuffer);
								logBuffer.setLength(0);
							}
						}
						return false;
					}
					// Writes a 4-byte big-endian page count, then for each page a 4-byte size and
					// the bytes of name_i.urf, deleting each page file once copied. For "out.urf"
					// with 2 pages it reads out_1.urf and out_2.urf into out.urf. A failure
					// deletes the partial output.
					if (this.exportFormat.compareToIgnoreCase("URFMARKANY") == 0) {
						// 페이지별로 저장된 파일(이름_번호.urf)을 페이지 수와 페이지별 크기를 붙여 하나의 .urf 파일로 합친다.
						if (isDebug) {
							if ("".equals(logId)) {
								System.out.println("Make Makrany Urf");
							} else {
								logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > MAKE MARKANY URF");
								ReportLogger.log(logBuffer);
								logBuffer.setLength(0);
							}
						}
						FileOutputStream fos = null;
						File exportUrfFile = new File(this.exportFileName);
						String fileName = exportUrfFile.getPath();
						String fileExt = ".urf";
						if ((fileName.lastIndexOf(".") != -1) && (fileName.substring(fileName.lastIndexOf("."), fileName.length()).equals(fileExt))) {
							fileName = fileName.substring(0, fileName.lastIndexOf("."));
						} else if ((fileName.lastIndexOf(".") != -1) && (fileName.substring(fileName.lastIndexOf("."), fileName.length()).equals(".urf"))) {
							fileExt = ".urf";
						}

						try {
							int retChar = 0;
							int fileSize = 0;
	
							// The loop relies on totalPages matching the number of page files that
							// writeOutput left beside the target.
							int pageCnt = this.totalPages;
							fos = new FileOutputStream(exportUrfFile);
							fos.write(intToBytes(pageCnt));
	
							for (int i = 1; i <= pageCnt; i++) {
								String tmpFileName = fileName + "_" + i + fileExt;
								File pidFile = new File(tmpFileName);
								fileSize = (int) pidFile.length();
	
								fos.write(intToBytes(fileSize));
	
								FileInputStream fisTmp = new FileInputStream(pidFile);
								int iStrmSize = 10240;
								byte cbuffer[] = null;
								while ((retChar = fisTmp.read(cbuffer = new byte[iStrmSize], 0, iStrmSize)) != -1) {
									fos.write(cbuffer, 0, retChar);
								}
								fisTmp.close();
								pidFile.delete();
							}

						} catch (final Exception e) {
							exportUrfFile.delete();
							this.lastError = e.getMessage();
							if (isDebug) {
								if ("".equals(logId)) {
									System.out.println("Load Report Error : " + e.getMessage());
									e.printStackTrace();
								} else {
									logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[LOAD REPORT] > EXCEPTION : LoadReport Error - " + e.getMessage());
									ReportLogger.log(logBuffer);
									logBuffer.setLength(0);
								}
							}
							if (!"".equals(logId)) {
								if (isDebug) {
									logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > END");
									ReportLogger.log(logBuffer);
									logBuffer.setLength(0);
								}
							}
							return false;
	
						} finally {
							if (fos != null) {
								try {
									fos.close();
								} catch (final Exception e) {
								}
							}
						}
					}
					// After a URF export the path is cleared, so a later export on this viewer
					// must set it again.
					this.exportFileName = null;
					this.jrfFileName = originJrfFileName;
					if (!"".equals(logId)) {
						if (isDebug) {
							logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > END");
							ReportLogger.log(logBuffer);
							logBuffer.setLength(0);
						}
					}
					return true;
				} else {
					try {
						// Non-URF formats export the merged document through the normal exectype
						// dispatch.
						runByExecType();
					} catch (final Exception e) {
						this.lastError = e.getMessage();
						if (isDebug) {
							if ("".equals(logId)) {
								System.out.println("loadReport Error : " + e.getMessage());
								e.printStackTrace();
							} else {
								logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[LOAD REPORT] > EXCEPTION : LoadReport Error - " + e.getMessage());
								ReportLogger.log(logBuffer);
								logBuffer.setLength(0);
							}
						}
						if (!"".equals(logId)) {
							if (isDebug) {
								logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > END");
								ReportLogger.log(logBuffer);
								logBuffer.setLength(0);
							}
						}
						return false;	
					}
					this.jrfFileName = originJrfFileName;
					if (!"".equals(logId)) {
						if (isDebug) {
							logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > END");
							ReportLogger.log(logBuffer);
							logBuffer.setLength(0);
						}
					}
					return true;
				}
			} else if (loadType == 1 || loadType == 2) {
				// URF and XML files go straight to loadUrfDocument, which dispatches by exectype
				// itself, so the final dispatch below is skipped.
				this.isURF = true;
				if (loadType == 1)
					loadUrfDocument(this.jrfFileName, false);
				else if (loadType == 2)
					loadUrfDocument(this.jrfFileName, true);

				if (!"".equals(logId)) {
					if (isDebug) {
						logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > END");
						ReportLogger.log(logBuffer);
						logBuffer.setLength(0);
					}
				}
				return true;
			} else {
				// A single form reaches the shared dispatch at the end of this method only after
				// both fetch steps succeed.
				if (!this.receiveForm()) {
					if (!"".equals(logId)) {
						if (isDebug) {
							logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > END");
							ReportLogger.log(logBuffer);
							logBuffer.setLength(0);
						}
					}
					return false;
				}

				if (!this.receiveCommonProperties()) {
					if (!"".equals(logId)) {
						if (isDebug) {
							logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > END");
							ReportLogger.log(logBuffer);
							logBuffer.setLength(0);
						}
					}
					return false;
				}
			}
		} else if ("nexacro".equalsIgnoreCase(this.clientType)) {
			// For this client type the form from jrfFileName gets its layout from
			// runtimeReportSrc. A generation failure is only logged, and the dispatch below still
			// runs.
			try {
				this.reportForm = this.makeReportForm(this.jrfFileName);
				if (this.reportForm == null) {
					if (!"".equals(logId)) {
						if (isDebug) {
							logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > END");
							ReportLogger.log(logBuffer);
							logBuffer.setLength(0);
						}
					}
					return false;
				}

				final RuntimeFormBuilder builder = new RuntimeFormBuilder();
				builder.setSource(this.runtimeReportSrc);
				builder.build(this.reportForm, "");
			} catch (final Exception e) {
				if (isDebug) {
					if ("".equals(logId)) {
						System.out.println("Nexacro[Runtime] Generate Error : " + e.getMessage());
					} else {
						logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[LOAD REPORT] > NEXACRO(RUNTIME) GENERATE EXCEPTION : " + e.getMessage());
						ReportLogger.log(logBuffer);
						logBuffer.setLength(0);
					}
				}
			}
		} else if ("html".equalsIgnoreCase(this.clientType)) {
			try {
				this.reportForm = this.makeReportForm(this.jrfFileName);
				if (this.reportForm == null) {
					if (!"".equals(logId)) {
						if (isDebug) {
							logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > END");
							ReportLogger.log(logBuffer);
							logBuffer.setLength(0);
						}
					}
					return false;
				}
				// The HTML source is read twice: once for table configuration and once to lay out
				// the table on the form.
				final HtmlTableBuilder builder = new HtmlTableBuilder();
				
				builder.parseConfig(this.runtimeReportSrc);
				builder.renderTable(this.reportForm, this.runtimeReportSrc);
			} catch (final Exception e) {
				if (isDebug) {
					if ("".equals(logId)) {
						System.out.println("HTML[Runtime] Generate Error : " + e.getMessage());
					} else {
						logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[LOAD REPORT] > HTML(RUNTIME) GENERATE EXCEPTION : " + e.getMessage());
						ReportLogger.log(logBuffer);
						logBuffer.setLength(0);
					}
				}
			}
		}

		try {
			// Every path that falls through to here dispatches exactly once; an exception becomes
			// lastError and a false result.
			this.runByExecType();
		} catch (final Exception e) {
			this.lastError = e.getMessage();
			if (isDebug) {
				if ("".equals(logId)) {
					System.out.println("loadReport Error : " + e.getMessage());
					e.printStackTrace();
				} else {
					logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[LOAD REPORT] > EXCEPTION : " + e.getMessage());
					ReportLogger.log(logBuffer);
					logBuffer.setLength(0);
					logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > END");
					ReportLogger.log(logBuffer);
					logBuffer.setLength(0);
				}
			}
			return false;
		}

		if (!"".equals(logId)) {
			if (isDebug) {
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[LOAD REPORT] > END");
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
			}
		}
		return true;
	}

	public final String getLastError() {
		return this.lastError;
	}

	public final void loadReport(final byte[] fileURL, final byte[] servletURL1, final byte[] servletURL2, final byte[] jrfFileDir, final byte[] jrfFileName, final byte[] dataSource, final byte[] arg, final byte[] exectype,
			final String charset) {
		// Each shorter byte-array overload forwards with defaults: resource "auto", exists false,
		// isUTF8 and isDeflater false, delimiters "^n" and "^t", isUnicode false.
		loadReport(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, charset, "auto".getBytes());
	}

	public final void loadReport(final byte[] fileURL, final byte[] servletURL1, final byte[] servletURL2, final byte[] jrfFileDir, final byte[] jrfFileName, final byte[] dataSource, final byte[] arg, final byte[] exectype,
			final String charset, final byte[] resource) {
		loadReport(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, charset, resource, false);
	}

	public final void loadReport(final byte[] fileURL, final byte[] servletURL1, final byte[] servletURL2, final byte[] jrfFileDir, final byte[] jrfFileName, final byte[] dataSource, final byte[] arg, final byte[] exectype,
			final String charset, final byte[] resource, final boolean exists) {
		loadReport(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, charset, resource, exists, false);
	}

	public final void loadReport(final byte[] fileURL, final byte[] servletURL1, final byte[] servletURL2, final byte[] jrfFileDir, final byte[] jrfFileName, final byte[] dataSource, final byte[] arg, final byte[] exectype,
			final String charset, final byte[] resource, final boolean exists, final boolean isUTF8) {
		loadReport(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, charset, resource, exists, isUTF8, false);
	}

	public final void loadReport(final byte[] fileURL, final byte[] servletURL1, final byte[] servletURL2, final byte[] jrfFileDir, final byte[] jrfFileName, final byte[] dataSource, final byte[] arg, final byte[] exectype,
			final String charset, final byte[] resource, final boolean exists, final boolean isUTF8, final boolean isDeflater) {
		loadReport(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, charset, resource, exists, isUTF8, isDeflater, "^n".getBytes(), "^t".getBytes());
	}

	public final void loadReport(final byte[] fileURL, final byte[] servletURL1, final byte[] servletURL2, final byte[] jrfFileDir, final byte[] jrfFileName, final byte[] dataSource, final byte[] arg, final byte[] exectype,
			final String charset, final byte[] resource, final boolean exists, final boolean isUTF8, final boolean isDeflater, final byte[] rowDelim, final byte[] colDelim) {
		loadReport(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, charset, resource, exists, isUTF8, isDeflater, rowDelim, colDelim, false);
	}

	public final void loadReport(final byte[] fileURL, final byte[] servletURL1, final byte[] servletURL2, final byte[] jrfFileDir, final byte[] jrfFileName, final byte[] dataSource, final byte[] arg, final byte[] exectype,
			final String charset, final byte[] resource, final boolean exists, final boolean isUTF8, final boolean isDeflater, final byte[] rowDelim, final byte[] colDelim, final boolean isUnicode) {
		// Clearing reportForm makes receiveForm build the form again even when the file name is
		// unchanged.
		reportForm = null;

		this.setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, charset, resource, exists, isUTF8, isDeflater, rowDelim, colDelim, isUnicode);

		loadReport();
	}

	public final void unloadReport() {
		reportForm = null;
		// Only drops the form reference; document and the other loaded state stay in place.
		System.gc();
	}

	private void logStart() {
		if ("".equals(this.logId) && isDebug)
			System.out.println("Start Report..");
	}

	public final void setParameters(final byte[] fileURL, final byte[] servletURL1, final byte[] servletURL2, final byte[] jrfFileDir, final byte[] jrfFileName, final byte[] dataSource, final byte[] arg, final byte[] exectype,
			final String charset) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, charset, "auto".getBytes());
	}

	public final void setParameters(final byte[] fileURL, final byte[] servletURL1, final byte[] servletURL2, final byte[] jrfFileDir, final byte[] jrfFileName, final byte[] dataSource, final byte[] arg, final byte[] exectype,
			final String charset, final byte[] resource) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, charset, resource, false);
	}

	public final void setParameters(final byte[] fileURL, final byte[] servletURL1, final byte[] servletURL2, final byte[] jrfFileDir, final byte[] jrfFileName, final byte[] dataSource, final byte[] arg, final byte[] exectype,
			final String charset, final byte[] resource, final boolean exists) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, charset, resource, exists, false);
	}

	public final void setParameters(final byte[] fileURL, final byte[] servletURL1, final byte[] servletURL2, final byte[] jrfFileDir, final byte[] jrfFileName, final byte[] dataSource, final byte[] arg, final byte[] exectype,
			final String charset, final byte[] resource, final boolean exists, final boolean isUTF8) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, charset, resource, exists, isUTF8, false);
	}

	public final void setParameters(final byte[] fileURL, final byte[] servletURL1, final byte[] servletURL2, final byte[] jrfFileDir, final byte[] jrfFileName, final byte[] dataSource, final byte[] arg, final byte[] exectype,
			final String charset, final byte[] resource, final boolean exists, final boolean isUTF8, final boolean isDeflater) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, charset, resource, exists, isUTF8, isDeflater, "^n".getBytes(), "^t".getBytes());
	}

	public final void setParameters(final byte[] fileURL, final byte[] servletURL1, final byte[] servletURL2, final byte[] jrfFileDir, final byte[] jrfFileName, final byte[] dataSource, final byte[] arg, final byte[] exectype,
			final String charset, final byte[] resource, final boolean exists, final boolean isUTF8, final boolean isDeflater, final byte[] rowDelim, final byte[] colDelim) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, charset, resource, exists, isUTF8, isDeflater, rowDelim, colDelim, false);
	}

	public final void setParameters(final byte[] fileURL, final byte[] servletURL1, final byte[] servletURL2, final byte[] jrfFileDir, final byte[] jrfFileName, final byte[] dataSource, final byte[] arg, final byte[] exectype,
			final String charset, final byte[] resource, final boolean exists, final boolean isUTF8, final boolean isDeflater, final byte[] rowDelim, final byte[] colDelim, final boolean isUnicode) {
		try {
			// Every byte array is decoded with the same charset. An unsupported charset leaves all
			// fields unchanged and is reported only when logId is empty.
			setParameters(new String(fileURL, charset), new String(servletURL1, charset), new String(servletURL2, charset), new String(jrfFileDir, charset), new String(jrfFileName, charset), new String(dataSource, charset),
					new String(arg, charset), new String(exectype, charset), new String(resource, charset), exists, null, isUTF8, isDeflater, new String(rowDelim, charset), new String(colDelim, charset), isUnicode);
		} catch (final UnsupportedEncodingException e) {
			if ("".equals(logId)) {
				ReportLogger.error("UbiViewer setParameters : " + e.getMessage());
			}
		}
	}

	public final void setParameters(final byte[] fileURL, final byte[] servletURL1, final byte[] servletURL2, final byte[] jrfFileDir, final byte[] jrfFileName, final byte[] dataSource, final byte[] arg, final byte[] exectype,
			final String charset, final byte[] resource, final boolean exists, final boolean isUTF8, final boolean isDeflater, final byte[] rowDelim, final byte[] colDelim, final boolean isUnicode, final boolean isBase64) {
		try {
			setParameters(new String(fileURL, charset), new String(servletURL1, charset), new String(servletURL2, charset), new String(jrfFileDir, charset), new String(jrfFileName, charset), new String(dataSource, charset),
					new String(arg, charset), new String(exectype, charset), new String(resource, charset), exists, null, isUTF8, isDeflater, new String(rowDelim, charset), new String(colDelim, charset), isUnicode, isBase64);
		} catch (final UnsupportedEncodingException e) {
			if ("".equals(logId)) {
				ReportLogger.error("UbiViewer setParameters : " + e.getMessage());
			}
		}
	}

	public final void setParameters(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg, final String exectype) {
		// The string overloads default resource to "auto", exists to false and datasetTable to
		// null, so calling them also drops any dataset table set before.
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, "auto", false, null);
	}

	public final void setParameters(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg, final String exectype,
			final String resource, final boolean exists) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, null);
	}

	public final void setParameters(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg, final String exectype,
			final boolean exists, final Hashtable datasetTable) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, "", dataSource, arg, exectype, exists, datasetTable);
	}

	public final void setParameters(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg, final String exectype,
			final String resource, final boolean exists, final Hashtable datasetTable) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, datasetTable, false);
	}

	public final void setParameters(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg, final String exectype,
			final String resource, final boolean exists, final Hashtable datasetTable, final boolean isUTF8) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, datasetTable, isUTF8, false);
	}

	public final void setParameters(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg, final String exectype,
			final String resource, final boolean exists, final Hashtable datasetTable, final boolean isUTF8, final boolean isDeflater) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, datasetTable, isUTF8, isDeflater, "^n", "^t");
	}

	public final void setParameters(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg, final String exectype,
			final String resource, final boolean exists, final Hashtable datasetTable, final boolean isUTF8, final boolean isDeflater, final String rowDelim, final String colDelim) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, datasetTable, isUTF8, isDeflater, rowDelim, colDelim, false);
	}

	public final void setParameters(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg, final String exectype,
			final String resource, final boolean exists, final Hashtable datasetTable, final boolean isUTF8, final boolean isDeflater, final String rowDelim, final String colDelim, final boolean isUnicode) {
		setParameters(fileURL, servletURL1, servletURL2, jrfFileDir, jrfFileName, dataSource, arg, exectype, resource, exists, datasetTable, isUTF8, isDeflater, rowDelim, colDelim, isUnicode, false);
	}

	public final void setParameters(final String fileURL, final String servletURL1, final String servletURL2, final String jrfFileDir, final String jrfFileName, final String dataSource, final String arg, final String exectype,
			final String resource, final boolean exists, final Hashtable datasetTable, final boolean isUTF8, final boolean isDeflater, final String rowDelim, final String colDelim, final boolean isUnicode, final boolean isBase64) {
		this.isDeflater = isDeflater;
		this.isUnicode = isUnicode;
		this.fileURL = fileURL;
		this.servletURL1 = servletURL1;
		this.servletURL2 = servletURL2;
		this.jrfFileDir = jrfFileDir;
		this.jrfFileName = jrfFileName;
		this.dataSource = dataSource;
		this.arg = arg;
		// Unlike the constructor, exectype is stored as given; loadReport normalizes it before
		// dispatching.
		this.exectype = exectype;
		this.resource = resource;
		this.exists = exists;
		this.datasetTable = datasetTable;
		this.isUTF8 = isUTF8;
		this.rowdim = replaceEscapes(rowDelim);
		this.coldim = replaceEscapes(colDelim);
		this.isBase64 = isBase64;
	}

	public final void setExportParams(final String exporttype) {
		String formatName = exporttype.toLowerCase();
		// jrfFileName must contain a dot. The base is cut at the first dot, e.g. "sales.jrf" with
		// "pdf" gives "sales.pdf". Formats with no extension here keep the previous
		// exportFileName.
		final String pureFileName = this.jrfFileName.substring(0, this.jrfFileName.indexOf("."));

		if (formatName.equals("image")) {
			formatName = "Image";
			this.exportFileName = pureFileName + ".jpg";
		} else if (formatName.equals("pdf")) {
			formatName = "PDF";
			this.exportFileName = pureFileName + ".pdf";
		} else if (formatName.equals("excel")) {
			formatName = "Excel";
			this.exportFileName = pureFileName + ".xls";
		} else if (formatName.equals("excel_no")) {
			formatName = "Excel_NO";
			this.exportFileName = pureFileName + ".xls";
		} else if (formatName.equals("excel_xml")) {
			formatName = "Excel_xml";
			this.exportFileName = pureFileName + ".xlsx";
		} else if (formatName.equals("excel_xml_no")) {
			formatName = "Excel_xml_no";
			this.exportFileName = pureFileName + ".xlsx";
		} else if (formatName.equals("text")) {
			formatName = "Text";
		} else if (formatName.equals("pptx")) {
			formatName = "Pptx";
		} else if (formatName.equals("docx")) {
			formatName = "Docx";
		} else if (formatName.equals("hwp")) {
			formatName = "Hwp";				
		} else if (formatName.equals("hml")) {
			formatName = "Hml";
		} else if (formatName.equals("text_no")) {
			formatName = "Text_NO";
		} else if (formatName.equals("data")) {
			formatName = "Data";
		}

		// The two-argument overload maps the name again, so "Pptx", "Docx", "Hwp" and "Hml" end up
		// as "PPTX", "DOCX", "HWP" and "HML".
		setExportParams(formatName, this.exportFileName);
	}

	public final void setExportParams(final byte[] exporttype, final byte[] exportFileName, final String charset) {
		try {
			setExportParams(new String(exporttype, charset), new String(exportFileName, charset));
		} catch (final UnsupportedEncodingException e) {
			if ("".equals(logId)) {
				ReportLogger.error("UbiViewer setExportParams : " + e.getMessage());
			}
		}
	}

	public final void setExportPages(final int from, final int to) {
		this.exportPageFrom = from;
		this.exportPageTo = to;
	}

	public final void setExportParams(final String exporttype, final String exportFileName) {
		// Unknown names stay lowercased, e.g. "URFIPA" is stored as "urfipa". loadReport
		// uppercases the format before reading URF option letters, so those still work.
		String formatName = exporttype.toLowerCase();

		if (formatName.equals("image")) {
			formatName = "Image";
		} else if (formatName.equals("pdf")) {
			formatName = "PDF";
		} else if (formatName.equals("pptx")) {
			formatName = "PPTX";
		} else if (formatName.equals("hwp")) {
			formatName = "HWP";
		} else if (formatName.equals("hml")) {
			formatName = "HML";
		} else if (formatName.equals("rtf")) {
			formatName = "RTF";
		} else if (formatName.equals("docx")) {
			formatName = "DOCX";
		} else if (formatName.equals("excel")) {
			formatName = "Excel";
		} else if (formatName.equals("excel_no")) {
			formatName = "Excel_NO";
		} else if (formatName.equals("text")) {
			formatName = "Text";
		} else if (formatName.equals("text_no")) {
			formatName = "Text_NO";
		} else if (formatName.equals("data")) {
			formatName = "Data";
		} else if (formatName.equals("html")) {
			formatName = "HTML";
		} else if (formatName.equals("html_no")) {
			formatName = "HTML_NO";
		} else if (formatName.equals("excel_xml")) {
			formatName = "Excel_xml";
		} else if (formatName.equals("excel_xml_no")) {
			formatName = "Excel_xml_no";
		}

		this.exportFormat = formatName;
		this.exportFileName = exportFileName;
	}

	public final void setExportParams(final String exporttype, final String exportFileName, final String compression) {
		this.setExportParams(exporttype, exportFileName);
		this.exportCompression = compression;
	}

	public final void setExportPassword(final String exportPassword) {
		this.exportPassword = exportPassword;
	}

	public final void setImageScale(final int imageScale) {
		// Divides by 100.0 so an integer percent keeps its fraction: 75 gives 0.75.
		this.imageScale = imageScale / 100.0;
	}

	private boolean receiveForm() {
		StringBuffer logBuffer = new StringBuffer();
		if (isDebug) {
			if ("".equals(logId)) {
				System.out.println("Receiving Report Form..");				
				Date d = new Date();
				System.out.println("2: " + d);
			} else {
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[RECEIVE FORM] > START");
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
			}
		}
		try {
			try {
				// The form is fetched again only when the file name changes or no form is loaded;
				// otherwise the loaded reportForm is reused.
				if (!this.loadedFileName.equals(this.jrfFileName) || this.reportForm == null) {
					this.reportForm = this.makeReportForm(this.jrfFileName);
					if (reportForm == null) {
						if (!"".equals(logId)) {
							logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[RECEIVE FORM] ERROR : FORM IS NULL");
							ReportLogger.log(logBuffer);
							logBuffer.setLength(0);
						}
						return false;
					}
					this.loadedFileName = jrfFileName;
				}
				// The data source type comes from the page setup of whichever form is current,
				// fetched or reused.
				this.dataSourceType = this.reportForm.getPageSetup().getDataSourceType();
			} catch (final Exception e) {
				this.lastError = "Can't receive Form";
				if ("".equals(logId)) {
					System.out.println(this.lastError);
				} else {
					logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[RECEIVE FORM] > EXCEPTION : " + this.lastError);
					ReportLogger.log(logBuffer);
					logBuffer.setLength(0);
				}
				// After a failed fetch an empty context replaces the form, so later calls that
				// read reportForm find an object rather than null.
				this.reportForm = new ReportContext(this);
				return false;
			}
			
			// A dataSource without '#' is a single value for every data source, not a name#value
			// list.
			if (new StringTokenizer(this.dataSource, "#").countTokens() == 1)
				this.resourceClassName = this.dataSource;
			
			Hashtable dataSourceTable = null;
			// nexacro LOCALDATASET 처리
			String localDataHeader = "LOCALDATASET:" + (char) 30;
			if (this.clientType.equals("nexacro") && this.dataSource != null && this.dataSource.indexOf(localDataHeader) >= 0) {
				if (this.datasetTable == null)
					this.datasetTable = new Hashtable<>();
				this.datasetTable.put("nexacro_localdata", this.dataSource);
			} else {
				dataSourceTable = this.parseDataSource(this.dataSource);
			}
			// A form whose tables are marked local reads its data as local data.
			for (Object table : this.reportForm.getDataTables().values())
				this.isLocalData |= ((DataTable) table).isLocal();

			// 로컬 데이터: servletURL2가 LDfile/LRfile이면 파일에서, vector면 datasetTable에서, 비어 있으면 dataSource에서 데이터를 받는다.
			if (this.isLocalData) {
				if ((servletURL2 != null) && (!servletURL2.equals(""))) {
					// The path begins after the 6-letter prefix and one separator character, e.g.
					// "LDfile:/data/a.txt" gives "/data/a.txt". Normal data source values are
					// applied first, so the local values from the file then override them.
					if ((servletURL2.length() > 6) && ((servletURL2.substring(0, 6).equalsIgnoreCase("LDfile")) || (servletURL2.substring(0, 6).equalsIgnoreCase("LRfile")))) {
						boolean isDirect;
						// LDfile passes isDirect = true to parseDataset and LRfile passes
						// false.
						if (servletURL2.substring(0, 6).equalsIgnoreCase("LDfile")) {
							isDirect = true;
						} else {
							isDirect = false;
						}
						applyDataSources(reportForm.getDataSources(), dataSourceTable);
						applyDataSources(reportForm.getArgInfos(), dataSourceTable);
          
						DataConnector tConn = new DataConnector();
						Hashtable resultlocalds = tConn.parseDataset(this, servletURL2.substring(7), isDirect);
						
						applyLocalData(reportForm.getDataSources(), resultlocalds);
						applyLocalData(reportForm.getArgInfos(), resultlocalds);
					} else if (!servletURL2.equalsIgnoreCase("array") && servletURL2.equalsIgnoreCase("vector")) {
						setDatasetVectors(this.datasetTable);
					}
				} else {
					// With no servletURL2, the dataSource string itself carries the local
					// datasets, matched by data source name first and table name second.
					DataConnector bConn = new DataConnector();
					Hashtable resultlocalds = bConn.parseDataset(this, dataSource);
					applyLocalDataset(reportForm.getDataSources(), resultlocalds);
					applyLocalDataset(reportForm.getArgInfos(), resultlocalds);
				}
			} else {
				applyDataSources(reportForm.getDataSources(), dataSourceTable);
				applyDataSources(reportForm.getArgInfos(), dataSourceTable);
			}
			
			// Runs only on success, so sheetCount keeps its old value when the form fetch fails.
			sheetPerPage();
			return true;
		} catch (final Exception e) {
			this.lastError = "Can't receive Form";
			if ("".equals(logId)) {
				System.out.println(this.lastError);
				return false;
			} else {
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[RECEIVE FORM] > EXCEPTION : " + this.lastError);
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
				return false;
			}
		} finally {
			if (!"".equals(logId)) {
				if (isDebug) {
					logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[RECEIVE FORM] > END");
					ReportLogger.log(logBuffer);
					logBuffer.setLength(0);
				}
			}
		}
	}

	private boolean receiveCommonProperties() {
		StringBuffer logBuffer = new StringBuffer();
		if (isDebug) {
			if ("".equals(logId)) {
				System.out.println("Receiving Common Properties..");
				Date d = new Date();
				System.out.println("3: " + d);
			} else {
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[RECEIVE COMMON_PROPERTIES] > START");
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
			}
		}
		// Always reports success: missing or unparsable commonitem text only leaves the properties
		// unset.
		this.loadCommonProperties();
		if (!"".equals(logId)) {
			if (isDebug) {
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[RECEIVE COMMON_PROPERTIES] > END");
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
			}
		}
		return true;
	}

	private void runByExecType() throws DocumentException, IOException, InterruptedException {
		// TYPE1, TYPE2 and TYPE4 do nothing here, TYPE3 runs the report, TYPE5 runs it without the
		// barcode, and TYPE6 exports. Any other value does nothing.
		if (this.exectype.equals("TYPE1"))
			handleType1();
		else if (this.exectype.equals("TYPE2"))
			handleType2();
		else if (this.exectype.equals("TYPE3"))
			handleType3();
		else if (this.exectype.equals("TYPE4"))
			handleType4();
		else if (this.exectype.equals("TYPE5"))
			handleType5();
		else if (this.exectype.equals("TYPE6")) {
			try {
				this.handleType6();
				// The export path is cleared after TYPE6 unless the format is URFIPA with
				// exportAll set, which keeps it for the caller.
				if (!(this.exportFormat.equalsIgnoreCase("URFIPA")) || (this.exportFormat.equalsIgnoreCase("URFIPA") && !this.exportAll)) {
					this.exportFileName = null;
				}
			} catch (final Exception e) {
				throw e;
			}
		}
	}

	private void handleType1() {
	}

	private void handleType2() {
	}

	private void handleType3() {
		this.runReport();
	}

	private void handleType4() {
	}

	private void handleType5() {
		this.isDrmBarcode = false;
		this.runReport();
	}

	private void handleType6() throws DocumentException, IOException, InterruptedException {
		this.execPrint = false;
		this.exportDocument();
	}

	private ReportContext makeFormByName(final String form) throws IOException {
		final String oldTmpDir = this.tempDir;
		ReportContext rf = null;
		try {
			// The form is built under a fresh temp directory. The caller's tempDir comes back in
			// finally even when the build throws.
			this.tempDir = TempPaths.getTempDir();
			rf = makeReportForm(form);
		} catch (final Exception e) {
			throw e;
		} finally {
			this.tempDir = oldTmpDir;
		}

		return rf;
	}

	private ReportContext makeFormByNumber(final String form) throws LicenseException, IOException {
		final String oldTmpDir = this.tempDir;
		ReportContext rf = null;
		try {
			this.tempDir = TempPaths.getTempDir();
			rf = this.downloadForm(form);
		} catch (final Exception e) {
			throw e;
		} finally {
			this.tempDir = oldTmpDir;
		}
		return rf;
	}

	// servletURL1에 폼을 요청해 받은 파일을 캐시 디렉터리에 풀어 폼을 만든다.
	private ReportContext downloadForm(final String form) throws LicenseException, IOException {
		ReportContext rf = null;
		this.formXml = "";
		this.commonItemXml = "";

		String commonItemFilePath = "";
		this.commonItemPath = "property/commonitem.xml";
		// With resource "fixed", image directories collapse to "/" and the commonitem file is
		// taken from fileURL instead of jrfFileDir.
		if (this.resource != null && this.resource.equalsIgnoreCase("fixed")) {
			this.imageDir = "/";
			this.commonImageDir = "/";
			this.imageDirAlt = "/";
			this.commonImageDirAlt = "/";
			this.commonItemPath = "/commonitem.xml";
			commonItemFilePath = this.fileURL + this.commonItemPath;
		} else
			commonItemFilePath = this.jrfFileDir + this.commonItemPath;

		try {
			URL url = null;
			url = new URL(this.servletURL1);
			final StringBuffer dataBuffer = new StringBuffer();
			if (this.isDeflater) {
				dataBuffer.append("jrfFileName=");
				dataBuffer.append(URLEncoder.encode(StrUtil.encrypt(this.jrfFileDir + form)));
				dataBuffer.append("&");
				dataBuffer.append("commonFileName=");
				dataBuffer.append(URLEncoder.encode(StrUtil.encrypt(commonItemFilePath)));
			} else if (this.isUnicode) {
				dataBuffer.append("jrfFileName=");
				dataBuffer.append(URLEncoder.encode(EncodingUtil.convert(this.jrfFileDir + form, true)));
				dataBuffer.append("&");
				dataBuffer.append("commonFileName=");
				dataBuffer.append(URLEncoder.encode(EncodingUtil.convert(commonItemFilePath, true)));
			} else {
				dataBuffer.append("jrfFileName=");
				dataBuffer.append(URLEncoder.encode(this.jrfFileDir + form));
				dataBuffer.append("&");
				dataBuffer.append("commonFileName=");
				dataBuffer.append(URLEncoder.encode(commonItemFilePath));
			}

			final URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			OutputStream out = null;
			try {
				out = conn.getOutputStream();
				StreamIO.writeString(out, dataBuffer.toString());
			} catch (final Exception e) {
				throw e;
			} finally {
				if (null != out)
					try {
						out.close();
					} catch (final Exception ie) {
						if ("".equals(this.logId))
							ReportLogger.error("UbiViewer makeReportForm : " + ie.getMessage());
						else {
							final StringBuffer lBuffer = new StringBuffer();
							lBuffer.append(ReportLogger.format(this.logId, "UBIVIEWLIB")).append("[E]" + this.logPrefix + "[MAKE REPORTFORM2] > EXCEPTION : " + ie.getMessage());
							ReportLogger.log(lBuffer);
							lBuffer.setLength(0);
						}
					}
			}

			InputStream in = null;
			try {
				in = conn.getInputStream();
				// The first response byte selects the outcome: 0 is a license error, 2 a cache
				// directory failure (both carry an optional message after a flag byte of 1), and 1
				// success. Any other code returns null.
				final int resCode = StreamIO.read(in);
				final StringBuffer lBuffer = new StringBuffer();
				switch (resCode) {
					case 0:
						lBuffer.append("[LICENSE_ERROR]\r\n");
						if (StreamIO.read(in) == 1)
							lBuffer.append(StreamIO.readString(in));
						throw new LicenseException(lBuffer.toString());
					case 1: {
						// One byte before the length is read and ignored. The declared length
						// serves only the progress figure, because the copy runs until the stream
						// ends.
						StreamIO.read(in);
	
						final int fileLength = StreamIO.readLength(in);
	
						final String cachefile = TempPaths.getCacheFile(this.tempDir);
						FileOutputStream fout = null;
	
						try {
							final File lfile = new File(cachefile);
							lfile.createNewFile();
							fout = new FileOutputStream(lfile);
	
							int count = 0;
							while (true) {
								final byte[] buf = new byte[8168];
								final int readLen = in.read(buf, 0, 8168);
								if (readLen == -1)
									break;
								fout.write(buf, 0, readLen);
								count += readLen;
								// 다운로드 진행률
								final float progress = (float) count / fileLength;
								final float percent = progress > 1.0F ? 1.0F : progress;
							}
						} catch (final Exception e) {
							if ("".equals(this.logId))
								System.out.println("Cannot create Download cache files[" + cachefile + "]");
							else {
								final StringBuffer lBuffer1 = new StringBuffer();
								lBuffer1.append(ReportLogger.format(this.logId, "UBIVIEWLIB")).append("[E]" + this.logPrefix + "[MAKE REPORTFORM2] > EXCEPTION : Cannot create Download cache files[" + cachefile + "]");
								ReportLogger.log(lBuffer1);
								lBuffer1.setLength(0);
							}
							throw e;
						} finally {
							if (null != in)
								try {
									in.close();
								} catch (final Exception ie) {
									if ("".equals(this.logId))
										ReportLogger.error("UbiViewer makeReportForm : " + ie.getMessage());
									else {
										final StringBuffer lBuffer1 = new StringBuffer();
										lBuffer1.append(ReportLogger.format(this.logId, "UBIVIEWLIB")).append("[E]" + this.logPrefix + "[MAKE REPORTFORM2] > EXCEPTION : " + ie.getMessage());
										ReportLogger.log(lBuffer1);
										lBuffer1.setLength(0);
									}
								}
							if (null != fout)
								try {
									fout.close();
								} catch (final Exception ie) {
									if ("".equals(this.logId))
										ReportLogger.error("UbiViewer makeReportForm : " + ie.getMessage());
									else {
										final StringBuffer lBuffer1 = new StringBuffer();
										lBuffer1.append(ReportLogger.format(this.logId, "UBIVIEWLIB")).append("[E]" + this.logPrefix + "[MAKE REPORTFORM2] > EXCEPTION : " + ie.getMessage());
										ReportLogger.log(lBuffer1);
										lBuffer1.setLength(0);
									}
								}
						}
	
						final File lfile = new File(cachefile);
						final String real_file = TempPaths.getDecodedFile(this.tempDir);
						try {
							// The downloaded cache file is converted into a separate decoded file
							// and then deleted, whether or not the conversion succeeds.
							StreamIO.convertFile(lfile, real_file);
						} catch (final Exception e) {
							throw e;
						} finally {
							if (lfile != null)
								lfile.delete();
						}
	
						FileInputStream fin = null;
						String commonItemFileName = "";
						final File dfile = new File(real_file);
						try {
							fin = new FileInputStream(dfile);
	
							String option = "";
							int itemCode;
							// The decoded file is a sequence of coded items: 0 sets an option
							// string, 1 is an error that aborts only when that option is "form", 2
							// is a debug message, 4 is the form file and 5 the commonitem file.
							// Other codes are ignored.
							while ((itemCode = StreamIO.read(fin)) != -1) {
								switch (itemCode) {
									case 0:
										option = StreamIO.readString(fin);
										break;
									case 1: {
										final String message = StreamIO.readString(fin);
										if ("".equals(this.logId)) {
											System.out.println("ERROR ####################");
											System.out.println(message);
											System.out.println("##########################");
										} else {
											final StringBuffer lBuffer1 = new StringBuffer();
											lBuffer1.append(ReportLogger.format(this.logId, "UBIVIEWLIB")).append("[E]" + this.logPrefix + "[MAKE REPORTFORM2] > ANALYZING FORM ERROR : " + message);
											ReportLogger.log(lBuffer1);
											lBuffer1.setLength(0);
										}
	
										if (option.equals("form")) {
											throw new LicenseException("FORM \uc0dd\uc131 \uc2e4\ud328");
										}
	
										break;
									}
									case 2: {
										final String message = StreamIO.readString(fin);
										if ("".equals(this.logId)) {
											System.out.println("DEBUG ####################");
											System.out.println(message);
											System.out.println("##########################");
										} else {
											final StringBuffer lBuffer1 = new StringBuffer();
											lBuffer1.append(ReportLogger.format(this.logId, "UBIVIEWLIB")).append("[I]" + this.logPrefix + "[MAKE REPORTFORM2] > ANALYZING FORM DEBUG MSG : " + message);	
											ReportLogger.log(lBuffer1);
											lBuffer1.setLength(0);
										}
										break;
									}
									case 4: {
										final String jrfFilePath = TempPaths.getJrfFile(this.tempDir);
										try {
											StreamIO.saveToFile(fin, jrfFilePath);
										} catch (final Exception e) {	
											if ("".equals(this.logId)) {
												System.out.println("JRF FILE \uc0dd\uc131 \uc2e4\ud328");
											} else {
												final StringBuffer lBuffer1 = new StringBuffer();
												lBuffer1.append(ReportLogger.format(this.logId, "UBIVIEWLIB")).append("[E]" + this.logPrefix + "[MAKE REPORTFORM2] > ANALYZING FORM : JRF FILE CREATION FAIL");
												ReportLogger.log(lBuffer1);
												lBuffer1.setLength(0);
											}
										}
										break;
									}
									case 5: {
										final String commonItemXmlPath = TempPaths.getCommonFile(this.tempDir);
										try {
											StreamIO.saveToFile(fin, commonItemXmlPath);
											commonItemFileName = commonItemXmlPath;
										} catch (final Exception e) {
											commonItemFileName = "";
											if ("".equals(this.logId)) {
												System.out.println("COMMONXML FILE \uc0dd\uc131 \uc2e4\ud328");
											} else {
												final StringBuffer lBuffer1 = new StringBuffer();
												lBuffer1.append(ReportLogger.format(this.logId, "UBIVIEWLIB")).append("[E]" + this.logPrefix + "[MAKE REPORTFORM2] > ANALYZING FORM : COMMONXML FILE CREATION FAIL");
												ReportLogger.log(lBuffer1);
												lBuffer1.setLength(0);
											}
										}											
										break;
									}
									default:
										break;
								}
							}
						} catch (final Exception e) {
							throw e;
						} finally {
							if (fin != null)
								try {
									fin.close();
								} catch (final Exception ie) {
									if ("".equals(this.logId))
										ReportLogger.error("UbiViewer : " + ie.getMessage());
									else {
										final StringBuffer lBuffer1 = new StringBuffer();
										lBuffer1.append(ReportLogger.format(this.logId, "UBIVIEWLIB")).append("[E]" + this.logPrefix + "[MAKE REPORTFORM2] > ANALYZING FORM EXCEPTION : " + ie.getMessage());	
										ReportLogger.log(lBuffer1);
										lBuffer1.setLength(0);
									}
								}
							if (dfile != null)
								dfile.delete();
						}
	
						File formFile = null;
						try {
							// The form is built from the file saved by item 4 and that file is
							// deleted afterwards. If item 4 never arrived, the build fails and the
							// exception propagates.
							formFile = new File(TempPaths.getJrfFile(this.tempDir));
							rf = new FormBuilder(this.owner).build(formFile);
						} catch (final Exception e) {
							throw e;
						} finally {
							if (formFile != null)
								formFile.delete();
						}
	
						// Loads common properties from the commonitem file saved by item 5, when
						// none are loaded yet, and deletes it.
						sheetPerMasterPage();
						if (commonItemFileName != null && !commonItemFileName.equals("")) {
							final File commonItemFile = new File(commonItemFileName);
							commonItemFile.delete();
						}
						
						break;
					}
					case 2:
						lBuffer.append("[CACHEDIR_FAIL]\r\n");
						if (StreamIO.read(in) == 1)
							lBuffer.append(StreamIO.readString(in));
						throw new LicenseException(lBuffer.toString());
					default:
						break;
				}
			} catch (final Exception e) {
				throw e;
			} finally {
				if (null != in)
					try {
						in.close();
					} catch (final Exception ie) {
						if ("".equals(this.logId))
							ReportLogger.error("UbiViewer : " + ie.getMessage());
						else {
							StringBuffer logBuffer = new StringBuffer();
							logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[MAKE REPORTFORM2] > ANALYZING FORM EXCEPTION : " + ie.getMessage());
							ReportLogger.log(logBuffer);
							logBuffer.setLength(0);
						}
					}
			}
		} catch (final Exception e) {
			throw e;
		}
		return rf;
	}

	private ReportContext loadMasterForm() {
		ReportContext mrf = null;
		final String prevJrfFileDir = this.jrfFileDir;
		try {
			if (this.masterFileName != null && !"".equals(this.masterFileName)) {
				if (this.masterFileDir != null && !"".equals(this.masterFileDir)) {
					// The master form's directory temporarily replaces jrfFileDir, with a trailing
					// slash added, e.g. "/forms/master" becomes "/forms/master/". The original
					// directory comes back after the try block on every path.
					this.jrfFileDir = this.masterFileDir;
					if (!"/".equals(this.jrfFileDir.substring(this.jrfFileDir.length() - 1)))
						this.jrfFileDir += "/";
				}
				mrf = this.makeReportForm(this.masterFileName);
	
				if (new StringTokenizer(this.dataSource, "#").countTokens() == 1)
					this.resourceClassName = this.dataSource;

				Hashtable dataSourceTable = null;

				// nexacro LOCALDATASET 처리
				String localDataHeader = "LOCALDATASET:" + (char) 30;
				if (this.clientType.equals("nexacro") && this.dataSource != null && this.dataSource.indexOf(localDataHeader) >= 0) {
					if (this.datasetTable == null)
						this.datasetTable = new Hashtable<>();
					this.datasetTable.put("nexacro_localdata", this.dataSource);
				} else {
					dataSourceTable = this.parseDataSource(this.dataSource);
				}

				// If makeReportForm returned null, these calls throw, and the catch turns that
				// into a null master form.
				this.applyDataSources(mrf.getDataSources(), dataSourceTable);
				this.applyDataSources(mrf.getArgInfos(), dataSourceTable);

				final Hashtable MasterArgTable = this.parseFontElement(this.arg);
				this.applyArgInfos(mrf, mrf.getParameters(), MasterArgTable);

				// Unlike the main form, the master form is filled with data here, before the main
				// form is even loaded.
				this.bindData(mrf);
			}
		} catch (final Exception e) {
			if ("".equals(logId)) {
				System.out.println("[ERROR]Make MasterReportForm : " + e.getMessage());
			} else {
				StringBuffer logbuffer = new StringBuffer();
				logbuffer.append(ReportLogger.format(this.logId, "UBIVIEWLIB")).append("[E]" + this.logPrefix + "[MAKE MASTER_REPORTFORM] > EXCEPTION : " + e.getMessage());
				ReportLogger.log(logbuffer);
				logbuffer.setLength(0);
			}
			mrf = null;
		}
		this.jrfFileDir = prevJrfFileDir;
		return mrf;
	}

	private void bindData(final ReportContext rf) {
		// The sqlPre script runs before any data is fetched and sqlPost after, so scripts can
		// adjust the queries and then the fetched tables.
		this.applyScript(rf, "sqlPre");
		final Vector visit = new Vector<>();
		// The renderer's tables and every column table id are collected into one list for
		// DataConnector, which fetches them in a single call.
		rf.getRenderer().listTables(visit);

		final Hashtable idSqlTable = rf.getAllColumnTables();
		final Enumeration keys = idSqlTable.keys();
		while (keys.hasMoreElements()) {
			visit.addElement((String) keys.nextElement());
		}

		final DataConnector bindData = new DataConnector();
		bindData.setData(rf, visit);

		this.applyScript(rf, "sqlPost");

		rf.getRenderer().prepare(rf);
	}

	private void ensureDatasetTable() {
		if (this.datasetTable == null) {
			this.datasetTable = new Hashtable<>();
		}
	}
	
	/**
	 * A null name resolves to "STREAM". Any other name resolves to the entry of dataTypeNames that
	 * equals it ignoring case, in that entry's spelling, or to "" when none does.
	 */
	private String resolveDatatype(final String originalDatatype) {
		String datatype = "";
		if (originalDatatype == null || "".equals(originalDatatype)) {
			datatype = "STREAM";
		}
		for (int i = 0; originalDatatype != null && i < dataTypeNames.length; i++) {
			if (originalDatatype.equalsIgnoreCase(dataTypeNames[i])) {
				datatype = dataTypeNames[i];
				break;
			}
		}
		return datatype;
	}
	
	public final void setDataset(final String sqlId, final String sqlStr) {
		setDataset(sqlId, sqlStr, "STREAM");
	}
	
	public final void setDataset(final String sqlId, final String sqlStr, final String datatype) {
		ensureDatasetTable();
		String fdataType = resolveDatatype(datatype);
		// An unknown datatype stores nothing; it is only reported, and nothing is thrown.
		if ("".equals(fdataType)) {
			if ("".equals(logId)) {
				System.out.println("[setDatasetFile]IllegalParameterException - Incorrect datatype");
				System.out.println("                sqlid: " + sqlId + ", datatype: " + datatype);
			} else {
				if (isDebug) {
					StringBuffer logBuffer = new StringBuffer();
					logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[SET DATASET] > ERROR : IllegalParameterException - Incorrect datatype").append(lineSeparator);
					logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[SET DATASET] > SQLID[" + sqlId + "], DATATYPE[" + datatype + "]");
					ReportLogger.log(logBuffer);
					logBuffer.setLength(0);		        	
				}
			}
			return;
		}

		// 0x1E + 데이터타입 + 0x1E + 데이터
		final StringBuffer sb = new StringBuffer();
		// The stored value is 0x1E, the resolved type name, 0x1E, then the data. For type T and
		// data d, the value is the two separators around T followed by d.
		sb.append((char) 30 + fdataType + (char) 30);
		sb.append(sqlStr);
		this.datasetTable.put(sqlId, sb.toString());
	}

	private void applyScript(final ReportContext rf, final String entryType) {
		final ScriptEntry sce = (ScriptEntry) rf.getScripts().get(entryType);
		if (sce != null) {
			// A line break and an empty comment are appended so the script always ends with a
			// complete token before end of input. Parse and run failures are printed and otherwise
			// ignored.
			final ScriptParser parser = new ScriptParser(rf, sce.getScript() + "\n/**/");
			try {
				parser.CompilationUnit();
				parser.execute();
			} catch (final Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	private ReportContext makeReportForm(final String form) throws IOException {
		return makeReportForm(form, false);
	}

	/**
	 * @param form
	 * @param isJasperForm :: true이면 commonItem 정보를 로드하지 않는다.
	 * @return ReportContext
	 */
	private ReportContext makeReportForm(final String form, final boolean isJasperForm) throws IOException {
		final StringBuffer logBuffer = new StringBuffer();

		if (!"".equals(logId)) {
			if (isDebug) {
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[MAKE REPORTFORM] > START");
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
			}
		}
		ReportContext rf = null;
		this.formXml = "";
		this.commonItemXml = "";

		// The directory fields are reset on every call, so a "fixed" layout from an earlier load
		// does not carry over unless this call sets it again.
		this.imageDir = "/work/images/";
		this.imageDirAlt = "/work/images/";
		this.commonImageDir = "/work/commonimages/";
		this.commonImageDirAlt = "/work/commonimages/";
		this.commonItemPath = "property/commonitem.xml";

		// isLocalFile is read once so the branch stays the same for this call. With no gateway URL
		// (the standalone main) the form is read locally.
		final boolean isLocalFile = this.isLocalFile || this.ubiServerURL == null;

		if (!"".equals(logId)) {
			if (isDebug) {
				// The log shows the isLocalFile field, not the local value above that also counts
				// a null gateway URL.
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[MAKE REPORTFORM] > ISLOCALFILE : " + this.isLocalFile + ", RESOURCE : " + this.resource);
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
			}
		}
		try {
			try {
				InputStream in = null;
				
				if (!isLocalFile) {// 원격 열람
					URL url = null;
					url = new URL(this.ubiServerURL);
					String filePath = this.jrfFileDir + form;
					final String commonItemFilePath = this.jrfFileDir + this.commonItemPath;
					final Base64.Encoder encoder = Base64.getEncoder();

					// Parameter names and values are Base64 of their UTF-8 bytes and then
					// URL-encoded; only the procid value FORM is sent as plain text.
					final String enc_filename = URLEncoder.encode(encoder.encodeToString(filePath.getBytes("UTF-8")));
					final String enc_commonitemfilename = URLEncoder.encode(encoder.encodeToString(commonItemFilePath.getBytes("UTF-8")));

					String params = URLEncoder.encode(encoder.encodeToString(new String("procid").getBytes()));
					params += "=FORM&" + URLEncoder.encode(encoder.encodeToString(new String("filename").getBytes())) + "=" + enc_filename + "&";
					params += URLEncoder.encode(encoder.encodeToString(new String("commonFileName").getBytes())) + "=" + enc_commonitemfilename + "&";

					if (!"".equals(logId)) {
						final String enc_logId = URLEncoder.encode(encoder.encodeToString(logId.getBytes("UTF-8")));
						params += URLEncoder.encode(encoder.encodeToString(new String("logId").getBytes())) + "=" + enc_logId + "&";
					}

					final URLConnection con = url.openConnection();
					con.setDoOutput(true);
					con.setDoInput(true);
					con.setUseCaches(false);

					final DataOutputStream dos = new DataOutputStream(con.getOutputStream());
					dos.writeBytes(params);
					dos.flush();
					dos.close();

					in = con.getInputStream();
					final ByteArrayOutputStream b_out = new ByteArrayOutputStream();
					byte[] buf;
					final BufferedInputStream br = new BufferedInputStream(in);
					final int bufferSize = 8192;
					int readLen = 0;

					try {
						// 첫 바이트가 0이면 오류 메시지, 아니면 [4byte 길이 + 폼] [4byte 길이 + commonitem]
						br.read(buf = new byte[1], 0, 1);
						if (buf[0] == 0) {
							while ((readLen = br.read(buf = new byte[bufferSize])) != -1) {
								b_out.write(buf, 0, readLen);
							}
							b_out.close();
							final String msg = EncodingUtil.decode(b_out.toByteArray());
							this.lastError = "ReportForm.makeReportForm : " + msg;

							if ("".equals(this.logId)) {
								System.out.println(this.lastError);
							} else {
								if (isDebug) {
									logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[MAKE REPORTFORM] > ERROR : RECEIVE DATA - [" + msg + "]");  
									ReportLogger.log(logBuffer);
									logBuffer.setLength(0);
								}
							}
							return null;
						} else {
							br.read(buf = new byte[4]);
							// The 4-byte length is big-endian, e.g. bytes 00 00 01 00 mean 256.
							// Chunks of at most 8192 bytes are read until the remaining count
							// drops to 0 or below.
							int remainFileSize = readIntBE(buf);
							int readbyte = 0;
							while ((readbyte = br.read(buf = new byte[Math.min(bufferSize, remainFileSize)])) != 0) {
								remainFileSize -= readbyte;

								b_out.write(buf, 0, readbyte);
								if (remainFileSize <= 0)
									break;
							}
							this.formXml = EncodingUtil.decode(b_out.toByteArray());
							b_out.reset();
							br.read(buf = new byte[4]);
							int commonItemFileSize = readIntBE(buf);
							if (commonItemFileSize > 0) {
								int readCnt = 0;
								
								// This loop has no explicit stop: when the remaining count reaches
								// 0, the next read asks for a zero-length array, returns 0, and
								// ends the loop.
								while ((readCnt = br.read(buf = new byte[Math.min(bufferSize, commonItemFileSize)])) != 0) {
									commonItemFileSize -= readCnt;
									
									b_out.write(buf, 0, readCnt);
								}
								commonItemXml = EncodingUtil.decode(b_out.toByteArray());
							}
						}
					} catch (final Exception e1) {
						lastError = "ReportForm.makeReportForm : " + e1.toString();
						if ("".equals(logId)) {
							System.out.println(lastError);
						} else {
							logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[MAKE REPORTFORM] > EXCEPTION : " + e1.getMessage());
							ReportLogger.log(logBuffer);
							logBuffer.setLength(0);
						}
						return null;
					} finally {
						if (in != null) {
							in.close();
							in = null;
						}
					}

				} else {// 로컬 열람

					final String filePath = this.jrfFileDir + form;
					try {
						if (this.bundle) {
							in = this.getClass().getResourceAsStream(filePath);
						} else {
							if ((filePath.length() >= 7 && filePath.substring(0, 7).equalsIgnoreCase("HTTP://")) || (filePath.length() >= 8 && filePath.substring(0, 8).equalsIgnoreCase("HTTPS://"))) {
								in = new URL(filePath).openStream();
							} else {
								in = new FileInputStream(filePath);
							}
						}
						final StringBuffer t_out = new StringBuffer();
						char[] charbuf;
						// 폼 파일은 deflate로 압축되어 있다.
						final BufferedReader br = new BufferedReader(new InputStreamReader(new BufferedInputStream(new InflaterInputStream(in, new Inflater()))));
						final int bufferSize = 8192;
						int readLen = 0;
						while ((readLen = br.read(charbuf = new char[bufferSize], 0, bufferSize)) != -1) {
							t_out.append(new String(charbuf, 0, readLen));
						}
						formXml = t_out.toString();

					} catch (final Exception e1) {
						throw e1;
					} finally {
						if (in != null) {
							in.close();
							in = null;
						}
					}
					String commonItemFilePath = "";
					if (resource != null && resource.equalsIgnoreCase("fixed")) {
						this.imageDir = "/";
						this.imageDirAlt = "/";
						this.commonImageDir = "/";
						this.commonImageDirAlt = "/";
						this.commonItemPath = "/commonitem.xml";
						commonItemFilePath = fileURL + commonItemPath;
					} else {
						commonItemFilePath = this.jrfFileDir + this.commonItemPath;
					}
					
					try {
						if (bundle) {
							in = getClass().getResourceAsStream(commonItemFilePath);
						} else {
							if ((commonItemFilePath.length() >= 7 && commonItemFilePath.substring(0, 7).equalsIgnoreCase("HTTP://")) || (commonItemFilePath.length() >= 8 && commonItemFilePath.substring(0, 8).equalsIgnoreCase("HTTPS://"))) {
								in = new URL(commonItemFilePath).openStream();
							} else {
								in = new FileInputStream(commonItemFilePath);
							}
						}
						final StringBuffer t_out = new StringBuffer();
						char[] cbuf;
						final BufferedReader br = new BufferedReader(new InputStreamReader(new BufferedInputStream(in)));
						final int bufferSize = 8192;
						int readLen = 0;
						while ((readLen = br.read(cbuf = new char[bufferSize], 0, bufferSize)) != -1) {
							t_out.append(new String(cbuf, 0, readLen));
						}
						// A missing or unreadable commonitem file only leaves its text empty; the
						// form is still built without common properties.
						commonItemXml = t_out.toString().trim();
					} catch (final Exception e1) {
						commonItemXml = "";
					} finally {
						if (in != null) {
							in.close();
							in = null;
						}
					}
				}

				if ("".equals(logId)) {
					if (isDebug) {
						System.out.println("[formString]");
					}
				}

				try {
					// Common properties are loaded from the text just read only when none are
					// loaded yet; forms built with isJasperForm skip this entirely.
					if (!isJasperForm && commonItemXml != null && !commonItemXml.equals("") && commonProperties == null && commonProperties2 == null && commonProperties3 == null) {
						this.loadCommonProperties();
					}
					rf = new FormBuilder(this.owner, isJasperForm).buildFromText(this.formXml);
				} catch (final Exception e1) {
					throw e1;
				} finally {
					if (rf == null) {
						if ("".equals(logId)) {
							System.out.println("Fail on form creation");
						} else {
							logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[MAKE REPORTFORM] > FORM CREATION FAIL");
							ReportLogger.log(logBuffer);
							logBuffer.setLength(0);
						}
					}
				}
			} catch (final OptionalDataException bigEx) {
				throw bigEx;
			} catch (final IOException ex) {
				throw ex;
			} catch (final Exception ee) {
				throw ee;
			}
		} finally {
			if (!"".equals(logId)) {
				if (isDebug) {
					logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[MAKE REPORTFORM] > END");
					ReportLogger.log(logBuffer);
					logBuffer.setLength(0);
				}
			}
		}
		return rf;
	}
	
	/**
	 * byte[4]를 big-endian int로 변환
	 * @param buf		byte[]
	 * @return	int
	 */
	private static int readIntBE(byte[] buf) {
		// The allocated buffer is replaced by wrap, which reads the first four bytes big-endian;
		// {0, 0, 1, 0} gives 256. Fewer than four bytes throw.
		ByteBuffer b;
		b = ByteBuffer.allocate(4);
		b = ByteBuffer.wrap(buf);
		b.order(ByteOrder.BIG_ENDIAN);
		return b.getInt();
	}		
	
	/**
	 * 받아 둔 commonitem xml로 공통 아이템 정보를 로딩한다.
	 */
	private void loadCommonProperties() {
		// Runs only while all three property sets are null, and an empty commonItemXml leaves them
		// null. A failure is logged only in debug mode.
		if (commonProperties == null && commonProperties2 == null && commonProperties3 == null) {
			try {
				if (commonItemXml == null || commonItemXml.equals(""))
					return;
				
				Properties[] props = PropertiesLoader.load(commonItemXml, this);
				if (props != null) {
					commonProperties = props[0];
					commonProperties2 = props[1];
					commonProperties3 = props[2];
				}	
			} catch (final Exception e) {
				if (isDebug) {
					if ("".equals(this.logId)) { 
						System.out.println("(COMMON PROPERTY) Exception : " + e);
					} else {
						StringBuffer logBuffer = new StringBuffer();
						logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[SET COMMON_ITEM_PROPERTIES] > EXCEPTION : " + e.getMessage());
						ReportLogger.log(logBuffer);
						logBuffer.setLength(0);
					}
				}
			}
		}
	}
	
	/**
	 * 캐시 디렉터리의 commonitem 파일로 공통 아이템 정보를 로딩하고 파일을 지운다.
	 */
	private void sheetPerMasterPage() {
		// Reads the commonitem file saved by downloadForm and deletes it in finally, even when
		// parsing fails.
		if (commonProperties == null && commonProperties2 == null && commonProperties3 == null) {
			File file = null;
			try {
				file = new File(TempPaths.getCommonFile(this.tempDir));
				Properties[] props = PropertiesLoader.loadFile(file, this);
				if (props != null) {
					commonProperties = props[0];
					commonProperties2 = props[1];
					commonProperties3 = props[2];
				}	
			} catch (final Exception e) {
				if (!"".equals(logId)) {
					if (isDebug) {
						StringBuffer logBuffer = new StringBuffer();
						logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[SET COMMON_ITEM_PROPERTIES2] > EXCEPTION : " + e.getMessage());
						ReportLogger.log(logBuffer);
						logBuffer.setLength(0);
					}
				}
			} finally {
				try {
					if (file != null) {
						file.delete();
					}
				} catch (Exception e) {}
			}
		}
	}

	private void sheetPerPage() {
		final PageSetup ps = this.reportForm.getPageSetup();
		// The orientation result is discarded; only the sheet count is kept.
		ps.getOrientation();
		this.sheetCount = ps.getCount();
	}

	/**
	 * Arguments are re-applied before each run. Any exception from the runner is swallowed.
	 */
	public final void runReport() {
		this.refreshReport();

		final ReportRunner runner = new ReportRunner(this, null);
		try {
			runner.run(this.reportForm, this.reportForm.pageCount);
		} catch (final Exception e) {
		}
	}

	public final void exportDocument() throws DocumentException, IOException, InterruptedException {
		final StringBuffer logBuffer = new StringBuffer();
		if (isDebug) {
			if ("".equals(logId)) {
				System.out.println("execExport Start");
				Date d = new Date();
				System.out.println("4: " + d);
			} else {
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[EXEC EXPORT] > START");
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
			}
		}
		
		// Arguments are re-applied first, so the export reflects the current arg string.
		this.refreshReport();

		if ("".equals(logId)) {
			if (isDebug) {
				System.out.println("setArginfo End");
			}
		}
		if (this.exporter == null) {
			this.exporter = new ReportExporter(this, null);
		}
		if ("".equals(logId)) {
			if (isDebug) {
				System.out.println("startExport Call");
			}
		}
		// totalPages is taken from the exporter after each export, replacing the count from the
		// load.
		this.exporter.startExport(this.reportForm, this.reportForm.pageCount, this.exportFormat);
		this.totalPages = this.exporter.getPageCount();
		
		if (!"".equals(logId)) { 
			if (isDebug) {
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[I]" + logPrefix + "[EXEC EXPORT] > END");
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
			}
		}
	}

	public final void refreshReport() {
		// reportForm must be set. Parameters of both the main form and any master form are rebuilt
		// from the same parsed argument table.
		final Hashtable ArgTable = this.parseFontElement(this.arg);
		this.applyBand(this.reportForm.getParameters(), ArgTable);
		if (this.masterForm != null) {
			final ParamTable mBand = this.masterForm.getParameters();
			this.applyArgInfos(this.masterForm, mBand, ArgTable);
		}
	}

	/**
	 * Returns null when applyMasterImage is true or the key is not a classpath resource. The
	 * Toolkit image may load its pixels later, when first drawn.
	 */
	public final Image loadImage(final String key, final boolean applyMasterImage) {
		Image image = null;
		final URL imageResource = getClass().getResource(key);
		if (imageResource != null && !applyMasterImage) {
			image = Toolkit.getDefaultToolkit().getImage(imageResource);
		}
		return image;
	}

	private void applyDataSources(final Hashtable dataSources, final Hashtable dataSourceTable) {
		try {
			// With no single shared value, each name#value pair sets the data source of that name;
			// names the form lacks are skipped. For "ds1#a#ds2#b", ds1 gets a and ds2 gets b. A
			// null table throws into the catch and is only reported.
			if (this.resourceClassName.equals("")) {
				final Enumeration keys = dataSourceTable.keys();
				String key = "";
				while (keys.hasMoreElements()) {
					key = keys.nextElement().toString().trim();
					final DataSourceDef ds = (DataSourceDef) dataSources.get(key);
					if (ds != null) {
						ds.setDataSource((String) dataSourceTable.get(key));
					}
				}
			} else {
				final Enumeration keys = dataSources.keys();
				while (keys.hasMoreElements()) {
					((DataSourceDef) dataSources.get(keys.nextElement().toString())).setDataSource(this.resourceClassName);
				}
			}
		} catch (final Exception e) {
			if ("".equals(logId)) {
				System.out.println("error on setting dbinfos : " + e.getMessage());
			} else {
				StringBuffer logBuffer = new StringBuffer();
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[SET DBINFOS] > EXCEPTION : " + e.getMessage());
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
			}
		}
	}

	private void applyBand(final ParamTable band, final Hashtable argtable) {
		this.applyArgInfos(this.reportForm, band, argtable);
	}

	private void applyArgInfos(final ReportContext rf, final ParamTable band, final Hashtable Argtable) {
		try {
			final Hashtable argInfos = rf.getArgInfos();
			if (argInfos != null) {
				String name = "";
				ArgEntry ae = null;
				final Enumeration keys = argInfos.keys();
				while (keys.hasMoreElements()) {
					name = (String) keys.nextElement();
					ae = (ArgEntry) argInfos.get(name);
					// Only argument entries of type Servlet take values from the table, and only
					// when the table has that name; others keep their values.
					if (ae.getType().equals("Servlet") && Argtable.get(name) != null)
						ae.setValue((String) Argtable.get(name));
				}
			}
			final Vector argNames = band.getArgNames();
			final Vector argValues = band.getArgValues();
			// The band's values are rebuilt in the order of its names, with "" for any missing
			// name. For names [a, b] and the table {a: 1}, the values become ["1", ""].
			argValues.removeAllElements();
			for (int i = 0; i < argNames.size(); i++) {
				final String key = argNames.elementAt(i).toString();
				argValues.addElement(Argtable.get(key) == null ? "" : (String) Argtable.get(key));
			}
		} catch (final Exception e) {
			if ("".equals(logId)) {
				System.out.println("error on setting arginfos");
			} else {
				StringBuffer logBuffer = new StringBuffer();
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[SET ARGINFOS] > EXCEPTION : " + e.getMessage());
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
			}
		}
	}

	/**
	 * 데이터소스 이름으로 찾은 로컬 데이터를 행/열 테이블에 반영한다.
	 * @param dataSources
	 * @param LocalDataSet
	 */
	public final void applyLocalData(final Hashtable dataSources, final Hashtable LocalDataSet) {
		try {
			String key = "";
			String dataSource = "";
			Hashtable tables;

			// 1. Datasource 이름으로부터 DataTable (Row, Column), Data Assign
			final Enumeration keys = dataSources.keys();
			while (keys.hasMoreElements()) {
				key = keys.nextElement().toString().trim();
				dataSource = ((DataSourceDef) dataSources.get(key)).getDataSource();
				// Pass one matches by data source value: every row and column table of a data
				// source whose value is a key of the local set receives that key's data.
				if (LocalDataSet.get(dataSource) != null) {
					tables = this.reportForm.getRowTables(key);

					// Row
					Enumeration tabkeys = tables.keys();
					while (tabkeys.hasMoreElements()) {
						final String rowtabName = tabkeys.nextElement().toString().trim();
						final DataTable dwrow = (DataTable) tables.get(rowtabName);

						if (dwrow != null) {
							dwrow.setArgValue((String) LocalDataSet.get(dataSource));
						}
					}

					// Column
					tables = this.reportForm.getColumnTables(key);
					tabkeys = tables.keys();
					while (tabkeys.hasMoreElements()) {
						final String coltabName = tabkeys.nextElement().toString().trim();
						final DataTable dwcol = (DataTable) tables.get(coltabName);
						if (dwcol != null) {
							dwcol.setArgValue((String) LocalDataSet.get(dataSource));
						}
					}
				}
			}

			// 2. 로컬 데이터 이름과 같은 이름의 테이블에 반영
			final Enumeration dsKeys = LocalDataSet.keys();
			String dsKey = "";
			while (dsKeys.hasMoreElements()) {
				dsKey = dsKeys.nextElement().toString().trim();

				// Row
				tables = this.reportForm.getAllRowTables();
				// Pass two matches by table name: the enumeration only guards against empty
				// tables, and the lookup by dsKey assigns the data at most once before the break.
				Enumeration tabkeys = tables.keys();
				while (tabkeys.hasMoreElements()) {
					tabkeys.nextElement().toString().trim();
					final DataTable dwrow = (DataTable) tables.get(dsKey);

					if (dwrow != null) {
						dwrow.setArgValue((String) LocalDataSet.get(dsKey));
						break;
					}
				}

				// Column
				tables = this.reportForm.getAllColumnTables();
				tabkeys = tables.keys();
				while (tabkeys.hasMoreElements()) {
					tabkeys.nextElement().toString().trim();
					final DataTable dwcol = (DataTable) tables.get(dsKey);
					if (dwcol != null) {
						dwcol.setArgValue((String) LocalDataSet.get(dsKey));
						break;
					}
				}
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * 로컬 데이터셋 이름으로 찾은 데이터를 행/열 테이블에 반영한다.
	 * @param dataSources
	 * @param LocalDataSet
	 */
	public final void applyLocalDataset(final Hashtable dataSources, final Hashtable LocalDataSet) {
		if (LocalDataSet == null || LocalDataSet.size() < 1)
			return;
		try {
			String key = "";
			final Enumeration dsKeys = LocalDataSet.keys();

			while (dsKeys.hasMoreElements()) {
				key = dsKeys.nextElement().toString().trim();

				// Matching is by data source name here, not by value as in applyLocalData. A name
				// with no data source falls back to a row or column table of that name.
				final DataSourceDef ds = (DataSourceDef) dataSources.get(key);

				if (ds != null) {
					Hashtable tables = this.reportForm.getRowTables(key);

					// Row
					Enumeration tabkeys = tables.keys();
					while (tabkeys.hasMoreElements()) {
						final String rowtabName = tabkeys.nextElement().toString().trim();
						final DataTable dwrow = (DataTable) tables.get(rowtabName);

						if (dwrow != null) {
							dwrow.setArgValue((String) LocalDataSet.get(key));
						}
					}

					// Column
					tables = this.reportForm.getColumnTables(key);
					tabkeys = tables.keys();
					while (tabkeys.hasMoreElements()) {
						final String coltabName = tabkeys.nextElement().toString().trim();
						final DataTable dwcol = (DataTable) tables.get(coltabName);
						if (dwcol != null) {
							dwcol.setArgValue((String) LocalDataSet.get(key));
						}
					}
				} else {
					// Row
					Hashtable tables = this.reportForm.getAllRowTables();
					Enumeration tabkeys = tables.keys();
					while (tabkeys.hasMoreElements()) {
						tabkeys.nextElement().toString().trim();
						final DataTable dwrow = (DataTable) tables.get(key);

						if (dwrow != null) {
							dwrow.setArgValue((String) LocalDataSet.get(key));
							break;
						}
					}

					// Column
					tables = this.reportForm.getAllColumnTables();
					tabkeys = tables.keys();
					while (tabkeys.hasMoreElements()) {
						tabkeys.nextElement().toString().trim();
						final DataTable dwcol = (DataTable) tables.get(key);
						if (dwcol != null) {
							dwcol.setArgValue((String) LocalDataSet.get(key));
							break;
						}
					}
				}
			}
		} catch (final Exception e) {
		}
	}

	public final void setExportDS(final double ds) {
		// Negative scales other than -1 collapse to -1, e.g. -0.5 becomes -1; -1, 0 and positive
		// values are stored unchanged.
		if (ds != -1 && ds < 0)
			this.exportScale = -1;
		else
			this.exportScale = ds;
	}

	public final void setServletURL1(final String servletURL1) {
		this.servletURL1 = servletURL1;
	}

	public final void setServletURL2(final String servletURL2) {
		this.servletURL2 = servletURL2;
	}

	public final void setJrfFileDir(final String jrfFileDir) {
		this.jrfFileDir = jrfFileDir;
	}

	public final void setJrfFileName(final String jrfFileName) {
		this.jrfFileName = jrfFileName;
	}

	public final void setArg(final String arg) {
		this.arg = arg;
	}

	public final void setExectype(final String exectype) {
		this.exectype = exectype;
	}

	public final void setResource(final String resource) {
		this.resource = resource;
	}

	public final String getFileURL() {
		return this.fileURL;
	}

	public final String getJrfFileName() {
		return this.jrfFileName;
	}

	public final void setUTF8(final boolean isUTF8) {
		this.isUTF8 = isUTF8;
	}

	public final void setServletRootURL(final String servletRootURL) {
		this.servletRootURL = servletRootURL;
	}

	public final void setDeflater(final boolean isDeflater) {
		this.isDeflater = isDeflater;
	}

	public final void setBase64(final boolean isBase64) {
		this.isBase64 = isBase64;
	}

	public final void setUnicode(final boolean isUnicode) {
		this.isUnicode = isUnicode;
	}

	public final void setURF(final boolean isURF) {
		this.isURF = isURF;
	}

	public final synchronized void setFontPath(final String fontPath) {
		// Writes a static field, so the font path changes for every viewer in the JVM.
		FontNames.fontPath = fontPath;
	}

	// java.library.path에서 Windows 디렉터리를 찾아 Fonts 경로를 만든다.
	public static final String getSystemFontDir() {
		try {
			String libpath = System.getProperty("java.library.path").toLowerCase();
			final String winplatform[] = { "windows", "winnt" };

			boolean isWindows = true;
			int cnt = 0;
			int idx = 0;
			// Searches "windows" first, then "winnt", in the lowercased path. It keeps the three
			// characters before the match as the drive prefix, e.g. "c:\windows\system32;..."
			// gives "c:\windows" and then "c:\windows\Fonts". When neither word is found, the
			// index runs past the array and the catch returns the fixed default.
			while (isWindows) {
				if ((idx = libpath.indexOf(winplatform[cnt])) != -1) {
					libpath = libpath.substring(idx - 3, idx + winplatform[cnt].length());
					break;
				}

				cnt++;
			}

			libpath += "\\Fonts";
			return libpath;
		} catch (final Exception e) {
			return "C:\\windows\\Fonts";
		}
	}

	/**
	 * 데이터셋별 Vector(String[] 행)를 String[][]로 바꿔 datasetTable로 설정한다.
	 * @param fileNames
	 */
	public final void setDatasetVectors(final Hashtable fileNames) {
		// Each value must be a Vector of String[] rows. A new table of String[][] replaces
		// datasetTable, and the given table is left as it was; a value of another type throws out
		// of this method.
		final Hashtable resultTable_org = fileNames;
		final Hashtable resultTable = new Hashtable<>();

		final Enumeration eKey = resultTable_org.keys();
		String eName = "";
		int vSize = 0;
		while (eKey.hasMoreElements()) {
			eName = (String) eKey.nextElement();
			final Vector tmpvalues = (Vector) resultTable_org.get(eName);
			vSize = tmpvalues.size();

			final String values[][] = new String[vSize][];
			for (int h = 0; h < vSize; h++) {
				values[h] = (String[]) tmpvalues.elementAt(h);
			}

			resultTable.put(eName, values);
		}
		this.datasetTable = resultTable;
	}

	public final boolean getBundle() {
		return this.bundle;
	}

	public final int getTotalPage() {
		return this.totalPages;
	}

	public final String getOrientation() {
		if (this.reportForm == null)
			return "";
		return this.reportForm.getPageSetup().getOrientation();
	}

	public final void exportReportResizing(final String arg, final String exporttype, final String compression) throws DocumentException, IOException, InterruptedException {
		// The export works on a clone, so argument values applied here do not change the loaded
		// form. applyBand still reads argument entries from reportForm itself, while band values
		// go to the clone.
		final ReportContext rf = (ReportContext) this.reportForm.clone();

		this.setArg(arg);
		final Hashtable argTable = this.parseFontElement(arg);
		this.applyBand(rf.getParameters(), argTable);
		this.execPrint = false;

		final ReportExporter exp = new ReportExporter(this, null);

		exp.startExportWithType(rf, rf.pageCount, exporttype, compression);
	}

	public final void exportReportResizing(final String exporttype, final String exportfile) throws DocumentException, IOException, InterruptedException {
		final ReportContext rf = (ReportContext) this.reportForm.clone();
		this.execPrint = false;

		final ReportExporter exp = new ReportExporter(this, null);

		exp.startExportWithType(rf, rf.pageCount, exporttype, exportfile);
	}

	public final void exportReport(final String arg, final String exporttype) throws DocumentException, IOException, InterruptedException {
		final ReportContext rf = (ReportContext) this.reportForm.clone();

		this.setArg(arg);
		final Hashtable argTable = this.parseFontElement(arg);
		this.applyBand(rf.getParameters(), argTable);
		this.execPrint = false;

		final ReportExporter exp = new ReportExporter(this, null);

		exp.startExport(rf, rf.pageCount, exporttype);
	}

	public final void exportReport(final String exporttype) throws DocumentException, IOException, InterruptedException {
		final ReportContext rf = (ReportContext) this.reportForm.clone();
		this.execPrint = false;

		final ReportExporter exp = new ReportExporter(this, null);

		exp.startExport(rf, rf.pageCount, exporttype);
	}

	public final void setBundle(final boolean bundle) {
		this.bundle = bundle;
	}

	// 구분자 이름(TAB, ENTER, ...)을 실제 제어문자로 바꾼다.
	public static final String replaceEscapes(String s) {
		// Names are replaced in a fixed order, TAB first, so "TABENTER" becomes a tab followed by
		// a line feed. A null argument throws.
		if (s.indexOf("TAB") != -1) {
			s = com.quadebex.common.util.StringUtil.replace(s, "TAB", "\t");
		}
		if (s.indexOf("ENTER") != -1) {
			s = com.quadebex.common.util.StringUtil.replace(s, "ENTER", "\n");
		}
		if (s.indexOf("BACKSPACE") != -1) {
			s = com.quadebex.common.util.StringUtil.replace(s, "BACKSPACE", "\b");
		}
		if (s.indexOf("CARRIAGE-RETURN") != -1) {
			s = com.quadebex.common.util.StringUtil.replace(s, "CARRIAGE-RETURN", "\r");
		}
		if (s.indexOf("FORM-FEED") != -1) {
			s = com.quadebex.common.util.StringUtil.replace(s, "FORM-FEED", "\f");
		}
		return s;
	}

	public final void setDebugMode(final boolean isDebug) {
		this.isDebug = isDebug;
	}

	public final String getDisplayInfo() {
		return this.displayInfo;
	}

	public final int calcFormType(final boolean isCompact, final boolean isWide, final boolean isAdjustPage) {
		// Outcomes: compact and wide give 1, or 0 with adjustPage. Compact and narrow give 1, or 2
		// with adjustPage. Wide and not compact give 4, or 3 with adjustPage. Neither gives 6, or
		// 5 with adjustPage.
		int formType = 0;

		if (isCompact) {
			if (isWide) {
				if (!isAdjustPage) {
					formType = 1;
				}
			} else {
				formType = 1;

				if (isAdjustPage) {
					formType = 2;
				}
			}
		} else {
			formType = 6;

			if (isWide) {
				formType = 4;

				if (isAdjustPage) {
					formType = 3;
				}
			} else if (isAdjustPage) {
				formType = 5;
			}
		}
		return formType;
	}

	private ArrayList splitFileList(final String s) {
		final ArrayList jfileList = new ArrayList<>();
		// Entries are trimmed, and empty entries between adjacent commas vanish because
		// StringTokenizer skips them: "a.jrf,, b.jrf" gives two names.
		final StringTokenizer st = new StringTokenizer(s, ",");
		final int count = st.countTokens();
		for (int i = 0; i < count; i++) {
			jfileList.add(i, st.nextElement().toString().trim());
		}

		return jfileList;
	}

	// 0x1A + 문자코드 + 0x1A 형태로 치환된 '#'을 되돌린다.
	private String decodePlaceholders(String s) {
		if (s == null && "".equals(s)) {
			return s;
		}

		// '#' is carried in arguments as 0x1A, its decimal code and 0x1A, so it cannot split a
		// name#value pair. For example "a" + 0x1A + "35" + 0x1A + "b" becomes "a#b". Strings of
		// two characters or fewer are returned unchanged.
		final int constntCD = 0x1A;
		char chdatas[] = { '#' };
		String chstring[] = new String[chdatas.length];

		for (int i = 0; i < chdatas.length; i++) {
			chstring[i] = "" + (char) constntCD + (int) chdatas[i] + (char) constntCD;
		}

		if (s.length() > 2) {
			for (int i = 0; i < chdatas.length; i++) {
				s = com.quadebex.common.util.StringUtil.replace(s, chstring[i], "" + chdatas[i]);
			}
		}

		return s;
	}

	// "이름#값#이름#값..." 형식의 데이터소스 문자열을 테이블로 만든다.
	private Hashtable parseDataSource(final String s) {
		final Hashtable result = new Hashtable<>();

		if (s == null || "".equals(s))
			return result;

		// Tokens pair up as name, value. A trailing name without a value is dropped, empty tokens
		// collapse, and a repeated name keeps its last value: "x#1#y" gives {x: 1}.
		final StringTokenizer st = new StringTokenizer(s, "#");
		while (st.hasMoreTokens()) {
			final String dwname = st.nextToken();
			if (st.hasMoreTokens()) {
				final String info = st.nextToken();
				result.put(dwname.trim(), info.trim());
			}
		}

		return result;
	}

	// "이름#값#이름#값..." 형식의 인자 문자열을 테이블로 만든다.
	private Hashtable parseFontElement(final String s) {
		final Hashtable result = new Hashtable<>();

		if (s == null || "".equals(s))
			return result;

		final StringTokenizer st = new StringTokenizer(s, "#");
		while (st.hasMoreTokens()) {
			final String dwname = st.nextToken();
			if (st.hasMoreTokens()) {
				// Same pairing as parseDataSource, but values are decoded so a '#' inside a value
				// survives.
				final String info = this.decodePlaceholders(st.nextToken());
				result.put(dwname.trim(), info.trim());
			}
		}
		return result;
	}

	private Hashtable parseFontRevision(final String s, final int iPageCount) {
		final Hashtable result = new Hashtable<>();
		if (s == null)
			return result;
		final StringTokenizer st = new StringTokenizer(s, "#");
		final int count = st.countTokens();
		// iPageCount is the 0-based form index, so "title.2" applies to index 1 and is stored as
		// "title". Pairs for other forms are skipped whole, and a final name without a value maps
		// to "". A suffix that is not a number throws NumberFormatException to the caller.
		for (int i = 0; i < count; i += 2) {
			String dwname = st.nextElement().toString().trim();

			final int idx = dwname.indexOf(".");
			if (idx > 0) {
				// "name.N" targets form N; a value for another form is skipped with its name. A parse
				// failure throws to the caller.
				if (Integer.parseInt(dwname.substring(idx + 1)) - 1 == iPageCount) {
					dwname = dwname.substring(0, idx);
				} else {
					if (st.hasMoreElements())
						st.nextElement();
					continue;
				}
			}

			if (i + 1 >= count)
				result.put(dwname, "");
			else
				result.put(dwname, decodePlaceholders(st.nextElement().toString()).trim());
		}
		return result;
	}
	
	private void applyFontRevision(final int iPageCount, final boolean force) {
		// Parses the argument table once only when revision is enabled, not forced and exectype is
		// not TYPE0. Every other call takes the re-keying branch.
		if (!this.exectype.equals("TYPE0") && this.fontRevisionEnabled && !force) {
			if (this.fontTable == null) {
				this.fontTable = this.parseFontRevision(this.arg, iPageCount);
			}
		} else {
			if ((this.isMultiReport || force) && this.fontTable != null && !this.fontTable.isEmpty() && this.fontTable.size() > 0) {
				// "이름.번호" 키 중 현재 순번에 해당하는 값을 "이름" 키로 다시 등록한다.
				Vector keyTables = new Vector<>();
				Vector valueTables = new Vector<>();
				String key = "";
				String value = "";

				// Matching keys are collected first and written after the enumeration, so the
				// Hashtable is not changed while it is enumerated. With {"title.1": "A",
				// "title.2": "B"}, index 0 sets title to A and index 1 sets it to B; the suffixed
				// keys stay for later forms.
				final Enumeration keys = this.fontTable.keys();
				while (keys.hasMoreElements()) {
					key = (String) keys.nextElement();
					value = (String) this.fontTable.get(key);

					final int idx = key.indexOf(".");
					if (idx > 0) {
						if (Integer.parseInt(key.substring(idx + 1, key.length())) - 1 == iPageCount) {
							keyTables.add(key.substring(0, idx));
							valueTables.add(value);
						}
					}
				}
				
				for (int i = 0; i < keyTables.size(); i++) {
					this.fontTable.put(keyTables.get(i), valueTables.get(i));
				}
			}
		}
	}

	public final boolean pdfMerge(final String dest, final String srcs[]) {
		// The merged document takes its page size from the first source's first page. Every page
		// of every source is copied in order, and form fields are copied when present; any
		// exception yields false.
		if (dest == null || srcs == null || srcs.length < 1)
			return false;
		try {
			PdfReader reader = null;
			int pageCount = 0;
			Document pdfDocument = null;
			PdfCopy copy = null;
			for (int i = 0; i < srcs.length; i++) {
				final File srcFile = new File(srcs[i]);
				final FileInputStream srcIn = new FileInputStream(srcFile);
				// Each source is read fully into memory before parsing, so the source files are
				// closed before copying starts.
				final byte[] srcByte = new byte[(int) srcFile.length()];
				srcIn.read(srcByte);
				srcIn.close();
				reader = new PdfReader(srcByte);		

				final int N = reader.getNumberOfPages();
				pageCount += N;
				if (i == 0) {
					pdfDocument = new Document(reader.getPageSize(1));
					copy = new PdfCopy(pdfDocument, new FileOutputStream(dest));
					pdfDocument.open();
				}
				int pageNumber = 0;
				while (pageNumber < N) {
					pageNumber++;
					copy.addPage(copy.getImportedPage(reader, pageNumber));
				}
				if (reader.getAcroFields() != null) {
					copy.copyAcroForm(reader);
				}
			}
			if (pdfDocument != null)
				pdfDocument.close();
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public final VoiceyeLoader getVoiceyePath() {
		return this.voiceyePath;
	}

	/**
	 * 지정한 페이지를 2배 크기로 그려 out으로 내보낸다.
	 * @param out
	 * @param fileSrc
	 * @param infoSrc
	 * @param pageNum
	 * @return boolean
	 */
	public final boolean sendSvgPage(final OutputStream out, final String fileSrc, final String infoSrc, final int pageNum) {
		this.lastError = "";
		
		File inputFile = new File(fileSrc);
		if (!inputFile.exists()) {
			this.lastError = "XML File not found.";
			return false;
		}		
		
		File infoFile = new File(infoSrc);
		if (!infoFile.exists()) {
			this.lastError = "Info File not found.";
			return false;
		}
		
		RandomAccessFile raf = null;
		try { 
			long pageStart = -1L;
			long pageEnd = -1L;
			long size = 0L;
			
			raf = new RandomAccessFile(infoFile, "r");
			// Uses the same INFO layout as allocateDocument, but the page slice is read as plain
			// UTF-8 XML through readPageXml rather than decompressed.
			if (pageNum == 1) {
				pageStart = 0L;
				raf.seek(40);
				pageEnd = raf.readLong();
			} else {
				raf.seek(40 + 8 * (pageNum - 2));
				pageStart = raf.readLong();
				pageEnd = raf.readLong();
			}	
			size = pageEnd - pageStart;
			
			String pageText = this.readPageXml(inputFile, pageStart, size);
			if (pageText != null && !pageText.equals("")) {
				StringReader reader = new StringReader(pageText);

				this.document = new UbiDocument(fileSrc);
				if (this.document != null) {
					this.document.setFixedLayout(this.isMultiLanguage);
					this.document.setRenderOptions(this.languageFontMap);
					this.document.useAltParser = false;
					if (this.document.loadFromReader(reader)) {
						try {
							this.reportForm = new ReportContext(this);
							this.document.setViewer(this);
							this.document.setScaleToFit(true);
							if (this.isVoiceye && this.voiceyePath == null) {
								this.voiceyePath = new VoiceyeLoader(this);
								this.voiceyePath.load(this.document.getTextData());
							}
							
							// The page is drawn at twice its model size, its content shifted by the
							// scaled margins.
							double scale = 2.0;
							AnnotatedGraphics g = new AnnotatedGraphics((int) (this.document.getModel().getPageWidth() * scale), (int) (this.document.getModel().getPageHeight() * scale));
							g.setOffset(this.document.getModelLeftMargin() * scale, this.document.getTopMargin() * scale);
							g.setLayer(1);
							// The loaded document holds just the requested page, so it is always
							// painted as page 1.
							this.document.paintPage(g, scale, 1);
							ImageStreamWriter.write(out, g.toBytes());
						} catch (Exception e) {
							this.lastError = e.getMessage();
							if (this.isDebug) {
								if ("".equals(this.logId)) {
									System.out.println("loadReport Error : " + e.getMessage());
								} else {
									StringBuffer logBuffer = new StringBuffer();
									logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[SEND SVGPAGE] > EXCEPTION : " + e.getMessage());
									ReportLogger.log(logBuffer);
									logBuffer.setLength(0);
								}
							}
						}
					}
				}
				// An empty page text or a failed parse still returns true, and a rendering error
				// only sets lastError, so callers must also check lastError.
				reader.close();
			}
		} catch (final Exception e) {
			lastError = e.getMessage();
			return false;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ie) {
					lastError = ie.getMessage();
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * @param file
	 * @param position
	 * @param size
	 * @return String :: 페이지 xml (첫 페이지가 아니면 xml 선언과 <Doc>를 앞에 붙인다)
	 */
	String readPageXml(File file, long position, long size) throws IOException { 
		StringBuffer pageStr = new StringBuffer();
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(file);
			fis.skip(position);
			
			byte[] buf = null;
			int readLen = 0;
			
			// Slices that start past offset 0 get an XML declaration and <Doc> in front, and every
			// slice gets </Doc> at the end, so each returned text can be parsed alone.
			if (position != 0)
				pageStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Doc>");
			
			long readSize = size;
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			// Reads at most size bytes in 8192-byte chunks, stopping at 0 remaining or end of
			// file; for size 10000 the reads ask for 8192 and then 1808.
			while ((readLen = fis.read(buf = new byte[8192], 0, (int) Math.min(8192L, readSize))) > 0) {
				bao.write(buf, 0, readLen);
				readSize -= readLen;
				if (readSize == 0) break;
			}
			pageStr.append(bao.toString("UTF-8"));
			pageStr.append("</Doc>");
		} catch (Exception e) {
			throw e;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}	
		return pageStr.toString().trim();
	}
	
	public final void setHttpConnectionClassName(String httpConnectionClassName) {
		this.httpConnectionClassName = httpConnectionClassName;
		
		if (httpConnectionClassName == null || "".equals(httpConnectionClassName))
			return;
		try {
			// The class needs a public no-argument constructor. On failure the name is still
			// stored but the previous connection object stays.
			Class cls = Class.forName(httpConnectionClassName);
			if (cls != null) {
				this.httpConnection = (HttpConnectionImpl) cls.newInstance();
			}
		} catch (Exception e) {
			if ("".equals(this.logId)) {
				System.out.println("[setHttpConnectionClassName Error] " + e);
			} else {
				StringBuffer logBuffer = new StringBuffer();
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[SET HTTPCONNECTION_CLASSNAME] > EXCEPTION : " + e.getMessage());
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
			}
		}
	}
	
	/**
	 * @param className :: ExportEndImpl 클래스명
	 */
	public final void setFileDrmClassName(String className) {
		this.drmClassName = className;
	}	
	
	public final ExportEndImpl newExportEnd() {
		if (this.drmClassName == null || "".equals(this.drmClassName))
			return null;
		try {
			// A new hook instance is created on every call; null means no class is named or it
			// could not be created.
			Class cls = Class.forName(this.drmClassName);
			if (cls != null) {
				return (ExportEndImpl) cls.newInstance();
			} else return null;
		} catch (Exception e) {
			if ("".equals(this.logId)) {
				System.out.println("[getFileDrmClass Error] " + e);
				return null;
			} else {
				StringBuffer logBuffer = new StringBuffer();
				logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[GET EXPORTEND_CLASS] > EXCEPTION : " + e.getMessage());
				ReportLogger.log(logBuffer);
				logBuffer.setLength(0);
				return null;
			}
		}
	}
	
	/**
	 * 반출이 끝난 파일을 ExportEndImpl로 넘긴다.
	 * @param exportType
	 * @param fileName
	 * @param from
	 * @param to
	 * @return boolean
	 */
	public final boolean exportEndFile(int exportType, String fileName, int from, int to) {
		// With no file name or no hook the result is true, and nothing is handed over.
		if (fileName == null || "".equals(fileName)) return true;
		
		ExportEndImpl exportEnd = newExportEnd();
		if (exportEnd != null) {
			try {
				String type = "";
				String files[] = null;
						
				// Type 2 is image export: a .tif file goes as is, while other images are one file
				// per page. Pages from 3 to 5 give "out_1.jpg", "out_2.jpg" and "out_3.jpg",
				// numbered from 1 rather than from the first page. A name without a dot throws,
				// which returns false.
				if (exportType == 2) {
					String ext = fileName.substring(fileName.lastIndexOf(".")).toLowerCase();
					if (ext != null && !"".equals(ext)) {
						ext = ext.toLowerCase();
					}
					if (ext.equals(".tif")) {
						type = "TIFF";
						files = new String[1];
						files[0] = fileName;
					}
					else {
						if (ext.equals(".jpg")) {
							type = "JPEG";
						} else if (ext.length() > 2) {
							type = ext.substring(1).toUpperCase();
						}
						
						// 이미지는 페이지별 파일(이름_번호.확장자)로 저장된다.
						int pageCnt = to - from + 1;
						files = new String[pageCnt];
						
						if (pageCnt == 1) {
							files[0] = fileName;
						} else {
							String fileBaseName = fileName.substring(0, fileName.lastIndexOf("."));
							for (int n = 0; n < pageCnt; n++) {
								files[n] = fileBaseName + "_" + (n + 1) + ext;	
							}
						}
					}
				} else {
					// Other export type codes map to a format name for the hook, and unknown codes
					// send "". The table of arguments goes along as the last argument.
					switch (exportType) {
					    case 3 :
					    	type = "PDF"; 
					    	break;
					    case 4 : case 5 : case 6 : case 10 : case 11 : case 15 :
					    	type = "XLS";
					    	break;
					    case 7 : case 8 : case 9 : case 16 :
					    	type = "TEXT";
					    	break;
					    case 17 : case 18 :
					    	type = "URF";
					    	break;					    	
					    case 19 : 
					    	type = "HWP";
					    	break;
					    case 20 : case 21 : 
					    	type = "HTML";
					    	break;
					    case 22 :
					    	type = "RTF";
					    	break;
					    case 23 :
					    	type = "PPTX";
					    	break;					    	
					    case 24 :
					    	type = "HML";
					    	break;
					    case 25 :
					    	type = "DOCX";
					    	break;
					    case 26 : case 27 : case 28 : 
					    	type = "XLSX";
					    	break;
					    default :
					    	break;
					}
					files = new String[1];
					files[0] = fileName;
				}
				return exportEnd.exportEnd(type, "", files, fontTable);
			} catch (Exception e) {
				if ("".equals(this.logId)) {
					System.out.println("[ExportEnd Error] " + e.getMessage());
				} else {
					StringBuffer logBuffer = new StringBuffer();
					logBuffer.append(ReportLogger.format(logId, "UBIVIEWLIB")).append("[E]" + logPrefix + "[EXPORT END] > EXCEPTION : " + e.getMessage());
					ReportLogger.log(logBuffer);
					logBuffer.setLength(0);
				}
				return false;
			}
		}		
		return true;
	}
	
	public final void setMultiLanguageSupport(boolean supported) {
		this.isMultiLanguage = supported;
	}

	public final void addLanguageFontName(String language, String fontName) {
		try {
			// 입력 파라미터 값 유효성 검증
			if (language == null || "".equals(language))
				return;
			if (fontName == null || "".equals(fontName))
				return;
	
			// Language tags are trimmed and uppercased, so " ko " and "KO" reach the same entry.
			// Null or empty input is ignored, and any exception is swallowed.
			String languageTag = language.trim().toUpperCase();
			String fontFamilyName = fontName.trim();
			this.languageFontMap.addFont(languageTag, fontFamilyName);
		} catch (Exception e) {
		}
	}

	public final void addLanguageUnicodeRange(String language, char startChar, char endChar) {
		try {
			// 입력 파라미터 값 유효성 검증
			if (language == null || "".equals(language))
				return;
	
			String languageTag = language.trim().toUpperCase();
			// The tag is normalized as in addLanguageFontName, so ranges and fonts registered with
			// either case share one language entry.
			this.languageFontMap.addRange(languageTag, startChar, endChar);
		} catch (Exception e) {
		}
	}
	
	/* int(4) -> byte[4]로 변환 (big-endian) */
	private byte[] intToBytes(int value) {
		// Big-endian, the reverse of readIntBE: 258 gives {0, 0, 1, 2}.
		byte[] buf = new byte[4];
		buf[0] = (byte) ((value >> 24) & 0xFF);
		buf[1] = (byte) ((value >> 16) & 0xFF);
		buf[2] = (byte) ((value >> 8) & 0xFF);
		buf[3] = (byte) (value & 0xFF);
		
		return buf;
	}

	/**
	 * @param fileURL
	 * @param isGzipFile
	 * @param async :: true이면 별도 스레드로 문서를 읽으면서 첫 반출 페이지가 준비되면 반출한다.
	 * @param stylePath
	 */
	public final void loadReportAsync(final String fileURL, final String isGzipFile, final boolean async, final String stylePath) {
		if (async) {
			try {
				this.isAsyncLoading = true;
				this.isURF = true;
				this.loadStatus = new LoadStatus();
				this.loadStatus.attach(this);
		
				// 비동기 방식의 로딩작업을 별도의 스레드로 분리
				new AxisRenderer(this, this, fileURL, isGzipFile, stylePath).start();
	
				// 전체 페이지 수가 확정될 때까지 Polling 방식으로 체크
				while (!this.loadStatus.isComplete()) {
					Thread.sleep(10);
				}
		
				if (this.loadStatus.getCount() > 0) {
		
					int pageNumber = 1;
					if (this.exportPageFrom != 0) {
						pageNumber = this.exportPageFrom;
					}
	
					while (!this.loadStatus.isLoaded(pageNumber)) {
						Thread.sleep(100);
					}
					
					// The context and the viewer link are set only once the first page is present,
					// because exportDocument reads both.
					this.reportForm = new ReportContext(this);
					this.document.setViewer(this);
					
					if (this.isVoiceye && this.voiceyePath == null) {
						this.voiceyePath = new VoiceyeLoader(this);
						this.voiceyePath.load(this.document.getTextData());
					}
					
					this.exportDocument();
				}
				this.isAsyncLoading = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Without async, the arguments are ignored and the current fields drive a normal
			// loadReport.
			this.loadReport();
		}
	}	
	
	/**
	 * @param pageNumber
	 * @param pageXml :: 페이지 xml 문자열
	 * @return boolean
	 */
	public final boolean loadReportPage(final int pageNumber, final String pageXml) {
		boolean res = false;

		// Page 1 must arrive first: it creates the document, fixes the final page count from
		// loadStatus and trims the page model to it. Later pages are parsed alone and inserted at
		// their number.
		if (pageNumber == 1) {
			if (this.document == null) {
				this.document = new UbiDocument(this.jrfFileName);
			}
			res = this.document.loadFromReader(new StringReader(pageXml));
			this.document.setPageCount(this.loadStatus.getCount());
			this.document.getModel().trimPages(this.loadStatus.getCount());
			this.document.setFixedLayout(this.isMultiLanguage);
			this.document.setRenderOptions(this.languageFontMap);
		} else {
			final UbiDocument doc = new UbiDocument(this.jrfFileName);
			res = doc.loadFromReader(new StringReader(pageXml));
			this.document.insertDocument(pageNumber, doc);
		}

		return res;
	}

	public final void deleteHtmlPage(final int pageNumber) {
		if ("".equals(this.logId) && isDebug) {
			System.out.println("[deleteHtmlDocumentPage] page: " + pageNumber);
		}
		if (this.document != null) {
			// The model slot is emptied and loadStatus forgets the page; loadStatus must be
			// non-null here.
			this.document.getModel().setPage(pageNumber, (ReportPage) null);
		}
		this.loadStatus.removePage(pageNumber);
	}

	public final String[] reportToHtmlPages() {
		this.lastError = "";
		if (this.document == null) {
			this.lastError = "URF Document is null!";
			System.out.println(this.lastError);
			return null;
		}
		// includeImage decides whether the HTML pages carry images.
		return this.document.toHtmlPages(this.includeImage);
	}

	static final String setLastError(final UbiViewer viewer, final String lastError) {
		// Returns the message it stores, so callers can set and return the error in one
		// expression.
		viewer.lastError = lastError;
		return lastError;
	}

	/** The clickable chart areas of the page being drawn (components and their bounds), and the page's offset. */
	public static class Hotspots {
		public final Vector components = new Vector();
		public final Vector bounds = new Vector();
		public int offsetX = 0;
		public int offsetY = 0;
	}
}
