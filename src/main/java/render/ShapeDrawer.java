package render;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Vector;
import report.text.ShapeUtil;

/**
 * Drawing statics of the chart renderers. Chart coordinates are unzoomed; a device coordinate is
 * offset + value * zoom. The current colour of g is the fill colour. Line styles: 1 solid,
 * 2 dashed, 3 dotted, 4 dash-dot, 5 bold (selected); 0 or a width below 1 draws no line.
 * Marker styles: 1 square, 2 circle, 3 triangle, 4 filled square, 5 diamond, 6 inverted
 * triangle, 7 cross; others draw nothing. Angles are degrees clockwise from 12 o'clock.
 */
public class ShapeDrawer {

	private static double px(int v, int offset, double zoom) {
		return offset + v * zoom;
	}

	/** The stroke for a line width and style, or null when no line is drawn. */
	public static Stroke stroke(double width, int style) {
		if (width <= 0 || style <= 0) {
			return null;
		}
		float w = (float) width;
		switch (style) {
		case 2:
			return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {4 * w, 2 * w}, 0f);
		case 3:
			return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {w, w}, 0f);
		case 4:
			return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {4 * w, w, w, w}, 0f);
		case 5:
			return new BasicStroke(w + 2);
		default:
			return new BasicStroke(w);
		}
	}

	/** Strokes s with the width and style; nothing when there is no line. */
	public static void stroke(Graphics g, Shape s, double width, int style) {
		Stroke st = stroke(width, style);
		if (st == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g;
		Stroke old = g2.getStroke();
		g2.setStroke(st);
		g2.draw(s);
		g2.setStroke(old);
	}

	private static void fill(Graphics g, Shape s, int alpha) {
		Graphics2D g2 = (Graphics2D) g;
		Composite old = g2.getComposite();
		if (alpha >= 0 && alpha < 255) {
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha / 255f));
		}
		g2.fill(s);
		g2.setComposite(old);
	}

	/** The chart frame: shape in device units, width already zoomed, drawn in colour c. */
	public static void draw(Graphics g, Shape shape, int width, int style, Color c) {
		if (c == null) {
			return;
		}
		Color old = g.getColor();
		g.setColor(c);
		stroke(g, shape, width, style);
		g.setColor(old);
	}

	/**
	 * A bar. Style 3 adds a top and a right face of depth d; alpha below 255 blends the fill. The
	 * outline is drawn darker in the line width and style when outline is true.
	 */
	public static void drawBar(Graphics g, int x, int y, int w, int h, int style, int d, int pointStyle,
			int colorIndex, int alpha, int lineWidth, int lineStyle, boolean outline, boolean top,
			int offsetX, int offsetY, double zoom) {
		Color c = g.getColor();
		Rectangle2D front = new Rectangle2D.Double(px(x, offsetX, zoom), px(y, offsetY, zoom), w * zoom, h * zoom);
		if (style == 3 && d > 0) {
			double dz = d * zoom;
			double fx = front.getX(), fy = front.getY(), fw = front.getWidth(), fh = front.getHeight();
			Polygon side = poly(new double[] {fx + fw, fx + fw + dz, fx + fw + dz, fx + fw},
					new double[] {fy, fy - dz, fy + fh - dz, fy + fh});
			g.setColor(c.darker());
			fill(g, side, alpha);
			if (top) {
				Polygon lid = poly(new double[] {fx, fx + dz, fx + fw + dz, fx + fw},
						new double[] {fy, fy - dz, fy - dz, fy});
				g.setColor(c.brighter());
				fill(g, lid, alpha);
			}
			g.setColor(c);
		}
		fill(g, front, alpha);
		if (outline) {
			g.setColor(c.darker());
			stroke(g, front, lineWidth * zoom, lineStyle);
		}
		g.setColor(c);
	}

	/**
	 * A 3-D bar from its eight corners (0-3 base back-left, front-left, front-right, back-right;
	 * 4-7 the same corners on top). A negative value draws the top face as the base.
	 */
	public static void draw(Graphics g, int[] xs, int[] ys, int pointStyle, int lineWidth, int lineStyle,
			boolean outline, boolean top, int offsetX, int offsetY, double zoom, double value) {
		Color c = g.getColor();
		double[] x = new double[8], y = new double[8];
		for (int i = 0; i < 8; i++) {
			x[i] = px(xs[i], offsetX, zoom);
			y[i] = px(ys[i], offsetY, zoom);
		}
		Polygon front = poly(new double[] {x[1], x[2], x[6], x[5]}, new double[] {y[1], y[2], y[6], y[5]});
		Polygon side = poly(new double[] {x[2], x[3], x[7], x[6]}, new double[] {y[2], y[3], y[7], y[6]});
		int t = value < 0 ? 0 : 4;
		Polygon lid = poly(new double[] {x[t], x[t + 1], x[t + 2], x[t + 3]}, new double[] {y[t], y[t + 1], y[t + 2], y[t + 3]});
		g.setColor(c.darker());
		fill(g, side, 255);
		g.setColor(c.brighter());
		fill(g, lid, 255);
		g.setColor(c);
		fill(g, front, 255);
		if (outline) {
			g.setColor(c.darker());
			stroke(g, front, lineWidth * zoom, lineStyle);
			stroke(g, side, lineWidth * zoom, lineStyle);
			stroke(g, lid, lineWidth * zoom, lineStyle);
		}
		g.setColor(c);
	}

	private static Polygon poly(double[] x, double[] y) {
		Polygon p = new Polygon();
		for (int i = 0; i < x.length; i++) {
			p.addPoint((int) Math.round(x[i]), (int) Math.round(y[i]));
		}
		return p;
	}

	/** A line in the current colour. */
	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int width, int style,
			int offsetX, int offsetY, double zoom) {
		stroke(g, new Line2D.Double(px(x1, offsetX, zoom), px(y1, offsetY, zoom), px(x2, offsetX, zoom),
				px(y2, offsetY, zoom)), width * zoom, style);
	}

	/** A line in colour c. */
	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, int width, int style, Color c,
			int offsetX, int offsetY, double zoom) {
		Color old = g.getColor();
		g.setColor(c);
		drawLine(g, x1, y1, x2, y2, width, style, offsetX, offsetY, zoom);
		g.setColor(old);
	}

	/** A line segment of a line chart; label mode 3 (depth d) draws it as a ribbon. */
	public static void drawSegment(Graphics g, int x1, int y1, int x2, int y2, int labelMode, int d,
			int pointStyle, int layer, int alpha, int lineWidth, int lineStyle, int offsetX, int offsetY, double zoom) {
		if (labelMode == 3 && d > 0) {
			Polygon p = poly(new double[] {px(x1, offsetX, zoom), px(x2, offsetX, zoom), px(x2 + d, offsetX, zoom), px(x1 + d, offsetX, zoom)},
					new double[] {px(y1, offsetY, zoom), px(y2, offsetY, zoom), px(y2 - d, offsetY, zoom), px(y1 - d, offsetY, zoom)});
			fill(g, p, alpha);
			Color c = g.getColor();
			g.setColor(c.darker());
			stroke(g, p, 1, 1);
			g.setColor(c);
		} else {
			drawLine(g, x1, y1, x2, y2, lineWidth, lineStyle, offsetX, offsetY, zoom);
		}
	}

	/** The points as one polyline. */
	public static void drawPolyline(Graphics g, Vector points, int layer, int lineWidth, int lineStyle,
			int offsetX, int offsetY, double zoom) {
		for (int i = 1; i < points.size(); i++) {
			PlotPoint a = (PlotPoint) points.elementAt(i - 1);
			PlotPoint b = (PlotPoint) points.elementAt(i);
			drawLine(g, a.x, a.y, b.x, b.y, lineWidth, lineStyle, offsetX, offsetY, zoom);
		}
	}

	/** A filled polygon (an area under a line); a point style above 0 outlines it darker. */
	public static void drawPolygon(Graphics g, int[] xs, int[] ys, int lineWidth, int lineStyle,
			int offsetX, int offsetY, double zoom, int pointStyle) {
		double[] x = new double[xs.length], y = new double[ys.length];
		for (int i = 0; i < xs.length; i++) {
			x[i] = px(xs[i], offsetX, zoom);
			y[i] = px(ys[i], offsetY, zoom);
		}
		Polygon p = poly(x, y);
		fill(g, p, 255);
		Color c = g.getColor();
		g.setColor(c.darker());
		stroke(g, p, lineWidth * zoom, lineStyle);
		g.setColor(c);
	}

	/** A point marker of the style, centred on (x, y), size plus extra pixels wide. */
	public static void drawPoint(Graphics g, int x, int y, int alpha, int style, int size, int extra,
			int offsetX, int offsetY, double zoom) {
		double r = (size + extra) * zoom / 2.0;
		double cx = px(x, offsetX, zoom), cy = px(y, offsetY, zoom);
		Shape s;
		switch (style) {
		case 1:
		case 4:
			s = new Rectangle2D.Double(cx - r, cy - r, 2 * r, 2 * r);
			break;
		case 2:
			s = new Ellipse2D.Double(cx - r, cy - r, 2 * r, 2 * r);
			break;
		case 3:
			s = poly(new double[] {cx, cx + r, cx - r}, new double[] {cy - r, cy + r, cy + r});
			break;
		case 5:
			s = poly(new double[] {cx, cx + r, cx, cx - r}, new double[] {cy - r, cy, cy + r, cy});
			break;
		case 6:
			s = poly(new double[] {cx - r, cx + r, cx}, new double[] {cy - r, cy - r, cy + r});
			break;
		case 7:
			stroke(g, new Line2D.Double(cx - r, cy - r, cx + r, cy + r), Math.max(1, zoom), 1);
			stroke(g, new Line2D.Double(cx - r, cy + r, cx + r, cy - r), Math.max(1, zoom), 1);
			return;
		default:
			return;
		}
		if (style == 1) {
			stroke(g, s, Math.max(1, zoom), 1);
		} else {
			fill(g, s, alpha);
		}
	}

	/** A legend symbol: a box in colour fill outlined in border. */
	public static void drawMarker(Graphics g, int x, int y, int w, int h, Color border, int pointStyle,
			int index, Color fill, int offsetX, int offsetY, double zoom) {
		g.setColor(fill);
		fillBox(g, x, y, w, h, offsetX, offsetY, zoom);
		g.setColor(border);
		drawRect(g, x, y, w, h, offsetX, offsetY, zoom);
		g.setColor(fill);
	}

	/** Fills a rectangle in the current colour. */
	public static void fillBox(Graphics g, int x, int y, int w, int h, int offsetX, int offsetY, double zoom) {
		((Graphics2D) g).fill(new Rectangle2D.Double(px(x, offsetX, zoom), px(y, offsetY, zoom), w * zoom, h * zoom));
	}

	/** Outlines a rectangle in the current colour, one pixel wide. */
	public static void drawRect(Graphics g, int x, int y, int w, int h, int offsetX, int offsetY, double zoom) {
		stroke(g, new Rectangle2D.Double(px(x, offsetX, zoom), px(y, offsetY, zoom), w * zoom, h * zoom), 1, 1);
	}

	/** Outlines a rectangle with corner radius r in the line width. */
	public static void drawBox(Graphics g, int x, int y, int w, int h, int r, int lineWidth,
			int offsetX, int offsetY, double zoom) {
		stroke(g, new RoundRectangle2D.Double(px(x, offsetX, zoom), px(y, offsetY, zoom), w * zoom, h * zoom,
				r * zoom, r * zoom), lineWidth * zoom, 1);
	}

	/** A legend box: filled in background unless fillMode is 0, outlined in border in the style. */
	public static void drawBox(Graphics g, int x, int y, int w, int h, int r, int style, Color border,
			int fillMode, Color background, int offsetX, int offsetY, double zoom) {
		Shape s = new RoundRectangle2D.Double(px(x, offsetX, zoom), px(y, offsetY, zoom), w * zoom, h * zoom,
				r * zoom, r * zoom);
		Color old = g.getColor();
		if (fillMode != 0 && background != null) {
			g.setColor(background);
			((Graphics2D) g).fill(s);
		}
		if (border != null) {
			g.setColor(border);
			stroke(g, s, Math.max(1, zoom), style);
		}
		g.setColor(old);
	}

	/** A device-unit rounded rectangle outline. */
	public static void drawRoundRect(Graphics g, int x, int y, int w, int h, int lineWidth, int radius) {
		stroke(g, new RoundRectangle2D.Double(x, y, w, h, radius, radius), lineWidth, 1);
	}

	/**
	 * A pie slice in rect between angles.getX() and angles.getY(); depth d above 0 adds a side
	 * below it.
	 */
	public static void drawSlice(Graphics g, Rectangle2D rect, Point2D angles, int d, int arrowSize,
			int pointStyle, int index, int lineWidth, int lineStyle, int offsetX, int offsetY, double zoom) {
		Rectangle2D r = new Rectangle2D.Double(offsetX + rect.getX() * zoom, offsetY + rect.getY() * zoom,
				rect.getWidth() * zoom, rect.getHeight() * zoom);
		Color c = g.getColor();
		if (d > 0) {
			g.setColor(c.darker());
			for (int i = (int) Math.round(d * zoom); i > 0; i--) {
				Rectangle2D low = new Rectangle2D.Double(r.getX(), r.getY() + i, r.getWidth(), r.getHeight());
				((Graphics2D) g).fill(ShapeUtil.createArc(low, angles.getX(), angles.getY(), Arc2D.PIE, 1));
			}
			g.setColor(c);
		}
		Arc2D arc = ShapeUtil.createArc(r, angles.getX(), angles.getY(), Arc2D.PIE, 1);
		((Graphics2D) g).fill(arc);
		g.setColor(c.darker());
		stroke(g, arc, lineWidth * zoom, lineStyle);
		g.setColor(c);
	}

	/**
	 * A bubble of radius r around (x, y), all in device units, in colour c (or the current colour
	 * when null); the emphasised bubble is opaque, the others slightly translucent.
	 */
	public static void drawBubble(Graphics g, int x, int y, int r, int lineWidth, int lineStyle, Color c,
			boolean emphasis, double zoom) {
		Color old = g.getColor();
		Shape s = new Ellipse2D.Double(x - r, y - r, 2 * r, 2 * r);
		if (c != null) {
			g.setColor(c);
		}
		fill(g, s, emphasis ? 255 : 200);
		g.setColor(g.getColor().darker());
		stroke(g, s, lineWidth * zoom, lineStyle);
		g.setColor(old);
	}
}
