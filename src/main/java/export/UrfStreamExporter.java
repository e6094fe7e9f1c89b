/*
 * Draws report pages onto canvases supplied by a page-model document and writes the results,
 * either page by page into files or into a document kept in memory. The constructor turns a string
 * of option letters into flags. export() then either runs writeUrfFile or hands the work to
 * UrfExporter. writeUrfFile appends each page's bytes, optionally gzip-compressed page by page, to
 * a .xml file and keeps a running index of page numbers and cumulative byte offsets in a companion
 * .xmlinfo file. makeDocument runs the same per-page drawing loop but keeps the pages in the
 * returned document. Both loops reset page variables, draw any master form before the report and
 * pause 20 ms after each page, and both replace the shared canvas field on every page.
 */
package export;

import com.quadebex.viewer.report.export.urf.UrfGraphics;
import com.quadebex.viewer.report.export.urf.UbiDocument;
import com.quadebex.viewer.report.preview.UbiViewer;

import app.expr.Evaluator;
import app.expr.ExprParser;
import render.AnnotatedGraphics;
import graphics.ImageStreamWriter;
import log.ExportTarget;
import log.ReportLogger;
import report.section.ReportContext;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFrame;

// Writes report pages as URF (optionally gzip-compressed) and can stream the first page to a socket
public class UrfStreamExporter extends BodyRenderer implements ExportTarget {


    static Object LOCK = new Object();
    /**
     * Set only by the 'P' option; export() reads it to choose the streamed writeUrfFile path over
     * UrfExporter.
     */
    public boolean append = false;
    public boolean close = false;
    /**
     * Cleared by the 'I' option and copied onto the document by both writers.
     */
    public boolean urfFormat = true;
    public boolean gzipOutput = false;
    public boolean splitPages = false;
    public boolean combinedOutput = false;
    /**
     * When true, every page canvas is switched to export mode; makeDocument sets it true
     * unconditionally, and the flag then stays true for this object.
     */
    public boolean forceGraphicsMode = false;

    /**
     * Replaced on every page by a fresh canvas from the document, so after a run it holds the last
     * page's canvas.
     */
    Graphics2D canvas;

    public UrfStreamExporter(UbiViewer viewer, JFrame frame, ReportContext context,
                             int page, int numCurrentPage, double left, double top,
                             double width, double height, double hmm, double fontRender, double paperHeight, String option) {
        // The superclass always receives the fixed format "urf", whatever letters the option
        // string holds.
        super(viewer, frame, context, page, numCurrentPage, left, top, width, height, hmm, fontRender, paperHeight, "urf");

        // Uppercasing makes the letter tests case-insensitive. The option must not be null, and
        // each letter is matched anywhere in the string: "URFIPGA" sets urfFormat false and turns
        // on splitPages, append, gzipOutput, combinedOutput and forceGraphicsMode, while the
        // letters of "URF" itself match none of the tests.
        option = option.toUpperCase();

        if (option.indexOf('I') > -1) {
            urfFormat = false;
        }
        /* 'P' - 1시트 내 페이징 */
        if (option.indexOf('P') > -1) {
            // Paging ('P') also sets append, which is the only thing that makes export
            // take the streamed writeUrfFile path.
            splitPages = true;
            append = true;
        }
        /* 'A' - 뷰어 통신 */
        if (option.indexOf('A') > -1) {
            combinedOutput = true;
            forceGraphicsMode = true;
        }
        /* gzip 압축 */
        if (option.indexOf('G') > -1) {
            gzipOutput = true;
        }
        if (option.equals("URFIGA") || option.equals("URFIPGA")) {
            forceGraphicsMode = true;
        }

        // The viewer's export format is a second source for combined output. If it differs from
        // the option, contains "URF" and contains 'A', combined output is turned on even when the
        // option lacks 'A'; for example, option "URFI" with format "URFIGA" gets combinedOutput
        // and forceGraphicsMode but not gzip.
        String o_up = viewer.exportFormat.toUpperCase();
        if (!option.equals(o_up) && o_up.indexOf("URF") > -1 && o_up.indexOf('A') > -1) {
            combinedOutput = true;
            if (o_up.equals("URFIGA") || o_up.equals("URFIPGA")) {
                forceGraphicsMode = true;
            }
        }

    }

    @Override
    public final void export() throws IOException {
        // The streamed path is a single call with pageNo 0 and endPageNo 1. The files are
        // therefore truncated, the header flag comes from the single-page layout check, and the
        // closing tag and end marker are written after the last page.
        boolean pagingUrf = append;
        if (pagingUrf) {
            writeUrfFile(this.report, 0, 1, 0);
        } else {
            // Without paging, the whole export is delegated to UrfExporter with this object and
            // the viewer's file name.
            UrfExporter renderer = new UrfExporter(this, viewer.exportFileName);
            renderer.export();
        }
    }

    /**
     * pageNo 0 starts fresh files and any larger value appends to existing ones. endPageNo is the
     * number of calls in a run, and the call with pageNo equal to endPageNo - 1 closes the
     * document. startCurrentPage is added to each page number written to the index. Each call
     * draws pages 1 to the inherited endPage.
     */
    public final void writeUrfFile(ReportContext context, int pageNo,
                                   int endPageNo, int startCurrentPage) throws IOException {
        // start is set only when debugging with a non-empty log id, which is also the only case
        // that logs the elapsed time.
        long start = 0;
        long pageCount = 0;
        StringBuffer sb = new StringBuffer();

        if (viewer.isDebug) {
            if ("".equals(viewer.logId)) {
                System.out.println("Urf Exporting Start..");
            } else {
                sb.append(ReportLogger.format(viewer.logId, "UBIVIEWLIB")).append("[I]" + viewer.logPrefix + "[MAKE STREAMURF] > START");
                ReportLogger.log(sb);
                sb.setLength(0);
                start = System.currentTimeMillis();
            }
        }

        UbiDocument imageDoc = null;
        File xmlFile = null;
        String fileName = null;
        String exportFile = ".urf";

        // With no export file name nothing is opened or written.
        String exportFileName = viewer.exportFileName;
        if (exportFileName == null) {
            return;
        }
        fileName = new File(exportFileName).getPath();
        // A name ending in ".urf" loses its extension; any other name is kept whole as the base.
        // For example, "out/r.urf" gives "out/r.xml" and "out/r.xmlinfo", while "out/r.dat" gives
        // "out/r.dat.xml".
        if (fileName.lastIndexOf(".") == -1 || !fileName.substring(fileName.lastIndexOf("."),
                fileName.length()).equals(exportFile)) {
            if (fileName.lastIndexOf(".") != -1 && fileName.substring(fileName.lastIndexOf("."),
                    fileName.length()).equals(".urf")) {
                exportFile = ".urf";
            }
        } else {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        File pageOffsetFile = new File(fileName + ".xmlinfo");
        RandomAccessFile pagePointer = null;
        xmlFile = new File(fileName + ".xml");
        FileOutputStream fout = null;
        // The first call truncates the page file; later calls append after the bytes already
        // written.
        if (pageNo == 0) {
            fout = new FileOutputStream(xmlFile);
        } else {
            fout = new FileOutputStream(xmlFile, true);
        }
        final String header = "<Doc>";
        final String end = "</Doc>";
        final String docinfo = "<DocInfo startindex=\"";
        ByteArrayOutputStream bout = null;
        GZIPOutputStream gout = null;
        // This stream pair serves the first page only; each later page builds its own pair, so
        // every page becomes a separate gzip member in the .xml file.
        if (gzipOutput) {
            bout = new ByteArrayOutputStream();
            gout = new GZIPOutputStream(bout);
        }

        try {
            // The index file is opened for reading and writing and emptied only on the first call
            // of a run.
            pagePointer = new RandomAccessFile(pageOffsetFile, "rw");
            if (pageNo == 0) {
                pagePointer.setLength(0);
            }
            // scale is reset to 1 before the first page is drawn.
            scale = 1;
            // The 10x10 image only seeds the document; pages are drawn on canvases that the
            // document creates.
            BufferedImage timg = new BufferedImage(10, 10,
                    BufferedImage.TYPE_INT_RGB);

            imageDoc = new UbiDocument(timg,
                    fileName + exportFile, (int) pageWidth, (int) pageHeight,
                    (int) clipWidth, (int) clipHeight, (int) offsetX,
                    (int) offsetY, report.getPageSetup().getHeaderText(),
                    report.getPageSetup().getFooterText(), report.getPageSetup().getSourceName());


            imageDoc.setModelTitle(viewer.getJrfFileName());
            imageDoc.setEncodingName(viewer.serviceId);
            imageDoc.urfFormat = urfFormat;
            imageDoc.splitPages = splitPages;
            imageDoc.combinedOutput = combinedOutput;
            imageDoc.gzipOutput = gzipOutput;
            imageDoc.setModelPage(pageNo);
            // Within a run of several calls no header is written; a single call takes the flag
            // from the report's single-page layout check.
            if (endPageNo > 1) {
                imageDoc.hasHeader = false;
            } else {
                imageDoc.hasHeader = ReportExporter.isSinglePageLayout(report);
            }
            // This replaces the title set from the report file name above, so docname in DocInfo is the
            // evaluated report expression.
            imageDoc.setModelTitle(Evaluator.evaluate(report, report.getRenderer(),
                    ExprParser.parse(report.getPageSetup().getReportName())));
            if (combinedOutput) imageDoc.setViewer(viewer);

            if (combinedOutput) {
                // Combined output switches both the viewer's form and the report to export type 18
                // before any page is drawn.
                viewer.reportForm.exportType = 18;
                report.exportType = 18;
            }

            // On later calls the index append position starts at the index file's length and the
            // byte counter at the page file's length, so offsets continue across calls.
            long offsetPos = 0;
            long deepPageCounter = 0;
            if (pageNo > 0) {
                offsetPos = pageOffsetFile.length();
                deepPageCounter = xmlFile.length();
            }

            // j holds the number of sheet starts, sheetJ indexes the next one, and nextPage is the
            // page on which it begins.
            int j = 0;
            int sheetJ = 0;
            int nextPage = 0;
            boolean createSheet = viewer.excelSheetPerMasterPage;

            // pageStarts holds the page numbers where sheets start, as strings, in ascending
            // order. An empty list with per-master-page sheets enabled throws on get(0).
            if (createSheet) {
                j = report.pageStarts.size();
                nextPage = Integer.parseInt(report.pageStarts.get(sheetJ).toString());
            }

            int sTables = 0;
            for (int i = 1; i <= endPage; i++) {
                // Every page starts with an empty page-variable table and its own page number.
                report.pageVars = new Hashtable<>();
                report.currentPage = i;

                // With a log id set, page progress is logged only for SVG output.
                if (viewer.isDebug) {
                    if ("".equals(viewer.logId)) {
                        System.out.println("Exporting  : Page " + i + " / " + endPage);
                    } else if (viewer.isSvgOutput) {
                        sb.append(ReportLogger.format(viewer.logId, "UBIVIEWLIB")).append("[I]" + viewer.logPrefix + "[MAKE STREAMURF] > PAGE : " + i + " / " + endPage);
                        ReportLogger.log(sb);
                        sb.setLength(0);
                    }
                }

                // a new sheet starts at each listed master page
                String name = "";
                boolean createXlsSheet = false;
                // Example: pageStarts ["1","4"] starts sheet 0 on page 1 and sets nextPage to 4.
                // Page 4 starts sheet 1, and sheetJ then equals j, so nextPage is left at 4 and no
                // further sheet starts.
                if (createSheet && (i == nextPage)) {
                    createXlsSheet = true;
                    name = Evaluator.evaluate(report, report.getRenderer(), ExprParser.parse(report.pageNames.get(sheetJ).toString()));

                    sheetJ += 1;
                    if (sheetJ < j) {
                        nextPage = Integer.parseInt(report.pageStarts.get(sheetJ).toString());
                    }
                }
                // This is called for every page; pages that do not start a sheet pass false and an
                // empty name.
                imageDoc.setModelAttribute(createXlsSheet, name);

                // Each page gets a new canvas. The casts below rely on it being a UrfGraphics, and
                // any one of the three tests switches it to export mode.
                canvas = imageDoc.createGraphics();
                if (viewer.exportFormat.equals("HTML") || viewer.exportFormat.equals("HTML_NO")) {
                    ((UrfGraphics) canvas).setMode(UrfGraphics.EXPORT_MODE);
                }

                if (forceGraphicsMode) {
                    ((UrfGraphics) canvas).setMode(UrfGraphics.EXPORT_MODE);
                }

                if (viewer.exportFormat.compareToIgnoreCase("URFDRM") == 0 || viewer.exportFormat.compareToIgnoreCase("URFMARKANY") == 0) {
                    ((UrfGraphics) canvas).setMode(UrfGraphics.EXPORT_MODE);
                }

                // The master form is drawn first on the same canvas, so the report page is drawn
                // over it. Its MP section sub-index is reset to 0 after each page.
                if (viewer.masterForm != null) {
                    viewer.masterForm.getRenderer().prepare(viewer.masterForm);
                    viewer.masterForm.currentPage = i;
                    viewer.masterForm.mode = report.mode;
                    viewer.masterForm.getRenderer().drawPage(viewer.masterForm, canvas, 0, true, scale, sTables, 0);

                    viewer.masterForm.getRenderer().getSection("MP").setSubIndex(0);
                }

                report.getRenderer().drawPage(report, canvas, 0, true, scale, sTables, 0);


                // The first page is written while the page count equals endPage; the count is set
                // to 1 right after that write.
                if (i == 1) imageDoc.setPageCount(endPage);
                // write to file
                long size = 0;
                byte[] b = null;
                // Each gzipped page is a complete block: an opening <Doc> (left out only on the
                // first page of the first call), the page, the DocInfo element on the last page
                // and a closing </Doc>. size is the compressed length.
                if (gzipOutput) {
                    byte[] h = new String(header).getBytes("UTF-8");
                    byte[] e = new String(end).getBytes("UTF-8");
                    if (i == 1) {
                        if (pageNo > 0) {
                            gout.write(h);
                        }
                        imageDoc.writePage(gout, pageNo);
                        if (i == endPage) {
                            gout.write(new String(docinfo + (startCurrentPage + 1) + "\" pagecount=\"" + endPage + "\" docname=\"" + com.quadebex.common.util.StrUtil.escapeXml(imageDoc.getModelTitle()) + "\" />\n").getBytes("UTF-8"));
                        }
                        gout.write(e);
                        // Closing the gzip stream writes its trailer; the bytes are taken only
                        // after that, or the member would be cut short.
                        gout.close();
                        b = bout.toByteArray();
                        size = b.length;
                        fout.write(b);
                        bout.close();
                    } else {
                        bout = new ByteArrayOutputStream();
                        gout = new GZIPOutputStream(bout);
                        gout.write(h);
                        imageDoc.writePage(gout, pageNo);
                        if (i == endPage) {
                            gout.write(new String(docinfo + (startCurrentPage + 1) + "\" pagecount=\"" + endPage + "\" docname=\"" + com.quadebex.common.util.StrUtil.escapeXml(imageDoc.getModelTitle()) + "\" />\n").getBytes("UTF-8"));
                        }
                        gout.write(e);
                        gout.close();
                        b = bout.toByteArray();
                        size = b.length;
                        fout.write(b);
                        bout.close();
                    }
                } else {
                    if (i == 1) {
                        imageDoc.setPageCount(endPage);
                    }
                    // writePage returns the number of bytes it wrote. That count feeds the byte
                    // offsets in the index and the length copied to the socket.
                    size = imageDoc.writePage(fout, pageNo);
                }

                if (i == 1) imageDoc.setPageCount(1);

                // write to socket
                if (i == 1 && viewer.isStreaming && viewer.socketOutput != null) {
                    if (pageNo == 0) {
                        if (viewer.isSvg) {
                            // SVG output is drawn at twice the page size, with the dpi set to 144
                            // to match.
                            double svgScale = 2;
                            AnnotatedGraphics ag = new AnnotatedGraphics((int) (pageWidth * svgScale), (int) (pageHeight * svgScale));
                            ag.setOffset((offsetX * svgScale), (offsetY * svgScale));
                            ag.setPageCount(endPage);
                            ag.setServiceId(viewer.serviceId);
                            ag.setDpi(72 * svgScale);
                            imageDoc.paintPage(ag, svgScale, 1);
                            ImageStreamWriter.write(viewer.socketOutput, ag.toBytes());
                        } else {
                            FileInputStream fin = null;
                            try {
                                // Gzip mode sends the compressed block of page 1 as written to the
                                // file.
                                if (gzipOutput) {
                                    if (b != null) {
                                        viewer.socketOutput.write(b, 0, b.length);
                                    }
                                } else {
                                    // Because the first call truncated the file, page 1's bytes
                                    // start at offset 0. The loop copies them in chunks of at most
                                    // 8192 bytes, for example 8192, 8192, then 3616 for a size of
                                    // 20000, and then appends </Doc>.
                                    fin = new FileInputStream(xmlFile);
                                    byte[] buffer = null;
                                    int chunk = 1024 * 8;
                                    long paging = size;
                                    while (true) {
                                        buffer = new byte[chunk];
                                        int len = fin.read(buffer, 0, (int) Math.min(chunk, paging));
                                        if (len > 0) {
                                            viewer.socketOutput.write(buffer, 0, len);
                                            paging -= len;
                                            if (paging == 0) {
                                                break;
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                    viewer.socketOutput.write("</Doc>".getBytes("UTF-8"));
                                }
                            } catch (Exception e) {
                                // streaming errors are ignored
                            } finally {
                                try {
                                    if (fin != null) fin.close();
                                } catch (Exception e) {
                                }
                                try {
                                    viewer.socketOutput.flush();
                                    viewer.socketOutput.close();
                                }catch(Exception e){

                                }
                            }
                        }

                    }
                }


                // pageCount stays 0, so the first three ints of the index are overwritten on every
                // page: the page number, an end flag and the page-info flag. On the first call,
                // seven zero ints follow them, then one long per page. Example: pages of 500 and
                // 300 bytes store 500 at offset 40 and 800 at offset 48.
                pagePointer.seek(pageCount);
                pagePointer.writeInt(startCurrentPage + i);
                // In plain mode DocInfo follows the last page of every call; with startCurrentPage
                // 0 and 21 pages it reads startindex="1" pagecount="21".
                if (i == endPage && !gzipOutput) {
                    //<DocInfo startindex="1" pagecount="21" docname="Criteria.urf" />
                    fout.write(new String(docinfo + (startCurrentPage + 1) + "\" pagecount=\"" + endPage + "\" docname=\"" + com.quadebex.common.util.StrUtil.escapeXml(imageDoc.getModelTitle()) + "\" />\n").getBytes("UTF-8"));
                }
                // The end flag is 0 only after the last page of the last call, which in plain mode
                // also gets the closing </Doc>; it is 1 otherwise.
                if (i == endPage && pageNo == endPageNo - 1) {
                    if (!gzipOutput) fout.write(new String(end).getBytes("UTF-8"));
                    pagePointer.writeInt(0);
                } else {
                    pagePointer.writeInt(1);
                }
                if (viewer.pageInfoFlag) {
                    pagePointer.writeInt(1);
                } else {
                    pagePointer.writeInt(0);
                }
                if (offsetPos > 0) {    // 1번 페이지가 아닐 시.. 처음 레코드에서 시작

                    pagePointer.seek(offsetPos);

                } else {
                    for (int k = 0; k < 7; k++) {
                        pagePointer.writeInt(0);
                    }
                }
                // Each long stored is the cumulative end offset of that page in the page file.
                deepPageCounter += size;
                pagePointer.writeLong(deepPageCounter);

                offsetPos = pagePointer.getFilePointer();
                // Each page is followed by a 20 ms pause.
                try {
                    Thread.currentThread();
                    Thread.sleep(20);
                } catch (Exception e) {
                }
            }
        } catch (Exception ex) {
            // On failure the error is logged or printed, the page file is deleted and the
            // exception is rethrown; the index file is left in place.
            if ("".equals(viewer.logId)) {
                ex.printStackTrace();
            } else {
                sb.append(ReportLogger.format(viewer.logId, "UBIVIEWLIB")).append("[E]" + viewer.logPrefix + "[MAKE STREAMURF] > EXCEPTION : " + ex.getMessage());
                ReportLogger.log(sb);
                sb.setLength(0);
            }
            xmlFile.delete();
            throw ex;
        } finally {
            // Both files are closed even after a failure, and errors while closing are logged
            // rather than thrown.
            if (fout != null) {
                try {
                    fout.flush();
                    fout.close();
                    fout = null;
                } catch (IOException e) {
                    if ("".equals(viewer.logId)) {
                        e.printStackTrace();
                    } else {
                        sb.append(ReportLogger.format(viewer.logId, "UBIVIEWLIB")).append("[E]" + viewer.logPrefix + "[MAKE STREAMURF] > EXCEPTION : " + e.getMessage());
                        ReportLogger.log(sb);
                        sb.setLength(0);
                    }
                }
            }
            if (pagePointer != null) {
                try {
                    pagePointer.close();
                } catch (IOException e) {
                    if ("".equals(viewer.logId)) {
                        e.printStackTrace();
                    } else {
                        sb.append(ReportLogger.format(viewer.logId, "UBIVIEWLIB")).append("[E]" + viewer.logPrefix + "[MAKE STREAMURF] > EXCEPTION : " + e.getMessage());
                        ReportLogger.log(sb);
                        sb.setLength(0);
                    }
                }
            }
        }
        if (viewer.isDebug) {
            if ("".equals(viewer.logId)) {
                System.out.println("Urf Exporting finished..");
            } else {
                String nn = System.getProperty("line.separator");
                long now = System.currentTimeMillis();
                sb.append(ReportLogger.format(viewer.logId, "UBIVIEWLIB")).append("[I]" + viewer.logPrefix + "[MAKE STREAMURF] > TIME : " + (now - start) + " ms").append(nn);
                sb.append(ReportLogger.format(viewer.logId, "UBIVIEWLIB")).append("[I]" + viewer.logPrefix + "[MAKE STREAMURF] > END");
                ReportLogger.log(sb);
                sb.setLength(0);
            }
        }
        // A non-empty display-info string removes the page file even after a successful export.
        if (!viewer.getDisplayInfo().equals("")) {
            xmlFile.delete();
        }
    }

    /**
     * Builds the whole document in memory instead of in files. Pages before startPage are laid out
     * but not kept.
     */
    public final UbiDocument makeDocument() {
        // Writes no files; the pages are kept inside the returned document.
        UbiDocument imageDoc = null;
        StringBuffer sb = new StringBuffer();
        if (!"".equals(viewer.logId) && viewer.isDebug) {
            sb.append(ReportLogger.format(viewer.logId, "UBIVIEWLIB")).append("[I]" + viewer.logPrefix + "[MAKE DOCUMENT] > START");
            ReportLogger.log(sb);
            sb.setLength(0);
        }
        String exportFileName = viewer.exportFileName;
        // A missing file name becomes an empty document name instead of ending the call.
        if (exportFileName == null) {
            exportFileName = "";
        }
        scale = 1;
        Image timg = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        imageDoc = new UbiDocument(timg, exportFileName,
                (int) pageWidth, (int) pageHeight, (int) clipWidth,
                (int) clipHeight, (int) offsetX,
                (int) offsetY, report.getPageSetup().getHeaderText(),
                report.getPageSetup().getFooterText(), report.getPageSetup().getSourceName());
        imageDoc.setModelTitle(viewer.getJrfFileName());
        imageDoc.setEncodingName(viewer.serviceId);
        imageDoc.urfFormat = urfFormat;
        imageDoc.splitPages = splitPages;
        imageDoc.combinedOutput = combinedOutput;
        imageDoc.gzipOutput = gzipOutput;
        // The header flag always comes from the single-page layout check here, and buffered mode
        // follows the viewer's chart-image setting.
        imageDoc.hasHeader = ReportExporter.isSinglePageLayout(report);
        imageDoc.bufferedMode = viewer.isExportChartImage;
        if (combinedOutput) {
            viewer.reportForm.exportType = 18;
            report.exportType = 18;
        }
        imageDoc.setModelTitle(Evaluator.evaluate(report, report.getRenderer(),ExprParser.parse(report.getPageSetup().getReportName())));
        // In preview mode the page ranges of the first report form are passed to the document when
        // present.
        if (viewer.isPreviewUrf) {
            Vector pageRanges = viewer.reportForms[0].getPageSetup().getPageRanges();
            if (pageRanges != null) {
                imageDoc.setPageRanges(pageRanges);
            }
        }
        int sTables = 0;
        int j = 0;
        int sheetJ = 0;
        int nextPage = 0;
        boolean createSheet = viewer.excelSheetPerMasterPage;
        if (createSheet) {
            j = report.pageStarts.size();
            nextPage = Integer.parseInt(report.pageStarts.get(sheetJ).toString());
        }
        forceGraphicsMode = true;

        // In preview mode each kept page is recorded under the MP section sub-index read before
        // the page is drawn; otherwise pageIndex stays 1 and is not used.
        int pageIndex = 1;
        for (int i = 1; i <= endPage; i++) {
            if (viewer.isPreviewUrf) {
                pageIndex = report.getRenderer().getSection("MP").getSubIndex();
            }
            report.pageVars = new Hashtable<>();
            report.currentPage = i;
            // Skipped pages are still drawn, onto the scratch image, so that report state such as
            // data position advances to where startPage starts.
            if (i < startPage) {
                // Skipped pages are drawn with the fourth argument set to false, unlike kept
                // pages, and never reach the document.
                report.getRenderer().drawPage(report, (Graphics2D) timg.getGraphics(), 0, false, scale, sTables, 0);
            } else {                
                // Example: with 10 pages and startPage 4, the log shows a total of 7, while i still
                // counts from 4 to 10.
                int totalTmpCnt = endPage - startPage + 1;
                if (viewer.isDebug) {
                    if ("".equals(viewer.logId)) {
                        System.out.println("Exporting  : Page " + i + " / " + totalTmpCnt);
                    } else if (viewer.isSvgOutput) {
                        sb.append(ReportLogger.format(viewer.logId, "UBIVIEWLIB")).append("[I]" + viewer.logPrefix + "[MAKE DOCUMENT] > PAGE : " + i + " / " + totalTmpCnt);
                        ReportLogger.log(sb);
                        sb.setLength(0);
                    }
                }
                String name = "";
                boolean createXlsSheet = false;
                if (createSheet && (i == nextPage)) {
                    createXlsSheet = true;
                    name = Evaluator.evaluate(report, report.getRenderer(), ExprParser.parse(report.pageNames.get(sheetJ).toString()));
                    sheetJ += 1;
                    if (sheetJ < j) {
                        nextPage = Integer.parseInt(report.pageStarts.get(sheetJ).toString());
                    }
                }
                imageDoc.setModelAttribute(createXlsSheet, name);
                canvas = imageDoc.createGraphics();

                if (viewer.exportFormat.equals("HTML") || viewer.exportFormat.equals("HTML_NO")) {
                    ((UrfGraphics) canvas).setMode(UrfGraphics.EXPORT_MODE);
                }
                if (forceGraphicsMode) {
                    ((UrfGraphics) canvas).setMode(UrfGraphics.EXPORT_MODE);
                }

                if (viewer.exportFormat.compareToIgnoreCase("URFDRM") == 0
                    || viewer.exportFormat.compareToIgnoreCase("URFMARKANY") == 0) {
                    ((UrfGraphics) canvas).setMode(UrfGraphics.EXPORT_MODE);
                }

                if (viewer.masterForm != null) {
                    viewer.masterForm.getRenderer().prepare(viewer.masterForm);
                    viewer.masterForm.currentPage = i;
                    viewer.masterForm.mode = report.mode;
                    viewer.masterForm.getRenderer().drawPage(viewer.masterForm, canvas, 0, true, scale, sTables, 0);

                    viewer.masterForm.getRenderer().getSection("MP").setSubIndex(0);
                }
                report.getRenderer().drawPage(report, canvas, 0, true, scale, sTables, 0);
                // Preview mode records the page under its section index; otherwise the document
                // simply moves on to its next page.
                if (viewer.isPreviewUrf) {
                    imageDoc.recordPageIndex(pageIndex);
                } else {
                    imageDoc.nextPage();
                } 
            }
            // The 20 ms pause also follows skipped pages.
            try {
                Thread.currentThread();
                Thread.sleep(20);
            } catch (Exception e) {
            }
        }
        if (!"".equals(viewer.logId) && viewer.isDebug) {
            sb.append(ReportLogger.format(viewer.logId, "UBIVIEWLIB")).append("[I]" + viewer.logPrefix + "[MAKE DOCUMENT] > END");
            ReportLogger.log(sb);
            sb.setLength(0);
        }
        return imageDoc;
    }

    /**
     * Packs an int into four bytes, most significant first; for example, 258 becomes {0, 0, 1, 2}.
     */
    byte[] toBytes(int i) {
        byte[] result = new byte[4];
        result[0] = (byte) ((i >> 24) & 0xFF);
        result[1] = (byte) ((i >> 16) & 0xFF);
        result[2] = (byte) ((i >> 8) & 0xFF);
        result[3] = (byte) (i & 0xFF);
        return result;
    }

}
