package com.quadebex.viewer.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Hashtable;

/**
 * A cell of a table: a text box at its grip (column and row) in the table, which may be merged
 * with the cells below it that show the same value, and may show an image at its own size or
 * stretched.
 */
public class CellItem extends TextItem {

    private int gripLeft;
    private int gripTop;
    private boolean merge;
    private boolean fixedRate;
    private boolean originalSize;

    /**
     * @param fontSize the size of the cell's text, which replaces the font's own
     * @param gripLeft the cell's column in its table, from 1
     * @param gripTop  the cell's row in its table, from 1
     * @param flow     0 left to right, 1 top to bottom
     * @param formula  the expression of the cell's value (":COLUMN", "'text'" ...)
     */
    public CellItem(String type, String id, Point startPoint, Point endPoint, Color foreground, Hashtable expressions,
            boolean visible, Color background, boolean transparent, String value, Font font, int fontSize, int hAlign,
            int vAlign, boolean wordWrap, int gripLeft, int gripTop, int flow, String formula, String columnInfo,
            String sqlid, String format, int lineSpace, boolean autosize, String tooltip, Hashtable styles, String link,
            String direction, Hashtable borders, int rotation) {
        // fontSize replaces the font's own size, and a null font stays null. Underline is always
        // off, thickness and autofont are 0, and by position flow and formula take the places
        // ColumnItem fills with textSpace and columnName.
        super(type, id, startPoint, endPoint, foreground, expressions, visible, background, transparent, value,
                font == null ? null : font.deriveFont((float) fontSize), hAlign, vAlign, false, autosize, 0, 0, flow,
                sqlid, formula, columnInfo, format, lineSpace, wordWrap, tooltip, styles, link, direction, borders,
                rotation);
        // merge, fixedRate and originalSize start false, and only their setters change them.
        this.gripLeft = gripLeft;
        this.gripTop = gripTop;
    }

    public final int getGripLeft() {
        return gripLeft;
    }

    public final int getGripTop() {
        return gripTop;
    }

    /** Set when the cell merges with the cells below it that show the same value. */
    public final void setIsMerge(boolean merge) {
        this.merge = merge;
    }

    /**
     * Overrides ReportItem's constant false, so among the items shown only a cell can report a
     * merge.
     */
    @Override
    public final boolean isMerge() {
        return merge;
    }

    /** Set when an image keeps its width to height ratio. */
    public final void setFixedRate(boolean fixedRate) {
        this.fixedRate = fixedRate;
    }

    public final boolean isFixedRate() {
        return fixedRate;
    }

    /** Set when an image is drawn at its own size. */
    public final void setOriginalSize(boolean originalSize) {
        this.originalSize = originalSize;
    }

    public final boolean isOriginalSize() {
        return originalSize;
    }
}
