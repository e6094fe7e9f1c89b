/*
 * Writes a report to an xls, txt or csv file through a PageExporter. The target comes from a given
 * name or a save dialog, and the owner's format then picks a mode. A format ending in _DATA turns
 * every table the renderer lists into its own page. Otherwise pages from 1 to endPage are walked:
 * those before startPage go to a scratch image, and each later one is reset, drawn and flushed.
 * The graphics from createGraphics are stored on the owner and read back for every call, then
 * passed to close.
 */
package export;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;

import com.quadebex.service.ServiceUtils;

import sort.ColumnDefinition;
import sort.DataTable;
import filefilter.ExtensionFileFilter;
import export2.CsvGraphics;
import export2.PageExporter;

/**
 * Writes a report as xls, txt or csv.
 */

class TextExporter {

	/**
	 * The owner supplies the viewer, report, format and page range.
	 */
	final TextExport owner;

	String lineSeparator;

	String fileName;

	/**
	 * Creates an exporter for the given owner.
	 * @param owner
	 * @param fileName target file, or null to ask the user
	 */
	public TextExporter(TextExport owner, String fileName) {
		super();
		this.owner = owner;
		// Used only to join the two closing log lines.
		lineSeparator = System.getProperty("line.separator");
		this.fileName = fileName;
	}

	/**
	 * Runs the export.
	 */
	public final void export() throws FileNotFoundException {
		writeText();
	}

	/**
	 * This method call for text exporting.
	 */
	private void writeText() throws FileNotFoundException {
		// fromTime is set only when logging through ReportLogger, so the TIME line measures from
		// that point.
		long fromTime = 0;
		long toTime = 0;

		StringBuffer msg = new StringBuffer();

		if (owner.viewer.isDebug) {
			if("".equals(owner.viewer.logId)){
				System.out.println("Text Exporting Start..");
			}else{
				msg.append(log.ReportLogger.format(owner.viewer.logId, "UBIVIEWLIB"))
				.append("[I]"+owner.viewer.logPrefix+"[MAKE TEXT] > START");
				log.ReportLogger.log(msg);
				msg.setLength(0);
				fromTime = System.currentTimeMillis();
			}
		}

		// The default dialog name drops the report file's last extension, so sales.v2.jrf becomes
		// sales.v2.
		String defaultFileName = owner.viewer.getJrfFileName();

		if ( defaultFileName.indexOf(".") != -1 )
			defaultFileName = defaultFileName.substring(0, defaultFileName.lastIndexOf("."));

		JFileChooser chooser = null;

		int result = 0;

		Object request = null;

		String mode = "";

		if (fileName==null) {
			chooser = new JFileChooser();
			chooser.resetChoosableFileFilters();
			chooser.setAcceptAllFileFilterUsed(false);

			ExtensionFileFilter xlsFileFilter = new ExtensionFileFilter(".xls", "xls files (*.xls)");

			chooser.addChoosableFileFilter(xlsFileFilter);
			chooser.addChoosableFileFilter(new ExtensionFileFilter(".txt", "txt files (*.txt)"));
			chooser.addChoosableFileFilter(new ExtensionFileFilter(".csv", "csv files (*.csv)"));

			// xls is the preselected filter, so the default file name gets .xls.
			chooser.setFileFilter(xlsFileFilter);

			chooser.setDialogTitle("Save Result Text");
			chooser.setApproveButtonText("Save");
			chooser.setApproveButtonToolTipText("Save Text");
			chooser.setApproveButtonMnemonic('s');
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.rescanCurrentDirectory();

			String ext = ((ExtensionFileFilter)chooser.getFileFilter()).getExtension();

			chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), defaultFileName + ext));

			result = chooser.showSaveDialog(owner.viewer.frame);
		}

		// Continues if a name was given or the dialog was approved. Cancelling only logs the
		// finish.
		if ((fileName != null) || (result == JFileChooser.APPROVE_OPTION)) {
			File file = null;
			String ext = "";

			if (fileName == null) {
				// The owner may still reject the chosen file; the method then returns without
				// writing or logging the finish.
				if (!owner.confirmSelection(chooser))
					return;
				file = chooser.getSelectedFile();
				ext = ((ExtensionFileFilter)chooser.getFileFilter()).getExtension();
			} else {
				file = new File(fileName);
				// Lower-cased from the last dot; a given name without a dot has no extension.
				ext = fileName.substring(ServiceUtils.withoutExtension(fileName).length()).toLowerCase();
			}

			String path = file.getPath();
			String name = file.getName();
			int dotIndex = name.indexOf(".");
			if (dotIndex != -1) {
				name = name.substring(0, dotIndex);
			}

			// A trailing ext, .txt, .csv or .xls is stripped from the path, and ext takes that
			// suffix, so the typed suffix beats the filter. With the xls filter, data.csv becomes
			// data plus .csv. The check is case-sensitive, so DATA.CSV becomes DATA.CSV.xls.
			if ( path.lastIndexOf(".") != -1 && path.substring(path.lastIndexOf("."), path.length()).equals(ext) ) {
				path = path.substring(0, path.lastIndexOf("."));
			}
			else if ( path.lastIndexOf(".") != -1 && path.substring(path.lastIndexOf("."), path.length()).equals(".txt") ) {
				ext = ".txt";
				path = path.substring(0, path.lastIndexOf("."));
			}
			else if ( path.lastIndexOf(".") != -1 && path.substring(path.lastIndexOf("."), path.length()).equals(".csv") ) {
				ext = ".csv";
				path = path.substring(0, path.lastIndexOf("."));
			}else if ( path.lastIndexOf(".") != -1 && path.substring(path.lastIndexOf("."), path.length()).equals(".xls") ) {
				ext = ".xls";
				path = path.substring(0, path.lastIndexOf("."));
			}

			try {
				// Data mode (TEXT_DATA, EXCEL_DATA) ignores pages and writes each table as its own
				// page: the name in the first row, column names in the next row, then values.
				if(owner.format.toUpperCase().endsWith("_DATA")){

					// raw data: one sheet per table with its name, column names and values
					BufferedImage iBuffer = null;
					// path + ext is the final file; data mode hands PageExporter no image.
					PageExporter txtExport = new PageExporter(path + ext, iBuffer, owner.format, ext);

					Vector tableNames = new Vector();

					// listTables fills tableNames, and each name becomes one page in that order.
					owner.report.getRenderer().listTables(tableNames);

					TextExport.setExportFileName(owner, txtExport.createGraphics());

					for (int i=0; i < tableNames.size() ; i++) {

						// plusRowCnt is the first row below the headers: 1 after the name row, and
						// 2 once a column-name row is written.
						int plusRowCnt = 1;

						// Each table starts on a freshly reset page.
						txtExport.resetPage(TextExport.getExportFileName(owner));

						String element = tableNames.elementAt(i).toString();

						((CsvGraphics)TextExport.getExportFileName(owner)).addCell(0, 0, 1, 1, element);

						Object dp = null;
						ColumnDefinition cd = null;

						// Falls back to the column tables when no row table has that name.
						DataTable datatable = (DataTable)owner.report.getAllRowTables().get(element);
						if (datatable == null) {
							datatable = (DataTable)owner.report.getAllColumnTables().get(element);
						}

						if (datatable != null) {
							// Column names fill row 1, one per column starting at column 0.
							Vector vct_cd = datatable.getColumns();
							for(int c=0; c < vct_cd.size(); c++){
								cd = (ColumnDefinition)vct_cd.elementAt(c);
								((CsvGraphics)TextExport.getExportFileName(owner)).addCell(c, plusRowCnt, 1, 1, cd.getName());
							}
							plusRowCnt++;
						}

						// The loaded tables, unless a script prepared one under that name at run time.
						String[][] values = (String[][])(owner.viewer.dataTableC.containsKey(element)
								? owner.viewer.dataTableC : owner.viewer.sqlPreTable).get(element);

						// Values start at row plusRowCnt, so with column names the first value
						// lands in row 2. Width comes from the first row, so each row needs at
						// least that many entries. A table without values still gets its name and
						// column rows.
						if (values != null && values.length > 0) {
							int row = values.length;
							int col = values[0].length;

							for (int r = 0; r < row; r++) {
								for (int c = 0; c < col; c++) {
									((CsvGraphics)TextExport.getExportFileName(owner)).addCell(c, r + plusRowCnt, 1, 1, values[r][c]);
								}
							}
						}

						// Ends this table's page before the next table resets it.
						txtExport.flushPage(TextExport.getExportFileName(owner));

					}

					// close receives the same graphics after the last table.
					txtExport.close(TextExport.getExportFileName(owner));

				}else{

					// Page mode renders at scale 1, overwriting the owner's scale for any later
					// reader.
					owner.scale=1;
					Image iBuffer = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
					Graphics2D g2 = null;

					PageExporter txtExport = new PageExporter(path + ext, iBuffer, owner.format, ext);

					TextExport.setExportFileName(owner, txtExport.createGraphics());

					int print_page_total = 0;

					// Every page from 1 gets fresh pageVars and its currentPage. Pages before
					// startPage are drawn only into the 10x10 scratch image.
					for (int pageIndex = 1; pageIndex <= owner.endPage; pageIndex++) {
						owner.report.pageVars = new Hashtable();
						owner.report.currentPage = pageIndex;

						if (pageIndex < owner.startPage) {
							// pages before the start page are only laid out, not written
							owner.report.getRenderer().drawPage(owner.report, (Graphics2D)iBuffer.getGraphics(), 0, false, owner.scale, 0, 0);
							continue;
						}

						// This is the number of pages to write, e.g. startPage 2 and endPage 4
						// give 3; it is used only in the progress log.
						int pageCount = owner.endPage - owner.startPage + 1;

						if (owner.viewer.isDebug) {
							if("".equals(owner.viewer.logId)){
								System.out.println("Exporting  : Page " + pageIndex + " / " + pageCount);
							}else{
								msg.append(log.ReportLogger.format(owner.viewer.logId, "UBIVIEWLIB"))
								.append("[I]"+owner.viewer.logPrefix+"[MAKE TEXT] > PAGE : "+pageIndex + " / " + pageCount);
								log.ReportLogger.log(msg);
								msg.setLength(0);
							}
						}

						// resetPage, drawPage and flushPage bracket each written page on the
						// shared graphics.
						txtExport.resetPage(TextExport.getExportFileName(owner));

						//draw current page.
						owner.report.getRenderer().drawPage(owner.report, TextExport.getExportFileName(owner) , 0, true, owner.scale, 0, 0);

						txtExport.flushPage(TextExport.getExportFileName(owner));
						try {
							print_page_total++;
						} catch (Exception ex) {

							if("".equals(owner.viewer.logId)){
								log.ReportLogger.error("ExportText : " + ex.getMessage());
							}else{
								msg.append(log.ReportLogger.format(owner.viewer.logId, "UBIVIEWLIB"))
								.append("[E]"+owner.viewer.logPrefix+"[MAKE TEXT] > EXCEPTION : "+ex.getMessage());
								log.ReportLogger.log(msg);
								msg.setLength(0);
							}
						}
					}
					// close gets the graphics once every page up to endPage has been flushed.
					txtExport.close(TextExport.getExportFileName(owner));
				}
			} catch (Exception ex) {
				// The error is logged and rethrown. Java's precise rethrow lets the caught
				// Exception leave as only the checked exceptions the try body can throw, so the
				// method still declares just FileNotFoundException.
				if("".equals(owner.viewer.logId)){
					log.ReportLogger.error("ExportText : " + ex.getMessage());
				}else{
					msg.append(log.ReportLogger.format(owner.viewer.logId, "UBIVIEWLIB"))
					.append("[E]"+owner.viewer.logPrefix+"[MAKE TEXT] > EXCEPTION : "+ex.getMessage());
					log.ReportLogger.log(msg);
					msg.setLength(0);
				}
				throw ex;
			}
		}

		// With a ReportLogger id, the elapsed milliseconds and END go out in one log call joined
		// by the line separator.
		if(owner.viewer.isDebug){
			if("".equals(owner.viewer.logId)){
				System.out.println("Text Exporting finished..");
			}else{
				toTime = System.currentTimeMillis();
				msg.append(log.ReportLogger.format(owner.viewer.logId, "UBIVIEWLIB"))
				.append("[I]"+owner.viewer.logPrefix+"[MAKE TEXT] > TIME : " +(toTime - fromTime) + " ms").append(lineSeparator);
				msg.append(log.ReportLogger.format(owner.viewer.logId, "UBIVIEWLIB"))
				.append("[I]"+owner.viewer.logPrefix+"[MAKE TEXT] > END");
				log.ReportLogger.log(msg);
				msg.setLength(0);
			}
		}

	}
}
