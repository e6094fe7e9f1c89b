/*
 * Keeps one border side as three mutable fields and copies it field by field through clone.
 */
package sort;

import java.awt.Color;

/**
 * One side of a border: its width (0 = none), line style (0 = solid) and colour.
 */
public class BorderStyle implements Cloneable {
    private int width;
    private int style;
    /**
     * Black is the default, so a border made with the no-argument constructor still has a colour
     * once it is given a width.
     */
    private Color color = Color.black;

    public BorderStyle() {
    }

    public BorderStyle(int width, int style, Color color) {
        this.width = width;
        this.style = style;
        this.color = color;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getStyle() {
        return this.style;
    }

    public Color getColor() {
        return this.color;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies all three fields, so the copy shares the immutable Color; the
            // catch cannot run because the class implements Cloneable.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
