package com.quadebex.export.pptx;

import java.awt.Desktop;
import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.xslf.usermodel.XMLSlideShow;

/**
 * A PPTX presentation (Apache POI) of report pages, one slide a page, the slide the size of the
 * page (page units are points).
 */
public class PptxDocument {

	private final String path;
	private final XMLSlideShow show = new XMLSlideShow();
	private boolean openResultFile = false;

	/**
	 * @param paperName the paper's name and paperSize its size name: the slide size is
	 * pageWidth by pageHeight; the margins do not apply to slides, whose items are placed on the
	 * whole page
	 */
	public PptxDocument(String path, String paperName, boolean landscape, String paperSize, int pageWidth, int pageHeight,
			int margin1, int margin2, int margin3, int margin4) {
		this.path = path;
		show.setPageSize(new Dimension(pageWidth, pageHeight));
	}

	/** Whether close opens the written file in the desktop's application, where there is one. */
	public final void setOpenResultFile(boolean openResultFile) {
		this.openResultFile = openResultFile;
	}

	public final PptxGraphics createGraphics() {
		return new PptxGraphics(show);
	}

	/** Adds a slide that the graphics draws on until endSlide. */
	public final void beginSlide(PptxGraphics g) {
		g.setSlide(show.createSlide());
	}

	public final void close() throws IOException {
		try (OutputStream out = new FileOutputStream(path)) {
			show.write(out);
		}
		show.close();
		if (openResultFile && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			Desktop.getDesktop().open(new File(path));
		}
	}
}
