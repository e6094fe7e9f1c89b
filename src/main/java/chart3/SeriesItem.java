package chart3;

import java.awt.Color;

/**
 * One row of a chart's data table: the series it shows and the row's text colour.
 */
public class SeriesItem {
	/**
	 * The series index must be within the owner's valueLabels, or SeriesList skips the row.
	 */
	final int series;
	final Color color;

	public SeriesItem(int series, Color color) {
		this.series = series;
		this.color = color;
	}

	public final int getSeries() { return series; }
	public final Color getColor() { return color; }
}
