package exporter;

import com.quadebex.viewer.report.preview.UbiViewer;

import export.ReportExporter;

import log.FontNames;

import report.section.ReportContext;

import java.io.File;

import javax.swing.JFrame;

/**
 * Runs a report for the print (TYPE3) and preview (TYPE5) exec types. Stand-in: there is no
 * printer or preview window here, so the pages are "printed" to a PDF file instead: the
 * viewer's exportFileName, or the form's name with ".pdf" in the working directory.
 */
public class ReportRunner {

	private final UbiViewer viewer;
	private final JFrame frame;

	public ReportRunner(UbiViewer viewer, JFrame frame) {
		this.viewer = viewer;
		this.frame = frame;
	}

	public void run(ReportContext report, int pageTotal) throws Exception {
		// A null or empty export name both fall back to a name built from the form file.
		if (viewer.exportFileName == null || viewer.exportFileName.equals("")) {
			// Only the file name is used, without its folder, e.g. "/forms/sales.jrf" gives
			// "sales.pdf". With no form name, the result is "report.pdf".
			String name = new File(viewer.jrfFileName == null ? "report" : viewer.jrfFileName).getName();
			int dot = name.lastIndexOf('.');
			// The dot must come after the first character, so ".hidden" keeps its whole name and
			// becomes ".hidden.pdf".
			viewer.exportFileName = (dot > 0 ? name.substring(0, dot) : name) + ".pdf";
		}
		// The fonts of -Dsun.java2d.fontpath, else of the JDK, as the services name them.
		if (FontNames.fontPath == null)
			viewer.setFontPath(System.getProperty("sun.java2d.fontpath", System.getProperty("java.home") + File.separator + "lib" + File.separator + "fonts"));
		// The format is always PDF, whatever format the viewer had.
		viewer.exportFormat = "PDF";
		new ReportExporter(viewer, frame).startExport(report, pageTotal, viewer.exportFormat);
	}
}
