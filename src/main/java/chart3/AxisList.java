package chart3;

import UI.Graph;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

/**
 * The axes of a chart: 0 the category or x axis, 1 the value axis, 2 the secondary value axis
 * (drawn on the right when the chart shows it) and 3 the depth axis of 3-D bars. layout() fits
 * their ranges to the updated renderers and cuts the data area out of the plot area.
 */
public class AxisList implements Cloneable {

	private ChartItem owner;
	private AxisScale[] axes;
	private Rectangle area = new Rectangle();
	private int depth;

	public AxisList(ChartItem owner, AxisScale[] axes) {
		this.owner = owner;
		this.axes = axes;
	}

	public final AxisScale[] getAxes() { return axes; }

	public final AxisScale getScale(int index) {
		return axes[index];
	}

	public final void setOwner(ChartItem owner) {
		this.owner = owner;
	}

	/** Charts whose first axis holds numbers rather than categories. */
	private boolean numericX() {
		int t = owner.getChartType();
		return t == 7 || t == 10 || (t >= 11 && t <= 15) || t == 18 || t == 19 || t == 20;
	}

	private boolean secondary() {
		return axes.length > 2 && owner.isShowLabels();
	}

	/** Fits the ranges, lays the axes out in plot and returns the data area (chart units). */
	public final Rectangle layout(Graphics g, Rectangle plot, double zoom) {
		// Chart type 2 swaps the axes: categories run down the left side and values run left to
		// right.
		boolean horizontal = owner.getChartType() == 2;
		AxisScale x = axes[0], y = axes[1];
		x.vertical = horizontal;
		y.vertical = !horizontal;
		x.category = !numericX();
		x.categories = owner.getLabels();
		// The extremes start inverted so that the first parsed value replaces both. If nothing
		// parses, low stays above high and fit falls back to 0..1.
		double[] low = {Double.MAX_VALUE, Double.MAX_VALUE};
		double[] high = {-Double.MAX_VALUE, -Double.MAX_VALUE};
		Graph[] renderers = owner.getElementRenderers();
		for (int r = 0; r < renderers.length; r++) {
			if (renderers[r] == null || renderers[r].getValues() == null) {
				continue;
			}
			// The first renderer always feeds the value axis. Later renderers feed the secondary
			// axis only while it is shown; otherwise they share slot 0.
			int k = (r > 0 && secondary()) ? 1 : 0;
			for (String[][] group : renderers[r].getValues()) {
				for (String[] series : group) {
					for (String v : series) {
						// Null and non-numeric cells parse to NaN and add nothing to the range.
						double d = parse(v);
						if (!Double.isNaN(d)) {
							low[k] = Math.min(low[k], d);
							high[k] = Math.max(high[k], d);
						}
					}
				}
			}
		}
		if (owner.getChartType() == 10) {
			// a histogram class holds at most every value
			low[0] = 0;
			// This replaces the value range found above, so for type 10 the data's extremes are
			// not used.
			high[0] = owner.getLabels().length;
		}
		// The axes are fitted before the widths are measured, because labels(a) formats the fitted
		// ticks.
		y.fit(low[0], high[0]);
		if (secondary()) {
			axes[2].vertical = true;
			axes[2].fit(low[1], high[1]);
		}
		if (!x.category) {
			double lx = Double.MAX_VALUE, hx = -Double.MAX_VALUE;
			for (String v : owner.getLabels()) {
				double d = parse(v);
				if (!Double.isNaN(d)) {
					lx = Math.min(lx, d);
					hx = Math.max(hx, d);
				}
			}
			x.fit(lx, hx);
		}
		int left = 0, right = 0, bottom = 0;
		AxisScale vAxis = horizontal ? x : y, hAxis = horizontal ? y : x;
		// Every axis is measured, including axes 2 and 3 when they are not shown.
		for (AxisScale a : axes) {
			g.setFont(a.font());
			FontMetrics fm = g.getFontMetrics();
			a.textHeight = fm.getHeight();
			int w = 0;
			String[] texts = a.category ? a.categories : labels(a);
			for (String s : texts) {
				w = Math.max(w, fm.stringWidth(s == null ? "" : s));
			}
			// For example, a widest label of 30 with fontSize 10 (margin 7) and textHeight 13 with
			// a title gives 30 + 7 + 13 = 50.
			a.labelWidth = (a.isVisible() ? w + a.getMargin() : 0) + (a.getTitle().equals("") ? 0 : a.textHeight);
		}
		left = vAxis.getLabelWidth() + 2;
		// The bottom reserves one text line for the tick labels and another for the title.
		bottom = hAxis.getMargin() + (hAxis.isVisible() ? hAxis.textHeight : 0)
				+ (hAxis.getTitle().equals("") ? 0 : hAxis.textHeight) + 2;
		if (secondary()) {
			right = axes[2].getLabelWidth() + 2;
		}
		// Half a line above keeps the top tick label, centred on its tick, inside the plot.
		int top = vAxis.textHeight / 2;
		// bars with depth (mode 3) stand in a box with a row 12 units deep for each series
		depth = (renderers[0].getMode() == 3 && axes.length > 3)
				? Math.min(Math.min(plot.width, plot.height) / 4, 12 * owner.getValueLabels().length) : 0;
		// The depth is at most a quarter of the shorter plot side and comes off both the width and
		// the height. A 400 by 200 plot with 5 series gives min(50, 60) = 50. Math.max keeps each
		// side at least 1.
		area = new Rectangle(plot.x + left, plot.y + top + depth, Math.max(1, plot.width - left - right - depth),
				Math.max(1, plot.height - top - bottom - depth));
		x.length = horizontal ? area.height : area.width;
		y.length = horizontal ? area.width : area.height;
		// origin is set only with depth, so getBaseline returns chart units for bars with depth
		// and area-relative pixels otherwise.
		y.origin = depth > 0 ? area.y : 0;
		if (secondary()) {
			axes[2].length = area.height;
		}
		// The box corners live on the value axis, where Geometry reads them back. With depth 0 the
		// back corners coincide with the front ones.
		Point2D.Double[] p = y.points;
		int x0 = area.x, y0 = area.y, w = area.width, h = area.height, d = depth;
		p[0] = new Point2D.Double(x0, y0);
		p[1] = new Point2D.Double(x0, y0 + h);
		p[2] = new Point2D.Double(x0 + d, y0 - d);
		p[3] = new Point2D.Double(x0 + d, y0 + h - d);
		p[4] = new Point2D.Double(x0 + w + d, y0 - d);
		p[5] = new Point2D.Double(x0 + w + d, y0 + h - d);
		p[6] = new Point2D.Double(x0 + w, y0 + h);
		p[7] = new Point2D.Double(x0 + w, y0);
		// The caller gets a copy, so changing it leaves area unchanged.
		return new Rectangle(area);
	}

	private static String[] labels(AxisScale a) {
		double[] t = a.ticks();
		String[] s = new String[t.length];
		for (int i = 0; i < t.length; i++) {
			s[i] = a.label(t[i]);
		}
		return s;
	}

	private static double parse(String v) {
		try {
			return v == null ? Double.NaN : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** The axis lines, ticks, tick labels and titles of the x and value axes. */
	public final void draw(Graphics g, int offsetX, int offsetY, double zoom) {
		drawMarks(g, offsetX, offsetY, zoom);
		drawLabels(g, offsetX, offsetY, zoom);
	}

	/** The axis titles. */
	public final void drawLabels(Graphics g, int offsetX, int offsetY, double zoom) {
		// Only axes 0 and 1 get titles here; drawOverlay draws the secondary title.
		for (int i = 0; i < 2; i++) {
			axes[i].drawTitle(g, area.x, area.y, area.width, area.height, true, offsetX, offsetY, zoom);
		}
	}

	/** The axis lines with their ticks and tick labels, over whatever was drawn before. */
	public final void drawMarks(Graphics g, int offsetX, int offsetY, double zoom) {
		boolean horizontal = owner.getChartType() == 2;
		AxisScale x = axes[0], y = axes[1];
		// Without the type 2 swap, the x axis line runs along the bottom edge of the data area.
		x.draw(g, area.x, horizontal ? area.y : area.y + area.height, true, offsetX, offsetY, zoom);
		y.draw(g, area.x, horizontal ? area.y + area.height : area.y, true, offsetX, offsetY, zoom);
	}

	/** The secondary value axis on the right of the data area. */
	public final void drawOverlay(Graphics g, int offsetX, int offsetY, double zoom) {
		if (!secondary()) {
			return;
		}
		axes[2].draw(g, area.x + area.width, area.y, false, offsetX, offsetY, zoom);
		axes[2].drawTitle(g, area.x, area.y, area.width, area.height, false, offsetX, offsetY, zoom);
	}

	@Override
	public final Object clone() {
		try {
			// The axes and area are copied; owner stays shared with the original.
			AxisList copy = (AxisList) super.clone();
			copy.axes = new AxisScale[axes.length];
			for (int i = 0; i < axes.length; i++) {
				copy.axes[i] = (AxisScale) axes[i].clone();
			}
			copy.area = new Rectangle(area);
			return copy;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Only the axes are compared, in order. Because this takes an AxisList, it overloads rather
	 * than overrides Object.equals.
	 */
	public final boolean equals(AxisList that) {
		if (axes.length != that.axes.length) {
			return false;
		}
		for (int i = 0; i < axes.length; i++) {
			if (!axes[i].equals(that.axes[i])) {
				return false;
			}
		}
		return true;
	}
}
