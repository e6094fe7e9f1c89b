/*
 * Export variant of the body renderer whose export() hands itself and the viewer's export target
 * name to an HmlExporter and runs it with execute(). It also holds one Graphics2D per instance,
 * set and read through static accessors.
 */
package export;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Graphics2D;
import java.io.IOException;

import javax.swing.JFrame;

import report.section.ReportContext;

public class DataExport extends BodyRenderer {

	public DataExport(UbiViewer viewer, JFrame owner, ReportContext report,
			int pageCount, int startPageNo, double pageWidth,
			double pageHeight, double marginLeft, double marginRight,
			double marginTop, double marginBottom, double scale,
			String dataType) {
		super(viewer, owner, report, pageCount, startPageNo,
				pageWidth, pageHeight, marginLeft, marginRight, marginTop,
				marginBottom, scale, dataType);
	}

	@Override
	public final void export() throws IOException, InterruptedException {
		new HmlExporter(this, viewer.exportFileName).execute();
	}

	static Object lock = new Object();

	/**
	 * Despite its name this holds a Graphics2D, and only the two static methods below touch it.
	 */
	private Graphics2D exportFileName;

	final static Graphics2D setExportFileName(DataExport owner, Graphics2D exportFileName){
		owner.exportFileName = exportFileName;
		return owner.exportFileName;
	}

	final static Graphics2D getExportFileName(DataExport owner){
		return owner.exportFileName;
	}
}
