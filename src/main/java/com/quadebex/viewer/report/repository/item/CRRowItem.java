/*
 * Models one row field of a crosstab in the same shape as the column field. CRItem receives all
 * layout and data arguments and keeps index and refitem, while this class only stores the sort
 * value and returns it from getSort.
 */
package com.quadebex.viewer.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Hashtable;

/** A row field of a crosstab (CRROW), sorted in its order. */
public class CRRowItem extends CRItem {

    /** "ASC" or "DESC". */
    private String sort;

    /**
     * The last parameter, sort, is the only one CRItem does not take.
     */
    public CRRowItem(String type, String id, Point startPoint, Point endPoint, Color foreground, Hashtable expressions,
            boolean visible, Color background, boolean transparent, String value, Font font, int hAlign, int vAlign,
            boolean underline, boolean autosize, int thickness, int autofont, int textSpace, String sqlid,
            String columnName, String columnInfo, String format, int lineSpace, int index, String refitem,
            boolean wordWrap, String tooltip, Hashtable styles, String link, String direction, Hashtable borders, String sort) {
        super(type, id, startPoint, endPoint, foreground, expressions, visible, background, transparent, value, font,
                hAlign, vAlign, underline, autosize, thickness, autofont, textSpace, sqlid, columnName, columnInfo,
                format, lineSpace, index, refitem, wordWrap, tooltip, styles, link, direction, borders);
        this.sort = sort;
    }

    /**
     * Final, so subclasses cannot change how the sort order is reported.
     */
    public final String getSort() {
        return sort;
    }
}
