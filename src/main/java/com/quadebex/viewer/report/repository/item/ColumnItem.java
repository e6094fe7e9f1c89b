package com.quadebex.viewer.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Hashtable;

/**
 * A COLUMN (or USERCOLUMN) item: a text box whose value is the field its column name names in
 * its data set (":NAME") or the expression of a user column, shown in the item's format.
 */
public class ColumnItem extends TextItem {

    public ColumnItem(String type, String id, Point startPoint, Point endPoint, Color foreground, Hashtable expressions,
            boolean visible, Color background, boolean transparent, String value, Font font, int hAlign, int vAlign,
            boolean underline, boolean autosize, int thickness, int autofont, int textSpace, String sqlid,
            String columnName, String columnInfo, String format, int lineSpace, boolean wordWrap, String tooltip,
            Hashtable styles, String link, String direction, Hashtable borders, int rotation) {
        super(type, id, startPoint, endPoint, foreground, expressions, visible, background, transparent, value, font,
                hAlign, vAlign, underline, autosize, thickness, autofont, textSpace, sqlid, columnName, columnInfo,
                format, lineSpace, wordWrap, tooltip, styles, link, direction, borders, rotation);
    }
}
