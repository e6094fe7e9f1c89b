/*
 * Exports a report's pages to an HWP file through hwpwriter.HwpWriter, at the path given to the
 * constructor or, when that is null, at one picked in a Swing save dialog. exportHwp settles the
 * path and ".hwp" extension, creates the writer from the HwpReportViewer's page size and margins,
 * and stores the writer's graphics on that viewer with setExportFileName. The page loop reads
 * those graphics back with getExportFileName for every draw, brackets each exported page with
 * startPage on the writer and endPage on the graphics, and closes the writer while holding
 * HwpReportViewer.lock.
 */
package export;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JFileChooser;

class HwpExporter {
    
    /**
     * Only separates the timing line from the end line in the final logger entry.
     */
    String lineSeparator;
    /**
     * A null path makes exportHwp show a save dialog instead.
     */
    String filePath = null;
    /**
     * Supplies geometry, page range, scale and report, and keeps the writer's graphics between
     * draw calls.
     */
    final HwpReportViewer viewer;
    

    public HwpExporter(final HwpReportViewer viewer, String outFilePath) {
        this.viewer = viewer;
        this.lineSeparator = System.getProperty("line.separator");
        this.filePath = outFilePath;
    }

    /**
     * Only delegates to exportHwp and passes on its exceptions.
     */
    public final void execute() throws IOException, InterruptedException {
        this.exportHwp();
    }

    public final void exportHwp() throws IOException, InterruptedException {

    	// Both times are taken only when debug is on and logId is non-empty, the only case in
    	// which the elapsed time is logged.
    	long s1=0, s2=0;

    	// Reused for every logger message and emptied after each log call.
    	StringBuffer sf = new StringBuffer();

    	if  ( viewer.viewer.isDebug  )
    	{
    		if ("".equals(viewer.viewer.logId)) {
    			System.out.println("HWP Exporting Start..");
    		} else {
    			sf.append( log.ReportLogger.format(viewer.viewer.logId,"UBIVIEWLIB") ).append("[I]"+viewer.viewer.logPrefix+"[MAKE HWP] > START");
    			log.ReportLogger.log ( sf);
                sf.setLength(0);
                s1 = System.currentTimeMillis();
    		}    		
    	}    	
    	
        String jrfFileName = viewer.viewer.getJrfFileName();

        // Only the last extension goes, so "q1.report.jrf" suggests "q1.report.hwp" in the dialog.
        if (jrfFileName.indexOf(".") != -1) {
            jrfFileName = jrfFileName.substring(0, jrfFileName.lastIndexOf("."));
        }

        JFileChooser d = null;
        String relativePath = "";
        int r = 0;
        // With the accept-all filter off and one filter added, the current filter is the .hwp one,
        // which keeps the casts to ExtensionFileFilter valid.
        if (filePath == null) {
            d = new JFileChooser();
            d.setAcceptAllFileFilterUsed(false);
            d.resetChoosableFileFilters();
            filefilter.ExtensionFileFilter hwpFilter = new filefilter.ExtensionFileFilter(".hwp", "Hwp Files(*.hwp)");
            d.addChoosableFileFilter(hwpFilter);

            d.setFileFilter(hwpFilter);

            d.setDialogTitle("Save Result HWP");
            d.setApproveButtonText("Save");
            d.setApproveButtonToolTipText("Save HWP");
            d.setApproveButtonMnemonic('s');
            d.setFileSelectionMode(JFileChooser.FILES_ONLY);
            d.rescanCurrentDirectory();

            filefilter.ExtensionFileFilter filter = (filefilter.ExtensionFileFilter)d.getFileFilter();
            String extension = filter.getExtension();

            File selectedFile = new File(d.getCurrentDirectory(), jrfFileName+extension);

            d.setSelectedFile(selectedFile);
            r = d.showSaveDialog(viewer.viewer.frame);
        }
        // Cancelling the dialog writes nothing but still runs the debug finish log.
        if (filePath != null || r == JFileChooser.APPROVE_OPTION) {
            File outFile = null;
            String extension = "";

            if (filePath == null) {
                // A false answer returns at once, skipping both the export and the finish log.
                if (!viewer.confirmSelection(d)) {
                    return;
                }
                outFile = d.getSelectedFile();
                filefilter.ExtensionFileFilter filter = (filefilter.ExtensionFileFilter)d.getFileFilter();
                extension = filter.getExtension();
        
            } else {
                outFile = new File(filePath);
                extension = ".hwp";
            }

            // Both routes give ".hwp" here: "out/r.hwp" is cut to "out/r" and rewritten as
            // "out/r.hwp", "out/r" becomes "out/r.hwp", and "out/r.doc" becomes "out/r.doc.hwp".
            String path = outFile.getPath();

            if ((path.lastIndexOf(".") == -1) ||
                (!path.substring(path.lastIndexOf("."), path.length()).equals(extension))) {
                if((path.lastIndexOf(".") != -1) && (path.substring(path.lastIndexOf("."), path.length()).equals(".hwp")))
                    extension = ".hwp";
            } else {
                path = path.substring(0, path.lastIndexOf("."));
            }


            try {
                // Pages are always drawn at scale 1.0, overriding the viewer's scale.
                viewer.scale = 1.0;
                // Only a drawing surface for pages before startPage, which never reach the writer.
                Image image = new BufferedImage(10, 10,
                                                BufferedImage.TYPE_INT_RGB);
                Image globalBuf = null;

                boolean withImage = true;

                // Arguments are path, page width and height, left and top margins from offsetX and
                // offsetY, then the right and bottom margins left over by the clip area; a page
                // 800 wide with offsetX 40 and clipWidth 700 gets a right margin of 60.
                hwpwriter.HwpWriter hwp = new hwpwriter.HwpWriter( new String(path+extension),
                			 (int)viewer.pageWidth,
                			 (int)viewer.pageHeight,
                			 (int)viewer.offsetX,
                			 (int)viewer.offsetY,
                			 (int)(viewer.pageWidth-viewer.offsetX-viewer.clipWidth),
                			 (int)(viewer.pageHeight-viewer.offsetY-viewer.clipHeight));
            
                hwp.setWithImage( withImage );

                // Must run before the loop, since every draw below reads these graphics back
                // through getExportFileName.
                HwpReportViewer.setExportFileName( viewer, hwp.createGraphics() );
							
                // URF documents reset their own page counter and are painted by page number.
                if ( viewer.viewer.isURF ) // URF
                    viewer.viewer.document.setPageCounter(0);
            		
                int count = 0;
                // With startPage 3 and endPage 5 the loop still starts at 1: pages 1 and 2 are
                // drawn off-screen, 3 to 5 are written, and pageCount is 3.
                int pageCount = viewer.endPage - viewer.startPage + 1;

                for (int i = 1; i <= viewer.endPage; i++) {
                    if ( !viewer.viewer.isURF ){
                        // Outside URF mode every page gets a new pageVars table and its own
                        // currentPage before drawing.
                        viewer.report.pageVars = new Hashtable();
                        viewer.report.currentPage = i;
                    }

                    if (i < viewer.startPage) {
                        // pages before the first exported one are drawn into a throwaway image
                        if ( !viewer.viewer.isURF )
                           viewer.report.getRenderer().drawPage(viewer.report, (Graphics2D)image.getGraphics(), 0, false, viewer.scale, 0, 0);
                    } else {

                        // Waits in 10 ms steps, without a time limit, until page i is reported as
                        // loaded.
                        if ( viewer.viewer.isAsyncLoading )
                        {
                            while ( !viewer.viewer.loadStatus.isLoaded( i ) )
                                Thread.sleep( 10 );
                        }
												
                        if  ( viewer.viewer.isDebug )
                        {
                        	if ("".equals(viewer.viewer.logId)) {
                             System.out.println("Exporting  : Page " + i + " / " + pageCount );
                        	} else {
                				// With a logId set, per-page lines appear only when isSvgOutput is
                				// on.
                				if ( viewer.viewer.isSvgOutput )
                				{
                    				sf.append( log.ReportLogger.format(viewer.viewer.logId,"UBIVIEWLIB") ).append("[I]"+viewer.viewer.logPrefix+"[MAKE HWP] > PAGE : " + i + " / " +pageCount );
                    				log.ReportLogger.log ( sf);
                    				sf.setLength(0);
                				}
                        	}
                        }
				    
                        // Paired with the endPage call on the graphics after drawing; those
                        // graphics must be an hwp.HwpGraphics or that cast throws
                        // ClassCastException.
                        hwp.startPage();
							
                        if( viewer.viewer.isURF )
                        {
                            if ( viewer.viewer.document != null )
                                viewer.viewer.document.paintPage(
                                    HwpReportViewer.getExportFileName( viewer ), 
                                    viewer.scale, 
                                    i );
                        }else {
                            if (viewer.viewer.masterForm != null) {
                                // The master form is reset, given the page number and given the
                                // body's mode before the body is drawn, so it renders under the
                                // body on the same graphics.
                                viewer.viewer.masterForm.getRenderer().prepare(viewer.viewer.masterForm);

                                viewer.viewer.masterForm.currentPage = i;
                                viewer.viewer.masterForm.mode = viewer.report.mode;
                
                                viewer.viewer.masterForm.getRenderer().drawPage(viewer.viewer.masterForm, 
                                    HwpReportViewer.getExportFileName ( viewer ), 
                                    0, 
                                    true, 
                                    viewer.scale, 
                                    0, 
                                    0);
                                
                                // Resets the master form's "MP" section to sub index 0 once the
                                // page is drawn.
                                viewer.viewer.masterForm.getRenderer().getSection("MP").setSubIndex(0);
                            }
                            viewer.report.getRenderer().drawPage(viewer.report, 
                                                              HwpReportViewer.getExportFileName(viewer), 
                                                              0, 
                                                              true, 
                                                              viewer.scale, 
                                                              0, 
                                                              0);
                        }
				    
                        (( hwp.HwpGraphics ) HwpReportViewer.getExportFileName(viewer))
                                .endPage();
															
                        // Counts written pages only, giving i - startPage + 1 after this step.
                        count++;
                    	
                        // Each written asynchronously loaded page is removed with
                        // deleteHtmlPage(i), followed by a 3 ms pause.
                        if ( viewer.viewer.isAsyncLoading )
                        {
                            viewer.viewer.deleteHtmlPage(i);								
                            Thread.sleep( 3 );
                        }							 
                    }
                                                                   
                    // Socket Output
                    if ( viewer.viewer.socketOutput != null && i >= viewer.startPage ) {
                        // One UTF-8 message per written page, flushed at once and sent in URF mode
                        // as well: with startPage 3 these are "^page#1" to "^page#3".
                        byte[] message = ("^page#"+count).getBytes("UTF-8");
                        viewer.viewer.socketOutput.write(message);
                        viewer.viewer.socketOutput.flush();
                    }	
                    	                    
                }                    

                // Every HwpExporter closes its writer while holding the one static
                // HwpReportViewer.lock, so those closes run one at a time.
                synchronized (HwpReportViewer.lock) {
                    hwp.close();
                }
            	            	
            } catch (Exception e) {

    			// Only the message is logged; pages after the failing one are not drawn.
    			if ("".equals(viewer.viewer.logId))
    			{
    				log.ReportLogger.error( "ExportHwp : " + e.getMessage() );
    			}else
    			{
    				sf.append( log.ReportLogger.format(viewer.viewer.logId,"UBIVIEWLIB") ).append("[E]"+viewer.viewer.logPrefix+"[MAKE HWP] > EXCEPTION : "+e.getMessage() );
    				log.ReportLogger.log ( sf);
            	    sf.setLength(0);
    			}            	    			
            	
                // The caught Exception can be rethrown because e is never reassigned and the try
                // body throws only IOException, InterruptedException or unchecked exceptions.
                throw e;
            }

        }

    	// Runs after a finished export or a cancelled dialog; elapsed time is reported only in the
    	// logger branch.
    	if  ( viewer.viewer.isDebug  )
    	{
    		if ("".equals(viewer.viewer.logId)) {
    			System.out.println("HWP Exporting finished..");
    		} else {      		
    			s2= System.currentTimeMillis();
    			sf.append( log.ReportLogger.format(viewer.viewer.logId,"UBIVIEWLIB") ).append("[I]"+viewer.viewer.logPrefix+"[MAKE HWP] > TIME : "+(s2-s1)+" ms").append( lineSeparator);
       			sf.append( log.ReportLogger.format(viewer.viewer.logId,"UBIVIEWLIB") ).append("[I]"+viewer.viewer.logPrefix+"[MAKE HWP] > END");

    			log.ReportLogger.log ( sf);
                sf.setLength(0);

    		}    		
    	}    	

    }

}
