/*
 * Writes a UTF-8 HTML file at viewer.exportFileName, one base64 PNG data URI inside a div for each
 * page from startPage through endPage. Pages 1 through endPage are each drawn onto a white image
 * of the page size; report.pageVars and currentPage are reset per page. A URF document paints
 * itself through document.paintPage. Otherwise the master form, when present, is drawn under the
 * report's own page.
 */
package export;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import report.section.ReportContext;

/**
 * Writes the report as one HTML page (viewer.exportFileName): each report page is drawn as the
 * image export draws it and embedded in order as a PNG image.
 */
public class HtmlWriter extends BodyRenderer {

	public HtmlWriter(UbiViewer viewer, JFrame frame, ReportContext report, int startPage, int endPage,
			double pageWidth, double pageHeight, double clipWidth, double clipHeight, double offsetX, double offsetY,
			double scale, String format) {
		super(viewer, frame, report, startPage, endPage, pageWidth, pageHeight, clipWidth, clipHeight, offsetX, offsetY,
				scale, format);
	}

	@Override
	public void export() throws IOException, InterruptedException {
		// The file is opened before any page is drawn, and try-with-resources closes it even when
		// drawing or encoding throws.
		try (Writer out = new OutputStreamWriter(Files.newOutputStream(Paths.get(viewer.exportFileName)), "UTF-8")) {
			out.write("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"></head><body>\n");
			// Counting from 1 rather than startPage lets the report walk through the earlier
			// pages. For example, startPage 3 and endPage 5 draws pages 1 to 5 but writes only 3,
			// 4 and 5.
			for (int i = 1; i <= endPage; i++) {
				// BufferedImage rejects a zero or negative size, hence the floor of 1; the page
				// size is truncated, so 595.9 becomes 595.
				BufferedImage image = new BufferedImage(Math.max(1, (int)pageWidth), Math.max(1, (int)pageHeight),
						BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				// A TYPE_INT_RGB image starts black, so it is filled white first.
				g.setColor(Color.white);
				g.fillRect(0, 0, image.getWidth(), image.getHeight());
				g.translate(offsetX, offsetY);
				report.pageVars = new Hashtable();
				report.currentPage = i;
				if (viewer.isURF) {
					// A URF page before startPage is not painted at all.
					if (i >= startPage && viewer.document != null) viewer.document.paintPage(g, scale, i);
				} else {
					if (i >= startPage && viewer.masterForm != null) {
						viewer.masterForm.getRenderer().prepare(viewer.masterForm);
						viewer.masterForm.currentPage = i;
						viewer.masterForm.mode = report.mode;
						viewer.masterForm.getRenderer().drawPage(viewer.masterForm, g, 0, true, scale, 0, 0);
						viewer.masterForm.getRenderer().getSection("MP").setSubIndex(0);
					}
					// Pages before the first are laid out only, to bring the report's state along.
					report.getRenderer().drawPage(report, g, 0, i >= startPage, scale, 0, 0);
				}
				g.dispose();
				// Images of pages before startPage are discarded after drawing.
				if (i < startPage) continue;
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				out.write("<div><img alt=\"page " + i + "\" src=\"data:image/png;base64,"
						+ Base64.getEncoder().encodeToString(png.toByteArray()) + "\"></div>\n");
			}
			out.write("</body></html>\n");
		}
	}
}
