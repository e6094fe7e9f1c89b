/*
 * A rectangle shape item: it adds a corner type and radius to the line and fill fields of
 * LineItem. LineItem writes them as the Rectangle child of the item element and calls readShape to
 * read them back.
 */
package chart2;

import org.jdom.Element;

/** A rectangle filled with the background colour unless transparent, with its corner type and radius. */
public final class RectangleItem extends LineItem {

    private int cornerType;
    private int cornerRadius;

    RectangleItem() {
        super("UbiRectangleItem");
    }

    public RectangleItem(String name, int x, int y, int width, int height, String bgColorId, String lineId,
            boolean inline, boolean transparent, int cornerType, int cornerRadius) {
        // Unlike a line, a rectangle passes its own background colour id and transparency.
        super("UbiRectangleItem", name, x, y, width, height, bgColorId, lineId, inline, transparent);
        this.cornerType = cornerType;
        this.cornerRadius = cornerRadius;
    }

    @Override
    String getTag() {
        return "Rectangle";
    }

    @Override
    Object[] getShapeAttributes() {
        return new Object[] { "cornertype", cornerType, "cornerradius", cornerRadius };
    }

    @Override
    void readShape(Element shape) {
        // Absent corner attributes read as 0.
        cornerType = XmlAttrs.getIntAttr(shape, "cornertype");
        cornerRadius = XmlAttrs.getIntAttr(shape, "cornerradius");
    }

    public int getCornerType() {
        return cornerType;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }
}
