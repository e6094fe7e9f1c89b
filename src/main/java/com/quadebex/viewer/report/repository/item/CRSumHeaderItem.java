/*
 * Represents a subtotal header as a bare CRItem. It declares no state of its own, so the field it
 * totals is read through the inherited getRefitem and its position among the fields through
 * getIndex.
 */
package com.quadebex.viewer.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Hashtable;

/** The header of a subtotal (CRSUMHEADER); its ref names the row or column field it totals. */
public class CRSumHeaderItem extends CRItem {

    /**
     * Same parameter list and order as CRItem, with nothing added.
     */
    public CRSumHeaderItem(String type, String id, Point startPoint, Point endPoint, Color foreground, Hashtable expressions,
            boolean visible, Color background, boolean transparent, String value, Font font, int hAlign, int vAlign,
            boolean underline, boolean autosize, int thickness, int autofont, int textSpace, String sqlid,
            String columnName, String columnInfo, String format, int lineSpace, int index, String refitem,
            boolean wordWrap, String tooltip, Hashtable styles, String link, String direction, Hashtable borders) {
        // All values pass through unchanged; CRItem sets the rotation to 0.
        super(type, id, startPoint, endPoint, foreground, expressions, visible, background, transparent, value, font,
                hAlign, vAlign, underline, autosize, thickness, autofont, textSpace, sqlid, columnName, columnInfo,
                format, lineSpace, index, refitem, wordWrap, tooltip, styles, link, direction, borders);
    }
}
