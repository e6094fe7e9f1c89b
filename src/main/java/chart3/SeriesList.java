/*
 * Draws the data table rows stacked at the bottom of the chart box, each one text line high. Every
 * draw rebuilds rows, which records each row's CellBounds. An item whose series index is past the
 * series names is skipped and leaves a null entry in rows.
 */
package chart3;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import render.ShapeDrawer;
import render.TextUtil;

/**
 * The data table of a chart: one row for each item, at the bottom of the chart box, with the
 * series name left of the data area and each category's value under its category.
 */
public class SeriesList implements Cloneable {

	private ChartItem owner;
	private SeriesItem[] items;
	private CellBounds[] rows = new CellBounds[0];

	public SeriesList(ChartItem owner, SeriesItem[] items) {
		this.owner = owner;
		this.items = items;
	}

	public final void setOwner(ChartItem owner) {
		this.owner = owner;
	}

	public final SeriesItem[] getItems() {
		return items;
	}

	public final void draw(Graphics g, int offsetX, int offsetY, double zoom) {
		String[] names = owner.getValueLabels();
		String[] labels = owner.getLabels();
		String[][][] data = owner.getCellData();
		Rectangle r = owner.getBounds();
		FontMetrics fm = g.getFontMetrics();
		int h = fm.getHeight();
		rows = new CellBounds[items.length];
		for (int i = 0; i < items.length; i++) {
			SeriesItem item = items[i];
			if (item.series >= names.length) {
				continue;
			}
			// The last item sits on the box bottom and earlier ones stack above it. With 3 items,
			// a line height of 12 and a box height of 200, the rows start at 164, 176 and 188.
			rows[i] = new CellBounds(this, owner.getBoxHeight() - (items.length - i) * h, r.width, h);
			g.setColor(item.color);
			ShapeDrawer.drawRect(g, r.x, rows[i].y, rows[i].width, rows[i].height, offsetX, offsetY, zoom);
			// The series name starts at chart x 2, left of the data area, and the row's values
			// follow under the categories.
			TextUtil.drawText(g, names[item.series], 2, rows[i].y + fm.getAscent(), offsetX, offsetY, zoom);
			for (int c = 0; c < labels.length; c++) {
				// Only group 0 of the cell data is shown, and a missing cell prints as empty text.
				String v = data[0][item.series][c] == null ? "" : data[0][item.series][c];
				// The text is centred in its category's slot. With a width of 300, 4 categories
				// and c = 1, the centre is round(300 * 1.5 / 4) = round(112.5) = 113, less half
				// the text width.
				int cx = r.x + (int) Math.round(r.width * (c + 0.5) / labels.length) - fm.stringWidth(v) / 2;
				TextUtil.drawText(g, v, cx, rows[i].y + fm.getAscent(), offsetX, offsetY, zoom);
			}
		}
	}

	@Override
	public final Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public final boolean equals(SeriesList that) {
		if (items.length != that.items.length) {
			return false;
		}
		for (int i = 0; i < items.length; i++) {
			// Items must match in order, by series index and colour.
			if (items[i].series != that.items[i].series || !items[i].color.equals(that.items[i].color)) {
				return false;
			}
		}
		return true;
	}
}
