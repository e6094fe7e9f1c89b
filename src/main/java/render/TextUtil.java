package render;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Text statics of the chart renderers. Chart coordinates are unzoomed; a device coordinate is
 * offset + value * zoom, and the font is scaled by zoom while drawing. Horizontal alignment: 0 and
 * 3 left, 1 centre, 2 right; vertical: 0 top, 1 middle, 2 bottom.
 */
public class TextUtil {

	/** The number without a trailing ".0" or exponent: 12.0 gives "12", 0.5 gives "0.5". */
	public static String trim(double value) {
		// NaN and the infinities have no BigDecimal form (valueOf would throw), so they keep
		// Double's own text.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return String.valueOf(value);
		}
		// toPlainString keeps the exponent out: 100.0 strips to 1E+2 but prints "100".
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	/** The text broken into lines that fit width at g's font (at least one line). */
	static List<String> wrap(Graphics g, String s, int width) {
		FontMetrics fm = g.getFontMetrics();
		List<String> lines = new ArrayList<String>();
		// The limit -1 keeps trailing empty paragraphs, so "a\n" gives two lines; null gives one
		// empty line.
		for (String para : (s == null ? "" : s).split("\n", -1)) {
			StringBuilder line = new StringBuilder();
			for (int i = 0; i < para.length(); i++) {
				char c = para.charAt(i);
				// This breaks by character, not by word. A line always keeps its first character,
				// even when that is wider than width, and a width of 0 or less never breaks.
				if (line.length() > 0 && width > 0 && fm.stringWidth(line.toString() + c) > width) {
					lines.add(line.toString());
					line.setLength(0);
				}
				line.append(c);
			}
			lines.add(line.toString());
		}
		return lines;
	}

	/** The number of lines the text takes in width at g's font. */
	public static int countLines(Graphics g, String s, int width) {
		return wrap(g, s, width).size();
	}

	/** The size of the text on one line at g's font, at (0, 0). */
	public static Rectangle getTextBounds(Graphics g, String s) {
		FontMetrics fm = g.getFontMetrics();
		return new Rectangle(0, 0, fm.stringWidth(s == null ? "" : s), fm.getHeight());
	}

	/** Device-unit text in the box, centred vertically, from the box's left. */
	public static void drawText(Graphics g, String s, int x, int y, int w, int h) {
		draw(g, s, x, y, w, h, 0, 1, 1.0);
	}

	/** One line with its baseline at y. */
	public static void drawText(Graphics g, String s, int x, int y, int offsetX, int offsetY, double zoom) {
		Graphics2D g2 = (Graphics2D) g;
		java.awt.Font old = g2.getFont();
		// The font is scaled only for this draw and restored after it, so g keeps its font.
		g2.setFont(old.deriveFont((float) (old.getSize2D() * zoom)));
		g2.drawString(s == null ? "" : s, (float) (offsetX + x * zoom), (float) (offsetY + y * zoom));
		g2.setFont(old);
	}

	/** Text in the box (top at y), aligned by align, top vertically. */
	public static void drawText(Graphics g, String s, int x, int y, int w, int h, int offsetX, int offsetY,
			int align, double zoom) {
		drawText(g, s, x, y, w, h, align, 0, offsetX, offsetY, zoom);
	}

	/** Text wrapped in the box (top at y) with the alignments. */
	public static void drawText(Graphics g, String s, int x, int y, int w, int h, int hAlign, int vAlign,
			int offsetX, int offsetY, double zoom) {
		Graphics2D g2 = (Graphics2D) g;
		java.awt.Font old = g2.getFont();
		g2.setFont(old.deriveFont((float) (old.getSize2D() * zoom)));
		draw(g2, s, offsetX + x * zoom, offsetY + y * zoom, w * zoom, h * zoom, hAlign, vAlign, 1.0);
		g2.setFont(old);
	}

	/** As the 11-argument form; a rotation other than 0 turns the text a quarter left in the box. */
	public static void drawText(Graphics g, String s, int x, int y, int w, int h, int hAlign, int vAlign,
			int offsetX, int offsetY, double zoom, int rotation, boolean unused, int unusedMode) {
		if (rotation == 0) {
			drawText(g, s, x, y, w, h, hAlign, vAlign, offsetX, offsetY, zoom);
			return;
		}
		Graphics2D g2 = (Graphics2D) g;
		AffineTransform at = g2.getTransform();
		// This is the box centre in device units. The rotation turns about it, so the text stays
		// in the box.
		double cx = offsetX + (x + w / 2.0) * zoom, cy = offsetY + (y + h / 2.0) * zoom;
		g2.rotate(-Math.PI / 2, cx, cy);
		java.awt.Font old = g2.getFont();
		g2.setFont(old.deriveFont((float) (old.getSize2D() * zoom)));
		// After the quarter turn the box's sides swap, so an h-by-w box is laid out about the
		// centre. Vertical alignment here is always middle.
		draw(g2, s, cx - h * zoom / 2, cy - w * zoom / 2, h * zoom, w * zoom, hAlign, 1, 1.0);
		g2.setFont(old);
		// The saved transform is restored, so later drawing on g is not rotated.
		g2.setTransform(at);
	}

	private static void draw(Graphics g, String s, double x, double y, double w, double h, int hAlign,
			int vAlign, double unused) {
		FontMetrics fm = g.getFontMetrics();
		List<String> lines = wrap(g, s, (int) Math.round(w));
		int lineH = fm.getHeight();
		double top = y;
		if (vAlign == 1) {
			// With h 40, lineH 12 and two lines, top is y + 8. Text taller than the box starts
			// above y.
			top = y + (h - lineH * lines.size()) / 2;
		} else if (vAlign == 2) {
			top = y + h - lineH * lines.size();
		}
		for (String line : lines) {
			int lw = fm.stringWidth(line);
			double lx = hAlign == 1 ? x + (w - lw) / 2 : hAlign == 2 ? x + w - lw : x;
			((Graphics2D) g).drawString(line, (float) lx, (float) (top + fm.getAscent()));
			top += lineH;
		}
	}
}
