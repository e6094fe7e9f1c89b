/*
 * Turns report drawing calls into RTF shape groups for one page at a time. Each item is appended
 * to a page buffer, and endPage hands the buffer to the RtfDocument, which also numbers the fonts
 * and colours the shapes use. Text and rectangles set transparent again after drawing, so a
 * background set before one item does not carry over to the next.
 */
package rtf;

import java.awt.Color;
import java.awt.Image;

import com.quadebex.export.ItemGraphics;

/**
 * The Graphics2D of an RtfDocument's pages: text items become text boxes, rectangles, lines and
 * images become shapes placed from the page's margins, collected until endPage. Text takes the colour of
 * setColor, and a background set before an item fills that item only.
 */
public class RtfCanvas extends ItemGraphics {

	/**
	 * The owner that takes each finished page and keeps the font and colour tables that text items
	 * refer to.
	 */
	private final RtfDocument document;
	private final StringBuilder shapes = new StringBuilder();
	/**
	 * Stacking order of shapes. It rises with every shape and endPage does not reset it, so it
	 * keeps counting across pages.
	 */
	private int z = 0;

	RtfCanvas(RtfDocument document) {
		this.document = document;
		// The canvas starts with no background, so the first item is not filled.
		background = null;
	}

	@Override
	public void setBackground(Color c) {
		super.setBackground(c);
		// A null colour marks the canvas transparent so nothing is filled; any colour clears the
		// flag for the next item.
		transparent = c == null;
	}

	/** Hands the page's shapes to the document. */
	public final void endPage() {
		document.endPage(shapes);
		// document.endPage appends the characters to its body, so the buffer can be emptied for
		// the next page.
		shapes.setLength(0);
	}

	public void drawText(double x, double y, double w, double h, String s, int padLeft, int padRight, int padTop, int padBottom) {
		// Text from drawText is never rotated.
		text(x, y, w, h, s, 0, padLeft, padRight, padTop, padBottom);
	}

	public void drawRect(double x, double y, double w, double h, int style, int width) {
		rect(x, y, w, h, itemBackground(), style, width);
	}

	public void drawLine(double x, double y, double w, double h, boolean vertical, int style, int width) {
		lineItem(x, y, w, h, vertical, style, width);
	}

	public void drawImageItem(double x, double y, double w, double h, Image img) {
		if (img != null) image(x, y, w, h, img);
	}

	/**
	 * RTF colour properties want blue in the high byte. For example, red (255,0,0) gives 255 and
	 * blue (0,0,255) gives 16711680.
	 */
	private static int bgr(Color c) {
		return c.getRed() + c.getGreen() * 256 + c.getBlue() * 65536;
	}

	private static void prop(StringBuilder sb, String name, Object value) {
		sb.append("{\\sp{\\sn ").append(name).append("}{\\sv ").append(value).append("}}");
	}

	/** Opens a shape of the type over the page box, with its fill and outline. */
	private StringBuilder shape(int type, double x1, double y1, double x2, double y2, Color fill, Color line, int style, int width) {
		StringBuilder sb = shapes;
		// Page units become twips at 20 each, so x 10.5 gives 210. Using min and max keeps the box
		// positive for a line drawn right to left or bottom to top.
		sb.append("{\\shp{\\*\\shpinst\\shpleft").append(Math.round(Math.min(x1, x2) * 20))
			.append("\\shptop").append(Math.round(Math.min(y1, y2) * 20))
			.append("\\shpright").append(Math.round(Math.max(x1, x2) * 20))
			.append("\\shpbottom").append(Math.round(Math.max(y1, y2) * 20))
			.append("\\shpfhdr0\\shpbxmargin\\shpbxignore\\shpbymargin\\shpbyignore\\shpwr3\\shpwrk0\\shpfblwtxt0\\shpz").append(z++).append('\n');
		prop(sb, "shapeType", type);
		prop(sb, "posrelh", 0);
		prop(sb, "posrelv", 0);
		// The box alone cannot tell which diagonal a line takes. When exactly one axis runs
		// backwards, as from (0,10) to (10,0), the flip draws it from bottom-left to top-right.
		if ((x2 < x1) != (y2 < y1)) prop(sb, "fFlipH", 1);
		prop(sb, "fFilled", fill == null ? 0 : 1);
		if (fill != null) prop(sb, "fillColor", bgr(fill));
		// An outline is drawn only with both a colour and a positive width. The width goes out at
		// 12700 EMUs per point.
		prop(sb, "fLine", line == null || width <= 0 ? 0 : 1);
		if (line != null && width > 0) {
			prop(sb, "lineColor", bgr(line));
			prop(sb, "lineWidth", width * 12700);
			// Dash styles outside 0..4 fall back to 0.
			prop(sb, "lineDashing", style >= 0 && style <= 4 ? style : 0);
		}
		return sb;
	}

	@Override
	protected void text(double x, double y, double w, double h, String s, int rotation, int padLeft, int padRight, int padTop, int padBottom) {
		Color line = borderStyle == null ? null : borderStyle.getColor();
		StringBuilder sb = shape(202, x, y, x + w, y + h, itemBackground(), line, borderStyle == null ? 0 : borderStyle.getStyle(),
				borderStyle == null ? 0 : borderStyle.getWidth());
		prop(sb, "dxTextLeft", padLeft * 12700);
		prop(sb, "dxTextRight", padRight * 12700);
		prop(sb, "dyTextTop", padTop * 12700);
		prop(sb, "dyTextBottom", padBottom * 12700);
		// A verticalAlign of 1 or 2 passes through; any other value gives anchor 0.
		prop(sb, "anchorText", verticalAlign == 1 ? 1 : verticalAlign == 2 ? 2 : 0);
		if (!wordWrap) prop(sb, "WrapText", 2);
		sb.append("{\\shptxt\\pard\\plain");
		// Justification overrides the horizontal alignment.
		sb.append(justify ? "\\qj" : horizontalAlign == 1 ? "\\qc" : horizontalAlign == 2 ? "\\qr" : "\\ql");
		// An exact line height of fontSize plus lineSpacing in twips; 10 and 2 give \sl240.
		if (lineSpacing > 0) sb.append("\\sl").append((fontSize + lineSpacing) * 20).append("\\slmult0");
		// An empty fontName falls back to the current font's family. \fs is in half-points, so
		// size 10 is written as 20.
		sb.append("\\f").append(document.font(fontName.equals("") ? font.getFamily() : fontName))
			.append("\\fs").append(fontSize * 2)
			.append("\\cf").append(document.color(lineColor()));
		if ((fontStyle & 1) != 0) sb.append("\\b");
		if ((fontStyle & 2) != 0) sb.append("\\i");
		// The three closing braces end the text box, the shape instance and the shape.
		sb.append(' ').append(RtfDocument.escape(s == null ? "" : s)).append("\\par}}}\n");
		// The background has been used by this item, so the next item is not filled unless it is
		// set again.
		transparent = true;
	}

	@Override
	protected void rect(double x, double y, double w, double h, Color fill, int style, int width) {
		// Closes the shape instance and the shape that shape() opened.
		shape(1, x, y, x + w, y + h, fill, lineColor(), style, width).append("}}\n");
		transparent = true;
	}

	@Override
	protected void line(double x1, double y1, double x2, double y2, int style, int width) {
		// A line has no fill, and unlike text and rectangles it leaves the transparent flag as it
		// is.
		shape(20, x1, y1, x2, y2, null, lineColor(), style, width).append("}}\n");
	}

	@Override
	protected void image(double x, double y, double w, double h, Image img) {
		StringBuilder sb = shape(75, x, y, x + w, y + h, null, null, 0, 0);
		byte[] data = png(img);
		// picw and pich are the image's pixel size, and the goal sizes are the drawn box in twips.
		sb.append("{\\sp{\\sn pib}{\\sv {\\pict\\pngblip\\picw").append(img.getWidth(null)).append("\\pich").append(img.getHeight(null))
			.append("\\picwgoal").append(Math.round(w * 20)).append("\\pichgoal").append(Math.round(h * 20)).append('\n');
		for (int i = 0; i < data.length; i++) {
			// Two lowercase hex digits per byte, high nibble first; masking with 15 after the
			// shift keeps a negative byte such as 0xA7 as "a7".
			sb.append(Character.forDigit((data[i] >> 4) & 15, 16)).append(Character.forDigit(data[i] & 15, 16));
			// Breaks the hex after every 64 bytes, which is 128 characters.
			if (i % 64 == 63) sb.append('\n');
		}
		sb.append("}}}}}\n");
	}
}
