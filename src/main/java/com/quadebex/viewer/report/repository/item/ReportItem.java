package com.quadebex.viewer.report.repository.item;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.quadebex.export.ItemGraphics;
import com.quadebex.viewer.report.export.urf.UrfGraphics;

import report.html.HtmlBlockParser;
import report.section.ReportTreeNode;
import sort.StyleRuns;

/**
 * An item of a report form (a column, a text, an image, a line ...) placed in a section between
 * its start and end points, with its value and the expressions that compute its properties, keyed
 * by property number.
 */
public class ReportItem implements Cloneable {

    private String type;
    private String id;
    private String sqlid;
    private String columnName;
    private String columnInfo;
    private Point startPoint;
    private Point endPoint;
    /**
     * Fixed from the form's points at construction. Later changes to the points leave it as it is,
     * and getExpandspace measures growth from it.
     */
    private final int orgHeight;
    /** The growth that getExpandspace found last. */
    public double expandSpace;
    /**
     * value and orgValue start as "" rather than null; equals relies on orgValue being set.
     */
    private String value = "";
    private String orgValue = "";
    private boolean visible = true;
    private boolean autosize;
    private Hashtable<String, ReportTreeNode> expressions = new Hashtable<String, ReportTreeNode>();
    private Font font;
    private Color foreground;
    private Color background;
    private Color bodybgcolor;
    private int hAlign;
    private int vAlign;
    private int leftMargin, rightMargin, topMargin, bottomMargin;
    private int thickness;
    private boolean load = true;
    private Vector valueHtml;
    private Vector valueTable;
    /**
     * 100 means characters at their normal width; lineWidth scales every measured width by it.
     */
    private int textWidth = 100;
    private int minTextWidth = 100;
    private int autofont;
    private boolean autoFit;
    private int textSpace;
    private boolean chainedskipflag;
    private String initMergeExpr;
    private boolean pageSkip;
    private StyleRuns textStyleExprInfo;
    private boolean htmlCodeProc;
    private int htmlCodeProcType = 1;
    private Object dextObject;
    private int edgeType;

    /**
     * @param sqlid      the data set the item's column comes from
     * @param columnName the field or tag the item shows (":NAME", "[A]name", "[M:sqlid]column" ...)
     * @param columnInfo the column's type information, "" when it has none
     * @param background null for a transparent item
     */
    public ReportItem(String type, String id, String sqlid, String columnName, String columnInfo, Point startPoint,
            Point endPoint, Font font, Color foreground, Color background) {
        this.type = type;
        this.id = id;
        this.sqlid = sqlid;
        this.columnName = columnName;
        this.columnInfo = columnInfo;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        // endPoint and startPoint must be non-null here.
        this.orgHeight = endPoint.y - startPoint.y;
        this.font = font;
        this.foreground = foreground;
        this.background = background;
    }

    /** COLUMN, USERCOLUMN, IMAGECOLUMN, METACOLUMN, COMMONTEXT, COMMONIMAGE, ARGUMENT, LINE ... */
    public final String getType() {
        return type;
    }

    public final String getId() {
        return id;
    }

    public final String getSqlid() {
        return sqlid;
    }

    public final String getColumnName() {
        return columnName;
    }

    public final String getColumnInfo() {
        return columnInfo;
    }

    public final Point getStartPoint() {
        return startPoint;
    }

    public final void setStartPoint(Point point) {
        startPoint = point;
    }

    public final Point getEndPoint() {
        return endPoint;
    }

    public final void setEndPoint(Point point) {
        endPoint = point;
    }

    public final int getWidth() {
        return endPoint.x - startPoint.x;
    }

    /** Moves the end point; the start point stays. */
    public final void setWidth(int width) {
        // A new Point is made, so a Point that a caller or a clone shares is not moved.
        endPoint = new Point(startPoint.x + width, endPoint.y);
    }

    public final int getHeight() {
        return endPoint.y - startPoint.y;
    }

    public final void setHeight(int height) {
        endPoint = new Point(endPoint.x, startPoint.y + height);
    }

    /** The height the form gave the item. */
    public final double getOrgHeight() {
        return orgHeight;
    }

    /** The item's box in its section. */
    public final Rectangle2D getActualRect() {
        // In section coordinates; no page offset is added.
        return new Rectangle2D.Double(startPoint.x, startPoint.y, getWidth(), getHeight());
    }

    public final int getStartXPos() {
        return startPoint.x;
    }

    public final int getStartYPos() {
        return startPoint.y;
    }

    public final int getEndXPos() {
        return endPoint.x;
    }

    public final int getEndYPos() {
        return endPoint.y;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    /** The value as the form gave it, before expressions and data replaced it. */
    public final void setOrgValue(String orgValue) {
        this.orgValue = orgValue;
    }

    public final boolean getVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Set when the item grows with its text; a section holding one keeps its height. */
    public final boolean getAutosize() {
        return autosize;
    }

    public final void setAutosize(boolean autosize) {
        this.autosize = autosize;
    }

    public final Font getFont() {
        return font;
    }

    public final String getFontName() {
        // The font getters and setters need a non-null font.
        return font.getName();
    }

    public final int getFontSize() {
        return font.getSize();
    }

    public final void setFontSize(int size) {
        // deriveFont keeps the font's name and style.
        font = font.deriveFont((float) size);
    }

    public final int getFontStyle() {
        return font.getStyle();
    }

    public final Color getForeground() {
        return foreground;
    }

    public final void setForeground(Color color) {
        foreground = color;
    }

    public final Color getBackground() {
        return background;
    }

    public final void setBackground(Color color) {
        background = color;
    }

    /** A fill that a data band gives its rows; it covers the item's own background when set. */
    public final Color getBodybgcolor() {
        return bodybgcolor;
    }

    public final void setBodybgcolor(Color color) {
        bodybgcolor = color;
    }

    /** 0 left, 1 center, 2 right. */
    public final int getHAlign() {
        return hAlign;
    }

    public final void setHAlign(int align) {
        hAlign = align;
    }

    /** 0 top, 1 middle, 2 bottom. */
    public final int getVAlign() {
        return vAlign;
    }

    public final void setVAlign(int align) {
        vAlign = align;
    }

    public final int getLeftMargin() {
        return leftMargin;
    }

    public final void setLeftMargin(int margin) {
        leftMargin = margin;
    }

    public final int getRightMargin() {
        return rightMargin;
    }

    public final void setRightMargin(int margin) {
        rightMargin = margin;
    }

    public final int getTopMargin() {
        return topMargin;
    }

    public final void setTopMargin(int margin) {
        topMargin = margin;
    }

    public final int getBottomMargin() {
        return bottomMargin;
    }

    public final void setBottomMargin(int margin) {
        bottomMargin = margin;
    }

    /** Width of the item's outline, or of the line a LINE item draws; 0 draws none. */
    public final int getThickness() {
        return thickness;
    }

    public final void setThickness(int thickness) {
        this.thickness = thickness;
    }

    /** False for an item whose value is not loaded (an image not read yet). */
    public final boolean getLoad() {
        return load;
    }

    public final void setLoad(boolean load) {
        this.load = load;
    }

    public final Vector getValueHtml() {
        return valueHtml;
    }

    public final void setValueHtml(Vector valueHtml) {
        this.valueHtml = valueHtml;
    }

    public final Vector getValueTable() {
        return valueTable;
    }

    public final void setValueTable(Vector valueTable) {
        this.valueTable = valueTable;
    }

    /** Width of the characters in percent of their normal width. */
    public final int getTextWidth() {
        return textWidth;
    }

    public final void setTextWidth(int width) {
        textWidth = width;
    }

    public final void setTextSpace(int space) {
        textSpace = space;
    }

    /** The smallest size the font may shrink to so the value fits on one line; 0 keeps the size. */
    public final int getAutofont() {
        return autofont;
    }

    public final void setAutofont(int size) {
        autofont = size;
    }

    /** Set when the value is wrapped and narrowed, then made smaller, until it fits the box. */
    public final boolean getIsAutoFit() {
        return autoFit;
    }

    /** The narrowest text width, in percent, that auto-fit tries before a smaller font. */
    public final int getMinTextWidth() {
        return minTextWidth;
    }

    /**
     * Whether the value fits a box of the width and height, less the margins, at the font size
     * and the current text width; with wrap set it may take several lines. A size of 1 or less
     * always fits, so a shrinking loop ends.
     */
    public final boolean getAutofit(Graphics2D g, int width, int height, int fontSize, boolean wrap) {
        // The drawing's font metrics are used at fontSize and do not change the item's font.
        if (fontSize <= 1) {
            return true;
        }
        FontMetrics metrics = g.getFontMetrics(font.deriveFont((float) fontSize));
        // Each line is measured at the current text width; for example 200 px of text at textWidth
        // 90 counts as 180.
        int innerWidth = width - leftMargin - rightMargin;
        Vector lines = lines(metrics, innerWidth, wrap);
        for (int i = 0; i < lines.size(); i++) {
            if (lineWidth(metrics, (String) lines.elementAt(i)) > innerWidth) {
                return false;
            }
        }
        // The lines stack at the font's line height: 3 lines of 14 px need 42 inside the height
        // less the top and bottom margins.
        return lines.size() * metrics.getHeight() <= height - topMargin - bottomMargin;
    }

    /** The size auto-fit starts from: the given size, made smaller until one line fits the height. */
    public final int getAutofitFontSize(Graphics2D g, int size) {
        // The loop stops at 1 even when one line still does not fit, so it always ends.
        while (size > 1 && g.getFontMetrics(font.deriveFont((float) size)).getHeight() > getHeight() - topMargin
                - bottomMargin) {
            size--;
        }
        return size;
    }

    /** The largest size from the font's down to minSize at which the value fits on one line. */
    public final int getAdjustFontSize(Graphics2D g, int minSize) {
        // Sizes above minSize are tested; minSize itself is returned without a test. With a 12 pt
        // font and a minSize of 8, it tries 12 down to 9, then gives 8.
        for (int size = getFontSize(); size > minSize; size--) {
            // No wrapping here, but new lines in the value still make separate lines.
            if (getAutofit(g, getWidth(), getHeight(), size, false)) {
                return size;
            }
        }
        return minSize;
    }

    /** The height a growing (autosize) item needs beyond its height in the form for its wrapped value, or 0. */
    public final int getExpandspace(Graphics2D g) {
        int grow = 0;
        HtmlBlockParser html = htmlLayout();
        // Laid-out HTML is used in place of the plain value, and its measure includes the top and
        // bottom border widths.
        if (autosize && html != null) {
            grow = Math.max(0, html.getHeight() + topMargin + bottomMargin + getLineThickness("T")
                    + getLineThickness("B") - orgHeight);
        } else if (autosize && value != null && value.length() > 0) {
            FontMetrics metrics = g.getFontMetrics(font);
            // For example, 3 wrapped lines of 15 px plus margins of 2 and 2 need 49; with an
            // orgHeight of 30 the item grows by 19.
            int needed = lines(metrics, getWidth() - leftMargin - rightMargin, true).size() * metrics.getHeight()
                    + topMargin + bottomMargin;
            grow = Math.max(0, needed - orgHeight);
        }
        // Stored even when it is 0, so expandSpace always holds the latest measure.
        expandSpace = grow;
        return grow;
    }

    /** Width of a line at the current text width. */
    private int lineWidth(FontMetrics metrics, String line) {
        // Integer arithmetic drops the fraction: 101 px at 90 gives 90.
        return metrics.stringWidth(line) * textWidth / 100;
    }

    /**
     * The value's lines: it breaks at new lines and, with wrap set, before the word (or, for a
     * word longer than the width, the character) that would pass the width.
     */
    private Vector lines(FontMetrics metrics, int width, boolean wrap) {
        Vector lines = new Vector();
        // The limit -1 keeps empty trailing paragraphs, so "a\n" gives two lines and "" gives one
        // empty line. A null value counts as "".
        String[] paragraphs = (value == null ? "" : value).split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            String rest = paragraphs[p];
            // Without wrap, each paragraph is one line however wide it is.
            while (wrap && rest.length() > 0 && lineWidth(metrics, rest) > width) {
                int end = rest.length();
                // end stops at 1, so every line takes at least one character even when that
                // character alone is too wide, and the loop always ends.
                while (end > 1 && lineWidth(metrics, rest.substring(0, end)) > width) {
                    end--;
                }
                // The break moves back to the last space at or before the cut. A space at index 0
                // is not used, since it would leave an empty line.
                int space = rest.lastIndexOf(' ', end);
                if (space > 0 && end < rest.length()) {
                    end = space;
                }
                lines.add(rest.substring(0, end));
                // trim drops the space at the break, and also leading and trailing spaces of the
                // remainder.
                rest = rest.substring(end).trim();
            }
            // The last piece, even an empty one, is always added, so every paragraph gives at
            // least one line.
            lines.add(rest);
        }
        return lines;
    }

    /** Set when a chained draw of the item is to be skipped. */
    public final boolean isChainedskipflag() {
        return chainedskipflag;
    }

    public final void setChainedskipflag(boolean flag) {
        chainedskipflag = flag;
    }

    public final Hashtable<String, ReportTreeNode> getExpressions() {
        return expressions;
    }

    public final void addExpression(String property, ReportTreeNode expression) {
        expressions.put(property, expression);
    }

    /**
     * Draws the item with its box moved by (x, y) and every length multiplied by scale. A LINE
     * goes from the start to the end point, RECTANGLE and CIRCLE draw their outline, and any other
     * item fills its background and writes its value on one line, aligned in the box less its
     * margins, or paints its HTML as a band laid it out. Nothing is drawn for an item that is not visible.
     */
    public void drawAtPrint(Graphics2D g, int x, int y, double scale) {
        if (!visible) {
            return;
        }
        // The offset is added before scaling, and each length is rounded on its own.
        int left = (int) Math.round((x + startPoint.x) * scale);
        int top = (int) Math.round((y + startPoint.y) * scale);
        int width = (int) Math.round(getWidth() * scale);
        int height = (int) Math.round(getHeight() * scale);
        // Only the colour is put back at the end; the stroke and font set here stay on g.
        Color saved = g.getColor();
        if (type.equals("LINE")) {
            if (thickness > 0) {
                // The stroke width scales with the drawing.
                g.setStroke(new BasicStroke((float) (thickness * scale)));
                g.setColor(foreground);
                // The line goes from the start to the end point, so a negative width or height
                // draws toward the left or upward.
                g.drawLine(left, top, left + width, top + height);
            }
        } else if (type.equals("RECTANGLE") || type.equals("CIRCLE")) {
            // A band's fill takes the place of the item's background; with neither set, nothing is
            // filled.
            Color fill = bodybgcolor != null ? bodybgcolor : background;
            if (fill != null) {
                g.setColor(fill);
                if (type.equals("CIRCLE")) {
                    g.fillOval(left, top, width, height);
                } else {
                    g.fillRect(left, top, width, height);
                }
            }
            if (thickness > 0) {
                g.setStroke(new BasicStroke((float) (thickness * scale)));
                g.setColor(foreground);
                if (type.equals("CIRCLE")) {
                    g.drawOval(left, top, width, height);
                } else {
                    g.drawRect(left, top, width, height);
                }
            }
        } else if (g instanceof export2.CsvGraphics) {
            // The text and CSV export takes each item's value as one cell of its box.
            ((export2.CsvGraphics) g).addCell(left, top, width, height, value == null ? "" : value);
        } else {
            Color fill = bodybgcolor != null ? bodybgcolor : background;
            if (fill != null) {
                g.setColor(fill);
                g.fillRect(left, top, width, height);
            }
            // Laid-out HTML is drawn in place of the plain value.
            HtmlBlockParser html = htmlLayout();
            if (html != null) {
                // paints what is left of the HTML inside the box; the rest waits for the next page
                html.paint(g, x + startPoint.x + leftMargin + getLineThickness("L"), y + startPoint.y + topMargin
                        + getLineThickness("T"), y + endPoint.y - bottomMargin - getLineThickness("B"), scale);
            } else if (value != null && value.length() > 0 && font != null) {
                FontMetrics metrics = g.getFontMetrics(font);
                // Lines wrap only for autosize or auto-fit items. Otherwise each paragraph stays
                // one line and may run past the box.
                Vector lines = lines(metrics, getWidth() - leftMargin - rightMargin, autosize || autoFit);
                // Layout is measured with the unscaled font in form units. The drawing font is
                // scaled, and text width narrows it only horizontally.
                Font scaled = font.deriveFont(AffineTransform.getScaleInstance(scale * textWidth / 100, scale));
                int boxWidth = getWidth() - leftMargin - rightMargin;
                int boxHeight = getHeight() - topMargin - bottomMargin;
                int textHeight = lines.size() * metrics.getHeight();
                // When the text is taller than the box, middle and bottom alignment give a
                // negative offset and the text rises above the box.
                int lineTop = topMargin + (vAlign == 1 ? (boxHeight - textHeight) / 2 : vAlign == 2 ? boxHeight - textHeight : 0);
                g.setFont(scaled);
                g.setColor(foreground);
                // an item target (URF, the office writers) takes the lines as one text item of the box
                double boxLeft = (x + startPoint.x + leftMargin) * scale, boxTop = (y + startPoint.y + topMargin) * scale;
                // The line breaks made here are kept in the joined string; the target then aligns
                // the text in the box itself.
                if (g instanceof ItemGraphics) {
                    ((ItemGraphics) g).drawString(String.join("\n", lines), boxLeft, boxTop, boxWidth * scale, boxHeight * scale, hAlign, vAlign);
                } else if (g instanceof UrfGraphics) {
                    ((UrfGraphics) g).drawString(String.join("\n", lines), boxLeft, boxTop, boxWidth * scale, boxHeight * scale, hAlign, vAlign);
                } else {
                    // Each baseline is the line's top plus the font's ascent.
                    for (int i = 0; i < lines.size(); i++) {
                        String line = (String) lines.elementAt(i);
                        int free = boxWidth - lineWidth(metrics, line);
                        int lineLeft = leftMargin + (hAlign == 1 ? free / 2 : hAlign == 2 ? free : 0);
                        g.drawString(line, (float) ((x + startPoint.x + lineLeft) * scale),
                                (float) ((y + startPoint.y + lineTop + i * metrics.getHeight() + metrics.getAscent()) * scale));
                    }
                }
            }
            // The border is drawn after the fill and the text, so neither covers it.
            if (thickness > 0) {
                g.setStroke(new BasicStroke((float) (thickness * scale)));
                g.setColor(foreground);
                g.drawRect(left, top, width, height);
            }
        }
        g.setColor(saved);
    }

    /**
     * Draws a growing item that may be cut at the page bottom: the lines of its value that fit its
     * height are drawn (when draw is set), and when lines are left over the value keeps only
     * those, to go on on the next page. Laid-out HTML is painted as far as the height goes.
     */
    public void drawAtPrintChained(Graphics2D g, int x, int y, boolean draw, double scale) {
        if (htmlLayout() != null) {
            // the HTML keeps its place itself: a pass that does not draw paints it on a scratch image
            drawAtPrint(draw ? g : new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics(), x, y, scale);
            return;
        }
        if (value == null || value.length() == 0 || font == null) {
            if (draw) {
                drawAtPrint(g, x, y, scale);
            }
            return;
        }
        FontMetrics metrics = g.getFontMetrics(font);
        Vector lines = lines(metrics, getWidth() - leftMargin - rightMargin, true);
        // Only whole lines count: a height of 50 with margins of 5 and 5 and 15 px lines fits 2.
        int fit = Math.max(0, (getHeight() - topMargin - bottomMargin) / metrics.getHeight());
        // When everything fits, the value is left whole.
        if (fit >= lines.size()) {
            if (draw) {
                drawAtPrint(g, x, y, scale);
            }
            return;
        }
        StringBuilder shown = new StringBuilder();
        StringBuilder rest = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            StringBuilder to = i < fit ? shown : rest;
            to.append(to.length() > 0 ? "\n" : "").append((String) lines.elementAt(i));
        }
        // value holds only the lines that fit while drawing, then only the rest. A second call
        // therefore goes on where this one stopped.
        value = shown.toString();
        if (draw) {
            drawAtPrint(g, x, y, scale);
        }
        // The value is cut even when draw is false, so a measuring pass uses up the lines too.
        value = rest.toString();
    }

    /** The width a growing item of vertical text needs beyond its width in the form, or 0. */
    public final int getExpandspaceVertical(Graphics2D g) {
        if (!autosize || value == null || value.length() == 0) {
            return 0;
        }
        FontMetrics metrics = g.getFontMetrics(font);
        // Each paragraph is one unwrapped line, and for vertical text the lines stack across the
        // width.
        int needed = lines(metrics, Integer.MAX_VALUE, false).size() * metrics.getHeight() + leftMargin + rightMargin;
        return Math.max(0, needed - getWidth());
    }

    /** Width of the border on a side ("T", "B", "L", "R"). */
    public int getLineThickness(String side) {
        // Every side has the same width here; the method is not final and may be overridden.
        return thickness;
    }

    public final void setFontName(String name) {
        // Style and size are kept as getStyle and getSize give them.
        font = new Font(name, font.getStyle(), font.getSize());
    }

    public final void setFontStyle(int style) {
        // deriveFont(int) keeps the font's name and size.
        font = font.deriveFont(style);
    }

    public final void setFont(Font font) {
        this.font = font;
    }

    /** Set for a cell merged with the cells below it that show the same value. */
    public boolean isMerge() {
        return false;
    }

    /** The expression whose value starts a merged run again, or null. */
    public final String getInitMergeExpr() {
        return initMergeExpr;
    }

    public final void setInitMergeExpr(String expression) {
        initMergeExpr = expression;
    }

    /** Set when a value repeated from the previous page is left out. */
    public final boolean getIsPageSkip() {
        return pageSkip;
    }

    public final void setIsPageSkip(boolean pageSkip) {
        this.pageSkip = pageSkip;
    }

    /** Style runs applied to the item's text where it is drawn; null when there are none. */
    public final StyleRuns getTextStyleExprInfo() {
        return textStyleExprInfo;
    }

    public final void setTextStyleExprInfo(StyleRuns runs) {
        textStyleExprInfo = runs;
    }

    /** Gives a text item drawn by the component its own copy of the style runs. */
    public void addTextStyle(Object component) {
    }

    /** Set when the value is HTML, laid out before the item is drawn. */
    public boolean getHtmlCodeProc() {
        return htmlCodeProc;
    }

    public final void setHtmlCodeProc(boolean htmlCodeProc) {
        this.htmlCodeProc = htmlCodeProc;
    }

    /** The laid-out HTML value (the band's HtmlCellRenderer parser, or the dextObject of type 2), or null. */
    private HtmlBlockParser htmlLayout() {
        if (!getHtmlCodeProc()) {
            return null;
        }
        // Type 2 reads dextObject, which generateHtmlDext5 fills; any other type reads the first
        // element of valueHtml.
        if (htmlCodeProcType == 2) {
            return (HtmlBlockParser) dextObject;
        }
        // Element 0 of valueHtml must be an HtmlBlockParser.
        return valueHtml == null ? null : (HtmlBlockParser) valueHtml.elementAt(0);
    }

    /** 1: the HTML is laid out by the band (HtmlCellRenderer); 2: the item lays it out itself. */
    public final int getHtmlCodeProcType() {
        return htmlCodeProcType;
    }

    public final void setHtmlCodeProcType(int type) {
        htmlCodeProcType = type;
    }

    /** Lays out the HTML value at the item's width, at most maxHeight high, into the item's layout object. */
    public final void generateHtmlDext5(int maxHeight) {
        HtmlBlockParser parser = new HtmlBlockParser(null, font, maxHeight);
        // The layout width is the box less the left and right margins.
        parser.layout(value == null ? "" : value, getWidth() - leftMargin - rightMargin);
        dextObject = parser;
    }

    public final Object getDextObject() {
        return dextObject;
    }

    public final void setDextObject(Object object) {
        dextObject = object;
    }

    /** 1 for a rectangle drawn as one edge line, 0 otherwise. */
    public final int getEdgeType() {
        return edgeType;
    }

    public final void setEdgeType(int edgeType) {
        this.edgeType = edgeType;
    }

    /** The copy has its own points and its own copies of the expressions. */
    @Override
    public Object clone() {
        try {
            // The copy shares the font, the colours, valueHtml, valueTable and dextObject. Points
            // and expressions are copied, so moving or re-evaluating the copy leaves the original
            // alone.
            ReportItem copy = (ReportItem) super.clone();
            copy.startPoint = new Point(startPoint);
            copy.endPoint = new Point(endPoint);
            copy.expressions = new Hashtable<String, ReportTreeNode>();
            for (Enumeration<String> keys = expressions.keys(); keys.hasMoreElements();) {
                String key = keys.nextElement();
                copy.expressions.put(key, (ReportTreeNode) expressions.get(key).clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch is not expected to run.
            return null;
        }
    }

    /** Same type, id, place and value as the form gave it. */
    public boolean equals(ReportItem other) {
        // This overloads equals rather than overriding it, so hash tables and contains still
        // compare by identity. The current value is ignored.
        return other != null && type.equals(other.type) && id.equals(other.id)
                && startPoint.equals(other.startPoint) && endPoint.equals(other.endPoint)
                && orgValue.equals(other.orgValue);
    }
}
