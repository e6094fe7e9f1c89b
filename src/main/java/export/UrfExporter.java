/*
 * Renders a report's pages into a document object and writes it to a file that is either given as
 * a path or picked in a Swing save dialog. All state comes from the shared exporter context:
 * viewer settings, the report, page geometry, the page range and output flags. export runs
 * exportUrf, which picks the target, renders pages 1 to endPage in order, and writes the document
 * under a shared lock. For the URFMARKANY format it then joins the per-page files into the target.
 */
package export;

import com.quadebex.viewer.report.export.urf.UbiDocument;
import com.quadebex.viewer.report.export.urf.UrfGraphics;

import app.expr.Evaluator;
import app.expr.ExprParser;
import filefilter.ExtensionFileFilter;
import log.ReportLogger;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JFileChooser;

/**
 * Holds the shared exporter context and an optional target path for one export; a null path makes
 * exportUrf ask the user for a file.
 */
class UrfExporter {

	/**
	 * Used only to put the timing entry and the end entry of the final log message on separate
	 * lines.
	 */
	String lineSeparator;
	String outputPath;
	final UrfStreamExporter context;

	/**
	 * A null path is allowed and means the save dialog is shown.
	 */
	public UrfExporter(UrfStreamExporter context, String path) {
		this.context = context;
		lineSeparator = System.getProperty("line.separator");
		outputPath = null;
		outputPath = path;
	}
	
	public final void export() throws IOException {
		exportUrf();
	}


	/**
	 * Every failure after the target is chosen deletes the selected file before the exception is
	 * rethrown, so no partial output is left at that path.
	 */
	private void exportUrf() throws IOException {
		long start = 0; // 작업 timing 측정
		long finish =0; // 작업 timing 측정
		StringBuffer sBuf = new StringBuffer();
		// The start time is only recorded when a logId is set; with an empty logId, messages go to
		// the console and no timing is measured.
		if(context.viewer.isDebug) {
			if("".equals(context.viewer.logId)) {
				System.out.println("Urf Exporting Start..");
			}else {
				sBuf.append(ReportLogger.format(context.viewer.logId, "UBIVIEWLIB"))
				.append("[I]"+context.viewer.logPrefix+"[MAKE URF] > START");
				ReportLogger.log(sBuf);
				sBuf.setLength(0);
				start = System.currentTimeMillis();
			}
		}
		
    	// The default name drops only the last extension, so "sales.2024.xyz" becomes
    	// "sales.2024".
    	String dataFileName = context.viewer.exportFileName;
    	
    	if (dataFileName.indexOf(".") != -1) {
    		dataFileName = dataFileName.substring(0, dataFileName.lastIndexOf("."));
    	}

    	File selectedFile;/* 저장할 파일명과 그 위치를 담는 변수 */
		JFileChooser ttt = null;

		int returnValue = 0;
		String defaultExt = null;
			
		String msg = "";

		if (outputPath == null) {
			ttt = new JFileChooser();
			ttt.resetChoosableFileFilters();
			ttt.setAcceptAllFileFilterUsed(false);
			ExtensionFileFilter urf = new ExtensionFileFilter(".urf", "Urf files (*.urf)");
			ttt.addChoosableFileFilter(urf);
			ttt.setFileFilter(urf);

			// set the dialog appearance titles, labels, and button names
			ttt.setDialogTitle("Save Result Urf");
			ttt.setApproveButtonText("Save");
			ttt.setApproveButtonToolTipText("Save Urf");
			ttt.setApproveButtonMnemonic('s');
			ttt.setFileSelectionMode(JFileChooser.FILES_ONLY);
			ttt.rescanCurrentDirectory();

			// The chooser's only choosable filter is the ExtensionFileFilter added above, which is
			// what this cast relies on.
			ExtensionFileFilter currentFilter = (ExtensionFileFilter) ttt.getFileFilter();
			defaultExt = currentFilter.getExtension();
			/* set the selected file with a default name */
			ttt.setSelectedFile(new File(ttt.getCurrentDirectory(), dataFileName + defaultExt));

			// display the dialog
			returnValue = ttt.showSaveDialog(context.viewer.frame);
		}

		// When the dialog is cancelled, returnValue is not APPROVE_OPTION and the method ends
		// without writing anything.
		if (outputPath != null || returnValue == JFileChooser.APPROVE_OPTION) {

			if (outputPath == null) {
				// If context.confirmSelection returns false, the export stops before anything is
				// rendered.
				if (!context.confirmSelection(ttt)) {
					return;
				}
	
				selectedFile = ttt.getSelectedFile();
				defaultExt = ((ExtensionFileFilter) ttt.getFileFilter()).getExtension();
			} else {
				selectedFile = new File(outputPath);
				defaultExt = ".urf";
			}
			
			// When the path already ends in defaultExt, that extension is stripped so it is not
			// doubled: "C:\out\a.urf" gives the base "C:\out\a", and the document is named base
			// plus extension.
			String defaultFileName = selectedFile.getPath();
			if (defaultFileName.lastIndexOf(".")!=-1 
					&& defaultFileName.substring(defaultFileName.lastIndexOf("."), defaultFileName.length()).equals(defaultExt))
				defaultFileName = defaultFileName.substring(0, defaultFileName.lastIndexOf("."));
			else
				if (defaultFileName.lastIndexOf(".")!=-1
						&& defaultFileName.substring(defaultFileName.lastIndexOf("."), defaultFileName.length()).equals(".urf"))
					defaultExt = ".urf";
					
			try {

				// Scale is fixed at 1.0 for both the skipped and the exported pages.
				context.scale = 1.0;
				
				int step = 1;
			
				// This small image is the drawing surface for pages before startPage and is also
				// passed to the document's constructor.
				Image img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);

				UbiDocument rDocument = new UbiDocument(img, defaultFileName + defaultExt, (int) context.pageWidth, (int) context.pageHeight, 
						(int) context.clipWidth, (int) context.clipHeight, (int) context.offsetX, (int) context.offsetY, 
						context.report.getPageSetup().getHeaderText(), context.report.getPageSetup().getFooterText(), context.report.getPageSetup().getSourceName());
				
				rDocument.setModelTitle(context.viewer.getJrfFileName());
				rDocument.setEncodingName(context.viewer.serviceId);
				rDocument.urfFormat = context.urfFormat;
	
				// URFMARKANY always writes one file per page, which it then packs into the target.
				if (context.viewer.exportFormat.compareToIgnoreCase("URFMARKANY") == 0)
					rDocument.splitPages = true;
				else
					rDocument.splitPages = context.splitPages;
				rDocument.combinedOutput = context.combinedOutput;
				rDocument.gzipOutput = context.gzipOutput;
				
				if(context.combinedOutput){
					if(!context.viewer.isExportChartImage){
						rDocument.setViewer(context.viewer);	
					}
					
					// Combined output sets the form type to 18 on both the viewer's form and the
					// exported report, so both stay in step.
					context.viewer.reportForm.exportType = 18;
					context.report.exportType = 18;
					
				}	
				
	
				int sheetCount = 0;
				int index = 0;
				int sheetStart = 0;
				// With one sheet per master page, sheetStart holds the first page of the next
				// sheet and index points at its entry in pageStarts.
				boolean isMasterPage = context.viewer.excelSheetPerMasterPage;
				if (isMasterPage) {
					sheetCount = context.report.pageStarts.size();
					// Entries are read through toString and parseInt; an empty pageStarts list or
					// a non-numeric entry throws, which the outer catch turns into a deleted file
					// and a rethrow.
					sheetStart = Integer.parseInt(context.report.pageStarts.get(index).toString());
				}
	
				int pageCount = 0;
				boolean drawSheetName = false;
				
				// This replaces the title set from the JRF file name with the evaluated
				// report-name expression.
				rDocument.setModelTitle(Evaluator.evaluate(context.report, context.report.getRenderer(), ExprParser.parse( context.report.getPageSetup().getReportName() )));
				
				// Pages are always walked from 1, not from startPage, so the renderer reaches each
				// exported page with the state of the pages before it.
				for (int i = 1; i <= context.endPage; i += step) {
					
					// Each page gets a fresh pageVars table, so page variables never carry over
					// from the previous page.
					context.report.pageVars = new Hashtable<String, Object>();
	
					context.report.currentPage = i;
					
					if (i < context.startPage) {
						context.report.getRenderer().drawPage(context.report, (Graphics2D) img.getGraphics(), 0, false, context.scale, 0, 0);
					} else {
						// For startPage 3 and endPage 7 this is 5, while the logged page number
						// stays i, so the log shows "Page 3 / 5" through "Page 7 / 5".
						int totalPageCount = context.endPage - context.startPage + 1;

						if(context.viewer.isDebug) {
							if("".equals(context.viewer.logId)) {
								System.out.println("Exporting  : Page " + i + " / "+ totalPageCount);
							}else {
								if(context.viewer.isSvgOutput) {
									sBuf.append(ReportLogger.format(context.viewer.logId, "UBIVIEWLIB"))
									.append("[I]"+context.viewer.logPrefix+"[MAKE URF] > PAGE : "+ i + " / "+ totalPageCount);
									ReportLogger.log(sBuf);
									sBuf.setLength(0);

								}
							}
						}
						
						String sheetTitle = "";
						// Example: pageStarts [1, 4] and pageNames [A, B] give page 1 the title A
						// and move sheetStart to 4. Page 4 gets B and index becomes 2, equal to
						// sheetCount, so sheetStart stays at 4 and no later page opens a sheet.
						if (isMasterPage && i == sheetStart) {
							drawSheetName = true;
							sheetTitle = Evaluator.evaluate(context.report, context.report.getRenderer(), ExprParser.parse(context.report.pageNames.get(index).toString()));
							index++;
							if (index < sheetCount)
								sheetStart = Integer.parseInt(context.report.pageStarts.get(index).toString());
						} else
							drawSheetName = false;
						
						rDocument.setModelAttribute(drawSheetName, sheetTitle);
						// Each exported page draws on a new graphics object from the document;
						// context.canvas is the object the renderers draw on.
						context.canvas = rDocument.createGraphics();
						// Export mode is set when the format is HTML or HTML_NO, when
						// forceGraphicsMode is set, or when the format is URFDRM or URFMARKANY.
						if (context.viewer.exportFormat.equals("HTML") || context.viewer.exportFormat.equals("HTML_NO"))
							((UrfGraphics) context.canvas).setMode(UrfGraphics.EXPORT_MODE);
						
						if(context.forceGraphicsMode){
							((UrfGraphics) context.canvas).setMode(UrfGraphics.EXPORT_MODE);
						}
						
						if (context.viewer.exportFormat.compareToIgnoreCase("URFDRM") == 0 || context.viewer.exportFormat.compareToIgnoreCase("URFMARKANY") == 0)
							((UrfGraphics) context.canvas).setMode(UrfGraphics.EXPORT_MODE);
						
						// The master form is drawn before the report page, so the report's content
						// is drawn over it on the same canvas.
						if (context.viewer.masterForm != null) {
							context.viewer.masterForm.getRenderer().prepare(context.viewer.masterForm);
							context.viewer.masterForm.currentPage = i;
							context.viewer.masterForm.mode = context.report.mode;
							context.viewer.masterForm.getRenderer().drawPage(context.viewer.masterForm, context.canvas, 0, true, context.scale, 0, 0);
							
							// After the master form is drawn, its "MP" section index is set back
							// to 0.
							context.viewer.masterForm.getRenderer().getSection("MP").setSubIndex(0);
						}
						
						context.report.getRenderer().drawPage(context.report, context.canvas, 0, true, context.scale, 0, 0);
						
						// nextPage runs only for exported pages; skipped pages never reach the
						// document.
						rDocument.nextPage();
					}
					
					try {
						// Every page, skipped or exported, is followed by a 20 ms pause, and an
						// interrupted sleep is ignored.
						Thread.currentThread().sleep(20);
					} catch (Exception e) {
						
					}
				}
				
				
				// Writing is done under the static UrfStreamExporter.LOCK, so two exports that use
				// the same lock never write output at the same time.
				synchronized (UrfStreamExporter.LOCK) {
					rDocument.writeOutput();
				}
	
			} catch (Exception e) {
				if("".equals(context.viewer.logId)) {
					e.printStackTrace();
				}else {
					sBuf.append(ReportLogger.format(context.viewer.logId, "UBIVIEWLIB"))
					.append("[E]"+context.viewer.logPrefix+"[MAKE URF] > EXCEPTION : "+e.getMessage());
					ReportLogger.log(sBuf);
					sBuf.setLength(0);
				}

				selectedFile.delete();
				throw e;
			}
			
		
			if(context.viewer.exportFormat.compareToIgnoreCase("URFMARKANY") == 0) {
				if(context.viewer.isDebug) {
					if("".equals(context.viewer.logId)) {
						System.out.println("Make Makrany Urf..");
					}else {
						sBuf.append(ReportLogger.format(context.viewer.logId, "UBIVIEWLIB"))
						.append("[I]"+context.viewer.logPrefix+"[MAKE URF][MARKANY URF] > START");
						ReportLogger.log(sBuf);
						sBuf.setLength(0);
					}
				}
				
				FileInputStream urfFis = null;
				FileOutputStream urfFos = null;
				try {
					// This is the number of exported pages, endPage - startPage + 1, so pages 3 to
					// 7 give 5 page files, numbered 1 to 5.
					int mkCnt = (int)(context.endPage - (0 + context.startPage - 1));
					// Opening the target replaces anything already written there; the page count
					// is written first, encoded by context.toBytes.
					urfFos = new FileOutputStream(selectedFile);
					
					//Default Data Start...
					urfFos.write(context.toBytes(mkCnt));
					
					//Data Start...
	        		int tmp;
					byte[] buffer = null;
					String filename = "";			
					// Reads the per-page files named "<base>_<n><ext>" for n from 1 to mkCnt.
					// Each is written as its length followed by its bytes, then deleted.
					for (int i=0; i<mkCnt; i++){
						// With base "C:\out\a" and extension ".urf", the first page file is
						// "C:\out\a_1.urf".
						filename = defaultFileName+"_"+(i+1)+defaultExt;
						
						//Each page file is appended to the OutputStream in byte units.
		        		File f1 = new File(filename);
		        		// The file length is cast to int and written before the content, so each
		        		// page appears in the target as its length followed by its bytes.
		        		int lenth = (int)f1.length();
		        		
		        		// length저장
		        		urfFos.write(context.toBytes(lenth));
		        		
		        		urfFis = new FileInputStream(f1);
		        		
		        		//Default Size = 10K
		        		buffer = new byte[10240];
		        		//Contents
		        		while(  (tmp  = urfFis.read(buffer, 0, buffer.length))  != -1){
		        			// Only the number of bytes each read returns is written, so a short
		        			// final read adds no padding.
		        			urfFos.write(buffer, 0, tmp);
		        		}
		        		
		        		//Close FileInputStream when the page file has been appended.
		        		urfFis.close();
		        		//Delete the page file.
		        		f1.delete();
					}
				} catch (Exception e) {
					// Unlike the rendering stage, this stage prints no stack trace when logId is
					// empty; the target is still deleted and the exception rethrown.
					if(!"".equals(context.viewer.logId)) {
						sBuf.append(ReportLogger.format(context.viewer.logId, "UBIVIEWLIB"))
						.append("[E]"+context.viewer.logPrefix+"[MAKE URF][MARKANY URF] > EXCEPTION : "+e.getMessage());
						ReportLogger.log(sBuf);
						sBuf.setLength(0);
					}

					selectedFile.delete();
					throw e;
				} finally{
					try {
						// Any exception from closing the output stream is ignored here.
						if(urfFos != null) urfFos.close();
					} catch (Exception e) {
					}
				}
				
				if(!"".equals(context.viewer.logId) && context.viewer.isDebug) {
					sBuf.append(ReportLogger.format(context.viewer.logId, "UBIVIEWLIB"))
					.append("[I]"+context.viewer.logPrefix+"[MAKE URF][MARKANY URF] > END");
					ReportLogger.log(sBuf);
					sBuf.setLength(0);
				}
				
			}
			
			if(context.viewer.isDebug) {
				if("".equals(context.viewer.logId)) {
					System.out.println("Urf Exporting finished..");
				}else {
					// The elapsed time is measured from the start recorded at the beginning, which
					// was only set when a logId is present.
					finish = System.currentTimeMillis();
					sBuf.append(ReportLogger.format(context.viewer.logId, "UBIVIEWLIB"))
					.append("[I]"+context.viewer.logPrefix+"[MAKE URF] > TIME : "+(finish-start)+" ms").append(lineSeparator);
					sBuf.append(ReportLogger.format(context.viewer.logId, "UBIVIEWLIB"))
					.append("[I]"+context.viewer.logPrefix+"[MAKE URF] > END");
					ReportLogger.log(sBuf);
					sBuf.setLength(0);
				}
			}
			
			// When the viewer holds a message (an error such as the DRM one), the written file is
			// deleted once the export ends.
			if(!context.viewer.getDisplayInfo().equals("")){
				selectedFile.delete();
			}
		}
	}
}
