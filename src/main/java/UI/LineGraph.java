/*
 * Draws line series from group 0 of the prepared values onto the item's bounds, mapping each x
 * label and value through the item's two axis scales. Along the way it records each point's pixel
 * position and tooltip text in pointBounds and tooltips. It also hands label positions to the
 * item's title renderer: the first draw adds them, later draws move the stored ones in order. A
 * least-squares trend line can follow. drawTooltips later turns the stored positions into hover
 * areas, so update must run before draw and draw before drawTooltips.
 */
package UI;

import app.expr.Evaluator;
import chart3.AxisScale;
import chart3.ChartItem;
import chart3.DataPoint;
import chart3.TextFormat;
import render.AnnotatedGraphics;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;
import render.LinearRegression;
import render.ShapeDrawer;
import report.section.ReportTreeNode;

public class LineGraph extends Graph {

    /**
     * Pixel anchor of each drawn point, [series][point][x, y], offset by (-5, +5). Skipped points
     * stay at 0,0.
     */
    int[][][] pointBounds;
    /**
     * Tooltip text per [series][point]; empty by default, and null for skipped points when the
     * item shows values.
     */
    String[][] tooltips;
    // marker styles cycled per series when each series gets its own marker
    int[] styleCycle = {2, 4, 7, 6, 5, 3};

    /**
     * Only the short form is offered, so Graph's defaults apply to border, trend, title and fonts.
     */
    public LineGraph(int type, int mode, int marginX, int marginY, int lineWidth, int lineStyle,
                     int pointSize, int defaultColor, int pointStyle, boolean valueMode,
                     boolean showGrid, boolean stacked, ChartItem data) {
        super(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor,
              pointStyle, valueMode, showGrid, stacked, data);
    }

    /**
     * x, y and factor are passed through to ShapeDrawer as the drawing offset and scale.
     */
    @Override
    public final void draw(Graphics g, int x, int y, double factor) {
        int x1, y1, xPrev, yPrev;
        boolean visible = true;
        Rectangle r = data.getBounds();
        boundsX = r.x;
        boundsY = r.y;
        boundsWidth = r.width;
        boundsHeight = r.height;
        // With a total size of 3, the right margin is passed to point drawing; otherwise 1 is
        // passed.
        int z = (data.getTotalSize() == 3) ? data.getRightMargin() : 1;
        AxisScale xScale = data.getAxisRenderer().getScale(0);
        AxisScale yScale = data.getAxisRenderer().getScale(1);
        pointBounds = new int[seriesCount][ pointCount][2];
        tooltips = new String[seriesCount][ pointCount];
        for (int i = 0; i < seriesCount; i++) {
            for (int j = 0; j < pointCount; j++) {
                tooltips[i][j] = "";
                for (int k = 0; k < 2; k++) pointBounds[i][j][k] = 0;
            }
        }
        // Unlike Graph.symmetric, this checks only that chart type and legend mode are equal.
        boolean symmetricMode = modeA == modeB ;
        int xC = 0;
        boolean initBar = false;
        // If the renderer has no labels yet, enough room is allocated and labels are added.
        // Otherwise the existing ones are reused: xC or initBar marks reuse.
        if (expanded) {
            if (data.getTitleRenderer().getLabels() == null) {

                data.getTitleRenderer().allocateLabels(pointCount * seriesCount);
            } else
                xC = 1;
        } else {
            if (data.getTitleRenderer().getSecondaryLabels() == null) {
                data.getTitleRenderer().allocateSecondaryLabels(pointCount
                                                      * seriesCount);
            } else
                initBar = true;
        }
        int z2 = 0;
        for (int j = 0; j < seriesCount; j++) {

            g.setColor(new Color(colors[j % 30]));
            // In expanded symmetric mode the active series is not drawn at all.
            if (symmetricMode && activeIndex == j && expanded) {
                continue;
            }
            xPrev = -1;
            yPrev = -1;
            for (int i = 0; i < pointCount; i++) {
                // Empty cells are skipped without a label, so reused labels line up only if the
                // same cells are empty as on the first draw.
                if (expanded) {
                    if (values[0][j][i] == null
                        || rawValues[0][j][i] == null
                        || values[0][j][i].trim().equals("")
                        || rawValues[0][j][i].trim().equals("")) {

                        if (data.isShowValues())
                            tooltips[j][ i] = null;
                        continue;
                    }

                } else {
                    // In collapsed mode the single row came from series activeIndex, so that raw
                    // series is checked.
                    if (values[0][j][i] == null
                        || rawValues[0][activeIndex][i] == null
                        || values[0][j][i].trim().equals("")
                        || rawValues[0][activeIndex][i].trim().equals("")) {

                        if (data.isShowValues())
                            tooltips[j][ i] = null;
                        continue;
                    }
                }

                try {
                x1 = boundsX + xScale.toPixel(Double.valueOf(xValues[i]));
                y1 = boundsY + yScale.toPixel(Double.valueOf(values[0][j][i]));
                    if (expanded) {
                        if (xC != 0) {
                            // z2 walks the stored labels in the order points are drawn, across all
                            // series.
                            DataPoint point = data.getTitleRenderer().getLabels()[z2++];
                            point.setX(x1);
                            point.setY(y1);
                        } else {
                            data.getTitleRenderer().addLabel(x1, y1, i, j, "(" + xValues[i] + ","
                                            + values[0][j][i] + ")", null, expanded);
                        }
                    } else {
                        if (initBar) {
                            DataPoint point = data.getTitleRenderer().getSecondaryLabels()[z2++];
                            point.setX(x1);
                            point.setY(y1);
                        } else {
                            data.getTitleRenderer().addSecondaryLabel(x1, y1, i, data.getInitialIndex(),
                                                             "(" + xValues[i] + "," + values[0][j][i] + ")", expanded);
                        }
                    }

                // The stored anchor is moved 5 px left and 5 px down from the point; drawTooltips
                // relies on this offset.
                pointBounds[j][ i][0] = x1 - 5;
                pointBounds[j][ i][1] = y1 + 5;
                if (data.isShowValues()) {
                    // Falls back to the raw "(x,y)" text, for example "(3,12.5)", when formatting
                    // throws. The item's indices are set first so the formatter knows which cell
                    // it is formatting.
                    String unformatted = "(" + xValues[i] + "," + values[0][j][i] + ")";
                    try {
                        data.setFirstSeries(expanded);
                        data.setFirstIndex(j);
                        data.setThirdIndex(i);
                        tooltips[j][ i] = TextFormat.format(TextFormat
                                .formatForItem(data, unformatted, data
                                        .getUnitText(), "STRING"), data
                                .getTitleText());
                    } catch (Exception exception) {
                        tooltips[j][ i] = unformatted;
                    }
                }
                if (xPrev != -1 && yPrev != -1) {
                    // With a total size of 3, the segment becomes a polygon shifted up and right
                    // by arrowSize. For example, (10,50) to (30,40) with arrowSize 4 gives xs
                    // 10,14,34,30 and ys 50,46,36,40. Line style 0 draws no segment, but markers
                    // are still drawn.
                    if (data.getTotalSize() == 3 && lineStyle != 0)
                        ShapeDrawer.drawPolygon(g, new int[]{xPrev, xPrev + arrowSize, x1 + arrowSize, x1},
                                new int[]{yPrev, yPrev - arrowSize, y1 - arrowSize, y1},
                                lineWidth, lineStyle, x, y, factor, pointStyle);
                    else if (lineStyle != 0)
                        ShapeDrawer.drawLine(g, xPrev, yPrev, x1, y1, lineWidth, lineStyle, x,
                                                 y, factor);
                    // Cloned graphs pass styleCycle[j % 6] in the argument slot that otherwise
                    // gets defaultColor. For example, series 7 uses index 1, which is 4.
                    if (isCloned())
                        ShapeDrawer.drawPoint(g, xPrev, yPrev,
                                getAlpha(), styleCycle[j % 6], pointSize, z, x,
                                y, factor);
                    else
                        ShapeDrawer.drawPoint(g, xPrev, yPrev,
                                getAlpha(), defaultColor, pointSize, z, x, y,
                                factor);
                }
                // The loop draws the previous point's marker, so the final point is drawn here.
                if (i == pointCount - 1) {
                    if (isCloned())
                        ShapeDrawer.drawPoint(g, x1, y1, getAlpha(),
                                styleCycle[j % 6], pointSize, z, x, y, factor);
                    else
                        ShapeDrawer.drawPoint(g, x1, y1, getAlpha(),
                                defaultColor, pointSize, z, x, y, factor);
                }
                xPrev = x1;
                yPrev = y1;

                } catch (Exception e) {
                // A non-numeric x or y skips this point and leaves xPrev and yPrev unchanged.
                // visible is not reset afterwards.
                visible = false;
                }
                // After the updates above, xPrev and yPrev hold the current point, so its marker
                // is drawn here again.
                if (visible) {
                    if (isCloned())
                        ShapeDrawer.drawPoint(g, xPrev, yPrev, getAlpha(),
                                               styleCycle[j % 6], pointSize, z, x, y, factor);
                    else
                        ShapeDrawer.drawPoint(g, xPrev, yPrev, getAlpha(),
                                               defaultColor, pointSize, z, x, y, factor);
                }
            }
        }
        // The trend line needs more than one point, a single series and label mode 2. Every x and
        // y value must then parse, or the trend line is skipped.
        if (showTrend && pointCount > 1 && seriesCount == 1 && data.getLabelMode() == 2) {
            double[] xData = new double[pointCount];
            double[] yData = new double[pointCount];
            try {
                for (int e = 0; e < pointCount; e++) {
                    xData[e] = Double.valueOf(xValues[e]);
                    yData[e] = Double.valueOf(values[0][0][e]);
                }
            } catch (Exception ex) {
                return;
            }
            // coeffs[1] is the slope, coeffs[0] the intercept
            double[] coeffs = new LinearRegression(pointCount, xData, yData).compute();
            // The line is evaluated at the axis ends. For example, slope 2 and intercept 1 on a
            // 0..10 axis give y values 1 and 21, which are then converted to pixels.
            int yK1 = boundsY + yScale.toPixel(coeffs[1] * xScale.getMin() +
                                               coeffs[0]);
            int yK2 = boundsY + yScale.toPixel(coeffs[1] * xScale.getMax() +
                                               coeffs[0]);
            int xK1 = boundsX + xScale.toPixel(xScale.getMin());
            int xK2 = boundsX + xScale.toPixel(xScale.getMax());
            g.setColor(trendColor);
            ShapeDrawer.drawLine(g, xK1, yK1, xK2, yK2, trendWidth, trendStyle, x, y, factor);
        }
    }

    /**
     * Works only on AnnotatedGraphics, and only after draw has filled pointBounds and tooltips.
     */
    @Override
    public final void drawTooltips(Graphics g, int x, int y, double factor,
                                   ReportTreeNode tNode, boolean showToolTips) {
        int x1, y1;
        int row = 0;
        int col = 0;
        String unformatted = "";
        String formatted = "";
        if (g instanceof AnnotatedGraphics) {
            AnnotatedGraphics annG = (AnnotatedGraphics) g;
            if (pointBounds != null) {
                for (int i = 0; i < pointBounds.length; i++) {
                    if (pointBounds[i] == null)
                        continue;
                    for (int j = 0; j < pointBounds[i].length; j++) {
                        x1 = pointBounds[i][ j][0] + x;
                        y1 = pointBounds[i][ j][1] + y;
                        // With a tree node, each point's text is evaluated from the report form
                        // after the item's indices are set to this series and point.
                        if (tNode != null) {
                            data.setFirstIndex(i);
                            data.setThirdIndex(j);
                            unformatted = Evaluator.evaluate(data.getViewer().reportForm, data, tNode,
                                                             "String");
                        }
                        if (showToolTips)
                            formatted = tooltips[i][ j];
                        // Adds a 5×factor circle near each stored anchor. For example, anchor
                        // (95,105), x = y = 0 and factor 2 give a 10-wide circle at (195,195).
                        annG.addArea(new Ellipse2D.Double
                                           (x1 * factor + 5,
                                            y1 * factor - 5 * factor - 5,
                                            5 * factor, 5 * factor), unformatted,
                                            formatted);
                    }
                }
            }
        }
    }
}
