package chart3;

import java.awt.Color;

/**
 * One horizontal reference line: the value it marks on the value axis, its style and its label.
 */
public class HLineItem {
	final double value;
	final Color color;
	final int width;
	final int style;
	final String label;

	public HLineItem(double value, Color color, int width, int style, String label) {
		this.value = value;
		this.color = color;
		this.width = width;
		this.style = style;
		// A null label becomes "", so HLineList can measure and compare it without a null test.
		this.label = label == null ? "" : label;
	}

	public final double getValue() { return value; }
	public final Color getColor() { return color; }
	public final int getWidth() { return width; }
	public final int getStyle() { return style; }
	public final String getLabel() { return label; }
}
