/*
 * Draws each reference line whose value lies within the value axis (scale 1) range across the
 * owner's bounds, with its label right-aligned just above the line. The axis must already be laid
 * out, because the pixel comes from its current range and length. Clone copies only the field
 * references, so a copy shares the items array with this list.
 */
package chart3;

import java.awt.Graphics;
import java.awt.Rectangle;
import render.ShapeDrawer;
import render.TextUtil;

/**
 * The horizontal reference lines of a chart, drawn across the data area at their values with
 * their labels at the right end.
 */
public class HLineList implements Cloneable {

	private ChartItem owner;
	private HLineItem[] items;

	public HLineList(ChartItem owner, HLineItem[] items) {
		this.owner = owner;
		this.items = items;
	}

	public final HLineItem[] getItems() { return items; }

	public final void setOwner(ChartItem owner) {
		this.owner = owner;
	}

	public final void draw(Graphics g, int offsetX, int offsetY, double zoom) {
		Rectangle r = owner.getBounds();
		AxisScale value = owner.getAxisRenderer().getScale(1);
		for (HLineItem item : items) {
			// The range test is inclusive, so a line at exactly min or max is still drawn, while a
			// value outside the range is skipped rather than drawn beyond the data area.
			if (item.value < value.getMin() || item.value > value.getMax()) {
				continue;
			}
			int y = r.y + value.toPixel(item.value);
			g.setColor(item.color);
			ShapeDrawer.drawLine(g, r.x, y, r.x + r.width, y, item.width, item.style, offsetX, offsetY, zoom);
			// The width is measured with whatever font the graphics context already holds. The
			// label's right end meets the line's right end, and its baseline sits 2 units above
			// the line.
			int w = g.getFontMetrics().stringWidth(item.label);
			TextUtil.drawText(g, item.label, r.x + r.width - w, y - 2, offsetX, offsetY, zoom);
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

	/**
	 * Items are compared pairwise in order, so the same lines in another order count as different.
	 */
	public final boolean equals(HLineList that) {
		if (items.length != that.items.length) {
			return false;
		}
		for (int i = 0; i < items.length; i++) {
			HLineItem a = items[i], b = that.items[i];
			if (a.value != b.value || a.width != b.width || a.style != b.style || !a.color.equals(b.color)
					|| !a.label.equals(b.label)) {
				return false;
			}
		}
		return true;
	}
}
