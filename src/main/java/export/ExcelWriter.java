package export;

import com.quadebex.viewer.report.preview.UbiViewer;

import javax.swing.JFrame;

import report.section.ReportContext;

/**
 * Runs an Excel (.xls) export of the viewer's report: the xlsx export's pages and sheets, written
 * as a BIFF workbook. With adjustPage each report page ends with a print break.
 */
public class ExcelWriter extends XlsxTask {

	private final boolean adjustPage;

	public ExcelWriter(UbiViewer viewer, JFrame frame, ReportContext report, int startPage, int endPage,
			double pageWidth, double pageHeight, double clipWidth, double clipHeight, double offsetX, double offsetY,
			double scale, String format, boolean adjustPage) {
		super(viewer, frame, report, startPage, endPage, pageWidth, pageHeight, clipWidth, clipHeight, offsetX, offsetY,
				scale, format);
		this.adjustPage = adjustPage;
	}

	/**
	 * Replaces XlsxTask's extension with ".xls".
	 */
	@Override
	String extension() {
		return ".xls";
	}

	/**
	 * This value is fixed for the writer by its constructor.
	 */
	@Override
	boolean adjustPage() {
		return adjustPage;
	}
}
