package app.html.table;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import report.html.HtmlBlockParser;

/**
 * Collects the table a runtime HTML form holds into its HtmlTableBuilder: the table's class,
 * width and style, the header rows (in thead, or made only of th cells) and the body rows, each
 * a list of TableCell.
 */
class HtmlParserCallback extends HTMLEditorKit.ParserCallback {

	/** Reads bgcolor values as a cell's style colours are read. */
	private static final HtmlBlockParser COLORS = new HtmlBlockParser(null, new Font("Dialog", Font.PLAIN, 9), 0);

	private final HtmlTableBuilder builder;
	private boolean inHead;
	private ArrayList row;
	private boolean headerRow;
	private TableCell cell;

	HtmlParserCallback(HtmlTableBuilder builder) {
		this.builder = builder;
	}

	private static String attribute(MutableAttributeSet attrs, HTML.Attribute name) {
		Object value = attrs.getAttribute(name);
		// An attribute may be keyed by the HTML.Attribute or by its name as a string, so both keys
		// are tried.
		if (value == null) value = attrs.getAttribute(name.toString());
		return value == null ? "" : value.toString().trim();
	}

	private static int number(MutableAttributeSet attrs, HTML.Attribute name) {
		try {
			// A missing, non-numeric or below-1 span counts as 1.
			return Math.max(1, Integer.parseInt(attribute(attrs, name)));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/**
	 * The builder's parser knows no elements (an empty DTD), so the table's tags come as simple
	 * tags, an end tag with the endtag attribute.
	 */
	@Override
	public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attrs, int pos) {
		// With no DTD every tag arrives here; an end tag is recognised only by its endtag
		// attribute.
		if (attrs.isDefined(HTML.Attribute.ENDTAG)) end(tag);
		else start(tag, attrs);
	}

	@Override
	public void handleStartTag(HTML.Tag tag, MutableAttributeSet attrs, int pos) {
		start(tag, attrs);
	}

	@Override
	public void handleEndTag(HTML.Tag tag, int pos) {
		end(tag);
	}

	private void start(HTML.Tag tag, MutableAttributeSet attrs) {
		if (tag == HTML.Tag.IMG) {
			// An image outside a cell is ignored, and only the last img of a cell is kept.
			if (cell != null) cell.imagePath = attribute(attrs, HTML.Attribute.SRC);
		} else if (tag == HTML.Tag.TABLE) {
			builder.styleClass = attribute(attrs, HTML.Attribute.CLASS);
			HtmlTableBuilder.setWidthValue(builder, attribute(attrs, HTML.Attribute.WIDTH));
			// The style text is lowercased before the builder reads it.
			HtmlTableBuilder.setStyleText(builder, attribute(attrs, HTML.Attribute.STYLE).toLowerCase());
		} else if ("thead".equalsIgnoreCase(tag.toString())) {
			inHead = true;
		} else if ("tbody".equalsIgnoreCase(tag.toString())) {
			inHead = false;
		} else if (tag == HTML.Tag.TR) {
			row = new ArrayList();
			// A row counts as a header row until it holds a td cell.
			headerRow = true;
		} else if ((tag == HTML.Tag.TH || tag == HTML.Tag.TD) && row != null) {
			cell = new TableCell();
			cell.tagName = tag.toString();
			cell.cssClass = attribute(attrs, HTML.Attribute.CLASS);
			cell.rowSpan = number(attrs, HTML.Attribute.ROWSPAN);
			cell.colSpan = number(attrs, HTML.Attribute.COLSPAN);
			String align = attribute(attrs, HTML.Attribute.ALIGN).toLowerCase();
			// Center gives 1 and right gives 2. A th with no align is centred; any other cell is
			// 0.
			cell.horizontalAlign = align.equals("center") ? 1 : align.equals("right") ? 2 : tag == HTML.Tag.TH && align.equals("") ? 1 : 0;
			String valign = attribute(attrs, HTML.Attribute.VALIGN).toLowerCase();
			// Cells are vertically centred (1) unless valign is top or bottom.
			cell.verticalAlign = valign.equals("top") ? 0 : valign.equals("bottom") ? 2 : 1;
			Color background = COLORS.parseColor(attribute(attrs, HTML.Attribute.BGCOLOR));
			// A missing or unreadable bgcolor keeps the white default, which leaves the cell
			// transparent.
			if (background != null) cell.backgroundColor = background;
			headerRow &= tag == HTML.Tag.TH;
		}
	}

	/** Text; the line breaks that createReader marked become new lines. */
	@Override
	public void handleText(char[] data, int pos) {
		if (cell != null) {
			// The marker is a backspace, "br", backspace (Java's \b escape), not a regex word
			// boundary.
			cell.text += new String(data).replace("\bbr\b", "\n");
		}
	}

	private void end(HTML.Tag tag) {
		if ((tag == HTML.Tag.TH || tag == HTML.Tag.TD) && cell != null) {
			cell.text = cell.text.trim();
			row.add(cell);
			cell = null;
		} else if (tag == HTML.Tag.TR && row != null) {
			// Rows without cells are dropped. Rows inside thead, or made only of th cells, go to
			// the row list; all other rows go to the cell grid.
			if (!row.isEmpty()) {
				(inHead || headerRow ? HtmlTableBuilder.getRowList(builder) : HtmlTableBuilder.getCellGrid(builder)).add(row);
			}
			row = null;
		} else if ("thead".equalsIgnoreCase(tag.toString())) {
			// The end of thead returns to body rows even when no tbody follows.
			inHead = false;
		}
	}
}
