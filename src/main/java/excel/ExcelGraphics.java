package excel;

import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.poi.ss.usermodel.BorderExtent;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.PropertyTemplate;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;

import com.quadebex.export.ItemGraphics;

/**
 * The Graphics2D of one worksheet (xls or xlsx, through POI's common model). The pages drawn
 * between startPage and endPage are kept as items and laid on the sheet one under the other when
 * the sheet is written: the items' edges make the columns and rows, an item covering several
 * cells is merged, a text drawn inside a filled box takes that box's cells, level and upright
 * lines become cell borders and images float over their cells.
 */
public class ExcelGraphics extends ItemGraphics {

	/** One thing drawn on a page, in page units. */
	static final class Item {
		double x, y, w, h;
		String text;
		Color fill, textColor;
		String fontName;
		int fontStyle, fontSize, hAlign, vAlign;
		boolean wrap, line;
		int lineWidth;
		sort.BorderStyle border;
		byte[] png;
		String link, dataType, dataFormat;
	}

	protected final Workbook workbook;
	protected final Sheet sheet;
	private final List<List<Item>> pages = new ArrayList<>();
	private List<Item> page;
	/** Column edges given up front (x start and end pairs of the sheet's text items). */
	private final List<Integer> ranges;

	protected String itemType = "";
	protected String hyperlink;
	protected String dataType = "";
	protected String dataFormat = "";

	public ExcelGraphics(Workbook workbook, Sheet sheet, List<Integer> ranges) {
		this.workbook = workbook;
		this.sheet = sheet;
		this.ranges = ranges == null ? new ArrayList<Integer>() : ranges;
		startPage();
	}

	/** Opens the next page, unless the current one is still empty. */
	public final void startPage() {
		if (page != null && page.isEmpty()) return;
		page = new ArrayList<>();
		pages.add(page);
	}

	public void setItemType(String type) { itemType = type == null ? "" : type; }
	public void setHyperlink(String link) { hyperlink = link; }
	public void setDataType(String type) { dataType = type == null ? "" : type; }
	public void setDataFormat(String format) { dataFormat = format == null ? "" : format; }

	/** The item background; the next text item is filled with it. */
	public void setBackground(Color c) {
		super.setBackground(c);
		transparent = c == null;
	}

	/** A text item in its box, with the item settings set before. */
	public void drawText(double x, double y, double w, double h, String s) {
		text(x, y, w, h, s == null ? "" : s, 0, 0, 0, 0, 0);
		transparent = true;
		borderStyle = null;
	}

	/** A rectangle item: filled unless fill is null, outlined when the width is above 0. */
	public void drawRect(double x, double y, double w, double h, Color fill, int style, int width, Color color,
			boolean round, int radius) {
		Item it = add(x, y, w, h);
		it.fill = fill;
		if (width > 0) it.border = new sort.BorderStyle(width, style, color);
	}

	public void drawImageItem(double x, double y, double w, double h, Image img) {
		if (img != null) image(x, y, w, h, img);
	}

	/** An image kept at its proportions, placed at drawX, drawY within the item's box. */
	public void drawFittedImage(double x, double y, double startX, double startY, double width, double height,
			double itemWidth, double itemHeight, double drawX, double drawY, Image img, boolean jpeg) {
		if (img != null) image(drawX, drawY, itemWidth, itemHeight, img);
	}

	/** An image stretched over the item's box. */
	public void drawScaledImage(double x, double y, double width, double height, double itemWidth,
			double itemHeight, Image img, boolean jpeg) {
		if (img != null) image(x, y, width, height, img);
	}

	private Item add(double x, double y, double w, double h) {
		Item it = new Item();
		it.x = x;
		it.y = y;
		it.w = w;
		it.h = h;
		it.link = hyperlink;
		page.add(it);
		return it;
	}

	@Override
	protected void text(double x, double y, double w, double h, String s, int rotation, int padLeft, int padRight,
			int padTop, int padBottom) {
		Item it = add(x, y, w, h);
		it.text = s;
		it.fill = itemBackground();
		it.textColor = textColor;
		it.fontName = fontName.equals("") ? font.getFamily() : fontName;
		it.fontStyle = fontStyle;
		it.fontSize = fontSize;
		it.hAlign = horizontalAlign;
		it.vAlign = verticalAlign;
		it.wrap = wordWrap || s.indexOf('\n') >= 0;
		it.border = borderStyle;
		it.dataType = dataType;
		it.dataFormat = dataFormat;
	}

	@Override
	protected void rect(double x, double y, double w, double h, Color fill, int style, int width) {
		Item it = add(x, y, w, h);
		it.fill = fill;
		if (width > 0) it.border = new sort.BorderStyle(width, style, lineColor());
	}

	@Override
	protected void line(double x1, double y1, double x2, double y2, int style, int width) {
		Item it = add(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
		it.line = true;
		it.border = new sort.BorderStyle(Math.max(1, width), style, lineColor());
	}

	@Override
	protected void image(double x, double y, double w, double h, Image img) {
		add(x, y, w, h).png = png(img);
	}

	/** A text in a box without text of its own takes the smallest such box holding its centre. */
	private static void joinTexts(List<Item> items) {
		for (Item t : new ArrayList<>(items)) {
			if (t.text == null) continue;
			Item box = null;
			double cx = t.x + t.w / 2, cy = t.y + t.h / 2;
			for (Item b : items) {
				if (b.text == null && !b.line && b.png == null && b.x <= cx && cx <= b.x + b.w && b.y <= cy
						&& cy <= b.y + b.h && (box == null || b.w * b.h < box.w * box.h)) {
					box = b;
				}
			}
			if (box != null) {
				t.x = box.x;
				t.y = box.y;
				t.w = box.w;
				t.h = box.h;
				if (t.fill == null) t.fill = box.fill;
				if (t.border == null) t.border = box.border;
				items.remove(box);
			}
		}
	}

	private static int index(TreeSet<Integer> edges, double v) {
		return Math.max(0, edges.headSet((int)Math.round(v), true).size() - 1);
	}

	/** Lays the pages on the sheet, one under the other, with a print break after each if asked. */
	public void writeSheet(boolean pageBreaks) {
		List<Item> all = new ArrayList<>();
		List<Integer> pageEnds = new ArrayList<>();
		double top = 0;
		for (List<Item> p : pages) {
			joinTexts(p);
			double bottom = 0;
			for (Item it : p) {
				it.y += top;
				bottom = Math.max(bottom, it.y + it.h);
				all.add(it);
			}
			top = Math.max(top, bottom);
			pageEnds.add((int)Math.round(top));
		}
		TreeSet<Integer> xs = new TreeSet<>(ranges), ys = new TreeSet<>();
		xs.add(0);
		ys.add(0);
		for (Item it : all) {
			if (it.line && it.w > 1 && it.h > 1) continue;
			xs.add((int)Math.round(it.x));
			xs.add((int)Math.round(it.x + it.w));
			ys.add((int)Math.round(it.y));
			ys.add((int)Math.round(it.y + it.h));
		}
		Integer[] xe = xs.toArray(new Integer[0]), ye = ys.toArray(new Integer[0]);
		for (int c = 0; c + 1 < xe.length; c++) {
			sheet.setColumnWidth(c, Math.min(255 * 256, Math.max(1, (xe[c + 1] - xe[c]) * 256 / 7)));
		}
		for (int r = 0; r + 1 < ye.length; r++) {
			row(r).setHeightInPoints(Math.max(1, (ye[r + 1] - ye[r]) * 0.75f));
		}
		boolean[][] used = new boolean[Math.max(1, ye.length)][Math.max(1, xe.length)];
		PropertyTemplate borders = new PropertyTemplate();
		Map<String, CellStyle> styles = new HashMap<>();
		Drawing<?> drawing = null;
		for (Item it : all) {
			int c1 = index(xs, it.x), r1 = index(ys, it.y);
			int c2 = index(xs, it.x + it.w) - 1, r2 = index(ys, it.y + it.h) - 1;
			if (it.line) {
				// A slanted line lies on no cell edge.
				if (it.w > 1 && it.h > 1) continue;
				if (it.w >= it.h) {
					// A line lies on a row edge: the top of the row below, else the bottom of the last row.
					boolean last = r1 >= ye.length - 1;
					borders.drawBorders(new CellRangeAddress(last ? r1 - 1 : r1, last ? r1 - 1 : r1, c1, Math.max(c1, c2)),
							borderStyle(it.border), last ? BorderExtent.BOTTOM : BorderExtent.TOP);
				} else {
					boolean last = c1 >= xe.length - 1;
					borders.drawBorders(new CellRangeAddress(r1, Math.max(r1, r2), last ? c1 - 1 : c1, last ? c1 - 1 : c1),
							borderStyle(it.border), last ? BorderExtent.RIGHT : BorderExtent.LEFT);
				}
				continue;
			}
			if (it.png != null) {
				if (drawing == null) drawing = sheet.createDrawingPatriarch();
				ClientAnchor anchor = workbook.getCreationHelper().createClientAnchor();
				anchor.setCol1(c1);
				anchor.setRow1(r1);
				anchor.setCol2(Math.max(c1 + 1, c2 + 1));
				anchor.setRow2(Math.max(r1 + 1, r2 + 1));
				drawing.createPicture(anchor, workbook.addPicture(it.png, Workbook.PICTURE_TYPE_PNG));
				continue;
			}
			if (c2 < c1 || r2 < r1 || used[r1][c1]) continue;
			boolean free = true;
			for (int r = r1; r <= r2 && free; r++)
				for (int c = c1; c <= c2 && free; c++) free = !used[r][c];
			if (!free) {
				r2 = r1;
				c2 = c1;
			}
			for (int r = r1; r <= r2; r++)
				for (int c = c1; c <= c2; c++) used[r][c] = true;
			Cell cell = row(r1).createCell(c1);
			if (it.text != null) value(cell, it);
			cell.setCellStyle(style(styles, it));
			if (it.link != null && !it.link.equals("")) {
				Hyperlink link = workbook.getCreationHelper().createHyperlink(HyperlinkType.URL);
				link.setAddress(it.link);
				cell.setHyperlink(link);
			}
			if (r2 > r1 || c2 > c1) sheet.addMergedRegion(new CellRangeAddress(r1, r2, c1, c2));
			if (it.border != null && it.border.getWidth() > 0) {
				borders.drawBorders(new CellRangeAddress(r1, r2, c1, c2), borderStyle(it.border), BorderExtent.OUTSIDE);
			}
		}
		borders.applyBorders(sheet);
		if (pageBreaks) {
			for (int i = 0; i + 1 < pageEnds.size(); i++) sheet.setRowBreak(index(ys, pageEnds.get(i)) - 1);
		}
	}

	private Row row(int r) {
		Row row = sheet.getRow(r);
		return row == null ? sheet.createRow(r) : row;
	}

	/** A number when the item's data type isn't text and the value reads as one, else the text. */
	private static void value(Cell cell, Item it) {
		if (!it.dataType.equals("") && !it.dataType.equalsIgnoreCase("String")) {
			try {
				cell.setCellValue(Double.parseDouble(it.text.replace(",", "").trim()));
				return;
			} catch (NumberFormatException e) {
				// not a number: kept as text
			}
		}
		cell.setCellValue(it.text);
	}

	private static org.apache.poi.ss.usermodel.BorderStyle borderStyle(sort.BorderStyle b) {
		int style = b == null ? 0 : b.getStyle(), width = b == null ? 1 : b.getWidth();
		switch (style) {
			case 1: return width > 1 ? org.apache.poi.ss.usermodel.BorderStyle.MEDIUM_DASHED : org.apache.poi.ss.usermodel.BorderStyle.DASHED;
			case 2: return org.apache.poi.ss.usermodel.BorderStyle.DOTTED;
			case 3: return width > 1 ? org.apache.poi.ss.usermodel.BorderStyle.MEDIUM_DASH_DOT : org.apache.poi.ss.usermodel.BorderStyle.DASH_DOT;
			case 4: return width > 1 ? org.apache.poi.ss.usermodel.BorderStyle.MEDIUM_DASH_DOT_DOT : org.apache.poi.ss.usermodel.BorderStyle.DASH_DOT_DOT;
			default: return width > 2 ? org.apache.poi.ss.usermodel.BorderStyle.THICK : width > 1 ? org.apache.poi.ss.usermodel.BorderStyle.MEDIUM : org.apache.poi.ss.usermodel.BorderStyle.THIN;
		}
	}

	/** One cell style per look, shared by the cells that have it. */
	private CellStyle style(Map<String, CellStyle> styles, Item it) {
		String key = it.fill + "|" + it.textColor + "|" + it.fontName + "|" + it.fontStyle + "|" + it.fontSize + "|"
				+ it.hAlign + "|" + it.vAlign + "|" + it.wrap + "|" + it.dataFormat;
		CellStyle style = styles.get(key);
		if (style != null) return style;
		style = workbook.createCellStyle();
		Font f = workbook.createFont();
		if (it.fontName != null) f.setFontName(it.fontName);
		f.setFontHeightInPoints((short)Math.max(1, it.fontSize));
		f.setBold((it.fontStyle & 1) != 0);
		f.setItalic((it.fontStyle & 2) != 0);
		if (it.textColor != null && !Color.black.equals(it.textColor)) {
			if (f instanceof XSSFFont) ((XSSFFont)f).setColor(new XSSFColor(it.textColor, null));
			else f.setColor(nearest(it.textColor));
		}
		style.setFont(f);
		style.setAlignment(it.hAlign == 1 ? HorizontalAlignment.CENTER : it.hAlign == 2 ? HorizontalAlignment.RIGHT
				: it.hAlign == 3 ? HorizontalAlignment.JUSTIFY : HorizontalAlignment.LEFT);
		style.setVerticalAlignment(it.vAlign == 1 ? VerticalAlignment.CENTER : it.vAlign == 2 ? VerticalAlignment.BOTTOM
				: VerticalAlignment.TOP);
		style.setWrapText(it.wrap);
		if (it.fill != null) {
			if (style instanceof XSSFCellStyle) ((XSSFCellStyle)style).setFillForegroundColor(new XSSFColor(it.fill, null));
			else style.setFillForegroundColor(nearest(it.fill));
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		}
		if (it.dataFormat != null && !it.dataFormat.equals("")) {
			style.setDataFormat(workbook.createDataFormat().getFormat(it.dataFormat));
		}
		styles.put(key, style);
		return style;
	}

	/** The xls palette's colour closest to c. */
	private short nearest(Color c) {
		if (!(workbook instanceof HSSFWorkbook)) return IndexedColors.BLACK.getIndex();
		HSSFColor best = ((HSSFWorkbook)workbook).getCustomPalette().findSimilarColor(c.getRed(), c.getGreen(), c.getBlue());
		return best == null ? IndexedColors.BLACK.getIndex() : best.getIndex();
	}
}
