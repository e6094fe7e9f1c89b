/*
 * Draws two slides through PptxGraphics, each holding a text box, a rectangle, a line, an image,
 * drawString text and a filled oval. The test closes the document, reopens the file with POI and
 * checks the six shapes of the second slide in the order they were drawn.
 */
package com.quadebex.export.pptx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFConnectorShape;
import org.apache.poi.xslf.usermodel.XSLFPictureShape;
import org.apache.poi.xslf.usermodel.XSLFShape;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Slides drawn as PptxExporter and UbiDocument draw them (beginSlide, the items, endSlide) and by
 * plain Graphics2D calls, read back with Apache POI.
 */
public class PptxDocumentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pagesAreSlidesOfTextShapesAndPictures() throws Exception {
		File file = new File(tmp.getRoot(), "out.pptx");
		// The slide width reads back as 595, the first width given here.
		PptxDocument document = new PptxDocument(file.getPath(), "A4", false, "A4", 595, 842, 555, 802, 20, 20);
		PptxGraphics g = document.createGraphics();
		for (int i = 1; i <= 2; i++) {
			// beginSlide and endSlide bracket each page's drawing on the same graphics object,
			// which both slides reuse.
			document.beginSlide(g);
			g.beginText();
			g.setTextColor(Color.blue);
			// Style 1 equals Font.BOLD, and the text run reads back bold.
			g.setFontInfo("Serif", 1, 14);
			g.setHorizontalAlign(2);
			g.setTransparent(false);
			g.setBackground(Color.yellow);
			// The text box reads back at x 60 rather than the 40 passed, and keeps its line break
			// and the yellow set while transparency is off.
			g.drawText(40, 50, 200, 30, "Page " + i + "\nsecond line", "", 0, 2, 2, 0, 0);
			g.setColor(Color.red);
			// With transparency on, the rectangle reads back with a red line and no fill.
			g.setTransparent(true);
			g.setBorderLine(0, 1);
			g.drawRect(40, 100, 100, 40, 0, 1);
			g.drawLine(40, 160, 300, 0, false, 1, 2, 0, 0);
			g.drawImageItem(200, 100, 50, 40, new BufferedImage(10, 8, BufferedImage.TYPE_INT_RGB), 0);
			g.setFont(new Font("Serif", Font.PLAIN, 10));
			g.drawString("plain drawString", 40f, 200f);
			// The plain Graphics2D oval reads back as a picture shape, the sixth on the slide.
			g.fillOval(300, 200, 20, 20);
			g.endSlide();
		}
		document.close();

		try (XMLSlideShow show = new XMLSlideShow(new FileInputStream(file))) {
			assertEquals(2, show.getSlides().size());
			assertEquals(595, show.getPageSize().width);
			List<XSLFShape> shapes = show.getSlides().get(1).getShapes();
			assertEquals(6, shapes.size());
			XSLFTextBox text = (XSLFTextBox)shapes.get(0);
			assertEquals("Page 2\nsecond line", text.getText());
			assertEquals(Color.yellow, text.getFillColor());
			assertEquals(60.0, text.getAnchor().getX(), 0.01);
			assertTrue(text.getTextParagraphs().get(0).getTextRuns().get(0).isBold());
			assertEquals(Color.red, ((XSLFAutoShape)shapes.get(1)).getLineColor());
			assertEquals(null, ((XSLFAutoShape)shapes.get(1)).getFillColor());
			assertEquals(300.0, ((XSLFConnectorShape)shapes.get(2)).getAnchor().getWidth(), 0.01);
			assertEquals(50.0, ((XSLFPictureShape)shapes.get(3)).getAnchor().getWidth(), 0.01);
			assertEquals("plain drawString", ((XSLFTextBox)shapes.get(4)).getText());
			assertTrue(shapes.get(5) instanceof XSLFPictureShape);
		}
	}
}
