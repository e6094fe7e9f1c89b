/*
 * Abstract base for one placed page object: it holds the kind fixed at construction, the position
 * and size, and the wrap, anchor, rotation, opacity, shadow, flip, lock, visibility, z-order and
 * index settings. Each subclass writes its own element through appendTo. clone gives an
 * independent copy of these values.
 */
package hwp.body;

import org.jdom.Element;

/**
 * One object of a page paragraph (table, line, ellipse, rectangle or picture), placed by its
 * X, Y, width and height in points from the paper's top left corner.
 */
public abstract class BodyItem implements Cloneable {
    /** Numbers the shape instances of one document; BodyWriter resets it. */
    public static int counter = 0;
    /**
     * Set only by the constructor and never changed afterwards, so a clone keeps the same kind.
     */
    private short type;
    private short x;
    private short y;
    private short width;
    private short height;
    /**
     * The two type fields are bytes and the rest are shorts. An int passed in by a caller must be
     * cast, and values beyond the type's range wrap around.
     */
    private byte wrapType;
    private byte anchorType;
    private short wrap;
    private short anchor;
    private short rotation;
    private short opacity;
    private short shadow;
    private short flip;
    private short locked;
    private short hidden;
    private short zOrder;
    private short index;

    /**
     * Only the kind is set here; every other field stays zero until its setter runs.
     */
    public BodyItem(short type) {
        this.type = type;
    }

    public final short getType() {
        return this.type;
    }

    public final short getX() {
        return this.x;
    }

    public final void setX(short x) {
        this.x = x;
    }

    public final short getY() {
        return this.y;
    }

    public final void setY(short y) {
        this.y = y;
    }

    public final short getWidth() {
        return this.width;
    }

    public final void setWidth(short width) {
        this.width = width;
    }

    public final short getHeight() {
        return this.height;
    }

    public final void setHeight(short height) {
        this.height = height;
    }

    public final void setWrapType(byte wrapType) {
        this.wrapType = wrapType;
    }

    public final void setAnchorType(byte anchorType) {
        this.anchorType = anchorType;
    }

    public final void setWrap(short wrap) {
        this.wrap = wrap;
    }

    public final void setAnchor(short anchor) {
        this.anchor = anchor;
    }

    public final void setRotation(short rotation) {
        this.rotation = rotation;
    }

    public final void setOpacity(short opacity) {
        this.opacity = opacity;
    }

    public final void setShadow(short shadow) {
        this.shadow = shadow;
    }

    public final void setFlip(short flip) {
        this.flip = flip;
    }

    public final void setLocked(short locked) {
        this.locked = locked;
    }

    public final void setHidden(short hidden) {
        this.hidden = hidden;
    }

    public final void setZOrder(short zOrder) {
        this.zOrder = zOrder;
    }

    public final void setIndex(short index) {
        this.index = index;
    }

    /** Writes the item's element into the paragraph's TEXT. */
    public abstract void appendTo(Element parent);

    /**
     * Object.clone copies fields one to one, so reference fields a subclass adds are shared by
     * both copies.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so super.clone cannot throw here.
            throw new InternalError(e.toString());
        }
    }
}
