/*
 * Holds one chart's settings and turns the item's raw cell strings into the arrays a drawing
 * subclass reads. The constructors store style settings and copy 30 palette entries.
 * update(expanded) must then run before any drawing: it reads labels and cell data from the
 * ChartItem, picks the active series, and fills values, colors, totalCount and, for some types,
 * per-point and per-series sums. In collapsed mode only the active series of group 0 is kept; in
 * expanded mode every group and series is copied. draw and drawTooltips do nothing here and are
 * left for subclasses, which read the protected fields directly.
 */
package UI;

import chart3.ChartItem;
import chart3.Defaults;
import java.awt.Color;
import java.awt.Graphics;
import log.ReportLogger;
import render.MathUtil;
import report.section.ReportTreeNode;

public class Graph implements Cloneable {

    protected int type;
    protected int mode;
    protected int marginX;
    protected int marginY;
    protected int lineWidth;
    protected int lineStyle;
    protected int pointSize;
    protected int defaultColor;
    protected int pointStyle;
    protected boolean cloned;
    protected String[] xValues;
    protected String[] seriesNames;
    protected String[] rowLabels;
    /**
     * Working cell strings indexed [group][series][point]. update copies them from rawValues and,
     * for several types, rewrites them in place into stacked or percentage values, while rawValues
     * keeps the item's own strings.
     */
    protected String[][][] values;
    protected String[][][] rawValues;
    /**
     * Copy of roundedValues, made only for types 19 and 20 in expanded mode, with the same
     * indexing as values.
     */
    protected String[][][] auxCopy;
    /**
     * Extra cell data from the item, read only for types 19 and 20.
     */
    protected String[][][] roundedValues;
    protected int[] colors;
    protected int boundsX;
    protected int boundsY;
    protected int boundsWidth;
    protected int boundsHeight;
    /**
     * Number of x labels; every value row is allocated with this many entries.
     */
    protected int pointCount;
    /**
     * Number of value series; update forces it to 1 in collapsed mode.
     */
    protected int seriesCount;
    /**
     * Number of plotted cells as computed by update and returned by getCount.
     */
    protected int totalCount;
    /**
     * Number of row keys, that is, groups in the outer index of values.
     */
    protected int groupCount;
    protected int arrowSize;
    protected int modeA;
    protected int modeB;
    /**
     * Series shown in collapsed mode and left out of some sums; update chooses it from the item's
     * indices or from fixedIndex.
     */
    protected int activeIndex;
    /**
     * True when chart type and legend mode are equal, or are 1 and 3 in either order.
     */
    protected boolean symmetric;
    protected boolean expanded;
    /**
     * Per-point sum of positive values in the multi-series path; with a single series it holds the
     * point's own value.
     */
    protected double[] posSums;
    /**
     * Per-series totals in the multi-series path, or a single grand total when there is one
     * series.
     */
    protected double[] totals;
    /**
     * Per-point sum of non-positive values, filled only in the multi-series path.
     */
    protected double[] negSums;
    protected ChartItem data;
    protected boolean valueMode;
    /**
     * The item's first 30 colors, copied once at construction.
     */
    protected int[] palette;
    protected String subtitle;
    protected String axisLabel;
    protected int axisWidth;
    protected int gridWidth;
    protected Color axisColor;
    protected Color gridColor;
    protected int rows;
    protected boolean showGrid;
    protected boolean stacked;
    protected boolean selected = false;
    protected boolean interactive;
    protected int borderWidth;
    protected Color backgroundColor;
    protected int barWidth;
    protected int offset = 0;
    protected boolean showLabels;
    protected String title;
    protected int fontSize;
    protected int gap;
    protected int alpha = 255;
    protected boolean showTrend;
    protected int trendWidth;
    protected Color trendColor;
    protected int trendStyle;
    protected boolean showAxis = true;
    protected String nullLabel = "None";
    /**
     * Series index forced by update; the constructor sets -1, which means no forced series.
     */
    protected int fixedIndex;
    protected int precision;
    protected boolean showPercent;
    protected String axisTitle;
    protected int scale;
    protected int density;
    protected Color textColor;
    protected String footer;
    /**
     * Per point, how many series had a null or empty cell. It is overwritten for each group, so
     * after update it reflects the last group.
     */
    protected int[] nullCounts ;
    protected boolean editable = false;

    /**
     * Object.clone copies fields shallowly, so the copy shares its arrays and ChartItem with the
     * original. If cloning fails, the error is logged and null is returned.
     */
    @Override
    public final Object clone() {
        Graph cloned = null;
        try {
            cloned = (Graph) super.clone();
        } catch (CloneNotSupportedException e) {
            ReportLogger.error("Graph : " + e.getMessage());
        }
        return cloned;
    }

    /**
     * Only swaps the item reference; the derived arrays keep the old data until update runs again.
     */
    public final void setData(ChartItem data) {
        this.data = data;
    }

    /**
     * Delegates to the full constructor with fixed defaults: not interactive, border and bar width
     * 1, black background and trend colour, font size 10, no labels, no trend and no percent. The
     * remaining slots come from Defaults and an empty footer.
     */
    public Graph(int type, int mode, int marginX, int marginY, int lineWidth, int lineStyle,
                 int pointSize, int defaultColor, int pointStyle, boolean valueMode,
                 boolean showGrid, boolean stacked, ChartItem data) {
        this(type, mode, marginX, marginY, lineWidth, lineStyle, pointSize, defaultColor,
             pointStyle, valueMode, showGrid, stacked, false, 1, Color.black, 1, false,
             "true", 10, false, 1, Color.black, 1, false, Defaults.fontName,
             Defaults.fontSize, Defaults.fontStyle, Defaults.textColor, "", data);
    }

    /**
     * Besides storing each argument, sets fixedIndex to -1 and precision to 2. data must be
     * non-null here, because its colors are read at once.
     */
    public Graph(int type, int mode, int marginX, int marginY, int lineWidth, int lineStyle,
                 int pointSize, int defaultColor, int pointStyle, boolean valueMode,
                 boolean showGrid, boolean stacked, boolean interactive, int borderWidth,
                 Color backgroundColor, int barWidth, boolean showLabels, String title,
                 int fontSize, boolean showTrend, int trendWidth, Color trendColor,
                 int trendStyle, boolean showPercent, String axisTitle, int density,
                 int scale, Color textColor, String footer, ChartItem data) {
        this.type = type;
        this.mode = mode;
        this.marginX = marginX;
        this.marginY = marginY;
        this.lineWidth = lineWidth;
        this.lineStyle = lineStyle;
        this.pointSize = pointSize;
        this.defaultColor = defaultColor;
        this.pointStyle = pointStyle;
        this.valueMode = valueMode;
        this.data = data;
        // Copies exactly 30 entries, so data.getColors() must hold at least 30 or this throws.
        // Subclasses index colors modulo 30 to match.
        this.palette = new int[30];
        for (int el = 0; el < 30; el++)
            this.palette[el] = data.getColors()[el];
        // rows starts out equal to the mode passed in.
        this.setRows(mode);
        this.showGrid = showGrid;
        this.stacked = stacked;
        this.interactive = interactive;
        this.borderWidth = borderWidth;
        this.backgroundColor = backgroundColor;
        this.barWidth = barWidth;
        this.showLabels = showLabels;
        this.title = title;
        this.fontSize = fontSize;
        this.showTrend = showTrend;
        this.trendWidth = trendWidth;
        this.trendColor = trendColor;
        this.trendStyle = trendStyle;
        this.fixedIndex = -1;
        this.precision = 2;
        this.showPercent = showPercent;
        this.axisTitle = axisTitle;
        this.density = density;
        this.scale = scale;
        this.textColor = textColor;
        this.footer = footer;
    }

    public final boolean isShowAxis() { return showAxis; }
    public final void setShowAxis(boolean value) { showAxis = value; }
    public final void setCloned(boolean value) { cloned = value; }
    public final void setRows(int value) { rows = value; }
    public final void setColors(int[] value) { colors = value; }
    public final boolean isShowGrid() { return showGrid; }
    public final void setShowGrid(boolean value) { showGrid = value; }
    public final int getLineWidth() { return lineWidth; }
    public final int getLineStyle() { return lineStyle; }
    public final int getPointSize() { return pointSize; }
    public final int getDefaultColor() { return defaultColor; }
    public final int getPointStyle() { return pointStyle; }
    public final int getMarginX() { return marginX; }
    public final int getMarginY() { return marginY; }
    public final int getMode() { return this.mode; }
    public final int getType() { return this.type; }
    public final boolean isStacked() { return this.stacked; }
    public final boolean isCloned() { return this.cloned; }
    public final int getActiveIndex() { return this.activeIndex; }

    /**
     * Must run before draw. expanded picks between copying every group and series, or only the
     * active series of group 0.
     */
    public final void update(boolean expanded) {
         // these graph types always use the plain series mode
         if (type == 6 || type == 16 || type == 7
                 || type == 19 || type == 20
                 || type == 8 || type == 9 || type == 22
                 || type == 10 || type == 11 || type == 12
                 || type == 13 || type == 17 || type == 18) {
                 this.mode = 0;
         }
         this.expanded = expanded;
         // The item's right margin is stored as arrowSize, which subclasses use as a depth offset.
         this.arrowSize = data.getRightMargin();
         this.xValues = data.getLabels();
         this.pointCount = xValues.length;
         String[] seriesKeys = data.getValueLabels();
         this.seriesCount = seriesKeys.length;
         String[] groupKeys = data.getRowKeys();
         this.groupCount = groupKeys.length;
         rawValues = data.getCellData();
         if (type == 19
                 || type == 20) {
                roundedValues = data.getExtraData();
         }
         this.modeA = data.getChartType();
         this.modeB = data.getLegendMode();
         // An initial index past the last series label falls back to the current index. For
         // example, with 4 labels, an initial index of 4 gives the current index, while 2 is kept.
         activeIndex = (data.getInitialIndex() >= data.getValueLabels().length)
             ? data.getCurrentIndex()
             : data.getInitialIndex();
         // A fixed index overrides the choice and is clamped to the last series. For example, with
         // 4 labels, fixedIndex 7 becomes 3.
         if (fixedIndex > -1) {
            activeIndex = (fixedIndex >= data.getValueLabels().length)
               ? data.getValueLabels().length - 1 : fixedIndex;
        }
         this.symmetric = (modeA == modeB)
             || (modeA == 1 && modeB == 3)
             || (modeB == 1 && modeA == 3);
        // The caption, sizes and colours used for shown values are copied only when the item shows
        // values; otherwise these fields keep earlier settings.
        if (data.isShowValues()) {
                 gridWidth = data.getRowHeight();
                 axisLabel = data.getCaption();
                 axisWidth = data.getColumnWidth();
                 axisColor = data.getFillColor();
                 gridColor = data.getStrokeColor();
             }
         // Collapsed mode keeps one row: group 0, series activeIndex. Its colour comes from the
         // item's full color list at that index, not from palette.
         if (!expanded){
             seriesCount = 1;
             seriesNames = new String[1];
             seriesNames[0] = seriesKeys[activeIndex];
             values = new String[1][1][pointCount];
             for (int gK = 0; gK < pointCount; gK++)
                 values[0][0][gK] = rawValues[0][activeIndex][gK];
             this.colors = new int[1];
             this.colors[0] = data.getColors()[activeIndex];
             // For types 1 and 3 in symmetric mode, the count still spans every series. For
             // example, 3 series and 5 points give 15 here, and 5 otherwise.
             if (symmetric && (type == 1 || type == 3)  )
                totalCount = seriesKeys.length * pointCount;
             else
                totalCount = seriesCount * pointCount;
         }
         else {
             // Expanded mode copies every cell, so rawValues must have groupCount × seriesCount ×
             // pointCount entries or the loops throw.
             seriesNames = new String[seriesCount];
             rowLabels = new String[groupCount];
             for (int i = 0; i < seriesCount; i++) {
             values = new String[groupCount][seriesCount][pointCount];
                 if (type == 19
                         || type == 20) {
                        auxCopy = new String[groupCount][seriesCount][pointCount];
                 }
             }
             // Stores the item's own color array rather than a copy.
             setColors(data.getColors());
             for (int gCounter = 0; gCounter < groupCount; gCounter++) {
                 rowLabels[gCounter] = groupKeys[gCounter];
                 for (int sCounter = 0; sCounter < seriesCount; sCounter++) {
                     seriesNames[sCounter] = seriesKeys[sCounter];
                     for (int xCounter = 0; xCounter < pointCount; xCounter++) {
                         values[gCounter][sCounter][xCounter] = rawValues[gCounter][sCounter][xCounter];
                         if (type == 19
                                 || type == 20) {
                             auxCopy[gCounter][sCounter][xCounter] = roundedValues[gCounter][sCounter][xCounter]  ;
                         }
                     }
                 }
             }
             // For example, 2 groups, 3 series and 4 points give 24.
             totalCount = pointCount * (seriesCount * groupCount);
         }
         // Only these types get sums and null counts. For all others posSums, negSums, totals and
         // nullCounts keep whatever they held before.
         if (type == 1
                 || type == 2
                 || type == 4
                 || type == 21
                 || type == 5
                 || type == 3
                 || type == 8
                 || type == 6
                 || type == 16
                 || type == 17) {
             nullCounts = new int[pointCount];
             // Single series: skips null or empty cells, and for types 6 and 16 also negative
             // ones. Example with values 4, "", -2, 3: type 6 gives a total of 7 and posSums
             // 4,0,0,3; type 1 gives 5 and 4,0,-2,3.
             if (seriesCount == 1) {
                 posSums = new double[pointCount];
                 totals = new double[1];
                 totals[0] = 0.0;
                 for (int h = 0; h < pointCount; h++) {
                     if (values[0][0][h] == null || values[0][0][h].equals("")
                             || ((type == 6 || type == 16) && Double.valueOf(values[0][0][h]) < 0.0)) continue;
                      totals[0] += Double.valueOf(values[0][0][h]);
                      posSums[h] = Double.valueOf(values[0][0][h]);
                 }
             }
             else {
                 // Multi-series path: works group by group, point by point, across all series.
                 posSums = new double[pointCount];
                 negSums = new double[pointCount];
                 // A cell that fails to parse ends the whole pass, leaving values and sums as
                 // filled so far.
                 try {
                     for (int j = 0; j < groupCount; j++) {
                         for (int i = 0; i < pointCount; i++) {
                             // Sums restart for every group, so after the loop they hold the last
                             // group's sums, which formatTotal reads.
                             posSums[i] = 0.0;
                             negSums[i] = 0.0;
                             int nulls = 0;
                             for (int k = 0; k < seriesCount; k++) {
                                 // Null or empty cells are rewritten to "0" and counted. A zero is
                                 // not above 0.0, so it is added to negSums.
                                 if (values[j][k][i] == null || values[j][k][i].equals(""))  {
                                     values[j][k][i] = "0";
                                     nulls ++;
                                 } else if (modeB != -1 && k == activeIndex) continue;
                                 if (values[j][k][i] == null || values[j][k][i].equals("")) continue;
                                  if (Double.valueOf(values[j][k][i]) > 0.0)
                                     posSums[i] += Double.valueOf(values[j][k][i]);
                                 else
                                     negSums[i] += Double.valueOf(values[j][k][i]);
                                 // mode 1: replace each value by the running positive or negative sum
                                 if (mode == 1) {
                                     // Mode 1 example: series values 2, -1, 3 at one point become
                                     // "2.0", "-1.0" and "5.0", because each is replaced by the
                                     // running sum of its sign.
                                     if (Double.valueOf(values[j][k][i]) > 0.0) {
                                         values[j][k][i] = Double.toString(posSums[i]);
                                     } else {
                                         values[j][k][i] = Double.toString(negSums[i]);
                                      }
                                 }
                             }
                             // nulls counts the empty cells seen across the series at this point
                             // in the current group.
                             nullCounts[i] = nulls ;
                             // mode 2: cumulative percentages, the last series ends at 100
                             if (mode == 2) {
                                 for (int m = 0; m < seriesCount - 1; m++) {
                                     // Each series except the last becomes its rounded share of
                                     // the positive sum. For example, 20, 30 and 50 with posSums
                                     // 100 become 20 and 30 first.
                                     values[j][m][i] = Double.toString(Math.round((double) MathUtil
                                             .divide((double) (Double.valueOf(values[j][m][i]) * 100), posSums[i])));
                                 }
                                 // The shares are then made cumulative, so 20 and 30 become "20.0"
                                 // and "50.0", and the last series is set to "100".
                                 int sum = 0;
                                 for (int w = 0; w < seriesCount - 1; w++) {
                                     sum += Double.valueOf(values[j][w][i]);
                                     values[j][w][i] = Double.toString(sum);
                                 }
                                 values[j][seriesCount - 1][i] = "100";
                             }
                         }
                     }
                 }
                 catch (Exception exception) {
                 }
                 // Totals are summed from rawValues, so the stacking and percentage rewrites above
                 // do not affect them. Here activeIndex is compared against the series index m.
                 try {
                     totals = new double[seriesCount];
                     for (int m = 0; m < seriesCount; m++) {
                         totals[m] = 0.0;
                         for (int j = 0; j < groupCount; j++) {
                             for (int k = 0; k < pointCount; k++) {
                                 if (rawValues[j][m][k] == null || rawValues[j][m][k].equals("")) continue;
                                 // With a legend mode other than -1, the active series is skipped,
                                 // so its total stays 0.
                                 if (modeB != -1 && m == activeIndex) continue;
                                 totals[m] += Double.valueOf(rawValues[j][m][k]);
                             }
                         }
                     }
                 }
                 catch (Exception exception) {
                 }
             }
         }
    }

    /**
     * Net total at a point (positive plus negative). A whole net total prints without a decimal,
     * e.g. 5.0 and -3.0 give "2"; 5.0 and -2.7 give "2.3". Requires the multi-series path to have run.
     */
    public final String formatTotal(int index) {
         String total = "";
         double net = posSums[index] + negSums[index];
         if (net - (int) net == 0.0)
             total = Integer.toString((int) net);
         else
             total = Double.toString(net);
         return total;
    }

    /**
     * Prints a series total without a decimal when it is whole, for example 12.0 gives "12" and
     * 12.5 gives "12.5". Reads totals, so update must have filled them for this index.
     */
    public final String formatSeriesTotal(int index) {
         String total = "";
         if (totals[index] - (int) totals[index] == 0.0)
             total = Integer.toString((int) totals[index]);
         else
             total = Double.toString(totals[index]);
         return total;
    }

    /**
     * Value computed by the last update call.
     */
    public final int getCount() { return totalCount; }

    public final String[] getSeriesNames() { return seriesNames; }

    public final String[] getXValues() { return xValues; }

    public final String[][][] getValues() { return values; }
    public final String[][][] getRawValues() { return rawValues; }

    public final boolean isValueMode() { return valueMode; }

    /**
     * Does nothing here; subclasses override it to paint the chart.
     */
    public void draw(Graphics g, int x, int y, double fctr) {

     }

    /**
     * Does nothing here; subclasses override it to register hover areas.
     */
    public void drawTooltips(Graphics g, int i, int i0, double v,
                            ReportTreeNode tNode, boolean showTooltips) { }

    /**
     * Takes a Graph rather than an Object, so it overloads Object.equals and is only chosen when
     * the static type is Graph. Only style fields and the cloned flag are compared, not data or
     * values.
     */
    public final boolean equals(Graph graph) {
         if (type == graph.getType() && mode == graph.getMode()
             && marginX == graph.getMarginX()
             && marginY == graph.getMarginY()
             && lineWidth == graph.getLineWidth()
             && lineStyle == graph.getLineStyle()
             && pointSize == graph.getPointSize()
             && defaultColor == graph.getDefaultColor()
             && pointStyle == graph.getPointStyle()
             && valueMode == graph.isValueMode()
             && cloned == graph.isCloned())
             return true;
         else
             return false;
     }

    public final void setInteractive(boolean value) { interactive = value; }
    public final void setOffset(int value) { offset = value; }

    public final void setBorderWidth(int value) { borderWidth = value; }
    public final void setBackgroundColor(Color value) { backgroundColor = value; }
    public final Color getBackgroundColor() { return backgroundColor; }
    public final int getOffset() { return offset; }
    public final void setBarWidth(int value) { barWidth = value; }

    public final void setShowTrend(boolean value) { showTrend = value; }
    public final void setTrendWidth(int value) { trendWidth = value; }
    public final void setTrendColor(Color value) { trendColor = value; }
    public final void setTrendStyle(int value) { trendStyle = value; }

    public final void setSelected(boolean value) { selected = value; }
    public final boolean isSelected() { return selected; }

    /**
     * Null or empty input restores the default "None".
     */
    public final void setNullLabel(String value) {
         nullLabel =
             value == null || value.equals("") ? "None" : value;
     }

    public final String getNullLabel() { return nullLabel; }

    public final void setShowLabels(boolean value) { showLabels = value; }

    public final boolean isShowLabels() { return showLabels; }

    public final void setTitle(String value) { title = value; }

    public final String getTitle() { return title; }

    public final void setFontSize(int value) { fontSize = value; }

    public final int getFontSize() { return fontSize; }

    public final void setGap(int value) { gap = value; }
    public final int getGap() { return gap; }

    public final void setAlpha(int value) { alpha = value; }
    public final int getAlpha() { return alpha; }

    public final int getFixedIndex() { return fixedIndex; }

    public final void setFixedIndex(int value) { fixedIndex = value; }

    public final int getPrecision() { return precision; }

    public final void setPrecision(int value) { precision = value; }

    public final void setShowPercent(boolean value) { showPercent = value; }

    public final void setAxisTitle(String value) { axisTitle = value; }

    public final void setScale(int value) { scale = value; }

    public final void setDensity(int value) { density = value; }
    public final void setTextColor(Color value) { textColor = value; }
    public final void setFooter(String value) { footer = value; }

    public final boolean isEditable() { return editable; }

    public final void setEditable(boolean value) { editable = value; }
}
