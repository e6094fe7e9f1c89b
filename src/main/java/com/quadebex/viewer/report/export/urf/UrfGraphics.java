/*
 * Records Graphics2D calls as report items on one document page, keeping all drawing state in the
 * wrapped state graphics. Each recording call maps its user-space box to device pixels through the
 * state transform. It registers the colour, line, font or border ids it needs with both the report
 * and the page, then hands the item to add(). add() sends items to the open chart component
 * between writeChart and endChart, and otherwise to the page list for the item's kind. Shapes and
 * image calls that no item kind can hold are painted into an offscreen image by addDrawn and
 * recorded as image items.
 */
package com.quadebex.viewer.report.export.urf;

import chart2.BarcodeItem;
import chart2.ChartComponent2;
import chart2.EllipseItem;
import chart2.ImageItem;
import chart2.LineItem;
import chart2.LineShapeItem;
import chart2.RectangleItem;
import chart2.ReportDocument;
import chart2.ReportItem2;
import chart2.ReportPage;
import chart2.TextItem2;

import chart3.ChartItem;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * The URF recorder: a Graphics2D that turns what the report engine draws on a page into items of
 * the document's current page. Text becomes text items, lines, rectangles and ovals become shape
 * items, images become image items, and any other shape is drawn into an image item. Between
 * writeChart and endChart the items go into the chart component. The state (transform, clip,
 * font, colours, stroke, font metrics) is kept by a Graphics2D of the background image.
 */
public class UrfGraphics extends Graphics2D {

	/** The mode the exporters set for HTML, DRM and forced-paging output. */
	public static final int EXPORT_MODE = 1;

	/**
	 * The document every style, image and id is registered with.
	 */
	private final ReportDocument report;
	/**
	 * Fixed at construction as the report's current page, so a later change of current page does
	 * not move this recorder's items.
	 */
	private final ReportPage page;
	/**
	 * Holds the transform, clip, paint, stroke, font and hints; every recording method reads them
	 * from here.
	 */
	private final Graphics2D state;
	/**
	 * Non-null only between writeChart and endChart; while set, add() routes every item into it.
	 */
	private ChartComponent2 chart;
	private int mode;
	private String dataSource = "";

	public UrfGraphics(ReportDocument report, Image background) {
		// With no background, a 1x1 ARGB image supplies a graphics whose only job is to hold
		// state.
		this(report, (Graphics2D) (background != null ? background
				: new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)).getGraphics());
	}

	private UrfGraphics(ReportDocument report, Graphics2D state) {
		this.report = report;
		this.page = report.getCurrentPage();
		this.state = state;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	/** The key of the data component whose rows are drawn next (kept with the page being written). */
	public final void setDataSource(String key) {
		dataSource = key;
	}

	public final int getMode() {
		return mode;
	}

	/** The viewer's report form supplies the meta columns and arguments the document writes. */
	public final void setViewer(UbiViewer viewer) {
		report.setViewer(viewer);
	}

	/**
	 * Opens a chart component at the given place: the chart model, and the image drawn of it when
	 * there is one. The items drawn until endChart belong to the chart.
	 */
	public final void writeChart(String key, int x, int y, int width, int height, boolean filled, String title,
			String script, String exportKey, ChartItem chartItem, Image image) {
		// With no image the id stays "" and nothing is added to the page's object ids.
		String imageId = image == null ? "" : report.addImage(key, image, width, height, false, false);
		if (!imageId.equals("")) {
			page.addObjectId(imageId);
		}
		// Passes 1 for the kind when no chart model is given and 0 when one is; the chart is also
		// added to the page right away.
		chart = new ChartComponent2(report, page, x, y, width, height, chartItem == null ? 1 : 0, imageId, script,
				"", chartItem);
		page.addChartComponent(chart);
	}

	public final void writeChart(String key, int x, int y, int width, int height, boolean filled, String title,
			String script, String exportKey, ChartItem chartItem) {
		writeChart(key, x, y, width, height, filled, title, script, exportKey, chartItem, null);
	}

	public final void writeChart(String key, int x, int y, int width, int height, boolean filled, String title,
			String script, String exportKey, Image image) {
		writeChart(key, x, y, width, height, filled, title, script, exportKey, null, image);
	}

	public final void endChart() {
		// From here on, add() sends items to the page lists again.
		chart = null;
	}

	// recording -----------------------------------------------------------------------------

	/** The device rectangle of a user-space rectangle. */
	private Rectangle device(double x, double y, double w, double h) {
		// Gives the axis-aligned integer box enclosing the transformed rectangle; for example,
		// under a scale of 2, (10, 5, 20, 10) becomes (20, 10, 40, 20), and under a rotation it
		// becomes the box around the turned rectangle.
		return state.getTransform().createTransformedShape(new Rectangle2D.Double(x, y, w, h)).getBounds();
	}

	private String colorId() {
		// Registers the current colour and records its id on the page too, so the page's style
		// tables include it.
		String id = report.addColor(state.getColor());
		page.addColorId(id);
		return id;
	}

	private String lineId(int width) {
		// Style 0 is the solid line in PaintUtil's numbering; the line takes the current colour.
		String id = report.addLine(width, 0, colorId());
		page.addLineId(id);
		return id;
	}

	/** A border of no lines (style -1), which the text items carry. */
	private String noBorder() {
		// Style -1 is the no-line style for which PaintUtil.stroke returns null; the same line id
		// is used for all six border slots.
		String line = report.addLine(0, -1, colorId());
		page.addLineId(line);
		String id = report.addBorder(line, line, line, line, line, line);
		page.addBorderId(id);
		return id;
	}

	private int strokeWidth() {
		Stroke s = state.getStroke();
		// A stroke that is not a BasicStroke counts as width 1.
		float w = s instanceof BasicStroke ? ((BasicStroke) s).getLineWidth() : 1f;
		// Scaled to device pixels and rounded, never below 1; for example, 1.2 at scaleX 2 gives
		// 2.4, which rounds to 2, and width 0 gives 1.
		return Math.max(1, Math.round(w * (float) state.getTransform().getScaleX()));
	}

	private void add(ReportItem2 item) {
		// An open chart takes every item kind, ahead of the type checks below.
		if (chart != null) {
			chart.addItem(item);
		} else if (item instanceof TextItem2) {
			page.addTextItem((TextItem2) item);
		} else if (item instanceof ImageItem) {
			page.addObjectItem((ImageItem) item);
		} else if (item instanceof BarcodeItem) {
			page.addBoxItem((BarcodeItem) item);
		} else {
			// Every item that is not text, image or barcode goes into the line items and must be a
			// LineItem for this cast.
			page.addLineItem((LineItem) item);
		}
	}

	private void addImage(Image img, Rectangle r) {
		// The key is "urf" plus the report's next child id, and the stored size is the device
		// rectangle.
		String id = report.addImage("urf" + report.nextChildId(), img, r.width, r.height, false, false);
		page.addObjectId(id);
		add(new ImageItem("image", "", r.x, r.y, r.width, r.height, false, false, "", "", "", id, 0, 0, "", true));
	}

	/** Draws what no item kind holds into an image of its device bounds and records that image. */
	private void addDrawn(Rectangle2D userBounds, java.util.function.Consumer<Graphics2D> painter) {
		// Device bounds of the user-space area, grown by one pixel per side so pixels drawn just
		// outside the exact bounds still land in the image; for example, (10, 10, 5, 5) becomes
		// (9, 9, 7, 7).
		Rectangle r = state.getTransform().createTransformedShape(userBounds).getBounds();
		r.grow(1, 1);
		if (r.width <= 0 || r.height <= 0) {
			return;
		}
		BufferedImage img = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHints(state.getRenderingHints());
		// The translation comes before the state transform so that the offset is in device pixels:
		// device point (r.x, r.y) lands on image pixel (0, 0).
		g.translate(-r.x, -r.y);
		g.transform(state.getTransform());
		// The painter draws with the same paint, stroke, font and composite as the state.
		g.setPaint(state.getPaint());
		g.setStroke(state.getStroke());
		g.setFont(state.getFont());
		g.setComposite(state.getComposite());
		painter.accept(g);
		g.dispose();
		addImage(img, r);
	}

	private Rectangle2D strokedBounds(Shape s) {
		// The stroked outline reaches half the stroke width beyond the shape, so these bounds
		// cover the whole drawn line, unlike the plain shape bounds fill() uses.
		return state.getStroke().createStrokedShape(s).getBounds2D();
	}

	@Override
	public void drawString(String str, float x, float y) {
		if (str == null || str.length() == 0) {
			return;
		}
		FontMetrics fm = state.getFontMetrics();
		// The item box starts one ascent above the baseline and aligns left and top; for example,
		// baseline 100 with ascent 12 gives top 88, with the string's width and the font's height.
		drawString(str, x, y - fm.getAscent(), fm.stringWidth(str), fm.getHeight(), 0, 0);
	}

	/** A text item of the box x, y, width, height, aligned in it (the report engine's text items). */
	public void drawString(String str, double x, double y, double width, double height, int halign, int valign) {
		Font font = state.getFont();
		Rectangle r = device(x, y, width, height);
		// The font size is multiplied by the vertical scale so the item's font matches its device
		// size; for example, 10 at scaleY 1.5 gives 15.
		double scale = state.getTransform().getScaleY();
		String fontId = report.addFont(font.getName(), (int) Math.round(font.getSize() * scale), font.getStyle());
		page.addFontId(fontId);
		String colorId = colorId();
		// The item carries the current colour id and the no-line border from noBorder().
		add(new TextItem2("", "text", r.x, r.y, r.width, r.height, "", colorId, false, true, true, "", "", "", str, "",
				"String", "", fontId, halign, valign, false, false, true, noBorder(), 0, 0, 0, 0, 0, null, false, 0, false, true, null,
				false, false, 0));
	}

	@Override
	public void drawString(String str, int x, int y) {
		drawString(str, (float) x, (float) y);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, float x, float y) {
		StringBuffer text = new StringBuffer();
		// Only the characters are kept; the iterator's attributes are dropped.
		for (char c = iterator.first(); c != AttributedCharacterIterator.DONE; c = iterator.next()) {
			text.append(c);
		}
		drawString(text.toString(), x, y);
	}

	@Override
	public void drawString(AttributedCharacterIterator iterator, int x, int y) {
		drawString(iterator, (float) x, (float) y);
	}

	@Override
	public void drawGlyphVector(GlyphVector glyphs, float x, float y) {
		// Glyph outlines become a filled shape and so an image item, not a text item.
		fill(glyphs.getOutline(x, y));
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		// Both end points are mapped to device space, and the item box spans them.
		Point2D a = state.getTransform().transform(new Point2D.Double(x1, y1), null);
		Point2D b = state.getTransform().transform(new Point2D.Double(x2, y2), null);
		Rectangle r = new Rectangle2D.Double(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()),
				Math.abs(b.getX() - a.getX()), Math.abs(b.getY() - a.getY())).getBounds();
		// direction 0 runs from the top-left corner, 1 from the bottom-left one
		int direction = (a.getX() <= b.getX()) == (a.getY() <= b.getY()) ? 0 : 1;
		// For example, a line from (0, 10) to (10, 0) has x rising and y falling, which gives
		// direction 1.
		add(new LineShapeItem("line", r.x, r.y, r.width, r.height, lineId(strokeWidth()), false, direction, 0, 0, 0));
	}

	@Override
	public void drawRect(int x, int y, int width, int height) {
		Rectangle r = device(x, y, width, height);
		// An outline only: there is no fill colour and the line takes the current stroke width.
		add(new RectangleItem("rect", r.x, r.y, r.width, r.height, "", lineId(strokeWidth()), false, true, 0, 0));
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		Rectangle r = device(x, y, width, height);
		// A gradient or texture paint has no fill colour id, so the box is painted into an image
		// instead.
		if (!(state.getPaint() instanceof Color)) {
			addDrawn(new Rectangle2D.Double(x, y, width, height), g -> g.fillRect(x, y, width, height));
			return;
		}
		// A filled box with a zero-width line and the current colour as fill.
		add(new RectangleItem("rect", r.x, r.y, r.width, r.height, colorId(), lineId(0), false, false, 0, 0));
	}

	@Override
	public void clearRect(int x, int y, int width, int height) {
		Color color = state.getColor();
		// setColor also replaces the paint with that colour, so fillRect takes its item path.
		state.setColor(state.getBackground());
		fillRect(x, y, width, height);
		state.setColor(color);
	}

	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		Rectangle r = device(x, y, width, height);
		// Corner type 1 with radius half of arcWidth; PaintUtil.drawRect draws an arc of twice the
		// radius, so 20 gives radius 10 and an arc of 20 again.
		add(new RectangleItem("rect", r.x, r.y, r.width, r.height, "", lineId(strokeWidth()), false, true, 1,
				arcWidth / 2));
	}

	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		Rectangle r = device(x, y, width, height);
		add(new RectangleItem("rect", r.x, r.y, r.width, r.height, colorId(), lineId(0), false, false, 1,
				arcWidth / 2));
	}

	@Override
	public void drawOval(int x, int y, int width, int height) {
		Rectangle r = device(x, y, width, height);
		add(new EllipseItem("ellipse", r.x, r.y, r.width, r.height, "", lineId(strokeWidth()), false, true));
	}

	@Override
	public void fillOval(int x, int y, int width, int height) {
		Rectangle r = device(x, y, width, height);
		add(new EllipseItem("ellipse", r.x, r.y, r.width, r.height, colorId(), lineId(0), false, false));
	}

	@Override
	public void draw(Shape s) {
		addDrawn(strokedBounds(s), g -> g.draw(s));
	}

	@Override
	public void fill(Shape s) {
		addDrawn(s.getBounds2D(), g -> g.fill(s));
	}

	@Override
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		// Arcs have no item kind, so the open arc is drawn as an image, while fillArc draws a pie.
		draw(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
	}

	@Override
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
		fill(new Arc2D.Double(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
	}

	@Override
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		java.awt.geom.Path2D.Double path = new java.awt.geom.Path2D.Double();
		// The first point starts the path and each following point extends it.
		for (int i = 0; i < nPoints; i++) {
			if (i == 0) {
				path.moveTo(xPoints[i], yPoints[i]);
			} else {
				path.lineTo(xPoints[i], yPoints[i]);
			}
		}
		draw(path);
	}

	@Override
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		draw(new java.awt.Polygon(xPoints, yPoints, nPoints));
	}

	@Override
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		fill(new java.awt.Polygon(xPoints, yPoints, nPoints));
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
		// The background colour is recorded first as a filled box item, so it lies under the image
		// item.
		if (bgcolor != null) {
			Color color = state.getColor();
			state.setColor(bgcolor);
			fillRect(x, y, width, height);
			state.setColor(color);
		}
		// The image is stored as given, at the device box of the requested size.
		addImage(img, device(x, y, width, height));
		return true;
	}

	@Override
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
		return drawImage(img, x, y, width, height, null, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		return drawImage(img, x, y, img.getWidth(null), img.getHeight(null), bgcolor, observer);
	}

	@Override
	public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
		return drawImage(img, x, y, img.getWidth(null), img.getHeight(null), null, observer);
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			Color bgcolor, ImageObserver observer) {
		// The cropped and scaled part of the image is painted into an image of its destination
		// box.
		addDrawn(new Rectangle2D.Double(Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1),
				Math.abs(dy2 - dy1)), g -> g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, null));
		return true;
	}

	@Override
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
			ImageObserver observer) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
	}

	@Override
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
		// The image rectangle under xform gives the user-space area; addDrawn then applies the
		// state transform to it.
		Shape area = xform.createTransformedShape(new Rectangle(0, 0, img.getWidth(null), img.getHeight(null)));
		addDrawn(area.getBounds2D(), g -> g.drawImage(img, xform, null));
		return true;
	}

	@Override
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		// The filter runs first and only its result is recorded.
		drawImage(op == null ? img : op.filter(img, null), x, y, null);
	}

	@Override
	public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
		Shape area = xform.createTransformedShape(new Rectangle(img.getMinX(), img.getMinY(), img.getWidth(),
				img.getHeight()));
		addDrawn(area.getBounds2D(), g -> g.drawRenderedImage(img, xform));
	}

	@Override
	public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
		drawRenderedImage(img.createDefaultRendering(), xform);
	}

	@Override
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		// recorded items cannot be read back as pixels: nothing to copy
	}

	@Override
	public Graphics create() {
		// The copy builds its own state copy and reads the report's current page anew, so
		// transform changes in the copy leave this one unchanged.
		UrfGraphics copy = new UrfGraphics(report, (Graphics2D) state.create());
		// The copy shares the open chart and the mode; its data source starts as "".
		copy.chart = chart;
		copy.mode = mode;
		return copy;
	}

	@Override
	public void dispose() {
		// Only the state graphics is released; the report and page keep every recorded item.
		state.dispose();
	}

	// state, kept by the background image's graphics ---------------------------------------------

	@Override
	public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
		return state.hit(rect, s, onStroke);
	}

	@Override
	public GraphicsConfiguration getDeviceConfiguration() {
		return state.getDeviceConfiguration();
	}

	@Override
	public void setComposite(Composite comp) {
		// The composite matters only to the images addDrawn paints.
		state.setComposite(comp);
	}

	@Override
	public void setPaint(Paint paint) {
		state.setPaint(paint);
	}

	@Override
	public void setStroke(Stroke s) {
		state.setStroke(s);
	}

	@Override
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
		state.setRenderingHint(hintKey, hintValue);
	}

	@Override
	public Object getRenderingHint(RenderingHints.Key hintKey) {
		return state.getRenderingHint(hintKey);
	}

	@Override
	public void setRenderingHints(Map<?, ?> hints) {
		state.setRenderingHints(hints);
	}

	@Override
	public void addRenderingHints(Map<?, ?> hints) {
		state.addRenderingHints(hints);
	}

	@Override
	public RenderingHints getRenderingHints() {
		return state.getRenderingHints();
	}

	@Override
	public void translate(int x, int y) {
		state.translate(x, y);
	}

	@Override
	public void translate(double tx, double ty) {
		state.translate(tx, ty);
	}

	@Override
	public void rotate(double theta) {
		state.rotate(theta);
	}

	@Override
	public void rotate(double theta, double x, double y) {
		state.rotate(theta, x, y);
	}

	@Override
	public void scale(double sx, double sy) {
		state.scale(sx, sy);
	}

	@Override
	public void shear(double shx, double shy) {
		state.shear(shx, shy);
	}

	@Override
	public void transform(AffineTransform tx) {
		state.transform(tx);
	}

	@Override
	public void setTransform(AffineTransform tx) {
		// Every item recorded after this call is placed through the new transform.
		state.setTransform(tx);
	}

	@Override
	public AffineTransform getTransform() {
		return state.getTransform();
	}

	@Override
	public Paint getPaint() {
		return state.getPaint();
	}

	@Override
	public Composite getComposite() {
		return state.getComposite();
	}

	@Override
	public void setBackground(Color color) {
		state.setBackground(color);
	}

	@Override
	public Color getBackground() {
		return state.getBackground();
	}

	@Override
	public Stroke getStroke() {
		return state.getStroke();
	}

	@Override
	public void clip(Shape s) {
		// The clip is kept in state; the recording methods here map boxes without reading it.
		state.clip(s);
	}

	@Override
	public FontRenderContext getFontRenderContext() {
		return state.getFontRenderContext();
	}

	@Override
	public Color getColor() {
		return state.getColor();
	}

	@Override
	public void setColor(Color c) {
		state.setColor(c);
	}

	@Override
	public void setPaintMode() {
		state.setPaintMode();
	}

	@Override
	public void setXORMode(Color c1) {
		state.setXORMode(c1);
	}

	@Override
	public Font getFont() {
		return state.getFont();
	}

	@Override
	public void setFont(Font font) {
		// The font set here gives text items their font id and drawString its metrics.
		state.setFont(font);
	}

	@Override
	public FontMetrics getFontMetrics(Font f) {
		return state.getFontMetrics(f);
	}

	@Override
	public Rectangle getClipBounds() {
		return state.getClipBounds();
	}

	@Override
	public void clipRect(int x, int y, int width, int height) {
		state.clipRect(x, y, width, height);
	}

	@Override
	public void setClip(int x, int y, int width, int height) {
		state.setClip(x, y, width, height);
	}

	@Override
	public Shape getClip() {
		return state.getClip();
	}

	@Override
	public void setClip(Shape clip) {
		state.setClip(clip);
	}
}
