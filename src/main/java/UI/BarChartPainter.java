/*
 * Draws a bar chart in one of three layouts picked by `mode`: bars side by side (0), stacked bars
 * (1 and 2) and 3D bars (3). Each drawn bar's rectangle goes into `positions` and its formatted
 * value text into `labels`. `draw` reads the item's bounds and axis scale, sizes those arrays and
 * works out each bar's place and height. It then picks a colour, which model rules may override,
 * calls `ShapeDrawer` and passes label anchors to the title renderer. `drawTooltips` reads
 * `positions`, `labels` and `barSize` as `draw` left them, so it must run after `draw`. It turns
 * each stored rectangle into a hover area on an `AnnotatedGraphics`.
 */
package UI;

import chart3.AxisScale;
import chart3.ChartItem;
import chart3.Defaults;
import chart3.TextFormat;
import report.section.ReportTreeNode;
import app.expr.Evaluator;
import render.LinearRegression;
import render.MathUtil;
import render.ShapeDrawer;
import render.TextUtil;
import render.AnnotatedGraphics;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/**
 * Keeps the results of the last `draw` call in fields, and `drawTooltips` reads them, so the two
 * calls share state across one paint.
 */
public class BarChartPainter extends Graph {

	/**
	 * Indexed [slot][point][k]: k 0 is bar x, k 1 is top y and k 2 is height, all without the
	 * paint offsets, which are added at tooltip time. In modes 0 and 3 the slot is the series when
	 * expanded, else `activeIndex`. In stacked modes it is (groupCount - 1 - group) * seriesCount
	 * + series.
	 */
	int[][][] positions;
	/**
	 * Parallel to `positions`. An entry is "" once cleared, null when a value is empty and values
	 * are shown, or else the formatted value text.
	 */
	String[][] labels;
	/**
	 * `barSize` is the bar width after fitting, and `drawTooltips` reuses it as the area width.
	 * `style` is taken from `data.getTotalSize()` and handed to `ShapeDrawer`; style 3 also shifts
	 * labels and totals by `arrowSize`.
	 */
	int barSize, style;

	/**
	 * Hands every layout setting and the chart item straight to `Graph`; no extra state is set up
	 * here.
	 */
	public BarChartPainter(int x, int y, int width, int height,
			int marginX, int marginY, int arrowSize, int mode, int modeB,
			boolean expanded, boolean symmetric, boolean stacked,
			ChartItem barData) {
		super(x, y, width, height, marginX, marginY, arrowSize, mode, modeB,
				expanded, symmetric, stacked, barData);
	}

	@Override
	public final void draw(Graphics graphics, int offsetX, int offsetY,
			double scale) {
		// The item's bounds give the plot rectangle. Case 3 later overwrites all four bound
		// fields, so they only keep these values in modes 0 to 2.
		Rectangle localRectangle = data.getBounds();
		this.boundsX = localRectangle.x;
		this.boundsY = localRectangle.y;
		boundsWidth = localRectangle.width;
		boundsHeight = localRectangle.height;

		// Scale 2 is used only when the chart is not expanded and labels are shown; every other
		// combination uses scale 1.
		AxisScale axisRenderer = (!expanded) && (data.isShowLabels())
				? data.getAxisRenderer().getScale(2)
				: data.getAxisRenderer().getScale(1);

		// With a `modeB` series in a non-symmetric expanded chart, one series per point is left
		// out of the bar count: 4 series and 5 points give 15.
		if ((modeB != -1) && (!symmetric) && (expanded))
			totalCount = (seriesCount - 1) * pointCount;

		// Holds the latest percentage string. It is read for value text only when the title
		// renderer's mode is non-zero and the chart is expanded.
		String yTitle = "";
		// The first dimension is sized for every series of every group when expanded or stacked,
		// and only up to activeIndex otherwise. Mode 1 and 2 write to slots up to seriesCount *
		// groupCount - 1, so this sizing has to stay in step with that.
		positions = new int[(expanded || mode == 1 || mode == 2) ? seriesCount * groupCount
				: activeIndex + 1][pointCount][3];
		labels = new String[(expanded || mode == 1 || mode == 2) ? seriesCount * groupCount
				: activeIndex + 1][pointCount];
		// Clears only the first seriesCount rows when expanded, every row otherwise. Further group
		// rows keep Java's defaults, a null label and zero positions.
		for (int series = 0; series < ((expanded) ? seriesCount : positions.length); series++)
			for (int point = 0; point < pointCount; point++) {
				labels[series][point] = "";
				for (int k = 0; k < 3; k++)
					positions[series][point][k] = 0;
			}

		// Pixel row that every bar grows from, up or down.
		int baseline = axisRenderer.getBaseline();
		// A total-size value serves as the bar style for the whole draw.
		style = data.getTotalSize();
		// Both branches allocate pointCount * seriesCount * groupCount slots; only the label kind
		// differs between expanded and compact charts.
		if (expanded)
			data.getTitleRenderer().allocateLabels(
					pointCount * seriesCount * groupCount);
		else
			data.getTitleRenderer().allocateSecondaryLabels(
					pointCount * seriesCount * groupCount);
		// Any mode other than 0 to 3 draws nothing and leaves `positions` and `labels` freshly
		// sized.
		switch (mode) {
		case 0: {
			// bars side by side
			int barCount = symmetric && !expanded ? data.getElementRenderers()[0].getCount()
					: totalCount;
			// Renderers from index 2 on whose fixed index falls inside the value labels take their
			// own count out of the bars to fit.
			if (data.getElementRenderers().length > 2)
				for (int r = 2; r < data.getElementRenderers().length; r++)
					if (data.getElementRenderers()[r].getFixedIndex() < data
							.getValueLabels().length)
						barCount -= data.getElementRenderers()[r].getCount();
			// The bar width and group gap come from the first element renderer in a symmetric
			// compact chart, else from `marginX` and `marginY`; one series needs no group gap.
			barSize = symmetric && !expanded ? data.getElementRenderers()[0].getMarginX()
					: marginX;
			int groupGap = seriesCount == 1 ? 0
					: symmetric && !expanded ? data.getElementRenderers()[0].getMarginY()
							: marginY;
			// The free width, shared out between barCount + 1 gaps. Width 600, group gap 10, 4
			// points, bars of 20 and 8 bars give (600 - 10 - 40 - 160) / 9 = 43.
			int gap = (boundsWidth - groupGap - pointCount * groupGap - barSize
					* barCount) / (barCount + 1);
			// With no room to spare the gap becomes 0, so the width is simply split between the
			// bars: 600 / 8 = 75.
			if (gap <= 0) {
				gap = 0;
				barSize = (boundsWidth - (pointCount + 1) * gap) / barCount;
			}
			if (barSize < 0) {
				barSize = 1;
			}
			// Bars in a group touch unless the `stacked` flag is set, in which case the computed
			// gap separates them.
			int barGap = !stacked ? 0 : gap;
			int visibleCount = 1;
			// `visibleCount` starts at the renderer count minus one. Renderers pinned at or past
			// the last value label merge into one slot, and one more is dropped when the initial
			// index points there too. For example, 4 renderers with 2 such pins give 3 - 1 = 2.
			if (data.getElementRenderers().length > 2) {
				visibleCount = data.getElementRenderers().length - 1;
				int overflowCount = 0;
				for (int r = 0; r < data.getElementRenderers().length; r++) {
					if (data.getElementRenderers()[r].getFixedIndex() >= data
							.getValueLabels().length - 1) {
						overflowCount++;
					}
				}
				if (overflowCount >= 1) {
					visibleCount -= overflowCount - 1;
					if (data.getInitialIndex() >= data.getValueLabels().length - 1) {
						visibleCount--;
					}
				}
			}
			// Centres the bars of one point inside its slot: (slot width - n * (barGap + barSize)
			// + barGap) / 2. Width 600 and 4 points give a slot of 150; 3 bars of 20 with no gap
			// give (150 - 60) / 2 = 45.
			int startOffset;
			if ((!symmetric) && (modeB != -1)) {
				if ((expanded) && (modeB != -1)) {
					startOffset = (boundsWidth / pointCount - (barGap + barSize)
							* (seriesCount - visibleCount) + barGap) / 2;
				} else {
					startOffset = (boundsWidth / pointCount - (barGap + barSize)
							* seriesCount + barGap) / 2;
				}
			} else {
				startOffset = (boundsWidth / pointCount - (barGap + barSize)
						* data.getValueLabels().length + barGap) / 2;
			}
			// In a symmetric style-3 chart the start offset must leave room for the arrow. The gap
			// is then dropped and the bar width recomputed from what is left.
			if ((style == 3) && (startOffset < arrowSize) && (symmetric)) {
				startOffset = arrowSize;
				barGap = 0;
				barSize = (boundsWidth - (pointCount + 1) * startOffset) / barCount;
			}
			// Per point, `skipped` counts series that give up their slot so later bars shift left.
			// `shown` counts bars placed while null compaction is in force.
			for (int point = 0; point < pointCount; point++) {
				int skipped = 0;
				int nullCount = nullCounts[point];
				int shown = 0;
				for (int series = 0; series < seriesCount; series++)
					try {
						boolean fixed = false;
						// An empty value draws no bar in an expanded chart. When the empty series
						// is `activeIndex` in `modeB`, it still counts as skipped.
						if ((expanded)
								&& ((values[0][series][point] == null)
										|| (rawValues[0][series][point] == null)
										|| (values[0][series][point].trim().equals(""))
										|| (rawValues[0][series][point].trim().equals("")))) {
							if (data.isShowValues()) {
								labels[series][point] = null;
							}
							if ((series == activeIndex) && (modeB != -1)
									&& (expanded)) {
								skipped++;
							}
						} else {
							// A series is marked fixed when a renderer past index 0 pins it, with
							// the fixed index clamped to the last label, or when it is
							// `activeIndex`.
							for (int r = 1; r < data.getElementRenderers().length; r++) {
								if (data.getElementRenderers()[r] != null) {
									int fixedIndex = data.getElementRenderers()[r]
											.getFixedIndex();
									if (fixedIndex >= data.getValueLabels().length) {
										fixedIndex = data.getValueLabels().length - 1;
									}
									if (fixedIndex == series) {
										fixed = true;
									}
								}
							}
							if (series == activeIndex) {
								fixed = true;
							}
							int pixel = axisRenderer.toPixel(Double.valueOf(
									values[0][series][point]).doubleValue());
							int barX;
							// In a symmetric compact chart the bar sits at the last label's
							// position within the slot. When enabled and the first renderer
							// reports nulls, it is shifted half a bar step right per null and
							// placed at lastIndex minus nulls.
							if ((symmetric) && (!expanded)) {
								int lastIndex = data.getValueLabels().length - 1;
								int rendererNulls = data.getElementRenderers()[0].nullCounts[point];
								if ((data.isEnabled()) && (rendererNulls > 0))
									barX = boundsX
											+ (barGap + barSize) / 2
											* rendererNulls + boundsWidth * point
											/ pointCount
											+ (barGap + barSize)
											* (lastIndex - rendererNulls) + startOffset;
								else
									barX = boundsX
											+ boundsWidth
											* point
											/ pointCount
											+ (barGap + barSize)
											* (data.getValueLabels().length - 1)
											+ startOffset;
							} else {
								// Fixed series are drawn elsewhere in expanded `modeB` charts.
								// Here they only use up a skip.
								if ((modeB != -1) && (expanded) && (fixed)) {
									skipped++;
									continue;
								}
								// When the point has nulls, bars are packed by `shown` and the
								// group moves right by half a step per gap. Step 20, 2 nulls and
								// no missing values give a shift of 10 * 2 = 20.
								if ((data.isEnabled()) && (nullCount > 0)) {
									int missing = 0;
									// `missing` counts empty values among `activeIndex` and the
									// renderer-pinned series. It reduces the shift only when the
									// legend mode is not 1 or 3.
									if (data.getLegendMode() != -1) {
										String display = values[0][activeIndex][point];
										String raw = rawValues[0][activeIndex][point];
										if ((display == null) || (raw == null)
												|| (display.trim().equals(""))
												|| (raw.trim().equals("")))
											missing++;
										if (data.getElementRenderers().length >= 2)
											for (int r = 2; r < data
													.getElementRenderers().length; r++) {
												if (data.getElementRenderers()[r] != null) {
													int fixedIndex = data.getElementRenderers()[r]
															.getFixedIndex();
													if (fixedIndex >= data.getValueLabels().length) {
														fixedIndex = data.getValueLabels().length - 1;
													}
													if (fixedIndex < 0)
														continue;
													String otherDisplay = values[0][fixedIndex][point];
													String otherRaw = rawValues[0][fixedIndex][point];
													if ((otherDisplay == null)
															|| (otherRaw == null)
															|| (otherDisplay.trim()
																	.equals(""))
															|| (otherRaw.trim()
																	.equals("")))
														missing++;
												}
											}
									}
									int left;
									if ((data.getLegendMode() != 1)
											&& (data.getLegendMode() != 3)) {
										left = boundsX + (barGap + barSize) / 2
												* (nullCount - missing);
									} else {
										left = boundsX + (barGap + barSize) / 2
												* nullCount;
									}
									barX = left + boundsWidth * point / pointCount
											+ (barGap + barSize) * shown + startOffset;
									shown++;
								} else {
									// The ordinary position is the slot of series minus skipped
									// within the point's slot.
									barX = boundsX
											+ boundsWidth
											* point
											/ pointCount
											+ (barGap + barSize)
											* (series - skipped) + startOffset;
								}
							}
							// The rectangle's top is the smaller of pixel and baseline, and its
							// height is their distance. Baseline 200 and pixel 150 give y 150 and
							// height 50; pixel 230 gives y 200 and height 30.
							int barY = boundsY
									+ ((pixel < baseline) ? pixel : baseline);
							int barHeight = (pixel < baseline) ? baseline - pixel
									: -(baseline - pixel);
							int colorIndex;
							// With extras shown, colour follows the series, or the first colour
							// for a single expanded series without `modeB`. Otherwise it follows
							// the point. Indices wrap at 30.
							if (data.isShowExtra()) {
								graphics.setColor((seriesCount == 1) && (expanded)
										&& (modeB == -1) ? new Color(colors[0])
										: new Color(colors[(series % 30)]));
								if ((seriesCount == 1) && (expanded)
										&& (modeB == -1)) {
									colorIndex = 0;
								} else {
									colorIndex = series;
								}
							} else {
								colorIndex = point;
								graphics.setColor(new Color(colors[(point % 30)]));
							}

							// In a non-symmetric chart the series type equal to `modeB` always
							// gets the first colour.
							if ((!symmetric) && (type == modeB)) {
								colorIndex = 0;
								graphics.setColor(new Color(colors[0]));
							}
							// Each model rule with a non-empty condition is evaluated with this
							// bar's indices set. On "true" its second label is parsed as an RGB
							// int, and later matches override earlier ones.
							for (int rule = 0; rule < data.getModel()
									.getSize(); rule++)
								if (!data.getModel().getPrimaryLabel(rule).equals("")) {
									data.setFirstIndex(series);
									data.setThirdIndex(point);
									subtitle = TextFormat.formatOrFalse(data, data
											.getModel().getPrimaryLabel(rule), "String");
									if (subtitle.equals("true"))
										graphics.setColor(new Color(Integer.parseInt(data
												.getModel().getSecondaryLabel(rule))));
								}
							// Stores the colour that was actually used for this point.
							// setColorsBackup receives this palette after the loop.
							palette[(point % 30)] = graphics.getColor().getRGB();

							// Both trailing flags are always true in this mode, unlike stacked
							// mode, which flags only the tallest bar.
							ShapeDrawer.drawBar(graphics, barX, barY,
									barSize, barHeight, style, this.arrowSize,
									pointStyle, colorIndex, getAlpha(), this.lineWidth,
									this.lineStyle, true, true, offsetX, offsetY,
									scale);
							// In a compact chart every series writes the `activeIndex` row, so
							// that row keeps the last bar drawn for each point.
							positions[(expanded ? series : activeIndex)][point][0] = barX;
							positions[(expanded ? series : activeIndex)][point][1] = barY;
							positions[(expanded ? series : activeIndex)][point][2] = barHeight;

							int labelX;
							int labelY;
							// An inside label sits at the bar's middle: half the height below the
							// pixel for positive raw values and above it for others. An outside
							// label sits at the pixel, raised by `arrowSize` for positive style-3
							// bars.
							if (data.getTitleRenderer().getPosition() == Defaults.INSIDE) {
								labelX = barX + barSize / 2;
								labelY = boundsY + pixel
										+ (Double.valueOf(rawValues[0][series][point])
												.doubleValue() > 0.0D ? barHeight / 2
												: -barHeight / 2);
							} else {
								labelX = style == 3
										? Double.valueOf(rawValues[0][series][point])
												.doubleValue() > 0.0D ? barX + barSize / 2
												+ arrowSize : barX + barSize / 2
										: barX + barSize / 2;
								labelY = style == 3
										? Double.valueOf(rawValues[0][series][point])
												.doubleValue() > 0.0D ? boundsY + pixel
												- arrowSize : boundsY + pixel
										: boundsY + pixel;
							}
							// The share is the raw value * 100 over the point's positive sum, or
							// over the first total for a single series or no extras. Raw 25 over
							// 200 gives "12.5".
							if (expanded) {
								if ((seriesCount != 1) && (data.isShowExtra())) {
									yTitle = Double.toString(MathUtil
											.divide(
													Double.valueOf(rawValues[0][series][point])
															.doubleValue() * 100.0D,
													posSums[point]));
								} else {
									yTitle = Double.toString(MathUtil
											.divide(
													Double.valueOf(rawValues[0][0][point])
															.doubleValue() * 100.0D,
													totals[0]));
								}
								data.getTitleRenderer().addLabel(labelX, labelY,
										point, series, rawValues[0][series][point],
										yTitle, expanded);
							} else {
								// A compact chart adds a secondary label for the initial index,
								// carrying the `activeIndex` raw value.
								data.getTitleRenderer().addSecondaryLabel(labelX, labelY, point,
										data.getInitialIndex(),
										rawValues[0][activeIndex][point], expanded);
							}
							if (data.isShowValues()) {
								// The text is the percentage only when the title renderer mode is
								// non-zero in an expanded chart; otherwise it is the raw value,
								// trimmed.
								String valueText = (data.getTitleRenderer()
										.getMode() != 0) && (expanded)
										? TextUtil.trim(Double.valueOf(yTitle)
												.doubleValue())
										: TextUtil.trim(Double.valueOf(
												rawValues[0][expanded ? series
														: activeIndex][point])
												.doubleValue());

								// The item's indices must be set before formatting, because the
								// format can depend on the current bar. If formatting throws, the
								// trimmed number is stored instead.
								try {
									data.setFirstSeries(expanded);
									data.setFirstIndex(expanded ? series : activeIndex);
									data.setThirdIndex(point);
									labels[(expanded ? series : activeIndex)][point] = TextFormat
											.format(TextFormat.formatForItem(data, valueText,
													data.getUnitText(), "NUMBER"),
													data.getTitleText());
								} catch (Exception e) {
									labels[series][point] = valueText;
								}
							}
						}
					} catch (Exception e) {
					}
			}
			// Pushes the colours actually used, after any rule overrides, back to the item once
			// every point is done.
			data.setColorsBackup(palette);
			// A trend line is drawn only for one series with more than one point, label mode 2 and
			// trend display on.
			if ((showTrend) && (pointCount > 1) && (seriesCount == 1)
					&& (data.getLabelMode() == 2)) {
				// linear trend line over the bar values
				double[] xs = new double[pointCount];
				double[] ys = new double[pointCount];
				int valid = 0;
				// Points are numbered from 1 and empty values are left out, so `xs` and `ys` are
				// packed and `valid` counts the filled entries.
				for (int point = 0; point < pointCount; point++) {
					if ((values[0][0][point] == null)
							|| (values[0][0][point].trim().equals("")))
						continue;
					xs[valid] = point + 1;
					ys[valid] = Double.valueOf(values[0][0][point]);
					valid++;
				}
				// At least two points are needed. The fit is evaluated as coefficients[1] * x +
				// coefficients[0] at x = 1 and x = pointCount, and drawn between the centres of
				// the first and last slots.
				if (valid > 1) {
					double[] coefficients = new LinearRegression(valid,
							Arrays.copyOf(xs, valid), Arrays.copyOf(ys, valid)).compute();
					int startY = boundsY
							+ axisRenderer.toPixel(coefficients[1] * 1.0D
									+ coefficients[0]);
					int endY = boundsY
							+ axisRenderer.toPixel(coefficients[1] * pointCount
									+ coefficients[0]);
					int startX = boundsX + boundsWidth * 0 / pointCount
							+ startOffset + barSize / 2;
					int endX = boundsX + boundsWidth * (pointCount - 1)
							/ pointCount + startOffset + barSize / 2;

					graphics.setColor(trendColor);
					ShapeDrawer.drawLine(graphics, startX, startY, endX, endY,
							this.trendWidth, this.trendStyle, offsetX, offsetY, scale);
				}
			}
			break;
		}
		case 1:
		// Each group gets one bar per point, and the series stack inside it.
		case 2: {
			// stacked bars
			barSize = marginX;
			// When marginX-wide bars cannot all fit, they are shrunk so that pointCount *
			// groupCount bars fill the width.
			if (boundsWidth - barSize * pointCount * groupCount < 0) {
				// 10 points, 3 groups and `marginX` 25 need 750 pixels. With width 600 the bars
				// shrink to 600 / 30 = 20.
				barSize = boundsWidth / (pointCount * groupCount);
				if (barSize < 0)
					barSize = 1;
			}

			int startOffset;
			// Centres the groupCount bars side by side within each point's slot.
			if (groupCount > 1)
				startOffset = (boundsWidth / pointCount - barSize * groupCount) / 2;
			else
				startOffset = (boundsWidth / pointCount - barSize) / 2;
			// A first pass finds, per group and point, the series with the largest positive value
			// (`maxIndex`). It also fills `positiveOrder` and `negativeOrder` from the top slot
			// down in descending series order, and records in `lastPositive` and `lastNegative`
			// the lowest series index of each sign.
			int[][] maxIndex = new int[groupCount][pointCount];
			int[][][] positiveOrder = new int[groupCount][seriesCount][pointCount];
			int[][][] negativeOrder = new int[groupCount][seriesCount][pointCount];
			int[][] lastPositive = new int[groupCount][pointCount];
			int[][] lastNegative = new int[groupCount][pointCount];
			for (int point = 0; point < pointCount; point++) {
				for (int group = groupCount - 1; group >= 0; group--) {
					maxIndex[group][point] = 0;
					int positiveSlot = seriesCount - 1;
					int negativeSlot = seriesCount - 1;
					for (int series = seriesCount - 1; series >= 0; series--) {
						// A series takes part only if both strings are non-empty and non-zero. In
						// an expanded chart `activeIndex` never takes part.
						if (((!expanded) || (series != activeIndex))
								&& (rawValues[group][series][point] != null)
								&& (!rawValues[group][series][point].trim().equals(
										""))
								&& (values[group][series][point] != null)
								&& (!values[group][series][point].trim()
										.equals(""))
								&& (Double.valueOf(rawValues[group][series][point])
										.doubleValue() != 0.0D)
								&& (Double.valueOf(
										values[group][series][point])
										.doubleValue() != 0.0D)) {
							// Replaces the current maximum when the current maximum is empty or
							// this value is larger, and only if this value is positive.
							if (((values[group][maxIndex[group][point]][point] == null)
									|| (values[group][maxIndex[group][point]][point].trim()
											.equals(""))
									|| (Double.valueOf(values[group][series][point]) > Double
											.valueOf(values[group][maxIndex[group][point]][point])))
									&& (rawValues[group][series][point] != null)
									&& (Double.valueOf(values[group][series][point]) > 0.0D))
								maxIndex[group][point] = series;
							// The sign comes from the raw value; zeros were already left out
							// above.
							if (Double.valueOf(rawValues[group][series][point]) >= 0.0D) {
								positiveOrder[group][positiveSlot][point] = series;
								positiveSlot--;
								lastPositive[group][point] = series;
							} else {
								negativeOrder[group][negativeSlot][point] = series;
								negativeSlot--;
								lastNegative[group][point] = series;
							}
						}
					}
				}
			}
			for (int point = 0; point < pointCount; point++) {
				// Stack slots count down from seriesCount * groupCount, one per series, so slot is
				// (groupCount - 1 - group) * seriesCount + series.
				int slot = seriesCount * groupCount;
				for (int group = 0; group < groupCount; group++) {
					// These counters repeat the first pass's countdown.
					// `positiveOrder[..][positiveSlot]` is this series, and `positiveSlot - 1` is
					// the next lower series with the same sign.
					int positiveSlot = seriesCount - 1;
					int negativeSlot = seriesCount - 1;
					// Counts skipped series so that the total is written above the first drawn
					// series when the skipped ones were the highest indices.
					int emptyCount = 0;
					for (int series = seriesCount - 1; series >= 0; series--)
						try {
							// The slot goes down for every series, drawn or not, so a slot always
							// matches its series and group.
							slot--;
							if ((!expanded) || (series != activeIndex)) {
								if ((rawValues[group][series][point] != null)
										&& (Double.valueOf(
												rawValues[group][series][point])
												.doubleValue() != 0.0D)
										&& (values[group][series][point] != null)
										&& (Double.valueOf(
												values[group][series][point])
												.doubleValue() != 0.0D)
										&& (!values[group][series][point]
												.trim().equals(""))
										&& (!rawValues[group][series][point].trim()
												.equals(""))) {
									int pixel = axisRenderer
											.toPixel(Double
													.valueOf(values[group][series][point])
													.doubleValue());
									int barX;
									// A single point centres its groupCount bars in the full
									// width.
									if (pointCount == 1)
										barX = boundsX + (boundsWidth - barSize * groupCount)
												/ 2 + group * barSize;
									else
										barX = boundsX
												+ boundsWidth * point
												/ pointCount + group * barSize
												+ startOffset;
									int barY = boundsY
											+ ((pixel < baseline) ? pixel : baseline);
									int barHeight = (pixel < baseline) ? baseline - pixel
											: -(baseline - pixel);
									int labelY;
									// A label sits midway between this series' pixel and the next
									// lower one's. The lowest series of each sign uses the
									// midpoint with the baseline.
									if (Double.valueOf(rawValues[group][series][point]) >= 0.0D) {
										if (lastPositive[group][point] == series)
											labelY = boundsY
													+ (axisRenderer
															.toPixel(Double
																	.valueOf(values[group][series][point])
																	.doubleValue()) + baseline)
													/ 2;
										else
											labelY = boundsY
													+ (axisRenderer
															.toPixel(Double
																	.valueOf(values[group][positiveOrder[group][positiveSlot][point]][point])
																	.doubleValue()) + axisRenderer
															.toPixel(Double
																	.valueOf(values[group][positiveOrder[group][positiveSlot - 1][point]][point])
																	.doubleValue()))
													/ 2;
										positiveSlot--;
									} else {
										if (lastNegative[group][point] == series)
											labelY = boundsY
													+ (axisRenderer
															.toPixel(Double
																	.valueOf(values[group][series][point])
																	.doubleValue()) + baseline)
													/ 2;
										else
											labelY = boundsY
													+ (axisRenderer
															.toPixel(Double
																	.valueOf(values[group][negativeOrder[group][negativeSlot][point]][point])
																	.doubleValue()) + axisRenderer
															.toPixel(Double
																	.valueOf(values[group][negativeOrder[group][negativeSlot - 1][point]][point])
																	.doubleValue()))
													/ 2;
										negativeSlot--;
									}

									// A single expanded series without `modeB` is coloured by
									// point, and every other case by series.
									int colorIndex = (seriesCount == 1) && (expanded)
											&& (modeB == -1) ? point : series;
									if ((seriesCount == 1) && (expanded)
											&& (modeB == -1))
										graphics.setColor(new Color(
												colors[(point % 30)]));
									else
										graphics.setColor(new Color(
												colors[(series % 30)]));
									// Same rule override as mode 0, but the group index is set
									// too, so a rule can tell groups apart.
									for (int rule = 0; rule < data
											.getModel().getSize(); rule++)
										if (!data.getModel().getPrimaryLabel(rule)
												.equals("")) {
											data.setSecondIndex(group);
											data.setFirstIndex(series);
											data.setThirdIndex(point);
											subtitle = TextFormat
													.formatOrFalse(
															data,
															data.getModel()
																	.getPrimaryLabel(rule),
															"String");
											if (subtitle.equals("true"))
												graphics.setColor(new Color(
														Integer.parseInt(data
																.getModel()
																.getSecondaryLabel(rule))));
										}
									palette[(point % 30)] = graphics.getColor().getRGB();
									// Only the series at `maxIndex` gets the flag set, so just the
									// largest positive bar of each group and point is marked.
									ShapeDrawer.drawBar(
											graphics,
											barX,
											barY,
											barSize,
											barHeight,
											style,
											this.arrowSize,
											pointStyle,
											colorIndex,
											getAlpha(),
											lineWidth,
											lineStyle,
											series == maxIndex[group][point],
											true,
											offsetX,
											offsetY,
											scale);
									// total of the stack above its topmost bar
									if (showPercent
											&& series == seriesCount - 1 - emptyCount
											&& mode == 1) {
										graphics.setColor(textColor);
										graphics.setFont(new Font(axisTitle,
												this.scale, density));
										// The positive sum of the point is formatted with the
										// footer text. It is centred over the bar: text 40 wide on
										// a bar 20 wide starts 10 left of the bar.
										String totalText = TextFormat.format(
												Double.toString(posSums[point]),
												footer);
										int textWidth = graphics.getFontMetrics()
												.stringWidth(totalText);
										int textX = barX;
										if (textWidth > barSize) {
											textX = barX - (textWidth - barSize) / 2;
										} else if (textWidth < barSize) {
											textX = barX + (barSize - textWidth) / 2;
										}
										if (style == 3) {
											textX += arrowSize;
										}
										// Placed `density` plus 4 pixels above the bar top, or
										// plus arrowSize + 2 for style 3.
										TextUtil.drawText(graphics, totalText, textX,
												barY - (density + (style == 3
														? arrowSize + 2 : 4)),
												textWidth, density, 1, 0,
												offsetX, offsetY, scale);
									}
									// Raw value * 100 over the point's positive sum, regardless of
									// group.
									String percentText = Double.toString(MathUtil
											.divide(Double.valueOf(rawValues[group][series][point])
													.doubleValue() * 100.0D,
													posSums[point]));
									data.getTitleRenderer().addLabel(barX + barSize / 2,
											labelY, point, series, group,
											rawValues[group][series][point],
											percentText, expanded);
									positions[slot][point][0] = barX;
									positions[slot][point][1] = barY;
									positions[slot][point][2] = barHeight;
									// The text is the raw value in title mode 0, else the
									// percentage.
									String valueText = data.getTitleRenderer()
											.getMode() == 0
											? TextUtil.trim(Double.valueOf(
													rawValues[group][series][point])
													.doubleValue())
											: TextUtil.trim(Double.valueOf(percentText)
													.doubleValue());
									try {
										data.setFirstSeries(expanded);
										data.setSecondIndex(group);
										data.setFirstIndex(series);
										data.setThirdIndex(point);
										labels[slot][point] = TextFormat
												.format(TextFormat
														.formatForItem(
																data,
																valueText,
																data.getUnitText(),
																"NUMBER"),
														data.getTitleText());
									} catch (Exception e) {
										labels[slot][point] = valueText;
									}
								} else {
									// An empty or zero value clears the label at row `series`, not
									// at the slot, and counts towards `emptyCount`.
									if (data.isShowValues())
										labels[series][point] = null;
									emptyCount++;
								}
							}
						} catch (Exception e) {
						}
				}
			}
			// Lines join neighbouring bars only with one group and more than one point. With one
			// group the slot equals the series, so rows 0 to seriesCount - 1 are the series.
			if ((groupCount == 1) && (pointCount > 1) && (showGrid)) {
				// lines joining the tops of neighbouring bars
				int zeroPixel = axisRenderer.toPixel(0.0D);
				int zeroY = boundsY
						+ ((zeroPixel < baseline) ? zeroPixel : baseline);
				int[] lastY = new int[pointCount];
				for (int point = 0; point < pointCount; point++)
					lastY[point] = zeroY;
				for (int series = 0; series < seriesCount; series++) {
					for (int point = 0; point < pointCount - 1; point++) {
						int startX;
						int startY;
						// A row whose x is 0 counts as having no bar. A line then starts at the
						// slot's right edge, or ends at the next slot's left edge.
						if (positions[series][point][0] > 0) {
							startX = positions[series][point][0] + barSize;
							startY = positions[series][point][1];
						} else {
							startX = boundsX + boundsWidth * point / pointCount
									+ startOffset + barSize;
							startY = lastY[point];
						}
						int endX;
						int endY;
						if (positions[series][(point + 1)][0] > 0) {
							endX = positions[series][(point + 1)][0];
							endY = positions[series][(point + 1)][1];
						} else {
							endX = boundsX + boundsWidth * (point + 1)
									/ pointCount + startOffset;
							endY = lastY[(point + 1)];
						}
						// Stores both ends so the next series' missing bars continue from these
						// heights.
						lastY[point] = startY;
						lastY[(point + 1)] = endY;
						Color foregroundColor;
						// Uses the series colour when the offset is 0 and the background colour
						// otherwise.
						if (getOffset() == 0)
							foregroundColor = new Color(colors[(series % 30)]);
						else
							foregroundColor = getBackgroundColor();
						ShapeDrawer.drawLine(graphics, startX, startY, endX,
								endY, this.borderWidth, this.barWidth,
								foregroundColor, offsetX, offsetY, scale);
					}
				}
			}
			break;
		}
		case 3: {
			// 3D bars
			boundsWidth = Math.abs((int) axisRenderer.getPoints()[6].x
					- (int) axisRenderer.getPoints()[1].x);
			boundsHeight = Math.abs((int) axisRenderer.getPoints()[1].y
					- (int) axisRenderer.getPoints()[3].y);

			// Each series row starts 10 pixels deep. With 100 pixels of height and 5 series, 50
			// are left and the depth stays 10.
			int depth = 10;
			barSize = symmetric && !expanded ? data.getElementRenderers()[0].getMarginX()
					: marginX;
			int gapX = boundsWidth - barSize * pointCount;
			int gapY = boundsHeight - depth * seriesCount;
			if (depth > gapY) {
				depth = gapY;
				gapY = boundsHeight - depth * seriesCount;
			}
			if (gapX <= 0) {
				gapX = 0;
				// When the bars do not fit, the width is split into pointCount + 1 parts.
				barSize = boundsWidth / (pointCount + 1);
			}
			if (gapY <= 0) {
				gapY = 0;
				depth = boundsHeight / (seriesCount + 1);
			}
			if (barSize < 0) {
				barSize = 1;
			}
			if (depth < 0) {
				depth = 1;
			}
			// Both offsets reduce to (slot - size) / 2, which centres a bar in its point slot and
			// a row in its series slot.
			int startOffsetX = (boundsWidth / pointCount - (gapX + barSize) + gapX) / 2;
			int startOffsetY = (boundsHeight / seriesCount - (gapY + depth) + gapY) / 2;
			// Eight vertices are reused for every bar: 0 to 3 form the base and 4 to 7 the top.
			int[] xs = new int[8];
			int[] ys = new int[8];
			for (int point = 0; point < pointCount; point++) {
				// Higher series indices are drawn first, so lower ones paint over them.
				for (int series = seriesCount - 1; series >= 0; series--) {
					try {
						if ((values[0][series][point] != null)
								&& (rawValues[0][series][point] != null)
								&& (!values[0][series][point].trim().equals(""))
								&& (!rawValues[0][series][point].trim().equals(""))) {
							// The four corners of the plane at the baseline height, found on the
							// axis scale's edge lines, each lowered by points[1].y minus the
							// baseline.
							int[] edgeX = new int[4];
							int[] edgeY = new int[4];
							edgeX[0] = axisRenderer.interpolateX((int) axisRenderer
									.getPoints()[1].x,
									(int) axisRenderer.getPoints()[1].y, (int) axisRenderer
											.getPoints()[0].x,
									(int) axisRenderer.getPoints()[0].y,
									baseline);
							edgeX[1] = axisRenderer.interpolateX((int) axisRenderer
									.getPoints()[6].x,
									(int) axisRenderer.getPoints()[6].y, (int) axisRenderer
											.getPoints()[7].x,
									(int) axisRenderer.getPoints()[7].y,
									(int) axisRenderer.getPoints()[6].y
											- ((int) axisRenderer.getPoints()[1].y - baseline));
							edgeX[2] = axisRenderer.interpolateX((int) axisRenderer
									.getPoints()[3].x,
									(int) axisRenderer.getPoints()[3].y, (int) axisRenderer
											.getPoints()[2].x,
									(int) axisRenderer.getPoints()[2].y,
									(int) axisRenderer.getPoints()[3].y
											- ((int) axisRenderer.getPoints()[1].y - baseline));
							edgeX[3] = axisRenderer.interpolateX((int) axisRenderer
									.getPoints()[5].x,
									(int) axisRenderer.getPoints()[5].y, (int) axisRenderer
											.getPoints()[4].x,
									(int) axisRenderer.getPoints()[4].y,
									(int) axisRenderer.getPoints()[5].y
											- ((int) axisRenderer.getPoints()[1].y - baseline));
							edgeY[0] = baseline;
							edgeY[1] = ((int) axisRenderer.getPoints()[6].y - ((int) axisRenderer
									.getPoints()[1].y - baseline));
							edgeY[2] = ((int) axisRenderer.getPoints()[3].y - ((int) axisRenderer
									.getPoints()[1].y - baseline));
							edgeY[3] = ((int) axisRenderer.getPoints()[5].y - ((int) axisRenderer
									.getPoints()[1].y - baseline));
							// `boundsX` and `boundsY` are overwritten with this row's front-left
							// corner. The row starts at boundsHeight * series / seriesCount +
							// startOffsetY, and the back corners add `depth`.
							this.boundsX = axisRenderer.interpolateX(edgeX[0],
									edgeY[0], edgeX[2], edgeY[2],
									edgeY[0] + (boundsHeight * series / seriesCount + startOffsetY));
							int backLeftX = axisRenderer.interpolateX(edgeX[0],
									edgeY[0], edgeX[2], edgeY[2],
									edgeY[0] + (boundsHeight * series / seriesCount + startOffsetY)
											+ depth);
							int backRightX = axisRenderer.interpolateX(edgeX[1],
									edgeY[1], edgeX[3], edgeY[3],
									edgeY[1] + (boundsHeight * series / seriesCount + startOffsetY)
											+ depth);
							int frontRightX = axisRenderer.interpolateX(edgeX[1],
									edgeY[1], edgeX[3], edgeY[3],
									edgeY[1] + (boundsHeight * series / seriesCount + startOffsetY));
							this.boundsY = edgeY[0] - (boundsHeight * series / seriesCount + startOffsetY);
							int backLeftY = edgeY[0] - (boundsHeight * series / seriesCount + startOffsetY + depth);
							int backRightY = edgeY[1] - (boundsHeight * series / seriesCount + startOffsetY + depth);
							int frontRightY = edgeY[1] - (boundsHeight * series / seriesCount + startOffsetY);

							int valuePixel = axisRenderer.toPixel(Double.valueOf(
									rawValues[0][series][point]).doubleValue(),
									baseline, baseline - axisRenderer.getPoints()[0].y);

							// Front and back x add the point's slot offset to the row's left
							// corners.
							int frontX = this.boundsX + boundsWidth * point
									/ pointCount + startOffsetX;
							int backX = backLeftX + boundsWidth * point / pointCount
									+ startOffsetX;
							graphics.setColor((seriesCount == 1)
									&& (expanded) && (modeB == -1) ?
									new Color(colors[(point % 30)]) : new Color(
									colors[(series % 30)]));
							if ((!symmetric) && (type == modeB)) {
								graphics.setColor(new Color(colors[0]));
							}

							// Each base vertex's y is read off the row's front or back edge at
							// that x.
							xs[0] = backX;
							ys[0] = axisRenderer.clipX(backLeftX, backLeftY,
									backRightX, backRightY, backX);
							xs[1] = frontX;
							ys[1] = axisRenderer.clipX(this.boundsX, this.boundsY,
									frontRightX, frontRightY, frontX);
							xs[2] = frontX + barSize;
							ys[2] = axisRenderer.clipX(this.boundsX, this.boundsY,
									frontRightX, frontRightY, frontX + barSize);
							xs[3] = backX + barSize;
							ys[3] = axisRenderer.clipX(backLeftX, backLeftY,
									backRightX, backRightY, backX + barSize);

							// The sign follows the scale pixel; the height is added to every base
							// y to get the top face.
							int barHeight = valuePixel > 0 ?
									-(baseline - valuePixel) : baseline - valuePixel;

							int topBackLeftX = axisRenderer.interpolateX((int) axisRenderer
									.getPoints()[0].x,
									(int) axisRenderer.getPoints()[0].y,
									(int) axisRenderer.getPoints()[1].x,
									(int) axisRenderer.getPoints()[1].y,
									ys[0] + barHeight);
							int topFrontLeftX = axisRenderer.interpolateX((int) axisRenderer
									.getPoints()[0].x,
									(int) axisRenderer.getPoints()[0].y,
									(int) axisRenderer.getPoints()[1].x,
									(int) axisRenderer.getPoints()[1].y,
									ys[1] + barHeight);
							int topFrontRightX = axisRenderer.interpolateX(
									(int) axisRenderer.getPoints()[6].x,
									(int) axisRenderer.getPoints()[6].y,
									(int) axisRenderer.getPoints()[7].x,
									(int) axisRenderer.getPoints()[7].y,
									ys[2] + barHeight);
							int topBackRightX = axisRenderer.interpolateX(
									(int) axisRenderer.getPoints()[6].x,
									(int) axisRenderer.getPoints()[6].y,
									(int) axisRenderer.getPoints()[7].x,
									(int) axisRenderer.getPoints()[7].y,
									ys[3] + barHeight);
							int topFrontX = topFrontLeftX + (frontX - (int) axisRenderer.getPoints()[1].x);
							int topBackX = topBackLeftX + (backX - (int) axisRenderer.getPoints()[1].x);
							int topBackY = ys[0] + barHeight;
							int topFrontY = ys[1] + barHeight;
							int topFrontRightY = ys[2] + barHeight;
							int topBackRightY = ys[3] + barHeight;

							// The highest series shifts its top vertices 1 pixel right.
							xs[4] = topBackX + (series == (seriesCount - 1) ? 1 : 0);
							ys[4] = axisRenderer.clipX(topBackLeftX, topBackY,
									topBackRightX, topBackRightY, topBackX);
							xs[5] = topFrontX + (series == (seriesCount - 1) ? 1 : 0);
							ys[5] = axisRenderer.clipX(topFrontLeftX, topFrontY,
									topFrontRightX, topFrontRightY, topFrontX);
							xs[6] = topFrontX + barSize
									+ (series == (seriesCount - 1) ? 1 : 0);
							ys[6] = axisRenderer.clipX(topFrontLeftX, topFrontY,
									topFrontRightX, topFrontRightY, topFrontX + barSize);
							xs[7] = topBackX + barSize
									+ (series == (seriesCount - 1) ? 1 : 0);
							ys[7] = axisRenderer.clipX(topBackLeftX, topBackY,
									topBackRightX, topBackRightY, topBackX + barSize);

							// A zero value puts the base on the top, so the bar flattens to one
							// face.
							if (Double.valueOf(values[0][series][point]).doubleValue() == 0.0D) {
								ys[0] = ys[4];
								ys[1] = ys[5];
								ys[2] = ys[6];
								ys[3] = ys[7];
							}
							// Keeps this row's front y as the stored top, since `boundsY` changes
							// with the next series.
							int baseY = this.boundsY;
							ShapeDrawer.draw(graphics, xs, ys, pointStyle,
									this.lineWidth, this.lineStyle, true, true,
									offsetX, offsetY, scale,
									Double.valueOf(rawValues[0][series][point]).doubleValue());
							positions[(expanded ? series : activeIndex)][point][0] = frontX;
							positions[(expanded ? series : activeIndex)][point][1] = baseY;
							positions[(expanded ? series : activeIndex)][point][2] = barHeight;
							if (expanded) {
								if ((seriesCount != 1) && (data.isShowExtra())) {
									yTitle = Double.toString(MathUtil.divide(
											Double.valueOf(rawValues[0][series][point])
													.doubleValue() * 100.0D,
											posSums[point]));
								} else {
									yTitle = Double.toString(MathUtil.divide(
											Double.valueOf(rawValues[0][0][point])
													.doubleValue() * 100.0D,
											totals[0]));
								}

								// The label goes 8 pixels above the back top edge when series 0's
								// raw value at this point is positive, and 8 pixels below the
								// front top edge otherwise.
								if (Double.valueOf(rawValues[0][0][point]) > 0.0D) {
									data.getTitleRenderer().addLabel(
											(xs[4] + xs[7]) / 2,
											ys[7] - 8, point,
											series, rawValues[0][series][point], yTitle,
											expanded);
								} else {
									data.getTitleRenderer().addLabel(
											(xs[5] + xs[6]) / 2,
											ys[6] + 8, point,
											series, rawValues[0][series][point], yTitle,
											expanded);
								}
							}
							// Same value text and formatting fallback as mode 0.
							if (data.isShowValues()) {
								String valueText = ((data.getTitleRenderer()
										.getMode() != 0) && (expanded))
										? TextUtil.trim(Double.valueOf(yTitle)
												.doubleValue())
										: TextUtil.trim(Double.valueOf(
												rawValues[0][series][point])
												.doubleValue());
								try {
									data.setFirstSeries(expanded);
									data.setFirstIndex((expanded) ? series : activeIndex);
									data.setThirdIndex(point);
									labels[(expanded ? series : activeIndex)][point] = TextFormat
											.format(TextFormat.formatForItem(data, valueText,
													data.getUnitText(), "NUMBER"),
													data.getTitleText());
								} catch (Exception e) {
									labels[series][point] = valueText;
								}
							}
						} else if (data.isShowValues()) {
							labels[series][point] = null;
						}
					} catch (Exception e) {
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
	 * Registers one hover area for each stored bar rectangle, with its tooltip and label.
	 */
	@Override
	public final void drawTooltips(Graphics graphics, int offsetX, int offsetY,
			double scale, ReportTreeNode reportNode, boolean showLabels) {
		// Only annotated graphics collect areas; any other `Graphics` is left untouched.
		if (!(graphics instanceof AnnotatedGraphics)) {
			return;
		}
		int barX = 0;
		int barY = 0;
		int barHeight = 0;
		String tooltip = "";
		String label = "";
		AnnotatedGraphics localAnnotatedGraphics = (AnnotatedGraphics) graphics;
		// `positions` is null until the first `draw` call.
		if (positions != null) {
			for (int series = 0; series < positions.length; series++) {
				if (positions[series] != null)
					for (int point = 0; point < positions[series].length; point++) {
						barX = positions[series][point][0] + offsetX;
						barY = positions[series][point][1] + offsetY;
						barHeight = positions[series][point][2];
						if (reportNode != null) {
							// Stacked slots map back to series and group. With 3 series and 2
							// groups, slot 4 gives series 1 and group 2 - 1 - 1 = 0.
							data.setFirstIndex((mode == 1) || (mode == 2) ? series % seriesCount
									: series);
							if ((mode == 1) || (mode == 2))
								data.setSecondIndex(groupCount - 1 - series / seriesCount);
							data.setThirdIndex(point);
							// The tooltip is evaluated only with a report node; without one, every
							// area gets "".
							tooltip = Evaluator.evaluate(data.getViewer().reportForm, data,
									reportNode, "String");
						}
						// Without labels enabled, every area gets "" as its label.
						if (showLabels)
							label = labels[series][point];
						// Each area is the bar rectangle plus the offsets, multiplied by `scale`.
						// Rows never drawn still hold zero positions and give zero-height areas at
						// the offset.
						localAnnotatedGraphics
								.addArea(new Rectangle2D.Double(
										barX * scale, barY * scale,
										barSize * scale, barHeight * scale)
										.getBounds2D(), tooltip, label);
					}
			}

		}
	}

}
