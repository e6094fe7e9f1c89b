/*
 * Writes a report's pages to a PDF file with the iText library, working through a PdfPage that
 * holds the viewer, report, page range and geometry. export makes sure the shared font mapper
 * exists, then writePdf picks the target path, either from a save dialog or from the given
 * outputPath, and opens a Document sized to the page. Each page in the range is drawn through a
 * fresh ExtendedGraphics over the writer's direct content, by the URF document's paintPage or by
 * the report renderer with an optional master form underneath. Progress goes to socketOutput as
 * each page is written, and the document is closed under PdfPage.lock.
 */
package export;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import app.style.ExtendedGraphics;

import filefilter.ExtensionFileFilter;

import log.FontNames;
import log.ReportLogger;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JFileChooser;

class PdfExporter
{
    /**
     * outputPath may be null, which later decides whether writePdf shows a save dialog;
     * lineSeparator is read once here and only joins the two closing debug log entries.
     */
    public PdfExporter(PdfPage page_, String outputPath_)
	{ 
    	page = page_;
    	lineSeparator = System.getProperty("line.separator");
    	outputPath = null;
    	outputPath = outputPath_;
    }           
    
    /**
     * The unsynchronized null check skips the lock once the mapper exists, and initExporter
     * rechecks inside a synchronized method, so concurrent first calls build the mapper once.
     */
    public final void export() throws DocumentException, java.io.IOException, java.lang.InterruptedException
    { 
    	if (FontNames.fontMapper == null)
    		PdfPage.initExporter(); 
    	// The mapper has to exist first, because each page's ExtendedGraphics is built with
    	// FontNames.fontMapper.
    	writePdf();
    }
    
    private void writePdf() throws DocumentException, java.io.IOException, java.lang.InterruptedException 
     {  
         // start and end are set only when debug output goes to ReportLogger, the one case that
         // reports the elapsed time.
         long start=0, end=0;  
         // One buffer serves every log entry; each ReportLogger.log call is followed by
         // setLength(0) so the next entry starts empty.
         StringBuffer messageBuilder = new StringBuffer(); 
   
         if(page.viewer.isDebug) 
         {   
 	    	// An empty logId sends messages to the console; any other value, null included since
 	    	// "".equals(null) is false, sends them through ReportLogger.
 	    	if("".equals(page.viewer.logId)) 
 			{ 
 	    		System.out.println("PDF Exporting Start.."); //$NON-NLS-1$
 			} 
 			else 
 			{ 
 				messageBuilder.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB")).append("[I]"+page.viewer.logPrefix + "[MAKE PDF] > START"); //$NON-NLS-1$ //$NON-NLS-2$
		    	ReportLogger.log(messageBuilder); 
		    	messageBuilder.setLength(0); 
 				start=System.currentTimeMillis(); 
 			}      					  
         } 
         
         String reportName = page.viewer.getJrfFileName();
         
 		 // Only the part after the last dot is dropped: "sales.q1.jrf" becomes "sales.q1", which
 		 // seeds the dialog's default file name.
 		 if(reportName.indexOf(".") != -1) reportName = reportName.substring(0,reportName.lastIndexOf(".")); //$NON-NLS-1$ //$NON-NLS-2$
 		
 		JFileChooser fileChooser = null;
 		int approve = 0;
 		
 		String extension = null;
 		String filePath = "";  //$NON-NLS-1$
 		 	 
 		// Without a fixed outputPath a save dialog is shown that offers only the .pdf filter, with
 		// reportName plus the filter's extension in the current directory as the default file.
 		if(outputPath == null) {
 		
	 		fileChooser = new JFileChooser();
	        fileChooser.resetChoosableFileFilters();
	        fileChooser.setAcceptAllFileFilterUsed(false);
	 		 
	        ExtensionFileFilter fileFilter = new ExtensionFileFilter(".pdf", "pdf files (*.pdf)");          //NON-NLS-1$ //$NON-NLS-2$
	 		fileChooser.addChoosableFileFilter(fileFilter);
			fileChooser.setFileFilter(fileFilter); 
	 		fileChooser.setDialogTitle("Save Result Pdf"); //$NON-NLS-1$
	        fileChooser.setApproveButtonText("Save"); //$NON-NLS-1$ 
	        fileChooser.setApproveButtonToolTipText("Save Pdf"); //$NON-NLS-1$
	        fileChooser.setApproveButtonMnemonic('s');
	 		
	        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY); 
	
	 		//set a default file name 
	 		fileChooser.rescanCurrentDirectory();
	 		extension = ((ExtensionFileFilter)fileChooser.getFileFilter()).getExtension();
	 		fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(),reportName+extension));
	
	 		//show chooser 
	 		approve = fileChooser.showSaveDialog(page.viewer.frame);
 		}	 			  	 
 	 			 	 	 		 
 		// A cancelled or closed dialog writes nothing and falls through to the closing debug log.
 		if(outputPath != null || approve == JFileChooser.APPROVE_OPTION) 
 		{  
 			if (outputPath == null) 		 		 
 			{ 
 				// confirmSelection can still reject the chosen file; returning here also skips the
 				// closing debug log.
 				if(!page.confirmSelection(fileChooser)) return; 
 				File out = fileChooser.getSelectedFile(); 
 				extension = ((ExtensionFileFilter)fileChooser.getFileFilter()).getExtension();
 				filePath = out.getPath();
 			}
 			else 
 			 { 
 				// A fixed outputPath is always written as a PDF, with ".pdf" as the extension
 				// whatever suffix the path carries.
 				File outputFile = new File(outputPath);
 				filePath = outputFile.getPath();  
 				extension = ".pdf"; //$NON-NLS-1$
 			 }  
	 		 	 		 
			// With the extension ".pdf", a matching suffix is cut off and added back when the
			// stream is opened, so "out/report.pdf" and "out/report" both write "out/report.pdf",
			// while "out/report.v2" becomes "out/report.v2.pdf". The last dot may sit in a
			// directory name, as in "my.dir/report", which then matches nothing and stays as it
			// is.
			if(filePath.lastIndexOf(".") != -1 && (filePath.substring(filePath.lastIndexOf("."), filePath.length()).equals(extension))) { //$NON-NLS-2$
	 			 filePath = filePath.substring(0, filePath.lastIndexOf(".")); //$NON-NLS-1$
	 		} 
			else if(filePath.lastIndexOf(".") != -1 && (filePath.substring(filePath.lastIndexOf("."), filePath.length()).equals(".pdf"))) {  //$NON-NLS-1$ //$NON-NLS-2$ 
				//seperate pdf extension or external extension 
				extension = ".pdf"; //$NON-NLS-1$
			} 
	 		 
	 		 //DRM 
	 		if(page.viewer.isRedbc) { 
	 			// Barcodes are made for pages up to endPage before the output stream is opened, so
	 			// a failure here returns without creating the file.
	 			page.viewer.barcodeMaker = new drm.BarcodeMaker(page.viewer); 
	 			try 
	 			{ 
	 				if(!page.viewer.barcodeMaker.makeBarcode(page.endPage)) { 
	 					// DRM Barcode  
	 				} 
	 			}catch(Exception err) 
	 			{ 
	 				page.viewer.displayInfo = "[DRM] makeBarcode Error : "+err.getMessage(); //$NON-NLS-1$ 
	 				if("".equals(page.viewer.logId)) 
	 				{ 
	 					System.out.println(page.viewer.displayInfo); 
	 				} 
	 				else 
	 				{ 
	 					messageBuilder.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB")).append("[E]" + page.viewer.logPrefix + "[MAKE PDF] > BCQRE BARCODE MAKE EXCEPTION : " + err.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				    	ReportLogger.log(messageBuilder); 
				    	messageBuilder.setLength(0); 
	 				} 
				// This return also skips the barcode maker's finish call and the closing debug
				// log.
				return; 
	 			} 
	 		} 
	 		  
	        //start export pdf 	           	 
	        Document document = null; 
	        
	        // The first page takes the PdfPage's own width and height; URF reports replace this
	        // before open with the start page's size.
	        document = new Document(new Rectangle((float)page.pageWidth, (float)page.pageHeight));	           	        				
	
	        PdfWriter writer = null;
	    	try 
	    	{
		    	// Opening the FileOutputStream creates or truncates filePath plus extension at
		    	// this point.
		    	writer = PdfWriter.getInstance(document, new FileOutputStream(filePath+extension)); 
		    	
		    	// Encryption has to be set before document.open; the one password is both user and
		    	// owner password, printing is the only permission granted, and an empty password
		    	// means no encryption.
		    	if(page.viewer.exportPassword != null && !page.viewer.exportPassword.equals("")) 
		    		writer.setEncryption(page.viewer.exportPassword.getBytes(), page.viewer.exportPassword.getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128); 
	    	} 
	    	catch (Exception e)
	    	{  
	    		if("".equals(page.viewer.logId)) 
				{ 
		    		ReportLogger.error("ExportPDF : " + e.getMessage()); //$NON-NLS-1$
				} 
				else 
				{ 
					messageBuilder.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB")).append("[E]"+page.viewer.logPrefix + "[MAKE PDF] > EXCEPTION : " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			    	ReportLogger.log(messageBuilder); 
			    	messageBuilder.setLength(0); 
				} 
	    		// The failure is logged before it is passed on to the caller of export.
	    		throw e; 
	    	} 
	    	page.scale = 1; 
	    	double pdfExportResolution = 1;  
	    	
	    	// exportScale is used only for non-URF reports. URF pages set the resolution from
	    	// the scale inside the loop.
	    	if(!page.viewer.isURF && page.viewer.exportScale != 1) 
	    	{ 
    			pdfExportResolution = page.viewer.exportScale; 
	    	} 
	    	
	    	// totalPage counts only the pages written: startPage 3 and endPage 5 give 3.
	    	int totalPage = page.endPage - page.startPage + 1; 
	    	
	    	if(page.viewer.isURF) {
	    		document.setPageSize(new Rectangle((float)page.viewer.document.getPageWidthAt(page.startPage), (float)page.viewer.document.getPageHeightAt(page.startPage)));
	    	}
	    	// For URF reports setPageSize runs before open, so the first page already has the
	    	// start page's size.
	    	document.open(); 
	    	// pages counts the pages written so far and is the number reported over socketOutput.
	    	int pages = 0; 
        	
	        // The loop always starts at page 1, so a non-URF report passes through every earlier
	        // page, while only pages from startPage on reach the PDF.
	        for(int i = 1 ; i <= page.endPage; i++)
	        {  
	        	if(!page.viewer.isURF) { 
	        		//engine row,bands,fields
	        		page.report.pageVars = new java.util.Hashtable<>(); 
    				// pageVars gets a new map on every pass before currentPage is set, so each
    				// page starts without the previous page's values.
    				page.report.currentPage = i;      			 
    				
	        	} 
	        	    					
				// Earlier pages go through drawPage with the draw flag false and open no PDF page;
				// URF reports skip them altogether.
				if(i < page.startPage)
				{  
					if(!page.viewer.isURF) {
						//initial with out draw
						page.report.getRenderer().drawPage( 
		        				  page.report 
		                        , PdfPage.getGraphics(page) 
		                        , 0 
		                        , false
		                        , page.scale 
		                        , 0 
		                        , 0 
						);
							
					}
				} 
				else 
				{	           				 
					// Polls every 10 ms until page i is loaded; there is no time limit, and an
					// interrupt ends the wait by throwing InterruptedException out of export.
					if(page.viewer.isAsyncLoading) 
        			{       				
        		  		// check loaded html page
        		  		while(true) 
        		  		{   
        		  			if(page.viewer.loadStatus.isLoaded(i)) break;
        		  			Thread.sleep(10);
        		  		}  
        			}  
					
					if(page.viewer.isDebug) 
					{   
				    	if("".equals(page.viewer.logId)) 
						{ 
				    		System.out.println("Exporting  : Page "+i+" / " + totalPage); //$NON-NLS-1$ //$NON-NLS-2$
						} 
						else if(page.viewer.isSvgOutput) 
						{ 
							// With a logId set, per-page progress is logged only for SVG output.
							messageBuilder.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB")).append("[I]" + page.viewer.logPrefix + "[MAKE PDF] > PAGE : " + i + " / " + totalPage); //$NON-NLS-2$ //$NON-NLS-3$
					    	ReportLogger.log(messageBuilder); 
					    	messageBuilder.setLength(0); 
						} 					  
					} 
					
					if(page.viewer.isURF) {
						// URF pages can differ in size and origin, so each page's width, height,
						// left and top are read before the page starts and are used by the
						// graphics and translation below.
						page.pageWidth = page.viewer.document.getPageWidthAt(i); 
						page.pageHeight = page.viewer.document.getPageHeightAt(i); 
						page.offsetX = page.viewer.document.getPageLeftAt(i); 
						page.offsetY = page.viewer.document.getPageTopAt(i); 
						document.setPageSize(new Rectangle((float)page.pageWidth, (float)page.pageHeight));
					} 
	        		 

					try 
	            	{ 
						// newPage is called only when the range spans more than one page;
						// setPageSize applies to the next page started, which is why it comes
						// first. A failure here is logged and drawing goes on.
						if( page.startPage != page.endPage) {
							document.newPage(); 
						}
	            	} 
	            	catch (Exception e)
	            	{ 
	            		if("".equals(page.viewer.logId)) 
						{ 
	            			ReportLogger.error("ExportPDF : " + e.getMessage()); //$NON-NLS-1$
						} 
						else 
						{ 
							messageBuilder.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB")).append("[E]" + page.viewer.logPrefix + "[MAKE PDF] > EXCEPTION : " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			    			ReportLogger.log(messageBuilder); 
			    			messageBuilder.setLength(0); 
						} 
	            	} 	            					   
	            	                    	
	            	// A new ExtendedGraphics over the writer's direct content is made for every
	            	// page, so the resolution, stroke and translation below are set afresh each
	            	// time.
	            	PdfContentByte cb = writer.getDirectContent();
	            	PdfPage.setGraphics(page, new ExtendedGraphics(cb, (float)page.pageWidth, (float)page.pageHeight, FontNames.fontMapper));	            	 
	            	// scale is forced to 1 on every page, and that is also the resolution the URF
	            	// branch sets.
	            	page.scale = 1;
	            	((ExtendedGraphics)PdfPage.getGraphics(page)).setResolution(pdfExportResolution);	
   				  
	            	// Every page starts with PdfPage's shared dash stroke.
	            	PdfPage.getGraphics(page).setStroke(PdfPage.getDashStroke(page)); 
	            	// The offset is applied before drawing so the content shifts by offsetX and
	            	// offsetY, scaled by the scale, which is 1 here.
	            	PdfPage.getGraphics(page).translate(page.offsetX*page.scale,page.offsetY*page.scale); 
	            	
	        		if(page.viewer.isURF) { 	              		 
	              		 //pdf resolution
	              		 ((ExtendedGraphics)PdfPage.getGraphics(page)).setResolution(page.scale);
	              		 if(page.viewer.document != null) { 
	              			// A null viewer document leaves the URF page blank, though it is still
	              			// counted.
	              			page.viewer.document.paintPage(PdfPage.getGraphics(page), page.scale, i); 
	              		 } 	              		 
	        		} 
	        		else 
	        		{ 
	        			if(page.viewer.masterForm != null) 
                		{   
                			// The master form is prepared again for every page.
                			page.viewer.masterForm.getRenderer().prepare(page.viewer.masterForm); 
                			// The master form is drawn first, under the report body, with the same
                			// page number and the report's mode.
                			page.viewer.masterForm.currentPage = i;   
                	        page.viewer.masterForm.mode = page.report.mode;  
                	        
                			//engine row,bands,fields 
                	        page.viewer.masterForm.getRenderer().drawPage(page.viewer.masterForm,PdfPage.getGraphics(page), 0, true, page.scale , 0, 0);
             				// The MP section's sub index is reset to 0 after each master drawing,
             				// so the next page starts again from index 0.
             				page.viewer.masterForm.getRenderer().getSection("MP").setSubIndex(0);  
                		}               		         	         
		                                         
		                //engine row,bands,fields                
		                page.report.getRenderer().drawPage(
		                		page.report 
		                        , PdfPage.getGraphics(page) 
		                        , 0 
		                        , true
		                        , page.scale 
		                        , 0 
		                        , 0 
		                );
	        		}  	           	 
	            	// The graphics writes its content into the page when it is disposed; a page left
	            	// undisposed stays unbalanced and the document can't be closed.
	            	PdfPage.getGraphics(page).dispose();
	            	pages++; 
	            	
					if(page.viewer.isAsyncLoading) 
        			{         				
						// After an async page is written, deleteHtmlPage(i) releases it, so each
						// page is waited for, drawn and deleted in turn, with a 3 ms pause.
						page.viewer.deleteHtmlPage( i );
				  		Thread.sleep(3);	 
	        		}                     	 
				}                                 	
				
				if(page.viewer.socketOutput == null || i < page.startPage) {
					// do not percent write
				} 
				else 
				{  
					// Progress is sent as UTF-8 "^page#" plus the running count and flushed at
					// once; pages 3 to 5 send ^page#1, ^page#2 and ^page#3.
					page.viewer.socketOutput.write(("^page#"+pages).getBytes("UTF-8")); 
					page.viewer.socketOutput.flush(); 
				}	            	                
		    } 
	        
	        //DRM 
	        if(page.viewer.isRedbc) { 
    			// finish runs only after all pages are drawn and before the document is closed.
    			page.viewer.barcodeMaker.finish(); 
    		} 
	         
	    	try 
	    	{ 
				// PdfPage.lock is static, so closes from every PDF export go one at a time.
				synchronized(PdfPage.lock) 
				{            
					document.close();
				}
			} 
	    	catch (Exception e) 
			{  
			  	// A failure on close is logged, not thrown: stack frames go to the console without
			  	// a logId, or to ReportLogger only in debug mode, followed by one summary line.
			  	StackTraceElement[] ste = e.getStackTrace(); 
			  	if(ste != null) 
			  	{			  	 
			  		for(int idx = 0; idx < ste.length; idx++)
			  		{   
						if("".equals(page.viewer.logId)) 
						{ 
							System.out.println((ste[idx].toString()));  
						} 
						else if(page.viewer.isDebug) 
						{ 
							messageBuilder.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB")).append("[E]" + page.viewer.logPrefix + "[MAKE PDF] > ERROR : " + (ste[idx].toString())); //$NON-NLS-2$ //$NON-NLS-3$
					    	ReportLogger.log(messageBuilder); 
					    	messageBuilder.setLength(0); 
						}   
			  		}
		  		} 
			  	if("".equals(page.viewer.logId)) 
				{ 
					System.out.println("document.close() : "+e.toString()); //$NON-NLS-1$
				} 
				else 
				{ 
					messageBuilder.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB")).append("[E]" + page.viewer.logPrefix + "[MAKE PDF] > DOCUMENT CLOSE EXCEPTION : " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			    	ReportLogger.log(messageBuilder); 
			    	messageBuilder.setLength(0); 
				}   
		  	}		   
		} 
		  
		 // Reached after a finished export, a cancelled dialog or a close failure; the TIME entry
		 // is written only with a logId, the case where start was set.
		 if(page.viewer.isDebug)  
		 {      
			 if("".equals(page.viewer.logId)) 
			 { 
				 System.out.println("PDF Exporting finished.."); //$NON-NLS-1$
			 } 
			 else 
			 {  
				 end=System.currentTimeMillis(); 
				 
				 messageBuilder.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB")).append("[I]" + page.viewer.logPrefix + "[MAKE PDF] > TIME : " + (end - start) + " ms"); //$NON-NLS-2$ //$NON-NLS-3$
		    	// The TIME and END entries go out in one log call, joined by lineSeparator.
		    	messageBuilder.append(lineSeparator);  
		    	messageBuilder.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB")).append("[I]" + page.viewer.logPrefix + "[MAKE PDF] > END"); //$NON-NLS-2$
		    	ReportLogger.log(messageBuilder); 
		    	messageBuilder.setLength(0); 
		    	
			}	
		} 
	}								
	   
    /**
     * Supplies viewer, report, range and geometry; its graphics is replaced for each page written.
     */
    final PdfPage page;
    String lineSeparator;
    String outputPath;
}
