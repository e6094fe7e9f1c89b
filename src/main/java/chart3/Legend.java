/*
 * Lays out and paints a chart legend for its ChartItem owner. computeBounds must run before any
 * draw method. It picks the label source from the chart type and flags, then formats the labels
 * and may sort or reverse them. It then fits them into rows and columns, cuts text that is too
 * tall and places the rectangle by position. It stores texts, sortIndex, the row and column sizes
 * and bounds for the draw methods. drawLabels paints series entries, drawValues paints
 * colour-scale steps and drawMarkers paints value-label markers, each over a frame from
 * ShapeDrawer.drawBox.
 */
package chart3;

import UI.Graph;
import UI.Scale;
import log.ReportLogger;
import render.TextUtil;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class Legend implements Cloneable {
	/**
	 * Label source selector: when extras are shown with a single value label, 1 makes
	 * computeBounds use the owner's labels and any other value its value labels; getValue returns
	 * it.
	 */
	private int dataSource; 
	/**
	 * 0 leaves labels unsorted, 2 sorts them descending and any other value ascending (see
	 * sortLabels).
	 */
	private int sortMode = 0;
	/**
	 * Maps each display slot to the index of the text it shows. computeBounds builds it as the
	 * identity, then sortLabels, reverseLabels and drawLabels reorder it while texts keep their
	 * original order.
	 */
	private int sortIndex[]; 
	/**
	 * 0 hides the legend; 1 to 12 choose where computeBounds places it, with 2, 3 and 9 to 12
	 * sized against the full height and a third of the box width.
	 */
	private int position; 
	private String fontName; 
	private int fontStyle; 
	private int fontSize; 
	private Color textColor; 
	private boolean filled; 
	private int padding; 
	private Color borderColor; 
	private int borderStyle;
	private Color backgroundColor; 
	private String numberFormat; 
	private String dataType; 
	private int minPerColumn; 
	private boolean outlined; 

	private ChartItem owner; 
	/**
	 * Layout state written by computeBounds and read by the draw methods: items per row, row
	 * count, shared column width, text lines per entry and marker size, which always equals
	 * fontSize.
	 */
	private int itemsPerRow; 
	private String[] texts; 
	private int columnWidth; 
	private int rowCount; 
	private int textHeight; 
	private int markerSize; 
	/**
	 * Legend rectangle including padding; it stays null until computeBounds lays out a visible
	 * legend, so a draw call before that throws NullPointerException.
	 */
	private Rectangle bounds; 
	private final int spacing = 3; 
	private final int margin = 3;
	private final int inset = 3; 
	/**
	 * Point styles for series drawn by cloned line renderers, picked by sortIndex modulo 6.
	 */
	int alignCodes[] = {2, 4, 7, 6, 5, 3}; 

	public Legend(int position, String fontName, int fontStyle, int fontSize,
	Color textColor, boolean filled, int padding, Color borderColor, int borderStyle,
	Color backgroundColor, boolean outlined, String numberFormat, String dataType,
	int minPerColumn, int dataSource, int sortMode,ChartItem owner) {
		this.position = position;
		setFontName(fontName);
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
		this.textColor = textColor;
		this.filled = filled;
		this.padding = padding;
		this.borderColor = borderColor;
		this.borderStyle = borderStyle;
		this.backgroundColor = backgroundColor;
		this.outlined = outlined;
		this.numberFormat = numberFormat;
		this.dataType = dataType;
		this.minPerColumn = minPerColumn;
		this.dataSource = dataSource;
		this.sortMode = sortMode;
		this.sortMode = sortMode;
		this.owner = owner;
	}

	public final int getValue() {
		return this.dataSource;
	}

	public final int getSortMode() {
		return this.sortMode;
	}

	public final int getPosition() {
		return this.position;
	}

	/**
	 * Dialog and DialogInput are swapped for Defaults.fontName; a null name throws here.
	 */
	public final void setFontName(String name) {
		this.fontName = (!name.equals("Dialog") && !name.equals("DialogInput")) ? name : Defaults.fontName;
	}

	public final String getFontName() {
		return this.fontName;
	}

	public final int getFontStyle() {
		return this.fontStyle;
	}

	public final int getFontSize() {
		return this.fontSize;
	}

	public final Color getTextColor() {
		return this.textColor;
	}

	public final boolean isFilled() {
		return this.filled;
	}

	public final int getPadding() {
		return this.padding;
	}

	public final Color getBorderColor() {
		return this.borderColor;
	}

	public final int getBorderStyle() {
		return this.borderStyle;
	}

	public final Color getBackgroundColor() {
		return this.backgroundColor;
	}

	public final String getNumberFormat() {
		return this.numberFormat;
	}

	public final String getDataType() {
		return this.dataType;
	}

	public final int getMinPerColumn() {
		return this.minPerColumn;
	}

	public final boolean isOutlined() {
		return this.outlined;
	}

	public final Rectangle computeBounds(Graphics g, double zoom) {
		// Chart types 8 and 10 to 15 and position 0 get an empty rectangle; texts, sortIndex and
		// bounds then keep whatever an earlier call stored.
		if (this.owner.getChartType() == 8 || this.owner.getChartType() == 10 || this.owner.getChartType() == 11 || this.owner.getChartType() == 12 || this.owner.getChartType() == 13 || this.owner.getChartType() == 14 || this.owner.getChartType() == 15 || this.position == 0) {
			return new Rectangle(0, 0, 0, 0);
		}

		// The text measurements below rely on the legend font being set on g.
		g.setFont(new Font(fontName, fontStyle,(int)(fontSize)));
		String labels[] = null;
		// Single-series charts of types 4, 21, 5 and 7, or 6 and 16 with extras shown, list their
		// one value label.
		if ((owner.getChartType() == 4 || owner.getChartType() == 21 || owner.getChartType() == 5 || owner.getChartType() == 7 || ((owner.getChartType() == 6 || owner.getChartType() == 16) && owner.isShowExtra())) && owner.getValueLabels().length == 1) {
			labels = owner.getValueLabels();
		} else if (owner.isShowExtra()) {
			if (owner.getValueLabels().length == 1) {
				if (dataSource == 1) {
					labels = this.owner.getLabels();
				} else {
					labels = this.owner.getValueLabels();
				}
			} else if (owner.getChartType() == 18) {
				// legend entries are evenly spaced steps between the smallest and largest cell value
				Scale sc = (Scale)this.owner.getElementRenderers()[0];
				String vl[][][] = this.owner.getCellData();
				// Min and max are seeded from cell [0][0][0], so that cell must hold a number,
				// since Float parsing throws NumberFormatException on other text. Cells are read
				// as vl[0][value][label], and null cells are skipped.
				float max = new Float(vl[0][0][0]).floatValue(), min = new Float(vl[0][0][0]).floatValue();
				for (int i = 0; i < this.owner.getLabels().length; i++) {
					for (int j = 0; j < this.owner.getValueLabels().length; j++) {
						if (vl[0][j][i] != null) {
							max = Math.max(max, new Float(vl[0][j][i]).floatValue());
							min = Math.min(min, new Float(vl[0][j][i]).floatValue());
						}
					}
				}
				int count = sc.getStepCount();
				labels = new String[count];
				// Labels are the upper edge of each step: min 0, max 100 and 4 steps give 25, 50,
				// 75 and 100. A single step shows min alone, and zero steps give no entries.
				if (count == 1) {
					labels[0] = String.valueOf(min);
				} else {
					for (int i = 0; i < count; i++) {
						labels[i] = String.valueOf(min + (float)(i + 1) * (max - min) / (float)count);
					}
				}
			} else {
				labels = this.owner.getValueLabels();
			}
		} else {
			if (owner.getChartType() == 17) {
				labels = this.owner.getValueLabels();
			} else if (owner.getChartType() == 18) {
				// Same step computation as the branch above, used when extras are hidden.
				Scale sc = (Scale)this.owner.getElementRenderers()[0];
				String vl[][][] = this.owner.getCellData();
				float max = new Float(vl[0][0][0]).floatValue(), min = new Float(vl[0][0][0]).floatValue();
				for (int i = 0; i < this.owner.getLabels().length; i++) {
					for (int j = 0; j < this.owner.getValueLabels().length; j++) {
						if (vl[0][j][i] != null) {
							max = Math.max(max, new Float(vl[0][j][i]).floatValue());
							min = Math.min(min, new Float(vl[0][j][i]).floatValue());
						}
					}
				}
				int count = sc.getStepCount();
				labels = new String[count];
				if (count == 1) {
					labels[0] = String.valueOf(min);
				} else {
					for (int i = 0; i < count; i++) {
						labels[i] = String.valueOf(min + (float)(i + 1) * (max - min) / (float)count);
					}
				}
			} else {
				labels = this.owner.getLabels();
			}
		}

		this.texts = new String[labels.length];
		this.sortIndex = new int[labels.length];
		for (int i = 0; i < labels.length; i++) {
			// Each label passes through the dataType expression first and then the numberFormat
			// pattern, while sortIndex starts as the identity.
			texts[i] = TextFormat.format(TextFormat.formatWith(owner.getViewer().reportForm, labels[i],
				dataType, "STRING"), numberFormat);
			this.sortIndex[i] = i;
		}

		// Sorting takes precedence over reversal. Reversal applies only to types 1, 3 and 5 when
		// the main renderer's mode is nonzero, and both change sortIndex, not texts.
		if (this.sortMode != 0) {
			sortLabels(this.texts, this.sortMode);
		} else if (this.owner.getElementRenderers()[0].getMode() != 0 &&
		(owner.getChartType() == 1 || owner.getChartType() == 3 || owner.getChartType() == 5)) {
			reverseLabels(this.texts);
		}

		int count = this.texts.length;
		// itemsPerRow divides count below, so minPerColumn and the label count must both be
		// positive.
		this.itemsPerRow = this.minPerColumn;
		this.markerSize = (int)(fontSize);

		int maxHeight = 0;
		ChartTitle body = this.owner.getBodyRenderer();
		// ty is the top edge below a visible body title; a legend not at position 4, 7 or 8 loses
		// that space plus a margin from the height it may use.
		int ty = body.isVisible() ? body.getY() + body.getPaddingY() : 0;
		int spaceH = this.owner.getBoxHeight();

		if ((this.position != 4 && this.position != 7 && this.position != 8)
			&& body.isVisible()) {
			spaceH -= ty + this.margin;
		}

		// add items per row until the rows fit into the available height
		for (int k = 0; k < ((fontSize) > count ? (fontSize) : count); k++) {
			if (this.itemsPerRow > count) {
				this.itemsPerRow = count;
			}

			// rowCount is count divided by itemsPerRow, rounded up. With spaceH 300, 10 items and
			// fontSize 12 at a non-side position, one per row gives (100 - 3) / 10 - 3 = 6, under
			// 12. Two per row give 5 rows and 97 / 5 - 3 = 16, which fits.
			this.rowCount = count / this.itemsPerRow;

			if (count % this.itemsPerRow != 0) {
				this.rowCount++;
			}

			// Non-side positions may use a third of the available height, side positions 2, 3 and
			// 9 to 12 all of it. The result is the height allowed per row.
			if (position != 3 && position != 2 && position != 9 &&
			position != 11 && position != 10 && position != 12) {
				maxHeight = ((spaceH / 3) - this.margin) / this.rowCount - this.margin;
			} else {
				maxHeight = (spaceH - this.margin) / this.rowCount - this.margin;
			}

			// Each too-short row adds one item per row until all items share one row; the loop
			// runs at most max(fontSize, count) times.
			if (maxHeight < fontSize) {
				if (this.itemsPerRow == count) {
					break;
				}
				this.itemsPerRow++;
			} else {
				break;
			}
		}

		// wf marks that columns take the full width w, and of marks that a text was cut. Neither
		// is reset per item, so once either is set, later texts skip width measurement.
		int width = 0, wf = 0, of = 0;
		this.textHeight = 1; 

		int w;
		// w is the text width per column left after the marker, inset and spacing. Box width 600,
		// padding 5, two per row and fontSize 12 give (600 - 10 - 3) / 2 - 18 = 275.
		if (position != 3 && position != 2 && position != 9 &&
		position != 11 && position != 10 && position != 12) {
			w = (this.owner.getBoxWidth() - (padding * 2) - this.margin) / itemsPerRow - (this.markerSize + this.inset + this.spacing);
		} else {
			w = (owner.getBoxWidth() / 3 - this.margin) / itemsPerRow - (this.markerSize + this.inset + this.spacing);
		}

		// Together with the floor below, this allows each entry one to three lines of text.
		if (maxHeight > (3 * fontSize)) {
			maxHeight = 3 * (int)(fontSize);
		}

		if (maxHeight < fontSize) {
			maxHeight = (int)(fontSize);
		}

		g.setFont(new Font(fontName, fontStyle, (int)(fontSize)));
		for (int i = 0; i < this.texts.length; i++) {
			// countLines wraps the text at w. A text that is too tall is cut to the longest prefix
			// that fits, and if none fits the text stays whole.
			int fh = TextUtil.countLines(g, this.texts[i], w);
			if (fh * (fontSize) > maxHeight) {
				wf = 1;
				of = 1;

				// shorten the text until its wrapped lines fit the allowed height
				for (int j = this.texts[i].length() - 1; j > 0; j--) {
					int wd = 0;
					of = 1;
					String s = this.texts[i].substring(0, j);
					wd = TextUtil.countLines(g, s, w);
					if (
						wd * (fontSize) <=
						maxHeight) {
						this.texts[i] = s;
						// textHeight takes the line count of the kept prefix.
						textHeight = wd;
						break;
					}
				}
			} else if (fh > textHeight) {
				this.textHeight = fh;
			}

			// Measures each newline-separated line in pixels and keeps the widest in maxx.
			if ((of == 0) && (wf == 0)) {
				String s1 = this.texts[i];
				int maxx = 0;
				while (s1.length() != 0) {
					String s2;
					if (s1.indexOf("\n") != -1) {
						s2 = s1.substring(0,s1.indexOf("\n"));
					} else {
						s2 = s1;
					}
					int k = g.getFontMetrics().stringWidth(s2);

					if (k > maxx) {
						maxx = k;
					}

					s1 = s1.substring(s2.length(),s1.length());

					if (s1.indexOf("\n") == 0) {
						s1 = s1.substring(1, s1.length());
					}
				}

				// A line at least w wide switches to full-width columns; otherwise width tracks
				// the widest text so far.
				if (maxx >= w) {
					wf = 1;
					width = w;
				} else if (maxx >= width) {
					width = maxx;
				}
			}
		}

		this.columnWidth = (wf != 0) ? w : width;

		// A wrapped legend spans the whole usable width. Otherwise each column is text plus
		// marker, inset and spacing, with one margin added.
		int boxWidth = (wf != 0) ? 
			((position != 3 && position != 2 &&
			position != 9 && position != 11 &&
			position != 10 && position != 12) ?
			(owner.getBoxWidth() - (padding * 2)) : ((owner.getBoxWidth() / 3))) :
			((width + markerSize + this.inset + this.spacing) * itemsPerRow + this.margin);

		if (this.textHeight == 0) {
			this.textHeight = 1;
		}

		// Each row is textHeight lines plus a margin: 1 line at fontSize 12 over 5 rows gives 15 *
		// 5 + 3 = 78, before padding on both sides.
		int boxHeight = ((int)(((this.textHeight * (this.fontSize)) + this.margin) * rowCount + this.margin));
		int w1 = boxWidth + (padding * 2);
		int h1 = boxHeight + (padding * 2);

		this.bounds = new Rectangle(owner.getX(), owner.getY(), w1, h1); 

		// sdx and sdy keep the legend a fixed fraction of the box away from its edges. A position
		// without a case keeps the owner's x and y.
		int sdx = this.owner.getBoxWidth() / Defaults.EDGE_DIVISOR;
		int sdy = this.owner.getBoxHeight() / Defaults.EDGE_DIVISOR;

		switch (this.position) { 
		case 1: 
			this.bounds.x = (this.owner.getBoxWidth() - w1) / 2;
			this.bounds.y = sdy + ty;
			break;
		case 2: 
			this.bounds.x = sdx;
			// Vertical centring splits only the space below the title offset ty, then shifts down
			// by ty.
			this.bounds.y = (this.owner.getBoxHeight() - h1 - ty) / 2 + ty;
			break;
		case 3: 
			this.bounds.x = this.owner.getBoxWidth() - w1 - sdx;
			this.bounds.y = (this.owner.getBoxHeight() - h1 - ty) / 2 + ty;
			break;
		case 4: 
			this.bounds.x = (owner.getBoxWidth() - w1) / 2;
			this.bounds.y = owner.getBoxHeight() - h1 - sdy;
			break;
		case 5: 
			this.bounds.x = owner.getBoxWidth() - w1 - sdx;
			this.bounds.y = sdy + ty;
			break;
		case 6: 
			this.bounds.x = sdx;
			this.bounds.y = sdy + ty;
			break;
		case 7: 
			this.bounds.x = owner.getBoxWidth() - w1 - sdx;
			this.bounds.y = owner.getBoxHeight() - h1 - sdy;
			break;
		case 8: 
			this.bounds.x = sdx;
			this.bounds.y = owner.getBoxHeight() - h1 - sdy;
			break;
		case 9:
			this.bounds.x = owner.getBoxWidth() - w1 - sdx;
			this.bounds.y = sdy + ty;
			break;
		case 10:
			this.bounds.x = owner.getBoxWidth() - w1 - sdx;
			this.bounds.y = owner.getBoxHeight() - h1 - sdy;
			break;
		case 11:
			this.bounds.x = sdx;
			this.bounds.y = sdy + ty;
			break;
		case 12:
			this.bounds.x = sdx;
			this.bounds.y = owner.getBoxHeight() - h1 - sdy;
			break;
		}
		return this.bounds;
	}

	/**
	 * Only sortIndex is reversed in place. labels1 keeps its order, because drawing reads texts
	 * through sortIndex.
	 */
	public final void reverseLabels(String labels1[]) {
		String[] rlabels = (String[])labels1.clone();
		int n = labels1.length;

		for (int i = 0; i < n / 2; i++) {
			String temp = rlabels[i];
			rlabels[i] = rlabels[n - 1 - i];
			rlabels[n - 1 - i] = temp;

			int t = this.sortIndex[i];
			this.sortIndex[i] = this.sortIndex[n - 1 - i];
			this.sortIndex[n - 1 - i] = t;
		}
	}

	/**
	 * Exchange-sorts a copy with String.compareTo and carries sortIndex along, so sortIndex ends
	 * in ascending text order while labels4 keeps its order. The comparison is by character, so
	 * '10' comes before '9'; texts b, a, c give sortIndex 1, 0, 2.
	 */
	public final void sortLabels(String labels4[], int sortMode) {
		String[] slabels = (String[])labels4.clone();
		int n = labels4.length;

		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				// Swapping whenever a later-compared text is greater, over all j rather than only
				// later ones, still leaves the copy ascending after the outer pass.
				if (slabels[j].compareTo(slabels[i]) > 0) {
					String temp = slabels[i];
					int t = this.sortIndex[i];

					slabels[i] = slabels[j];
					this.sortIndex[i] = this.sortIndex[j];

					slabels[j] = temp;
					this.sortIndex[j] = t;
				}
			}
		}

		int m = n / 2;

		// Mode 2 mirrors the ascending result into descending order.
		if (sortMode == 2) {
			for (int j = 0; j < m; j++) {
				String temp = slabels[j];
				int t = this.sortIndex[j];

				slabels[j] = slabels[n - 1 - j];
				this.sortIndex[j] = this.sortIndex[n - 1 - j];

				slabels[n - 1 - j] = temp;
				this.sortIndex[n - 1 - j] = t;
			}
		}
	}

	public final void drawLabels(Graphics g, int hDiff, int vDiff, double zoom) {
		// Palette colours: single-series legends use the backup palette, others the main one, both
		// indexed by sortIndex modulo 30.
		int[] rgb = owner.getColors();
		Color[] colors = new Color[rgb.length];

		int[] backupRgb = owner.getColorsBackup();
		Color[] backupColors = new Color[backupRgb.length];

		for (int j = 0; j < rgb.length; j++) {
			// backupRgb must be at least as long as rgb, since both are read with the same
			// index.
			colors[j] = new Color(rgb[j]);
			backupColors[j] = new Color(backupRgb[j]);
		}
		// Rows start below the top padding and margin, and markers are square, with size and v
		// both equal to fontSize.
		int startx = this.bounds.x, starty = this.bounds.y + this.padding + this.margin,
		size = this.markerSize, v = this.markerSize;
		int lineWidth = 4;
		int fillMode = 1;

		if (this.outlined) {
			fillMode = 0;
		}

		render.ShapeDrawer.drawBox(g, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height,
		this.padding, this.borderStyle, this.borderColor, fillMode,
		this.backgroundColor, hDiff, vDiff, zoom);

		// count bounds the projected series indexes in the renderer lookup below.
		int count = owner.getValueLabels().length;
		if (owner.getElementRenderers().length > 1 && owner.getElementRenderers()[1] != null) {
			// series drawn by the additional renderers are moved to the end of the legend order
			Vector indexes = new Vector();
			int j = -1;
			for (int i = 1; i < owner.getElementRenderers().length; i++) {
				Graph elem = owner.getElementRenderers()[i];
				if (elem != null) {
					// Renderer 1 stands for the owner's initial series and later renderers for
					// their active series; each index is listed once.
					if (i == 1) {
						j = owner.getInitialIndex();
					} else if (i > 1) {
						j = elem.getActiveIndex();
					}

					boolean add = true;
					for (int k = 0; k < indexes.size(); k++) {
						int n = ((Integer)indexes.elementAt(k)).intValue();
						if (n == j) {
							add = false;
							break;
						}
					}

					if (add) {
						indexes.add(new Integer(j));
					}
				}
			}

			int count1 = indexes.size();
			int c = 0;

			// Rebuilds sortIndex from a copy: unlisted entries keep their order at the front, and
			// listed ones fill the tail in the order met. For example, 0, 1, 2, 3 with series 1
			// listed becomes 0, 2, 3, 1, and the change stays in sortIndex.
			int[] slabels =  (int[])sortIndex.clone();

			for (int i = 0; i < slabels.length; i++) {
				boolean add = false;
				int index = 0;
				for (index = 0; index < indexes.size(); index++) {
					int n = ((Integer)indexes.elementAt(index)).intValue();
					if (slabels[i] == n) {
						add = true;
						break;
					}

				}
				if (add) {
					sortIndex[slabels.length - count1] = ((Integer)indexes.elementAt(index)).intValue();
					count1--;
				} else {
					sortIndex[c] = slabels[i];
					c++;
				}
			}
		}

		int row = 0;
		for (int i = 0; i < rowCount; i++) {
			int columnpos = 0;
			// row counts items across all rows, so sortIndex[row] is the text index for the
			// current slot.
			while (columnpos < this.itemsPerRow && i * this.itemsPerRow + columnpos < this.texts.length) {
				// Each column is columnWidth plus marker, spacing and inset wide.
				startx = this.padding + this.bounds.x + columnpos * (columnWidth + this.markerSize + (this.spacing + this.inset)) + this.margin;

				if (owner.getValueLabels().length == 1) {
					g.setColor(backupColors[sortIndex[row] % 30]);
				} else {
					g.setColor(colors[sortIndex[row] % 30]);
				}

				// Projected indexes are clamped to the last series. When no renderer matches,
				// index stays 0 and the main renderer is used.
				int projectedIndex = -1;
				int index = 0;

				// find the renderer that draws this series
				for (int k = 1; k < owner.getElementRenderers().length; k++) {
					Graph elem = owner.getElementRenderers()[k];
					if (elem != null) {
						if (k == 1) {
							projectedIndex = owner.getInitialIndex();
						} else if (k > 1) {
							projectedIndex = elem.getFixedIndex();
						}

						if (projectedIndex > count - 1) {
							projectedIndex = count - 1;
						}

						if (projectedIndex >= 0 && sortIndex[row] == projectedIndex) {
							index = k;
							break;	
						}
					}
				}

				// Types 4, 21 and 7 draw a line sample through the marker's vertical centre, (2 *
				// starty + v) / 2, with a point and a framed square. Other types draw a marker in
				// the renderer's point style.
				if (owner.getElementRenderers()[index].getType() == 4 ||
					owner.getElementRenderers()[index].getType() == 21 ||
					owner.getElementRenderers()[index].getType() == 7) {
					Graph elem = owner.getElementRenderers()[index];
					// Selected renderers vary the line style per series, cycling through four
					// styles.
					if (elem.isSelected()) {
						render.ShapeDrawer.drawLine(g, startx, (2 * starty + v) / 2, startx + size, (2 * starty + v) / 2, 1,
						sortIndex[row] % 4 + 1, g.getColor(), hDiff, vDiff, zoom);
					} else {
						render.ShapeDrawer.drawLine(g, startx, (2 * starty + v) / 2, startx + size, (2 * starty + v) / 2, 1,
						elem.getLineStyle(), g.getColor(), hDiff, vDiff, zoom);
					}

					// Cloned renderers vary the point per series through alignCodes; others use
					// the renderer's own default.
					if (elem.isCloned())
					{
						render.ShapeDrawer.drawPoint(g, (2 * startx + size) / 2, (2 * starty + v) / 2,
						255, alignCodes[sortIndex[row] % 6], lineWidth, 1, hDiff, vDiff, zoom);
					} else {
						render.ShapeDrawer.drawPoint(g, (2 * startx + size) / 2, (2 * starty + v) / 2,
						255, elem.getDefaultColor(), lineWidth, 1, hDiff, vDiff, zoom);
					}
					g.setColor(borderColor);
					render.ShapeDrawer.drawRect(g, startx, starty, size, v, hDiff, vDiff, zoom);
				} else {
					render.ShapeDrawer.drawMarker(g, startx, starty, size, v, this.borderColor,
					owner.getElementRenderers()[index].getPointStyle(), sortIndex[row],
					g.getColor(), hDiff, vDiff, zoom);
				}

				int tx = startx + (size + this.spacing);
				g.setColor(this.textColor);

				g.setFont(new Font(fontName, fontStyle, fontSize));
				// The text is looked up through sortIndex, so the sorted order shows while texts
				// stay in label order. The drawing box is 4 units larger on each axis.
				TextUtil.drawText(g, this.texts[sortIndex[row]], tx, starty, columnWidth + 4,
				this.textHeight * (fontSize) + 4, 0 ,0, hDiff, vDiff, zoom);
				columnpos++;
				row++;
			}
			// The row step matches the row height in computeBounds, since v equals fontSize.
			starty += (v * this.textHeight) + this.margin;
		}
	}

	public final void drawValues(Graphics g, int hDiff, int vDiff, double zoom) {
		int startx = this.bounds.x, starty = this.bounds.y + this.padding + this.margin,
		size = this.markerSize, v = this.markerSize;
		int fillMode = 1;

		if (this.outlined) {
			fillMode = 0;
		}

		render.ShapeDrawer.drawBox(g, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height,
		this.padding, this.borderStyle, this.borderColor, fillMode,
		this.backgroundColor, hDiff, vDiff, zoom);

		// Steps come from the scale's own min and max, not from the cell data computeBounds used,
		// with the same upper-edge formula. Each marker takes the scale colour for its step.
		Scale sc = (Scale)owner.getElementRenderers()[0];
		int count = sc.getStepCount();
		float data[] = new float[count];

		float min = sc.getMin();
		float max = sc.getMax();

		if (count == 1) {
			data[0] = min;
		} else {
			for (int i = 0; i < count; i++) {
				data[i] = min + (float)(i + 1) * (max - min) / (float)count;
			}
		}

		int row = 0;
		// The outer loop runs once per step, at least rowCount times; rows past the last item draw
		// nothing and only advance starty.
		for (int i = 0; i < count; i++) {
			int columnpos = 0;

			while (columnpos < this.itemsPerRow && i * this.itemsPerRow + columnpos < count) {
				startx = this.padding + this.bounds.x + columnpos * (columnWidth +
				this.markerSize + this.spacing + this.inset) + this.margin;

				render.ShapeDrawer.drawMarker(g, startx, starty, size, v, this.borderColor,
				owner.getElementRenderers()[0].getPointStyle(),
				sortIndex[row], sc.getColor(data[row],min,max), hDiff, vDiff, zoom);

				int tx = startx + (size + this.spacing);
				g.setColor(this.textColor);

				g.setFont(new Font(fontName, fontStyle, fontSize));
				TextUtil.drawText(g, String.valueOf(data[row]), tx, starty, columnWidth + 4,
				this.textHeight * (fontSize) + 4, 0 ,0, hDiff, vDiff, zoom);
				columnpos++;
				row++;
			}
			starty += v * this.textHeight + this.margin;
		}
	}

	public final void drawMarkers(Graphics g, int hDiff, int vDiff, double zoom) {
		int[] rgb = owner.getColors();
		Color[] colors = new Color[rgb.length];

		int[] backupRgb = owner.getColorsBackup();
		Color[] backupColors = new Color[backupRgb.length];

		for (int j = 0; j < rgb.length; j++) {
			colors[j] = new Color(rgb[j]);
			backupColors[j] = new Color(backupRgb[j]);
		}

		int startx = this.bounds.x, starty = this.bounds.y + this.padding + this.margin,
		size = this.markerSize, v = this.markerSize;
		int fillMode = 1;

		if (this.outlined) {
			fillMode = 0;
		}

		render.ShapeDrawer.drawBox(g, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height,
		this.padding, this.borderStyle, this.borderColor, fillMode,
		this.backgroundColor, hDiff, vDiff, zoom);

		// pointStyle and Defaults.HEADERS_A are indexed by the running item number row, one per
		// value label.
		int pointStyle[] = {2, 5, 7};

		int row = 0;
		for (int i = 0; i < owner.getValueLabels().length; i++) {
			int columnpos = 0;

			while (columnpos < this.itemsPerRow && i * this.itemsPerRow + columnpos < owner.getValueLabels().length) {
				startx = this.padding + this.bounds.x + columnpos * (columnWidth +
				this.markerSize + this.spacing + this.inset) + this.margin;

				if (owner.getValueLabels().length == 1) {
					g.setColor(backupColors[sortIndex[row] % 30]);
				} else {
					// Multi-series colours skip palette slot 0 by adding 1 after the modulo.
					g.setColor(colors[sortIndex[row] % 30 + 1]);
				}

				render.ShapeDrawer.drawPoint(g, (2 * startx + size) / 2, (2 * starty + v) / 2,
				255, pointStyle[row], 4, 1, hDiff, vDiff, zoom);

				int tx = startx + (size + this.spacing);
				g.setColor(this.textColor);

				g.setFont(new Font(fontName, fontStyle, fontSize));
				TextUtil.drawText(g, Defaults.HEADERS_A[row], tx, starty, columnWidth + 4,
				this.textHeight * (fontSize) + 4, 0 ,0, hDiff, vDiff, zoom);
				columnpos++;
				row++;
			}
			starty += v * this.textHeight + this.margin;
		}
	}

	@Override
	public final Object clone() {
		// Object.clone copies fields shallowly, so the copy shares owner, bounds, texts and
		// sortIndex with this legend until computeBounds assigns new ones. The catch branch does
		// not run, because the class implements Cloneable.
		Legend o1 = null;
		try {
			o1 = (Legend) super.clone();
		} catch(CloneNotSupportedException e) {
			ReportLogger.error("Legend : " + e.getMessage());
		}
		return o1;
	}

	public final void setOwner(ChartItem owner) {
		// Lets a clone point at another chart item, since computeBounds and the draw methods read
		// all chart data through owner.
		this.owner = owner;
	}

	public final boolean isSameAs(Legend legend) {
		// Compares styling only: filled, outlined, dataSource, owner and layout state are ignored.
		// A null object field on this legend throws NullPointerException.
		if (this.position == legend.getPosition() &&
		this.fontName.equals(legend.getFontName()) &&
		this.fontStyle == legend.getFontStyle() &&
		this.fontSize == legend.getFontSize() &&
		this.textColor.equals(legend.getTextColor()) &&
		this.padding == legend.getPadding() &&
		this.borderColor.equals(legend.getBorderColor()) &&
		this.borderStyle == legend.getBorderStyle() &&
		this.backgroundColor.equals(legend.getBackgroundColor()) &&
		this.numberFormat.equals(legend.getNumberFormat()) &&
		this.dataType.equals(legend.getDataType()) &&
		this.minPerColumn == legend.getMinPerColumn() &&
		this.sortMode == legend.getSortMode()) {
			return true;
		}
		return false;
	}
}
