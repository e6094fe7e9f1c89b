package UI;

import chart3.AxisScale;
import chart3.ChartItem;
import chart3.TextFormat;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Draws each point as a bubble whose radius grows linearly with its aux value. The bubble with the
 * largest aux value is drawn last in a separate emphasis color.
 */
public class BubbleChart
    extends Graph {

  int labelBounds[][][], colorOrder[] = {
      2, 4, 7, 6, 5, 3};

  String labels[][];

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
  public BubbleChart(int chartMode, int minValue, int maxValue,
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
   * Draws the chart.
   * @param gfx Graphics object.
   * @param left int left Pixel position of the drawing area.
   * @param top int top Pixel position of the drawing area.
   * @param zoomRatio double ratio to control zooming of the drawing.
   */
  @Override
  public final void draw(Graphics gfx, int left, int top, double zoomRatio) {

    int x, y, lastX = -1, lastY = -1;
    boolean visible = true;
    Rectangle bounds;
    AxisScale axisScaleX, axisScaleY;
    bounds = data.getBounds();
    boundsX = bounds.x;
    boundsY = bounds.y;
    boundsWidth = bounds.width;
    boundsHeight = bounds.height;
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
    // change this variable to get more/less white space at the sides
    // of the chart.
    double radiusLimit = 0.7; // Bubble radius limit.
    // calculate min and max radius for bubbles.
    double minRadius = 4.0;
    // This is the radius range above minRadius. For a height of 400 and zoom 1, it is 400 / 4 *
    // 0.7 - 4 = 66. Radii then run from 4 up to 70 at the maximum aux value.
    double radiusDelta = ( ( (data.getBounds().height *
                              zoomRatio) / 4.0) * radiusLimit) - minRadius;
    double minValue = Double.MAX_VALUE;
    double value = 0;
    // determine min and max value
    double maxValue = 0.0, tmpX = 0.0, tmpY = 0.0, tmpRadius = 0.0;
    boolean inside = false;
    // The maximum is taken over every layer and series in auxCopy, not only those drawn. This scan
    // skips an entry that is not a number, leaving it out of the range.
    for (int j = 0; j < auxCopy.length; j++) {
      for (int k = 0; k < auxCopy[j].length; k++) {
        for (x = 0; x < auxCopy[j][k].length; x++) {
          if (auxCopy[j][k][x] != null && !auxCopy[j][k][x].equals("")) {
            try {
              double auxValue = Double.valueOf(auxCopy[j][k][x]).doubleValue();
              minValue = Math.min(minValue, auxValue);
              maxValue = Math.max(maxValue, auxValue);
            }
            catch (NumberFormatException e) {
              // Not a number; left out of the range.
            }
          }
        }
      }
    }

    // For all the series.
    for (int j = 0; j < this.seriesCount; j++) {
      gfx.setColor(new Color(colors[j % 30]));
      // If selection mode is on then leave the current selected series.
      if (selectionMode && activeIndex == j && this.expanded) {
        continue;
      }
      // No previous point in this series yet.
      lastX = lastY = -1;

      // Start count of points in the series.
      for (int point = 0; point < pointCount; point++) {
        // Draw the value only if we have both X and Y
        // Value and they are not empty.
        if (values[0][j][point] == null ||
            rawValues[0][j][point] == null ||
            values[0][j][point].trim().equals("")
            || rawValues[0][j][point].trim().equals("")) {
          if (data.isShowValues()) {
            labels[j][point] = null;
          } // If showValues is set.
        }
        else {
          try {

            // A parse failure here is caught below and skips only this point.
            double xValue = Double.valueOf(xValues[point]);
            double yValue = Double.valueOf(values[0][j][point]);

            // If the current point x or y value lies out side the
            // min,max range of the
            // axis then discard this point.
            if (axisScaleX.getMin() > xValue || axisScaleX.getMax() < xValue
                ||
                axisScaleY.getMin() > yValue || axisScaleY.getMax() < yValue) {
              // Points outside either axis get no tooltip, label or bubble, and their label stays
              // empty.
              continue;
            }

            // Find the scaled x position of x on the axis
            // like x of p1,0
            x = boundsX + axisScaleX.toPixel(xValue);
            // Find the scaled y position of y on the axis
            // like y of 0, p1
            y = boundsY + axisScaleY.toPixel(yValue);

            // Initialize the tooltips.
            if (this.expanded) {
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
            labelBounds[j][point][0] = x - 5;
            labelBounds[j][point][1] = y + 5;
            if (data.isShowValues()) {
              String label = "(" + xValues[point] + "," + values[0][j][point] + ")";
              try {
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

            // The bubble at the maximum is held back and drawn at the end. If several points share
            // the maximum, each earlier one is drawn in the emphasis color when the next is met. An
            // empty aux entry throws here, so that point gets its tooltip but no bubble.
            if (Double.valueOf(auxCopy[0][j][point]).doubleValue() == maxValue) {
              if (inside) {
                Color seriesColor = gfx.getColor();
                gfx.setColor(black);
                render.ShapeDrawer.drawBubble(gfx, (int) tmpX, (int) tmpY, (int) tmpRadius,
                                                lineWidth, lineStyle, null, true, zoomRatio);
                gfx.setColor(seriesColor);
              }
              inside = true;
              // Unlike x and y, these positions already include zoom and offset. With left 10, x
              // 100 and zoom 1.5, the result is 160.
              tmpX = left + (x * zoomRatio);
              tmpY = top + (y * zoomRatio);
              tmpRadius =
                  (Double.valueOf(auxCopy[0][j][point]) /
                   maxValue) *
                  radiusDelta + minRadius;
            }
            else {
              // The radius is truncated. For aux at half the maximum and a delta of 66, the radius
              // is 0.5 * 66 + 4 = 37.
              render.ShapeDrawer.drawBubble(gfx,
                                              (int) (left + (x * zoomRatio)),
                                              (int) (top + (y * zoomRatio)),
                                              (int) ( (Double.valueOf(
                  auxCopy[
                  0][j][point]) / maxValue) * radiusDelta +
                  minRadius),
                                              lineWidth, lineStyle, null, false,
                                              zoomRatio);
            }

            lastX = x;
            lastY = y;
          }
          catch (Exception e) {
            visible = false;
          }
        }
      }
    }

    // draw the maximum value bubble after the others...
    // so it can be black colored to emphasize it...
    if (inside) {
      // Drawn after every series, so the emphasized bubble stays on top.
      gfx.setColor(black);
      render.ShapeDrawer.drawBubble(gfx, (int) tmpX,
                                      (int) tmpY,
                                      (int) tmpRadius, lineWidth, lineStyle, null,
                                      true, zoomRatio);
    }
  }

  /**
   * Defaults to black until setBlack replaces it.
   */
  private Color black = Color.black;

  /**
   * set the color to use with the item with the biggest value.
   */
  public final void setBlack(Color color) {
    black = color;
  }

}
