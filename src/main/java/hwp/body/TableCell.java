/*
 * Holds one table cell's address, size, text and formats as the table builder sets them, and
 * writes it as a CELL when TableItem.appendTo walks its rows. The CELL gets a span of one, its
 * size and padding in hundredths of a point, and the border fill id as given. It also gets a
 * PARALIST whose wrapping and vertical alignment come from the cell, with one P per line of text,
 * all lines in the cell's one character shape.
 */
package hwp.body;

import org.jdom.Element;

import java.awt.Insets;
import java.util.Vector;

/**
 * One CELL of a TableItem: its address, size in points, text, character shape (style id), border
 * fill and padding.
 */
public class TableCell {
    private DocumentContext context;
    private int row;
    private int column;
    private int right;
    private int top;
    private int x;
    private int y;
    private String text = "";
    private Vector textRuns;
    private short width;
    private short height;
    private short alignment;
    private boolean wordWrap;
    private int cellHeight;
    private int styleId;
    private int borderId;
    private int borderColorIndex;
    private int borderWidth;
    private int borderStyle;
    private int backColorIndex;
    private Insets padding = new Insets(0, 0, 0, 0);

    /** A new cell takes the alignment and wrapping of the text being drawn (DocumentContext.setTextFormat). */
    public TableCell(DocumentContext context) {
        this.context = context;
        // Alignment and wrapping are copied once here, so the context's text format must be set
        // before the cell is made. Later changes to the context don't reach this cell, but
        // setAlignment still can.
        this.alignment = context.alignment;
        this.wordWrap = context.wordWrap;
    }

    public final void setRow(int row) {
        this.row = row;
    }

    final int getRow() {
        return this.row;
    }

    public final void setColumn(int column) {
        this.column = column;
    }

    final int getColumn() {
        return this.column;
    }

    public final void setRight(int right) {
        this.right = right;
    }

    public final void setTop(int top) {
        this.top = top;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final void setText(String text) {
        // Null becomes the empty string so appendTo can always split the text.
        this.text = text == null ? "" : text;
    }

    /** Runs of text written one after another in place of the text. */
    public final void setTextRuns(Vector textRuns) {
        this.textRuns = textRuns;
    }

    public final void setWidth(short width) {
        this.width = width;
    }

    public final void setHeight(short height) {
        this.height = height;
    }

    /** Horizontal (0 left, 1 center, 2 right, 3 justify) + 4 x vertical (0 top, 1 center, 2 bottom). */
    public final void setAlignment(short alignment) {
        this.alignment = alignment;
    }

    public final void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    final int getBorderId() {
        return this.borderId;
    }

    public final void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public final void setBorderId(int borderId) {
        this.borderId = borderId;
    }

    public final void setBorderColorIndex(int borderColorIndex) {
        this.borderColorIndex = borderColorIndex;
    }

    public final void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public final void setBorderStyle(int borderStyle) {
        this.borderStyle = borderStyle;
    }

    public final void setBackColorIndex(int backColorIndex) {
        this.backColorIndex = backColorIndex;
    }

    public final void setPadding(Insets padding) {
        this.padding = padding;
    }

    /** Writes the CELL with one paragraph per line of the text. */
    final void appendTo(Element parent) {
        Element cell = new Element("CELL");
        cell.setAttribute("ColAddr", Integer.toString(this.column));
        cell.setAttribute("RowAddr", Integer.toString(this.row));
        cell.setAttribute("ColSpan", "1");
        cell.setAttribute("RowSpan", "1");
        // Points times 100 in int arithmetic, so a short width of 72 writes 7200 without
        // overflowing a short.
        cell.setAttribute("Width", Integer.toString(this.width * 100));
        cell.setAttribute("Height", Integer.toString(this.height * 100));
        cell.setAttribute("Header", "false");
        cell.setAttribute("HasMargin", "true");
        // Unlike alignment, protection is read from the context when the cell is written, not when
        // it is made.
        cell.setAttribute("Protect", Boolean.toString(this.context.isTableProtect()));
        cell.setAttribute("Editable", "false");
        cell.setAttribute("Dirty", "false");
        cell.setAttribute("BorderFill", Integer.toString(this.borderId));
        Element margin = new Element("CELLMARGIN");
        margin.setAttribute("Left", Integer.toString(this.padding.left * 100));
        margin.setAttribute("Right", Integer.toString(this.padding.right * 100));
        margin.setAttribute("Top", Integer.toString(this.padding.top * 100));
        margin.setAttribute("Bottom", Integer.toString(this.padding.bottom * 100));
        cell.addContent(margin);
        Element paraList = new Element("PARALIST");
        String[] verticals = { "Top", "Center", "Bottom" };
        paraList.setAttribute("LineWrap", this.wordWrap ? "Break" : "Squeeze");
        paraList.setAttribute("LinkListID", "0");
        paraList.setAttribute("LinkListIDNext", "0");
        paraList.setAttribute("TextDirection", "0");
        // The vertical part is alignment / 4, capped at 2. Alignment 5 gives 1 (Center), with
        // horizontal 5 % 4 = 1, and 13 still gives Bottom.
        paraList.setAttribute("VertAlign", verticals[Math.min(this.alignment / 4, 2)]);
        String content = this.text;

        // Non-empty runs replace the text entirely, joined through each run's string form. An
        // empty run list falls back to the text.
        if (this.textRuns != null && this.textRuns.size() > 0) {
            StringBuffer runs = new StringBuffer();

            for (int i = 0; i < this.textRuns.size(); i++) {
                runs.append(this.textRuns.elementAt(i));
            }
            content = runs.toString();
        }
        // Splits on LF or CRLF. The limit -1 keeps trailing empty lines, so "a\n" writes two
        // paragraphs and "" writes one empty paragraph, and every cell has at least one P.
        String[] lines = content.split("\r?\n", -1);

        for (int i = 0; i < lines.length; i++) {
            Element p = new Element("P");
            // Each paragraph takes the paragraph shape id that DocumentContext.paraShapeId returns
            // for the horizontal part of the alignment.
            p.setAttribute("ParaShape", Integer.toString(DocumentContext.paraShapeId(this.alignment % 4)));
            p.setAttribute("Style", "0");
            Element text = new Element("TEXT");
            text.setAttribute("CharShape", Integer.toString(this.styleId));
            Element ch = new Element("CHAR");
            // The line is added as a JDOM text node, so it is escaped when the document is output.
            ch.addContent(lines[i]);
            text.addContent(ch);
            p.addContent(text);
            paraList.addContent(p);
        }
        cell.addContent(paraList);
        parent.addContent(cell);
    }
}
