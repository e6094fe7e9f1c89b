package chart3;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import render.ShapeDrawer;
import render.TextUtil;

/**
 * One chart axis: its range (automatic or fixed), ticks, labels and title, and the mapping of
 * values to pixels along the data area that AxisList lays out. Pixels are chart units relative to
 * the data area's origin; a vertical value axis grows upwards, categories run left to right or
 * top to bottom.
 */
public class AxisScale implements Cloneable {

	private boolean visible;
	private String title;
	private String fontName;
	private int fontStyle;
	private int fontSize;
	private Color color;
	private int lineWidth;
	private boolean autoScale;
	private double min;
	private double max;
	private int divisions;
	private String format;

	/** Set by AxisList.layout. */
	boolean vertical;
	boolean category;
	int length;
	int labelWidth;
	/** The chart y of the data area top when the bars have depth, whose code works in chart units. */
	int origin;
	int textHeight;
	String[] categories = new String[0];
	Point2D.Double[] points = new Point2D.Double[8];

	public AxisScale(boolean visible, String title, String fontName, int fontStyle, int fontSize, Color color,
			int lineWidth, boolean autoScale, double min, double max, int divisions, String format) {
		this.visible = visible;
		// A null title becomes "", so the title.equals("") checks need no null test.
		this.title = title == null ? "" : title;
		// fontName must not be null here.
		this.fontName = (fontName.equals("Dialog") || fontName.equals("DialogInput")) ? Defaults.fontName : fontName;
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
		this.color = color;
		this.lineWidth = lineWidth;
		this.autoScale = autoScale;
		this.min = min;
		this.max = max;
		this.divisions = divisions;
		this.format = format;
	}

	public final boolean isVisible() { return visible; }
	public final void setVisible(boolean visible) { this.visible = visible; }
	public final String getTitle() { return title; }
	public final double getMin() { return min; }
	public final double getMax() { return max; }
	public final int getDivisions() { return divisions; }
	public final boolean isAutoScale() { return autoScale; }
	public final String getFontName() { return fontName; }
	public final int getFontStyle() { return fontStyle; }
	public final int getFontSize() { return fontSize; }
	public final Color getColor() { return color; }
	public final int getLineWidth() { return lineWidth; }
	public final String getFormat() { return format; }
	/** Height of one line of tick text, in chart units. */
	public final int getTextHeight() { return textHeight; }
	/** Width taken by the tick labels and title beside a vertical axis. */
	public final int getLabelWidth() { return labelWidth; }
	/** The gap between the axis and its labels. */
	public final int getMargin() { return fontSize / 2 + 2; }
	/**
	 * The corners of the box of bars with depth, in chart units: 0/1 front left top/bottom, 2/3
	 * back left top/bottom, 4/5 back right top/bottom, 6/7 front right bottom/top.
	 */
	public final Point2D.Double[] getPoints() { return points; }

	final Font font() {
		return new Font(fontName, fontStyle, fontSize);
	}

	/**
	 * Sets the range from the data's extremes unless fixed: the range covers 0 and ends on a
	 * round step so that the divisions fall on whole numbers.
	 */
	final void fit(double low, double high) {
		// A fixed axis keeps min, max and divisions exactly as given.
		if (!autoScale) {
			return;
		}
		// low above high means no value was seen.
		if (low > high) {
			low = 0;
			high = 1;
		}
		// The range always covers 0, so all-positive data starts at 0.
		low = Math.min(low, 0);
		high = Math.max(high, 0);
		if (high == low) {
			high = low + 1;
		}
		// Zero or negative divisions ask for 5.
		int n = divisions > 0 ? divisions : 5;
		double raw = (high - low) / n;
		double mag = Math.pow(10, Math.floor(Math.log10(raw)));
		double step = mag;
		// The final 10 always reaches raw, since raw is below 10 * mag. For example, 0..87 in 5
		// steps gives raw 17.4, mag 10 and step 20.
		for (double m : new double[] {1, 2, 2.5, 5, 10}) {
			step = m * mag;
			if (step >= raw) {
				break;
			}
		}
		min = Math.floor(low / step) * step;
		max = Math.ceil(high / step) * step;
		// divisions can differ from the count asked for: -3..87 with step 20 gives -20..100, which
		// is 6 divisions.
		divisions = (int) Math.round((max - min) / step);
	}

	/** The tick values, from min to max. */
	final double[] ticks() {
		// There is at least one division, so at least two ticks.
		int n = Math.max(1, divisions);
		double[] t = new double[n + 1];
		for (int i = 0; i <= n; i++) {
			t[i] = min + (max - min) * i / n;
		}
		return t;
	}

	/** The tick label of a value: its format applied, or the trimmed number. */
	final String label(double v) {
		// Rounding to millionths turns 0.30000000000000004 into 0.3.
		String s = TextUtil.trim(Math.round(v * 1e6) / 1e6);
		if (format != null && !format.equals("")) {
			try {
				s = TextFormat.format(s, format);
			} catch (RuntimeException e) {
				// an unusable format leaves the plain number
			}
		}
		return s;
	}

	/** The pixel of v along the axis, from the data area's left or top. */
	public final int toPixel(double v) {
		// An empty range puts every value at the start of the axis.
		double f = (max == min) ? 0 : (v - min) / (max - min);
		// A vertical axis counts from the top. With length 200 and range 0..100, the value 25
		// falls at 200 - 50 = 150.
		return (int) Math.round(vertical ? length - f * length : f * length);
	}

	/** The pixel of v on a vertical span of len pixels up from base. */
	public final int toPixel(double v, double base, double len) {
		// v is measured from 0, not from min, and base is taken as the pixel of 0. With range
		// 0..100, len 200 and base 300, the value 25 gives 250.
		return (int) Math.round(base - ((max == min) ? 0 : v / (max - min)) * len);
	}

	/** The pixel of 0, or of the range end nearest to it; in chart units for bars with depth. */
	public final int getBaseline() {
		// 0 is clamped into the range; with 20..100 the baseline sits at the pixel of 20.
		return origin + toPixel(Math.max(min, Math.min(max, 0)));
	}

	/**
	 * The x on the line (x1, y1)-(x2, y2) at the height y, where a y below y1 on the screen counts
	 * as that far along the line towards (x2, y2): the bars with depth step into their box this
	 * way, from the floor's front edge up towards its back.
	 */
	public final int interpolateX(int x1, int y1, int x2, int y2, int y) {
		// For (0, 100)-(10, 90), y = 105 gives 0 + 10 * 5 / 10 = 5.
		return y1 == y2 ? x1 : (int) Math.round(x1 + (double) (x2 - x1) * (y - y1) / (y1 - y2));
	}

	/** The y on the line (x1, y1)-(x2, y2) at x. */
	public final int clipX(int x1, int y1, int x2, int y2, int x) {
		return x1 == x2 ? y1 : (int) Math.round(y1 + (double) (y2 - y1) * (x - x1) / (x2 - x1));
	}

	/**
	 * Draws the axis line and ticks at (x0, y0), the data area origin in chart units, with the
	 * tick labels when the axis is visible; left puts the labels of a vertical axis on its left.
	 */
	final void draw(Graphics g, int x0, int y0, boolean left, int offsetX, int offsetY, double zoom) {
		g.setColor(color);
		g.setFont(font());
		FontMetrics fm = g.getFontMetrics();
		int gap = getMargin();
		if (vertical) {
			ShapeDrawer.drawLine(g, x0, y0, x0, y0 + length, lineWidth, 1, offsetX, offsetY, zoom);
		} else {
			ShapeDrawer.drawLine(g, x0, y0, x0 + length, y0, lineWidth, 1, offsetX, offsetY, zoom);
		}
		// A category axis gets one mark per category, a value axis one per tick.
		int n = category ? categories.length : ticks().length;
		for (int i = 0; i < n; i++) {
			String text;
			int p;
			if (category) {
				text = categories[i];
				// Each category sits in the middle of its slot: length 300 with 3 categories puts
				// the second at 150.
				p = (int) Math.round(length * (i + 0.5) / categories.length);
			} else {
				double v = ticks()[i];
				text = label(v);
				p = toPixel(v);
			}
			// A vertical tick sticks out towards its labels; horizontal ticks always point 3 units
			// down.
			int tick = left ? -3 : 3;
			if (vertical) {
				ShapeDrawer.drawLine(g, x0 + tick, y0 + p, x0, y0 + p, lineWidth, 1, offsetX, offsetY, zoom);
			} else {
				ShapeDrawer.drawLine(g, x0 + p, y0, x0 + p, y0 + 3, lineWidth, 1, offsetX, offsetY, zoom);
			}
			// Ticks are drawn even on an invisible axis; only the text is skipped, and a null
			// category has none.
			if (!visible || text == null) {
				continue;
			}
			int w = fm.stringWidth(text);
			if (vertical) {
				int tx = left ? x0 - gap - w : x0 + gap;
				TextUtil.drawText(g, text, tx, y0 + p + fm.getAscent() / 2, offsetX, offsetY, zoom);
			} else {
				TextUtil.drawText(g, text, x0 + p - w / 2, y0 + gap + fm.getAscent(), offsetX, offsetY, zoom);
			}
		}
	}

	/** Draws the title beside the data area (x0, y0, w, h), at the side of this axis. */
	final void drawTitle(Graphics g, int x0, int y0, int w, int h, boolean left, int offsetX, int offsetY, double zoom) {
		if (!visible || title.equals("")) {
			return;
		}
		g.setColor(color);
		g.setFont(font());
		int tw = g.getFontMetrics().stringWidth(title);
		if (vertical) {
			// A right-hand title takes the outer textHeight of the reserved labelWidth.
			int tx = left ? x0 - labelWidth : x0 + w + labelWidth - textHeight;
			TextUtil.drawText(g, title, tx, y0, textHeight, h, 1, 1, offsetX, offsetY, zoom, 1, false, 0);
		} else {
			// The title goes below the gap, the tick label line and a second line.
			TextUtil.drawText(g, title, x0 + (w - tw) / 2, y0 + h + getMargin() + 2 * textHeight, offsetX, offsetY, zoom);
		}
	}

	@Override
	public final Object clone() {
		try {
			AxisScale copy = (AxisScale) super.clone();
			// The array is copied but the points are shared; layout stores new Point2D objects
			// rather than changing them.
			copy.points = points.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public final boolean equals(AxisScale that) {
		// format, length and the other layout fields are not compared. color must not be null.
		return visible == that.visible && title.equals(that.title) && fontName.equals(that.fontName)
				&& fontStyle == that.fontStyle && fontSize == that.fontSize && color.equals(that.color)
				&& lineWidth == that.lineWidth && autoScale == that.autoScale && min == that.min
				&& max == that.max && divisions == that.divisions;
	}
}
