/*
 * Holds one border of the document's border table as six line ids and writes it as a Borderobj
 * element in three forms: a JDOM element, text or UTF-8 bytes. All three writers share one
 * attribute array, so they emit the same names in the same order. Equality and hashing cover only
 * the six line ids, so borders that differ just in id or group compare equal.
 */
package chart2;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * A border of the document's border table (Borderobj): the line ids of its four sides and two
 * diagonals, "" for a side without a line. The group is the merge prefix of its document.
 */
public final class BorderObject extends ReportObject {

    private final String top;
    private final String bottom;
    private final String left;
    private final String right;
    private final String diagDown;
    private final String diagUp;
    /**
     * The group is not final and not part of equals or hashCode. It is set after construction by
     * setGroup or fromXml and written as the group attribute.
     */
    private int group;

    BorderObject(String top, String bottom, String left, String right, String diagDown, String diagUp) {
        super("UbiBorderObject");
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
        this.diagDown = diagDown;
        this.diagUp = diagUp;
    }

    public String getTop() {
        return top;
    }

    public String getBottom() {
        return bottom;
    }

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }

    public String getDiagDown() {
        return diagDown;
    }

    public String getDiagUp() {
        return diagUp;
    }

    void setGroup(int group) {
        this.group = group;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BorderObject)) {
            return false;
        }
        BorderObject b = (BorderObject) o;
        return top.equals(b.top) && bottom.equals(b.bottom) && left.equals(b.left) && right.equals(b.right)
                && diagDown.equals(b.diagDown) && diagUp.equals(b.diagUp);
    }

    @Override
    public int hashCode() {
        // Hashing the concatenation keeps hashCode consistent with equals, because equal borders
        // give equal strings. Different splits can still collide: top "1" with bottom "" and top
        // "" with bottom "1" both concatenate to "1". This only costs a collision, because equals
        // compares field by field.
        return (top + bottom + left + right + diagDown + diagUp).hashCode();
    }

    private Object[] attributes() {
        return new Object[] { "top", top, "bottom", bottom, "left", left, "right", right, "diagdown", diagDown,
                "diagup", diagUp, "group", group };
    }

    void writeXml(Element parent) {
        writeElement(parent, "Borderobj", attributes());
    }

    void writeText(Writer writer) throws IOException {
        writer.write(elementText("Borderobj", attributes()));
    }

    int writeBytes(OutputStream stream) throws IOException {
        return writeBytes(stream, "Borderobj", attributes());
    }

    static BorderObject fromXml(Element e, ReportDocument document) {
        BorderObject border = new BorderObject(XmlAttrs.getAttr(e, "top"), XmlAttrs.getAttr(e, "bottom"),
                XmlAttrs.getAttr(e, "left"), XmlAttrs.getAttr(e, "right"), XmlAttrs.getAttr(e, "diagdown"),
                XmlAttrs.getAttr(e, "diagup"));
        border.setId(XmlAttrs.getAttr(e, "id"));
        border.group = XmlAttrs.getIntAttr(e, "group");
        return border;
    }
}
