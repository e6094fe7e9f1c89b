package chart3;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import render.ShapeDrawer;

/**
 * The plot background and the grid lines at the value axis ticks; drawStacked adds the back and
 * floor walls of a chart drawn with depth.
 */
public class Geometry implements Cloneable {

	private ChartItem owner;
	private Color background;
	private Color gridColor;
	private int gridWidth;
	private int gridStyle;

	public Geometry(ChartItem owner, Color background, Color gridColor, int gridWidth, int gridStyle) {
		this.owner = owner;
		this.background = background;
		this.gridColor = gridColor;
		this.gridWidth = gridWidth;
		this.gridStyle = gridStyle;
	}

	public final void setOwner(ChartItem owner) {
		this.owner = owner;
	}

	public final Color getBackground() { return background; }
	public final Color getGridColor() { return gridColor; }
	public final int getGridWidth() { return gridWidth; }
	public final int getGridStyle() { return gridStyle; }

	/**
	 * Background and grid of the data area; chart type 2 has vertical grid lines, and bars with
	 * depth (mode 3) have theirs on the back face of their box.
	 */
	public final void draw(Graphics g, int offsetX, int offsetY, double zoom, int chartType, int mode) {
		// This is a copy, so translate leaves the owner's bounds alone.
		Rectangle r = new Rectangle(owner.getBounds());
		if (mode == 3) {
			// The depth is corner 3's x minus the bounds' x. For example, bounds at x 50 with the
			// corner at 62 give 12, and the face moves 12 right and 12 up onto the back of the
			// box.
			int d = (int) (owner.getAxisRenderer().getScale(1).getPoints()[3].x - r.x);
			r.translate(d, -d);
		}
		if (background != null) {
			g.setColor(background);
			ShapeDrawer.fillBox(g, r.x, r.y, r.width, r.height, offsetX, offsetY, zoom);
		}
		if (!owner.isShowGrid()) {
			return;
		}
		AxisScale value = owner.getAxisRenderer().getScale(1);
		g.setColor(gridColor);
		for (double t : value.ticks()) {
			// Pixels count from the top of the data area, or from its left for type 2.
			int p = value.toPixel(t);
			if (chartType == 2) {
				ShapeDrawer.drawLine(g, r.x + p, r.y, r.x + p, r.y + r.height, gridWidth, gridStyle, offsetX, offsetY, zoom);
			} else {
				ShapeDrawer.drawLine(g, r.x, r.y + p, r.x + r.width, r.y + p, gridWidth, gridStyle, offsetX, offsetY, zoom);
			}
		}
	}

	/** As draw, with a back wall and a floor depth units deep behind the data area. */
	public final void drawStacked(Graphics g, int offsetX, int offsetY, double zoom, int depth, int chartType) {
		Rectangle r = owner.getBounds();
		// The walls are a shade darker than the background, or light grey when there is none.
		Color wall = background != null ? background.darker() : Color.lightGray;
		g.setColor(wall);
		// This is the floor, from the front bottom edge back to the rear.
		ShapeDrawer.drawPolygon(g, new int[] {r.x, r.x + depth, r.x + r.width + depth, r.x + r.width},
				new int[] {r.y + r.height, r.y + r.height - depth, r.y + r.height - depth, r.y + r.height},
				1, 1, offsetX, offsetY, zoom, 0);
		// This is the left wall.
		ShapeDrawer.drawPolygon(g, new int[] {r.x, r.x + depth, r.x + depth, r.x},
				new int[] {r.y, r.y - depth, r.y + r.height - depth, r.y + r.height}, 1, 1, offsetX, offsetY, zoom, 0);
		// Mode 0 keeps the background and grid on the front rectangle, unshifted.
		draw(g, offsetX, offsetY, zoom, chartType, 0);
	}

	@Override
	public final Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public final boolean equals(Geometry that) {
		// owner is not compared.
		return gridWidth == that.gridWidth && gridStyle == that.gridStyle
				&& (background == null ? that.background == null : background.equals(that.background))
				&& (gridColor == null ? that.gridColor == null : gridColor.equals(that.gridColor));
	}
}
