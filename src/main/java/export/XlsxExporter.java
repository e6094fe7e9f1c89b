/*
 * Renders a range of report pages into an Excel workbook and decides where new sheets begin. The
 * path comes from the constructor or a save dialog, and an xlsx.XlsxWriter is built from the page
 * setup. Each time createSheet opens a sheet, its Graphics2D is stored on the task with
 * XlsxTask.setExportFileName, and it is read back with getExportFileName for every page. Pages 1
 * to endPage are visited in order. Each exported page is bracketed by writer.startPage and
 * writer.endPage, after which the viewer's sheet flags decide whether another sheet follows; the
 * workbook is closed once under the task's lock.
 */
package export;

import com.quadebex.common.util.ArrayUtil;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JFileChooser;

import filefilter.ExtensionFileFilter;
import log.ReportLogger;

class XlsxExporter {
	String lineSeparator;
	final XlsxTask task;
	String outputPath = null;

    public XlsxExporter(XlsxTask task, String outputPath) {
        this.task = task;
        this.lineSeparator = System.getProperty("line.separator");
        this.outputPath = outputPath;
    }

	public final void run() throws IOException, InterruptedException {
		exportXlsx();
	}

	public final void exportXlsx() throws IOException, InterruptedException {
		long startTime = 0;
		long endTime = 0;
		StringBuffer sb = new StringBuffer();
		if(task.viewer.isDebug) {
			if("".equals(task.viewer.logId)) {
				System.out.println("Excel Exporting Start..");
			}		
	    	else {
	    		sb.append(ReportLogger.format(task.viewer.logId, "UBIVIEWLIB"))
	    		.append("[I]"+task.viewer.logPrefix+"[MAKE XLSX] > START");
	        	ReportLogger.log(sb);
	        	sb.setLength(0);  
	    		startTime =System.currentTimeMillis();
	    	}	
		}		
		String outputFileName = task.viewer.getJrfFileName();
		if(outputFileName.indexOf(".")!=-1)outputFileName = outputFileName.substring(0, outputFileName.lastIndexOf("."));

        JFileChooser chooser = null;
        int t=0;
        Graphics2D pdfg = null;
        String rp="";
        if(this.outputPath == null) {
        	chooser = new JFileChooser();
        	chooser.setAcceptAllFileFilterUsed(false);
        	chooser.resetChoosableFileFilters();
        	// The filter, the default name and a constructor-supplied path all use
        	// task.extension(), which XlsxTask returns as ".xlsx".
        	ExtensionFileFilter xlsxFileFilter = new ExtensionFileFilter(task.extension(),"Microsoft Excel Files(*"+task.extension()+")");
        	chooser.addChoosableFileFilter(xlsxFileFilter);
        	chooser.setFileFilter(xlsxFileFilter);
        	chooser.setDialogTitle("Save Result xlsx");
        	chooser.setApproveButtonText("Save");
        	chooser.setApproveButtonToolTipText("Save xlsx");
        	chooser.setApproveButtonMnemonic('s');
        	chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        	chooser.rescanCurrentDirectory();    
        	ExtensionFileFilter f = (ExtensionFileFilter) chooser.getFileFilter();
        	String extension = f.getExtension();        	
        	chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), outputFileName+extension));
			t = chooser.showSaveDialog(task.viewer.frame);
        }
        if (this.outputPath != null || t == JFileChooser.APPROVE_OPTION) {
        	File file = null;
        	String extension = "";
        	if(this.outputPath == null) {
        		if (!task.confirmSelection(chooser)) return;
        		file = chooser.getSelectedFile();
        		extension = ((ExtensionFileFilter)chooser.getFileFilter()).getExtension();
        	}
        	else {
        		extension = task.extension();
        		file = new File(this.outputPath);       		
        	}

        	String outputName = file.getPath();   

			// A path already ending in the extension is cut back so the extension is appended
			// once: "out.xlsx" and "out" are both written as "out.xlsx".
			if(outputName.lastIndexOf(".") != -1 && outputName.substring(outputName.lastIndexOf("."), outputName.length()).equals(extension)){
				outputName = outputName.substring(0,outputName.lastIndexOf("."));
			}
			else if(outputName.lastIndexOf(".") != -1 && outputName.substring(outputName.lastIndexOf("."), outputName.length()).equals(task.extension())){
				extension = task.extension();
			}

			try{
				BufferedImage image;
				task.scale = 1;
				image = new BufferedImage(10,10,BufferedImage.TYPE_INT_RGB);
				xlsx.XlsxWriter writer= null;
				String paperOrientation =  task.report.getPageSetup().getOrientation();
				String paperSize =  task.report.getPageSetup().getPaperSize();
				// The right margin is 0 for the format "Excel_xml_no" in any letter case, and the
				// page setup's right margin otherwise.
				writer = new xlsx.XlsxWriter(outputName + extension,  
	              		task.viewer.sheetName,
	              		paperOrientation,
	              		paperSize,
	              		(int)task.offsetX,
	              		task.format.equalsIgnoreCase("Excel_xml_no")?0:(int)task.report.getPageSetup().getRightMargin(),
	              		task.report.getPageSetup( ).getFontSize(), 
	              		task.report.getPageSetup( ).getFontName(),
	              		task.report.getPageSetup( ).getRowHeight(),
	              		task.report.getPageSetup( ).getColumnWidth(),
	              		task.format) ;
				writer.setPrintSetup(task.viewer.excelPrintPaperSize, task.viewer.excelPrintfitWidth, task.viewer.excelPrintfitHeight, task.adjustPage());
				String  sheetName = "";
				int sheetperpage = task.viewer.excelSheetPerPageCount;
				boolean sheetpersection = task.viewer.excelSheetPerReport;  
				boolean sheetperformpage = task.viewer.excelSheetPerMasterPage;
				boolean sheetperpage2 = task.viewer.excelSheetPerPage;				
				
				// one sheet per report overrides one sheet per master page, which overrides one sheet per page
				if(sheetperformpage) sheetperpage2=false;
				if(sheetpersection) { sheetperpage2 = false; sheetperformpage = false; }
				int[] sn = new int[0];
				ArrayList insn = null;
				int formcount = 1;
				int sectioncount = 0;
				// sectioncount is the number of recorded page starts; it is needed only for report
				// rendering with one sheet per master page and stays 0 otherwise.
				if(sheetperformpage && !task.viewer.isURF) {
					sectioncount = task.report.pageStarts.size();					
				}
				// Without per-page or per-master-page sheets, the first sheet gets the ranges in
				// sn as a list. URF with one sheet per report uses getTextRanges(0) of the first
				// document and falls back to the viewer's sheetName for an empty title. Other URF
				// cases use getTextRanges(-1). Report rendering calls getPageRanges with -1, or
				// with 1 for the Excel_xml_no and Excel_xml_no_omit formats.
				if(!sheetperpage2 && !sheetperformpage ) {					
					if(task.viewer.isURF && sheetpersection && task.viewer.document.hasDocInfo()) {
						sn = task.viewer.document.getTextRanges(0);
						task.viewer.document.setPageCounter(0);
						sheetName = task.viewer.document.getModelTitle();
						if(sheetName==null||sheetName.equals("")) {
							sheetName = task.viewer.sheetName.equals("") ? "" : task.viewer.sheetName;
						}
						insn = ArrayUtil.toList(sn);
					}  else {
						if(task.viewer.isURF) {				
							sn = task.viewer.document.getTextRanges(-1);
							task.viewer.document.setPageCounter(0);
							sheetName = task.viewer.document.getModelTitle();
						} else {
							if(!task.format.equalsIgnoreCase("Excel_xml_no") && !task.format.equalsIgnoreCase("Excel_xml_no_omit")){
								sn = task.report.getRenderer( ).getPageRanges(task.report, -1, 0, sn);
							} else {
								sn = task.report.getRenderer( ).getPageRanges(task.report, 1, 0, sn);	
							}
						}
						insn = ArrayUtil.toList(sn);
					}
				} else {
					// Per-page and per-master-page sheets start with an empty list. The base name
					// is the model title or the report's source-name value; in per-master-page
					// mode, a non-empty name of the first page replaces it.
					insn = new ArrayList<Integer>();
					if(task.viewer.isURF) task.viewer.document.setPageCounter(0);
					if(task.viewer.isURF) {
						sheetName = task.viewer.document.getModelTitle();	
					} else {
						sheetName = task.report.getRenderer().getValue(task.report, task.report.getPageSetup().getSourceName());
					}
					if(sheetperformpage) {
						String sheetNamePerForm = "";
						if(task.viewer.isURF) {
							sheetNamePerForm = task.viewer.document.getPageName(1);
						} else {
							sheetNamePerForm = task.report.getRenderer().getValue(task.report, task.report.pageNames.get(0).toString());
						}
						if(!sheetNamePerForm.equals("")) sheetName = sheetNamePerForm;
					}
				}
				// The first sheet is opened before the loop, so page one always has a sheet to
				// draw into; later sheets are opened after a page ends and receive the pages that
				// follow.
				XlsxTask.setExportFileName(task, writer.createSheet(sheetName, insn));
				// rN indexes the current URF document from 0, cN is the numeric suffix of per-page
				// sheet names, and ii is raised in the sheet logic below, where it drives the
				// every-N-pages split.
				int rN = 0;
				int cN = 1;
				int ii = 0;
				String s_s = "";

				int a=0;
				int pCount = task.endPage-task.startPage+1;
				for (int i = 1; i <= task.endPage; i++) {
					if(!task.viewer.isURF) {				
						task.report.pageVars = new Hashtable();
						task.report.currentPage = i;
					}
					if (i < task.startPage) { // pages before the start page are only drawn to a scratch image
						if(!task.viewer.isURF) {
							task.report.getRenderer().drawPage(task.report, (Graphics2D)image.getGraphics(), 0,false , task.scale, 0, 0);	
						}
					} else {
						a++;
						// wait until the page has been loaded
						if( task.viewer.isAsyncLoading ){ 		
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
			    				.append("[I]"+task.viewer.logPrefix+"[MAKE XLSX] > PAGE : "+ i +  " / " + pCount);
			            		ReportLogger.log(sb);
			            		sb.setLength(0);
				    		}	
						}
						writer.startPage(XlsxTask.getExportFileName(task));
						if(task.viewer.isURF) {
							if (task.viewer.document != null) {			
								task.viewer.document.paintPage(XlsxTask.getExportFileName(task), task.scale, i);
							}
						} else {	
							if(task.viewer.masterForm !=null) {
								task.viewer.masterForm.getRenderer().prepare(task.viewer.masterForm);							
								task.viewer.masterForm.currentPage = i;
								task.viewer.masterForm.mode = task.report.mode;
								task.viewer.masterForm.getRenderer().drawPage(task.viewer.masterForm, XlsxTask.getExportFileName(task), 0, true , task.scale, 0, 0);							
								task.viewer.masterForm.getRenderer().getSection("MP").setSubIndex(0);
							}
							task.report.getRenderer().drawPage(task.report, XlsxTask.getExportFileName(task), 0, true , task.scale, 0, 0);					
						}
						writer.endPage(XlsxTask.getExportFileName(task));
						// Failures in the sheet logic are printed and logged here without
						// rethrowing, so the export continues with the next page on whatever sheet
						// is current.
						try {
							if(sheetperformpage) {								
								boolean isNewSheet = false;	
								ii++;
								if(!task.viewer.isURF) {
									// A new sheet opens when the next page number equals the next
									// entry of pageStarts. With pageStarts 1 and 4, page 3 opens a
									// sheet named after pageNames entry 1 and formcount becomes 2,
									// after which no further sheet opens.
									if(sectioncount>1 && formcount<sectioncount) if(i+1==Integer.parseInt(task.report.pageStarts.get(formcount).toString())) isNewSheet = true;
								} else {
									if(i<task.endPage) {
										isNewSheet = task.viewer.document.isPageVisible(i+1);									
									}	
								}								
								if(isNewSheet) {
									insn = new ArrayList<Integer>();
									if(task.viewer.isURF) {
										sheetName = task.viewer.document.getPageName(i+1);
									} else {
										sheetName = task.report.getRenderer().getValue(task.report, task.report.pageNames.get(formcount).toString());
									}
									XlsxTask.setExportFileName(task, writer.createSheet(formcount, sheetName, insn));
									formcount++;
								} 
							}else if(sheetperpage2){
								// When the range has more than one page, every page but the last
								// opens a sheet named sheetName plus cN: with "Sales" the sheets
								// are "Sales", "Sales2", "Sales3". An empty sheetName leaves the
								// new names empty.
								if((task.startPage != task.endPage)&&i!= task.endPage){									
									if(task.viewer.isURF && task.viewer.document.hasDocInfo()) {
										// In URF with document info, reaching the next document's
										// first page (its start index plus page count) switches
										// sheetName to that document's name and restarts cN at 1.
										if(i+1>=task.viewer.document.getStartIndex(rN)+task.viewer.document.getPageCountAt(rN)) {
											rN++;
											sheetName = task.viewer.document.getDocName(rN);
											cN = 1;
										} else { 
											cN++;
										}										
									} else {
										cN++;	
									}		
									insn = new ArrayList<Integer>();
									if(!sheetName.equals("")) s_s = sheetName+""+cN;									
									XlsxTask.setExportFileName(task, writer.createSheet(i, s_s, insn));
									s_s ="";
									ii++;		
								}
							} 
							// This check runs after the mode block above, not instead of it, so
							// its else branch also runs in per-page and per-master-page modes.
							// With one sheet per report, a page that ends a URF document opens a
							// sheet named after the next document and holding its text ranges.
							if(task.viewer.isURF && sheetpersection && task.viewer.document.hasDocInfo()) {
								if((task.startPage != task.endPage)&&i!= task.endPage){
									if(i+1>=task.viewer.document.getStartIndex(rN)+task.viewer.document.getPageCountAt(rN)) {
										rN++;
										s_s = task.viewer.document.getDocName(rN);									
										if(s_s!=null&&!s_s.equals("")) sheetName = s_s;
										cN = 1;									
										sn = task.viewer.document.getTextRanges(rN);
										insn = ArrayUtil.toList(sn);
										XlsxTask.setExportFileName(task, writer.createSheet(i, s_s, insn));										
										ii++;
									} else {
										cN++;
									}
								} 	
							}else { 
								ii++; 
								if((task.startPage != task.endPage) &&i!= task.endPage){
									if(!task.format.equalsIgnoreCase("Excel_xml_no") && !task.format.equalsIgnoreCase("Excel_xml_no_omit")){
										// For standard formats a sheet opens after every
										// excelSheetPerPageCount pages: in the default mode, with
										// count 2 and pages 1 to 5, the sheets hold pages 1-2, 3-4
										// and 5. A count of 0 makes the modulo throw
										// ArithmeticException, which the catch below logs.
										if(ii>0 && (ii)%sheetperpage==0) {
											XlsxTask.setExportFileName(task, writer.createSheet(ii/sheetperpage,insn));						
										}	
									} else {
										// The Excel_xml_no formats instead open a sheet after
										// every page but the last, each with the page ranges of
										// page i+1.
										sn = task.report.getRenderer( ).getPageRanges(task.report, i+1, 0, sn);
										insn = ArrayUtil.toList(sn);
										XlsxTask.setExportFileName(task, writer.createSheet(i, insn));	
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if("".equals(task.viewer.logId)) {
								ReportLogger.error("ExportXlsx : "+e.getMessage());
							}		
				        	else {		        		
				        		sb.append(ReportLogger.format(task.viewer.logId, "UBIVIEWLIB"))
			    				.append("[E]"+task.viewer.logPrefix+"[MAKE XLSX] > EXCEPTION : "+e.getMessage());
			            		ReportLogger.log(sb);
			            		sb.setLength(0);
				        	}
						}

						// With async loading, the exported page's HTML is deleted, followed by a 3
						// ms pause.
						if( task.viewer.isAsyncLoading ){ 	
							task.viewer.deleteHtmlPage(i);
							Thread.sleep(3);
						}		
					}
					// a counts exported pages, so the socket receives ^page#1, ^page#2 and so on
					// in export order.
					if( task.viewer.socketOutput != null && i >= task.startPage){
						task.viewer.socketOutput.write(("^page#"+a).getBytes("UTF-8"));
						task.viewer.socketOutput.flush();
					}
				}

				// task.lock is XlsxTask's static lock, so workbook closes from all XlsxTask
				// exports run one at a time.
				synchronized(task.lock){
					writer.close(XlsxTask.getExportFileName(task));
				}
			} catch (Exception e) {
				e.printStackTrace();
				if("".equals(task.viewer.logId)) {
					ReportLogger.error("ExportXlsx : "+e.getMessage());
				}		
		    	else {		    		
		    		sb.append(ReportLogger.format(task.viewer.logId, "UBIVIEWLIB"))
					.append("[E]"+task.viewer.logPrefix+"[MAKE XLSX] > EXCEPTION : "+e.getMessage());
			    	ReportLogger.log(sb);
			    	sb.setLength(0);
		    	}  
				// Errors outside the per-page sheet logic are printed, logged and rethrown, which
				// skips the finishing debug log.
				throw e;
			}
		}	
		if(task.viewer.isDebug) {
			if("".equals(task.viewer.logId)) {
				System.out.println("Excel Exporting finished..");
			}		
	    	else {
	    		endTime =System.currentTimeMillis();
	    		sb.append(ReportLogger.format(task.viewer.logId, "UBIVIEWLIB"))
	    		.append("[I]"+task.viewer.logPrefix+"[MAKE XLSX] > TIME : "+(endTime-startTime)+" ms")
				.append(lineSeparator);
	    		sb.append(ReportLogger.format(task.viewer.logId, "UBIVIEWLIB"))
	    		.append("[I]"+task.viewer.logPrefix+"[MAKE XLSX] > END");
	        	ReportLogger.log(sb);
	        	sb.setLength(0);
	    	}	
		}
	}
}
