package UI;

import chart3.AxisScale;
import chart3.ChartItem;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Plots one computed function per series over the range minX to maxX, joining successive samples
 * with line segments. The point data of the series is not used; the same curve is drawn in each
 * series color.
 */
public class FunctionChart
    extends Graph {

  /**
   * mode2 starts at 1, so coefA and coefB drive the curve until setMode(0) switches to the
   * alternative pair.
   */
  int labelBounds[][][], colorOrder[] = {
      2, 4, 7, 6, 5, 3}, mode2 = 1;
  String labels[][], xLabel, yLabel, title3, subtitle3;

  double coefA, coefB, minX, maxX, altCoefA, altCoefB;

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
  public FunctionChart(int chartMode, int minValue, int maxValue,
                       int lineWidth, int lineStyle, int pointSize,
                       int insetLeft, int insetTop, int insetRight,
                       boolean flag11,
                       boolean flag2, boolean flag3,
                       ChartItem chartItem) {
    super(chartMode, minValue, maxValue, lineWidth, lineStyle, pointSize, insetLeft,
          insetTop, insetRight, flag11, flag2, flag3, chartItem);
  }

  /**
   * Sets X label
   * @param xLabel String
   */
  public final void setXLabel(String xLabel) {
    this.xLabel = xLabel;
  }

  /**
   * Get X label
   */
  public final String getXLabel() {
    return xLabel;
  }

  /**
   * Sets Y label
   * @param yLabel String
   */
  public final void setYLabel(String yLabel) {
    this.yLabel = yLabel;
  }

  /**
   * Gets Y label
   */
  public final String getYLabel() {
    return yLabel;
  }

  /**
   * Sets coefficient A
   * @param coefA double
   */
  public final void setCoefA(double coefA) {
    this.coefA = coefA;
  }

  /**
   * Gets coefficient A
   */
  public final double getCoefA() {
    return coefA;
  }

  /**
   * Sets coefficient B
   * @param coefB double
   */
  public final void setCoefB(double coefB) {
    this.coefB = coefB;
  }

  /**
   * Gets coefficient B
   */
  public final double getCoefB() {
    return coefB;
  }

  /**
   * Sets minX
   * @param minX double
   */
  public final void setMinX(double minX) {
    this.minX = minX;
  }

  /**
   * Gets minX
   */
  public final double getMinX() {
    return minX;
  }

  /**
   * Sets maxX
   * @param maxX double
   */
  public final void setMaxX(double maxX) {
    this.maxX = maxX;
  }

  /**
   * Sets mode
   * @param mode2 int
   */
  public final void setMode(int mode2) {
    this.mode2 = mode2;
  }

  /**
   * Gets mode
   */
  public final int getMode2() {
    return mode2;
  }

  /**
   * Sets title3
   * @param title3 String
   */
  public final void setTitle3(String title3) {
    this.title3 = title3;
  }

  /**
   * Gets title3
   */
  public final String getTitle3() {
    return title3;
  }

  /**
   * Sets subtitle3
   * @param subtitle3 String
   */
  public final void setSubtitle(String subtitle3) {
    this.subtitle3 = subtitle3;
  }

  /**
   * Gets subtitle3
   */
  public final String getSubtitle() {
    return subtitle3;
  }

  /**
   * Sets the coefficient A for alternative mode
   * @param coefficientA double coefficient A.
   */
  public final void setAltCoefA(double coefficientA) {
    this.altCoefA = coefficientA;
  }

  /**
   * Gets the coefficient A for alternative mode
   * @return double coefficient A.
   */
  public final double getAltCoefA() {
    return altCoefA;
  }

  /**
   * Sets the coefficient B for alternative mode
   * @param coefficientB double coefficient B.
   */
  public final void setAltCoefB(double coefficientB) {
    this.altCoefB = coefficientB;
  }

  /**
   * Gets the coefficient B for alternative mode
   * @return double coefficient B.
   */
  public final double getAltCoefB() {
    return altCoefB;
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

    int xPixel, yPixel;
    Rectangle bounds;
    AxisScale axisScaleX, axisScaleY;
    bounds = data.getBounds();
    boundsX = bounds.x;
    boundsY = bounds.y;
    boundsWidth = bounds.width;
    boundsHeight = bounds.height;
    axisScaleX = data.getAxisRenderer().getScale(0);
    axisScaleY = data.getAxisRenderer().getScale(1);

    // Both arrays are rebuilt on every draw with seriesCount rows of pointCount entries. Each
    // labelBounds entry holds two ints.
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
      // Colors repeat every 30 series. The color is set before the skip test below.
      gfx.setColor(new Color(colors[j % 30]));
      // In expanded selection mode, the active series is left out of the plot.
      if (selectionMode && activeIndex == j && this.expanded) {
        continue;
      }
      // The sample step is the truncated range divided by 100, and never below 1. For minX 0 and
      // maxX 1000, step is 10, giving 101 samples. For a range of 50, step is 1, giving 51
      // samples. If maxX is below minX, no sample is drawn.
      int x, lastX = -1, lastY = -1;
      // Sample the range in about 100 steps, at least one unit per step.
      int step = Math.max(1, (int) (maxX - minX) / 100);
      // Start the function plot with minX.
      for (x = (int) minX; x <= (int) maxX; x += step) {
        xPixel = boundsX + axisScaleX.toPixel(x);

        // A mode of 0 evaluates with kind 0 and the alternative coefficients. Any other mode uses
        // kind 1 with coefA and coefB.
        if (mode2 == 0) {
          yPixel = boundsY +
              axisScaleY.toPixel(render.LinearScale.evaluate(0, x,
              this.altCoefA, this.altCoefB));
        }
        else {
          yPixel = boundsY +
              axisScaleY.toPixel(render.LinearScale.evaluate(1, x,
              this.coefA, this.coefB));
        }
        // This holds only on the first sample, because x grows by at least 1 each step. The first
        // segment therefore has zero length and starts the curve at its first point.
        if (x == (int) minX) {
          lastX = xPixel;
          lastY = yPixel;
        }
        // Plot the function segment.
        render.ShapeDrawer.drawLine(gfx, lastX, lastY,
                                             xPixel, yPixel, lineWidth,
                                             lineStyle, left, top, zoomRatio);
        // In both branches the current sample becomes the start of the next segment.
        if (lastX == -1 || lastY == -1) {
          lastX = xPixel;
          lastY = yPixel;
        }
        else {
          lastX = xPixel;
          lastY = yPixel;
        }
      }
    }
  }
}
