package export;

import com.quadebex.viewer.report.preview.UbiViewer;

import filefilter.ExtensionFileFilter;
import report.section.ReportContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The base of the format writers: the viewer, the report and the pages and page geometry to
 * export, as ReportExporter.createWriter hands them on. Sizes are in report units at the scale.
 */
public abstract class BodyRenderer implements ExportWriter {

	UbiViewer viewer;

	JFrame frame;

	ReportContext report;

	/** The first and last page to write; the pages before the first are laid out only. */
	int startPage;

	int endPage;

	double pageWidth;

	double pageHeight;

	/** The printable width and height inside the margins. */
	double clipWidth;

	double clipHeight;

	/** The left and top margin, where the page's content starts. */
	double offsetX;

	double offsetY;

	double scale;

	/** The export format string, such as "PDF" or "TEXT_DATA". */
	String format;

	public BodyRenderer(UbiViewer viewer, JFrame frame, ReportContext report, int startPage, int endPage,
			double pageWidth, double pageHeight, double clipWidth, double clipHeight, double offsetX, double offsetY,
			double scale, String format) {
		this.viewer = viewer;
		this.frame = frame;
		this.report = report;
		this.startPage = startPage;
		this.endPage = endPage;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.clipWidth = clipWidth;
		this.clipHeight = clipHeight;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.scale = scale;
		this.format = format;
	}

	/**
	 * Whether the file picked in an approved save dialog may be written: yes when it doesn't exist
	 * yet (with the filter's extension), otherwise when the user agrees to replace it.
	 */
	boolean confirmSelection(JFileChooser chooser) {
		File file = chooser.getSelectedFile();
		// The chooser's filter must be an ExtensionFileFilter. Any other filter throws
		// ClassCastException here.
		String extension = ((ExtensionFileFilter) chooser.getFileFilter()).getExtension();
		// The extension check ignores case. "Report.PDF" is checked as typed, while "report" is
		// checked as "report" plus the filter's extension, e.g. "report.pdf".
		if (!file.getName().toLowerCase().endsWith(extension.toLowerCase())) {
			file = new File(file.getPath() + extension);
		}
		// The replace dialog is shown only when the file already exists.
		return !file.exists() || JOptionPane.showConfirmDialog(frame, file.getName() + " already exists. Replace it?",
				"Save", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/**
	 * Packs the written files into base + ".zip", each under its own name, which the report
	 * service sends as the export result; false when the archive can't be written.
	 */
	boolean zipFiles(String base, Vector files) {
		byte[] buffer = new byte[8192];
		// Closing the stream in try-with-resources finishes the archive, even when an entry fails.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(base + ".zip"))) {
			for (int i = 0; i < files.size(); i++) {
				File file = new File((String) files.elementAt(i));
				// Entries carry only the file name, so two files with the same name in different
				// folders make a duplicate entry. ZipOutputStream rejects that with a
				// ZipException, and the method returns false.
				zip.putNextEntry(new ZipEntry(file.getName()));
				try (InputStream in = new FileInputStream(file)) {
					// read returns -1 at the end of the file, which ends the copy.
					for (int n; (n = in.read(buffer)) > 0;) {
						zip.write(buffer, 0, n);
					}
				}
				zip.closeEntry();
			}
			return true;
		} catch (IOException e) {
			// Any IOException gives false, including a listed file that can't be opened. The
			// partly written archive stays on disk.
			return false;
		}
	}
}
