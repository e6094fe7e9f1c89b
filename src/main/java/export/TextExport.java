/*
 * Text variant of the body renderer for xls, txt and csv. export() runs a TextExporter with the
 * viewer's export target name, and the exporter keeps its PageExporter graphics on this instance
 * through the static accessors below.
 */
package export;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Graphics2D;
import java.io.FileNotFoundException;

import javax.swing.JFrame;

import log.ExportTarget;
import report.section.ReportContext;

/**
 * Exports a report as xls, txt or csv.
 */

public class TextExport extends BodyRenderer implements ExportTarget{

	public TextExport(UbiViewer viewer, JFrame owner, ReportContext report,
			int pageCount, int startPageNo, double pageWidth,
			double pageHeight, double marginLeft, double marginRight,
			double marginTop, double marginBottom, double scale,
			String dataType) {
		super(viewer, owner, report, pageCount, startPageNo, pageWidth, pageHeight, marginLeft, marginRight, marginTop,
				marginBottom, scale, dataType);
	}

	@Override
	public final void export() throws FileNotFoundException {
		new TextExporter(this, viewer.exportFileName).export();
	}

	/**
	 * Despite its name this holds the exporter's Graphics2D, set and read only by the static
	 * methods below.
	 */
	private Graphics2D exportFileName;

	static final Graphics2D setExportFileName(TextExport owner ,Graphics2D exportFileName){
		owner.exportFileName = exportFileName;
		return owner.exportFileName;
	}

	final static Graphics2D getExportFileName(TextExport owner){
		return owner.exportFileName;
	}
}
