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

	public XlsxTask(UbiViewer viewer, JFrame frame, ReportContext context, int startPage, int endPage,
			double scale, double paperWidth, double paperHeight, double marginLeft, double marginRight, 
			double marginTop, double marginBottom, String format) {
		super(viewer, frame, context, startPage, endPage, scale, paperWidth, paperHeight, marginLeft, marginRight, 
				marginTop, marginBottom, format);		
	}

	@Override
	public final void run() throws IOException, InterruptedException {
		// A null viewer exportFileName makes the exporter ask for a path with a save dialog.
		new XlsxExporter(this, this.viewer.exportFileName).run();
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
