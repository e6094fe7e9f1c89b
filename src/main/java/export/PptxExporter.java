/*
 * Writes a report's pages as slides of a PowerPoint file through PptxDocument, using a PptxPage
 * for the viewer, report, page range and geometry. exportPptx chooses the target path as the PDF
 * export does, from a save dialog or the given outputPath, builds a PptxDocument from the report's
 * page setup, and draws each page in the range between beginSlide and endSlide on one shared
 * graphics object. Earlier pages of a non-URF report run through the renderer against a small
 * throwaway image, progress goes to socketOutput, and the document is closed under PptxPage.lock.
 */
package export;

import com.quadebex.export.pptx.PptxDocument;
import com.quadebex.export.pptx.PptxGraphics;

import filefilter.ExtensionFileFilter;

import log.ReportLogger;

import java.awt.Graphics2D;
import java.awt.Image;
import java.io.File;

import javax.swing.JFileChooser;

class 	PptxExporter
{
    /**
     * A null outputPath makes exportPptx show a save dialog.
     */
    public PptxExporter(PptxPage page_, String outputPath_)
	{ 
    	page = page_;
    	lineSeparator = System.getProperty("line.separator");
    	outputPath = null;
    	outputPath = outputPath_;
    }           
    
    public final void export() throws java.io.IOException, java.lang.InterruptedException
	{
    	exportPptx(); 
	} 
	
	public final void exportPptx() throws java.io.IOException, java.lang.InterruptedException
	{   
		long start=0, end=0;  
        StringBuffer messageBuilder = new StringBuffer(); 
  
        if(page.viewer.isDebug) 
        {   
	    	if("".equals(page.viewer.logId)) 
			{ 
	    		System.out.println("PowerPoint Presentation Exporting Start.."); //$NON-NLS-1$
			} 
			else 
			{ 
				messageBuilder.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB")).append("[I]" + page.viewer.logPrefix + "[MAKE PPTX] > START"); //$NON-NLS-1$ //$NON-NLS-2$
		    	ReportLogger.log(messageBuilder); 
		    	messageBuilder.setLength(0); 
				start=System.currentTimeMillis(); 
			}      					  
        }
        
        String reportName = page.viewer.getJrfFileName();
        
		// Only the last suffix is removed: "plan.v2.jrf" gives "plan.v2", the dialog's default
		// name.
		if(reportName.indexOf(".") != -1) reportName = reportName.substring(0,reportName.lastIndexOf(".")); //$NON-NLS-1$ //$NON-NLS-2$
		
		JFileChooser fileChooser = null;
		int approve = 0;
		
		String extension = null;
		String filePath = ""; //$NON-NLS-1$
		
		// Without a fixed outputPath the dialog offers only the .pptx filter, with reportName plus
		// its extension in the current directory as the default file.
		if(outputPath == null) 
		{ 			
	 		fileChooser = new JFileChooser();
	 		fileChooser.setAcceptAllFileFilterUsed(false);
	        fileChooser.resetChoosableFileFilters();
	 		
	        ExtensionFileFilter fileFilter = new ExtensionFileFilter(".pptx", "PowerPoint presentation Files(*.pptx)");      //NON-NLS-1$ //$NON-NLS-2$
	 		fileChooser.addChoosableFileFilter(fileFilter);
			fileChooser.setFileFilter(fileFilter); 
	 		fileChooser.setDialogTitle("Save Result pptx"); //$NON-NLS-1$
	        fileChooser.setApproveButtonText("Save"); //$NON-NLS-1$
	        fileChooser.setApproveButtonToolTipText("Save pptx"); //$NON-NLS-1$
	        fileChooser.setApproveButtonMnemonic('s');
	 		
	        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY); 
	
	 		//set a default file name 
	 		fileChooser.rescanCurrentDirectory();
	 		extension = ((ExtensionFileFilter)fileChooser.getFileFilter()).getExtension();
	 		fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(),reportName+extension));
	
	 		//show chooser 
	 		approve = fileChooser.showSaveDialog(page.viewer.frame);
		} 				  	 
			 	 	 		 
		// A cancelled dialog writes nothing and goes on to the closing debug log.
		if(outputPath != null || approve == JFileChooser.APPROVE_OPTION) 
		{  
			if (outputPath == null) 		 		 
			{ 
				// If confirmSelection rejects the file, the export returns with nothing written
				// and no closing log.
				if(!page.confirmSelection(fileChooser)) return; 
				File out = fileChooser.getSelectedFile(); 
				
				extension = ((ExtensionFileFilter)fileChooser.getFileFilter()).getExtension();
				filePath = out.getPath();
			}
			else 
			 { 
				File outputFile = new File(outputPath);
				filePath = outputFile.getPath();  
				extension = ".pptx"; //$NON-NLS-1$
			 }  
 			 	 		 
			// With the extension ".pptx", a matching suffix is cut and added back when the
			// document is made: "deck.pptx" and "deck" both give "deck.pptx", while "deck.v1"
			// gives "deck.v1.pptx".
			if(filePath.lastIndexOf(".") != -1 && (filePath.substring(filePath.lastIndexOf("."), filePath.length()).equals(extension))) { //$NON-NLS-2$
	 			 filePath = filePath.substring(0, filePath.lastIndexOf(".")); //$NON-NLS-1$
	 		} 
			else if(filePath.lastIndexOf(".") != -1 && (filePath.substring(filePath.lastIndexOf("."), filePath.length()).equals(".pptx"))) {  //$NON-NLS-1$ //$NON-NLS-2$ 
				//seperate pptx extension or external extension 
				extension = ".pptx"; //$NON-NLS-1$
			}
		   
			// Everything from building the document to closing it sits in one try, so any failure,
			// one on close included, is logged and rethrown to the caller.
			try 
			{
				page.scale = 1;
				 
				// A 10 by 10 image whose graphics takes the drawing of pages before startPage, so
				// they pass through the renderer without reaching the file.
				Image img = new java.awt.image.BufferedImage(10, 10, java.awt.image.BufferedImage.TYPE_INT_RGB); 
				 
				boolean openResultFile = true;
   				boolean isLandscape = false;
   				// Only the exact, case-sensitive value "Landscape" marks the slides as landscape.
   				if(page.report.getPageSetup().getOrientation().equals("Landscape")) { //$NON-NLS-1$
   					isLandscape = true;
   				}
   				String paperSize_ = ""; //$NON-NLS-1$
   				
   				if(page.viewer.isURF) { 
   					// The URF document keeps no paper name; its geometry is in the page setup already.
   					paperSize_ = page.report.getPageSetup().getPaperSize(); 
   				} 
   				else {
   					paperSize_ = page.report.getPageSetup().getPaperSize(); 
   				} 
   				
   				// Sizes are truncated to int here, so a width of 595.9 is passed as 595; the clip
   				// size and offsets go to the document instead of being applied by translating the
   				// graphics.
   				PptxDocument document = new PptxDocument(filePath + extension, page.report.getPageSetup().getPaperName(), isLandscape, paperSize_, 
   						(int) page.pageWidth, (int) page.pageHeight, (int) page.clipWidth, (int) page.clipHeight, (int) page.offsetX, (int) page.offsetY);
   				
   				document.setOpenResultFile(openResultFile);
   				// One graphics object is created for the whole file and reused for every slide,
   				// where the PDF export makes a new one per page.
   				PptxPage.setGraphics(page, document.createGraphics()); 
			
   				if(page.viewer.isURF) { 
   					page.viewer.document.setPageCounter(0); 
   				} 
   				int pages = 0; 
   				
   				// totalPage counts only the slides written, 4 for pages 2 to 5.
   				int totalPage = page.endPage - page.startPage + 1;

   				//start printing...
   				for(int i = 1 ; i <= page.endPage; i++)
   				{    
					// pageVars and currentPage are reset on every pass from page 1, so pages
					// before startPage are laid out in order too.
					if(!page.viewer.isURF) { 
		        		//engine row,bands,fields
		        		page.report.pageVars = new java.util.Hashtable<>(); 
	    				page.report.currentPage = i;      				    				
					} 
					 
   					if(i < page.startPage)
   					{  
   						if(!page.viewer.isURF) {
	   						//initial with out draw
	   						page.report.getRenderer().drawPage( 
				        				  page.report 
				                        , ((Graphics2D)img.getGraphics())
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
   						// Polls every 10 ms with no time limit; an interrupt ends the wait with
   						// InterruptedException.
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
					    		System.out.println("Exporting  : Page "+i+" / " +  totalPage); //$NON-NLS-1$ //$NON-NLS-2$
							} 
							else if(page.viewer.isSvgOutput) 
							{ 
								messageBuilder.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB")).append("[I]" + page.viewer.logPrefix + "[MAKE PPTX] > PAGE : " + i + " / " + totalPage); //$NON-NLS-2$ //$NON-NLS-3$
						    	ReportLogger.log(messageBuilder); 
						    	messageBuilder.setLength(0); 
							} 							  
						} 	        	  
		                
		                 //start print...	                
		               	document.beginSlide((PptxGraphics)PptxPage.getGraphics(page));
		               	
		               	// Drawing happens between beginSlide and endSlide; a null URF document
		               	// leaves the slide empty but counted.
		               	if(page.viewer.isURF) { 	              		 
	              		 	if(page.viewer.document != null) { 
	              		 		page.viewer.document.paintPage(PptxPage.getGraphics(page), page.scale, i); 
	              		 	} 	              		 
	              	 	} 
	              	 	else 
	              	 	{ 	 
	              	 		if(page.viewer.masterForm != null) 
							{   
								page.viewer.masterForm.getRenderer().prepare(page.viewer.masterForm); 
								page.viewer.masterForm.currentPage = i;   
						        page.viewer.masterForm.mode = page.report.mode;  
						        
								//engine row,bands,fields 
						        page.viewer.masterForm.getRenderer().drawPage(page.viewer.masterForm,PptxPage.getGraphics(page), 0, true, page.scale , 0, 0);
			    				// The MP sub index goes back to 0 after each master drawing, so
			    				// the next slide starts again from index 0.
			    				page.viewer.masterForm.getRenderer().getSection("MP").setSubIndex(0);  
							}               		         	         
			                                     
			                //engine row,bands,fields                
			                page.report.getRenderer().drawPage(
			                		page.report 
			                        , PptxPage.getGraphics(page) 
			                        , 0 
			                        , true
			                        , page.scale 
			                        , 0 
			                        , 0 
			                );
	              	 	}  	             	
		                
		                ((PptxGraphics)PptxPage.getGraphics(page)).endSlide();
		                pages++;
		                 
		                if(page.viewer.isAsyncLoading) 
	        			{          				 
	        		  		// Each async page is released once its slide is written.
	        		  		page.viewer.deleteHtmlPage( i );  	
	        		  		Thread.sleep(3);
	        		  		 
	        			} 
   					}                    
   					 	
	            	if(page.viewer.socketOutput == null || i < page.startPage) {
					} 
	            	else 
					{  
						// Sends "^page#" plus the count of slides written, as UTF-8, flushed after
						// every page.
						page.viewer.socketOutput.write(("^page#"+pages).getBytes("UTF-8")); 
						page.viewer.socketOutput.flush(); 
					}	
	            	 
 				}
				
   				//end printing... 				
				synchronized (PptxPage.lock) 
				{ 
					// PptxPage.lock is static, so closes from every PPTX export go one at a time.
					document.close();			 											    			 
				}
			}
			catch(Exception e)
			{ 				
				if("".equals(page.viewer.logId)) 
				{ 
					ReportLogger.error("ExportPptx : " + e.getMessage()); //$NON-NLS-1$
				} 
				else 
				{ 
					messageBuilder.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB")).append("[E]" + page.viewer.logPrefix + "[MAKE PPTX] > EXCEPTION : " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			    	ReportLogger.log(messageBuilder); 
			    	messageBuilder.setLength(0); 
				} 
				throw e;
			}
		}
		 
		// The TIME entry is written only with a logId, the case where start was set.
		if(page.viewer.isDebug)  
		{      
			if("".equals(page.viewer.logId)) 
			{ 
				System.out.println("PowerPoint Presentation Exporting finished.."); //$NON-NLS-1$
			} 
			else 
			{  
				end=System.currentTimeMillis(); 
				
				messageBuilder.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB")).append("[I]" + page.viewer.logPrefix + "[MAKE PPTX] > TIME : " + (end - start) + " ms"); //$NON-NLS-2$ //$NON-NLS-3$
		    	messageBuilder.append(lineSeparator);  
		    	messageBuilder.append(ReportLogger.format(page.viewer.logId, "UBIVIEWLIB")).append("[I]" + page.viewer.logPrefix + "[MAKE PPTX] > END"); //$NON-NLS-2$
		    	ReportLogger.log(messageBuilder); 
		    	messageBuilder.setLength(0); 
			}	
		} 
	}
	   
    /**
     * Supplies viewer, report, range and geometry, and holds the graphics that every slide shares.
     */
    final PptxPage page;
    String lineSeparator;
    String outputPath;
}
