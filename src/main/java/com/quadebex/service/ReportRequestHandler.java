/*
 * Serves a single report request from a client socket, chosen by the REQTYPE parameter. Each
 * request reads a generated URF file and a binary info file under a per-request job directory,
 * then writes the result back on the same socket. The three branches (single page, total-page
 * progress, whole URF) work out the same job path and check it against the resource's output
 * directory before touching any file. The info file starts with an int page count and an int
 * status at offset 0. A status of 0 marks generation as finished, and it is followed by a table of
 * long end offsets starting at byte 40. Handlers poll that header every 100 ms while generation is
 * still running.
 */
package com.quadebex.service;

import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.ByteUtil;
import com.quadebex.viewer.report.preview.UbiViewer;
import com.quadebex.service.ProtocolConstants.LineSeparator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Hashtable;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;

/**
 * Handles report requests (PAGE, TOTALPAGE, PRINTURF) by reading URF/info files
 * and sending results over the socket.
 */
public class ReportRequestHandler extends ServiceUtils implements Runnable {
    /**
     * Request codes compared against the numeric REQTYPE parameter in run; a REQTYPE that matches
     * none of them gets no branch and no reply.
     */
    private static final int REQTYPE_PAGE       = 91;
    private static final int REQTYPE_TOTALPAGE  = 99;
    private static final int REQTYPE_PRINTURF   = 1;

    /**
     * Request parameters handed in by the caller; every branch reads them through getValue,
     * getValueOrDefault and getIntValue by upper-case key such as RESID, JRFFILE, KEY and
     * EXPORTSEQ.
     */
    private Hashtable params = null;
    private ServerConfig serverConfig = null;
    private ServiceLogger logger = null;
    private Socket socket = null;

    /**
     * Only stores its arguments; all work happens in run, and the socket is written by whichever
     * branch run picks.
     */
    public ReportRequestHandler(Socket socket, ServerConfig objConfigInfo, Hashtable params, ServiceLogger logger) {
        this.socket         = socket;
        this.serverConfig   = objConfigInfo;
        this.params         = params;
        this.logger         = logger;
    }

    /**
     * Checks RESID and that the config knows that resource id, each failure answering with an
     * ER0001 message and returning. It then parses REQTYPE and hands off to one of the three
     * senders.
     */
    @Override
    public final void run() {
        String resid = getValue(params, "RESID");
        if("".equals(resid)) {
            this.writeToSocket(socket, "ER0001#Invalid Parameter\n[resid] is empty!");
            return;
        }
        TextExportOptions resource = serverConfig.getResource(resid);
        if(resource == null) {
            this.writeToSocket(socket, "ER0001#Invalid Parameter\nresId["+ resid +"] does not exist!");
            return;
        }
        // Stays -1 when REQTYPE is empty, so an absent type falls through every comparison below
        // and nothing is written.
        int reqType = -1;
        String tmp = getValue(params, "REQTYPE");
        if(!StrUtil.isEmpty(tmp)) {
            reqType = (new Integer(tmp)).intValue();
        }
        if(reqType == REQTYPE_PAGE)
        {
            sendPage(resid, resource);
        }
        else if(reqType == REQTYPE_TOTALPAGE)
        {
            sendTotalPage(resid, resource);
        }
        else if(reqType == REQTYPE_PRINTURF)
        {
            sendUrf(resid, resource);
        }
    }

    /**
     * Compares canonical forms, so "..", "." and symbolic links are resolved before the check, and
     * a job path that climbs out of the base is rejected.
     */
    private static boolean isInsideDirectory(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling sharing the same prefix from passing: with
            // base /out/r1, the target /out/r1x fails while /out/r1/x passes.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return target.equals(basePath) || target.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be made canonical is treated as outside, so callers refuse the
            // request.
            return false;
        }
    }

    /**
     * Answers one page as SVG through UbiViewer, as a raw byte slice (gzip), or as text read
     * through readFileChunk. The page is located through the offset table in the info file, after
     * waiting until that page has been generated.
     */
    private void sendPage(String resid, TextExportOptions resource) {
        String strJrfFile = getValue(params, "JRFFILE");
        if("".equals(strJrfFile)) {
            this.writeToSocket(socket, "ER0001#Invalid Parameter\n[jrffile] is empty!");
            return;
        }
        String strKey                  = getValue(params, "KEY");
        String strExportSeq            = getValue(params, "EXPORTSEQ");
        String strLogId                = getValueOrDefault(params, "LOGID", "");
        // Defaults to -1 when PAGENUM is missing.
        int nPage                      = getIntValue(params, "PAGENUM", "-1");
        String strUrfType              = getValueOrDefault(params, "URFTYPE", "normal");
        boolean bIsSvg                 = false;
        String tmpSvg                  = getValueOrDefault(params, "ISSVG", "false");
        // Boolean's string constructor yields true only for "true" ignoring case, so any other
        // text turns SVG mode off.
        if(!"".equals(tmpSvg)) { bIsSvg = (new Boolean(tmpSvg)).booleanValue(); }
        StringBuffer strLogTrace       = new StringBuffer();

        // All logging in this class is gated on resource.escapeValues, and the finer-grained
        // progress lines also need resource.trimValues.
        if(resource.escapeValues == true)
        {
            strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][PAGE JOB][" + nPage + "] > START");
            logger.info(strLogTrace);
            strLogTrace.setLength(0);
        }

        String fileName = "";
        // With a comma in JRFFILE only the text before the first comma is used, cut at the first
        // dot; otherwise withoutExtension derives the name.
        if(strJrfFile.lastIndexOf(",") < 0) { fileName = withoutExtension(strJrfFile); }
        else{ fileName = strJrfFile.substring(0 , strJrfFile.indexOf(",")).substring(0 , strJrfFile.indexOf(".")); }
        fileName = PathUtil.normalizePath(fileName);
        // Keeps only the last path segment, e.g. "a/b" becomes "b"; a single slash at index 0 is
        // left in place because the test is > 0.
        if(fileName.lastIndexOf('/') > 0) { fileName = fileName.substring(fileName.lastIndexOf('/')+1); }

        // Layout is outputPath/resid/key/fileName/exportSeq; only the first three parts pass
        // through normalizePath before the name and sequence are appended.
        String jobPath  = PathUtil.normalizePath(resource.outputPath + "/" + resid + "/" + strKey.trim()) + "/" + fileName + "/" +strExportSeq;
        // The job path must resolve under outputPath/resid, so a KEY or EXPORTSEQ holding ".."
        // that leaves that directory is refused with ER0001.
        if(!isInsideDirectory(resource.outputPath + "/" + resid, jobPath)) {
            this.writeToSocket(socket, "ER0001#Invalid Parameter\n[key] or [exportseq] is invalid!");
            return;
        }
        // Both files sit in the job's urf subdirectory: the page data in fileName.xml and the
        // header and offsets in fileName.xmlinfo.
        String strUrfPath  = jobPath+"/urf/"+fileName+".xml";
        String strInfoPath = jobPath+"/urf/"+fileName+".xmlinfo";
        //################################################################################################################
        // svg response
        BufferedWriter bw   = null;
        FileInputStream fis = null;
        BufferedOutputStream bis = null;
        // The SVG path hands the whole response to UbiViewer and returns early, so the info-file
        // polling below never runs for SVG requests.
        if(bIsSvg)
        {
            if(resource.escapeValues == true && resource.trimValues == true)
            {
                strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][PAGE JOB][" + nPage + "][SVG][RESPONSE] > START");
                logger.info(strLogTrace);
                strLogTrace.setLength(0);
            }
            String tmpError = "";
            try{
                UbiViewer ubiViewer = new UbiViewer(false, false);
                // sendSvgPage writes straight to the socket stream; when it returns false its last
                // error text becomes the reply.
                if(!ubiViewer.sendSvgPage(socket.getOutputStream() , strUrfPath , strInfoPath , nPage)) { tmpError = ubiViewer.getLastError(); }
                ubiViewer = null;
                if(!"".equals(tmpError) && resource.escapeValues == true)
                {
                    strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[E][PAGE JOB][" + nPage + "][SVG][RESPONSE] > ERROR : " + tmpError);
                    logger.info(strLogTrace);
                    strLogTrace.setLength(0);
                }
            }catch(Exception e){
                tmpError = "ER0203#" + e.getMessage() + " - " + strJrfFile;
                if(resource.escapeValues == true)
                {
                    strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[E][PAGE JOB][" + nPage + "][SVG][RESPONSE] > EXCEPTION : " + tmpError);
                    logger.info(strLogTrace);
                    strLogTrace.setLength(0);
                }
            }
            // The error, whether reported by UbiViewer or caught as an exception with the ER0203
            // prefix, is written after any SVG output already sent.
            if(!"".equals(tmpError)) { this.writeToSocket(socket, tmpError); }
            if(resource.escapeValues == true && resource.trimValues == true)
            {
                strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][PAGE JOB][" + nPage + "][SVG][RESPONSE] > END");
                logger.info(strLogTrace);
                strLogTrace.setLength(0);
            }
            if(resource.escapeValues == true)
            {
                strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][PAGE JOB][" + nPage + "] > END");
                logger.info(strLogTrace);
                strLogTrace.setLength(0);
            }
            return;
        }
        //################################################################################################################
       
        long  nDataFrom = -1;
        long  nDataTo   = -1;
        long  nDataLen  =  0;
        String chunkData = null;
        String result   =  "";

        RandomAccessFile rfInput = null;

        if(resource.escapeValues == true && resource.trimValues == true)
        {
            strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][PAGE JOB][" + nPage + "][RESPONSE] > START");
            logger.info(strLogTrace);
            strLogTrace.setLength(0);
        }

        try {
            boolean exist = false;
            int     pageCnt = 0;
            // A missing info file throws FileNotFoundException here, which the outer catch turns
            // into "message - jrffile" on the socket.
            rfInput = new RandomAccessFile(strInfoPath , "r");

            // first check pagenum exist
            while(!exist)
            {
                // Re-reads the header on every pass because the info file is still being written
                // while pages are generated. The loop polls every 100 ms until the page count
                // reaches the requested page, and stops with an error if the status int is 0
                // (generation finished) before that page exists. The count is written before the
                // status, so it is read again once the status is 0. A PAGENUM left at -1 or 0
                // passes at once.
                rfInput.seek(0);
                pageCnt = rfInput.readInt();
                int status = rfInput.readInt();
                // Guards against the count being stale when status reads 0: the count is read once
                // more, so a page finished between the two reads is still found.
                if(pageCnt < nPage && status == 0) { rfInput.seek(0); pageCnt = rfInput.readInt(); }
                if(pageCnt < nPage && status == 0) { throw new IOException("Page " + nPage + " does not exist"); }
                if(pageCnt < nPage)
                {
                    // Sleep interruptions are swallowed and the loop simply polls again.
                    try { Thread.currentThread().sleep(100); } catch(Exception ee) {}

                    if(resource.escapeValues == true && resource.trimValues == true)
                    {
                        strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][PAGE JOB][" + nPage + "][RESPONSE] > Waiting for info file creation");
                        logger.info(strLogTrace);
                        strLogTrace.setLength(0);
                    }
                }
                else
                {
                    exist = true;
                    // Entry k at offset 40 + 8*(k-1) holds the end offset of page k, and a page
                    // starts where the previous one ends; page 1 always starts at 0.
                    if(nPage == 1)
                    {
                        nDataFrom = 0;
                        rfInput.seek(40);
                        nDataTo = rfInput.readLong();
                    }
                    else
                    {
                        // For page 3 this seeks to 56, reading page 2's end as the start and the
                        // next long at 64 as page 3's end; with ends 100, 250 and 400, page 3
                        // spans 250..400, length 150.
                        rfInput.seek(40 + (8 * (nPage-2)));
                        nDataFrom = rfInput.readLong();
                        nDataTo = rfInput.readLong();
                    }
                    nDataLen = nDataTo - nDataFrom;
                }
            }

            // In gzip mode the stored bytes are copied unchanged to the socket, so the client
            // receives the page still compressed as it sits in the URF file.
            if(strUrfType.equals("gzip"))
            {
                FileInputStream fi = null;
                int read = 0;
                byte[]  obyte = new byte[1024*8];
                try{
                    fi = new FileInputStream(strUrfPath);
                    // Positions the stream at the page start; the file is opened by path again
                    // here, separate from rfInput.
                    fi.skip(nDataFrom);
                    bis = new BufferedOutputStream(socket.getOutputStream());
                    // Reads never exceed the bytes left, so a 20000-byte page arrives as 8192,
                    // 8192 and 3616 and the loop stops when the count reaches 0, never spilling
                    // into the next page.
                    while ((read = fi.read(obyte , 0  , (int)Math.min(1024*8 , nDataLen))) != -1) {
                        bis.write(obyte , 0 , read);
                        nDataLen -= read;
                        if (nDataLen == 0) { break; }
                    }
                    bis.flush();
                }catch(Exception e){
                    result  = "Generate Error - " + strJrfFile;
                    if(resource.escapeValues == true)
                    {
                        strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[E][PAGE JOB][" + nPage + "][RESPONSE] > EXCEPTION : " + e.getMessage() );
                        logger.info(strLogTrace);
                        strLogTrace.setLength(0);
                    }
                    // The error text is written after any bytes already sent, so a client can see
                    // partial page data followed by the message.
                    this.writeToSocket(socket , result);
                    e.printStackTrace();
                }
                finally
                {
                    if(bis != null) { try{ bis.close(); bis = null; }catch(Exception e){} }
                    if(fi != null) { fi.close(); }
                }
            }
            else
            {
                // Text mode goes through the inherited readFileChunk, and a null, empty or
                // whitespace-only chunk is reported as a generation error instead of being sent.
                chunkData = readFileChunk(strUrfPath , nDataFrom , nDataLen);
                if(chunkData == null || chunkData.trim().equals(""))
                {
                    result  = "Generate Error - " + strJrfFile;
                    if(resource.escapeValues)
                    {
                        strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[E][PAGE JOB][" + nPage + "][RESPONSE] > ERROR : " + result );
                        logger.info(strLogTrace);
                        strLogTrace.setLength(0);
                    }
                    this.writeToSocket(socket, result);
                }
                else { this.sendToSocket(socket , chunkData); }
            }
        } catch (Exception e) {
            // Catches the "does not exist" IOException thrown by the polling loop, so the client
            // sees "Page N does not exist - jrffile".
            result  = e.getMessage() + " - " + strJrfFile;
            if(resource.escapeValues)
            {
                strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[E][PAGE JOB][" + nPage + "][RESPONSE] > EXCEPTION : " + result );
                logger.info(strLogTrace);
                strLogTrace.setLength(0);
            }
            this.writeToSocket(socket , result);
        } finally {
            if(bw != null) { try{ bw.close(); bw = null; }catch(Exception e){} }
            if(bis != null) { try{ bis.close(); bis = null; }catch(Exception e){} }
            if(fis != null) { try{ fis.close(); fis = null; }catch(Exception e){} }
            // The info file is closed on every path, including the early page-not-found case.
            if(rfInput != null) { try { rfInput.close(); } catch (IOException e) { e.printStackTrace(); } }
        }
        // End-of-job logs are written on every route past the SVG branch, including after errors.
        if(resource.escapeValues == true && resource.trimValues == true)
        {
            strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][PAGE JOB][" + nPage + "][RESPONSE] > END");
            logger.info(strLogTrace);
            strLogTrace.setLength(0);
        }
        if(resource.escapeValues == true)
        {
            strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][PAGE JOB][" + nPage + "] > END");
            logger.info(strLogTrace);
            strLogTrace.setLength(0);
        }
    }

    /**
     * Streams generation progress: the info header is re-read every 100 ms and sent as one
     * "^pages#status#index" record per read. It stops after the first record whose status is 0.
     */
    private void sendTotalPage(String resid, TextExportOptions resource) {
        String strJrfFile              = getValue(params, "JRFFILE");
        if("".equals(strJrfFile)) {
            this.writeToSocket(socket, "ER0001#Invalid Parameter\n[jrffile] is empty!");
            return;
        }
        String strKey                  = getValue(params, "KEY");
        String strExportSeq            = getValue(params, "EXPORTSEQ");
        String strLogId                = getValueOrDefault(params, "LOGID", "");
        String strUrfType              = getValueOrDefault(params, "URFTYPE", "normal");
        // Only used to decide whether the single leading filler byte or char is written before the
        // first record.
        String strClientAgent          = getValue(params, "CLIENTAGENT");
        StringBuffer strLogTrace       = new StringBuffer();

        if(resource.escapeValues)
        {
            strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][TOTALPAGE JOB] > START");
            logger.info(strLogTrace);
            strLogTrace.setLength(0);
        }

        String fileName = "";
        if(strJrfFile.lastIndexOf(",") < 0) { fileName = withoutExtension(strJrfFile); }
        else{ fileName = strJrfFile.substring(0 , strJrfFile.indexOf(",")).substring(0 , strJrfFile.indexOf(".")); }
        fileName = PathUtil.normalizePath(fileName);
        if(fileName.lastIndexOf('/') > 0) { fileName = fileName.substring(fileName.lastIndexOf('/')+1); }

        // Same name derivation and containment check as sendPage, so all three request types
        // resolve the same job directory for the same parameters.
        String jobPath  = PathUtil.normalizePath(resource.outputPath + "/" + resid + "/" + strKey.trim()) + "/" + fileName + "/" +strExportSeq;
        if(!isInsideDirectory(resource.outputPath + "/" + resid, jobPath)) {
            this.writeToSocket(socket, "ER0001#Invalid Parameter\n[key] or [exportseq] is invalid!");
            return;
        }
        BufferedWriter bw = null;
        BufferedOutputStream bis = null;
        // Only the info file is read; the URF data file is never opened for a total-page request.
        String strInfoPath = jobPath+"/urf/"+fileName+".xmlinfo";
        RandomAccessFile rfInput = null;

        if(resource.escapeValues && resource.trimValues)
        {
            strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][TOTALPAGE JOB] > INFO FILE : " + strInfoPath);
            logger.info(strLogTrace);
            strLogTrace.setLength(0);
        }

        if(resource.escapeValues)
        {
            strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][TOTALPAGE JOB][RESPONSE] > START");
            logger.info(strLogTrace);
            strLogTrace.setLength(0);
        }

        try {
            rfInput = new RandomAccessFile(strInfoPath , "r");

            // gzip mode writes raw bytes and normal mode writes UTF-8 text; exactly one of bis or
            // bw is created and used by the loop.
            if(strUrfType.equals("gzip"))  bis = new BufferedOutputStream(socket.getOutputStream());
            else bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream() , "UTF-8"));

            boolean success = true;
            int     totalpage = 0;
            int     errorcode = 0;
            int     dataidx   = 0;

            boolean first = true;
            byte[]  btemp = new byte[1];
            char[]  ctemp = new char[1];
            String  stemp = "";
            // Each pass rewinds and reads the first three ints: page count, status and the third
            // value, which is sent as is.
            while (success) {
                rfInput.seek(0);
                totalpage = rfInput.readInt();
                errorcode = rfInput.readInt();
                dataidx   = rfInput.readInt();
                if(strUrfType.equals("gzip"))
                {
                    // Sends one zero byte (or zero char) once before the first record, unless the
                    // agent counts as a legacy Internet Explorer; first turns false only after
                    // that write.
                    if(first && !isLegacyInternetExplorer(strClientAgent)) { bis.write(btemp); bis.flush(); first = false; }
                    // A header of 5 pages, status 1 and third value 3 becomes "^5#1#3", and
                    // records are written back to back with no separator, each flushed so the
                    // client sees progress at once.
                    stemp = "^" + totalpage + "#" + errorcode + "#" + dataidx;
                    bis.write(stemp.getBytes());
                    bis.flush();
                }
                else
                {
                    if(first && !isLegacyInternetExplorer(strClientAgent)) { bw.write(ctemp); bw.flush(); first = false; }
                    stemp = "^" + totalpage + "#" + errorcode + "#" + dataidx;
                    bw.write(stemp);
                    bw.flush();
                }
                // Status 0 ends the stream after its record has been sent; any other status sleeps
                // 100 ms and re-reads, so the loop runs as long as the generator keeps status
                // non-zero.
                if (errorcode == 0) {
                    if(resource.escapeValues && resource.trimValues)
                    {
                        strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][TOTALPAGE JOB][RESPONSE] > TOTAL PAGE : " + totalpage );
                        logger.info(strLogTrace);
                        strLogTrace.setLength(0);
                    }
                    success = false;
                    break;
                } else { Thread.currentThread().sleep(100); }
            }
        }catch(FileNotFoundException fe) {
            // A missing info file is answered with the path plus " not found." through
            // writeToSocket.
            String result = strInfoPath + " not found.";
            if(resource.escapeValues)
            {
                strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[E][TOTALPAGE JOB][RESPONSE] > FILE_NOT_FOUND_EXCEPTION : " + result);
                logger.info(strLogTrace);
                strLogTrace.setLength(0);
            }
            this.writeToSocket(socket, result);
        } catch (Exception e) {
            // Other failures, including I/O errors on the socket and an interrupted sleep, are
            // reported as "path - message".
            String result = strInfoPath + " - " + e.getMessage();
            if(resource.escapeValues)
            {
                strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[E][TOTALPAGE JOB][RESPONSE] > EXCEPTION : " + result);
                logger.info(strLogTrace);
                strLogTrace.setLength(0);
            }
            this.writeToSocket(socket, result);
        } finally {
            // Closing whichever writer was used also closes the socket's output stream.
            if(bw != null) { try{ bw.close(); bw = null; }catch(Exception e){} }
            if(bis != null) { try{ bis.close(); bis = null; }catch(Exception e){} }
            if(rfInput != null) { try { rfInput.close(); } catch (IOException e) { e.printStackTrace(); } }
        }
        // Both end lines are built into one buffer, separated by the platform line separator
        // constant, and logged in one call.
        if(resource.escapeValues)
        {
            strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][TOTALPAGE JOB][RESPONSE] > END").append(LineSeparator.VALUE);
            strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][TOTALPAGE JOB] > END");
            logger.info(strLogTrace);
            strLogTrace.setLength(0);
        }
    }

    /**
     * Sends the whole URF document. Streaming mode waits for generation to finish and sends it
     * page by page as deflated frames, while non-streaming mode deflates the file, or lets
     * UbiViewer write a gzip URF, in one stream. With S3 enabled and no local copy, the URF
     * directory is first downloaded through reflection.
     */
    private void sendUrf(String resid, TextExportOptions resource) {
        String strJrfFile              = getValue(params, "JRFFILE");
        if("".equals(strJrfFile)) {
            this.writeToSocket(socket, "ER0001#Invalid Parameter\n[jrffile] is empty!");
            return;
        }
        String strKey                  = getValue(params, "KEY");
        String strExportSeq            = getValue(params, "EXPORTSEQ");
        String strLogId                = getValueOrDefault(params, "LOGID", "");
        String strUrfType              = getValueOrDefault(params, "URFTYPE", "normal");
        // Streaming is on unless ISSTREAMING parses to something other than "true".
        boolean bIsStreaming           = true;
        String tmpStreaming            = getValueOrDefault(params, "ISSTREAMING", "true");
        if(!tmpStreaming.equals("")) {
            bIsStreaming = (new Boolean(tmpStreaming)).booleanValue();
        }
        StringBuffer strLogTrace       = new StringBuffer();
        
        if(resource.escapeValues)
        {
            strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][PRINTURF JOB] > START");
            logger.info(strLogTrace);
            strLogTrace.setLength(0);
        }

        String fileName = "";
        if(strJrfFile.lastIndexOf(",") < 0) { fileName = withoutExtension(strJrfFile); }
        else{ fileName = strJrfFile.substring(0 , strJrfFile.indexOf(",")).substring(0 , strJrfFile.indexOf(".")); }
        fileName = PathUtil.normalizePath(fileName);
        if(fileName.lastIndexOf('/') > 0) { fileName = fileName.substring(fileName.lastIndexOf('/')+1); }

        String jobPath  = PathUtil.normalizePath(resource.outputPath + "/" + resid + "/" + strKey.trim()) + "/" + fileName + "/" +strExportSeq;
        if(!isInsideDirectory(resource.outputPath + "/" + resid, jobPath)) {
            this.writeToSocket(socket, "ER0001#Invalid Parameter\n[key] or [exportseq] is invalid!");
            return;
        }
        // Same job directory and urf subfolder as the page handlers.
        String strUrfPath = jobPath + "/" + "urf" + "/" + fileName+".xml";
        String strInfoPath = jobPath + "/urf/" + fileName + ".xmlinfo";
        // exists() checks the disk on each call, so a file fetched from S3 below is seen by the
        // later streaming check through this same object.
        File xmlFile = new File(strUrfPath);
        // The S3 fetch only runs when the URF file is not already present locally.
        if (serverConfig.useS3 == true) {
            if (resource.escapeValues && resource.trimValues) {
                strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][PRINTURF JOB][S3] > START");
                logger.info(strLogTrace);
                strLogTrace.setLength(0);
            }

            if (!xmlFile.exists()) {
                try {
                    // The S3 client is reached through methods looked up by name on s3Class and
                    // invoked on s3Client with the configured bucket.
                    Method mtdDoesObjectExistMethod = serverConfig.s3Class.getMethod("doesObjectExist", String.class, String.class);
                    if (mtdDoesObjectExistMethod != null) {
                        // The object key mirrors the local job layout under a "results/" prefix,
                        // ending in the urf folder; the existence test then targets fileName.xml
                        // inside it.
                        String fileKey = "results/" + resid + "/" + strKey.trim()
                                + "/" + fileName + "/" + strExportSeq + "/" + "urf" + "/";
                        Object retVal = mtdDoesObjectExistMethod.invoke(serverConfig.s3Client,
                                serverConfig.bucketName, fileKey + fileName + ".xml");
                        if (retVal != null) {
                            // The reflective result is read through its string form, so only a
                            // value printing as "true" (any case) triggers the download.
                            if (new Boolean(retVal.toString()).booleanValue()) {
                                File filePath = new File(jobPath + "/" + "urf" + "/");
                                if (!filePath.exists()) {
                                    // A failed mkdirs is only logged; the download is still
                                    // attempted into that directory.
                                    if(!filePath.mkdirs()) {
                                        if(resource.escapeValues) {
                                            strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[E][PRINTURF JOB][S3] > ERROR : URF DIRECTORY CREATE FAIL");
                                            logger.info(strLogTrace);
                                            strLogTrace.setLength(0);
                                        }
                                    }
                                }
                                // Downloads every object under the urf prefix into the local urf
                                // directory, which brings the info file along with the XML.
                                Method mtdFileDownloadAll = serverConfig.s3Class.getMethod("fileDownloadAll", String.class, String.class, String.class);
                                if(mtdFileDownloadAll != null) {
                                    mtdFileDownloadAll.invoke(serverConfig.s3Client, serverConfig.bucketName, fileKey, jobPath + "/" + "urf" + "/");
                                }
                            } else {
                                if(resource.escapeValues) {
                                    strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[E][PRINTURF JOB][S3] > ERROR : URF FILE DOES NOT EXIST");
                                    logger.info(strLogTrace);
                                    strLogTrace.setLength(0);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any S3 failure is only logged, and the request continues to the local
                    // existence checks, which report a missing file.
                    if(resource.escapeValues) {
                        strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[E][PRINTURF JOB][S3] > FILE DOWNLOAD FAIL EXCEPTION : " + e.getMessage());
                        logger.info(strLogTrace);
                        strLogTrace.setLength(0);
                    }
                }
            }

            if (resource.escapeValues && resource.trimValues) {
                strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][PRINT JOB][S3] > END");
                logger.info(strLogTrace);
                strLogTrace.setLength(0);
            }
        }
        RandomAccessFile rfInput = null;
        // Streaming needs both files locally and waits for generation to end; non-streaming skips
        // these checks and relies on the open failing inside the response block.
        if(bIsStreaming)
        {
            // A missing URF file is answered with ER0208 and the job ends without reading the info
            // file.
            if (!xmlFile.exists()) {
                String error = "ER0208#URF File not found.";
                if(resource.escapeValues)
                {
                    strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[E][PRINTURF JOB] > ERROR : " + error);
                    logger.info(strLogTrace);
                    strLogTrace.setLength(0);
                }
                this.writeToSocket(socket, error);
                if(resource.escapeValues)
                {
                    strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][PRINTURF JOB] > END");
                    logger.info(strLogTrace);
                    strLogTrace.setLength(0);
                }
                return;
            }
            try { 
            	File infoFile = new File(strInfoPath);
                // Same ER0208 answer when only the info file is missing.
                if (!infoFile.exists()) {
                    String error = "ER0208#Info File not found.";
                    if(resource.escapeValues)
                    {
                        strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[E][PRINTURF JOB] > ERROR : " + error);
                        logger.info(strLogTrace);
                        strLogTrace.setLength(0);
                    }
                    this.writeToSocket(socket, error);
                    if(resource.escapeValues)
                    {
                        strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][PRINTURF JOB] > END");
                        logger.info(strLogTrace);
                        strLogTrace.setLength(0);
                    }
                    return;
                }

                rfInput = new RandomAccessFile(strInfoPath , "r");
                // Skips the page count and polls the status int until it reads 0, sleeping 100 ms
                // between reads; there is no timeout.
                while (true) {
                    rfInput.seek(0);
                    rfInput.readInt();
                    if(rfInput.readInt() == 0) { break; }
                    Thread.currentThread().sleep(100);
                }
            }catch(Exception e) {
                // Errors while waiting are only logged, and the response step below still runs.
                if(resource.escapeValues)
                {
                    strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[E][PRINTURF JOB] > STREAMING ACCESS FILE EXCEPTION : " + e.getMessage());
                    logger.info(strLogTrace);
                    strLogTrace.setLength(0);
                }
            } finally {
                if(rfInput != null) { try { rfInput.close(); } catch (IOException e) { e.printStackTrace(); } }
            }
        }
        // The response step runs for both modes, after the wait loop has closed its own handle.
        if(resource.escapeValues)
        {
            strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][PRINTURF JOB][RESPONSE] > START");
            logger.info(strLogTrace);
            strLogTrace.setLength(0);
        }

        FileInputStream input = null;
        BufferedOutputStream output = null;
        int read = 0;
        // The labelled block lets the connection checks skip the whole response while still
        // running the finally clause and the end logs.
        response:
        try {
            // When the socket reports not connected, or has keep-alive enabled, nothing is written
            // and the handler goes straight to the end logs.
            if(!socket.isConnected()) {
                break response;
            }
            if(socket.getKeepAlive()) {
                break response;
            }
            // Frame layout: a 4-byte total page count, then for each page a 4-byte page number, a
            // 4-byte compressed length and that many deflated bytes.
            if(bIsStreaming)
            {
                rfInput = new RandomAccessFile(strInfoPath , "r");
                rfInput.seek(0);
                int totalpage = rfInput.readInt();
                long nDataFrom = -1;
                long nDataTo   = -1;
                long nDataLen  =  0;
                input = new FileInputStream(strUrfPath);
                byte[]  ibyte    = null;
                byte[]  ibyte2   = null;
                byte[]  ibyte3   = null;
                output = new BufferedOutputStream(socket.getOutputStream());
                
                // The count comes from the header read once here, after the wait loop saw status
                // 0, so it covers the finished document.
                ibyte = ByteUtil.intToBytes(totalpage);
                output.write(ibyte , 0 , 4);
                // The URF stream is read forward without seeking, which works because page k's
                // range starts exactly where page k-1 ended, beginning at byte 0.
                for(int i=1; i<=totalpage; i++)
                {
                    if(i == 1)
                    {
                        nDataFrom = 0;
                        rfInput.seek(40);
                        nDataTo = rfInput.readLong();
                    }
                    else
                    {
                        rfInput.seek(40 + (8 * (i-2)));
                        nDataFrom = rfInput.readLong();
                        nDataTo = rfInput.readLong();
                    }
                    nDataLen = nDataTo - nDataFrom;
                    read = 0;
                    byte[]  obyte = new byte[1024*8];
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // Reads at most the bytes left in the page, e.g. a 10000-byte page is read as
                    // 8192 then 1808, and it stops at end of file because read returns -1 there.
                    while ((read = input.read(obyte , 0  , (int)Math.min(1024*8 , nDataLen))) > 0) {
                        os.write(obyte , 0 , read);
                        nDataLen -= read;
                        if (nDataLen == 0) { break; }
                    }
                    os.close();
                    StringBuffer strbData = new StringBuffer();
                    // Each page stored in the gzip URF is a separate gzip member, decompressed in
                    // full in memory before being deflated again for the client.
                    if(strUrfType.equals("gzip"))
                    {
                        ByteArrayInputStream bais = new ByteArrayInputStream(os.toByteArray());
                        // In gzip mode each stored page is decompressed here before being deflated
                        // again for the client. It is decoded and re-encoded as UTF-8.
                        GZIPInputStream gzin = new GZIPInputStream(bais);
                        BufferedInputStream bin = new BufferedInputStream(gzin);
                        ByteArrayOutputStream bao = new ByteArrayOutputStream();
                        int     temp        = 0;
                        byte[]  readbyte    = null;
                        // Transfer bytes from in to out
                        while ((temp = bin.read(readbyte = new byte[1024*8] , 0  , 1024*8)) > 0) {
                            bao.write(readbyte, 0, temp);
                        }
                        bin.close();
                        gzin.close();
                        bao.close();
                        bais.close();
                        // The decompressed bytes are decoded as UTF-8 and later re-encoded as
                        // UTF-8 for the deflater.
                        strbData.append(new String(bao.toByteArray(), "UTF-8"));
                    }
                    else
                    {
                        // Page 1 gets only a closing "</Doc>" appended, while pages from 2 on are
                        // wrapped in both "<Doc>" and "</Doc>".
                        if(i>1) { strbData.append("<Doc>"); }
                        strbData.append(new String(os.toByteArray(), "UTF-8"));
                        strbData.append("</Doc>");
                    }
                    // Every page is deflated on its own at best compression into memory, so its
                    // exact compressed size is known before the length field is written.
                    ByteArrayOutputStream zos = new ByteArrayOutputStream();
                    DeflaterOutputStream dos = new DeflaterOutputStream(zos , new java.util.zip.Deflater(java.util.zip.Deflater.BEST_COMPRESSION));
                    if(strbData.length() > 0) { dos.write(strbData.toString().getBytes("utf-8")); }
                    dos.close();
                    zos.close();
                    // nDataLen is reused to hold the compressed size that goes into the frame.
                    nDataLen = zos.size();
                    // Page number and length are written before the data, and each page is
                    // flushed, so the client can decode pages as they arrive.
                    ibyte2 = ByteUtil.intToBytes(i);
                    output.write(ibyte2 , 0 , 4);
                    ibyte3 = ByteUtil.intToBytes((int)nDataLen);
                    output.write(ibyte3 , 0 , 4);
                    if(nDataLen > 0) { output.write(zos.toByteArray() , 0 , (int)nDataLen); }
                    output.flush();
                }
            }
            else
            {
                // Non-streaming mode wraps the socket stream in one deflater, so the client gets a
                // single compressed stream for the whole response.
                DeflaterOutputStream dos = new DeflaterOutputStream(socket.getOutputStream() , new java.util.zip.Deflater(java.util.zip.Deflater.BEST_COMPRESSION));
                if(strUrfType.equals("gzip"))
                {
                    UbiViewer ubiViewer = null;
                    String tmpError = "";
                    try{
                        ubiViewer = new UbiViewer(false, false);
                        // UbiViewer writes the gzip URF through the shared deflater; a false
                        // return turns its last error into an ER0208 reply.
                        if(!ubiViewer.sendGzipUrf(dos , strUrfPath , strInfoPath, bIsStreaming)) { tmpError = ubiViewer.getLastError(); }
                        ubiViewer = null;
                    }catch(Exception e){
                        tmpError = e.getMessage() + " - " + strJrfFile;
                    }
                    if(!"".equals(tmpError))
                    {
                        if(resource.escapeValues)
                        {
                            strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[E][PRINTURF JOB][RESPONSE] > ERROR : " + tmpError);
                            logger.info(strLogTrace);
                            strLogTrace.setLength(0);
                        }
                        // The error message is written straight to the socket, not through the
                        // deflater.
                        this.writeToSocket(socket, "ER0208#" + tmpError);
                    }
                }
                else
                {
                    // A missing URF file throws here and is answered by the catch below with
                    // ER0208.
                    input = new FileInputStream(strUrfPath);
                    read = 0;
                    byte[]  obyte = new byte[1024*8];
                    while ((read = input.read(obyte , 0  , 1024*8)) != -1) {
                        dos.write(obyte , 0 , read);
                    }
                    // Closing the deflater finishes the compressed stream and closes the socket's
                    // output stream with it.
                    dos.close();
                }
            }
        } catch (Exception e) {
            // Any failure while building or sending frames becomes "ER0208#message - jrffile" sent
            // after any frames already written.
            String result  = e.getMessage() + " - " + strJrfFile;
            if(resource.escapeValues)
            {
                strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[E][PRINTURF JOB][RESPONSE] > EXCEPTION : " + result);
                logger.info(strLogTrace);
                strLogTrace.setLength(0);
            }
            this.writeToSocket(socket, "ER0208#" + result);
            e.printStackTrace();
        } finally {
            // All three handles are released whichever route ran; rfInput here is the second
            // handle opened for the frame header, the first having been closed after the wait
            // loop.
            if(output != null) { try{ output.close(); output = null; }catch(Exception e){} }
            if(input != null) { try{ input.close(); input = null; }catch(Exception e){} }
            if(rfInput != null) { try{ rfInput.close(); rfInput = null; }catch(Exception e){} }
        }
        // End logs are written even when the response block was skipped for a disconnected or
        // keep-alive socket.
        if(resource.escapeValues)
        {
            strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][PRINTURF JOB][RESPONSE] > END").append(LineSeparator.VALUE);
            strLogTrace.append(logger.format(strLogId, "UBISERVICE")).append("[I][PRINTURF JOB] > END");
            logger.info(strLogTrace);
            strLogTrace.setLength(0);
        }
    }
}
