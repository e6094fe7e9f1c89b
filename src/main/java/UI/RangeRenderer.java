package UI;

import chart3.AxisScale;
import chart3.ChartItem;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import render.LinearScale;
import render.ShapeDrawer;

/**
 * Chart type 13: the Weibull cumulative distribution (unreliability) of each series for shape min
 * and scale max, sampled over the x axis in about 100 steps. The texts are the report
 * expressions that ChartItem evaluates into min and max.
 */
public class RangeRenderer extends Graph {

    /**
     * draw reads only the evaluated min and max, never these texts.
     */
    String minText;
    String maxText;
    double min;
    double max;

    public RangeRenderer(int type, int mode, int marginX, int marginY, int lineWidth, int lineStyle,
                         int pointSize, int defaultColor, int pointStyle, boolean valueMode,
                         boolean showGrid, boolean stacked, ChartItem data) {
        super(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor,
              pointStyle, valueMode, showGrid, stacked, data);
    }

    public final void setMinText(String text) { this.minText = text; }
    public final String getMinText() { return this.minText; }
    public final void setMaxText(String text) { this.maxText = text; }
    public final String getMaxText() { return this.maxText; }
    public final void setMin(double min) { this.min = min; }
    public final void setMax(double max) { this.max = max; }

    @Override
    public final void draw(Graphics g, int offsetX, int offsetY, double zoom) {
        // Kind 2 of LinearScale.evaluate, with min as the first parameter and max as the second.
        drawCurve(this, g, 2, min, max, offsetX, offsetY, zoom);
    }

    /** Draws LinearScale.evaluate(kind, x, a, b) over the x axis in about 100 steps. */
    static void drawCurve(Graph graph, Graphics g, int kind, double a, double b, int offsetX, int offsetY, double zoom) {
        Rectangle r = graph.data.getBounds();
        AxisScale xScale = graph.data.getAxisRenderer().getScale(0);
        AxisScale yScale = graph.data.getAxisRenderer().getScale(1);
        // The curve is drawn once, in the colour of series 0, however many series there are.
        g.setColor(new Color(graph.colors[0]));
        int lastX = -1, lastY = -1;
        // Example: an axis span of 100 gives step 1 and about 101 samples, as far as
        // floating-point rounding allows. An empty axis uses step 1, so the loop runs once; when
        // max is below min it does not run at all.
        double step = xScale.getMax() > xScale.getMin() ? (xScale.getMax() - xScale.getMin()) / 100 : 1;
        for (double x = xScale.getMin(); x <= xScale.getMax(); x += step) {
            int px = r.x + xScale.toPixel(x);
            int py = r.y + yScale.toPixel(LinearScale.evaluate(kind, x, a, b));
            // The first sample has no previous point, so it only sets the start of the first
            // segment.
            if (lastX != -1) {
                ShapeDrawer.drawLine(g, lastX, lastY, px, py, graph.lineWidth, graph.lineStyle, offsetX, offsetY, zoom);
            }
            lastX = px;
            lastY = py;
        }
    }
}
