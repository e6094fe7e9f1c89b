package com.quadebex.viewer.report.export.urf;

import report.html.CharFallback;
import report.html.DecorationPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Vector;

/**
 * The plain AWT painting of UbiDocument's page items: filled and outlined boxes, ellipses, lines
 * with a line style (0 solid, 1 dash, 2 dot, 3 dash-dot; -1 none), border sides and the text of a
 * text item in its box. Coordinates are device pixels unless a call says otherwise.
 */
final class PaintUtil {

	private PaintUtil() {
	}

	static void fillRect(Graphics2D g, double x, double y, double w, double h, Color color) {
		// No colour means no fill, and the graphics are left untouched.
		if (color == null) {
			return;
		}
		Color saved = g.getColor();
		g.setColor(color);
		g.fill(new Rectangle2D.Double(x, y, w, h));
		// The caller's colour is restored so that later drawing is not affected.
		g.setColor(saved);
	}

	/** A stroke of the width (at least 1) and line style; null for style -1 (no line). */
	static Stroke stroke(int style, float width) {
		// A null stroke makes paint() skip the outline.
		return style < 0 ? null : DecorationPainter.stroke(style, width);
	}

	private static void paint(Graphics2D g, Shape shape, Color line, Stroke stroke, Color fill) {
		Color savedColor = g.getColor();
		Stroke savedStroke = g.getStroke();
		// The fill is painted before the outline, so the outline stays on top of it.
		if (fill != null) {
			g.setColor(fill);
			g.fill(shape);
		}
		// An outline needs both a colour and a stroke. Either being null draws the fill only.
		if (line != null && stroke != null) {
			g.setColor(line);
			g.setStroke(stroke);
			g.draw(shape);
		}
		g.setColor(savedColor);
		g.setStroke(savedStroke);
	}

	/**
	 * A box filled with fill (null: not filled) and outlined in the line colour, style and width;
	 * corner type 1 rounds the corners with the radius.
	 */
	static void drawRect(Graphics2D g, double x, double y, double w, double h, Color line, int style, int width,
			int cornerType, int cornerRadius, Color fill) {
		// RoundRectangle2D takes the arc's full width and height, so radius 4 becomes arc 8.
		Shape box = cornerType == 1 ? new RoundRectangle2D.Double(x, y, w, h, cornerRadius * 2, cornerRadius * 2)
				: new Rectangle2D.Double(x, y, w, h);
		// A width of 0 or less gives no outline, whatever the style.
		paint(g, box, line, width > 0 ? stroke(style, width) : null, fill);
	}

	static void drawEllipse(Graphics2D g, double x, double y, double w, double h, Color line, BasicStroke stroke,
			Color fill) {
		paint(g, new Ellipse2D.Double(x, y, w, h), line, stroke, fill);
	}

	/**
	 * A line from (x1, y1) to (x2, y2); a negative width draws the other diagonal of that box, from
	 * (x1, y2) to (x2, y1). A cap (1 arrow) at either end is capSize wide.
	 */
	static void drawLine(Graphics2D g, double x1, double y1, double x2, double y2, Color color, int style, int width,
			int startCap, int endCap, int capSize) {
		// Swapping only the y values keeps the same box but takes its other diagonal. The width is
		// made positive for the stroke.
		if (width < 0) {
			double t = y1;
			y1 = y2;
			y2 = t;
			width = -width;
		}
		paint(g, new Line2D.Double(x1, y1, x2, y2), color, stroke(style, width), null);
		if (startCap == 1) {
			// The start arrow points back at (x1, y1), so its direction runs from the end to the
			// start.
			arrow(g, x2, y2, x1, y1, capSize, color);
		}
		if (endCap == 1) {
			arrow(g, x1, y1, x2, y2, capSize, color);
		}
	}

	private static void arrow(Graphics2D g, double fromX, double fromY, double x, double y, int size, Color color) {
		double a = Math.atan2(y - fromY, x - fromX);
		// Heads are at least 3 pixels long, even for a cap size of 0.
		double s = Math.max(size, 3);
		java.awt.geom.Path2D.Double head = new java.awt.geom.Path2D.Double();
		head.moveTo(x, y);
		// The two sides leave the tip at 30 degrees on either side of the line, running back along
		// it.
		head.lineTo(x - s * Math.cos(a - Math.PI / 6), y - s * Math.sin(a - Math.PI / 6));
		head.lineTo(x - s * Math.cos(a + Math.PI / 6), y - s * Math.sin(a + Math.PI / 6));
		head.closePath();
		paint(g, head, null, null, color);
	}

	/**
	 * One side of a border. The line lies inside the box: a leading side (top, left) moves half its
	 * width down or right, a trailing side (bottom, right) half its width up or left; diagonals stay.
	 */
	static void drawBorderLine(Graphics2D g, double x1, double y1, double x2, double y2, Color color, int style,
			int width, boolean leading) {
		// For example, width 3 moves a top or left side by +1.5 and a bottom or right side by
		// -1.5. Horizontal sides move in y and vertical sides in x.
		double shift = (leading ? 1 : -1) * width / 2.0;
		if (y1 == y2) {
			y1 += shift;
			y2 += shift;
		} else if (x1 == x2) {
			x1 += shift;
			x2 += shift;
		}
		paint(g, new Line2D.Double(x1, y1, x2, y2), color, stroke(style, width), null);
	}

	/**
	 * The text of a text item in its box: lines split at line breaks (and at the box width when
	 * wordWrap), aligned by halign (0 left, 1 centre, 2 right; justify stretches all lines but the
	 * last of a paragraph) and valign (0 top, 1 middle, 2 bottom). With scaleToFit the box is in
	 * model units and is scaled here. lineSpace adds space between lines, firstIndent and hangIndent
	 * indent the first and the following lines of a paragraph, tabWidth is the tab stop distance,
	 * shrinkRatio (percent) narrows the glyphs, autoShrink (not 0) makes the font smaller until the
	 * text fits the box, rotation (90, 180 or 270 degrees) turns the text in its box. Characters the
	 * font can't show are drawn in the font renderOptions names for their language.
	 */
	static void drawText(Graphics2D g, double x, double y, double w, double h, String text, int halign, int valign,
			Font font, int fontStyle, int fontSize, Color color, boolean wordWrap, int lineSpace, boolean justify,
			int rotation, boolean scaleToFit, int autoShrink, boolean underline, boolean strike, int firstIndent,
			int hangIndent, int tabWidth, int shrinkRatio, boolean fixedLayout, CharFallback renderOptions,
			double scale) {
		if (text == null || text.length() == 0 || font == null) {
			return;
		}
		// Only the box is scaled here. Indents and line space are always multiplied by scale
		// below, and the font is used as given.
		if (scaleToFit) {
			x *= scale;
			y *= scale;
			w *= scale;
			h *= scale;
		}
		AffineTransform savedTransform = g.getTransform();
		Font savedFont = g.getFont();
		Color savedColor = g.getColor();
		if (rotation == 90 || rotation == 270 || rotation == 180) {
			// A negative angle turns the text counter-clockwise on screen, about the centre of the
			// box.
			g.rotate(Math.toRadians(-rotation), x + w / 2, y + h / 2);
			// For 90 and 270 the box is swapped around its centre so that lines run along its long
			// side. A box at 0,0 of 20 by 100 becomes x -40, y 40, 100 by 20.
			if (rotation != 180) {
				double cx = x + w / 2;
				double cy = y + h / 2;
				double t = w;
				w = h;
				h = t;
				x = cx - w / 2;
				y = cy - h / 2;
			}
		}
		// 0 and 100 leave the font as it is. 80 draws the glyphs at 80% of their width, at the
		// same height.
		if (shrinkRatio > 0 && shrinkRatio != 100) {
			font = font.deriveFont(AffineTransform.getScaleInstance(shrinkRatio / 100.0, 1));
		}
		if (tabWidth > 0) {
			StringBuffer spaces = new StringBuffer();
			for (int i = 0; i < tabWidth; i++) {
				spaces.append(' ');
			}
			// Each tab becomes tabWidth spaces rather than moving to a stop, so its width depends
			// on the space glyph.
			text = text.replace("\t", spaces.toString());
		}
		double first = firstIndent * scale;
		double hang = hangIndent * scale;
		double space = lineSpace * scale;
		Vector lines;
		FontMetrics fm;
		// With autoShrink the font loses 0.5 point per pass until the lines fit both height and
		// width, or the size reaches 1. Without it the loop runs once.
		while (true) {
			fm = g.getFontMetrics(font);
			lines = layout(text, fm, w, wordWrap, first, hang);
			// n lines take n line heights plus n-1 gaps: 3 lines of height 14 with space 2 give
			// 46.
			double total = lines.size() * fm.getHeight() + (lines.size() - 1) * space;
			if (autoShrink == 0 || font.getSize2D() <= 1 || (total <= h && widest(lines, fm) <= w)) {
				break;
			}
			font = font.deriveFont(font.getSize2D() - 0.5f);
		}
		// This is recomputed because the font may have shrunk since the first layout.
		double total = lines.size() * fm.getHeight() + (lines.size() - 1) * space;
		double top = y;
		if (valign == 1) {
			// Text taller than the box starts above y when middle or bottom aligned.
			top = y + (h - total) / 2;
		} else if (valign == 2) {
			top = y + h - total;
		}
		g.setFont(font);
		g.setColor(color == null ? Color.black : color);
		for (int i = 0; i < lines.size(); i++) {
			Object[] line = (Object[]) lines.elementAt(i);
			String s = (String) line[0];
			double indent = ((Double) line[1]).doubleValue();
			boolean last = ((Boolean) line[2]).booleanValue();
			double baseline = top + i * (fm.getHeight() + space) + fm.getAscent();
			double room = w - indent;
			double width = fm.stringWidth(s);
			double left = x + indent;
			if (halign == 1) {
				left += (room - width) / 2;
			} else if (halign == 2) {
				left += room - width;
			}
			// Only lines that are not last, have a space after the first character and are
			// narrower than the room are stretched. Their underline and strike then span the whole
			// room.
			if (justify && !last && s.indexOf(' ') > 0 && width < room) {
				drawJustified(g, s, x + indent, baseline, room, fm, renderOptions);
				width = room;
			} else {
				drawString(g, s, left, baseline, renderOptions);
			}
			if (underline) {
				// The underline runs 1 pixel below the baseline, and the strike line a third of
				// the ascent above it.
				g.draw(new Line2D.Double(left, baseline + 1, left + width, baseline + 1));
			}
			if (strike) {
				double mid = baseline - fm.getAscent() / 3.0;
				g.draw(new Line2D.Double(left, mid, left + width, mid));
			}
		}
		g.setTransform(savedTransform);
		g.setFont(savedFont);
		g.setColor(savedColor);
	}

	/** Lines as {text, indent, last line of its paragraph}. */
	private static Vector layout(String text, FontMetrics fm, double w, boolean wordWrap, double first, double hang) {
		Vector lines = new Vector();
		// A limit of -1 keeps trailing empty strings, so a trailing line break yields an empty
		// last line that still takes height.
		String[] paragraphs = text.replace("\r\n", "\n").split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			String rest = paragraphs[p];
			double indent = first;
			while (true) {
				int end = rest.length();
				if (wordWrap) {
					// The wrap width shrinks by the current indent: first on the first line, hang
					// on the rest.
					end = fit(rest, fm, w - indent);
				}
				lines.add(new Object[] { rest.substring(0, end), Double.valueOf(indent),
						Boolean.valueOf(end >= rest.length()) });
				if (end >= rest.length()) {
					break;
				}
				rest = rest.substring(end);
				// Spaces at a wrap point are dropped, so a continued line does not start with
				// blanks.
				while (rest.startsWith(" ")) {
					rest = rest.substring(1);
				}
				indent = hang;
			}
		}
		return lines;
	}

	/** How many leading characters fit the width, broken after a space where there is one; at least 1. */
	private static int fit(String s, FontMetrics fm, double width) {
		if (fm.stringWidth(s) <= width) {
			return s.length();
		}
		// At least one character is always returned, so layout() always makes progress even in a
		// box narrower than one glyph.
		int n = 1;
		while (n < s.length() && fm.stringWidth(s.substring(0, n + 1)) <= width) {
			n++;
		}
		// This searches back from index n. A space at index 0 is ignored, so the break never
		// leaves an empty line. For "ab cd" with n 4 it returns 3, which gives "ab ".
		int space = s.lastIndexOf(' ', n);
		return space > 0 ? space + 1 : n;
	}

	private static double widest(Vector lines, FontMetrics fm) {
		double widest = 0;
		for (int i = 0; i < lines.size(); i++) {
			Object[] line = (Object[]) lines.elementAt(i);
			// Widths include each line's indent, matching the room the lines were laid out in.
			widest = Math.max(widest, fm.stringWidth((String) line[0]) + ((Double) line[1]).doubleValue());
		}
		return widest;
	}

	private static void drawJustified(Graphics2D g, String s, double x, double baseline, double room, FontMetrics fm,
			CharFallback renderOptions) {
		String[] words = s.trim().split(" +");
		// The spare room is shared evenly between words. Room 100, three words 60 wide in all,
		// gives gaps of 20.
		double gap = words.length > 1 ? (room - fm.stringWidth(s.trim().replace(" ", ""))) / (words.length - 1) : 0;
		for (int i = 0; i < words.length; i++) {
			drawString(g, words[i], x, baseline, renderOptions);
			x += fm.stringWidth(words[i]) + gap;
		}
	}

	/** Draws s, each run of characters the font can't show in the fallback font of their language. */
	private static void drawString(Graphics2D g, String s, double x, double baseline, CharFallback renderOptions) {
		Font font = g.getFont();
		if (renderOptions == null) {
			g.drawString(s, (float) x, (float) baseline);
			return;
		}
		int start = 0;
		while (start < s.length()) {
			// Runs are split wherever displayability changes, so each run is drawn in one font.
			boolean own = renderOptions.canDisplay(font, s.charAt(start));
			int end = start + 1;
			while (end < s.length() && renderOptions.canDisplay(font, s.charAt(end)) == own) {
				end++;
			}
			String run = s.substring(start, end);
			// The fallback font keeps the style, size and transform, so a shrinkRatio still
			// applies. Characters with no fallback name stay in the current font.
			Font runFont = own || renderOptions.fallbackFontName(s.charAt(start)) == null ? font : new Font(renderOptions.fallbackFontName(s.charAt(start)), font.getStyle(),
					font.getSize()).deriveFont(font.getTransform());
			g.setFont(runFont);
			g.drawString(run, (float) x, (float) baseline);
			// The advance uses the run's own font, because fallback glyphs may be wider or
			// narrower.
			x += g.getFontMetrics(runFont).stringWidth(run);
			start = end;
		}
		// The caller's font is set back after any fallback runs.
		g.setFont(font);
	}
}
