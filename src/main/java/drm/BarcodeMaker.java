package drm;

import java.awt.Color;

import app.style.ExtendedGraphics;

import com.quadebex.viewer.report.barcode.DataMatrix;
import com.quadebex.viewer.report.preview.UbiViewer;

/**
 * Stand-in for the DRM barcode service, which is not part of this program: it stamps a PDF page's
 * DRM items with a Data Matrix code of the viewer's DRM document number, the item's code and key
 * and, for page codes, the page and the page count. Nothing is registered with a DRM server.
 */
public class BarcodeMaker {

	private final UbiViewer viewer;

	private int pageCount;

	public BarcodeMaker(UbiViewer viewer) {
		this.viewer = viewer;
	}

	/** Prepares the codes of a document of pageCount pages; false when there is nothing to stamp. */
	public boolean makeBarcode(int pageCount) {
		this.pageCount = pageCount;
		return pageCount > 0;
	}

	public void drawPageCode(ExtendedGraphics g, int page, int x, int y, int width, int height, String code, String key) {
		drawCode(g, x, y, width, height, code + "|" + page + "/" + pageCount, key);
	}

	public void drawCode(ExtendedGraphics g, int x, int y, int width, int height, String code, String key) {
		new DataMatrix("", Color.black, 0, 0, width, height, viewer.drmDocNumber + "|" + code + "|" + key)
				.paint(g, x, y, 1, width, height);
	}

	/** Ends the document; the stand-in has no server to report it to. */
	public void finish() {
	}
}
