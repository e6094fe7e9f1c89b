/*
 * Turns Graphics2D calls into the four abstract items a subclass writes: text, rect, line and
 * image. Coordinates always pass through the current transform first, so subclasses receive
 * page-unit positions. Text items take their look from the item-setting fields, which callers fill
 * through the setters after beginText, or which the box drawString fills from the current font and
 * paint. A line or rectangle becomes a native item. Any other shape, glyph outlines included, is
 * rasterised by shapeImage into an image item.
 */
package com.quadebex.export;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

import sort.BorderStyle;

/**
 * The Graphics2D of the office document targets (docx.DocxPage, rtf.RtfCanvas and
 * com.quadebex.export.pptx.PptxGraphics). It keeps the drawing state and the item settings that
 * the report engine and UbiDocument set before each item (font, colours, alignment, border), and
 * turns plain Graphics2D calls into the target's text, rectangle, line and image items; any
 * other shape is drawn into an image of its bounds.
 */
public abstract class ItemGraphics extends Graphics2D implements Cloneable {

	/**
	 * Line colour read by lineColor for line and rect outlines. draw overwrites it with paintColor
	 * before each line or rectangle, and setPaint with a Color updates it too.
	 */
	protected Color color = Color.black;
	/**
	 * Used as the item fill when transparent is false and as the clearRect fill. Set to null
	 * through setBackground, it makes clearRect do nothing.
	 */
	protected Color background = Color.white;
	/**
	 * A paint that is not a Color makes paintColor fall back to lineColor for items, though
	 * shapeImage still draws with this paint.
	 */
	protected Paint paint = Color.black;
	protected Font font = new Font("Dialog", Font.PLAIN, 10);
	/**
	 * Only a BasicStroke's width reaches the items, through strokeWidth. Any other stroke counts
	 * as width 1.
	 */
	protected Stroke stroke = new BasicStroke(1);
	/**
	 * Changed in place by translate, rotate, scale, shear and transform, which is why create and
	 * drawImage with an AffineTransform work on copies.
	 */
	protected AffineTransform transform = new AffineTransform();
	protected Shape clip;
	protected Composite composite = AlphaComposite.SrcOver;
	protected RenderingHints hints = new RenderingHints(null);

	/** Item settings, reset by beginText. */
	protected Color textColor = Color.black;
	/**
	 * beginText does not reset the font name, style, size or alignment, so these carry over from
	 * one item to the next until they are set again.
	 */
	protected String fontName = "";
	protected int fontStyle = 0;
	protected int fontSize = 10;
	protected int horizontalAlign = 0;
	protected int verticalAlign = 0;
	/**
	 * While true, itemBackground returns null and items get no fill.
	 */
	protected boolean transparent = true;
	protected boolean wordWrap = false;
	protected int autoShrink = 0;
	protected int lineSpacing = 0;
	protected boolean justify = false;
	/**
	 * null after beginText. setBorderLine builds one from the current line colour.
	 */
	protected BorderStyle borderStyle;

	/** Item background: null when the item is transparent. */
	protected final Color itemBackground() {
		return transparent ? null : background;
	}

	/** The colour of lines, black when no colour was set. */
	protected final Color lineColor() {
		return color == null ? Color.black : color;
	}

	/** A text item at x, y of size w by h (page units); the item settings give its look. */
	protected abstract void text(double x, double y, double w, double h, String s, int rotation, int padLeft, int padRight, int padTop, int padBottom);

	/** A rectangle, filled with fill unless it is null, outlined in line colour unless width is 0. */
	protected abstract void rect(double x, double y, double w, double h, Color fill, int style, int width);

	/** A line from x1, y1 to x2, y2 in the line colour. */
	protected abstract void line(double x1, double y1, double x2, double y2, int style, int width);

	/** An image stretched over x, y, w, h. */
	protected abstract void image(double x, double y, double w, double h, Image img);

	/**
	 * Call before setting up each item, so that one item's colour, fill, wrapping or border does
	 * not leak into the next.
	 */
	public void beginText() {
		textColor = Color.black;
		transparent = true;
		wordWrap = false;
		autoShrink = 0;
		lineSpacing = 0;
		justify = false;
		borderStyle = null;
	}

	public void setTextColor(Color c) { textColor = c; }

	/** An empty name or a negative size keeps the current one. */
	public void setFontInfo(String name, int style, int size) {
		// For example, setFontInfo("", -1, 12) keeps the name and style and sets size 12. A size
		// of 0 keeps the current size.
		if (name != null && !name.equals("")) fontName = name;
		if (style >= 0) fontStyle = style;
		if (size > 0) fontSize = size;
	}

	public void setHorizontalAlign(int align) { horizontalAlign = align; }
	public void setVerticalAlign(int align) { verticalAlign = align; }
	public void setTransparent(boolean b) { transparent = b; }
	public void setWordWrap(boolean b) { wordWrap = b; }
	public void setAutoShrink(int i) { autoShrink = i; }
	public void setLineSpacing(int i) { lineSpacing = i; }
	public void setJustify(boolean b) { justify = b; }
	public void setBorderStyle(BorderStyle b) { borderStyle = b; }

	/** The border of the next rectangle or box: a width of 0 draws none. */
	public void setBorderLine(int style, int width) {
		// lineColor is read at call time, so setColor must come first for the border to take that
		// colour.
		borderStyle = new BorderStyle(width, style, lineColor());
	}

	/** A box with the border of setBorderStyle, the item background and the text. */
	public void drawBox(double x, double y, double w, double h, String s) {
		// A null text becomes empty, so the box with its border and background is still emitted.
		// Rotation and all padding are 0.
		text(x, y, w, h, s == null ? "" : s, 0, 0, 0, 0, 0);
	}

	/** A line item: a vertical line runs down the left edge of its box, else along its top. */
	protected final void lineItem(double x, double y, double w, double h, boolean vertical, int style, int width) {
		// Only one of w and h is used: a vertical line ignores w, a horizontal one ignores h.
		if (vertical) line(x, y, x, y + h, style, width);
		else line(x, y, x + w, y, style, width);
	}

	/** The image as PNG bytes. */
	protected static byte[] png(Image img) {
		BufferedImage b;
		if (img instanceof BufferedImage) {
			b = (BufferedImage)img;
		} else {
			// A size below 1 from getWidth or getHeight (-1 while the size is not yet known) is
			// raised to 1, because BufferedImage needs positive sizes.
			b = new BufferedImage(Math.max(1, img.getWidth(null)), Math.max(1, img.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = b.createGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
		}
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(b, "png", out);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			// Rethrown unchecked, so png declares no checked exception.
			throw new java.io.UncheckedIOException(e);
		}
	}

	private Rectangle2D bounds(Shape s) {
		// Axis-aligned page bounds of the transformed shape. Under a rotation, a rectangle becomes
		// its enclosing box.
		return transform.createTransformedShape(s).getBounds2D();
	}

	private int strokeWidth() {
		// The width is rounded and kept at least 1: 0.4 gives 1, and 2.5 gives 3.
		return stroke instanceof BasicStroke ? Math.max(1, Math.round(((BasicStroke)stroke).getLineWidth())) : 1;
	}

	private Color paintColor() {
		return paint instanceof Color ? (Color)paint : lineColor();
	}

	/** Draws a shape that has no item of its own into an image of its bounds. */
	private void shapeImage(Shape s, boolean fill) {
		Rectangle2D b = bounds(s);
		// A stroked outline reaches past the geometric bounds, so the image grows by one stroke
		// width on each side. A fill needs no margin.
		int pad = fill ? 0 : strokeWidth();
		// Example: a 10.2 by 5 outline with stroke 2 gives w = 11 + 4 = 15 and h = 5 + 4 = 9.
		int w = (int)Math.ceil(b.getWidth()) + 2 * pad, h = (int)Math.ceil(b.getHeight()) + 2 * pad;
		// A fill of a shape with zero width or height makes no item.
		if (w <= 0 || h <= 0) return;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The translate applies last to points. It moves the page-space corner of the bounds to
		// (pad, pad) after transform has mapped the shape into page space.
		g.translate(pad - b.getX(), pad - b.getY());
		g.transform(transform);
		g.setPaint(paint);
		g.setStroke(stroke);
		if (fill) g.fill(s); else g.draw(s);
		g.dispose();
		// Placed at the padded corner, so one image pixel covers one page unit.
		image(b.getX() - pad, b.getY() - pad, w, h, img);
	}

	public void draw(Shape s) {
		if (s instanceof Line2D) {
			Line2D l = (Line2D)s;
			double[] p = {l.getX1(), l.getY1(), l.getX2(), l.getY2()};
			// Only the two end points are transformed, so the item stays a straight line between
			// the mapped points.
			transform.transform(p, 0, p, 0, 2);
			// Overwriting color lets line read the stroke colour through lineColor. The new value
			// stays after the call.
			color = paintColor();
			line(p[0], p[1], p[2], p[3], 0, strokeWidth());
		} else if (s instanceof Rectangle2D) {
			Rectangle2D b = bounds(s);
			color = paintColor();
			// Outline only, with a null fill. Under a rotation, the item is the bounding box, not
			// the rotated rectangle.
			rect(b.getX(), b.getY(), b.getWidth(), b.getHeight(), null, 0, strokeWidth());
		} else {
			shapeImage(s, false);
		}
	}

	public void fill(Shape s) {
		if (s instanceof Rectangle2D) {
			Rectangle2D b = bounds(s);
			// Width 0 means no outline, so only the fill shows.
			rect(b.getX(), b.getY(), b.getWidth(), b.getHeight(), paintColor(), 0, 0);
		} else {
			shapeImage(s, true);
		}
	}

	public void drawString(String s, float x, float y) {
		if (s == null || s.equals("")) return;
		FontMetrics fm = getFontMetrics(font);
		// The baseline y becomes the top of a box as tall as the font's line height and as wide as
		// the measured text, with alignment codes 0 and 0.
		drawString(s, x, y - fm.getAscent(), fm.stringWidth(s), fm.getHeight(), 0, 0);
	}

	/** A text item of the box x, y, w, h, aligned in it (the report engine's text items). */
	public void drawString(String s, double x, double y, double w, double h, int hAlign, int vAlign) {
		// The box is mapped before beginText, so x, y, w and h are user coordinates and the item
		// gets page units.
		Rectangle2D b = bounds(new Rectangle2D.Double(x, y, w, h));
		beginText();
		textColor = paintColor();
		fontName = font.getFamily();
		fontStyle = font.getStyle();
		// The float size is rounded and kept at least 1: 10.5 gives 11, and 0.3 gives 1.
		fontSize = Math.max(1, Math.round(font.getSize2D()));
		horizontalAlign = hAlign;
		verticalAlign = vAlign;
		text(b.getX(), b.getY(), b.getWidth(), b.getHeight(), s, 0, 0, 0, 0, 0);
	}

	public void drawString(String s, int x, int y) { drawString(s, (float)x, (float)y); }

	public void drawString(AttributedCharacterIterator it, float x, float y) {
		StringBuilder sb = new StringBuilder();
		// Attributes are dropped, and only the characters become the text.
		for (char c = it.first(); c != AttributedCharacterIterator.DONE; c = it.next()) sb.append(c);
		drawString(sb.toString(), x, y);
	}

	public void drawString(AttributedCharacterIterator it, int x, int y) { drawString(it, (float)x, (float)y); }

	/**
	 * Glyph outlines go through fill, so the text reaches the target as an image from shapeImage,
	 * not as a text item.
	 */
	public void drawGlyphVector(GlyphVector g, float x, float y) { fill(g.getOutline(x, y)); }

	public boolean drawImage(Image img, int x, int y, int w, int h, ImageObserver o) {
		if (img == null) return true;
		Rectangle2D b = bounds(new Rectangle2D.Double(x, y, w, h));
		image(b.getX(), b.getY(), b.getWidth(), b.getHeight(), img);
		return true;
	}

	public boolean drawImage(Image img, int x, int y, ImageObserver o) {
		return img == null || drawImage(img, x, y, img.getWidth(o), img.getHeight(o), o);
	}

	public boolean drawImage(Image img, int x, int y, Color bg, ImageObserver o) { return drawImage(img, x, y, o); }

	public boolean drawImage(Image img, int x, int y, int w, int h, Color bg, ImageObserver o) { return drawImage(img, x, y, w, h, o); }

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver o) {
		// An empty or inverted source rectangle makes no item.
		if (img == null || sx2 <= sx1 || sy2 <= sy1) return true;
		BufferedImage part = new BufferedImage(sx2 - sx1, sy2 - sy1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = part.createGraphics();
		g.drawImage(img, 0, 0, sx2 - sx1, sy2 - sy1, sx1, sy1, sx2, sy2, null);
		g.dispose();
		// Destination corners may come in either order. min and abs turn them into a corner and a
		// positive size, so dx1 = 50 and dx2 = 10 give x 10 and width 40.
		return drawImage(part, Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1), o);
	}

	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bg, ImageObserver o) {
		return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, o);
	}

	public boolean drawImage(Image img, AffineTransform at, ImageObserver o) {
		if (img == null) return true;
		// The transform is swapped for a copy with at appended and restored afterwards, so at only
		// applies to this image.
		AffineTransform save = transform;
		transform = new AffineTransform(transform);
		transform.concatenate(at);
		drawImage(img, 0, 0, o);
		transform = save;
		return true;
	}

	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
		drawImage(op == null ? img : op.filter(img, null), x, y, null);
	}

	public void drawRenderedImage(RenderedImage img, AffineTransform at) {
		// A RenderedImage that is not an Image makes no item.
		if (img instanceof Image) drawImage((Image)img, at, null);
	}

	public void drawRenderableImage(RenderableImage img, AffineTransform at) {
		drawRenderedImage(img.createDefaultRendering(), at);
	}

	public void drawLine(int x1, int y1, int x2, int y2) { draw(new Line2D.Double(x1, y1, x2, y2)); }
	public void fillRect(int x, int y, int w, int h) { fill(new Rectangle(x, y, w, h)); }
	public void clearRect(int x, int y, int w, int h) {
		if (background == null) return;
		Paint p = paint;
		// The paint is swapped only for this fill and restored afterwards, so later drawing keeps
		// the caller's paint.
		paint = background;
		fillRect(x, y, w, h);
		paint = p;
	}
	public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { draw(new RoundRectangle2D.Double(x, y, w, h, aw, ah)); }
	public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { fill(new RoundRectangle2D.Double(x, y, w, h, aw, ah)); }
	public void drawOval(int x, int y, int w, int h) { draw(new Ellipse2D.Double(x, y, w, h)); }
	public void fillOval(int x, int y, int w, int h) { fill(new Ellipse2D.Double(x, y, w, h)); }
	public void drawArc(int x, int y, int w, int h, int s, int a) { draw(new Arc2D.Double(x, y, w, h, s, a, Arc2D.OPEN)); }
	public void fillArc(int x, int y, int w, int h, int s, int a) { fill(new Arc2D.Double(x, y, w, h, s, a, Arc2D.PIE)); }
	public void drawPolyline(int[] xs, int[] ys, int n) {
		// Drawn as n - 1 separate line items. Fewer than two points draw nothing.
		for (int i = 1; i < n; i++) drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i]);
	}
	public void drawPolygon(int[] xs, int[] ys, int n) { draw(new Polygon(xs, ys, n)); }
	public void fillPolygon(int[] xs, int[] ys, int n) { fill(new Polygon(xs, ys, n)); }
	public void copyArea(int x, int y, int w, int h, int dx, int dy) {}

	public boolean hit(Rectangle r, Shape s, boolean onStroke) {
		// Only bounding boxes are compared. With onStroke set, the stroked outline's area is used
		// instead of the shape.
		return bounds(onStroke ? stroke.createStrokedShape(s) : s).intersects(r);
	}

	public GraphicsConfiguration getDeviceConfiguration() {
		// With no screen device in a headless environment, null is returned.
		return GraphicsEnvironment.isHeadless() ? null
				: GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
	}

	public FontRenderContext getFontRenderContext() { return new FontRenderContext(null, true, true); }

	public FontMetrics getFontMetrics(Font f) {
		// Metrics come from a throwaway 1 by 1 image, so they need no screen.
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		try {
			return g.getFontMetrics(f);
		} finally {
			g.dispose();
		}
	}

	/** A copy that draws into the same page. */
	public Graphics create() {
		try {
			// super.clone copies fields shallowly: stroke, hints, font and the other objects are
			// shared. Only transform is copied, so translate or rotate on the copy leaves this one
			// unchanged.
			ItemGraphics g = (ItemGraphics)super.clone();
			g.transform = new AffineTransform(transform);
			return g;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	public void setComposite(Composite c) { composite = c; }
	public Composite getComposite() { return composite; }
	/**
	 * A null paint is ignored. A Color paint also becomes the line colour.
	 */
	public void setPaint(Paint p) { if (p != null) { paint = p; if (p instanceof Color) color = (Color)p; } }
	public Paint getPaint() { return paint; }
	public void setStroke(Stroke s) { stroke = s; }
	public Stroke getStroke() { return stroke; }
	public void setRenderingHint(RenderingHints.Key k, Object v) { hints.put(k, v); }
	public Object getRenderingHint(RenderingHints.Key k) { return hints.get(k); }
	public void setRenderingHints(Map<?, ?> m) { hints.clear(); hints.putAll(m); }
	public void addRenderingHints(Map<?, ?> m) { hints.putAll(m); }
	public RenderingHints getRenderingHints() { return hints; }
	public void translate(int x, int y) { transform.translate(x, y); }
	public void translate(double x, double y) { transform.translate(x, y); }
	public void rotate(double t) { transform.rotate(t); }
	public void rotate(double t, double x, double y) { transform.rotate(t, x, y); }
	public void scale(double x, double y) { transform.scale(x, y); }
	public void shear(double x, double y) { transform.shear(x, y); }
	public void transform(AffineTransform t) { transform.concatenate(t); }
	/**
	 * t is copied, so the caller's later changes to it do not move this graphics.
	 */
	public void setTransform(AffineTransform t) { transform = new AffineTransform(t); }
	public AffineTransform getTransform() { return new AffineTransform(transform); }
	public void setBackground(Color c) { background = c; }
	public Color getBackground() { return background; }
	public Color getColor() { return color; }
	/**
	 * A null colour leaves paint unchanged, and lineColor then gives black for lines.
	 */
	public void setColor(Color c) { color = c; if (c != null) paint = c; }
	public void setPaintMode() {}
	public void setXORMode(Color c) {}
	public Font getFont() { return font; }
	public void setFont(Font f) { if (f != null) font = f; }
	public void clip(Shape s) { clip = s; }
	public Shape getClip() { return clip; }
	public Rectangle getClipBounds() { return clip == null ? null : clip.getBounds(); }
	public void clipRect(int x, int y, int w, int h) { clip(new Rectangle(x, y, w, h)); }
	public void setClip(int x, int y, int w, int h) { clip = new Rectangle(x, y, w, h); }
	public void setClip(Shape s) { clip = s; }
	public void dispose() {}
}
