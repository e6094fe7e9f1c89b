/*
 * Exports a report's pages to an HWPML file through hmlwriter.HmlWriter, either at a preset path
 * or at one picked in a Swing save dialog. exportHml settles the output path and extension, builds
 * the writer from the page geometry of the DataExport it was given, and hands the writer's
 * graphics to DataExport.setExportFileName. Pages 1 to endPage are then rendered in turn, each one
 * from startPage on bracketed by startPage on the writer and endPage on its graphics, and the
 * writer is closed under DataExport.lock, with debug timing and socket progress messages emitted
 * along the way.
 */
package export;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JFileChooser;

class HmlExporter {
    
    /**
     * Used only to join the timing line and the end line of the final debug log entry.
     */
    String lineSeparator;
    /**
     * Output path; when null, exportHml asks for one with a save dialog instead.
     */
    String filePath = null;
    /**
     * Source of the page geometry, page range, scale and report; its viewer field carries the
     * debug, loading, URF and socket settings read during the export.
     */
    final DataExport viewer;
    

    public HmlExporter(final DataExport viewer, String outFilePath) {
        this.viewer = viewer;
        this.lineSeparator = System.getProperty("line.separator");
        this.filePath = outFilePath;
    }

    /**
     * Only delegates to exportHml, so it throws whatever that method throws.
     */
    public final void execute() throws IOException, InterruptedException {
        this.exportHml();
    }

    public final void exportHml() throws IOException, InterruptedException {

    	// Start and end times in milliseconds; they are set only when debug is on and logId is
    	// non-empty, so the elapsed time is logged only in that case.
    	long s1=0, s2=0;

    	// One buffer serves every logger message and is emptied with setLength(0) after each log
    	// call.
    	StringBuffer sf = new StringBuffer();

    	if  ( viewer.viewer.isDebug  )
    	{
    		// An empty logId sends debug text to standard output; any other value sends it through
    		// ReportLogger with the id prefix.
    		if ("".equals(viewer.viewer.logId)) {
    			System.out.println("HWPML Exporting Start..");
    		} else {
    			sf.append( log.ReportLogger.format(viewer.viewer.logId,"UBIVIEWLIB") ).append("[I]"+viewer.viewer.logPrefix+"[MAKE HML] > START");
    			log.ReportLogger.log ( sf);
                sf.setLength(0);
                s1 = System.currentTimeMillis();
    		}    		
    	}    	
    	
        String jrfFileName = viewer.viewer.getJrfFileName();

        // Only the last extension is dropped for the dialog's default name, so "sales.v2.jrf"
        // becomes "sales.v2" and the suggested file is "sales.v2.hml".
        if (jrfFileName.indexOf(".") != -1) {
            jrfFileName = jrfFileName.substring(0, jrfFileName.lastIndexOf("."));
        }

        JFileChooser d = null;
        String relativePath = "";
        int r = 0;
        // The dialog offers a single filter and disables the accept-all filter, so getFileFilter
        // below returns the .hml filter and the casts to ExtensionFileFilter hold.
        if (filePath == null) {
            d = new JFileChooser();
            d.setAcceptAllFileFilterUsed(false);
            d.resetChoosableFileFilters();
            filefilter.ExtensionFileFilter hmlFilter = new filefilter.ExtensionFileFilter(".hml", "HWPML Files(*.hml)");
            d.addChoosableFileFilter(hmlFilter);

            d.setFileFilter(hmlFilter);

            d.setDialogTitle("Save Result hwpml");
            d.setApproveButtonText("Save");
            d.setApproveButtonToolTipText("Save hwpml");
            d.setApproveButtonMnemonic('s');
            d.setFileSelectionMode(JFileChooser.FILES_ONLY);
            d.rescanCurrentDirectory();

            filefilter.ExtensionFileFilter filter = (filefilter.ExtensionFileFilter)d.getFileFilter();
            String extension = filter.getExtension();

            File selectedFile = new File(d.getCurrentDirectory(), jrfFileName+extension);

            d.setSelectedFile(selectedFile);
            // showSaveDialog blocks until the dialog closes; r is APPROVE_OPTION only when Save
            // was chosen.
            r = d.showSaveDialog(viewer.viewer.frame);
        }
        // A cancelled dialog skips the whole export but still reaches the debug finish log at the
        // end.
        if (filePath != null || r == JFileChooser.APPROVE_OPTION) {
            File outFile = null;
            String extension = ".hml";

            if (filePath == null) {
                // A false answer from confirmSelection ends the method at once, so no file is
                // written and the finish log is skipped.
                if (!viewer.confirmSelection(d)) {
                    return;
                }
                outFile = d.getSelectedFile();
                filefilter.ExtensionFileFilter filter = (filefilter.ExtensionFileFilter)d.getFileFilter();
                extension = filter.getExtension();
        
            } else {
                outFile = new File(filePath);
                // For a given path, hmlType decides the extension: "hwp" gives ".hwp", anything
                // else ".hml". A null hmlType throws here.
                if (viewer.viewer.hmlType.equalsIgnoreCase("hwp"))
                    extension = ".hwp";
                else
                    extension = ".hml";
            }

            // Worked cases with extension ".hml": "out/r.hml" matches, so the suffix is cut to
            // "out/r" and the file is "out/r.hml"; "out/r" has no dot and becomes "out/r.hml";
            // "out/r.txt" keeps its suffix and becomes "out/r.txt.hml".
            String path = outFile.getPath();

            // With a given path and hmlType "hwp", "out/r.hwp" matches and is written as
            // "out/r.hwp", while "out/r.hml" differs from ".hwp" and is written as
            // "out/r.hml.hwp".
            if ((path.lastIndexOf(".") == -1) ||
                (!path.substring(path.lastIndexOf("."), path.length()).equals(extension))) {

                if (viewer.viewer.hmlType.equalsIgnoreCase("hwp")) {
                    if((path.lastIndexOf(".") != -1) && (path.substring(path.lastIndexOf("."), path.length()).equals(".hwp")))
                        extension = ".hwp";
                } else {
                    if((path.lastIndexOf(".") != -1) && (path.substring(path.lastIndexOf("."), path.length()).equals(".hml")))
                        extension = ".hml";
                }
            }else {
                path = path.substring(0, path.lastIndexOf("."));
            }

            try {
                // Every page is drawn at scale 1.0 whatever scale the viewer held before.
                viewer.scale = 1.0;
                // The 10 by 10 image only supplies a Graphics2D for the off-screen drawing of
                // pages before startPage.
                Image image = new BufferedImage(10, 10,
                                                BufferedImage.TYPE_INT_RGB);
                Image globalBuf = null;

                boolean withImage = true;

                // Unlike the HWP writer, this one takes page size, then bottom and right margins,
                // then the content height and width. With a 600-high page, a top margin of 50 and
                // a content height of 500, the bottom margin is 50.
                hmlwriter.HmlWriter hml = new hmlwriter.HmlWriter( new String(path+extension),
                			 (int)viewer.pageWidth,
                			 (int)viewer.pageHeight,
                			 (int)(viewer.pageHeight-viewer.offsetY-viewer.clipHeight),
                			 (int)(viewer.pageWidth-viewer.offsetX-viewer.clipWidth),
                			 (int)viewer.clipHeight,
                			 (int)viewer.clipWidth);
            
                // Image output is always on, while table protection and image placement come from
                // the viewer's hml_TableProtect and hmlImagePosition settings.
                hml.setWithImage( withImage );
                hml.setTableProtect( viewer.viewer.hml_TableProtect );
                hml.setOption( viewer.viewer.hmlImagePosition );
                
                // From here on every draw call fetches the writer's graphics back through
                // DataExport.getExportFileName, so this has to run before the page loop.
                DataExport.setExportFileName( viewer, hml.createGraphics() );
							
                // In URF mode the document's page counter is reset before painting; pages are then
                // painted by number and the report's page fields are left alone.
                if ( viewer.viewer.isURF ) // URF
                    viewer.viewer.document.setPageCounter(0);
            		
                int count = 0;
                // Pages are walked from 1, not from startPage: with startPage 3 and endPage 5,
                // pages 1 and 2 are drawn off-screen, pages 3 to 5 go to the writer, and pageCount
                // is 3.
                int pageCount = viewer.endPage - viewer.startPage + 1;

                for (int i = 1; i <= viewer.endPage; i++) {
                    if ( !viewer.viewer.isURF ){
                        // Outside URF mode each page starts with a fresh pageVars table and its
                        // own currentPage before it is drawn.
                        viewer.report.pageVars = new Hashtable();
                        viewer.report.currentPage = i;
                    }

                    if (i < viewer.startPage) {
                        // pages before the first exported one are drawn into a throwaway image
                        if ( !viewer.viewer.isURF )
                           viewer.report.getRenderer().drawPage(viewer.report, (Graphics2D)image.getGraphics(), 0, false, viewer.scale, 0, 0);
                    } else {

                        // Polls every 10 ms, with no time limit, until the loader reports page i
                        // as loaded.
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
                				// With a logId set, per-page lines are logged only when
                				// isSvgOutput is on.
                				if ( viewer.viewer.isSvgOutput )
                				{
                    				sf.append( log.ReportLogger.format(viewer.viewer.logId,"UBIVIEWLIB") ).append("[I]"+viewer.viewer.logPrefix+"[MAKE HML] > PAGE : " + i + " / " +pageCount );
                    				log.ReportLogger.log ( sf);
                    				sf.setLength(0);
                				}
                        	}
                        }
				    
                        // Opens a page on the writer; the endPage call on its graphics after
                        // drawing closes it, so the two stay paired for each exported page, and
                        // those graphics must be an hwp.HwpGraphics or that cast throws
                        // ClassCastException.
                        hml.startPage();
							
                        if( viewer.viewer.isURF )
                        {
                            if ( viewer.viewer.document != null )
                                viewer.viewer.document.paintPage(
                                    DataExport.getExportFileName( viewer ), 
                                    viewer.scale, 
                                    i );
                        }else {
                            if (viewer.viewer.masterForm != null) {
                                // The master form is reset and given the page number and the
                                // body's mode, then drawn before the body on the same page.
                                viewer.viewer.masterForm.getRenderer().prepare(viewer.viewer.masterForm);

                                viewer.viewer.masterForm.currentPage = i;
                                viewer.viewer.masterForm.mode = viewer.report.mode;
                
                                viewer.viewer.masterForm.getRenderer().drawPage(viewer.viewer.masterForm, 
                                    DataExport.getExportFileName ( viewer ), 
                                    0, 
                                    true, 
                                    viewer.scale, 
                                    0, 
                                    0);
                                
                                // The master form's "MP" section goes back to sub index 0 after
                                // each page.
                                viewer.viewer.masterForm.getRenderer().getSection("MP").setSubIndex(0);
                            }
                            viewer.report.getRenderer().drawPage(viewer.report, 
                                                              DataExport.getExportFileName(viewer), 
                                                              0, 
                                                              true, 
                                                              viewer.scale, 
                                                              0, 
                                                              0);
                        }
				    
                        (( hwp.HwpGraphics ) DataExport.getExportFileName(viewer))
                                .endPage();
															
                        // Counts exported pages only, so after this step it equals i - startPage +
                        // 1.
                        count++;
                    	
                        // After an asynchronously loaded page is written, deleteHtmlPage(i) is
                        // called and the thread sleeps 3 ms before the next page.
                        if ( viewer.viewer.isAsyncLoading )
                        {
                            viewer.viewer.deleteHtmlPage(i);								
                            Thread.sleep( 3 );
                        }							 
                    }
                                                                   
                    // Socket Output
                    if ( viewer.viewer.socketOutput != null && i >= viewer.startPage ) {
                        // Sent once per exported page after it is written, URF mode included: with
                        // startPage 3 the messages are "^page#1", "^page#2" and "^page#3", encoded
                        // as UTF-8 and flushed at once.
                        byte[] message = ("^page#"+count).getBytes("UTF-8");
                        viewer.viewer.socketOutput.write(message);
                        viewer.viewer.socketOutput.flush();
                    }	
                    	                    
                }                    

                // Closing holds the shared DataExport.lock, so closes that synchronize on that
                // object run one at a time.
                synchronized (DataExport.lock) {
                    hml.close();
                }
            	            	
            } catch (Exception e) {

    			// Only the exception message is logged; the loop stops at the page that failed.
    			if ("".equals(viewer.viewer.logId))
    			{
    				log.ReportLogger.error( "ExportHml : " + e.getMessage() );
    			}else
    			{
    				sf.append( log.ReportLogger.format(viewer.viewer.logId,"UBIVIEWLIB") ).append("[E]"+viewer.viewer.logPrefix+"[MAKE HML] > EXCEPTION : "+e.getMessage() );
    				log.ReportLogger.log ( sf);
            	    sf.setLength(0);
    			}            	    			
            	
                // Rethrowing the caught Exception compiles because e is never reassigned and the
                // try body throws only IOException, InterruptedException or unchecked exceptions,
                // which the throws clause covers.
                throw e;
            }

        }

    	// Reached after a finished export or a cancelled dialog; the elapsed time from s1 is
    	// reported only in the logger branch.
    	if  ( viewer.viewer.isDebug  )
    	{
    		if ("".equals(viewer.viewer.logId)) {
    			System.out.println("HWPML Exporting finished..");
    		} else {      		
    			s2= System.currentTimeMillis();
    			sf.append( log.ReportLogger.format(viewer.viewer.logId,"UBIVIEWLIB") ).append("[I]"+viewer.viewer.logPrefix+"[MAKE HML] > TIME : "+(s2-s1)+" ms").append( lineSeparator);
       			sf.append( log.ReportLogger.format(viewer.viewer.logId,"UBIVIEWLIB") ).append("[I]"+viewer.viewer.logPrefix+"[MAKE HML] > END");

    			log.ReportLogger.log ( sf);
                sf.setLength(0);

    		}    		
    	}    	

    }

}
