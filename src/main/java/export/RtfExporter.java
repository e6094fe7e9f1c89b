/*
 * Writes the owner's page range into an RTF file named by the caller or picked in a save dialog.
 * Pages from 1 up to endPage are walked in order. Those before startPage are drawn into a
 * throwaway image, and the rest are each opened, drawn through the owner's stored RtfDocument
 * graphics and closed. Progress can go to a socket, and the document is closed under
 * RtfExport.lock.
 */
package export;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.swing.JFileChooser;

import filefilter.ExtensionFileFilter;
import rtf.RtfDocument;
import rtf.RtfCanvas;

/**
 * Writes the pages of a report into an RTF file.
 */

class RtfExporter {

	/**
	 * The owner supplies the viewer, report, page range and page geometry that drive the export.
	 */
	final RtfExport owner;

	String lineSeparator;

	String fileName;

	/**
	 * Creates an exporter for the given owner.
	 * @param owner
	 * @param fileName target file, or null to ask the user
	 */
	public RtfExporter(RtfExport owner, String fileName) {
		super();
		this.owner = owner;
		// Used only to join the two closing log lines.
		lineSeparator = System.getProperty("line.separator");
		this.fileName = fileName;
	}

	/**
	 * Runs the export.
	 */
	public final void export() throws IOException,InterruptedException {
		writeRtf();
	}

	/**
	 * This method call for RTF exporting.
	 */
	public final void writeRtf() throws IOException,InterruptedException {
		// fromTime is set only when logging through ReportLogger, so the TIME line measures from
		// that point.
		long fromTime = 0;
		long toTime = 0;

		StringBuffer msg = new StringBuffer();

		if (owner.viewer.isDebug) {
			if("".equals(owner.viewer.logId)){
				System.out.println("RTF Exporting Start..");
			}else{
				msg.append(log.ReportLogger.format(owner.viewer.logId, "UBIVIEWLIB"))
				.append("[I]"+owner.viewer.logPrefix+"[MAKE RTF] > START");
				log.ReportLogger.log(msg);
				msg.setLength(0);
				fromTime = System.currentTimeMillis();
			}
		}

		// This is the dialog's default name: the report file name with its last extension removed,
		// so sales.v2.jrf becomes sales.v2.
		String defaultFileName = owner.viewer.getJrfFileName();

		if ( defaultFileName.indexOf(".") != -1 )
			defaultFileName = defaultFileName.substring(0, defaultFileName.lastIndexOf("."));

		JFileChooser chooser = null;

		int result = 0;

		Object request = null;

		String mode = "";

		// With no name given, the dialog is limited to .rtf and preselects the default name plus
		// that extension in the current directory.
		if (fileName==null) {
			chooser = new JFileChooser();
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.resetChoosableFileFilters();

			ExtensionFileFilter rtfFilter = new ExtensionFileFilter(".rtf", "Rtf Files(*.rtf)");
			chooser.addChoosableFileFilter(rtfFilter);
			chooser.setFileFilter(rtfFilter);

			chooser.setDialogTitle("Save Result RTF");
			chooser.setApproveButtonText("Save");
			chooser.setApproveButtonToolTipText("Save RTF");
			chooser.setApproveButtonMnemonic('s');
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.rescanCurrentDirectory();

			String ext = ((ExtensionFileFilter)chooser.getFileFilter()).getExtension();

			chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), defaultFileName + ext));

			result = chooser.showSaveDialog(owner.viewer.frame);
		}

		// Continues if a name was given or the user approved the dialog. Cancelling skips straight
		// to the finishing log.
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
				// A supplied name is always treated as .rtf, whatever its own suffix.
				ext = ".rtf";
			}

			String path = file.getPath();

			// A trailing suffix equal to ext is stripped so path + ext does not double it.
			// report.rtf stays report.rtf, while report.doc becomes report.doc.rtf.
			if ( path.lastIndexOf(".") != -1 && path.substring(path.lastIndexOf("."), path.length()).equals(ext) ) {
				path = path.substring(0, path.lastIndexOf("."));
			}
			else if ( path.lastIndexOf(".") != -1 && path.substring(path.lastIndexOf("."), path.length()).equals(".rtf") ) {
				ext = ".rtf";
			}

			try {
				// Pages are rendered at scale 1, and this overwrites the owner's scale for any
				// later reader.
				owner.scale=1;
				// This 10x10 scratch image receives the pages before startPage.
				Image iBuffer = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = null;

				boolean isLand = false;
				if(owner.report.getPageSetup().getOrientation().equals("Landscape")){
					isLand = true;
				}

				// In URF mode the document title replaces the page setup's paper name.
				String paperName = "";
				if(!owner.viewer.isURF){
					paperName = owner.report.getPageSetup().getPaperName();
				}else{
					paperName = owner.viewer.document.getTitle();
				}

				// Page size, clip size and offsets are truncated to int, so 595.9 becomes 595.
				RtfDocument rtfDoc = new RtfDocument(path + ext, isLand, paperName, (int)owner.pageWidth, (int)owner.pageHeight,
						(int)owner.clipWidth, (int)owner.clipHeight, (int)owner.offsetX, (int)owner.offsetY);

				// Every drawing call below fetches these graphics back from the owner.
				RtfExport.setExportFileName(owner, rtfDoc.createGraphics());

				if(owner.viewer.isURF){
					// URF documents reset their page counter before the loop.
					owner.viewer.document.setPageCounter(0);
				}

				// This is the number of pages to write, e.g. startPage 3 and endPage 5 give 3; it
				// is used only in the progress log.
				int print_page_total = owner.endPage - owner.startPage + 1;
				int print_page_count = 0;

				// The loop always starts at page 1. Outside URF mode each page gets fresh pageVars
				// and its currentPage before drawing.
				for (int pageIndex = 1; pageIndex <= owner.endPage; pageIndex++) {
					if (!owner.viewer.isURF) {
						owner.report.pageVars = new Hashtable();
						owner.report.currentPage = pageIndex;
					}

					if (pageIndex < owner.startPage) {
						// pages before the start page are only laid out, not written
						if (!owner.viewer.isURF) {
							owner.report.getRenderer().drawPage(owner.report, (Graphics2D)iBuffer.getGraphics(), 0, false, owner.scale, 0, 0);
						}
						continue;
					}

					// With asynchronous loading this polls every 10 ms until the page is loaded,
					// with no timeout.
					if(owner.viewer.isAsyncLoading){
						while(true){
							if(owner.viewer.loadStatus.isLoaded(pageIndex)) break;
							Thread.sleep(10);
						}
					}

					if (owner.viewer.isDebug) {
						if("".equals(owner.viewer.logId)){
							System.out.println("Exporting  : Page " + pageIndex + " / " + print_page_total);
						}else{
							// Per-page ReportLogger lines are written only when SVG output is also
							// enabled.
							if(owner.viewer.isSvgOutput){
								msg.append(log.ReportLogger.format(owner.viewer.logId, "UBIVIEWLIB"))
								.append("[I]"+owner.viewer.logPrefix+"[MAKE RTF] > PAGE : "+pageIndex + " / " + print_page_total);
								log.ReportLogger.log(msg);
								msg.setLength(0);
							}
						}
					}

					// The document's startPage and the canvas's endPage bracket each page, so
					// everything drawn between them lands on that page.
					rtfDoc.startPage();

					if(owner.viewer.isURF){
						if(owner.viewer.document != null){
							owner.viewer.document.paintPage(RtfExport.getExportFileName(owner), owner.scale, pageIndex);
						}
					}else{
						//draw current page.
						if (owner.viewer.masterForm != null) {
							// The master form is prepared and drawn first with the report's page
							// and mode, so the report page is painted over it. Its MP section sub
							// index is then reset to 0.
							owner.viewer.masterForm.getRenderer().prepare(owner.viewer.masterForm);
							owner.viewer.masterForm.currentPage = pageIndex;
							owner.viewer.masterForm.mode = owner.report.mode;
							owner.viewer.masterForm.getRenderer().drawPage(owner.viewer.masterForm, RtfExport.getExportFileName(owner), 0, true, owner.scale, 0, 0);
							owner.viewer.masterForm.getRenderer().getSection("MP").setSubIndex( 0 );
						}

						owner.report.getRenderer().drawPage(owner.report, RtfExport.getExportFileName(owner) , 0, true, owner.scale, 0, 0);

					}

					((RtfCanvas)RtfExport.getExportFileName(owner)).endPage();

					print_page_count++;

					// In async mode the written page is dropped from the viewer, followed by a 3
					// ms pause.
					if(owner.viewer.isAsyncLoading){
						owner.viewer.deleteHtmlPage(pageIndex);
						Thread.sleep(3);
					}

					// report progress to the socket client
					if (owner.viewer.socketOutput != null && pageIndex >= owner.startPage) {
						// Sends ^page# with the number of pages written so far, e.g. ^page#1 after
						// the first written page, and flushes it at once.
						owner.viewer.socketOutput.write(("^page#" + print_page_count).getBytes("UTF-8"));
						owner.viewer.socketOutput.flush();
					}
				}

				synchronized(RtfExport.lock){
					rtfDoc.close();
				}

			} catch (Exception ex) {
				// Any failure is logged with its message and rethrown, so the finishing log is not
				// reached.
				if("".equals(owner.viewer.logId)){
					log.ReportLogger.error("ExportRtf : " + ex.getMessage());
				}else{
					msg.append(log.ReportLogger.format(owner.viewer.logId, "UBIVIEWLIB"))
					.append("[E]"+owner.viewer.logPrefix+"[MAKE RTF] > EXCEPTION : "+ex.getMessage());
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
				System.out.println("RTF Exporting finished..");
			}else{
				toTime = System.currentTimeMillis();
				msg.append(log.ReportLogger.format(owner.viewer.logId, "UBIVIEWLIB"))
				.append("[I]"+owner.viewer.logPrefix+"[MAKE RTF] > TIME : " +(toTime - fromTime) + " ms").append(lineSeparator);
				msg.append(log.ReportLogger.format(owner.viewer.logId, "UBIVIEWLIB"))
				.append("[I]"+owner.viewer.logPrefix+"[MAKE RTF] > END");
				log.ReportLogger.log(msg);
				msg.setLength(0);
			}
		}

	}
}
