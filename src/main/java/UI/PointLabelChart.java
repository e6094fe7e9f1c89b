package UI;

import chart3.AxisScale;
import chart3.ChartItem;
import chart3.TextFormat;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Plots each series as markers at its (x, y) points. It also registers a tooltip and, when values
 * are shown, a formatted label for every plotted point.
 */
public class PointLabelChart
    extends Graph {

  int labelBounds[][][];

  String labels[][];

  int xScaleMode = 1; // 1 scales the X values before plotting.

  int fitMode = 0;

  /**
   * Constructor with 13 parameters
   * @param chartMode int
   * @param minValue int
   * @param maxValue int
   * @param lineWidth int
   * @param lineStyle int
   * @param pointSize int
   * @param insetLeft int
   * @param insetTop int
   * @param insetRight int
   * @param flag11 boolean
   * @param flag2 boolean
   * @param flag3 boolean
   * @param chartItem ChartItem
   */
  public PointLabelChart(int chartMode, int minValue, int maxValue,
                         int lineWidth, int lineStyle,
                         int pointSize, int insetLeft, int insetTop,
                         int insetRight,
                         boolean flag11, boolean flag2,
                         boolean flag3, ChartItem chartItem) {
    super(chartMode, minValue, maxValue, lineWidth, lineStyle,
          pointSize, insetLeft, insetTop, insetRight,
          flag11, flag2, flag3, chartItem);
  }

  /**
   * Sets xScaleMode
   * @param xScaleMode int
   */
  public final void setXScaleMode(int xScaleMode) {
    this.xScaleMode = xScaleMode;
  }

  /**
   * Gets xScaleMode
   */
  public final int getXScaleMode() {
    return xScaleMode;
  }

  /**
   * Sets fitMode
   * @param fitMode int
   */
  public final void setFitMode(int fitMode) {
    this.fitMode = fitMode;
  }

  /**
   * Gets fitMode
   */
  public final int getFitMode() {
    return fitMode;
  }

  /**
   * Draws the chart.
   * @param gfx Graphics object.
   * @param left int left Pixel position of the drawing area.
   * @param top int top Pixel position of the drawing area.
   * @param zoomRatio double ratio to control zooming of the drawing.
   */
  @Override
  public final void draw(Graphics gfx, int left, int top, double zoomRatio) {

    int x, y, lastX = -1, lastY = -1, radius = 1;
    boolean visible = true;
    Rectangle bounds;
    AxisScale axisScaleX, axisScaleY;
    bounds = data.getBounds();
    boundsX = bounds.x;
    boundsY = bounds.y;
    boundsWidth = bounds.width;
    boundsHeight = bounds.height;
    // The marker radius comes from the right margin only when the total size is 3. Otherwise it
    // stays 1.
    if (data.getTotalSize() == 3) {
      radius = data.getRightMargin();
    }
    axisScaleX = data.getAxisRenderer().getScale(0);
    axisScaleY = data.getAxisRenderer().getScale(1);
    labelBounds = new int[this.seriesCount][pointCount][2];
    labels = new String[this.seriesCount][pointCount];

    // Initialize labels to dummy values.
    for (int i = 0; i < this.seriesCount; i++) {
      for (int j = 0; j < pointCount; j++) {
        labels[i][j] = "";
        for (int k = 0; k < 2; k++) {
          labelBounds[i][j][k] = 0;
        }
      }
    }

    boolean selectionMode = false;

    // check for a selection.
    if (this.modeA == this.modeB) {
      selectionMode = true;
    }
    // Set estimated number of labels
    if (this.expanded) {
      // Set tooltip label count.
      data.getTitleRenderer().allocateLabels(pointCount * this.seriesCount);
    }
    else {
      // Set label count.
      data.getTitleRenderer().allocateSecondaryLabels(pointCount * this.seriesCount);
    }
    for (int j = 0; j < this.seriesCount; j++) {
      gfx.setColor(new Color(colors[j % 30]));
      if (selectionMode && activeIndex == j && this.expanded) {
        continue;
      }
      // No previous point in this series yet.
      lastX = lastY = -1;

      for (int point = 0; point < pointCount; point++) {
        // Draw the value only if we have both X and Y
        // Value and they are not empty.
        if (values[0][j][point] == null ||
            rawValues[0][j][point] == null ||
            values[0][j][point].trim().equals("")
            || rawValues[0][j][point].trim().equals("")) {
          // A point missing X or Y is skipped but keeps lastX and lastY, so the next valid point
          // pairs with the previous valid one. Its label becomes null only when values are shown,
          // and otherwise stays empty.
          if (data.isShowValues()) {
            labels[j][point] = null;
          } // If showValues is set.
        }
        else {
          // A value that fails to parse drops just this point. The loop goes on with the next
          // point.
          try {
            if (xScaleMode == 1) {
              x = boundsX + axisScaleX.toPixel(render.LinearScale.scale(
                  Double.valueOf(xValues[point]).doubleValue()));
            }
            else {
              x = boundsX + axisScaleX.toPixel(Double.valueOf(xValues[point]).doubleValue());
            }
            y = boundsY + axisScaleY.toPixel(Double.valueOf(values[0][j][point]).doubleValue());

            // Initialize the tooltips.
            if (this.expanded) {
              // Expanded tooltips are keyed by the loop series j. Otherwise they use the data's
              // own series index.
              data.getTitleRenderer().addLabel(x, y, point, j, "(" + xValues[point] + "," +
                                                              values[0][j][point] + ")",
                                                 null, this.expanded);
            }
            else {
              data.getTitleRenderer().addSecondaryLabel(x, y, point, data.getInitialIndex(),
                                                 "(" + xValues[point] + "," +
                                                 values[0][j][point] + ")",
                                                 this.expanded);
            }
            // The label anchor sits 5 pixels left of and 5 pixels below the point. For a point at
            // (100, 40), the anchor is (95, 45).
            labelBounds[j][point][0] = x - 5;
            labelBounds[j][point][1] = y + 5;
            if (data.isShowValues()) {
              String label = "(" + xValues[point] + "," + values[0][j][point] + ")";
              try {
                // The formatter reads the series and point from these indices, so they must be set
                // first. If formatting throws, the plain "(x,y)" text is used.
                data.setFirstSeries(this.expanded);
                data.setFirstIndex(j);
                data.setThirdIndex(point);
                labels[j][point] = TextFormat.format(
                    TextFormat.formatForItem(data, label,
                                                     data.getUnitText(), "STRING"),
                    data.getTitleText());
              }
              catch (Exception e) {
                labels[j][point] = label;
              }
            }
            // Check if coming here first time. In that case lastX
            // and lastY shall be both -1 and hence really there is
            // no line drawn.
            if (lastX == -1 || lastY == -1) {
              lastX = x;
              lastY = y;
            }
            else {
              // Now draw the joining point.
              render.ShapeDrawer.drawPoint(gfx, lastX, lastY,
                                               this.getAlpha(),
                                               this.defaultColor, this.pointSize, radius,
                                               left, top, zoomRatio);

              lastX = x;
              lastY = y;
            }
          }
          catch (Exception e) {
            visible = false;
          }
        }
      }
      // Draw the last valid point of this series.
      if (lastX != -1 && lastY != -1) {
        render.ShapeDrawer.drawPoint(gfx, lastX, lastY, this.getAlpha(),
                                         this.defaultColor, this.pointSize, radius,
                                         left, top, zoomRatio);
      }
    }
  }
}
