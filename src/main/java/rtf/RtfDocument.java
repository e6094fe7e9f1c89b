package rtf;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An RTF file of report pages. Each page is one paragraph holding the page's items as shapes
 * placed from the page's margins (twips, 20 to a page unit), and a page break separates the pages; the font
 * and colour tables are written ahead of them on close.
 */
public class RtfDocument {

	private final String path;
	private final boolean landscape;
	private final String title;
	private final int pageWidth;
	private final int pageHeight;
	private final int clipWidth;
	private final int clipHeight;
	private final int offsetX;
	private final int offsetY;

	private final List<String> fonts = new ArrayList<String>();
	private final List<Color> colors = new ArrayList<Color>();
	private final StringBuilder body = new StringBuilder();
	private int pageCount = 0;

	/**
	 * @param clipWidth the printable width and clipHeight the printable height, from the left
	 * and top margins offsetX and offsetY, where the items' coordinates start
	 */
	public RtfDocument(String path, boolean landscape, String title, int pageWidth, int pageHeight,
			int clipWidth, int clipHeight, int offsetX, int offsetY) {
		this.path = path;
		this.landscape = landscape;
		this.title = title;
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
		this.clipWidth = clipWidth;
		this.clipHeight = clipHeight;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public final RtfCanvas createGraphics() {
		return new RtfCanvas(this);
	}

	/**
	 * Starts the paragraph that the next page's items are anchored in.
	 */
	public final void startPage() {
		// Only pages after the first are preceded by a page break.
		if (pageCount++ > 0) {
			body.append("\\page\n");
		}
		// An exact one-point line at a one-point font keeps the anchor paragraph from taking room
		// on the page.
		body.append("\\pard\\plain\\sl20\\slmult0\\fs2 ");
	}

	final void endPage(CharSequence shapes) {
		body.append(shapes).append("\\par\n");
	}

	/** The index of the font in the font table. */
	final int font(String name) {
		// Indices follow the list order, which is the order close writes the table in.
		int i = fonts.indexOf(name);
		if (i < 0) {
			fonts.add(name);
			i = fonts.size() - 1;
		}
		return i;
	}

	/** The index of the colour in the colour table (0 is the automatic colour). */
	final int color(Color c) {
		int i = colors.indexOf(c);
		if (i < 0) {
			colors.add(c);
			i = colors.size() - 1;
		}
		// Entry 0 is the automatic colour, written as the leading ";", so the first added colour
		// is 1.
		return i + 1;
	}

	/** Escapes RTF's special characters; characters past ASCII are written as \\u. */
	static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '{' || c == '}') sb.append('\\').append(c);
			else if (c == '\n') sb.append("\\line ");
			else if (c == '\t') sb.append("\\tab ");
			else if (c == '\r') continue;
			else if (c > 127) sb.append("\\u").append((int)(short)c).append('?');
			else sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Writes the file.
	 */
	public final void close() throws IOException {
		// The tables fill while pages are drawn, so they can only be written here, ahead of the
		// body.
		StringBuilder sb = new StringBuilder("{\\rtf1\\ansi\\ansicpg1252\\deff0\n{\\fonttbl");
		// At least one font is written, so \deff0 names an entry.
		if (fonts.isEmpty()) fonts.add("Dialog");
		for (int i = 0; i < fonts.size(); i++) {
			sb.append("{\\f").append(i).append("\\fnil ").append(escape(fonts.get(i))).append(";}");
		}
		sb.append("}\n{\\colortbl;");
		for (Color c : colors) {
			sb.append("\\red").append(c.getRed()).append("\\green").append(c.getGreen()).append("\\blue").append(c.getBlue()).append(';');
		}
		sb.append("}\n{\\info{\\title ").append(escape(title == null ? "" : title)).append("}}\n");
		// Page units times 20 are twips. The right and bottom margins are what remains past the
		// printable area, never below 0: page 595, clip 555 and offset 20 leave 20, written as
		// 400.
		sb.append("\\paperw").append(pageWidth * 20).append("\\paperh").append(pageHeight * 20)
			.append("\\margl").append(offsetX * 20).append("\\margr").append(Math.max(0, pageWidth - clipWidth - offsetX) * 20)
			.append("\\margt").append(offsetY * 20).append("\\margb").append(Math.max(0, pageHeight - clipHeight - offsetY) * 20);
		if (landscape) sb.append("\\landscape");
		sb.append("\\sectd\n").append(body).append("}\n");
		try (OutputStream out = new FileOutputStream(path)) {
			out.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
		}
	}
}
