/*
 * Draws report items onto the slides of a POI XMLSlideShow: text becomes text boxes with one
 * paragraph per line, rectangles become auto shapes, lines become connectors and images become PNG
 * pictures. Every shape goes on the slide given by setSlide and is placed by anchor, which shifts
 * item coordinates by the page margins. The slide field is the shared state: setSlide must come
 * before any drawing, and after endSlide the slide is null until the next one is set. drawText and
 * drawLine then adjust the shape they just added by fetching the slide's last shape.
 */
package com.quadebex.export.pptx;

import java.awt.Color;
import java.awt.Image;
import java.awt.geom.Rectangle2D;

import org.apache.poi.sl.usermodel.LineDecoration.DecorationShape;
import org.apache.poi.sl.usermodel.PictureData.PictureType;
import org.apache.poi.sl.usermodel.ShapeType;
import org.apache.poi.sl.usermodel.StrokeStyle.LineDash;
import org.apache.poi.sl.usermodel.TextParagraph.TextAlign;
import org.apache.poi.sl.usermodel.TextShape.TextAutofit;
import org.apache.poi.sl.usermodel.TextShape.TextDirection;
import org.apache.poi.sl.usermodel.VerticalAlignment;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xslf.usermodel.XSLFAutoShape;
import org.apache.poi.xslf.usermodel.XSLFConnectorShape;
import org.apache.poi.xslf.usermodel.XSLFSimpleShape;
import org.apache.poi.xslf.usermodel.XSLFSlide;
import org.apache.poi.xslf.usermodel.XSLFTextBox;
import org.apache.poi.xslf.usermodel.XSLFTextParagraph;
import org.apache.poi.xslf.usermodel.XSLFTextRun;

import com.quadebex.export.ItemGraphics;

/**
 * The Graphics2D of a PptxDocument's slides: text items become text boxes, rectangles and
 * lines shapes and images pictures on the slide that beginSlide opened, placed from the page's
 * margins.
 */
public class PptxGraphics extends ItemGraphics {

	private final XMLSlideShow show;
	private final int offsetX;
	private final int offsetY;
	private XSLFSlide slide;

	PptxGraphics(XMLSlideShow show, int offsetX, int offsetY) {
		this.show = show;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/** The box on the slide: the items' coordinates start at the page's margins. */
	private Rectangle2D anchor(double x, double y, double w, double h) {
		// Example: with offsets 36 and 36, an item at 10, 20 sized 100 by 15 lands at 46, 56 with
		// its size unchanged.
		return new Rectangle2D.Double(x + offsetX, y + offsetY, w, h);
	}

	final void setSlide(XSLFSlide slide) {
		this.slide = slide;
	}

	/** Ends the slide: drawing waits for the next beginSlide. */
	public final void endSlide() {
		slide = null;
	}

	public void drawText(double x, double y, double w, double h, String s, String link, int rotation,
			int padLeft, int padRight, int padTop, int padBottom) {
		text(x, y, w, h, s, rotation, padLeft, padRight, padTop, padBottom);
		// A null or empty link adds no hyperlink. Otherwise every run gets the link, and text
		// writes one run per line, so all lines are linked.
		if (link != null && !link.equals("")) {
			// The text box that text just created is the slide's last shape.
			XSLFTextBox box = (XSLFTextBox)slide.getShapes().get(slide.getShapes().size() - 1);
			for (XSLFTextParagraph p : box.getTextParagraphs())
				for (XSLFTextRun r : p.getTextRuns()) r.createHyperlink().setAddress(link);
		}
	}

	public void drawRect(double x, double y, double w, double h, int style, int width) {
		rect(x, y, w, h, itemBackground(), style, width);
	}

	public void drawLine(double x, double y, double w, double h, boolean vertical, int style, int width, int startCap, int endCap) {
		lineItem(x, y, w, h, vertical, style, width);
		// This cast holds only if lineItem's last drawing added a connector as the slide's final
		// shape.
		XSLFConnectorShape line = (XSLFConnectorShape)slide.getShapes().get(slide.getShapes().size() - 1);
		// Any nonzero cap value gives a triangle arrowhead, so different cap values look the same.
		if (startCap != 0) line.setLineHeadDecoration(DecorationShape.TRIANGLE);
		if (endCap != 0) line.setLineTailDecoration(DecorationShape.TRIANGLE);
	}

	public void drawImageItem(double x, double y, double w, double h, Image img, int mode) {
		if (img != null) image(x, y, w, h, img);
	}

	private static LineDash dash(int style) {
		// Styles 1 to 4 choose dashes; 0 and any other value draw a solid line.
		switch (style) {
			case 1: return LineDash.DASH;
			case 2: return LineDash.DOT;
			case 3: return LineDash.DASH_DOT;
			case 4: return LineDash.LG_DASH_DOT_DOT;
			default: return LineDash.SOLID;
		}
	}

	private static void outline(XSLFSimpleShape shape, Color color, int style, int width) {
		// A width of zero or less, or a null colour, removes the outline instead of drawing it.
		if (width <= 0 || color == null) {
			shape.setLineColor(null);
			return;
		}
		shape.setLineColor(color);
		shape.setLineWidth(width);
		shape.setLineDash(dash(style));
	}

	@Override
	protected void text(double x, double y, double w, double h, String s, int rotation, int padLeft, int padRight, int padTop, int padBottom) {
		XSLFTextBox box = slide.createTextBox();
		box.setAnchor(anchor(x, y, w, h));
		box.setLeftInset(padLeft);
		box.setRightInset(padRight);
		box.setTopInset(padTop);
		box.setBottomInset(padBottom);
		box.setWordWrap(wordWrap);
		// verticalAlign 1 means middle and 2 means bottom; any other value means top.
		box.setVerticalAlignment(verticalAlign == 1 ? VerticalAlignment.MIDDLE : verticalAlign == 2 ? VerticalAlignment.BOTTOM : VerticalAlignment.TOP);
		// Rotations other than 90 and 270 leave the text horizontal.
		if (rotation == 90) box.setTextDirection(TextDirection.VERTICAL_270);
		else if (rotation == 270) box.setTextDirection(TextDirection.VERTICAL);
		box.setTextAutofit(autoShrink != 0 ? TextAutofit.NORMAL : TextAutofit.NONE);
		box.setFillColor(itemBackground());
		if (borderStyle != null) outline(box, borderStyle.getColor(), borderStyle.getStyle(), borderStyle.getWidth());
		// Clearing first ensures the box holds only the paragraphs added below.
		box.clearText();
		// The limit -1 keeps trailing empty lines, so "a\n" gives the paragraphs "a" and "". A
		// null text gives one empty paragraph.
		for (String line : (s == null ? "" : s).split("\n", -1)) {
			XSLFTextParagraph p = box.addNewTextParagraph();
			p.setTextAlign(justify ? TextAlign.JUSTIFY : horizontalAlign == 1 ? TextAlign.CENTER : horizontalAlign == 2 ? TextAlign.RIGHT : TextAlign.LEFT);
			// In POI, a negative spacing is an exact spacing in points. For example, fontSize 10
			// with lineSpacing 2 gives -12, which is 12 pt between lines.
			if (lineSpacing > 0) p.setLineSpacing(-(double)(fontSize + lineSpacing));
			XSLFTextRun r = p.addNewTextRun();
			r.setText(line);
			r.setFontFamily(fontName.equals("") ? font.getFamily() : fontName);
			r.setFontSize((double)fontSize);
			// Bit 1 of fontStyle is bold and bit 2 is italic, so a style of 3 sets both.
			r.setBold((fontStyle & 1) != 0);
			r.setItalic((fontStyle & 2) != 0);
			r.setFontColor(textColor == null ? Color.black : textColor);
		}
	}

	@Override
	protected void rect(double x, double y, double w, double h, Color fill, int style, int width) {
		XSLFAutoShape shape = slide.createAutoShape();
		shape.setShapeType(ShapeType.RECT);
		shape.setAnchor(anchor(x, y, w, h));
		shape.setFillColor(fill);
		outline(shape, lineColor(), style, width);
	}

	@Override
	protected void line(double x1, double y1, double x2, double y2, int style, int width) {
		XSLFConnectorShape line = slide.createConnector();
		// The anchor is normalised to the top-left corner with a positive width and height,
		// whichever end is given first.
		line.setAnchor(anchor(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
		// When x and y change in opposite directions, for example from 0, 10 to 20, 0, the line
		// runs along the box's other diagonal, so the connector is flipped.
		if ((x2 < x1) != (y2 < y1)) line.setFlipHorizontal(true);
		// A width of at least 1 keeps a zero-width line visible instead of dropping its outline.
		outline(line, lineColor(), style, Math.max(1, width));
	}

	@Override
	protected void image(double x, double y, double w, double h, Image img) {
		// The image is added to the presentation as PNG bytes, and a picture of it is then placed
		// on the slide.
		slide.createPicture(show.addPicture(png(img), PictureType.PNG)).setAnchor(anchor(x, y, w, h));
	}
}
