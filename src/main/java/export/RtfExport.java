/*
 * RTF variant of the body renderer. export() passes itself and the viewer's target file name to an
 * RtfExporter, which stores the RtfDocument graphics here through the static accessors and reads
 * them back for each page.
 */
package export;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Graphics2D;
import java.io.IOException;

import javax.swing.JFrame;

import report.section.ReportContext;

/**
 * Exports a report as RTF.
 */

public class RtfExport extends BodyRenderer {

	public RtfExport(UbiViewer viewer, JFrame owner, ReportContext report,
			int pageCount, int startPageNo, double pageWidth,
			double pageHeight, double marginLeft, double marginRight,
			double marginTop, double marginBottom, double scale,
			String dataType) {
		super(viewer, owner, report, pageCount, startPageNo, pageWidth, pageHeight, marginLeft, marginRight,
				marginTop, marginBottom, scale, dataType);
	}

	@Override
	public final void export() throws IOException, InterruptedException {
		new RtfExporter(this, viewer.exportFileName).export();
	}

	/**
	 * This lock is shared by all RtfExport instances, and RtfExporter closes each RtfDocument
	 * while holding it, so closes from concurrent exports run one at a time.
	 */
	static Object lock = new Object();

	private Graphics2D exportFileName;

	/**
	 * Stores the graphics and returns them, so a caller can assign and use them in one expression.
	 */
	final static Graphics2D setExportFileName(RtfExport owner ,Graphics2D exportFileName){
		owner.exportFileName = exportFileName;
		return owner.exportFileName;
	}

	final static Graphics2D getExportFileName(RtfExport owner){
		return owner.exportFileName;
	}
}
