/*
 * Exports a report: it runs the report's data scripts and loading, draws every page off-screen to
 * count pages and record which pages join, sets page size and margin fields, and hands them to a
 * writer chosen by a format name. startExportWithType is the main entry. It works on a clone of
 * the report and, unless the viewer already holds a URF document, runs prepareData and then
 * calcPageCount. It then calls exportAllPages or exportPages, which call loadPageSetup and then
 * finishExport, where createWriter builds and runs the writer. makeDocument2 and
 * makeStreamDocument take the same preparation path but always build a URF exporter, one returning
 * a document in memory and the other writing a file and a running page total. The fields carry
 * state between steps, so totalPages and report.pageBreaks must be set before a range is chosen,
 * and the size fields must be loaded before createWriter reads them.
 */
package export;

import parser.ScriptParser;
import log.ExportTarget;
import log.ReportLogger;
import report.layout.DataConnector;
import report.layout.MasterDataComponent;
import report.layout.ReportComponent;
import report.section.BandSection;
import report.section.ReportContext;
import report.section.ReportSection;
import sort.PageSetup;
import sort.ScriptEntry;
import com.lowagie.text.DocumentException;

import com.quadebex.common.util.StringUtil;
import com.quadebex.viewer.report.export.urf.UbiDocument;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;


/**
 * One instance keeps the state of its latest export in its fields, and each entry point reassigns
 * report and resets the page count, so calls on one instance must follow one another rather than
 * overlap.
 */
public class ReportExporter implements ExportTarget {
    /**
     * The report being exported, set by each entry point; in startExportWithType it is a clone of
     * the caller's report.
     */
    public ReportContext report;

    private JFrame frame;
    /**
     * Rendered page count, found by calcPageCount or taken from the viewer document's counter;
     * resetPageCount zeroes it and getPageCount returns it.
     */
    private int totalPages;
    /**
     * Running page number inside calcPageCount; it ends equal to the number of pages drawn.
     */
    private int pageIndex;

    /**
     * Page range handed to the writer, 1-based and inclusive; for Excel, Text and Excel_xml,
     * createWriter rewrites it from rendered pages into output pages.
     */
    private int firstPage = 0;
    private int lastPage = 0;
    /**
     * Multiplier for page sizes and margins, also passed to the drawing pass; the constructor,
     * exportAllPages and exportPages all set it to 1.
     */
    private double scale;

    /**
     * Format name that picks the writer branch in createWriter; most comparisons ignore case.
     */
    private String exportFormat = null;
    /**
     * Size fields passed to every writer; their meaning follows whichever loader filled them, and
     * createWriter may multiply or zero them before use.
     */
    private double leftMargin;
    private double topMargin;
    private double pageHeight;
    private double pageWidth;
    private double bottomMargin;
    private double rightMargin;
    /**
     * Source name from the page setup or document; of the shown methods only makeDocument2 passes
     * it on.
     */
    private String sourceName;
    private UbiViewer viewer;

    /**
     * Copied from the viewer once, at construction, and passed only to ExcelWriter, so later
     * changes on the viewer are not seen.
     */
    private boolean adjustPage = false;

    /**
     * Joins two log entries that are built into one buffer before a single log call.
     */
    private String lineSeparator = System.getProperty("line.separator");

    /**
     * Writer built by the last createWriter call; kept across calls only for URFIPA without
     * exportAll.
     */
    private ExportWriter writer = null;

    /**
     * Scale starts at 1, so a calcPageCount run before any export draws at natural size.
     */
    public ReportExporter(UbiViewer theTarget, JFrame theFrame) {
        super();
        this.viewer = theTarget;
        this.frame = theFrame;
        this.scale = 1;

        this.adjustPage = theTarget.adjustpage;

    }

    /**
     * Only the total is cleared here; pageIndex and the report's page fields are reset inside
     * calcPageCount.
     */
    private void resetPageCount() {
        this.totalPages = 0;
    }

    /**
     * Runs the report script stored under scriptName, if there is one; a missing name returns
     * silently. Parse and execution errors are logged with their message and swallowed, so data
     * preparation goes on after a failing script.
     */
    private void runScript(final String scriptName) {

        ScriptEntry script = (ScriptEntry) report.getScripts().get(scriptName);

        if (script == null) {
            return;
        }

        // One buffer is reused for every log entry here, and setLength(0) after each log call
        // keeps an entry from being repeated in the next one.
        StringBuffer sbNemo = new StringBuffer();

        // Debug markers are logged only when a log id is set and debug mode is on; unlike errors,
        // they are never printed to standard output.
        if (!"".equals(this.viewer.logId)) {
            if (viewer.isDebug)
            {
                sbNemo.append(ReportLogger.format(this.viewer.logId,
                        "UBIVIEWLIB")).append(
                        "[I]" + this.viewer.logPrefix
                                + "[EXECUTE SCRIPT] > START").append(lineSeparator);
                sbNemo.append(ReportLogger.format(this.viewer.logId,
                        "UBIVIEWLIB")).append(
                        "[I]" + this.viewer.logPrefix + "[EXECUTE SCRIPT] > TYPE : "
                                + scriptName);

                ReportLogger.log(sbNemo);
                sbNemo.setLength(0);
            }
        }

        // The parser gets the script text with a newline and an empty block comment appended;
        // CompilationUnit parses it and execute then runs it against the report.
        ScriptParser parser = new ScriptParser(report, script.getScript()
                + "\n/**/");
        try {
            parser.CompilationUnit();
            parser.execute();
        } catch (Exception e) {

            // With no log id the error message goes to standard output; otherwise it goes to
            // ReportLogger.
            if ("".equals(this.viewer.logId)) {
                System.out.println(e.getMessage());
            } else {
                sbNemo.append(ReportLogger.format(this.viewer.logId,
                        "UBIVIEWLIB")).append(
                        "[I]" + this.viewer.logPrefix
                                + "[EXECUTE SCRIPT] > EXCEPTION : "
                                + e.getMessage());
                ReportLogger.log(sbNemo);
                sbNemo.setLength(0);
            }

        }

        if (!"".equals(this.viewer.logId)) {
            if (viewer.isDebug)
            {
                sbNemo.append(ReportLogger.format(this.viewer.logId,
                        "UBIVIEWLIB")).append(
                        "[I]" + this.viewer.logPrefix
                                + "[EXECUTE SCRIPT] > END");
                ReportLogger.log(sbNemo);
                sbNemo.setLength(0);
            }
        }

    }

    /**
     * Loads the report's data in a fixed order: the sqlPre script, then the data connector given
     * the renderer's table names followed by the parameter argument names, then the sqlPost
     * script, then the renderer's own preparation. Because sqlPre runs before the names are
     * gathered, anything it changes in the report is in place when the connector is set up;
     * sqlPost runs after setData and before prepare.
     */
    private void prepareData() {
        runScript("sqlPre");

        // The name list starts with the renderer's tables, and parameter names are appended as
        // they are, with no check for names already present.
        Vector names = new Vector();
        report.getRenderer().listTables(names);

        Vector params = report.getParameters().getArgNames();
        for (int i = 0; i < params.size(); i++) {
            names.addElement(params.elementAt(i));
        }

        DataConnector conn = new DataConnector();
        conn.setData(report, names);

        runScript("sqlPost");

        report.getRenderer().prepare(report);
    }


    /**
     * Paginates the prepared report by drawing each page onto a local image, counting pages until
     * report.formFlag turns true. Along the way it records the page where each new group of
     * section 1 begins and that group's title in report.pageStarts and report.pageNames. It also
     * builds report.pageBreaks, a run-length record of which pages continue into the next. It ends
     * by storing the count in totalPages and report.pageCount.
     */
    private void calcPageCount() {

        StringBuffer sbNemo = new StringBuffer();

        if (!"".equals(this.viewer.logId)) {
            if (this.viewer.isDebug)
            {
                sbNemo.append(ReportLogger.format(this.viewer.logId,
                        "UBIVIEWLIB")).append(
                        "[I]" + this.viewer.logPrefix + "[CALC PAGE] > START");
                ReportLogger.log(sbNemo);
                sbNemo.setLength(0);
            }
        }

        // Counting restarts at page 1 and earlier break runs are dropped; pageStarts and pageNames
        // are only created when missing, so they keep entries added by earlier runs.
        pageIndex = 0;
        report.currentPage = 0;
        report.pageCount = 0;
        report.pageBreaks = new int[0];

        int pageContinueCount = 0;
        // Last seen sub-index of section 1; starting from 0, the first page records a start only
        // if its sub-index is non-zero.
        int groupCounter = 0;

        if (report.pageStarts == null) {
            report.pageStarts = new ArrayList();
        }

        if (report.pageNames == null) {
            report.pageNames = new ArrayList();
        }

        // The layout is refreshed and formFlag cleared before the loop; if formFlag were left true
        // from an earlier pass, the loop would not run at all.
        report.getRenderer().refreshLayout(report);
        report.formFlag = false;

        // A 10 by 10 RGB image supplies the Graphics2D for the drawing pass; the image is local
        // and dropped when the method returns, so nothing drawn here is shown.
        Graphics2D g2d = (Graphics2D) new BufferedImage(10, 10,
                BufferedImage.TYPE_INT_RGB).getGraphics();

        if (this.viewer.isDebug)
        {
            if ("".equals(this.viewer.logId)) {
                System.out.println("calcPage() : " + report.formFlag);
            } else {
                sbNemo.append(ReportLogger.format(this.viewer.logId,
                        "UBIVIEWLIB")).append(
                        "[I]" + this.viewer.logPrefix
                                + "[CALC PAGE][DRAW PAGE] > START").append(lineSeparator);
                sbNemo.append(ReportLogger.format(this.viewer.logId,
                        "UBIVIEWLIB")).append(
                        "[I]" + this.viewer.logPrefix
                                + "[CALC PAGE][DRAW PAGE] > FORM FLAG : "
                                + report.formFlag);
                ReportLogger.log(sbNemo);
                sbNemo.setLength(0);
            }
        }

        // The loop ends only once report.formFlag becomes true; nothing in this method sets it, so
        // ending rests on the drawing done inside the loop.
        while (!report.formFlag) {
            pageIndex++;
            report.currentPage = pageIndex;

            // A change in section 1's sub-index marks a new group: the current page becomes its
            // start, and its title is the section label for sub-index 1 or else the title of group
            // sub-index minus 2, so sub-index 3 reads group 1.
            if (groupCounter != report.getRenderer().getSection(1).getSubIndex()) {
                groupCounter = report.getRenderer().getSection(
                        1).getSubIndex();
                report.pageStarts.add(new Integer(report.currentPage));

                String title = "";
                if (groupCounter == 1) {
                    title = report.getRenderer().getSection(
                            1).getLabel();
                } else {
                    title = report.getRenderer().getSection(
                            1).getGroup(groupCounter - 2)
                            .getTitle();
                }

                report.pageNames.add(title);

            }

            // Each page gets a fresh variable table, so values set while drawing one page do not
            // carry into the next.
            report.pageVars = new Hashtable();
            if ("".equals(this.viewer.logId)) {
                if (viewer.isDebug) {
                    System.out.println("drawPage() Start : " + pageIndex);
                }
            }

            // report.currentPage was set just above, so this drawing pass works on page pageIndex
            // at the current scale.
            report.getRenderer().drawPage(report, g2d , 0, false, scale, 0, 0);
            if (viewer.isDebug) {
                if ("".equals(this.viewer.logId)) {
                    System.out.println("drawPage() End : " + pageIndex);
                } else {
                    if (viewer.isSvgOutput == true) {
                        sbNemo.append(
                                ReportLogger
                                        .format(this.viewer.logId,
                                                "UBIVIEWLIB"))
                                .append(
                                        "[I]"
                                                + this.viewer.logPrefix
                                                + "[CALC PAGE][DRAW PAGE] > PAGE : "
                                                + pageIndex);

                        ReportLogger.log(sbNemo);
                        sbNemo.setLength(0);
                    }
                }
            }


            // A positive break entry counts pages joined by continuation, a negative one counts single pages in a row
            if (report.pageContinues) {
                // A continuing page only lengthens the open run; nothing is written to the array
                // until the run closes.
                pageContinueCount += 1;
            } else if (pageContinueCount > 0 && !report.pageContinues) {
                // The first page that does not continue closes the run and is counted in it: if
                // pages 3 and 4 continue and page 5 does not, the entry is 3.
                pageContinueCount += 1;

                int[] oldBreaks = report.pageBreaks;
                report.pageBreaks = new int[oldBreaks.length + 1];
                System.arraycopy(oldBreaks, 0, report.pageBreaks, 0,
                        oldBreaks.length);
                report.pageBreaks[oldBreaks.length] = pageContinueCount;
                pageContinueCount = 0;
            } else {
                // A single page opens a new -1 entry when the array is empty or the last entry is
                // a joined run; otherwise it lengthens the current single-page run, so -1 becomes
                // -2. With pages 1 and 2 single, 3 to 5 joined and 6 single, the array ends as
                // {-2, 3, -1}.
                if (report.pageBreaks.length == 0
                        || report.pageBreaks[report.pageBreaks.length - 1] > 0) {
                    int[] oldBreaks = report.pageBreaks;
                    report.pageBreaks = new int[oldBreaks.length + 1];
                    System.arraycopy(oldBreaks, 0, report.pageBreaks, 0,
                            oldBreaks.length);
                    report.pageBreaks[oldBreaks.length] = -1;
                } else {
                    int thePageBreak = report.pageBreaks[report.pageBreaks.length - 1];
                    thePageBreak -= 1;
                    report.pageBreaks[report.pageBreaks.length - 1] = thePageBreak;
                }
            }
        }

        if (this.viewer.isDebug) {
            if (!"".equals(this.viewer.logId)) {
                sbNemo.append(ReportLogger.format(this.viewer.logId,
                        "UBIVIEWLIB")).append(
                        "[I]" + this.viewer.logPrefix
                                + "[CALC PAGE][DRAW PAGE] > END");
                ReportLogger.log(sbNemo);
                sbNemo.setLength(0);
            }
        }
        // The total counts every drawn page, joined or not, so the {-2, 3, -1} example gives 6.
        this.totalPages = pageIndex;
        report.pageCount = totalPages;

        if (this.viewer.isDebug) {
            if ("".equals(this.viewer.logId)) {
                System.out.println("calcPage() END : " + this.totalPages);
            } else {
                sbNemo.append(ReportLogger.format(this.viewer.logId,
                        "UBIVIEWLIB")).append(
                        "[I]" + this.viewer.logPrefix
                                + "[CALC PAGE] > TOTALPAGE : " + this.totalPages)
                        .append(lineSeparator);
                sbNemo.append(ReportLogger.format(this.viewer.logId,
                        "UBIVIEWLIB")).append(
                        "[I]" + this.viewer.logPrefix + "[CALC PAGE] > END");
                ReportLogger.log(sbNemo);
                sbNemo.setLength(0);
            }
        }

    }


    /**
     * Fills the size fields before an export. With a URF document loaded they come from the
     * document, times scale, and the report's page setup is then updated with the margins,
     * printable sizes worked out here, and the document's header and footer text. Otherwise they
     * come from the report's own page setup through loadFormPageSetup.
     */
    private void loadPageSetup() {

        if (viewer.isURF && viewer.document != null) {

            leftMargin = viewer.document.getLeftMargin() * scale;
            topMargin = viewer.document.getTopMargin() * scale;
            pageHeight = viewer.document.getPageHeight() * scale;
            pageWidth = viewer.document.getPageWidth() * scale;
            bottomMargin = viewer.document.getBottomMargin() * scale;
            rightMargin = viewer.document.getRightMargin() * scale;
            sourceName = viewer.document.getSourceName();
            report.getPageSetup().setLeftMargin(leftMargin);
            report.getPageSetup().setTopMargin(topMargin);
            report.getPageSetup().setPageHeight(pageHeight - bottomMargin - leftMargin);
            report.getPageSetup()
                    .setPageWidth(pageWidth - rightMargin - topMargin);

            report.getPageSetup().setHeaderText(viewer.document.getHeaderText());
            report.getPageSetup().setFooterText(viewer.document.getFooterText());

        } else {

            loadFormPageSetup(report.getPageSetup(), scale);
        }

    }

    /**
     * Reads the form's page setup, times factor. As for a document, the fields hold what the
     * writers take in their order: page width, page height, printable width and height
     * (pageHeight, pageWidth, bottomMargin, rightMargin), then the left and top margins.
     */
    private void loadFormPageSetup(PageSetup ps, double factor) {
        leftMargin = ps.getLeftMargin() * factor;
        topMargin = ps.getTopMargin() * factor;
        pageHeight = ps.getPageWidth() * factor;
        pageWidth = ps.getPageHeight() * factor;
        // The printable sizes are worked out here, not read: the page dimension minus the margins
        // on its two sides. A page width of 595 with left 30 and right 25 at factor 1 gives 540.
        bottomMargin = pageHeight - leftMargin - ps.getRightMargin() * factor;
        rightMargin = pageWidth - topMargin - ps.getBottomMargin() * factor;
        sourceName = ps.getSourceName();
    }

    /**
     * Builds a URF document for the whole report in memory: it prepares the data, paginates, reads
     * the form setup at factor 1, then lets a URF exporter covering pages 1 to totalPages produce
     * the document, which is given the form's source name. Any exception is logged or printed and
     * null is returned, so callers must check the result.
     */
    public final UbiDocument makeDocument2(ReportContext report) {

        UbiDocument document = null;

        try {
            this.report = report;
            this.resetPageCount();
            this.prepareData();
            this.calcPageCount();
            exportFormat = "URF";

            // Factor 1 is used rather than scale, so the document keeps form units whatever scale
            // an earlier export left behind.
            this.loadFormPageSetup(this.report.getPageSetup(), 1);

            // 17 is the exportType that createWriter gives the URF formats; it is set before the
            // layout refresh and before the exporter is built.
            this.report.exportType = 17;
            this.report.getRenderer().refreshLayout(this.report);
            UrfStreamExporter urfExpt = new UrfStreamExporter(this.viewer,
                    this.frame, this.report, 1, this.totalPages, this.pageHeight,
                    this.pageWidth, this.bottomMargin, this.rightMargin,
                    this.leftMargin, this.topMargin, this.scale,
                    this.exportFormat);

            document = urfExpt.makeDocument();

            document.setSourceName(this.sourceName);
        } catch (Exception ex) {

            if ("".equals(this.viewer.logId)) {
                ex.printStackTrace();
            } else {
                StringBuffer sbNemo = new StringBuffer();

                sbNemo.append(ReportLogger.format(this.viewer.logId,
                        "UBIVIEWLIB")).append(
                        "[I]" + this.viewer.logPrefix
                                + "[MAKE DOCUMENT] > EXCEPTION : "
                                + ex.getMessage());

                ReportLogger.log(sbNemo);
                sbNemo.setLength(0);
            }

        }

        return document;

    }

    /**
     * Writes the report as URF to a file for the given page range. pageIterMod is added to this
     * report's page count, both in the companion file and in the return value, so a caller can
     * pass the returned total as pageIterMod for the next report. The return is computed even
     * after a caught exception, from whatever totalPages then holds.
     */
    public final int makeStreamDocument(ReportContext report, int startPage, int endPage, int pageIterMod) {
        StringBuffer sbNemo = new StringBuffer();
        try {
            this.report = report;
            this.resetPageCount();
            this.prepareData();
            this.calcPageCount();
            exportFormat = "URF";

            this.loadFormPageSetup(this.report.getPageSetup(), 1);

            this.report.exportType = 17;
            this.report.getRenderer().refreshLayout(this.report);

            UrfStreamExporter urfExpt = new UrfStreamExporter(this.viewer,
                    this.frame, this.report, 1, this.totalPages, this.pageHeight,
                    this.pageWidth, this.bottomMargin, this.rightMargin,
                    this.leftMargin, this.topMargin, this.scale, this.viewer.exportFormat);

            urfExpt.writeUrfFile(report, startPage, endPage, pageIterMod);

            // The companion file is touched only when the viewer's format has no letter G, in
            // either case, and startPage is positive.
            if ((this.viewer.exportFormat).toUpperCase().indexOf('G') == -1) {

                if (startPage > 0) {

                    // Update the pagecount attribute in the companion XML file
                    String fileName = viewer.exportFileName;
                    // The companion file sits beside the export file with the last extension
                    // replaced, so out/report.urf becomes out/report.xml.
                    fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".xml";
                    // The count is written in quotes: with 10 pages before this report and 5 in
                    // it, the value is "15".
                    String strMpKey = "\"" + (pageIterMod + this.totalPages) + "\"";

                    String strPageCount = "pagecount=" + StringUtil.rpad(strMpKey, 20);
                    RandomAccessFile mpRaf = null;

                    if (fileName != null && !"".equals(fileName)) {
                        try {
                            mpRaf = new RandomAccessFile(fileName, "rw");
                            // The first line is skipped and the offset of the second is kept;
                            // seeking to that offset plus the position of pagecount= in the line
                            // puts the file pointer on the attribute.
                            mpRaf.readLine();
                            long sPosition = mpRaf.getFilePointer();
                            String pagecount = mpRaf.readLine();
                            int posMcount = pagecount.indexOf("pagecount=");
                            mpRaf.seek(sPosition + posMcount);
                            // Exactly 20 bytes are overwritten in place: the 10 characters of
                            // pagecount= and the first 10 of the padded, quoted count, so the
                            // bytes after that slot keep their positions.
                            mpRaf.write(strPageCount.getBytes(), 0, 20);

                        } catch (Exception e) {
                            if ("".equals(this.viewer.logId)) {
                                System.out.println(
                                        "[MultiReport]pagecount update error!");
                            } else {
                                sbNemo.append(
                                        ReportLogger.format(
                                                this.viewer.logId,
                                                "UBIVIEWLIB"))
                                        .append("[I]" + this.viewer.logPrefix
                                                + "[MAKE STREAM_DOCUMENT] > EXCEPTION : ["
                                                + "MultiReport]pagecount update error! - "
                                                + e.getMessage());
                                ReportLogger.log(sbNemo);
                                sbNemo.setLength(0);
                            }

                        } finally {

                            // The file is closed in every case; a failure on close is only
                            // printed.
                            if (mpRaf != null) {
                                try {
                                    mpRaf.close();
                                } catch (IOException ex1) {
                                    ex1.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {

            if ("".equals(this.viewer.logId)) {
                ex.printStackTrace();
            } else {
                sbNemo.append(ReportLogger.format(this.viewer.logId,
                        "UBIVIEWLIB")).append(
                        "[I]" + this.viewer.logPrefix
                                + "[MAKE STREAM_DOCUMENT] > EXCEPTION : "
                                + ex.getMessage());
                ReportLogger.log(sbNemo);

                sbNemo.setLength(0);
            }
        }
        return pageIterMod + totalPages;
    }

    /**
     * Exports every counted page, 1 to totalPages, so totalPages must already be set by
     * calcPageCount or from the viewer's document. Scale is reset to 1 before the size fields are
     * loaded, so they come out unscaled.
     */
    public final void exportAllPages(int locationCode, String format, String name) throws DocumentException, IOException, InterruptedException {

        this.scale = 1;

        int[] pages = new int[2];
        pages[0] = 1;
        pages[1] = this.totalPages;

        this.exportFormat = format;
        this.firstPage = pages[0];
        this.lastPage = pages[1];

        loadPageSetup();

        finishExport();


    }

    /**
     * Same as exportAllPages but for the caller's start to end range, 1-based and inclusive; the
     * range is passed on as given, and only the Excel, Text and Excel_xml branches of createWriter
     * convert it.
     */
    public final void exportPages(int start, int end, String format, String name) throws DocumentException, IOException, InterruptedException {

        this.scale = 1;
        int[] pages = new int[2];
        pages[0] = start;
        pages[1] = end;

        this.exportFormat = format;
        this.firstPage = pages[0];
        this.lastPage = pages[1];

        loadPageSetup();

        finishExport();
    }

    /**
     * Calls startExportWithType with the type "D"; the type reaches the export methods only as
     * their name argument.
     */
    public final void startExport(ReportContext rpt, int locationCode, String format) throws DocumentException, IOException, InterruptedException {

        startExportWithType(rpt, locationCode, format, "D");

    }

    /**
     * Exports a clone of rpt in the given format. While it runs, the clone is set as
     * viewer.reportForm, so code that reads the viewer's report during the export sees the copy
     * being paginated. With a URF document loaded, the page count comes from the document and no
     * data is loaded; otherwise data is prepared and pages are counted first. Errors are logged or
     * printed and then rethrown.
     */
    public final void startExportWithType(ReportContext rpt, int locationCode, String format, String type) throws DocumentException, IOException, InterruptedException {

        StringBuffer sbNemo = new StringBuffer();
        try {
            // Page fields that this class later resets, such as pageCount and pageBreaks, are set
            // on the copy rather than on rpt.
            report = (ReportContext) rpt.clone();

            ReportContext tempRef = this.viewer.reportForm;
            this.viewer.reportForm = this.report;

            if (this.viewer.isURF && this.viewer.document != null) {

                // Both totalPages and report.pageCount take the document's counter, since
                // calcPageCount is skipped on this path.
                totalPages = report.pageCount = this.viewer.document.getPageCounter();

                // The viewer's range is used only when both ends are positive; otherwise every
                // page is exported, with the document's current page passed as locationCode.
                if (this.viewer.exportPageFrom > 0 && this.viewer.exportPageTo > 0) {
                    exportPages(this.viewer.exportPageFrom, this.viewer.exportPageTo, format, type);
                } else {
                    exportAllPages(this.viewer.document.getCurrentPage(), format, type);
                }
            } else {

                // URFIPA without exportAll skips loading and paginating, reusing the page count
                // already held.
                if (!format.equalsIgnoreCase("URFIPA") || (format.equalsIgnoreCase("URFIPA") && this.viewer.exportAll)) {
                    if ("".equals(this.viewer.logId)) {
                        if (this.viewer.isDebug) {
                            System.out.println("initPrint()");
                        }
                    }


                    resetPageCount();

                    if ("".equals(this.viewer.logId)) {
                        if (this.viewer.isDebug) {
                            System.out.println("setData()");
                        }
                    }

                    prepareData();

                    if ("".equals(this.viewer.logId)) {
                        if (this.viewer.isDebug) {
                            System.out.println("setData() END");
                        }
                    }

                    // HTML_NO raises the renderer's page limit before pages are counted, so the
                    // higher limit applies during calcPageCount.
                    if (format.equalsIgnoreCase("HTML_NO")) {
                        report.getRenderer().setPageLimit(90000000);
                    }

                    if ("".equals(this.viewer.logId)) {
                        if (this.viewer.isDebug) {
                            System.out.println("calcPage()");
                        }
                    }

                    calcPageCount();

                    if ("".equals(this.viewer.logId)) {
                        if (this.viewer.isDebug) {
                            System.out.println("calcPage() END");
                        }
                    }

                }

                exportAllPages(locationCode, format, type);
            }

            // The viewer's report is restored afterwards, except for URFIPA with exportAll, where
            // the clone stays in place.
            if (!format.equalsIgnoreCase("URFIPA") ||
                    (format.equalsIgnoreCase("URFIPA")
                            && !this.viewer.exportAll)) {
                // The restore sits inside the try, so when the export throws, the clone stays in
                // viewer.reportForm.
                this.viewer.reportForm = tempRef;
            }


        } catch (Exception ex1) {
            if ("".equals(this.viewer.logId)) {
                System.out.println(ex1.getMessage());
            } else {
                sbNemo.append(ReportLogger.format(this.viewer.logId,
                        "UBIVIEWLIB")).append(
                        "[I]" + this.viewer.logPrefix
                                + "[START EXPORT] > EXCEPTION : "
                                + ex1.getMessage());
                ReportLogger.log(sbNemo);
                sbNemo.setLength(0);
            }

            // The original exception is rethrown after logging, so callers still see the failure.
            throw ex1;
        }
    }

    /**
     * Builds and runs the writer, then calls the viewer's exportEndFile with the type and page
     * range, for every type except 17, the URF branch. The layout is refreshed first only for
     * non-URF viewers. Because createWriter may rewrite firstPage and lastPage, exportEndFile gets
     * the range after that rewrite.
     */
    private void finishExport() throws DocumentException, IOException, InterruptedException {

        if (!this.viewer.isURF) {
            report.getRenderer().refreshLayout(report);
        }

        createWriter();
        if (report.exportType != 17) {
            viewer.exportEndFile(report.exportType, viewer.exportFileName, firstPage, lastPage);
        }

    }


    /**
     * Maps exportFormat to a writer and a report.exportType, adjusting the size fields and page
     * range for some formats, then runs the writer's export. Every writer gets the same argument
     * list except ExcelWriter, which also takes adjustPage. Branches are tried in order and the
     * first matching name wins; Excel_xml and Excel_xml_no are compared with case, all other names
     * without.
     */
    public final void createWriter() throws DocumentException, IOException, InterruptedException {

        // The previous writer is kept only for URFIPA without exportAll; every other format starts
        // without one.
        if (!this.exportFormat.equalsIgnoreCase("URFIPA")) {
            writer = null;
        }

        if (this.exportFormat.equalsIgnoreCase("URFIPA") && this.viewer.exportAll) {
            writer = null;
        }

        // Image, PDF, Hwp, Hml, Pptx, Docx and Rtf pass the fields and range through unchanged and
        // differ only in writer and exportType.
        if (this.exportFormat.equalsIgnoreCase("Image")) {
            this.report.exportType = 2;

            writer = new ReportPreview(this.viewer, this.frame, this.report,
                    this.firstPage, this.lastPage, this.pageHeight,
                    this.pageWidth, this.bottomMargin, this.rightMargin,
                    this.leftMargin, this.topMargin, this.scale,
                    this.exportFormat);
        } else if (this.exportFormat.equalsIgnoreCase("PDF")) {
            this.report.exportType = 3;

            writer = new PdfPage(this.viewer, this.frame, this.report,
                    this.firstPage, this.lastPage, this.pageHeight,
                    this.pageWidth, this.bottomMargin, this.rightMargin,
                    this.leftMargin, this.topMargin, this.scale,
                    this.exportFormat);



        } else if (this.exportFormat.equalsIgnoreCase("Hwp")) {
            this.report.exportType = 19;

            writer = new HwpReportViewer(this.viewer, this.frame, this.report,
                    this.firstPage, this.lastPage, this.pageHeight,
                    this.pageWidth, this.bottomMargin, this.rightMargin,
                    this.leftMargin, this.topMargin, this.scale,
                    this.exportFormat);
        } else if (this.exportFormat.equalsIgnoreCase("Hml")) {
            this.report.exportType = 24;

            writer = new DataExport(this.viewer, this.frame, this.report,
                    this.firstPage, this.lastPage, this.pageHeight,
                    this.pageWidth, this.bottomMargin, this.rightMargin,
                    this.leftMargin, this.topMargin, this.scale,
                    this.exportFormat);

        } else if (this.exportFormat.equalsIgnoreCase("Pptx")) {
            this.report.exportType = 23;

            writer = new PptxPage(this.viewer, this.frame, this.report,
                    this.firstPage, this.lastPage, this.pageHeight,
                    this.pageWidth, this.bottomMargin, this.rightMargin,
                    this.leftMargin, this.topMargin, this.scale,
                    this.exportFormat);

        } else if (this.exportFormat.equalsIgnoreCase("Docx")) {
            this.report.exportType = 25;


            writer = new DocxTask(this.viewer, this.frame, this.report,
                    this.firstPage, this.lastPage, this.pageHeight,
                    this.pageWidth, this.bottomMargin, this.rightMargin,
                    this.leftMargin, this.topMargin, this.scale,
                    this.exportFormat);
        } else if (this.exportFormat.equalsIgnoreCase("Rtf")) {
            this.report.exportType = 22;

            writer = new RtfExport(this.viewer, this.frame, this.report,
                    this.firstPage, this.lastPage, this.pageHeight,
                    this.pageWidth, this.bottomMargin, this.rightMargin,
                    this.leftMargin, this.topMargin, this.scale,
                    this.exportFormat);
        } else if (this.exportFormat.equalsIgnoreCase("Excel")) {
            // For Excel on a non-URF viewer, rendered pages map to output pages: the first size
            // field grows by the longest joined run, crosstabs are widened to match, and both
            // range ends are converted with countPagesUpTo. With breaks {-2, 3, -1} and range 1 to
            // 6, the field triples and the range becomes 1 to 4.
            this.report.exportType = 4;
            if (!viewer.isURF) {

                int multiple = maxSpan(report.pageBreaks);


                if (multiple > 1) {
                    pageHeight = pageHeight * multiple;

                    scaleCrossTabs(this.report, pageHeight);
                }
                firstPage = countPagesUpTo(this.firstPage,
                        this.report.pageBreaks);

                lastPage = countPagesUpTo(this.lastPage,
                        this.report.pageBreaks);

            }

            writer = new ExcelWriter(this.viewer, this.frame, this.report,
                    this.firstPage, this.lastPage, this.pageHeight,
                    this.pageWidth, this.bottomMargin, this.rightMargin,
                    this.leftMargin, this.topMargin, this.scale,
                    this.exportFormat, this.adjustPage);
        } else if ((this.exportFormat.equalsIgnoreCase(
                "EXCEL_NO") || this.exportFormat.equalsIgnoreCase("Excel_NO_FOR") ||
                this.exportFormat.equalsIgnoreCase(
                        "EXCEL_NO_OMIT")) || this.exportFormat.equalsIgnoreCase("EXCEL_NO_OMIT_FOR")) {
            // The Excel _NO variants start with exportType 5, and three names override it; names
            // match without case, so Excel_NO_FOR and EXCEL_NO_FOR both give 6.
            this.report.exportType = 5;

            if (this.exportFormat.equalsIgnoreCase("Excel_NO_FOR")) {
                this.report.exportType = 6;
            } else if (this.exportFormat.equalsIgnoreCase("EXCEL_NO_OMIT")) {
                this.report.exportType = 10;
            } else if (this.exportFormat.equalsIgnoreCase("EXCEL_NO_OMIT_FOR")) {
                this.report.exportType = 11;
            }

            // Sizes are scaled to cover the whole report: the second size field by the number of
            // output pages, the first by the longest run, and the range always runs from 1 to the
            // value adjustAndCount returns. With pageCount 6 and breaks {-2, 3, -1}, the factors
            // are 4 and 3.
            int multiple = maxSpan(report.pageBreaks);
            int printedWidth = countPagesUpTo(report.pageCount,
                    report.pageBreaks);


            pageWidth = pageWidth * printedWidth;
            pageHeight = pageHeight * multiple;
            lastPage = adjustAndCount(this.report, pageHeight, pageWidth);

            writer = new ExcelWriter(this.viewer, this.frame, this.report, 1,
                    this.lastPage, this.pageHeight, this.pageWidth,
                    this.bottomMargin, this.rightMargin, this.leftMargin,
                    this.topMargin, this.scale, this.exportFormat,
                    this.adjustPage);
        } else if (exportFormat.equalsIgnoreCase("Text")) {
            // Text uses the Excel page mapping but applies it whether or not the viewer is URF.
            this.report.exportType = 7;

            int multiple = maxSpan(report.pageBreaks);

            if (multiple > 1) {
                pageHeight = pageHeight * multiple;

                scaleCrossTabs(this.report, pageHeight);


            }


            firstPage = countPagesUpTo(this.firstPage,
                    this.report.pageBreaks);

            lastPage = countPagesUpTo(this.lastPage,
                    this.report.pageBreaks);





            writer = new TextExport(this.viewer, this.frame, this.report,
                    this.firstPage, this.lastPage, this.pageHeight,
                    this.pageWidth, this.bottomMargin, this.rightMargin,
                    this.leftMargin, this.topMargin, this.scale,
                    this.exportFormat);
        } else if ((exportFormat.equalsIgnoreCase(
                "EXCEL_TEXT_NO") || exportFormat.equalsIgnoreCase("EXCEL_TEXT_NO_OMIT") ||
                exportFormat.equalsIgnoreCase("TEXT_NO")) || exportFormat.equalsIgnoreCase("TEXT_NO_OMIT")) {
            // Shares the whole-report sizing of the Excel _NO formats; exportType starts at 13 and
            // three names override it.
            this.report.exportType = 13;

            if (exportFormat.equalsIgnoreCase("EXCEL_TEXT_NO_OMIT")) {
                this.report.exportType = 14;
            } else if (exportFormat.equalsIgnoreCase("TEXT_NO")) {
                this.report.exportType = 8;
            } else if (exportFormat.equalsIgnoreCase("TEXT_NO_OMIT")) {
                this.report.exportType = 16;
            }
            int multiple = maxSpan(report.pageBreaks);
            int printedWidth = countPagesUpTo(report.pageCount,
                    report.pageBreaks);

            pageWidth = pageWidth * printedWidth;
            pageHeight = pageHeight * multiple;
            lastPage = adjustAndCount(this.report, pageHeight, pageWidth);


            writer = new TextExport(this.viewer, this.frame, this.report, 1,
                    this.lastPage, this.pageHeight, this.pageWidth,
                    this.bottomMargin, this.rightMargin, this.leftMargin,
                    this.topMargin, this.scale, this.exportFormat);
        } else if ((exportFormat.equalsIgnoreCase(
                "EXCEL_DATA") || this.exportFormat.equalsIgnoreCase("TEXT_DATA")) || this.exportFormat.equalsIgnoreCase(
                "DATA")) {
            // Data formats drop layout: the range is fixed to one page and every size and margin
            // is zeroed. TEXT_DATA and DATA are both renamed TEXT_DATA with type 9, so the writer
            // sees one name for both; EXCEL_DATA keeps 15.
            this.report.exportType = 15;
            if (this.exportFormat.equalsIgnoreCase("TEXT_DATA") || this.exportFormat.equalsIgnoreCase("DATA")) {
                this.exportFormat = "TEXT_DATA";
                this.report.exportType = 9;
            }
            this.lastPage = 1;
            this.pageHeight = 0;
            this.pageWidth = 0;
            this.bottomMargin = 0;
            this.rightMargin = 0;
            this.leftMargin = 0;
            this.topMargin = 0;

            writer = new TextExport(this.viewer, this.frame, this.report, 1,
                    this.lastPage, this.pageHeight, this.pageWidth,
                    this.bottomMargin, this.rightMargin, this.leftMargin,
                    this.topMargin, this.scale, this.exportFormat);
        } else if (this.exportFormat.equalsIgnoreCase("URF") ||
                this.exportFormat.equalsIgnoreCase("URFI") ||
                this.exportFormat.equalsIgnoreCase("URFP") ||
                this.exportFormat.equalsIgnoreCase("URFIP") ||

                this.exportFormat.equalsIgnoreCase("URFA") ||
                this.exportFormat.equalsIgnoreCase("URFIA") ||
                this.exportFormat.equalsIgnoreCase("URFPA") ||
                this.exportFormat.equalsIgnoreCase("URFIPA") ||
                this.exportFormat.equalsIgnoreCase("URFIGA") ||
                this.exportFormat.equalsIgnoreCase("URFIPGA")

                || this.exportFormat.equalsIgnoreCase("URFDRM") || this.exportFormat.equalsIgnoreCase("URFMARKANY")) {
            // finishExport checks type 17 to skip exportEndFile for these formats.
            this.report.exportType = 17;

            writer = new UrfStreamExporter(this.viewer, this.frame,
                    this.report, this.firstPage, this.lastPage,
                    this.pageHeight, this.pageWidth, this.bottomMargin,
                    this.rightMargin, this.leftMargin, this.topMargin,
                    this.scale, this.exportFormat);
        } else if (exportFormat.equalsIgnoreCase("HTML")) {
            this.report.exportType = 20;
            writer = new HtmlWriter(this.viewer, this.frame, this.report,
                    this.firstPage, this.lastPage, this.pageHeight,
                    this.pageWidth, this.bottomMargin, this.rightMargin,
                    this.leftMargin, this.topMargin, this.scale,
                    this.exportFormat);
        } else if (exportFormat.equalsIgnoreCase(
                "HTML_NO") || exportFormat.equalsIgnoreCase("HTML_HANDY")) {
            // HTML_NO and HTML_HANDY share type 21 and keep the page range unchanged, unlike the
            // Excel and Text _NO formats.
            this.report.exportType = 21;
            writer = new HtmlWriter(this.viewer, this.frame, this.report,
                    this.firstPage, this.lastPage, this.pageHeight,
                    this.pageWidth, this.bottomMargin, this.rightMargin,
                    this.leftMargin, this.topMargin, this.scale,
                    this.exportFormat);
        } else if (exportFormat.equals("Excel_xml")) {
            this.report.exportType = 26;

            // Same page mapping as the Excel branch, again only for non-URF viewers.
            if (!viewer.isURF) {
                int multiple = maxSpan(report.pageBreaks);

                if (multiple > 1) {
                    pageHeight = pageHeight * multiple;
                    scaleCrossTabs(this.report, pageHeight);
                }

                firstPage = countPagesUpTo(this.firstPage,
                        this.report.pageBreaks);

                lastPage = countPagesUpTo(this.lastPage,
                        this.report.pageBreaks);

            }
            writer =
                    new XlsxTask(this.viewer, this.frame, this.report,
                            this.firstPage, this.lastPage, this.pageHeight,
                            this.pageWidth, this.bottomMargin, this.rightMargin,
                            this.leftMargin, this.topMargin, this.scale,
                            this.exportFormat);
        } else if (exportFormat.equals("Excel_xml_no") || exportFormat.equalsIgnoreCase("Excel_xml_no_omit")) {
            // Same whole-report sizing as the Excel _NO formats, but here the writer starts at
            // firstPage rather than 1.
            this.report.exportType = 27;
            if (exportFormat.equalsIgnoreCase("Excel_xml_no_omit")) {
                this.report.exportType = 28;
            }

            int multiple = maxSpan(report.pageBreaks);
            int printedWidth = countPagesUpTo(report.pageCount,
                    report.pageBreaks);

            pageWidth = pageWidth * printedWidth;
            pageHeight = pageHeight * multiple;
            lastPage = adjustAndCount(this.report, pageHeight, pageWidth);
            writer =
                    new XlsxTask(this.viewer, this.frame, this.report, this.firstPage,
                            this.lastPage, this.pageHeight, this.pageWidth,
                            this.bottomMargin, this.rightMargin, this.leftMargin,
                            this.topMargin, this.scale, this.exportFormat);
        }


        writer.export();

    }


    // Counts output pages up to the given page: a positive break entry is one page, a negative entry -n is n pages
    public static final int countPagesUpTo(int biggerThan,
                                           int[] multiple) {
        // Walks the entries, adding each run's rendered pages to tempCounter, and stops in the run
        // that holds the given page; theCount keeps the rendered pages before that run, so inside
        // a single-page run the count stops exactly at the page. For {-2, 3, -1}, page 1 gives 1,
        // page 4 gives 3, page 6 gives 4, and any page past the end gives the full 4; an empty
        // array gives 0.
        int ret = 0;
        int tempCounter = 0;
        int theCount = 0;

        for (int i = 0; i < multiple.length; i++) {
            if (multiple[i] < 0) {
                tempCounter += -multiple[i];
            } else {
                ret++;
                tempCounter += multiple[i];
            }

            if (biggerThan > tempCounter) {
                theCount = tempCounter;

                if (multiple[i] < 0) {
                    ret += -multiple[i];
                }
            } else {

                if (multiple[i] < 0) {
                    ret += biggerThan - theCount;
                }
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the longest joined run in a break array, at least 1; negative single-page entries
     * never raise it. {-2, 3, -1} gives 3, and an empty array gives 1.
     */
    public static final int maxSpan(int[] spans) {
        int ret = 1;

        for (int i = 0; i < spans.length; i++) {
            if (ret < spans[i]) {
                ret = spans[i];
            }
        }
        return ret;
    }


    /**
     * Resizes elements of the section named MP to the scaled sizes and returns 1 plus that
     * section's group count, which the _NO formats use as their last page. Only two kinds of
     * element are touched: a lone counted element of the section, and the sole element of a group
     * that holds exactly one. A CROSSTAB gets its item width from pageHeight and its height from
     * pageWidth; any other label gets only the height.
     */
    private int adjustAndCount(ReportContext report, double pageHeight, double pageWidth) {

        int retVal = 1;
        ReportSection primary = report.getRenderer().getSection("MP");
        BandSection page = null;

        if (primary.countCrossTabs() == 1) {
            ReportComponent cross = primary.findNthElement(0);

            if (cross.getLabel().equals("CROSSTAB")) {
                // The int cast applies to the size before the element's offset is subtracted, so
                // 1190.7 with left 40 gives 1150.
                cross.setItemWidth((int) pageHeight
                        - cross.getLeft());
                cross.setItemHeight((int) pageWidth
                        - cross.getTop());
            } else {
                cross.setItemHeight((int) pageWidth - cross.getTop());
            }
        }


        // retVal rises with i, so a section with 3 groups returns 4.
        for (int i = 0; i < primary.getGroupCount(); i++, retVal++) {
            page = primary.getGroup(i);

            if (page.getElementCount() == 1) {
                ReportComponent cross = page.getElement(0);

                if (cross.getLabel().equals("CROSSTAB")) {
                    cross.setItemWidth((int) pageHeight
                            - cross.getLeft());
                    cross.setItemHeight((int) pageWidth - cross.getTop());
                } else {
                    cross.setItemHeight((int) pageWidth - cross.getTop());
                }
            }

        }

        return retVal;
    }

    /**
     * Widens each CROSSTAB reached from the section named MP to the given size minus its own left
     * offset, going one level into MDC elements: their sections' counted elements and their
     * groups' elements. Callers pass the first size field after it has been multiplied by the
     * longest joined run. Deeper nesting and other labels are left as they are.
     */
    private void scaleCrossTabs(ReportContext report, double pageWidth) {
        ReportSection primary = report.getRenderer().getSection("MP");
        BandSection page = null;

        for (int i = 0; i < primary.countCrossTabs(); i++) {
            ReportComponent cross = primary.findNthElement(i);

            if (cross.getLabel().equals("CROSSTAB")) {
                cross.setItemWidth((int) pageWidth
                        - cross.getLeft());
            }
            else if (cross.getLabel().equals("MDC")) {
                // An element labelled MDC must be a MasterDataComponent, or this cast throws.
                MasterDataComponent mdc = (MasterDataComponent) cross;
                ReportSection sub = null;
                ReportComponent comp = null;

                for (int j = 0; j < mdc.getSectionCount(); j++) {
                    sub = mdc.getSection(j);

                    for (int k = 0; k < sub.countCrossTabs(); k++) {
                        comp = sub.findNthElement(k);

                        if (comp.getLabel().equals("CROSSTAB")) {
                            comp.setItemWidth((int) pageWidth
                                    - comp.getLeft());
                        }
                    }

                    for (int k = 0; k < sub.getGroupCount(); k++) {
                        page = sub.getGroup(k);

                        for (int t = 0; t < page.getElementCount(); t++) {
                            comp = page.getElement(t);

                            if (comp.getLabel().equals("CROSSTAB")) {
                                comp.setItemWidth((int) pageWidth
                                        - cross.getLeft());
                            }
                        }

                    }
                }
            }
        }

        // The same walk repeats for the elements held in the section's groups.
        for (int i = 0; i < primary.getGroupCount(); i++) {
            page = primary.getGroup(i);

            for (int j = 0; j < page.getElementCount(); j++) {
                ReportComponent cross = page.getElement(j);

                if (cross.getLabel().equals("CROSSTAB")) {
                    cross.setItemWidth((int) pageWidth
                            - cross.getLeft());
                }
                else if (cross.getLabel().equals("MDC")) {
                    MasterDataComponent mdc = (MasterDataComponent) cross;
                    ReportSection sub = null;
                    ReportComponent comp = null;

                    for (int k = 0; k < mdc.getSectionCount(); k++) {
                        sub = mdc.getSection(k);

                        for (int m = 0; m < sub.countCrossTabs(); m++) {
                            comp = sub.findNthElement(m);

                            if (comp.getLabel().equals("CROSSTAB")) {
                                comp.setItemWidth((int) pageWidth
                                        - comp.getLeft());
                            }
                        }

                        for (int m = 0; m < sub.getGroupCount(); m++) {
                            BandSection subPage = sub.getGroup(m);

                            for (int n = 0; n < subPage.getElementCount(); n++) {
                                comp = subPage.getElement(n);

                                if (comp.getLabel().equals("CROSSTAB")) {
                                    comp.setItemWidth((int) pageWidth - cross.getLeft());
                                }
                            }

                        }
                    }
                }

            }
        }
    }

    /**
     * Returns false as soon as any of these holds: the MP section has more than one counted
     * element, one of its groups holds more than one element, or an MDC element, at the top or in
     * a group, contains a CROSSTAB in any of its sections. Otherwise it returns true.
     */
    public static final boolean isSinglePageLayout(ReportContext report) {
        ReportSection primary = report.getRenderer().getSection("MP");
        boolean retVal = true;

        // After this check the loop below runs at most once, so only a single counted element is
        // inspected.
        if (primary.countCrossTabs() > 1) {
            return false;
        }

        for (int i = 0; i < primary.countCrossTabs(); i++) {
            ReportComponent cross = primary.findNthElement(i);

            if (cross.getLabel().equals("MDC")) {
                MasterDataComponent mdc = (MasterDataComponent) cross;
                ReportSection sub = null;
                ReportComponent comp = null;

                for (int j = 0; j < mdc.getSectionCount(); j++) {
                    sub = mdc.getSection(j);

                    for (int k = 0; k < sub.countCrossTabs(); k++) {
                        comp = sub.findNthElement(k);

                        if (comp.getLabel().equals("CROSSTAB")) {
                            return false;
                        }
                    }

                    for (int k = 0; k < sub.getGroupCount(); k++) {
                        BandSection band = sub.getGroup(k);

                        for (int t = 0; t < band.getElementCount(); t++) {
                            comp = band.getElement(t);

                            if (comp.getLabel().equals("CROSSTAB")) {
                                return false;
                            }
                        }
                    }
                }
            }
        }

        for (int i = 0; i < primary.getGroupCount(); i++) {
            BandSection band = primary.getGroup(i);

            if (band.getElementCount() > 1) {
                return false;
            }

            for (int j = 0; j < band.getElementCount(); j++) {
                ReportComponent cross = band.getElement(j);

                if (cross.getLabel().equals("MDC")) {
                    MasterDataComponent mdc = (MasterDataComponent) cross;
                    ReportSection sub = null;
                    ReportComponent comp = null;

                    for (int k = 0; k < mdc.getSectionCount(); k++) {
                        sub = mdc.getSection(k);

                        for (int m = 0; m < sub.countCrossTabs(); m++) {
                            comp = sub.findNthElement(m);

                            if (comp.getLabel().equals("CROSSTAB")) {
                                return false;
                            }
                        }

                        for (int m = 0; m < sub.getGroupCount(); m++) {
                            BandSection band2 = sub.getGroup(m);

                            for (int t = 0; t < band2.getElementCount(); t++) {
                                comp = band2.getElement(t);

                                if (comp.getLabel().equals("CROSSTAB")) {
                                    return false;
                                }
                            }
                        }
                    }
                }
            }
        }

        return retVal;
    }

    /**
     * Returns the rendered page total from the last calcPageCount or document counter, not the
     * converted output pages; 0 after a reset with no count yet.
     */
    public final int getPageCount() {
        return this.totalPages;
    }
}
