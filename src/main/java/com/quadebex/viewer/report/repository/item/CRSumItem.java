package com.quadebex.viewer.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Hashtable;

/** A subtotal value of a crosstab (CRSUM), at the crossing of a column and a row field. */
public class CRSumItem extends CRItem {

    /**
     * The row field item; the column field item is the refitem CRItem keeps.
     */
    private String rRefitem;

    /**
     * refitem names the column field item and rRefitem names the row field item; index and the
     * other arguments go to CRItem.
     */
    public CRSumItem(String type, String id, Point startPoint, Point endPoint, Color foreground, Hashtable expressions,
            boolean visible, Color background, boolean transparent, String value, Font font, int hAlign, int vAlign,
            boolean underline, boolean autosize, int thickness, int autofont, int textSpace, String sqlid,
            String columnName, String columnInfo, String format, int lineSpace, int index, String refitem,
            boolean wordWrap, String tooltip, Hashtable styles, String link, String direction, Hashtable borders, String rRefitem) {
        super(type, id, startPoint, endPoint, foreground, expressions, visible, background, transparent, value, font,
                hAlign, vAlign, underline, autosize, thickness, autofont, textSpace, sqlid, columnName, columnInfo,
                format, lineSpace, index, refitem, wordWrap, tooltip, styles, link, direction, borders);
        this.rRefitem = rRefitem;
    }

    /** The column field item the value falls under. */
    public final String getCRefitem() {
        return getRefitem();
    }

    /** The row field item the value falls under. */
    public final String getRRefitem() {
        return rRefitem;
    }
}
