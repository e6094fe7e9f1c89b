/*
 * A straight-line shape item: it adds a direction and two caps with their size to the line id and
 * the inline and transparent flags kept by LineItem. LineItem writes these shape attributes as the
 * Line child of the item element and calls readShape to fill them when reading.
 */
package chart2;

import org.jdom.Element;

/**
 * A straight line across the item's bounds: direction 0 runs from the top-left corner, another
 * direction from the bottom-left; the caps (0 = none) and their size.
 */
public final class LineShapeItem extends LineItem {

    private int direction;
    private int startCap;
    private int endCap;
    private int capSize;

    LineShapeItem() {
        super("UbiLineItem");
    }

    public LineShapeItem(String name, int x, int y, int width, int height, String lineId, boolean inline,
            int direction, int startCap, int endCap, int capSize) {
        // The background colour id is empty and transparent is true, so a line never has a fill.
        super("UbiLineItem", name, x, y, width, height, "", lineId, inline, true);
        this.direction = direction;
        this.startCap = startCap;
        this.endCap = endCap;
        this.capSize = capSize;
    }

    @Override
    String getTag() {
        return "Line";
    }

    @Override
    Object[] getShapeAttributes() {
        // Name/value pairs in alternating slots; LineItem places them after lineid, inline and
        // transparent.
        return new Object[] { "direction", direction, "startcap", startCap, "endcap", endCap, "capsize", capSize };
    }

    @Override
    void readShape(Element shape) {
        direction = XmlAttrs.getIntAttr(shape, "direction");
        startCap = XmlAttrs.getIntAttr(shape, "startcap");
        endCap = XmlAttrs.getIntAttr(shape, "endcap");
        capSize = XmlAttrs.getIntAttr(shape, "capsize");
    }

    public int getDirection() {
        return direction;
    }

    public int getStartCap() {
        return startCap;
    }

    public int getEndCap() {
        return endCap;
    }

    public int getCapSize() {
        return capSize;
    }
}
