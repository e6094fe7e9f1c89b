package com.quadebex.viewer.report.repository.item;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import report.text.LayoutTarget;
import report.text.TextLayout2;
import sort.BorderStyle;
import sort.StyleRuns;

/**
 * A box that shows a text (COMMONTEXT, a column's value, a cell of a table or crosstab ...) with
 * its own border sides: "L", "T", "R", "B" and the diagonals "DU", "DD" (a width of -1 draws
 * none), drawn when the border is on: from a thickness, a border table, setBorder(true) or a side
 * that a caller sets.
 */
public class TextItem extends ReportItem {

    private transient UbiViewer viewer;
    private boolean border;
    private boolean htmlItem;
    private boolean wordWrap;
    private int lineSpace;
    private int lineheight;
    private Hashtable borderProps;
    private StyleRuns textStyle;

    /**
     * @param expressions the expressions of the item's properties, by property number ("0" is its value)
     * @param transparent set for an item that fills no background
     * @param borders     the border sides by name; an empty table makes them from the thickness
     */
    public TextItem(String type, String id, Point startPoint, Point endPoint, Color foreground, Hashtable expressions,
            boolean visible, Color background, boolean transparent, String value, Font font, int hAlign, int vAlign,
            boolean underline, boolean autosize, int thickness, int autofont, int textSpace, String sqlid,
            String columnName, String columnInfo, String format, int lineSpace, boolean wordWrap, String tooltip,
            Hashtable styles, String link, String direction, Hashtable borders, int rotation) {
        // A transparent item is given no background at all, not a colour it then ignores.
        super(type, id, sqlid, columnName, columnInfo, startPoint, endPoint, font, foreground,
                transparent ? null : background);
        for (java.util.Enumeration keys = expressions.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            addExpression(key, (report.section.ReportTreeNode) expressions.get(key));
        }
        setVisible(visible);
        setValue(value);
        setOrgValue(value);
        setHAlign(hAlign);
        setVAlign(vAlign);
        setAutosize(autosize);
        setThickness(thickness);
        setAutofont(autofont);
        setTextSpace(textSpace);
        decorate(TextAttribute.UNDERLINE, underline ? TextAttribute.UNDERLINE_ON : null);
        this.lineSpace = lineSpace;
        this.wordWrap = wordWrap;
        // This runs after setThickness and the super call, because makeBorderProperties reads the
        // thickness and the foreground; an earlier call would build sides from stale values.
        this.borderProps = borders.isEmpty() ? makeBorderProperties() : borders;
        // A non-empty border table turns the border on even at thickness 0. Its sides still decide
        // what is drawn.
        this.border = thickness > 0 || !borders.isEmpty();
    }

    public final void setUbiViewer(UbiViewer viewer) {
        this.viewer = viewer;
    }



    /** A transparent item loses its background. */
    public final void setTransparent(boolean transparent) {
        if (transparent) {
            setBackground(null);
        }
    }


    public final void setStrike(boolean strike) {
        decorate(TextAttribute.STRIKETHROUGH, strike ? TextAttribute.STRIKETHROUGH_ON : null);
    }

    public final void setSuperscript(boolean superscript) {
        decorate(TextAttribute.SUPERSCRIPT, superscript ? TextAttribute.SUPERSCRIPT_SUPER : null);
    }

    /**
     * This shares the SUPERSCRIPT attribute with setSuperscript, so the last call wins.
     * setSubscript(false) also takes off a superscript.
     */
    public final void setSubscript(boolean subscript) {
        decorate(TextAttribute.SUPERSCRIPT, subscript ? TextAttribute.SUPERSCRIPT_SUB : null);
    }

    /** Gives the font the text attribute, or takes it off for null. */
    private void decorate(TextAttribute attribute, Object value) {
        // With no font there is nothing to derive from, so the decoration is dropped rather than
        // kept for a later font.
        if (getFont() != null) {
            Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
            attributes.put(attribute, value);
            setFont(getFont().deriveFont(attributes));
        }
    }

    /** Set for an item made from HTML content. */
    public final void setIsHtmlItem(boolean htmlItem) {
        this.htmlItem = htmlItem;
    }

    public final void setLineSpace(int lineSpace) {
        this.lineSpace = lineSpace;
    }

    public final void setLineheight(int lineheight) {
        this.lineheight = lineheight;
    }

    public final void setTextStyle(StyleRuns textStyle) {
        this.textStyle = textStyle;
    }

    @Override
    public final void addTextStyle(Object component) {
        // Without expression info, the runs set through setTextStyle stay as they are.
        if (getTextStyleExprInfo() != null) {
            textStyle = getTextStyleExprInfo().clone();
        }
    }

    /** Width of the border side, 0 when the border is off or the side draws nothing. */
    @Override
    public final int getLineThickness(String side) {
        BorderStyle style = (BorderStyle) borderProps.get(side);
        // A side of width -1 (no line) reads as 0, so callers never get a negative thickness.
        return border && style != null ? Math.max(0, style.getWidth()) : 0;
    }

    /** Turns the drawing of the border sides on or off. */
    public final void setBorder(boolean border) {
        this.border = border;
    }

    /** Sets a side's style and turns the border on; a side of width 0 or less draws nothing. */
    public final void setBorder(String side, BorderStyle style) {
        borderProps.put(side, style);
        border = true;
    }

    public final Hashtable getBorderProps() {
        return borderProps;
    }

    public final void setBorderProps(Hashtable borderProps) {
        this.borderProps = borderProps;
    }

    /** The four sides in the item's thickness and foreground, and no diagonals. */
    public final Hashtable makeBorderProperties() {
        Hashtable sides = new Hashtable();
        String[] names = { "L", "T", "R", "B" };
        for (int i = 0; i < names.length; i++) {
            sides.put(names[i], new BorderStyle(getThickness(), 0, getForeground()));
        }
        sides.put("DU", new BorderStyle(-1, 0, Color.black));
        sides.put("DD", new BorderStyle(-1, 0, Color.black));
        return sides;
    }

    /** Draws the box and its text, then the border sides when the border is on. */
    @Override
    public void drawAtPrint(Graphics2D g, int x, int y, double scale) {
        // While the border is on, the box and text are drawn at thickness 0 and the thickness is
        // put back right after. The sides drawn below make up the frame.
        int thickness = getThickness();
        if (border) {
            setThickness(0);
        }
        // A CSV target always takes the plain drawing, so styled runs never reach it.
        if (textStyle != null && getVisible() && !(g instanceof export2.CsvGraphics)) {
            paintRuns(g, x, y, scale);
        } else {
            super.drawAtPrint(g, x, y, scale);
        }
        setThickness(thickness);
        // A hidden item never draws its border, even when the border is on.
        if (!border || !getVisible()) {
            return;
        }
        // The right and bottom edges are left plus the scaled size, so every side shares the same
        // corners. Example: x 10, start 5, width 40, scale 1.5 gives left round(22.5) = 23 and
        // right 23 + 60 = 83.
        int left = (int) Math.round((x + getStartXPos()) * scale);
        int top = (int) Math.round((y + getStartYPos()) * scale);
        int right = left + (int) Math.round(getWidth() * scale);
        int bottom = top + (int) Math.round(getHeight() * scale);
        side(g, "L", left, top, left, bottom, scale);
        side(g, "T", left, top, right, top, scale);
        side(g, "R", right, top, right, bottom, scale);
        side(g, "B", left, bottom, right, bottom, scale);
        // DU runs from bottom-left to top-right, and DD from top-left to bottom-right.
        side(g, "DU", left, bottom, right, top, scale);
        side(g, "DD", left, top, right, bottom, scale);
    }

    /** Text with style runs (an HTML cell's) is laid out run by run and wrapped in the box. */
    private void paintRuns(Graphics2D g, int x, int y, double scale) {
        LayoutTarget layout = new TextLayout2(getValue(), textStyle);
        layout.setMinSize(lineheight);
        layout.layoutWithFont(g, getFont().getName(), getFont().getStyle(), getFont().getSize());
        // The graphics colour is restored so the next item drawn keeps the caller's colour.
        Color saved = g.getColor();
        g.setColor(getForeground());
        layout.paint(g, new Rectangle((int) Math.round((x + getStartXPos()) * scale), (int) Math.round((y + getStartYPos()) * scale),
                getWidth(), getHeight()), getHAlign(), getVAlign(), false, false, scale, false, false);
        g.setColor(saved);
    }

    private void side(Graphics2D g, String name, int x1, int y1, int x2, int y2, double scale) {
        BorderStyle style = (BorderStyle) borderProps.get(name);
        // A missing side, or one of width 0 or -1, draws nothing. A side with no colour is drawn
        // in black.
        if (style != null && style.getWidth() > 0) {
            Color saved = g.getColor();
            // The stroke width scales with the page, so a 2-unit side at scale 1.5 is 3 pixels
            // wide.
            g.setStroke(new BasicStroke((float) (style.getWidth() * scale)));
            g.setColor(style.getColor() == null ? Color.black : style.getColor());
            g.drawLine(x1, y1, x2, y2);
            g.setColor(saved);
        }
    }

    /** The copy has its own border sides. */
    @Override
    public Object clone() {
        TextItem copy = (TextItem) super.clone();
        // Each side's style is copied one by one, so setBorder(side, ...) or a change to a style
        // on the copy leaves the original's sides alone.
        Hashtable sides = new Hashtable();
        for (java.util.Enumeration keys = borderProps.keys(); keys.hasMoreElements();) {
            Object key = keys.nextElement();
            sides.put(key, ((BorderStyle) borderProps.get(key)).clone());
        }
        copy.borderProps = sides;
        return copy;
    }
}
