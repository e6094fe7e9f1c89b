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
	private final int offsetX;
	private final int offsetY;

	/**
	 * @param paperName the paper's name and paperSize its size name: the slide size is
	 * pageWidth by pageHeight
	 * @param clipWidth the printable width and clipHeight the printable height, from the left
	 * and top margins offsetX and offsetY, where the items' coordinates start
	 */
	public PptxDocument(String path, String paperName, boolean landscape, String paperSize, int pageWidth, int pageHeight,
			int clipWidth, int clipHeight, int offsetX, int offsetY) {
		this.path = path;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		// POI's slide size is in points like the page, so a page 595 by 842 gives a slide 595 by
		// 842.
		show.setPageSize(new Dimension(pageWidth, pageHeight));
	}

	/** Whether close opens the written file in the desktop's application, where there is one. */
	public final void setOpenResultFile(boolean openResultFile) {
		this.openResultFile = openResultFile;
	}

	public final PptxGraphics createGraphics() {
		return new PptxGraphics(show, offsetX, offsetY);
	}

	/** Adds a slide that the graphics draws on until endSlide. */
	public final void beginSlide(PptxGraphics g) {
		// Every draw on g goes to this slide until endSlide or the next beginSlide.
		g.setSlide(show.createSlide());
	}

	/**
	 * Writes the file, closes the slide show, then opens the file. If writing throws, the show is
	 * not closed and nothing is opened.
	 */
	public final void close() throws IOException {
		// try-with-resources closes the stream before the file is opened, so the desktop
		// application reads the complete file.
		try (OutputStream out = new FileOutputStream(path)) {
			show.write(out);
		}
		show.close();
		// Opening is skipped without error on a headless system or on a desktop that has no open
		// action.
		if (openResultFile && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
			Desktop.getDesktop().open(new File(path));
		}
	}
}
