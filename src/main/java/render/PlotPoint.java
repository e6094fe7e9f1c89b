package render;

/**
 * A chart-unit point of an editable line series.
 */
public class PlotPoint {
	public int x;
	public int y;

	public PlotPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
