/*
 * Turns the items drawn on one page into OOXML that is appended to the DocxWriter. Text and inline
 * pictures are collected as Items holding TableCells, and everything else becomes a picture in the
 * placed list. close() builds a grid from every distinct left, right, top and bottom edge and
 * writes one fixed-layout table with spans and vertical merges, then calls begin(false) so the
 * object can take the next page. The first item drawn over an area keeps it.
 */
package docx;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import com.quadebex.export.ItemGraphics;

import docx.table.Border;
import docx.table.Defaults;
import docx.table.GroupDataSource;
import docx.table.TableCell;

/**
 * The Graphics2D of a DocxWriter's pages, whose coordinates start at the page's margins (the
 * table's place). Text items, boxes and pictures in the text flow become
 * cells of one table per page: the cells' edges give the table's columns and rows, a cell spans
 * the columns and rows its item covers, and the space between items is left as empty cells. A
 * picture drawn over a cell goes into that cell; an item that overlaps a cell otherwise is left
 * out. Rectangles, lines and placed pictures are pictures placed behind the table.
 */
public class DocxPage extends ItemGraphics {

	/** A paragraph of no visible height, which separates the pages' tables. */
	static final String TINY_PARAGRAPH = "<w:p><w:pPr><w:spacing w:before=\"0\" w:after=\"0\" w:line=\"20\" w:lineRule=\"exact\"/><w:rPr><w:sz w:val=\"2\"/></w:rPr></w:pPr></w:p>";

	/** Drawn pixels per page unit of the pictures made of rectangles and lines. */
	private static final int RESOLUTION = 2;

	/**
	 * A cell's box, rounded to whole page units; col1, row1, col2 and row2 are grid indexes that
	 * close() fills in, with col2 and row2 exclusive.
	 */
	private static class Item {
		final int x1, y1, x2, y2;
		final TableCell cell;
		int col1, row1, col2, row2;

		Item(double x, double y, double w, double h, TableCell cell) {
			x1 = (int)Math.round(x);
			y1 = (int)Math.round(y);
			x2 = (int)Math.round(x + w);
			y2 = (int)Math.round(y + h);
			this.cell = cell;
		}
	}

	private final DocxWriter writer;
	private final List<Item> items = new ArrayList<Item>();
	private final List<GroupDataSource> placed = new ArrayList<GroupDataSource>();
	private boolean pageBreak = false;

	DocxPage(DocxWriter writer) {
		this.writer = writer;
	}

	/**
	 * Clears the page's items; the flag only adds a page break before the paragraph that close()
	 * writes.
	 */
	final void begin(boolean pageBreak) {
		this.pageBreak = pageBreak;
		items.clear();
		placed.clear();
	}

	public void drawText(double x, double y, double w, double h, String s, String link, int rotation,
			int padLeft, int padRight, int padTop, int padBottom, int autoShrink) {
		// Stored in the inherited field before text() builds the cell.
		this.autoShrink = autoShrink;
		text(x, y, w, h, s, rotation, padLeft, padRight, padTop, padBottom);
	}

	public void drawRect(double x, double y, double w, double h, int style, int width, int cornerRadius, boolean inline) {
		Color fill = itemBackground();
		Color line = lineColor();
		// The rectangle is offset by half the line width so that the stroke stays inside the
		// picture, which picture() grows by the width. The arc size is twice the corner radius
		// because RoundRectangle2D takes the arc's diameter.
		picture(x, y, w, h, width, g -> {
			RoundRectangle2D r = new RoundRectangle2D.Double(width / 2.0, width / 2.0, w, h, cornerRadius * 2, cornerRadius * 2);
			if (fill != null) {
				g.setColor(fill);
				g.fill(r);
			}
			if (width > 0) {
				g.setColor(line);
				g.setStroke(stroke(style, width));
				g.draw(r);
			}
		});
	}

	public void drawLine(double x, double y, double w, double h, boolean vertical, int style, int width,
			int startCap, int endCap, boolean inline) {
		lineItem(x, y, w, h, vertical, style, width);
	}

	public void drawImageItem(double x, double y, double w, double h, Image img, int mode, boolean inline) {
		if (img == null) return;
		if (!inline) {
			image(x, y, w, h, img);
			return;
		}
		// An inline picture goes into a new cell of its own, or into the cell of the first item it
		// overlaps; in that case no Item is added for it.
		GroupDataSource picture = new GroupDataSource(writer.addImage(png(img)), writer.nextDrawingId(), w, h);
		TableCell cell = newCell(w, "");
		Item item = new Item(x, y, w, h, cell);
		Item under = overlapped(item);
		if (under == null) items.add(item);
		else cell = under.cell;
		// the paragraph's exact line height is the cell's font size: it must hold the picture
		cell.setLineSpacing(Math.max(cell.getLineSpacing(), (int)Math.ceil(h)));
		cell.addContent(picture);
	}

	/**
	 * A width below 1 is drawn as 1. Style 1 is a dash and gap of 4w and 2w (width 2 gives 8 and
	 * 4), style 2 a dot and gap of w each, and any other style is solid.
	 */
	private static BasicStroke stroke(int style, int width) {
		float w = Math.max(1, width);
		switch (style) {
			case 1: return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {4 * w, 2 * w}, 0);
			case 2: return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {w, w}, 0);
			default: return new BasicStroke(w);
		}
	}

	/** Draws into a picture over the box grown by pad on each side, placed on the page. */
	private void picture(double x, double y, double w, double h, int pad, java.util.function.Consumer<Graphics2D> painter) {
		double pw = w + pad, ph = h + pad;
		// At RESOLUTION 2, a box of 10 by 5 with pad 2 becomes 12 by 7 units, which is 24 by 14
		// pixels. The size is at least one pixel when a side is 0.
		BufferedImage img = new BufferedImage(Math.max(1, (int)Math.ceil(pw * RESOLUTION)), Math.max(1, (int)Math.ceil(ph * RESOLUTION)), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.scale(RESOLUTION, RESOLUTION);
		painter.accept(g);
		g.dispose();
		// Moving back by half the pad keeps the box centred in the picture, and a size of at least
		// 1 gives a zero-height line a real extent.
		image(x - pad / 2.0, y - pad / 2.0, Math.max(pw, 1), Math.max(ph, 1), img);
	}

	@Override
	protected void line(double x1, double y1, double x2, double y2, int style, int width) {
		Color c = lineColor();
		// For a line from (10,20) to (30,20) of width 2, the box is 20 by 0 at (10,20) and the
		// line is drawn from (1,1) to (21,1). The picture is placed at (9,19) with a size of 22 by
		// 2.
		int pad = Math.max(1, width);
		double left = Math.min(x1, x2), top = Math.min(y1, y2);
		picture(left, top, Math.abs(x2 - x1), Math.abs(y2 - y1), pad, g -> {
			g.setColor(c);
			g.setStroke(stroke(style, width));
			g.draw(new Line2D.Double(x1 - left + pad / 2.0, y1 - top + pad / 2.0, x2 - left + pad / 2.0, y2 - top + pad / 2.0));
		});
	}

	@Override
	protected void rect(double x, double y, double w, double h, Color fill, int style, int width) {
		// background and transparent take the fill only for the drawRect call and are then
		// restored, so the item state set by the caller holds for later items.
		Color save = background;
		boolean saveTransparent = transparent;
		background = fill;
		transparent = fill == null;
		drawRect(x, y, w, h, style, width, 0, false);
		background = save;
		transparent = saveTransparent;
	}

	@Override
	protected void image(double x, double y, double w, double h, Image img) {
		// Each placed picture gets its own drawing id and is written into the paragraph before the
		// table.
		placed.add(new Defaults(writer.addImage(png(img)), writer.nextDrawingId(), x, y, w, h));
	}

	private static Border none() {
		return new Border(-1, 0, null);
	}

	/**
	 * A spacer or picture cell: no text style, no shading, all six borders with width -1, and line
	 * spacing 1 with factor 0.
	 */
	private TableCell newCell(double w, String s) {
		TableCell cell = new TableCell();
		cell.setText(s);
		cell.setWidth((int)Math.round(w));
		cell.setNoShading(true);
		cell.setLineSpacing(1);
		cell.setLineSpacingFactor(0);
		cell.setTopBorder(none());
		cell.setBottomBorder(none());
		cell.setLeftBorder(none());
		cell.setRightBorder(none());
		cell.setDiagonalUpBorder(none());
		cell.setDiagonalDownBorder(none());
		return cell;
	}

	@Override
	protected void text(double x, double y, double w, double h, String s, int rotation, int padLeft, int padRight, int padTop, int padBottom) {
		TableCell cell = newCell(w, s == null ? "" : s);
		cell.setFontName(fontName.equals("") ? font.getFamily() : fontName);
		// Keeps only the two low style bits, which are Font.BOLD and Font.ITALIC.
		cell.setFontStyle(fontStyle & 3);
		cell.setLineSpacing(fontSize);
		cell.setLineSpacingFactor(lineSpacing);
		cell.setTextColor(textColor == null ? Color.black : textColor);
		cell.setHorizontalAlign(horizontalAlign);
		cell.setVerticalAlign(verticalAlign);
		cell.setWordWrap(wordWrap);
		Color fill = itemBackground();
		cell.setNoShading(fill == null);
		if (fill != null) cell.setBackgroundColor(fill);
		cell.setLeftMargin(padLeft);
		cell.setRightMargin(padRight);
		cell.setTopPadding(padTop);
		cell.setBottomPadding(padBottom);
		cell.setTextDirection(rotation == 90 ? 4 : rotation == 270 ? 2 : 0);
		// The item's border goes on the four sides only; the diagonals stay at width -1.
		if (borderStyle != null) {
			Border b = new Border(borderStyle.getStyle(), borderStyle.getWidth(), borderStyle.getColor());
			cell.setTopBorder(b);
			cell.setBottomBorder(b);
			cell.setLeftBorder(b);
			cell.setRightBorder(b);
		}
		Item item = new Item(x, y, w, h, cell);
		// A text item that overlaps an earlier item is dropped.
		if (overlapped(item) == null) items.add(item);
	}

	/** The first item the new one overlaps, or null. */
	private Item overlapped(Item item) {
		for (Item o : items) {
			// The comparisons are strict, so boxes that only share an edge do not overlap: x
			// ranges 0 to 10 and 10 to 20 give 10 < 10, which is false.
			if (item.x1 < o.x2 && o.x1 < item.x2 && item.y1 < o.y2 && o.y1 < item.y2) return o;
		}
		return null;
	}

	/**
	 * Writes the page: a paragraph holding the placed pictures, then the table of the cells.
	 */
	public final void close() {
		StringBuilder sb = new StringBuilder("<w:p><w:pPr>");
		if (pageBreak) sb.append("<w:pageBreakBefore/>");
		sb.append("<w:spacing w:before=\"0\" w:after=\"0\" w:line=\"20\" w:lineRule=\"exact\"/><w:rPr><w:sz w:val=\"2\"/></w:rPr></w:pPr>");
		for (GroupDataSource p : placed) sb.append(p.toXml(writer.getType()));
		sb.append("</w:p>");

		TreeSet<Integer> xs = new TreeSet<Integer>(), ys = new TreeSet<Integer>();
		// Edge 0 is always added, so the table starts at the margin and space left or above the
		// first item becomes empty cells.
		xs.add(0);
		ys.add(0);
		List<Item> cells = new ArrayList<Item>();
		for (Item it : items) {
			// Parts left of or above the margin are cut off. An item that has nothing left after
			// the cut is skipped.
			int x1 = Math.max(it.x1, 0), y1 = Math.max(it.y1, 0);
			if (it.x2 <= x1 || it.y2 <= y1) continue;
			xs.add(x1);
			xs.add(it.x2);
			ys.add(y1);
			ys.add(it.y2);
			cells.add(it);
		}
		if (!cells.isEmpty()) {
			// Every edge of a kept item is in the sets, so indexOf always finds it. For example,
			// items spanning x 10 to 50 and 50 to 80 give the edges {0,10,50,80} and three
			// columns.
			Integer[] cx = xs.toArray(new Integer[0]), cy = ys.toArray(new Integer[0]);
			List<Integer> xl = java.util.Arrays.asList(cx), yl = java.util.Arrays.asList(cy);
			Item[][] grid = new Item[cy.length - 1][cx.length - 1];
			for (Item it : cells) {
				it.col1 = xl.indexOf(Math.max(it.x1, 0));
				it.col2 = xl.indexOf(it.x2);
				it.row1 = yl.indexOf(Math.max(it.y1, 0));
				it.row2 = yl.indexOf(it.y2);
				for (int r = it.row1; r < it.row2; r++)
					for (int c = it.col1; c < it.col2; c++) grid[r][c] = it;
			}
			// Widths are page units times 20, in dxa, so the columns above become 200, 800 and
			// 600.
			sb.append("<w:tbl><w:tblPr><w:tblW w:w=\"").append((cx[cx.length - 1] - cx[0]) * 20).append("\" w:type=\"dxa\"/>")
				.append("<w:tblLayout w:type=\"fixed\"/><w:tblCellMar><w:top w:w=\"0\" w:type=\"dxa\"/><w:left w:w=\"0\" w:type=\"dxa\"/>")
				.append("<w:bottom w:w=\"0\" w:type=\"dxa\"/><w:right w:w=\"0\" w:type=\"dxa\"/></w:tblCellMar></w:tblPr><w:tblGrid>");
			for (int c = 0; c + 1 < cx.length; c++) sb.append("<w:gridCol w:w=\"").append((cx[c + 1] - cx[c]) * 20).append("\"/>");
			sb.append("</w:tblGrid>");
			for (int r = 0; r + 1 < cy.length; r++) {
				sb.append("<w:tr><w:trPr><w:trHeight w:val=\"").append((cy[r + 1] - cy[r]) * 20).append("\" w:hRule=\"exact\"/></w:trPr>");
				int c = 0;
				while (c + 1 < cx.length) {
					Item it = grid[r][c];
					int end = c + 1;
					TableCell cell;
					if (it == null) {
						while (end + 1 < cx.length && grid[r][end] == null) end++;
						cell = newCell(cx[end] - cx[c], "");
					} else {
						end = it.col2;
						// The item's own cell is written once, in its first row, with the number
						// of rows it covers. Each later row gets a continuation cell of type 5
						// that carries the side borders, plus the bottom border in the last row.
						if (it.row1 == r) {
							cell = it.cell;
							cell.setVMergeCount(it.row2 - it.row1);
						} else {
							cell = newCell(cx[end] - cx[c], "");
							cell.setVMergeType(5);
							cell.setLeftBorder(it.cell.getLeftBorder());
							cell.setRightBorder(it.cell.getRightBorder());
							if (r + 1 == it.row2) cell.setBottomBorder(it.cell.getBottomBorder());
						}
						cell.setWidth(cx[end] - cx[c]);
					}
					cell.setGridSpan(end - c);
					sb.append(cell.toXml());
					c = end;
				}
				sb.append("</w:tr>");
			}
			sb.append("</w:tbl>");
		}
		writer.append(sb);
		// Resets the page so that the next page starts empty and without a page break unless begin
		// is called with true.
		begin(false);
	}
}
