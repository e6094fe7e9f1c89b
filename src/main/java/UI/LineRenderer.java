/*
 * Draws a function curve over the chart's plot bounds. It samples x from minX to maxX, maps each x
 * through LinearScale.valueAt with minY and maxY, and converts the result to pixels with axis
 * scale 1 while axis scale 0 gives the x pixel. The range setters must be called before draw,
 * which reads those fields. draw also resets the points and labels arrays and sizes the title
 * renderer's label store.
 */
package UI;

import chart3.AxisScale;
import chart3.ChartItem;
import render.LinearScale;
import render.ShapeDrawer;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class LineRenderer extends Graph {
    /**
     * Holds an x/y pair per series and point, reset to zeros on each draw.
     */
    int[][][] points;
    String[][] labels;
    int[] seriesOrder = {2, 4, 7, 6, 5, 3};
    String title2;
    String subtitle2;
    /**
     * These range fields are set through the setters and bound the sampling in draw.
     */
    double minY;
    double maxY;
    double minX;
    double maxX;

    public LineRenderer(int seriesCount, int categoryCount, int groupCount, int mode, int barSize, int barGap, int alignment, int lineWidth, int lineStyle, boolean stacked, boolean symmetric, boolean allSeries, ChartItem chart) {
        super(seriesCount, categoryCount, groupCount, mode, barSize, barGap, alignment, lineWidth, lineStyle, stacked, symmetric, allSeries, chart);
    }

    public final void setTitle2(String title) {
        this.title2 = title;
    }

    public final String getTitle2() {
        return this.title2;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle2 = subtitle;
    }

    public final String getSubtitle() {
        return this.subtitle2;
    }

    public final void setMinY(double minY) {
        this.minY = minY;
    }

    public final double getMinY() {
        return this.minY;
    }

    public final void setMaxY(double maxY) {
        this.maxY = maxY;
    }

    public final double getMaxY() {
        return this.maxY;
    }

    public final void setMinX(double minX) {
        this.minX = minX;
    }

    public final double getMinX() {
        return this.minX;
    }

    public final void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    /**
     * Draws one curve per series in that series' color, except the active series when both modes
     * match and the chart is expanded.
     */
    @Override
    public final void draw(Graphics graphics, int offsetX, int offsetY, double zoomFactor) {
        Rectangle bounds = this.data.getBounds();
        this.boundsX = bounds.x;
        this.boundsY = bounds.y;
        this.boundsWidth = bounds.width;
        this.boundsHeight = bounds.height;
        AxisScale axis = this.data.getAxisRenderer().getScale(0);
        AxisScale axis2 = this.data.getAxisRenderer().getScale(1);
        this.points = new int[this.seriesCount][this.pointCount][2];
        this.labels = new String[this.seriesCount][this.pointCount];
        for (int series = 0; series < this.seriesCount; series++) {
            for (int category = 0; category < this.pointCount; category++) {
                this.labels[series][category] = "";
                for (int k = 0; k < 2; k++) {
                    this.points[series][category][k] = 0;
                }
            }
        }
        boolean sameMode = this.modeA == this.modeB;
        if (this.expanded) {
            this.data.getTitleRenderer().allocateLabels(this.pointCount * this.seriesCount);
        } else {
            this.data.getTitleRenderer().allocateSecondaryLabels(this.pointCount * this.seriesCount);
        }
        for (int series = 0; series < this.seriesCount; series++) {
            graphics.setColor(new Color(this.colors[series % 30]));
            // A series is skipped only when both modes match, it is the active series and all
            // series are shown.
            if (!sameMode || this.activeIndex != series || !this.expanded) {
                int lastX = -1;
                int lastY = -1;
                // at least one unit per step so that narrow ranges still terminate
                int step = Math.max(1, (int) (this.maxX - this.minX) / 100);
                // For example, minX 0 and maxX 450 give step 4 and samples 0, 4, ..., 448;
                // fractional bounds are truncated.
                for (int value = (int) this.minX; value <= (int) this.maxX; value += step) {
                    int pointX = this.boundsX + axis.toPixel((double) value);
                    // The y coordinate depends only on the sampled x, minY and maxY, so every
                    // drawn series traces the same points in its own color.
                    int pointY = this.boundsY + axis2.toPixel(LinearScale.valueAt(value, this.minY, this.maxY));
                    // The first sample starts the segment at itself, giving a zero-length first
                    // line; each later sample draws from the previous one.
                    if (value == (int) this.minX) {
                        lastX = pointX;
                        lastY = pointY;
                    }
                    ShapeDrawer.drawLine(graphics, lastX, lastY, pointX, pointY, this.lineWidth, this.lineStyle, offsetX, offsetY, zoomFactor);
                    if (lastX != -1 && lastY != -1) {
                        lastX = pointX;
                        lastY = pointY;
                    } else {
                        lastX = pointX;
                        lastY = pointY;
                    }
                }
            }
        }
    }
}
