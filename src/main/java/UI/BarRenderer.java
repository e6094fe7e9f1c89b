/*
 * Draws a bar chart into an AWT Graphics using the values held by the Graph base class and the
 * attached Chart. It also records each bar's rectangle so that drawTooltips can later turn it into
 * a hover region. draw lays bars out side by side per category in mode 0, or stacks series inside
 * side-by-side groups in modes 1 and 2, converting values to pixels through an AxisScale from the
 * chart's axis renderer. Along the way it hands label anchors to the chart's title renderer,
 * applies conditional color rules from the chart model, and fills barBounds and valueLabels.
 * drawTooltips reads those two arrays, so it must run after draw for its regions to match the
 * current layout.
 */
package UI;

import chart3.AxisScale;
import charting.Chart;
import chart3.Defaults;
import chart3.TextFormat;
import app.expr.Evaluator;
import report.section.ReportTreeNode;
import render.AnnotatedGraphics;
import render.MathUtil;
import render.ShapeDrawer;
import render.TextUtil;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

/**
 * Graph subclass whose own state is the per-bar geometry and label text that draw writes and
 * drawTooltips reads.
 */
public class BarRenderer extends Graph {
    /**
     * Holds {x, top y, height} per row and category, in chart coordinates without the draw
     * offsets; entries stay zero where no bar was drawn. Rows are the series in mode 0 with
     * allSeries, the offset series in mode 0 otherwise, and group * seriesCount + series in modes
     * 1 and 2.
     */
    int[][][] barBounds;
    /**
     * Holds the formatted value text per bar, indexed like barBounds: an empty string by default,
     * and null where showValues marks a missing value.
     */
    String[][] valueLabels;
    /**
     * Holds the bar width in pixels as recomputed by each draw, starting from the configured
     * default or margins; drawTooltips also uses it as the width of every region.
     */
    int barSize;

    /**
     * Passes every layout flag and the chart unchanged to Graph; no layout is computed until draw.
     */
    public BarRenderer(int seriesCount, int categoryCount, int groupCount, int mode, int barSize, int barGap, int alignment, int lineWidth, int lineStyle, boolean stacked, boolean symmetric, boolean allSeries, Chart chart) {
        super(seriesCount, categoryCount, groupCount, mode, barSize, barGap, alignment, lineWidth, lineStyle, stacked, symmetric, allSeries, chart);
    }

    /**
     * Recomputes the whole layout on every call; offsetX, offsetY and zoomFactor are passed on to
     * ShapeDrawer and TextUtil rather than applied to the stored coordinates.
     */
    @Override
    public final void draw(Graphics graphics, int offsetX, int offsetY, double zoomFactor) {
        // The chart bounds are copied into the inherited x, y, width and height fields, which all
        // layout arithmetic below uses.
        Rectangle bounds = this.chart.getBounds();
        this.x = bounds.x;
        this.y = bounds.y;
        this.width = bounds.width;
        this.height = bounds.height;
        // Scale 2 is used for a single selected series when labels are shown, and scale 1
        // otherwise; its zero position and toPixel define where each bar ends.
        AxisScale axisScale = !this.allSeries && this.chart.isShowLabels() ? this.chart.getAxisRenderer().getScale(2) : this.chart.getAxisRenderer().getScale(1);
        // With modeB set in non-symmetric all-series mode, one series is left out of the bar
        // count; for example, 4 series over 5 categories give 15 bars.
        if (this.modeB != -1 && !this.symmetric && this.allSeries) {
            this.barCount = (this.seriesCount - 1) * this.categoryCount;
        }
        String s = "";
        // With allSeries or stacked modes, one row per series and group is kept; otherwise rows up
        // to the offset series, so indexing by offset stays in range.
        this.barBounds = new int[this.allSeries || this.mode == 1 || this.mode == 2 ? this.seriesCount * this.groupCount : this.offset + 1][this.categoryCount][3];
        this.valueLabels = new String[this.allSeries || this.mode == 1 || this.mode == 2 ? this.seriesCount * this.groupCount : this.offset + 1][this.categoryCount];
        // Every label starts as an empty string; the zero fill of barBounds matches Java's default
        // for a new int array.
        for (int row = 0; row < this.barBounds.length; row++) {
            for (int category = 0; category < this.categoryCount; category++) {
                this.valueLabels[row][category] = "";
                for (int k = 0; k < 3; k++) {
                    this.barBounds[row][category][k] = 0;
                }
            }
        }
        // Pixel row of the value zero on the chosen axis; every bar runs between this row and the
        // row of its value.
        int zeroY = axisScale.getZeroPosition();
        // type is the shape kind passed to ShapeDrawer.drawBar; the value 3 also reserves
        // arrowSize pixels in the padding, label and total positions.
        int type = this.chart.getTotalSize();
        // The title renderer is sized for every series, category and group combination before
        // labels are added; allSeries selects beginAll, otherwise beginSelected is used.
        if (this.allSeries) {
            this.chart.getTitleRenderer().beginAll(this.categoryCount * this.seriesCount * this.groupCount);
        } else {
            this.chart.getTitleRenderer().beginSelected(this.categoryCount * this.seriesCount * this.groupCount);
        }
        switch (this.mode) {
            // Mode 0 draws one bar per visible series, side by side inside each category slot.
            case 0: {
                // Number of bars sharing the width: element renderer 0's count for a symmetric
                // single selection, otherwise barCount.
                int visibleBars = this.symmetric && !this.allSeries ? this.chart.getElementRenderers()[0].getCount() : this.barCount;
                // Extra element renderers from index 2 whose fixed index points at an existing
                // value label take their bars out of the shared width.
                if (this.chart.getElementRenderers().length > 2) {
                    for (int renderer = 2; renderer < this.chart.getElementRenderers().length; renderer++) {
                        if (this.chart.getElementRenderers()[renderer].getFixedIndex() < this.chart.getValueLabels().length) {
                            visibleBars -= this.chart.getElementRenderers()[renderer].getCount();
                        }
                    }
                }
                // A symmetric single selection takes its bar size and gap from renderer 0's
                // margins; otherwise the configured size and gap apply, and a single series gets
                // no gap.
                this.barSize = this.symmetric && !this.allSeries ? this.chart.getElementRenderers()[0].getMarginX() : this.defaultBarSize;
                int gap = this.seriesCount == 1 ? 0 : this.symmetric && !this.allSeries ? this.chart.getElementRenderers()[0].getMarginY() : this.barGap;
                // Free space is split among visibleBars + 1 spaces; for example, width 600, gap
                // 10, 3 categories, bar size 20 and 12 bars give (600 - 10 - 30 - 240) / 13 = 24.
                int spacing = (this.width - gap - this.categoryCount * gap - this.barSize * visibleBars) / (visibleBars + 1);
                // When the bars do not fit, spacing is dropped and the bar size becomes width /
                // visibleBars, because the (categoryCount + 1) * spacing term is then zero.
                if (spacing <= 0) {
                    spacing = 0;
                    this.barSize = (this.width - (this.categoryCount + 1) * spacing) / visibleBars;
                }
                // A negative size, which comes from a negative width, is clamped to 1; a size of 0
                // is kept.
                if (this.barSize < 0) {
                    this.barSize = 1;
                }
                // Bars within a category are separated by the spacing only when stacked is set;
                // otherwise they touch, and the step per bar is just barSize.
                int barSpacing = !this.stacked ? 0 : spacing;
                // hiddenSlots is the number of series positions left out when centering in
                // all-series mode with modeB; it stays 1 with two or fewer element renderers.
                int hiddenSlots = 1;
                // With more renderers, the count starts at one slot per renderer after the first.
                // All renderers pinned at or past the last label then count as one slot, and one
                // more slot is dropped if the initial index is also the last label. For example, 4
                // renderers give 3, two pinned at the end reduce that to 2, and an initial index
                // at the end leaves 1.
                if (this.chart.getElementRenderers().length > 2) {
                    hiddenSlots = this.chart.getElementRenderers().length - 1;
                    int atEnd = 0;
                    for (int renderer = 0; renderer < this.chart.getElementRenderers().length; renderer++) {
                        if (this.chart.getElementRenderers()[renderer].getFixedIndex() >= this.chart.getValueLabels().length - 1) {
                            atEnd++;
                        }
                    }
                    if (atEnd >= 1) {
                        hiddenSlots -= atEnd - 1;
                        if (this.chart.getInitialIndex() >= this.chart.getValueLabels().length - 1) {
                            hiddenSlots--;
                        }
                    }
                }
                // leftPadding centers n bars of step barSize + barSpacing in a category slot. n is
                // seriesCount - hiddenSlots or seriesCount under modeB in non-symmetric mode, and
                // the number of value labels otherwise. For example, a 200-pixel slot, bar size
                // 20, spacing 5 and n = 4 give (200 - 100 + 5) / 2 = 52.
                int leftPadding = !this.symmetric && this.modeB != -1
                        ? this.allSeries && this.modeB != -1 ? (this.width / this.categoryCount - (barSpacing + this.barSize) * (this.seriesCount - hiddenSlots) + barSpacing) / 2
                        : (this.width / this.categoryCount - (barSpacing + this.barSize) * this.seriesCount + barSpacing) / 2
                        : (this.width / this.categoryCount - (barSpacing + this.barSize) * this.chart.getValueLabels().length + barSpacing) / 2;
                // For arrow shapes (type 3) in symmetric mode, the padding is raised to the arrow
                // size, spacing is dropped, and the bars shrink to make room.
                if (type == 3 && leftPadding < this.arrowSize && this.symmetric) {
                    leftPadding = this.arrowSize;
                    barSpacing = 0;
                    this.barSize = (this.width - (this.categoryCount + 1) * leftPadding) / visibleBars;
                }
                if (type == 3 && leftPadding < this.arrowSize && this.symmetric) {
                    leftPadding = this.arrowSize;
                    barSpacing = 0;
                    this.barSize = (this.width - (this.categoryCount + 1) * leftPadding) / visibleBars;
                }
                // In each category, skipped counts the series removed before the current one so
                // that later bars shift left. nullCount comes from the base class's per-category
                // tally, and slot counts the bars placed in the compacted stacked layout.
                for (int category = 0; category < this.categoryCount; category++) {
                    int skipped = 0;
                    int nullCount = this.nullCounts[category];
                    int slot = 0;
                    for (int series = 0; series < this.seriesCount; series++) {
                        boolean hidden = false;
                        // In all-series mode, a null or blank value draws nothing; if that series
                        // is the offset series under modeB, its position is also freed for the
                        // next series.
                        if (this.allSeries && (this.values[0][series][category] == null || this.rawValues[0][series][category] == null || this.values[0][series][category].trim().equals("") || this.rawValues[0][series][category].trim().equals(""))) {
                            if (this.chart.isShowValues()) {
                                this.valueLabels[series][category] = null;
                            }
                            if (series == this.offset && this.modeB != -1 && this.allSeries) {
                                skipped++;
                            }
                        } else {
                            try {
                                // valueY is the pixel row of the bar end, taken from values;
                                // rawValues supply the labelled number and decide which side of
                                // zero the label goes.
                                int valueY = axisScale.toPixel(Double.valueOf(this.values[0][series][category]).doubleValue());
                                // A series is hidden when any element renderer from index 1 is
                                // pinned to it, or when it is the offset series; indexes past the
                                // last label are clamped to the last one. hidden only matters for
                                // the all-series modeB skips below.
                                for (int renderer = 1; renderer < this.chart.getElementRenderers().length; renderer++) {
                                    if (this.chart.getElementRenderers()[renderer] != null) {
                                        int fixedIndex = this.chart.getElementRenderers()[renderer].getFixedIndex();
                                        if (fixedIndex >= this.chart.getValueLabels().length) {
                                            fixedIndex = this.chart.getValueLabels().length - 1;
                                        }
                                        if (fixedIndex == series) {
                                            hidden = true;
                                        }
                                    }
                                }
                                if (series == this.offset) {
                                    hidden = true;
                                }
                                int barX;
                                // barX has four cases: stacked symmetric single selection, stacked
                                // otherwise, plain symmetric single selection, and plain
                                // otherwise. Each starts from the category slot x + width *
                                // category / categoryCount and adds leftPadding.
                                if (this.stacked) {
                                    if (this.symmetric && !this.allSeries) {
                                        int lastIndex = this.chart.getValueLabels().length - 1;
                                        // fixedSlot is renderer 0's null count for this category;
                                        // with the chart enabled and nulls present, the bar shifts
                                        // by half a step per null and sits fixedSlot steps before
                                        // the last slot.
                                        int fixedSlot = this.chart.getElementRenderers()[0].nullCounts[category];
                                        if (this.chart.isEnabled() && fixedSlot > 0) {
                                            barX = this.x + (barSpacing + this.barSize) / 2 * fixedSlot + this.width * category / this.categoryCount
                                                    + (barSpacing + this.barSize) * (lastIndex - fixedSlot) + leftPadding;
                                        } else {
                                            // Otherwise the single bar takes the last slot, at
                                            // index valueLabels.length - 1.
                                            barX = this.x + this.width * category / this.categoryCount + (barSpacing + this.barSize) * (this.chart.getValueLabels().length - 1) + leftPadding;
                                        }
                                    } else {
                                        // Under modeB in all-series mode, a hidden series is not
                                        // drawn and hands its position to the next series.
                                        if (this.modeB != -1 && this.allSeries && hidden) {
                                            skipped++;
                                            continue;
                                        }
                                        // With nulls in this category and the chart enabled, bars
                                        // are packed by slot and the whole run shifts right by
                                        // half a step per null.
                                        if (this.chart.isEnabled() && nullCount > 0) {
                                            int missing = 0;
                                            // missing counts the nulls among the offset series and
                                            // the series pinned by renderers 2 and up. Unless the
                                            // legend mode is 1 or 3, they are subtracted from
                                            // nullCount before the shift: nullCount 3, missing 1
                                            // and step 25 give 12 * 2 = 24.
                                            if (this.chart.getLegendMode() != -1) {
                                                String str = this.values[0][this.offset][category];
                                                String str2 = this.rawValues[0][this.offset][category];
                                                if (str == null || str2 == null || str.trim().equals("") || str2.trim().equals("")) {
                                                    missing++;
                                                }
                                                if (this.chart.getElementRenderers().length >= 2) {
                                                    for (int renderer = 2; renderer < this.chart.getElementRenderers().length; renderer++) {
                                                        if (this.chart.getElementRenderers()[renderer] != null) {
                                                            int fixedIndex = this.chart.getElementRenderers()[renderer].getFixedIndex();
                                                            if (fixedIndex >= this.chart.getValueLabels().length) {
                                                                fixedIndex = this.chart.getValueLabels().length - 1;
                                                            }
                                                            if (fixedIndex < 0) {
                                                                continue;
                                                            }
                                                            String str3 = this.values[0][fixedIndex][category];
                                                            String str4 = this.rawValues[0][fixedIndex][category];
                                                            if (str3 == null || str4 == null || str3.trim().equals("") || str4.trim().equals("")) {
                                                                missing++;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            int start;
                                            if (this.chart.getLegendMode() != 1 && this.chart.getLegendMode() != 3) {
                                                start = this.x + (barSpacing + this.barSize) / 2 * (nullCount - missing);
                                            } else {
                                                start = this.x + (barSpacing + this.barSize) / 2 * nullCount;
                                            }
                                            barX = start + this.width * category / this.categoryCount + (barSpacing + this.barSize) * slot + leftPadding;
                                            slot++;
                                        } else {
                                            // Default placement is the series - skipped position.
                                            // For example, category 1 of 3 in width 600, step 25,
                                            // series 2 with one series skipped and padding 52
                                            // gives x + 200 + 25 + 52 = x + 277.
                                            barX = this.x + this.width * category / this.categoryCount + (barSpacing + this.barSize) * (series - skipped) + leftPadding;
                                        }
                                    }
                                } else if (this.symmetric && !this.allSeries) {
                                    // An unstacked symmetric single selection uses the last slot,
                                    // like the stacked case without nulls.
                                    barX = this.x + this.width * category / this.categoryCount + (barSpacing + this.barSize) * (this.chart.getValueLabels().length - 1) + leftPadding;
                                } else {
                                    if (this.modeB != -1 && this.allSeries && hidden) {
                                        skipped++;
                                        continue;
                                    }
                                    barX = this.x + this.width * category / this.categoryCount + (barSpacing + this.barSize) * (series - skipped) + leftPadding;
                                }
                                // The bar spans zeroY and valueY, whichever is higher on screen
                                // being the top. zeroY 300 with valueY 120 gives a top of y + 120
                                // and height 180; valueY 350 gives a top of y + 300 and height 50.
                                int barY = this.y + (valueY < zeroY ? valueY : zeroY);
                                int barHeight = valueY < zeroY ? zeroY - valueY : -(zeroY - valueY);
                                int colorIndex;
                                // The base color is chosen by series when showExtra is on (the
                                // first color for a single series in all-series mode without
                                // modeB) and by category otherwise. The palette index wraps every
                                // 30 entries, and colorIndex tells drawBar which slot was chosen.
                                if (this.chart.isShowExtra()) {
                                    if (this.seriesCount == 1 && this.allSeries && this.modeB == -1) {
                                        colorIndex = 0;
                                        graphics.setColor(new Color(this.colors[0]));
                                    } else {
                                        colorIndex = series;
                                        graphics.setColor(new Color(this.colors[series % 30]));
                                    }
                                } else {
                                    colorIndex = category;
                                    graphics.setColor(new Color(this.colors[category % 30]));
                                }
                                // The field type, not the local shape type, forces the first color
                                // outside symmetric mode when it equals modeB.
                                if (!this.symmetric && this.type == this.modeB) {
                                    colorIndex = 0;
                                    graphics.setColor(new Color(this.colors[0]));
                                }
                                // Each non-empty model condition is evaluated with the chart's
                                // first and third indexes pointing at this bar. A result of
                                // exactly "true" replaces the color with the rule's integer RGB
                                // text, so the last matching rule wins. The result string is left
                                // in subtitle.
                                for (int rule = 0; rule < this.chart.getModel().getSize(); rule++) {
                                    if (!this.chart.getModel().getCondition(rule).equals("")) {
                                        this.chart.setFirstIndex(series);
                                        this.chart.setThirdIndex(category);
                                        this.subtitle = TextFormat.formatOrFalse(this.chart, this.chart.getModel().getCondition(rule), "String");
                                        if (this.subtitle.equals("true")) {
                                            graphics.setColor(new Color(Integer.parseInt(this.chart.getModel().getColorText(rule))));
                                        }
                                    }
                                }
                                // The final color is recorded per category slot and handed to the
                                // chart through setColorsBackup after all bars are drawn.
                                this.usedColors[category % 30] = graphics.getColor().getRGB();
                                // Mode 0 passes true for drawBar's last flag on every bar, whereas
                                // modes 1 and 2 set it only for the largest series.
                                ShapeDrawer.drawBar(graphics, barX, barY, this.barSize, barHeight, type, this.arrowSize, this.pointStyle, colorIndex, this.lineWidth, this.lineStyle, true, offsetX, offsetY, zoomFactor);
                                int labelX;
                                int labelY;
                                // The label anchor is the bar's horizontal center. Inside labels
                                // sit at the bar's vertical middle, adding or subtracting half the
                                // height by the sign of the raw value; outside labels sit at the
                                // bar end, raised by arrowSize for positive arrow bars.
                                if (this.chart.getTitleRenderer().getPosition() == Defaults.INSIDE) {
                                    labelX = barX + this.barSize / 2;
                                    labelY = this.y + valueY + (Double.valueOf(this.rawValues[0][series][category]).doubleValue() > 0.0d ? barHeight / 2 : -barHeight / 2);
                                } else {
                                    labelX = barX + this.barSize / 2;
                                    labelY = type == 3
                                            ? Double.valueOf(this.rawValues[0][series][category]).doubleValue() > 0.0d ? this.y + valueY - this.arrowSize
                                            : this.y + valueY : this.y + valueY;
                                }
                                // In all-series mode, s is a percentage: the series' share of the
                                // category's positive sum when several series are shown with
                                // showExtra, otherwise the first series' share of totals[0]. For
                                // example, raw 30 of a sum of 120 gives "25.0".
                                if (this.allSeries) {
                                    s = this.seriesCount != 1 && this.chart.isShowExtra()
                                            ? Double.toString(MathUtil.divide(Double.valueOf(this.rawValues[0][series][category]).doubleValue() * 100.0d, this.posSums[category]))
                                            : Double.toString(MathUtil.divide(Double.valueOf(this.rawValues[0][0][category]).doubleValue() * 100.0d, this.totals[0]));
                                    this.chart.getTitleRenderer().addLabel(labelX, labelY, category, series, this.rawValues[0][series][category], s, this.allSeries);
                                } else {
                                    // A single selection labels only the offset series' value,
                                    // tagged with the chart's initial index.
                                    this.chart.getTitleRenderer().addSingleLabel(labelX, labelY, category, this.chart.getInitialIndex(), this.rawValues[0][this.offset][category], this.allSeries);
                                }
                                // Outside all-series mode, each drawn series writes the offset
                                // row, so that row keeps the last bar drawn in the category.
                                this.barBounds[this.allSeries ? series : this.offset][category][0] = barX;
                                this.barBounds[this.allSeries ? series : this.offset][category][1] = barY;
                                this.barBounds[this.allSeries ? series : this.offset][category][2] = barHeight;
                                if (this.chart.isShowValues()) {
                                    // The shown number is the percentage when the title renderer's
                                    // display mode is not 0 in all-series mode, otherwise the raw
                                    // value. Formatting it with the chart's unit and title text
                                    // can throw, in which case the bare trimmed number is kept.
                                    String text = this.chart.getTitleRenderer().getDisplayMode() != 0 && this.allSeries
                                            ? TextUtil.trim(Double.valueOf(s).doubleValue())
                                            : TextUtil.trim(Double.valueOf(this.rawValues[0][this.allSeries ? series : this.offset][category]).doubleValue());
                                    try {
                                        this.chart.setFirstSeries(this.allSeries);
                                        this.chart.setFirstIndex(this.allSeries ? series : this.offset);
                                        this.chart.setThirdIndex(category);
                                        this.valueLabels[this.allSeries ? series : this.offset][category] = TextFormat.format(TextFormat.formatForItem(this.chart, text, this.chart.getUnitText(), "NUMBER"), this.chart.getTitleText());
                                    } catch (Exception e) {
                                        this.valueLabels[this.allSeries ? series : this.offset][category] = text;
                                    }
                                }
                            } catch (Exception e) {
                                // values that cannot be parsed are not drawn
                            }
                        }
                    }
                }
                // The colors collected over all categories are published once the loop ends.
                this.chart.setColorsBackup(this.usedColors);
                break;
            }
            case 1:
            // Modes 1 and 2 place groupCount bars side by side in each category; within a bar, the
            // series are drawn from the highest index down.
            case 2: {
                this.barSize = this.defaultBarSize;
                // When all bars at the default size are wider than the area, bar size shrinks so
                // that categoryCount * groupCount bars fill the width.
                if (this.width - this.barSize * this.categoryCount * this.groupCount < 0) {
                    // For example, width 300, 5 categories, 2 groups and a default size of 40 give
                    // 300 - 400 < 0, so the size becomes 300 / 10 = 30.
                    this.barSize = this.width / (this.categoryCount * this.groupCount);
                    // Only a negative width makes this negative; the size is then clamped to 1.
                    if (this.barSize < 0) {
                        this.barSize = 1;
                    }
                }
                // groupPadding centers the group bars in a category slot; a 60-pixel slot with two
                // 30-pixel bars gives 0, and with a single 30-pixel bar gives 15.
                int groupPadding = this.groupCount > 1 ? (this.width / this.categoryCount - this.barSize * this.groupCount) / 2 : (this.width / this.categoryCount - this.barSize) / 2;
                // largest records, per group and category, the series with the greatest positive
                // value, which gets drawBar's flag. positive and negative list series indexes of
                // each sign, filled from slot seriesCount - 1 downward; lastPositive and
                // lastNegative end as the lowest-index series of each sign.
                int[][] largest = new int[this.groupCount][this.categoryCount];
                int[][][] positive = new int[this.groupCount][this.seriesCount][this.categoryCount];
                int[][][] negative = new int[this.groupCount][this.seriesCount][this.categoryCount];
                int[][] lastPositive = new int[this.groupCount][this.categoryCount];
                int[][] lastNegative = new int[this.groupCount][this.categoryCount];
                // In the first pass, only non-null, non-blank, non-zero values take part, and the
                // offset series is left out under modeB in all-series mode; the sign comes from
                // rawValues and size comparisons from values.
                for (int category = 0; category < this.categoryCount; category++) {
                    for (int group = this.groupCount - 1; group >= 0; group--) {
                        largest[group][category] = 0;
                        int positiveSlot = this.seriesCount - 1;
                        int negativeSlot = this.seriesCount - 1;
                        for (int series = this.seriesCount - 1; series >= 0; series--) {
                            if (this.rawValues[group][series][category] != null && this.values[group][series][category] != null && !this.values[group][series][category].trim().equals("") && !this.rawValues[group][series][category].trim().equals("") && Double.valueOf(this.rawValues[group][series][category]).doubleValue() != 0.0d && Double.valueOf(this.values[group][series][category]).doubleValue() != 0.0d && (!this.allSeries || this.modeB == -1 || series != this.offset)) {
                                // largest starts at series 0, so a blank value there is replaced
                                // by the first positive series found.
                                String largestValue = this.values[group][largest[group][category]][category];
                                if ((largestValue == null || largestValue.trim().equals("") || Double.valueOf(this.values[group][series][category]).doubleValue() > Double.valueOf(largestValue).doubleValue()) && this.rawValues[group][series][category] != null && Double.valueOf(this.values[group][series][category]).doubleValue() > 0.0d) {
                                    largest[group][category] = series;
                                }
                                if (Double.valueOf(this.rawValues[group][series][category]).doubleValue() >= 0.0d) {
                                    positive[group][positiveSlot][category] = series;
                                    positiveSlot--;
                                    lastPositive[group][category] = series;
                                } else {
                                    negative[group][negativeSlot][category] = series;
                                    negativeSlot--;
                                    lastNegative[group][category] = series;
                                }
                            }
                        }
                    }
                }
                // The second pass draws the bars. row counts down from seriesCount * groupCount in
                // the same descending order, so it equals group * seriesCount + series; with 3
                // series and 2 groups, group 1 series 2 lands in row 5.
                for (int category = 0; category < this.categoryCount; category++) {
                    int row = this.seriesCount * this.groupCount;
                    for (int group = this.groupCount - 1; group >= 0; group--) {
                        int positiveSlot = this.seriesCount - 1;
                        int negativeSlot = this.seriesCount - 1;
                        // emptyCount counts the skipped series in this group so far, which lets
                        // the totals test pick the highest-index series that is drawn.
                        int emptyCount = 0;
                        for (int series = this.seriesCount - 1; series >= 0; series--) {
                            try {
                                row--;
                                if (this.rawValues[group][series][category] != null && Double.valueOf(this.rawValues[group][series][category]).doubleValue() != 0.0d && this.values[group][series][category] != null && Double.valueOf(this.values[group][series][category]).doubleValue() != 0.0d && !this.values[group][series][category].trim().equals("") && !this.rawValues[group][series][category].trim().equals("")) {
                                    int valueY = axisScale.toPixel(Double.valueOf(this.values[group][series][category]).doubleValue());
                                    // A single category centers all groups in the full width;
                                    // otherwise the group bars sit side by side from the category
                                    // slot start plus groupPadding.
                                    int barX = this.categoryCount == 1 ? this.x + ((this.width - (this.barSize * this.groupCount)) / 2) + (group * this.barSize) : this.x + ((this.width * category) / this.categoryCount) + (group * this.barSize) + groupPadding;
                                    int barY = this.y + (valueY < zeroY ? valueY : zeroY);
                                    int barHeight = valueY < zeroY ? zeroY - valueY : -(zeroY - valueY);
                                    int labelY;
                                    // The label goes midway between this series' end and the end
                                    // of the next lower-index series of the same sign, or midway
                                    // to zero for the lowest-index one. Ends at 100 and 160 with
                                    // zero at 300 give y + 130 and y + 230. positiveSlot and
                                    // negativeSlot walk the lists in the order the first pass
                                    // filled them.
                                    if (Double.valueOf(this.rawValues[group][series][category]).doubleValue() >= 0.0d) {
                                        labelY = lastPositive[group][category] == series
                                                ? this.y + (axisScale.toPixel(Double.valueOf(this.values[group][series][category]).doubleValue()) + zeroY) / 2
                                                : this.y + (axisScale.toPixel(Double.valueOf(this.values[group][positive[group][positiveSlot][category]][category]).doubleValue())
                                                + axisScale.toPixel(Double.valueOf(this.values[group][positive[group][positiveSlot - 1][category]][category]).doubleValue())) / 2;
                                        positiveSlot--;
                                    } else {
                                        labelY = lastNegative[group][category] == series
                                                ? this.y + (axisScale.toPixel(Double.valueOf(this.values[group][series][category]).doubleValue()) + zeroY) / 2
                                                : this.y + (axisScale.toPixel(Double.valueOf(this.values[group][negative[group][negativeSlot][category]][category]).doubleValue())
                                                + axisScale.toPixel(Double.valueOf(this.values[group][negative[group][negativeSlot - 1][category]][category]).doubleValue())) / 2;
                                        negativeSlot--;
                                    }
                                    // The color is chosen by category for a single series in
                                    // all-series mode without modeB, and by series otherwise; the
                                    // rules below also set the second index to the group.
                                    int colorIndex = this.seriesCount == 1 && this.allSeries && this.modeB == -1 ? category : series;
                                    graphics.setColor(this.seriesCount == 1 && this.allSeries && this.modeB == -1 ? new Color(this.colors[category % 30]) : new Color(this.colors[series % 30]));
                                    for (int rule = 0; rule < this.chart.getModel().getSize(); rule++) {
                                        if (!this.chart.getModel().getCondition(rule).equals("")) {
                                            this.chart.setSecondIndex(group);
                                            this.chart.setFirstIndex(series);
                                            this.chart.setThirdIndex(category);
                                            this.subtitle = TextFormat.formatOrFalse(this.chart, this.chart.getModel().getCondition(rule), "String");
                                            if (this.subtitle.equals("true")) {
                                                graphics.setColor(new Color(Integer.parseInt(this.chart.getModel().getColorText(rule))));
                                            }
                                        }
                                    }
                                    this.usedColors[category % 30] = graphics.getColor().getRGB();
                                    // Only the largest positive series of the group gets true for
                                    // drawBar's last flag.
                                    ShapeDrawer.drawBar(graphics, barX, barY, this.barSize, barHeight, type, this.arrowSize, this.pointStyle, colorIndex, this.lineWidth, this.lineStyle, series == largest[group][category], offsetX, offsetY, zoomFactor);
                                    // In mode 1 with showTotals, the category's positive sum is
                                    // written above the first bar drawn in each group. It uses the
                                    // text color and a font built from axisTitle, scale and
                                    // density as its name, style and size.
                                    if (this.showTotals && series == (this.seriesCount - 1) - emptyCount && this.mode == 1) {
                                        graphics.setColor(this.textColor);
                                        graphics.setFont(new Font(this.axisTitle, this.scale, this.density));
                                        String total = TextFormat.format(Double.toString(this.posSums[category]), this.footer);
                                        int stringWidth = graphics.getFontMetrics().stringWidth(total);
                                        int textX = barX;
                                        // Both branches center the text on the bar; for example,
                                        // 50-pixel text on a 30-pixel bar starts 10 pixels left of
                                        // barX.
                                        if (stringWidth > this.barSize) {
                                            textX = barX - (stringWidth - this.barSize) / 2;
                                        } else if (stringWidth < this.barSize) {
                                            textX = barX + (this.barSize - stringWidth) / 2;
                                        }
                                        // The text sits above the bar top by density plus either
                                        // arrowSize + 2 for arrow bars or 4 otherwise.
                                        TextUtil.drawText(graphics, total, textX, barY - (this.density + (type == 3 ? this.arrowSize + 2 : 4)), stringWidth, this.density, 1, 0, offsetX, offsetY, zoomFactor);
                                    }
                                    // The percentage is taken of the category's positive sum, so
                                    // raw 15 of 60 gives "25.0"; it is also the shown number when
                                    // the display mode is not 0.
                                    String percent = Double.toString(MathUtil.divide(Double.valueOf(this.rawValues[group][series][category]).doubleValue() * 100.0d, this.posSums[category]));
                                    this.chart.getTitleRenderer().addGroupLabel(barX + (this.barSize / 2), labelY, category, series, group, this.rawValues[group][series][category], percent, this.allSeries);
                                    this.barBounds[row][category][0] = barX;
                                    this.barBounds[row][category][1] = barY;
                                    this.barBounds[row][category][2] = barHeight;
                                    String text = this.chart.getTitleRenderer().getDisplayMode() == 0 ? TextUtil.trim(Double.valueOf(this.rawValues[group][series][category]).doubleValue()) : TextUtil.trim(Double.valueOf(percent).doubleValue());
                                    try {
                                        this.chart.setFirstSeries(this.allSeries);
                                        this.chart.setSecondIndex(group);
                                        this.chart.setFirstIndex(series);
                                        this.chart.setThirdIndex(category);
                                        this.valueLabels[row][category] = TextFormat.format(TextFormat.formatForItem(this.chart, text, this.chart.getUnitText(), "NUMBER"), this.chart.getTitleText());
                                    } catch (Exception e) {
                                        this.valueLabels[series][category] = text;
                                    }
                                } else {
                                    // Empty or zero values produce no bar; with showValues the
                                    // label slot is set to null, and emptyCount grows in either
                                    // case.
                                    if (this.chart.isShowValues()) {
                                        this.valueLabels[series][category] = null;
                                    }
                                    emptyCount++;
                                }
                            } catch (Exception e) {
                                // values that cannot be parsed are not drawn
                            }
                        }
                    }
                }
                // Connectors join each series' bars across neighbouring categories. They need a
                // single group, so the barBounds row equals the series index, and at least two
                // categories.
                if (this.groupCount == 1 && this.categoryCount > 1 && this.enabled) {
                    int zeroPixel = axisScale.toPixel(0.0d);
                    // baseY is the higher on screen of the zero pixel and zeroY; a category
                    // without a bar starts its connectors there.
                    int baseY = this.y + (zeroPixel < zeroY ? zeroPixel : zeroY);
                    int[] lastY = new int[this.categoryCount];
                    for (int category = 0; category < this.categoryCount; category++) {
                        lastY[category] = baseY;
                    }
                    for (int series = 0; series < this.seriesCount; series++) {
                        for (int category = 0; category < this.categoryCount - 1; category++) {
                            int startX;
                            int startY;
                            // An x above 0 marks a drawn bar, because unused entries stay zero.
                            // The connector leaves from the bar's top right corner, or from the
                            // right edge of the empty slot at the last y used there.
                            if (this.barBounds[series][category][0] > 0) {
                                startX = this.barBounds[series][category][0] + this.barSize;
                                startY = this.barBounds[series][category][1];
                            } else {
                                startX = this.x + ((this.width * category) / this.categoryCount) + groupPadding + this.barSize;
                                startY = lastY[category];
                            }
                            int endX;
                            int endY;
                            // The connector ends at the next bar's top left corner, or at the left
                            // edge of the next slot if it is empty.
                            if (this.barBounds[series][category + 1][0] > 0) {
                                endX = this.barBounds[series][category + 1][0];
                                endY = this.barBounds[series][category + 1][1];
                            } else {
                                endX = this.x + ((this.width * (category + 1)) / this.categoryCount) + groupPadding;
                                endY = lastY[category + 1];
                            }
                            // The y of both ends is remembered so that a connector through an
                            // empty slot continues from where the previous one arrived.
                            lastY[category] = startY;
                            lastY[category + 1] = endY;
                            Color color;
                            // The connector follows the series color when getOffset() is 0, and
                            // takes the background color otherwise.
                            if (getOffset() == 0) {
                                color = new Color(this.colors[series % 30]);
                            } else {
                                color = getBackgroundColor();
                            }
                            ShapeDrawer.drawConnector(graphics, startX, startY, endX, endY, this.borderWidth, this.barWidth, color, offsetX, offsetY, zoomFactor);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Works only on an AnnotatedGraphics, adding one region per barBounds entry, including zero
     * entries where no bar was drawn. Offsets are added before multiplying by zoomFactor, and
     * every region is barSize wide. The tooltip text comes from the expression evaluated per bar,
     * and the label comes from valueLabels when hasBinding is set; otherwise both stay empty.
     */
    @Override
    public final void drawTooltips(Graphics graphics, int offsetX, int offsetY, double zoomFactor, ReportTreeNode expression, boolean hasBinding) {
        if (graphics instanceof AnnotatedGraphics) {
            int left = 0;
            int top = 0;
            int barHeight = 0;
            String tooltip = "";
            String label = "";
            AnnotatedGraphics annotatedGraphics = (AnnotatedGraphics) graphics;
            if (this.barBounds != null) {
                for (int row = 0; row < this.barBounds.length; row++) {
                    if (this.barBounds[row] != null) {
                        for (int category = 0; category < this.barBounds[row].length; category++) {
                            left = this.barBounds[row][category][0] + offsetX;
                            top = this.barBounds[row][category][1] + offsetY;
                            barHeight = this.barBounds[row][category][2];
                            if (expression != null) {
                                // The chart indexes are set so that the expression sees this bar.
                                // Mode 0 uses the row as the series; other modes split it, so 3
                                // series and row 7 give series 1 and group 2.
                                this.chart.setFirstIndex(this.mode == 0 ? row : row % this.seriesCount);
                                if (this.mode != 0) {
                                    this.chart.setSecondIndex(row / this.seriesCount);
                                }
                                this.chart.setThirdIndex(category);
                                tooltip = Evaluator.evaluate(this.chart.getViewer().reportForm, this.chart, expression, "String");
                            }
                            if (hasBinding) {
                                label = this.valueLabels[row][category];
                            }
                            // The rectangle is scaled as a whole, so its width and height grow
                            // with zoomFactor just like its position.
                            annotatedGraphics.addRegion(new Rectangle2D.Double(left * zoomFactor, top * zoomFactor, this.barSize * zoomFactor, barHeight * zoomFactor).getBounds2D(), tooltip, label);
                        }
                    }
                }
            }
        }
    }
}
