package export;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Graphics2D;
import java.io.IOException;

import javax.swing.JFrame;

import report.section.ReportContext;

/**
 * Runs a docx export of the viewer's report through DocxExporter and holds the document page being
 * drawn.
 */
public class DocxTask extends BodyRenderer {

	/**
	 * Shared by every docx export; guards saving the documents.
	 */
	static Object lock = new Object();

	/**
	 * This is the page currently being drawn, set and read only through the static accessors
	 * below.
	 */
	private Graphics2D docxPage;

	public DocxTask(UbiViewer viewer, JFrame frame, ReportContext report, int startPage, int endPage,
			double pageWidth, double pageHeight, double clipWidth, double clipHeight, double offsetX, double offsetY,
			double scale, String format) {
		super(viewer, frame, report, startPage, endPage, pageWidth, pageHeight, clipWidth, clipHeight, offsetX, offsetY,
				scale, format);
	}

	/**
	 * export is final, so subclasses can't replace the DocxExporter run.
	 */
	@Override
	public final void export() throws IOException, InterruptedException {
		// A null exportFileName makes the exporter ask for a file in a save dialog.
		new DocxExporter(this, viewer.exportFileName).run();
	}

	/**
	 * Returns the page it stores, so a caller can set it and use it in one expression.
	 */
	static final Graphics2D setDocxPage(DocxTask task, Graphics2D page) {
		task.docxPage = page;
		return page;
	}

	static final Graphics2D getDocxPage(DocxTask task) {
		return task.docxPage;
	}
}
