package export;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Graphics2D;
import java.io.IOException;

import javax.swing.JFrame;

import report.section.ReportContext;

/**
 * Runs an xlsx export of the viewer's report and holds the graphics of the sheet being written so
 * the exporter can draw into it.
 */
public class XlsxTask extends BodyRenderer {
	/**
	 * Static, so every export in the process shares it.
	 */
	static Object lock = new Object();
	private Graphics2D  exportFileName;

	public XlsxTask(UbiViewer viewer, JFrame frame, ReportContext report, int startPage, int endPage,
			double pageWidth, double pageHeight, double clipWidth, double clipHeight, double offsetX, double offsetY,
			double scale, String format) {
		super(viewer, frame, report, startPage, endPage, pageWidth, pageHeight, clipWidth, clipHeight, offsetX, offsetY,
				scale, format);
	}

	@Override
	public void export() throws IOException, InterruptedException {
		// A null viewer exportFileName makes the exporter ask for a path with a save dialog.
		new XlsxExporter(this, this.viewer.exportFileName).run();
	}

	/** The workbook's file extension: ".xlsx" (ExcelWriter writes ".xls"). */
	String extension() {
		return ".xlsx";
	}

	/** Whether a print break ends each report page on the sheet. */
	boolean adjustPage() {
		return false;
	}

	// accessors for the graphics of the sheet currently being written
	static final Graphics2D setExportFileName(XlsxTask task, Graphics2D exportFileName) {
		task.exportFileName = exportFileName;
		return exportFileName;
	}
	
	static final Graphics2D getExportFileName(XlsxTask task) {
		return task.exportFileName;
	}

}
