/*
 * Draws a heat map in two passes. The first scans every non-empty value of value set 0 for the
 * extremes and stores them in min and max, which getMin and getMax then report. The second fills
 * one box per non-empty cell, with columns by x value and rows by series, coloured by getColor
 * against those extremes.
 */
package UI;

import chart3.ChartItem;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import render.ShapeDrawer;

/**
 * Chart type 18, the contour (heat) map: each cell of x (categories) and y (series) is filled in
 * the colour of its value on a blue to red scale of divisions steps between the smallest and
 * largest value.
 */
public class Scale extends Graph {

    boolean autoScale = true;
    boolean fixed = true;
    int divisions = 10;
    float min;
    float max;

    public Scale(int type, int mode, int marginX, int marginY, int lineWidth, int lineStyle,
                 int pointSize, int defaultColor, int pointStyle, boolean valueMode,
                 boolean showGrid, boolean stacked, ChartItem data) {
        super(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor,
              pointStyle, valueMode, showGrid, stacked, data);
    }

    public final boolean isAutoScale() { return autoScale; }
    public final void setAutoScale(boolean value) { autoScale = value; }
    public final boolean isFixed() { return fixed; }
    public final void setFixed(boolean value) { fixed = value; }
    public final int getDivisions() { return divisions; }
    public final void setDivisions(int value) { divisions = Math.max(1, value); }
    public final int getStepCount() { return divisions; }
    public final float getMin() { return min; }
    public final float getMax() { return max; }

    /** The colour of the step of value between min and max, from blue up to red. */
    public final Color getColor(float value, float min, float max) {
        // Position of the value within the range, from 0 to 1; when min equals max, every value
        // maps to 0, the blue end.
        float f = max == min ? 0 : (value - min) / (max - min);
        // The maximum gives f times divisions equal to divisions, which is clamped to the last
        // step.
        int step = Math.min(divisions - 1, (int) (f * divisions));
        // HSB hue 0.66 is blue and 0 is red; with 10 divisions, step 0 gives 0.66, step 4 about
        // 0.37 and step 9 gives 0.
        float hue = divisions == 1 ? 0.66f : 0.66f * (1 - (float) step / (divisions - 1));
        return Color.getHSBColor(hue, 0.9f, 0.9f);
    }

    @Override
    public final void draw(Graphics g, int offsetX, int offsetY, double zoom) {
        Rectangle r = data.getBounds();
        // Reset on every draw so the extremes reflect only the current values.
        min = Float.MAX_VALUE;
        max = -Float.MAX_VALUE;
        for (String[] series : values[0]) {
            for (String v : series) {
                if (v != null && !v.equals("")) {
                    min = Math.min(min, Float.parseFloat(v));
                    max = Math.max(max, Float.parseFloat(v));
                }
            }
        }
        int cols = xValues.length, rows = seriesNames.length;
        for (int s = 0; s < rows; s++) {
            for (int p = 0; p < cols; p++) {
                String v = values[0][s][p];
                if (v == null || v.equals("")) {
                    continue;
                }
                g.setColor(getColor(Float.parseFloat(v), min, max));
                int x1 = r.x + r.width * p / cols, x2 = r.x + r.width * (p + 1) / cols;
                // Series 0 sits in the bottom row: with 3 rows, s = 0 spans from two thirds of the
                // height below r.y down to the full height.
                int y1 = r.y + r.height * (rows - s - 1) / rows, y2 = r.y + r.height * (rows - s) / rows;
                ShapeDrawer.fillBox(g, x1, y1, x2 - x1, y2 - y1, offsetX, offsetY, zoom);
            }
        }
    }
}
