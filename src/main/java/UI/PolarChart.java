/*
 * Draws pie charts from the series and point values held by Graph. With multiple pies enabled, it
 * lays out a grid holding one pie per point, whose slices are the series. Otherwise it draws one
 * pie whose slices are the points of the first series. draw computes each slice's rectangle and
 * its start and end angles into cells and its value-label text into labels, reports each slice to
 * data's pie label collector, and paints slices through ShapeDrawer. drawTooltips reads cells and
 * labels back to register hover areas on an AnnotatedGraphics, so it reflects the most recent draw
 * call.
 */
package UI;

import chart3.ChartItem;
import chart3.TextFormat;
import render.AnnotatedGraphics;
import app.expr.Evaluator;
import report.text.ShapeUtil;
import numeric.Rounding;
import render.MathUtil;
import render.ShapeDrawer;
import render.TextUtil;
import report.section.ReportTreeNode;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class PolarChart extends Graph {
    /**
     * Indexed [point][series]. Slots 0 to 3 hold the slice rectangle's x, y, width and height, and
     * slots 4 and 5 hold the start angle and the cumulative end angle in degrees; draw rebuilds it
     * on each call.
     */
    double[][][] cells;
    /**
     * Value-label text per slice, indexed point * seriesCount + series in grid mode and by point
     * in single-pie mode; it holds null for a skipped slice when value labels are on, and "" where
     * nothing was written.
     */
    String[] labels;
    /**
     * Grid dimensions chosen in multi-pie mode; draw resets both to 1 before choosing them.
     */
    int columns;
    int rows;
    /**
     * Horizontal and vertical padding inside each pie's cell, taken as a fraction of the cell size
     * that is larger when the pie labels have outer labels.
     */
    int marginX;
    int marginY2;
    /**
     * Plot area read at the start of draw; grid positions are computed from its full size rather
     * than from the shrunken pie bounds.
     */
    Rectangle area;
    /**
     * One entry per pie in grid mode; set to -1 once that pie has at least one slice with a
     * nonzero span, and left 0 otherwise.
     */
    int[] skipped;

    /**
     * All settings are stored by Graph; cells and labels only exist after draw has run.
     */
    public PolarChart(int seriesCount, int pointCount, int type, int lineWidth, int lineStyle, int pointSize, int pointStyle, int gap, int precision,
                      boolean showLabels, boolean inverted, boolean threeD, ChartItem item) {
        super(seriesCount, pointCount, type, lineWidth, lineStyle, pointSize, pointStyle, gap, precision, showLabels, inverted, threeD, item);
    }

    /**
     * The parameters x, y and scale are passed unchanged to ShapeDrawer, while the fields this.x
     * and this.y, which the parameters shadow, hold the top-left corner of the pie being laid out.
     */
    @Override
    public final void draw(Graphics graphics, int x, int y, double scale) {
        ((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        area = data.getPlotArea();
        int chartType = data.getChartType();
        this.x = area.x;
        this.y = area.y;
        // The working bounds start as the whole plot area; the grid branch later divides them into
        // cells.
        boundsWidth = area.width;
        boundsHeight = area.height;
        rows = 1;
        columns = 1;
        // Every cell starts with the whole plot area and a zero-width angle pair, so cells that
        // never get a slice still have defined geometry when drawTooltips walks the array.
        cells = new double[pointCount][this.seriesCount][6];
        // The loop below writes seriesCount * pointCount entries, so totalCount must be at least
        // that.
        labels = new String[totalCount];
        int k = 0;
        for (int i = 0; i < this.seriesCount; i++) {
            for (int j = 0; j < pointCount; j++) {
                setBounds(cells, i, j, this.x, this.y, boundsWidth, boundsHeight);
                setPoint(cells, i, j, 0.0, 0.0);
                labels[k] = "";
                k++;
            }
        }
        // Resets the pie label collector with the number of possible slices, before addSlice fills
        // it for each drawn slice.
        data.getPieLabels().reset(pointCount * this.seriesCount);
        String caption = "";
        if (data.isMultiplePies()) {
            boolean showCaptions = data.getCaptions().isEnabled();
            skipped = new int[pointCount];
            // Scale factor for the grid along the shorter side of the plot area; it grows by 1
            // until the grid has enough cells.
            double d = 1.0;
            // Grow the grid until every pie has a cell, then drop surplus rows and columns.
            while (true) {
                // For example, in a 600x300 area with five points, d=1 gives 1 row and 2 columns,
                // and d=2 gives 2 rows and 4 columns. Rows cannot drop because 4*1 < 5, and
                // columns drop to 3 because 3*2 >= 5, giving a 3x2 grid.
                if (boundsWidth >= boundsHeight) {
                    rows = (int) d;
                    columns = (int) (d * boundsWidth / boundsHeight);
                } else {
                    columns = (int) d;
                    rows = (int) (d * boundsHeight / boundsWidth);
                }
                if (columns * rows >= pointCount) {
                    while (rows > 1 && columns * (rows - 1) >= pointCount) {
                        rows--;
                    }
                    while (columns > 1 && (columns - 1) * rows >= pointCount) {
                        columns--;
                    }
                    // From here on, boundsWidth and boundsHeight are one cell: 200x150 in the
                    // example, with marginX 20 and marginY2 13 when there are no outer labels.
                    boundsWidth /= columns;
                    boundsHeight /= rows;
                    marginX = data.getPieLabels().hasOuterLabels() ? boundsWidth / 8 : boundsWidth / 10;
                    marginY2 = data.getPieLabels().hasOuterLabels() ? boundsHeight / 10 : boundsHeight / 11;
                    boundsWidth -= marginX * 2;
                    // arrowSize is also reserved in height, matching the upward shift applied for
                    // chart type 3 below.
                    boundsHeight -= marginY2 * 2 + arrowSize;
                    int lines = 1;
                    // Captions are wrapped to the pie width first, so that their measured line
                    // count can be taken off the pie height and used to push each pie down.
                    if (showCaptions) {
                        data.getCaptions().layout(categoryLabels, boundsWidth);
                        lines = data.getCaptions().getLineCount(graphics);
                        data.getCaptions().setHeight(data.getCaptions().getLineHeight() * lines);
                        boundsHeight -= data.getCaptions().getLineHeight() * lines;
                    }
                    // If the margins leave a negative size, no pie is drawn and the return below
                    // ends the method.
                    if (boundsWidth >= 0 && boundsHeight >= 0) {
                        int horizontal = 0;
                        int offset = 0;
                        // Make each pie square and center it in its cell.
                        if (boundsWidth < boundsHeight) {
                            offset = (boundsHeight - boundsWidth) / 2;
                            boundsHeight = boundsWidth;
                        } else if (boundsHeight < boundsWidth) {
                            offset = (boundsWidth - boundsHeight) / 2;
                            boundsWidth = boundsHeight;
                            horizontal = 1;
                        }
                        // Any exception while drawing the grid breaks out of the layout loop,
                        // leaving the remaining pies undrawn.
                        try {
                            int j = 0;
                            int p = 0;
                            int column = 0;
                            int row = 0;
                            while (j < pointCount) {
                                // Cells fill row by row: when column reaches columns, it wraps to
                                // 0 and row advances.
                                if (column == columns) {
                                    column = 0;
                                    row++;
                                }
                                // Position comes from the full area, not the shrunken bounds. For
                                // example, with area.x 0, width 600, 3 columns and marginX 20,
                                // column 2 starts at 420, before the centering offset is added.
                                this.x = area.x + marginX + column * area.width / columns;
                                if (showCaptions) {
                                    this.y = area.y + marginY2 + row * area.height / rows
                                            + data.getCaptions().getLineHeight() * lines;
                                } else {
                                    this.y = area.y + marginY2 + row * area.height / rows;
                                }
                                if (horizontal != 0) {
                                    this.x += offset;
                                } else {
                                    this.y += offset;
                                }
                                if (chartType == 3) {
                                    this.y -= arrowSize;
                                }
                                double sum = 0.0;
                                int xStart = 0;
                                // Label space scales with the font size. At size 20, check is 0.1
                                // and d3 is 0.1/1.1/2 ≈ 0.0455, so a 160-pixel square shrinks by
                                // about 7.3, moving x by 4 and leaving a width of 153.
                                double tempScale = getFontSize() / 100.0d;
                                double check = tempScale / 2.0d;
                                double d3 = (check / (1.0d + check)) / 2.0d;
                                // temp keeps the unshrunk square. It limits findBounds, places the
                                // caption, and restores the bounds once this pie is done.
                                Rectangle2D.Double temp = new Rectangle2D.Double(this.x, this.y, boundsWidth, boundsHeight);
                                if (isShowLabels()) {
                                    double areaMargin = boundsWidth * d3;
                                    double areaMarginHeight = boundsHeight * d3;
                                    this.x += (int) Math.round(areaMargin / 2.0d);
                                    this.y += (int) Math.round(areaMarginHeight / 2.0d);
                                    boundsWidth = (int) Math.round(boundsWidth - areaMargin);
                                    boundsHeight = (int) Math.round(boundsHeight - areaMarginHeight);
                                }
                                // Every series cell of this pie gets the inset square and a zero
                                // angle pair before slices are computed.
                                for (int s = 0; s < this.seriesCount; s++) {
                                    setBounds(cells, s, j, this.x, this.y, boundsWidth, boundsHeight);
                                    setPoint(cells, s, j, 0.0, 0.0);
                                }
                                double fx = 0.0d;
                                double fy = 0.0d;
                                k = 0;
                                while (k < this.seriesCount) {
                                    // Unless every slice is forced equal, a series whose value or
                                    // x value is missing, blank or not positive becomes a
                                    // zero-width slice at the current start angle fx.
                                    if (!isShowValues() && (values[0][k][j] == null || xValues[0][k][j] == null
                                            || values[0][k][j].trim().equals("") || xValues[0][k][j].trim().equals("")
                                            || Double.valueOf(values[0][k][j]) <= 0.0
                                            || Double.valueOf(xValues[0][k][j]) <= 0.0)) {
                                        setPoint(cells, k, j, fx, fx);
                                        if (data.showValueLabels()) {
                                            labels[p] = null;
                                        }
                                    } else {
                                        skipped[j] = -1;
                                        double angle;
                                        if (!isShowValues()) {
                                            // The end angle is the running total scaled to
                                            // posSums[j] and rounded. For example, values 50, 30
                                            // and 20 with a sum of 100 give end angles 180, 288
                                            // and 360.
                                            sum += new Double(values[0][k][j]);
                                            angle = (int) Math.round(MathUtil.divide(360.0 * new Double(sum).doubleValue(),
                                                    posSums[j]));
                                        } else {
                                            // In forced-equal mode, each slice adds
                                            // round(360/seriesCount) degrees; with 7 series that
                                            // is 51, so the last slice ends at 357, not 360.
                                            sum += (double) Math.round(MathUtil.divide(360.0, this.seriesCount));
                                            angle = (int) Math.round(MathUtil.divide(360.0 * new Double(sum).doubleValue(),
                                                    360.0));
                                        }
                                        setPoint(cells, k, j, fx, angle);
                                        // Percentage of the x value against posSums[j]; for
                                        // example, 25 out of 200 gives 12.5 before trimming.
                                        String strPercentage = TextUtil.trim(MathUtil.divide(Double.valueOf(xValues[0][k][j])
                                                .doubleValue() * 100.0, posSums[j]));
                                        // Captured before findBounds can replace the slice
                                        // rectangle, so the label collector receives the pie
                                        // square rather than the adjusted slice bounds.
                                        int boundsWidthTemp = boundsWidth;
                                        int boundsHeightTemp = boundsHeight;
                                        int xTemp = this.x;
                                        int yTemp = this.y;
                                        if (isShowLabels()) {
                                            try {
                                                data.setSeriesIndex(k);
                                                data.setPointIndex(j);
                                                // The title expression is evaluated per slice; only
                                                // when it yields "true" does findBounds recompute
                                                // the slice rectangle inside the unshrunk square,
                                                // and any failure keeps the inset rectangle.
                                                if (Boolean.valueOf(TextFormat.formatForItem(data, "true", getTitle(), "String")).booleanValue()) {
                                                    Rectangle2D findBoundsTemp = ShapeUtil.findBounds(getRect(cells, k, j), temp, getPoint(cells, k, j));
                                                    setRect(cells, k, j, findBoundsTemp);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                        data.getPieLabels().addSlice(xTemp, yTemp, boundsWidthTemp, boundsHeightTemp, fx, angle, j, k,
                                                TextUtil.trim(Double.valueOf(xValues[0][k][j]).doubleValue()), strPercentage, expanded);
                                        if (data.showValueLabels()) {
                                            // Shows the percentage only when the label mode is
                                            // nonzero and expanded is set; otherwise it shows the
                                            // raw x value.
                                            String label = data.getPieLabels().getLabelMode() != 0 && expanded ? strPercentage
                                                    : TextUtil.trim(Double.valueOf(xValues[0][k][j]).doubleValue());
                                            try {
                                                data.setPercentMode(expanded);
                                                data.setSeriesIndex(k);
                                                data.setPointIndex(j);
                                                // The value expression and number format are applied
                                                // to the label; if they throw, the unformatted label
                                                // is kept.
                                                labels[p] = TextFormat.format(TextFormat.formatForItem(data, label, data.getValueExpression(), "NUMBER"), data.getNumberFormat());
                                            } catch (Exception e2) {
                                                labels[p] = label;
                                            }
                                        }
                                        setPoint(cells, k, j, fx, angle);
                                        // The next slice starts where this one ends, so slices
                                        // tile the circle in series order.
                                        fx = angle;
                                    }
                                    k++;
                                    // p advances even for skipped slices, so it stays equal to j *
                                    // seriesCount + k, the index drawTooltips uses.
                                    p++;
                                }
                                if (showCaptions) {
                                    // The caption is centered over the unshrunk square, raised by
                                    // all but one of its lines.
                                    int captionX = (int) Math.round(temp.x + temp.width / 2.0d);
                                    int captionY = (int) Math.round(temp.y - data.getCaptions().getLineHeight() * (lines - 1));
                                    data.getCaptions().draw(captionX, captionY, j, categoryLabels[j], 0);
                                }
                                // Slices ending past 180 degrees are drawn from the last one backwards.
                                int reversed = 0;
                                int s = 0;
                                int drawn = 0;
                                // With end angles 180, 288 and 360, slice 0 is drawn first. Slice
                                // 1 ends past 180, so drawing jumps to slice 2 and then slice 1,
                                // giving the order 0, 2, 1.
                                while (drawn < this.seriesCount) {
                                    Point2D.Double angles = getPoint(cells, s, j);
                                    // Zero-width slices are counted but not drawn, so the loop
                                    // still ends after seriesCount steps.
                                    if (angles.x == angles.y) {
                                        drawn++;
                                        if (reversed != 0) {
                                            s--;
                                        } else {
                                            s++;
                                        }
                                        continue;
                                    } else if (reversed == 0 && angles.y > 180.0) {
                                        reversed = 1;
                                        s = this.seriesCount - 1;
                                        continue;
                                    }
                                    drawn++;
                                    // Palette colors repeat every 30 series.
                                    graphics.setColor(new Color(colors[s % 30]));
                                    ShapeDrawer.drawSlice(graphics, getRect(cells, s, j), getPoint(cells, s, j), gap, chartType, arrowSize,
                                            pointStyle, s, lineWidth, lineStyle, x, y, scale);
                                    if (reversed != 0) {
                                        s--;
                                        continue;
                                    }
                                    s++;
                                }
                                // Undoes the label inset, so the next pie starts from the full
                                // square size.
                                if (isShowLabels()) {
                                    boundsWidth = (int) temp.width;
                                    boundsHeight = (int) temp.height;
                                }
                                j++;
                                column++;
                            }
                            // Leaves the grid-search loop after every pie is drawn, reaching the
                            // antialiasing reset at the end of draw.
                            break;
                        } catch (Exception e3) {
                            break;
                        }
                    }
                    return;
                }
                // The grid still has fewer cells than points, so it is enlarged and retried.
                d += 1.0;
            }
        } else {
            // Single-pie margins use an eighth or a tenth of the plot area on both axes.
            marginX = data.getPieLabels().hasOuterLabels() ? boundsWidth / 8 : boundsWidth / 10;
            marginY2 = data.getPieLabels().hasOuterLabels() ? boundsHeight / 8 : boundsHeight / 10;
            boundsWidth -= marginX * 2;
            boundsHeight -= (marginY2 * 2) + arrowSize;
            if (boundsWidth < 0 || boundsHeight < 0) {return;}
            try {
                this.x = area.x + marginX;
                // Centers the pie vertically in the space reserved for the top and bottom margins
                // and the arrow.
                this.y = area.y + Rounding.round(((marginY2 * 2) + arrowSize) / 2.0d);
                // The pie is made square by shrinking the longer side and shifting by half the
                // difference.
                if (boundsWidth < boundsHeight) {
                    this.y += (boundsHeight - boundsWidth) / 2;
                    boundsHeight = boundsWidth;
                } else if (boundsHeight < boundsWidth) {
                    this.x += (boundsWidth - boundsHeight) / 2;
                    boundsWidth = boundsHeight;
                }
                if (chartType == 3) {
                    this.y -= arrowSize;
                }
                double sum = 0.0d;
                int xStart = 0;
                // Same label-space factor d3 as in grid mode.
                double check = getFontSize() / 100.0d / 2.0d;
                double d3 = check / (1.0d + check) / 2.0d;
                // boundsFixedTemp stays unshrunk as the limit for findBounds, while boundsTemp is
                // inset by d3 when labels are shown.
                Rectangle2D.Double boundsFixedTemp = new Rectangle2D.Double(this.x, this.y, boundsWidth, boundsHeight);
                Rectangle2D boundsTemp = new Rectangle2D.Double(this.x, this.y, boundsWidth, boundsHeight);
                if (isShowLabels()) {
                    boundsTemp = ShapeUtil.inset(boundsTemp, d3);
                }
                // Only series column 0 is used here; each point becomes one slice.
                for (int i = 0; i < pointCount; i++) {
                    setRect(cells, 0, i, boundsTemp);
                    setPoint(cells, 0, i, 0.0, 0.0);
                }
                double v = 0.0d;
                double fy = 0.0d;
                for (int p = 0; p < pointCount; p++) {
                    // The same skip rule as in grid mode, applied to the first series at each
                    // point.
                    if (!isShowValues() && (values[0][0][p] == null || xValues[0][0][p] == null || values[0][0][p].trim().equals("")
                            || xValues[0][0][p].trim().equals("") || Double.valueOf(values[0][0][p]) <= 0.0
                            || Double.valueOf(xValues[0][0][p]) <= 0.0)) {
                        setPoint(cells, 0, p, v, v);
                        if (data.showValueLabels()) {
                            labels[p] = null;
                        }
                    } else {
                        double d;
                        if (!isShowValues()) {
                            sum += new Double(values[0][0][p]);
                            // End angles are scaled to totals[0] instead of a per-point sum; for
                            // example, values 10 and 30 with a total of 40 end at 90 and 360.
                            d = Rounding.round(360.0 * new Double(sum) / totals[0]);
                        } else {
                            // Forced-equal mode adds round(360/pointCount) degrees per slice.
                            sum += (double) Math.round(MathUtil.divide(360.0, pointCount));
                            d = Rounding.round(360.0 * new Double(sum) / 360.0);
                        }
                        setPoint(cells, 0, p, v, d);
                        // Percentage of the x value against totals[0].
                        String strPercentage = TextUtil.trim(MathUtil.divide(Double.valueOf(xValues[0][0][p]).doubleValue() * 100.0, totals[0]));
                        int boundsWidthTemp = boundsWidth;
                        int boundsHeightTemp = boundsHeight;
                        int xTemp = this.x;
                        int yTemp = this.y;
                        if (isShowLabels()) {
                            try {
                                data.setSeriesIndex(0);
                                data.setPointIndex(p);
                                if (Boolean.valueOf(TextFormat.formatForItem(data, "true", getTitle(), "String")).booleanValue()) {
                                    Rectangle2D findBoundsTemp = ShapeUtil.findBounds(getRect(cells, 0, p), boundsFixedTemp, getPoint(cells, 0, p));
                                    setRect(cells, 0, p, findBoundsTemp);
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Reports the slice with series index 0 and point p, using the square
                        // captured before findBounds.
                        data.getPieLabels().addSlice(xTemp, yTemp, boundsWidthTemp, boundsHeightTemp, v, d, p, 0,
                                TextUtil.trim(Double.valueOf(xValues[0][0][p]).doubleValue()), strPercentage, expanded);
                        if (data.showValueLabels()) {
                            String label = data.getPieLabels().getLabelMode() != 0 && expanded ? strPercentage
                                    : TextUtil.trim(Double.valueOf(xValues[0][0][p]).doubleValue());
                            try {
                                data.setPercentMode(expanded);
                                data.setSeriesIndex(0);
                                data.setPointIndex(p);
                                labels[p] = TextFormat.format(TextFormat.formatForItem(data, label, data.getValueExpression(), "NUMBER"), data.getNumberFormat());
                            } catch (Exception e2) {
                                labels[p] = label;
                            }
                        }
                        setPoint(cells, 0, p, v, d);
                        // Chains the start angle of the next slice to this end angle.
                        v = d;
                    }
                }
                // Slices ending past 180 degrees are drawn from the last one backwards.
                int reversed = 0;
                int p = 0;
                int drawn = 0;
                // Same back-to-front order as in grid mode, walking points instead of series.
                while (drawn < pointCount) {
                    Point2D.Double angles = getPoint(cells, 0, p);
                    if (angles.x == angles.y) {
                        drawn++;
                        if (reversed != 0) {
                            p--;
                            continue;
                        }
                        p++;
                        continue;
                    }
                    if (reversed == 0 && angles.y > 180.0d) {
                        reversed = 1;
                        p = pointCount - 1;
                        continue;
                    }
                    drawn++;
                    graphics.setColor(new Color(colors[p % 30]));
                    // The point index is passed to drawSlice as the slice's position.
                    int flippedPos = p;
                    // The last matching color rule overrides the palette color.
                    for (int f = 0; f < data.getColorRules().getSize(); f++) {
                        // Rules with an empty condition are skipped; the others are evaluated
                        // against the current slice's series and point indices.
                        if (!data.getColorRules().getCondition(f).equals("")) {
                            data.setSeriesIndex(0);
                            data.setPointIndex(p);
                            subtitle = TextFormat.formatOrFalse(data, data.getColorRules().getCondition(f), "String");
                            if (subtitle.equals("true")) {
                                // The rule color is a decimal integer string parsed into an RGB
                                // value.
                                graphics.setColor(new Color(Integer.parseInt(data.getColorRules().getColor(f))));
                            }
                        }
                    }
                    // Records the color actually used, including rule overrides; skipped slices
                    // leave their entry untouched.
                    palette[p] = graphics.getColor().getRGB();
                    ShapeDrawer.drawSlice(graphics, getRect(cells, 0, p), getPoint(cells, 0, p), gap, chartType,
                            arrowSize, pointStyle, flippedPos, lineWidth, lineStyle, x, y, scale);
                    if (reversed != 0) {
                        p--;
                        continue;
                    }
                    p++;
                }
                // Reached only if drawing finished without an exception, since the catch below
                // discards any failure.
                data.setSliceColors(palette);
            } catch (Exception e5) {
            }
        }
        ((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /**
     * column is the series index and row is the point index, the reverse of the array's own order.
     */
    private Rectangle2D.Double getRect(double[][][] bounds, int column, int row) {
        return new Rectangle2D.Double(bounds[row][column][0], bounds[row][column][1], bounds[row][column][2], bounds[row][column][3]);
    }

    /**
     * Returns the start angle as x and the cumulative end angle as y; equal values mark an empty
     * slice.
     */
    private Point2D.Double getPoint(double[][][] point, int column, int row) {
        return new Point2D.Double(point[row][column][4], point[row][column][5]);
    }

    /**
     * Writes the rectangle slots 0 to 3 and leaves the angles alone.
     */
    private void setBounds(double[][][] bounds, int column, int row, double x, double y, double width, double height) {
        bounds[row][column][0] = x;
        bounds[row][column][1] = y;
        bounds[row][column][2] = width;
        bounds[row][column][3] = height;
    }

    /**
     * Copies a computed rectangle, such as one from findBounds or inset, into slots 0 to 3.
     */
    private void setRect(double[][][] bounds, int column, int row, Rectangle2D rect) {
        bounds[row][column][0] = rect.getX();
        bounds[row][column][1] = rect.getY();
        bounds[row][column][2] = rect.getWidth();
        bounds[row][column][3] = rect.getHeight();
    }

    /**
     * draw passes the cumulative end angle as the second value, not an arc extent.
     */
    private void setPoint(double[][][] point, int column, int row, double startAngle, double arcAngles) {
        point[row][column][4] = startAngle;
        point[row][column][5] = arcAngles;
    }

    /**
     * Registers one hover area per cell of the last draw, including cells that never got a slice.
     */
    @Override
    public final void drawTooltips(Graphics graphics, int x, int y, double scale, ReportTreeNode parentComponent, boolean showMarks) {
        if (graphics instanceof AnnotatedGraphics) {
            String str = "";
            String labelText = "";
            AnnotatedGraphics annotatedGraphics = (AnnotatedGraphics) graphics;
            // cells is null until draw has run, in which case no areas are added.
            if (cells != null) {
                for (int i = 0; i < cells.length; i++) {
                    if (cells[i] != null) {
                        for (int j = 0; j < cells[i].length; j++) {
                            Rectangle2D rect = getRect(cells, j, i);
                            Point2D point = getPoint(cells, j, i);
                            // The stored rectangle is offset by the drawing origin, then turned
                            // into a slice shape from its two angles and the gap.
                            Shape shape = ShapeUtil.findShape(ShapeUtil.createRect(x + rect.getX(), y + rect.getY(), rect.getWidth(),
                                    rect.getHeight()), gap, point.getX(), point.getY(), scale);
                            String toolTip = "";
                            // Without a parent component, no tooltip expression is evaluated and
                            // the tooltip stays "".
                            if (parentComponent != null) {
                                data.setSeriesIndex(j);
                                data.setPointIndex(i);
                                toolTip = Evaluator.evaluate(data.getSettings().tooltip, data, parentComponent, "String");
                            }
                            if (showMarks) {
                                // The same indexing as draw: by point for one series, and point *
                                // seriesCount + series otherwise.
                                if (seriesCount == 1) {
                                    labelText = labels[i];
                                } else {
                                    labelText = labels[(seriesCount * i) + j];
                                }
                            }
                            // labelText stays "" unless showMarks is set.
                            annotatedGraphics.addArea(shape, toolTip, labelText);
                        }
                    }
                }
            }
        }
    }
}
