/*
 * Builds a histogram each time it draws: every non-empty value of series 0 is parsed and counted
 * into one of classes equal-width bins spanning the x scale. Each bin becomes a bar from the y
 * baseline up to the pixel of its count, in the first colour. Counts are rebuilt on every draw
 * from the inherited values; only the bin count set through setGroupCount is kept between calls.
 */
package UI;

import chart3.AxisScale;
import chart3.ChartItem;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import render.ShapeDrawer;

/**
 * Chart type 10, the histogram: the values of series 0 are counted into groupCount classes of
 * equal width between the x axis ends, and each class is drawn as a bar as high as its count.
 */
public class GroupRenderer extends Graph {

    int classes = 10;

    public GroupRenderer(int type, int mode, int marginX, int marginY, int lineWidth, int lineStyle,
                         int pointSize, int defaultColor, int pointStyle, boolean valueMode,
                         boolean showGrid, boolean stacked, ChartItem data) {
        super(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor,
              pointStyle, valueMode, showGrid, stacked, data);
    }

    public final void setGroupCount(int count) { this.classes = Math.max(1, count); }
    public final int getGroupCount() { return this.classes; }

    @Override
    public final void draw(Graphics g, int offsetX, int offsetY, double zoom) {
        Rectangle r = data.getBounds();
        AxisScale xScale = data.getAxisRenderer().getScale(0);
        AxisScale yScale = data.getAxisRenderer().getScale(1);
        // Bin width: an axis from 0 to 50 with 10 classes gives 5.
        double low = xScale.getMin(), width = (xScale.getMax() - low) / classes;
        int[] counts = new int[classes];
        for (String v : values[0][0]) {
            if (v == null || v.equals("")) {
                continue;
            }
            // A zero width, where min equals max, puts every value in bin 0; in the example, value
            // 23 gives 4.6, which truncates to bin 4.
            int k = width == 0 ? 0 : (int) ((Double.parseDouble(v) - low) / width);
            // Clamping sends values below the axis minimum to the first bin, and the maximum
            // itself, whose k equals classes, to the last.
            counts[Math.max(0, Math.min(classes - 1, k))]++;
        }
        g.setColor(new Color(colors[0]));
        int base = r.y + yScale.getBaseline();
        for (int k = 0; k < classes; k++) {
            int x1 = r.x + xScale.toPixel(low + k * width);
            int x2 = r.x + xScale.toPixel(low + (k + 1) * width);
            int top = r.y + yScale.toPixel(counts[k]);
            ShapeDrawer.drawBar(g, x1, top, x2 - x1, base - top, 0, 0, pointStyle, 0, getAlpha(), lineWidth,
                                lineStyle, true, true, offsetX, offsetY, zoom);
        }
    }
}
