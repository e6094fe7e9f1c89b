/*
 * Renders a range of report pages into one .docx file. The target path comes from the constructor
 * or, when that is null, from a save dialog. A DocxWriter is then built from the report's page
 * setup and the task's page and clip sizes, and its page graphics is stored on the task with
 * DocxTask.setDocxPage. Pages 1 to endPage are visited in order: earlier pages are only drawn to a
 * scratch image when not in URF mode, the exported ones are written, painted and closed, and the
 * file is saved once at the end.
 */
package export;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JFileChooser;

import docx.DocxPage;
import docx.DocxWriter;
import filefilter.ExtensionFileFilter;
import log.ReportLogger;

class DocxExporter {
	String lineSeparator;
	final DocxTask task;
	String outputPath = null;

    public DocxExporter(DocxTask task, String outputPath) {
        this.task = task;
        this.lineSeparator = System.getProperty("line.separator");
        this.outputPath = outputPath;
    }

	public final void run() throws IOException, InterruptedException {
		exportDocx();
	}

	/**
	 * Determines the output file, renders every page into the document and saves it.
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public final void exportDocx() throws IOException, InterruptedException {
		long startTime = 0;
		long endTime = 0;
		StringBuffer sb = new StringBuffer();
		// Debug output goes to standard output when logId is empty and to ReportLogger otherwise;
		// only the ReportLogger branch records startTime, and only that branch reports the elapsed
		// time at the end.
		if(task.viewer.isDebug) {
			if("".equals(task.viewer.logId)) {
				System.out.println("Word Exporting Start..");
			}		
	    	else {
	    		sb.append(ReportLogger.format(task.viewer.logId, "UBIVIEWLIB"))
	    		.append("[I]"+task.viewer.logPrefix+"[MAKE DOCX] > START");
	        	ReportLogger.log(sb);
	        	sb.setLength(0);  
	    		startTime =System.currentTimeMillis();
	    	}		
		}		
		String outputFileName = task.viewer.getJrfFileName();
		// Drops the text after the last dot to get the default name, e.g. "sales.v2.jrf" becomes
		// "sales.v2"; a name without a dot is kept whole.
		if(outputFileName.indexOf(".")!=-1)outputFileName = outputFileName.substring(0, outputFileName.lastIndexOf("."));
        JFileChooser chooser = null;
        int t=0;
        Graphics2D pdfg = null;
        String rp="";
        if(this.outputPath == null) {
        	chooser = new JFileChooser();
        	chooser.setAcceptAllFileFilterUsed(false);
        	chooser.resetChoosableFileFilters();
        	ExtensionFileFilter docxFileFilter = new ExtensionFileFilter(".docx","Microsoft Word Files(*.docx)");
        	chooser.addChoosableFileFilter(docxFileFilter);
        	chooser.setFileFilter(docxFileFilter);
        	chooser.setDialogTitle("Save Result docx");
        	chooser.setApproveButtonText("Save");
        	chooser.setApproveButtonToolTipText("Save docx");
        	chooser.setApproveButtonMnemonic('s');
        	chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        	chooser.rescanCurrentDirectory();    
        	ExtensionFileFilter f = (ExtensionFileFilter) chooser.getFileFilter();
        	String extension = f.getExtension();        	
        	chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), outputFileName+extension));
			t = chooser.showSaveDialog(task.viewer.frame);
        }
        // When the dialog was shown and then cancelled or closed, nothing is exported, but the
        // finishing debug log below still runs.
        if (t == JFileChooser.APPROVE_OPTION || this.outputPath != null) {
        	File file = null;
        	String extension = "";
        	if(this.outputPath == null) {
        		// If confirmSelection rejects the chosen file, the method returns at once, so
        		// neither a file nor the finishing log is written.
        		if (!task.confirmSelection(chooser)) return;           		
        		file = chooser.getSelectedFile();
        		extension = ((ExtensionFileFilter)chooser.getFileFilter()).getExtension();
        	}
        	else {
        		extension = ".docx";
        		file = new File(this.outputPath);       		
        	}
        	
        	String outputName = file.getPath();
        	
			// A path already ending in the extension is cut back so the writer's path carries it
			// exactly once: "C:/out.docx" becomes "C:/out" and is written as "C:/out.docx", while
			// "C:/out" has no dot and simply gains ".docx".
			if(outputName.lastIndexOf(".") != -1 && outputName.substring(outputName.lastIndexOf("."), outputName.length()).equals(extension)){
				outputName = outputName.substring(0,outputName.lastIndexOf("."));
			}
			else if(outputName.lastIndexOf(".") != -1 && outputName.substring(outputName.lastIndexOf("."), outputName.length()).equals(".docx")){
				extension = ".docx";
			}

			try{
				BufferedImage image;
				task.scale = 1;
				image = new BufferedImage(10,10,BufferedImage.TYPE_INT_RGB);
				boolean isOrientation = false;
        		
				// Only the exact, case-sensitive string "Landscape" sets the orientation flag
				// passed to DocxWriter; every other value leaves it false.
				if(task.report.getPageSetup( ).getOrientation().equals("Landscape")){
					isOrientation= true;
				}
				int type = 2007;
				String rName =  task.viewer.isURF ? task.viewer.document.getTitle() : task.report.getPageSetup( ).getReportName( ) ; 
				DocxWriter writer = new DocxWriter(type, 
	              		outputName + extension, 
	              		task.report.getPageSetup( ).getPaperSize(),
	              		isOrientation,
	              		rName,
	              		(int)task.pageWidth,
	              		(int)task.pageHeight,
	              		(int)task.clipWidth, 
	              		(int)task.clipHeight, 
	              		(int)task.offsetX, 
	              		(int)task.offsetY);
        		
				// The page graphics is stored once here and fetched again for every page. Each
				// exported page passes writePage, then painting, then close on that same object.
				DocxTask.setDocxPage(task,writer.createPage());
				if(task.viewer.isURF) task.viewer.document.setPageCounter(0);
				
				int b=0;
				// pCount is the number of exported pages and appears only in progress messages,
				// e.g. startPage 3 and endPage 5 give 3.
				int pCount = task.endPage-task.startPage+1;
				for (int i = 1; i <= task.endPage; i++) {
					if(!task.viewer.isURF) {				
						// In report rendering, every page, skipped ones included, gets fresh page
						// variables and its own currentPage before drawing.
						task.report.pageVars = new Hashtable();
						task.report.currentPage = i;
					}
					if (i < task.startPage) { // pages before the start page are only drawn to a scratch image
						if(!task.viewer.isURF) {
							task.report.getRenderer().drawPage(task.report, (Graphics2D)image.getGraphics(), 0,false , task.scale, 0, 0);	
						}
					} else {
						// b counts exported pages from 1, so with startPage 3 the socket receives
						// ^page#1 after page 3.
						b++;
						// wait until the page has been loaded
						if( task.viewer.isAsyncLoading ){ 		
							// Polls every 10 ms with no time limit; the wait ends only when
							// isLoaded(i) returns true or an interrupt makes Thread.sleep throw
							// InterruptedException.
							while( !task.viewer.loadStatus.isLoaded( i )){
								Thread.sleep(10);
							}
						}
						if(task.viewer.isDebug) {
			    			if("".equals(task.viewer.logId)) {
			    				System.out.println("Exporting  : Page "+ i +  " / " + pCount);
			    			}
				    		else if(task.viewer.isSvgOutput) {
				        		sb.append(ReportLogger.format(task.viewer.logId, "UBIVIEWLIB"))
			    				.append("[I]"+task.viewer.logPrefix+"[MAKE DOCX] > PAGE : "+ i +  " / " + pCount);
			            		ReportLogger.log(sb);
			            		sb.setLength(0);
				    		}	
						}
						writer.writePage((DocxPage) DocxTask.getDocxPage(task));
						if(task.viewer.isURF) {
							if (task.viewer.document != null) {			
    							task.viewer.document.paintPage(DocxTask.getDocxPage(task), task.scale, i);
    						}
						} else {	
    						// The master form is prepared, given this page number and the report's
    						// mode, and drawn onto the page before the report itself; its MP
    						// section's sub-index is then reset to 0.
    						if(task.viewer.masterForm !=null) {
    							task.viewer.masterForm.getRenderer().prepare(task.viewer.masterForm);							
    							task.viewer.masterForm.currentPage = i;
    							task.viewer.masterForm.mode = task.report.mode;
    							task.viewer.masterForm.getRenderer().drawPage(task.viewer.masterForm, DocxTask.getDocxPage(task), 0, true , task.scale, 0, 0);							
    							task.viewer.masterForm.getRenderer().getSection("MP").setSubIndex(0);
    						}
    						task.report.getRenderer().drawPage(task.report, DocxTask.getDocxPage(task), 0, true , task.scale, 0, 0);	
    		    		}
						((DocxPage) DocxTask.getDocxPage(task)).close();

						if( task.viewer.isAsyncLoading ){ 	
							// With async loading, the page's HTML is deleted once it has been
							// exported, followed by a 3 ms pause.
							task.viewer.deleteHtmlPage(i);
							Thread.sleep(3);
						}
					}
					
					// Progress is sent only for exported pages, as UTF-8 bytes that are flushed at
					// once.
					if( task.viewer.socketOutput != null && i >= task.startPage){
						task.viewer.socketOutput.write(("^page#"+b).getBytes("UTF-8"));
						task.viewer.socketOutput.flush();
					}
				}
				
				// Saving happens under DocxTask's shared lock, so only one export saves at a
				// time.
				synchronized (DocxTask.lock) {
					writer.save();
				}
			} catch (Exception e) {
				if("".equals(task.viewer.logId)) {
					ReportLogger.error("ExportDocx : "+e.getMessage());
				}		
		    	else {
		    		sb.append(ReportLogger.format(task.viewer.logId, "UBIVIEWLIB"))
					.append("[E]"+task.viewer.logPrefix+"[MAKE DOCX]] > EXCEPTION : "+e.getMessage());
			    	ReportLogger.log(sb);
			    	sb.setLength(0);
		    	}  
				// The error is logged and rethrown, so the finishing debug log below is skipped on
				// failure.
				throw e;
			}
		}
        
		if(task.viewer.isDebug) {
			if("".equals(task.viewer.logId)) {
				System.out.println("Word Exporting finished..");
			}		
	    	else {
	    		endTime =System.currentTimeMillis();
	    		sb.append(ReportLogger.format(task.viewer.logId, "UBIVIEWLIB"))
	    		.append("[I]"+task.viewer.logPrefix+"[MAKE DOCX] > TIME : "+(endTime-startTime)+" ms")
				.append(lineSeparator);
	    		sb.append(ReportLogger.format(task.viewer.logId, "UBIVIEWLIB"))
	    		.append("[I]"+task.viewer.logPrefix+"[MAKE DOCX] > END");
	        	ReportLogger.log(sb);
	        	sb.setLength(0);
	    	}	
		}
	}
}
