/*
 * Renders a range of report pages to image files (JPEG, GIF or TIFF, and PNG or BMP when named by
 * path), with optional zipping and progress messages on a socket. The target is either the path
 * given to the constructor or one picked in a save dialog. The extension then decides the image
 * type and the scaling applied to the shared ReportPreview. Each page in range gets a fresh white
 * BufferedImage whose Graphics2D is stored on the ReportPreview, so the master form and the report
 * renderer draw into it before it is encoded. TIFF pages are queued and written either one file
 * per page or as one multi-page file after the loop.
 */
package export;

import filefilter.ExtensionFileFilter;
import log.ReportLogger;
import lombok.SneakyThrows;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;

/**
 * Holds no page state of its own: the image, graphics, scale and sizes all live on the
 * ReportPreview, which exportImage reads and changes in place.
 */
class ImageExporter {

    /**
     * Supplies the viewer settings, page range, sizes and report being exported; exportImage
     * writes scale, size, offsets, current image and graphics back into it.
     */
    final ReportPreview page;

    /**
     * A null file makes exportImage show a save dialog; a non-null file is used directly as the
     * output path and must contain a dot, since its extension is taken from the last one.
     */
    public ImageExporter(ReportPreview parent, String file) {
        this.page = parent;
        this.lineSeparator = System.getProperty("line.separator");
        outputPath = null;
        outputPath = file;
    }

    /**
     * Runs the whole export synchronously on the calling thread, including any dialog and any
     * waiting for pages to load.
     */
    public final void run() {
        exportImage();
    }

    /**
     * Lombok's SneakyThrows lets the checked exceptions from Thread.sleep, the socket writes and
     * the rethrown encoder failure leave the method without a throws clause.
     */
    @SneakyThrows
    private void exportImage() {
        // Stays zero unless debug logging with a non-empty logId is on, which is also the only
        // case that logs the elapsed time computed from it.
        long time1 = 0;
        StringBuffer message = new StringBuffer();
        // Debug print
        if (page.viewer.isDebug) {

            // An empty logId sends debug text to standard output; otherwise entries go through
            // ReportLogger, and message is emptied after each log so one buffer serves every
            // entry.
            if ("".equals(page.viewer.logId)) {
                System.out.println("Image Exporting Start..");
            } else {
                message.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB"))
                        .append("[I]" + page.viewer.logPrefix + "[MAKE IMAGE] > START");
                ReportLogger.log(message);
                message.setLength(0);
                time1 = System.currentTimeMillis();
            }
        }
        // Base name for the dialog's default file: everything before the last dot, so
        // "sales.v2.jrf" becomes "sales.v2".
        String fileName = page.viewer.getJrfFileName();
        if (fileName.indexOf(".") != -1) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        JFileChooser chooser = null;
        int returnVal = 0;
        // Each file write below opens a new FileOutputStream into this variable.
        java.io.OutputStream ops = null;

        {
            ExtensionFileFilter filter;
            // The dialog offers only jpg, gif and tif filters, with gif preselected, so png and
            // bmp can be reached only through an explicit output path.
            if (outputPath == null) {
                chooser = new JFileChooser();
                chooser.resetChoosableFileFilters();
                chooser.setAcceptAllFileFilterUsed(false);
                chooser.addChoosableFileFilter(new ExtensionFileFilter(".jpg",
                        "jpg image files (*.jpg)"));
                filter = new ExtensionFileFilter(".gif", "gif image files (*.gif)");
                chooser.addChoosableFileFilter(filter);
                chooser.addChoosableFileFilter(
                        new ExtensionFileFilter(".tif", "tiff image files (*.tif)"));
                chooser.setFileFilter(filter);
                chooser.setDialogTitle("Save Result Images");
                chooser.setApproveButtonText("Save");
                chooser.setApproveButtonToolTipText("Save Images");
                chooser.setApproveButtonMnemonic('s');

                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                chooser.rescanCurrentDirectory();
                // The default file is the base name plus the selected filter's extension in the
                // dialog's current directory, for example "sales.gif".
                String fileExt = ((ExtensionFileFilter) chooser.getFileFilter()).getExtension();
                chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), fileName + fileExt));
                returnVal = chooser.showSaveDialog(page.viewer.frame);
            }
        }

        // Cancelling the dialog skips all work and returns without the END log entry.
        if ((outputPath != null) || (returnVal == JFileChooser.APPROVE_OPTION)) {

            {
                File f;
                String fileExt;
                if (outputPath == null) {
                    // confirmSelection is consulted before anything is written; when it returns
                    // false the export stops here, logging the elapsed time and END first when
                    // debug logging by logId is on.
                    if (!page.confirmSelection(chooser)) {
                        if (!"".equals(page.viewer.logId) && page.viewer.isDebug) {
                            long time2 = System.currentTimeMillis();
                            message.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB"))
                                    .append("[I]" + page.viewer.logPrefix
                                            + "[MAKE IMAGE] > TIME : " + (time2 - time1) + " ms")
                                    .append(lineSeparator);
                            message.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB"))
                                    .append("[I]" + page.viewer.logPrefix + "[MAKE IMAGE] > END");
                            ReportLogger.log(message);
                            message.setLength(0);
                        }

                        return;
                    }
                    f = chooser.getSelectedFile();
                    // The extension comes from the filter chosen in the dialog, not from the typed
                    // name; the checks below reconcile the two.
                    fileExt = ((ExtensionFileFilter) chooser.getFileFilter()).getExtension();
                } else {
                    f = new java.io.File(outputPath);
                    // Lowercased so that ".JPG" matches the comparisons below; a path without any
                    // dot makes substring throw here.
                    fileExt = outputPath.substring(outputPath.lastIndexOf(".")).toLowerCase();
                }

                String saveFile0 = f.getPath();
                fileName = f.getName();
                if (fileName.indexOf(".") != -1) {
                    fileName = fileName.substring(0, fileName.indexOf("."));
                }
                // If the typed name already ends with the chosen extension, that extension is
                // removed so it is not doubled when appended later. If the name ends with a
                // different known extension, the name wins and switches the format, and that
                // extension is removed from saveFile0 as well.
                if (saveFile0.lastIndexOf(".") != -1
                        && saveFile0.substring(saveFile0.lastIndexOf("."), saveFile0.length())
                                .equals(fileExt)) {
                    saveFile0 =
                            saveFile0.substring(0, saveFile0.lastIndexOf("."));
                } else if (saveFile0.lastIndexOf(".") != -1 && saveFile0
                        .substring(saveFile0.lastIndexOf("."), saveFile0.length()).equals(".jpg")) {
                    // Example: with the gif filter chosen and "out/sales.jpg" typed, fileExt
                    // becomes ".jpg" and saveFile0 "out/sales".
                    fileExt = ".jpg";
                    saveFile0 = saveFile0.substring(0, saveFile0.lastIndexOf("."));
                } else if (saveFile0.lastIndexOf(".") != -1 && saveFile0
                        .substring(saveFile0.lastIndexOf("."), saveFile0.length()).equals(".gif")) {
                    fileExt = ".gif";
                    saveFile0 = saveFile0.substring(0, saveFile0.lastIndexOf("."));
                } else if (saveFile0.lastIndexOf(".") != -1 && saveFile0
                        .substring(saveFile0.lastIndexOf("."), saveFile0.length()).equals(".tif")) {
                    fileExt = ".tif";
                    saveFile0 = saveFile0.substring(0, saveFile0.lastIndexOf("."));
                }
                // Number of pages in the range, used only in the progress message; startPage 3 and
                // endPage 5 give 3.
                int saveCount = page.endPage - page.startPage + 1;
                // For GROUP3_2D TIFF the viewer's imageScale is ignored: width and height are set
                // outright and swapped for landscape, and only the offsets are multiplied by the
                // fixed scale.
                if (fileExt.equalsIgnoreCase(".tif")
                        && page.viewer.exportCompression.equalsIgnoreCase("GROUP3_2D")) {
                    // fixed page size for fax-compressed TIFF
                    page.scale = 2.72;
                    if (page.report.getPageSetup().getOrientation()
                            .equals("Landscape")) {
                        page.pageWidth = 2296.0;
                        page.pageHeight = 1728.0;
                    } else {
                        page.pageWidth = 1728.0;
                        page.pageHeight = 2296.0;
                    }
                    page.offsetX *= page.scale;
                    page.offsetY *= page.scale;
                } else {
                    page.scale = page.viewer.imageScale;
                    page.pageWidth *= page.scale;
                    page.pageHeight *= page.scale;
                    page.offsetX *= page.scale;
                    page.offsetY *= page.scale;
                }
                // Collects the names of written files for zipping after the loop; it stays null
                // unless zipping is on, and each use is guarded by the same flag.
                Vector vt = null;
                if (page.viewer.isZipExportFile) {
                    vt = new Vector();
                }

                // Queues rendered TIFF pages until they are encoded; it is created only for .tif,
                // and every use below sits under a .tif check.
                Vector vtTiff = null;
                if (fileExt.equals(".tif")) {
                    vtTiff = new Vector();
                }
                int pageCount = 0;
                // Pages before startPage still go through the report renderer with the fourth
                // argument false, unless the viewer is in URF mode; nothing is written or counted
                // for them.
                for (int i = 1; i <= page.endPage; i++) {

                    // Every page starts with an empty pageVars table and the report's current page
                    // set before any drawing.
                    page.report.pageVars = new Hashtable();
                    page.report.currentPage = i;
                    if (i < page.startPage) {
                        if (!page.viewer.isURF) {
                            page.report.getRenderer().drawPage(page.report, ReportPreview.getExportFileName(
                                page), 0, false, page.scale, 0, 0);
                        }
                    } else {
                        if (page.viewer.isAsyncLoading) {
                            // wait until the page has been loaded
                            while (!page.viewer.loadStatus.isLoaded(i)) {
                                // Polls every 10 ms and keeps waiting as long as isLoaded returns
                                // false for this page.
                                Thread.sleep(10);
                            }
                        }
                        if (page.viewer.isDebug) {
                            if ("".equals(page.viewer.logId)) {
                                System.out.println(
                                        "Exporting  : Page " + i + " / " + saveCount);
                            } else {
                                // Per-page progress reaches the logger only when SVG output is
                                // also set; the standard output branch has no such condition.
                                if (page.viewer.isSvgOutput) {
                                    message.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB"))
                                            .append("[I]" + page.viewer.logPrefix
                                                    + "[MAKE IMAGE] > PAGE : " + i + " / "
                                                    + saveCount);
                                    ReportLogger.log(message);
                                    message.setLength(0);
                                }
                            }
                        }
                        // GIF pages use an indexed-colour image and every other format an RGB
                        // image of the scaled page size, truncated to whole pixels.
                        if (fileExt.equals(".tif")
                                && (page.viewer.exportCompression.equalsIgnoreCase("GROUP4")
                                        || page.viewer.exportCompression
                                                .equalsIgnoreCase("GROUP3_2D"))) {
                            ReportPreview.setBufferedImage(page, new BufferedImage(
                                    (int) page.pageWidth,
                                    (int) page.pageHeight, BufferedImage.TYPE_INT_RGB));
                        } else {
                            if (fileExt.equals(".gif")) {
                                ReportPreview.setBufferedImage(page, new BufferedImage(
                                        (int) page.pageWidth,
                                        (int) page.pageHeight,
                                        BufferedImage.TYPE_BYTE_INDEXED));
                            } else {
                                ReportPreview.setBufferedImage(page, new BufferedImage(
                                        (int) page.pageWidth,
                                        (int) page.pageHeight, BufferedImage.TYPE_INT_RGB));
                            }
                        }

                        // A new RGB image starts black, so the page is filled white before
                        // drawing; the graphics is then stored on the page as the target of every
                        // renderer call below.
                        Graphics g = ReportPreview.getBufferedImage(page).getGraphics();
                        g.setColor(Color.white);
                        g.fillRect(0, 0, (int) page.pageWidth,
                                (int) page.pageHeight);
                        ReportPreview.setExportFileName(page, (Graphics2D) g);

                        // The offsets are already scaled, so offsetX 10 with scale 2 translates
                        // the drawing by 20 pixels.
                        ReportPreview.getExportFileName(page).translate(page.offsetX, page.offsetY);
                        // urf ChecK
                        if (page.viewer.isURF) {
                            // In URF mode the viewer's document paints the page itself, and
                            // nothing is drawn when it is null; otherwise the master form, when
                            // present, is drawn first and the report on top.
                            if (page.viewer.document != null) {
                                page.viewer.document.paintPage(ReportPreview.getExportFileName(page),
                                    page.scale, i);
                            }
                        } else {
                            // The master form is prepared and given the current page and the
                            // report's mode for each page, and its "MP" section sub-index is reset
                            // to 0 after every page.
                            if (page.viewer.masterForm != null) {
                                page.viewer.masterForm.getRenderer().prepare(page.viewer.masterForm);
                                page.viewer.masterForm.currentPage = i;

                                page.viewer.masterForm.mode = page.report.mode;
                                page.viewer.masterForm.getRenderer().drawPage(page.viewer.masterForm,
                                        ReportPreview.getExportFileName(page), 0, true, page.scale, 0, 0);
                                page.viewer.masterForm.getRenderer().getSection("MP").setSubIndex(0);
                            }

                            page.report.getRenderer().drawPage(page.report, ReportPreview.getExportFileName(
                                    page), 0, true, page.scale, 0, 0);
                        }
                        // With isTiffPerPage each page is encoded alone right away and the queue
                        // emptied; otherwise the queue grows until the single write after the
                        // loop, keeping every page image in memory.
                        if (fileExt.equals(".tif")) {
                            vtTiff.add(ReportPreview.getBufferedImage(page));
                            if (page.viewer.isTiffPerPage) {
                                try {
                                    String fullName = "";
                                    // A single-page range writes the bare name; a longer range
                                    // numbers files from 1, so startPage 3 to endPage 5 gives
                                    // name_1, name_2 and name_3.
                                    if (page.startPage == page.endPage) {
                                        fullName = saveFile0 + fileExt;
                                    } else {
                                        fullName = saveFile0 + "_"
                                                + (i - page.startPage + 1) + fileExt;
                                    }
                                    ops = new java.io.FileOutputStream(fullName);
                                    // Each compression name maps to a fixed code for
                                    // hasRemainder.TiffWriter.save; an unrecognised name gets the
                                    // same code as PACKBITS.
                                    if (page.viewer.exportCompression.equalsIgnoreCase("GROUP4")) {
                                        hasRemainder.TiffWriter.save(vtTiff, ops,
                                                4, 200);
                                    } else if (page.viewer.exportCompression
                                            .equalsIgnoreCase("GROUP3_2D")) {
                                        hasRemainder.TiffWriter.save(vtTiff, ops,
                                                3, 200);
                                    } else if (page.viewer.exportCompression
                                            .equalsIgnoreCase("PACKBITS")) {
                                        hasRemainder.TiffWriter.save(vtTiff, ops,
                                                32773, 200);
                                    } else if (page.viewer.exportCompression
                                            .equalsIgnoreCase("JPEG_TTN2")) {
                                        hasRemainder.TiffWriter.save(vtTiff, ops,
                                                7, 200);
                                    } else if (page.viewer.exportCompression
                                            .equalsIgnoreCase("NONE")) {
                                        hasRemainder.TiffWriter.save(vtTiff, ops,
                                                1, 200);
                                    } else {
                                        hasRemainder.TiffWriter.save(vtTiff, ops,
                                                32773, 200);
                                    }
                                    ops.close();
                                    vtTiff.clear();
                                    if (page.viewer.isZipExportFile) {
                                        vt.add(fullName);
                                    }
                                } catch (Exception ecp) {
                                    // A failed per-page TIFF is logged and the loop continues with
                                    // the next page; that file is not added to the zip list.
                                    if ("".equals(page.viewer.logId)) {
                                        ReportLogger.error("ExportImage : "
                                                + ecp.getMessage());
                                    } else {
                                        message.append(ReportLogger
                                                .format(page.viewer.logId, "UBIVIEWLIB"))
                                                .append("[E]" + page.viewer.logPrefix
                                                        + "[MAKE IMAGE] > TIFF PER IMAGE EXCEPTION : "
                                                        + ecp.getMessage());
                                        ReportLogger.log(message);
                                        message.setLength(0);
                                    }
                                }
                            }
                        } else {
                            // Non-TIFF pages are encoded straight into their own file, named by
                            // the same rule as per-page TIFF.
                            try {
                                String fullName = "";
                                if (page.startPage == page.endPage) {
                                    fullName = saveFile0 + fileExt;
                                } else {
                                    fullName = saveFile0 + "_"
                                            + (i - page.startPage + 1) + fileExt;
                                }
                                ops = new java.io.FileOutputStream(fullName);
                                if (fileExt.equals(".gif")) {
                                    try {
                                        // ImageIO.write returns false when no writer handles the
                                        // image, which is turned into an exception so both cases
                                        // share the cleanup below.
                                        if (!javax.imageio.ImageIO.write(
                                                ReportPreview.getBufferedImage(page), "gif", ops)) {
                                            throw new java.io.IOException("no GIF writer");
                                        }
                                    } catch (Exception eex) {
                                        // The partial file is closed and deleted; the break below
                                        // leaves the page loop, so later pages are skipped while
                                        // the TIFF, zip, clip and END steps after the loop still
                                        // run.
                                        ops.close();
                                        File fx = new File(fullName);
                                        if (fx.exists()) {
                                            fx.delete();
                                        }
                                        if ("".equals(page.viewer.logId)) {
                                            System.out.println(
                                                    "Too Many Colors for a GIF format. Change to JPG format please.");
                                        } else {
                                            message.append(ReportLogger
                                                    .format(page.viewer.logId, "UBIVIEWLIB")).append(
                                                            "[E]" + page.viewer.logPrefix
                                                                    + "[MAKE IMAGE] > ERROR : Too Many Colors for a GIF format. Change to JPG format please.");
                                            ReportLogger.log(message);
                                            message.setLength(0);
                                        }
                                        break;
                                    }
                                } else {
                                    if (fileExt.equals(".jpg")) {
                                        javax.imageio.ImageWriter encoder = javax.imageio.ImageIO
                                                .getImageWritersByFormatName("jpeg").next();
                                        javax.imageio.ImageWriteParam param = encoder.getDefaultWriteParam();
                                        // Sets the highest quality, 1.0 (the writer codes baseline
                                        // JPEG).
                                        param.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
                                        param.setCompressionQuality(1.0f);
                                        javax.imageio.stream.ImageOutputStream ios = javax.imageio.ImageIO
                                                .createImageOutputStream(ops);
                                        encoder.setOutput(ios);
                                        encoder.write(null, new javax.imageio.IIOImage(
                                                ReportPreview.getBufferedImage(page), null, null), param);
                                        ios.flush();
                                        encoder.dispose();
                                    } else {
                                        // For an extension matching none of these branches the
                                        // file is created and closed with nothing written into it.
                                        if (fileExt.equals(".png")) {
                                            javax.imageio.ImageIO.write(
                                                    ReportPreview.getBufferedImage(page), "png", ops);
                                        } else {
                                            if (fileExt.equals(".bmp")) {
                                                javax.imageio.ImageIO.write(
                                                    ReportPreview.getBufferedImage(page), "bmp", ops);
                                            }
                                        }
                                    }
                                }
                                // Only files written without an exception are added to the zip
                                // list.
                                ops.close();
                                if (page.viewer.isZipExportFile) {
                                    vt.add(fullName);
                                }
                            } catch (Exception e) {
                                if ("".equals(page.viewer.logId)) {
                                    ReportLogger.error("ExportImage : "
                                            + e.getMessage());
                                } else {
                                    message.append(
                                            ReportLogger.format(page.viewer.logId, "UBIVIEWLIB"))
                                            .append("[E]" + page.viewer.logPrefix
                                                    + "[MAKE IMAGE] > EXCEPTION : "
                                                    + e.getMessage());
                                    ReportLogger.log(message);
                                    message.setLength(0);
                                }
                                // Unlike the TIFF paths, a failure here other than the GIF case
                                // above is rethrown after logging, ending the whole export.
                                throw e;
                            }
                        }
                        pageCount++;
                        // With async loading, deleteHtmlPage is called for each page after it is
                        // encoded, followed by a 3 ms pause.
                        if (page.viewer.isAsyncLoading) {
                            page.viewer.deleteHtmlPage(i);
                            Thread.sleep(3);
                        }

                    }
                    // Progress is sent only for pages in range, as UTF-8 "^page#" plus the running
                    // count, so the third exported page sends "^page#3".
                    if (page.viewer.socketOutput != null && i >= page.startPage) {
                        byte[] msg = ("^page#" + pageCount).getBytes("UTF-8");
                        page.viewer.socketOutput.write(msg);
                        page.viewer.socketOutput.flush();
                    }
                }
                // The combined TIFF gets the bare name with no page suffix and holds every queued
                // page; a failure is logged, not rethrown.
                if (!page.viewer.isTiffPerPage && fileExt.equals(".tif") && vtTiff.size() > 0) {
                    try {
                        String fullName = "";
                        fullName = saveFile0 + fileExt;
                        ops = new java.io.FileOutputStream(fullName);
                        if (page.viewer.exportCompression.equalsIgnoreCase("GROUP4")) {
                            hasRemainder.TiffWriter.save(vtTiff, ops,
                                    4, 200);
                        } else if (page.viewer.exportCompression.equalsIgnoreCase("GROUP3_2D")) {
                            hasRemainder.TiffWriter.save(vtTiff, ops,
                                    3, 200);
                        } else if (page.viewer.exportCompression.equalsIgnoreCase("PACKBITS")) {
                            hasRemainder.TiffWriter.save(vtTiff, ops,
                                    32773, 200);
                        } else if (page.viewer.exportCompression.equalsIgnoreCase("JPEG_TTN2")) {
                            hasRemainder.TiffWriter.save(vtTiff, ops,
                                    7, 200);
                        } else if (page.viewer.exportCompression.equalsIgnoreCase("NONE")) {
                            hasRemainder.TiffWriter.save(vtTiff, ops,
                                    1, 200);
                        } else {
                            hasRemainder.TiffWriter.save(vtTiff, ops,
                                    32773, 200);
                        }
                        ops.close();
                        vtTiff.clear();
                        if (page.viewer.isZipExportFile) {
                            vt.add(fullName);
                        }
                    } catch (Exception ecp) {
                        if ("".equals(page.viewer.logId)) {
                            ReportLogger.error("ExportImage : " + ecp.getMessage());
                        } else {
                            message.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB"))
                                    .append("[E]" + page.viewer.logPrefix
                                            + "[MAKE IMAGE] > EXCEPTION : " + ecp.getMessage());
                            ReportLogger.log(message);
                            message.setLength(0);
                        }
                    }
                }
                // The file list is cleared only when zipFiles reports success.
                if (page.viewer.isZipExportFile && vt.size() > 0) {
                    if (page.zipFiles(saveFile0, vt)) {
                        vt.clear();
                    }
                }
                // Clips the graphics of the last drawn page to the page's clip size.
                ReportPreview.getExportFileName(page).setClip(0, 0, (int) page.clipWidth,
                        (int) page.clipHeight);
                if (page.viewer.isDebug) {
                    if ("".equals(page.viewer.logId)) {
                        System.out.println("Image Exporting finished..");
                    } else {
                        long time2 = System.currentTimeMillis();
                        message.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB"))
                                .append("[I]" + page.viewer.logPrefix
                                        + "[MAKE IMAGE] > TIME : " + (time2 - time1) + " ms")
                                .append(lineSeparator);
                        message.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB"))
                                .append("[I]" + page.viewer.logPrefix + "[MAKE IMAGE] > END");
                        ReportLogger.log(message);
                        message.setLength(0);
                    }
                }
            }
        }
    }

    /**
     * Placed between the TIME and END entries so they form separate lines in a single log call.
     */
    String lineSeparator;
    String outputPath;
}
