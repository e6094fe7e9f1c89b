package com.quadebex.viewer.report.repository.item;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;

import report.section.ReportTreeNode;

/**
 * An item of a report form (a column, a text, an image, a line ...) placed in a section between
 * its start and end points, with its value and the expressions that compute its properties, keyed
 * by property number.
 */
public class ReportItem implements Cloneable {

    private String type;
    private String id;
    private Point startPoint;
    private Point endPoint;
    private String value = "";
    private String orgValue = "";
    private boolean visible = true;
    private boolean autosize;
    private Hashtable<String, ReportTreeNode> expressions = new Hashtable<String, ReportTreeNode>();

    public ReportItem(String type, String id, Point startPoint, Point endPoint) {
        this.type = type;
        this.id = id;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    /** COLUMN, USERCOLUMN, IMAGECOLUMN, METACOLUMN, COMMONTEXT, COMMONIMAGE, ARGUMENT, LINE ... */
    public final String getType() {
        return type;
    }

    public final String getId() {
        return id;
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
        endPoint = new Point(startPoint.x + width, endPoint.y);
    }

    public final int getHeight() {
        return endPoint.y - startPoint.y;
    }

    public final void setHeight(int height) {
        endPoint = new Point(endPoint.x, startPoint.y + height);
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

    public final Hashtable<String, ReportTreeNode> getExpressions() {
        return expressions;
    }

    public final void addExpression(String property, ReportTreeNode expression) {
        expressions.put(property, expression);
    }

    /** The copy has its own points and its own copies of the expressions. */
    @Override
    public Object clone() {
        try {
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
            return null;
        }
    }

    /** Same type, id, place and value as the form gave it. */
    public boolean equals(ReportItem other) {
        return other != null && type.equals(other.type) && id.equals(other.id)
                && startPoint.equals(other.startPoint) && endPoint.equals(other.endPoint)
                && orgValue.equals(other.orgValue);
    }
}
