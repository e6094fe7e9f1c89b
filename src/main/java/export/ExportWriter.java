package export;

import java.io.IOException;

import com.lowagie.text.DocumentException;

/**
 * A format writer that ReportExporter.createWriter picks; export() writes the report's pages.
 */
public interface ExportWriter {

	/**
	 * DocumentException reports failures of the PDF library, alongside I/O errors and
	 * interruption.
	 */
	void export() throws DocumentException, IOException, InterruptedException;
}
