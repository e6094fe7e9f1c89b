/*
 * Defines an ellipse item as a LineItem that writes its element under the Ellipse tag and adds no
 * shape attributes of its own. Because of this, readShape has nothing to read.
 */
package chart2;

import org.jdom.Element;

/** An ellipse in the item's bounds, filled with the background colour unless transparent. */
public final class EllipseItem extends LineItem {

    EllipseItem() {
        super("UbiCircleItem");
    }

    public EllipseItem(String name, int x, int y, int width, int height, String bgColorId, String lineId,
            boolean inline, boolean transparent) {
        super("UbiCircleItem", name, x, y, width, height, bgColorId, lineId, inline, transparent);
    }

    @Override
    String getTag() {
        return "Ellipse";
    }

    @Override
    Object[] getShapeAttributes() {
        return new Object[0];
    }

    @Override
    void readShape(Element shape) {
    }
}
