package com.quadebex.viewer.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Hashtable;

/**
 * An item of a crosstab: a text box with its index among the crosstab's row or column fields
 * (from 0) and the id of the item it refers to ("CRCOLUMN0", "CRROW1" ...), "" for none.
 */
public abstract class CRItem extends ColumnItem {

    /**
     * From 0 among the crosstab's row or column fields.
     */
    private int index;
    private String refitem;

    public CRItem(String type, String id, Point startPoint, Point endPoint, Color foreground, Hashtable expressions,
            boolean visible, Color background, boolean transparent, String value, Font font, int hAlign, int vAlign,
            boolean underline, boolean autosize, int thickness, int autofont, int textSpace, String sqlid,
            String columnName, String columnInfo, String format, int lineSpace, int index, String refitem,
            boolean wordWrap, String tooltip, Hashtable styles, String link, String direction, Hashtable borders) {
        // Crosstab items always pass a rotation of 0. index and refitem stay in this class because
        // ColumnItem takes neither.
        super(type, id, startPoint, endPoint, foreground, expressions, visible, background, transparent, value, font,
                hAlign, vAlign, underline, autosize, thickness, autofont, textSpace, sqlid, columnName, columnInfo,
                format, lineSpace, wordWrap, tooltip, styles, link, direction, borders, 0);
        this.index = index;
        this.refitem = refitem;
    }

    public final int getIndex() {
        return index;
    }

    public final String getRefitem() {
        return refitem;
    }
}
