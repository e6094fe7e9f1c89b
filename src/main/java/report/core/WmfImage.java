/*
 * Loads a placeable Windows metafile from a URL or from bytes held in columnLabels, sizes the
 * image from its header, and later replays it onto a style scope. The constructor reads the header
 * once, while draw reopens the source on each call.
 */
package report.core;

import app.style.StyleScope;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WmfImage extends BaseImage implements ReportElement {
	
	public WmfImage(URL dataCol) throws ReportException, IOException {
		super(dataCol);
		readHeader();
	}

	private void readHeader() throws ReportException, IOException {

		imageType = 35;
		InputStream stream = null;
		String name = null;
		try {
			if (this.columnLabels == null) {
				stream = this.dataCol.openStream();
				name = this.dataCol.toString();
			} else {
				stream = new ByteArrayInputStream(columnLabels);
				name = "Byte array";
			}

			metafile.WmfReader wmf = new metafile.WmfReader(stream);
			// Any source whose leading magic value differs is rejected with a ReportException that
			// names the source.
			if (wmf.readMagic() != 0xffffffff9ac6cdd7L) {
				throw new ReportException(name + " is not a valid placeable windows metafile.");
			}
			
			// Placeable header: bounding box in logical units, then units per inch
			wmf.readWord();
			int left = wmf.readWord();
			int top = wmf.readWord();
			int right = wmf.readWord();
			int bottom = wmf.readWord();
			int dpi = wmf.readInt();
			rowTotal = 72;
			pageBreak = 72;
			
			// Size in points is logical units divided by units per inch, times 72. For example, a
			// height of 2880 units at 1440 per inch gives 2 × 72 = 144 points.
			rowOffsets = (bottom - top) / (float) dpi * 72.0F;
			setHeight(rowOffsets);
			columnOffsets = (right - left) / (float) dpi * 72.0F;
			setWidth(columnOffsets);

		} finally {
			if (stream != null)
				stream.close();
			// Runs even when reading fails, copying whatever width and height are current at that
			// point.
			columnSpans = this.width();
			rowSpanCounts = this.height();
		}
	}

	public final void draw(StyleScope r) throws ExportException, IOException {
		
		super.rowLabels = r;
		r.setWidth(width());
		r.setHeight(height());

		InputStream stream = null;
		try {
			if (this.columnLabels == null) {
				stream = this.dataCol.openStream();
			} else {
				stream = new ByteArrayInputStream(columnLabels);
			}
			metafile.WmfPainter wmf = new metafile.WmfPainter(stream, r);
			wmf.play();

		} finally {
			if (stream != null)
				stream.close();
		}
	}

}
