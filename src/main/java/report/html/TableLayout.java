/*
 * Builds a column of blocks from an HTML node's children and pages through it. The first load
 * takes the node's style and alignment, and the second walks the tree through flow. In that walk,
 * text and br go through text() into the open paragraph, while images, tables and block tags first
 * call closeParagraph, so each becomes its own block. paint resumes at index and stops at the
 * first block that does not finish, and getHeight counts only the blocks not yet printed.
 */
package report.html;

import com.quadebex.common.util.StrUtil;

import report.html.collection.NodeList;
import report.html.dom.HtmlNode;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The content of a node (a table cell, or the whole fragment) as a column of blocks: paragraphs
 * of styled text runs, tables and images. Inline text and tags join the open paragraph, block
 * tags close it. It pages block by block, index being the first block not yet printed.
 */
class TableLayout extends HtmlElement {
	public int innerWidth = 0;
	public int innerHeight = 0;
	public int textAlign = 0;
	private final ArrayList blocks = new ArrayList();
	private TextCell paragraph = null;
	private HashMap paragraphStyles = null;

	private static final String[] BLOCK_TAGS = { "p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "li", "ul", "ol", "blockquote", "pre", "center", "dl", "dt", "dd", "hr" };
	private static final String[] SKIP_TAGS = { "script", "style", "head", "title" };
	// Style each tag gives its content: tag, property, value.
	private static final String[][] TAG_STYLES = { { "b", "font-weight", "bold" }, { "strong", "font-weight", "bold" },
			{ "i", "font-style", "italic" }, { "em", "font-style", "italic" }, { "u", "text-decoration", "underline" },
			{ "s", "text-decoration", "line-through" }, { "strike", "text-decoration", "line-through" }, { "del", "text-decoration", "line-through" },
			{ "sup", "vertical-align", "super" }, { "sub", "vertical-align", "sub" }, { "center", "text-align", "center" },
			{ "h1", "font-size", "2em" }, { "h2", "font-size", "1.5em" }, { "h3", "font-size", "1.17em" }, { "h4", "font-size", "1em" },
			{ "h5", "font-size", "0.83em" }, { "h6", "font-size", "0.67em" }, { "th", "font-weight", "bold" } };
	// <font size=1..7> in px.
	private static final String[] FONT_SIZES = { "10px", "13px", "16px", "18px", "24px", "32px", "48px" };

	TableLayout(HtmlBlockParser parser) { super(parser); }

	/** Takes node's style over the inherited one. */
	public final void load(HtmlNode node, HashMap inheritedStyles) {
		loadStyles(node, inheritedStyles);
		// textAlign changes only when the node's styles give a text-align; otherwise it stays 0.
		if (!StrUtil.isEmpty((String) styles.get("text-align"))) textAlign = HtmlBlockParser.verticalAlignOf(renderer, (String) styles.get("text-align"));
	}

	/** Lays out node's children at width. */
	public final void load(HtmlNode node, int width) {
		maxWidth = width;
		// A clone, so removing the box keys leaves the element's own styles intact.
		HashMap own = (HashMap) styles.clone();
		// a cell's box properties belong to the cell, not to its text
		String[] box = { "width", "height", "border", "background", "background-color", "background-image", "padding" };
		for (String key : box) own.remove(key);
		flow(node, own);
		// Without this call, text after the last block tag would never become a block.
		closeParagraph();
		for (int i = 0; i < blocks.size(); i++) {
			HtmlElement block = (HtmlElement) blocks.get(i);
			innerHeight += block.height;
			// A text block counts its laid-out width plus one, capped at width: a 120-wide line at
			// width 300 counts 121. Other blocks count their own width.
			innerWidth = Math.max(innerWidth, block instanceof TextCell ? Math.min(((TextCell) block).createLayout().totalWidth() + 1, width) : block.width);
		}
		height = innerHeight;
		this.width = innerWidth;
	}

	private void flow(HtmlNode node, HashMap inherited) {
		NodeList children = node.childNodes();
		for (int i = 0; i < children.size(); i++) {
			HtmlNode child = children.get(i);
			String tag = child.tagName().toLowerCase();
			if (tag.equals("#text")) {
				text(child.getText(), inherited);
			} else if (tag.equals("br")) {
				text("\n", inherited);
			} else if (tag.equals("img")) {
				closeParagraph();
				ImageCell image = new ImageCell(renderer);
				image.loadImage(child, maxWidth);
				blocks.add(image);
			} else if (tag.equals("table")) {
				closeParagraph();
				HtmlTableLayout table = new HtmlTableLayout(renderer);
				table.loadStyles(null, inherited);
				table.layoutTable(child, maxWidth);
				blocks.add(table);
			} else if (!contains(SKIP_TAGS, tag)) {
				boolean block = contains(BLOCK_TAGS, tag);
				// Closing before and after keeps text on either side of a block tag in separate
				// paragraphs.
				if (block) closeParagraph();
				flow(child, styleOf(child, tag, inherited));
				if (block) closeParagraph();
			}
		}
	}

	private HashMap styleOf(HtmlNode node, String tag, HashMap inherited) {
		HashMap map = (HashMap) inherited.clone();
		for (String[] s : TAG_STYLES) {
			if (s[0].equals(tag)) {
				String old = (String) map.get(s[1]);
				// text-decoration values accumulate, so u inside s gives "line-through underline".
				// Other properties are replaced.
				map.put(s[1], s[1].equals("text-decoration") && old != null ? old + " " + s[2] : s[2]);
			}
		}
		if (tag.equals("font")) {
			if (node.getAttribute("color") != null) map.put("color", node.getAttribute("color"));
			if (node.getAttribute("face") != null) map.put("font-family", node.getAttribute("face"));
			try {
				// A missing or non-numeric size throws inside the try and leaves font-size
				// unchanged. Sizes are clamped to 1..7, so size=9 gives "48px" and size=0 gives
				// "10px".
				int size = Integer.parseInt(node.getAttribute("size").trim());
				map.put("font-size", FONT_SIZES[Math.max(1, Math.min(size, 7)) - 1]);
			} catch (RuntimeException e) { }
		}
		if (node.getAttribute("align") != null) map.put("text-align", node.getAttribute("align"));
		HashMap result = renderer.parseStyle(node.getAttribute("style"), map);
		String size = (String) result.get("font-size");
		// em sizes are relative to the inherited font size
		if (size != null && size.trim().endsWith("em") && inherited.get("font-size") != null) {
			// If getSize reads the inherited size as 12, then "1.5em" becomes "18.0pt". Without an
			// inherited size, the em value stays as written.
			double em = Double.parseDouble(size.trim().replace("em", ""));
			result.put("font-size", (em * renderer.getSize((String) inherited.get("font-size"))) + "pt");
		}
		return result;
	}

	/** Adds text in the inherited style to the open paragraph, opening one if needed. */
	private void text(String text, HashMap inherited) {
		if (paragraph == null) {
			// Leading spaces are stripped only when a paragraph opens, so a run of only spaces
			// opens nothing.
			text = text.replaceAll("^ +", "");
			if (text.isEmpty()) return;
			paragraph = new TextCell(renderer);
			paragraph.loadStyles(null, inherited);
			paragraph.loadText(null, maxWidth);
			// The styles of the first run are kept so that their text-align applies when the
			// paragraph closes.
			paragraphStyles = inherited;
		}
		TextCell run = new TextCell(renderer);
		run.loadStyles(null, inherited);
		run.loadText(null, maxWidth);
		run.text = text;
		paragraph.appendText(run);
	}

	private void closeParagraph() {
		if (paragraph == null) return;
		TextCell p = paragraph;
		paragraph = null;
		// Trailing spaces and br newlines are trimmed, and a paragraph left empty is dropped
		// rather than added.
		p.text = p.text.replaceAll("[ \n]+$", "");
		if (p.text.isEmpty()) return;
		String align = (String) paragraphStyles.get("text-align");
		if (!StrUtil.isEmpty(align)) p.hAlign = HtmlBlockParser.verticalAlignOf(renderer, align);
		p.vAlign = 0;
		p.width = maxWidth;
		// Height is reset before fitHeight so that it is derived from the wrapped text at
		// maxWidth.
		p.height = 0;
		p.fitHeight();
		blocks.add(p);
	}

	private static boolean contains(String[] list, String value) {
		for (String s : list) if (s.equals(value)) return true;
		return false;
	}

	@Override
	public int paint(Graphics2D g, int x, int p, int endY, double scale, boolean bUseSetXY) {
		if (printed) return p;
		for (; index < blocks.size(); index++) {
			HtmlElement block = (HtmlElement) blocks.get(index);
			int left = x;
			// Text cells align themselves through hAlign. With maxWidth 400, a 300-wide table and
			// textAlign 1, left moves by 50.
			if (!(block instanceof TextCell)) {
				// tables and images follow the text alignment
				if (textAlign == 1) left += (maxWidth - block.width) / 2;
				else if (textAlign == 2) left += maxWidth - block.width;
			}
			p = block.paint(g, left, p, endY, scale, bUseSetXY);
			// index stays on the unfinished block, so the next page resumes inside it.
			if (!block.printed) {
				overflow = true;
				return p;
			}
		}
		overflow = false;
		printed = true;
		return p;
	}

	@Override
	public int getHeight() {
		if (printed) return 0;
		int h = 0;
		// Only the blocks from index on are counted, so the value shrinks as pages are printed.
		for (int i = index; i < blocks.size(); i++) h += ((HtmlElement) blocks.get(i)).getHeight();
		return h;
	}
}
