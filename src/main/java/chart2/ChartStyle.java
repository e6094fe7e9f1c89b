/*
 * Holds one line style of the document's line table and writes it as a Lineobj element in three
 * forms (a JDOM element, text or UTF-8 bytes), all built from one attribute array. Two lines are
 * equal when their width, style and colour id match. The id and group are left out, so lines with
 * the same settings compare equal whatever their id or group.
 */
package chart2;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * A line of the document's line table (Lineobj): width, style and the id of its colour. The group
 * is the merge prefix of the document the line came from.
 */
public final class ChartStyle extends ReportObject {

    private final int width;
    private final int style;
    private final String colorId;
    /**
     * The group is set after construction by setGroup or fromXml and is excluded from equals and
     * hashCode.
     */
    private int group;

    ChartStyle(int width, int style, String colorId) {
        super("UbiLineObject");
        this.width = width;
        this.style = style;
        this.colorId = colorId;
    }

    public int getWidth() {
        return width;
    }

    public int getStyle() {
        return style;
    }

    public String getColorId() {
        return colorId;
    }

    void setGroup(int group) {
        this.group = group;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChartStyle)) {
            return false;
        }
        ChartStyle l = (ChartStyle) o;
        return width == l.width && style == l.style && colorId.equals(l.colorId);
    }

    @Override
    public int hashCode() {
        // The hash uses the same three fields as equals, so equal lines hash alike. For example,
        // width 2 and style 1 give 2*31 + 1 = 63, plus the hash of the colour id.
        return width * 31 + style + colorId.hashCode();
    }

    private Object[] attributes() {
        return new Object[] { "width", width, "style", style, "colorid", colorId, "group", group };
    }

    void writeXml(Element parent) {
        writeElement(parent, "Lineobj", attributes());
    }

    void writeText(Writer writer) throws IOException {
        writer.write(elementText("Lineobj", attributes()));
    }

    int writeBytes(OutputStream stream) throws IOException {
        return writeBytes(stream, "Lineobj", attributes());
    }

    static ChartStyle fromXml(Element e) {
        ChartStyle line = new ChartStyle(XmlAttrs.getIntAttr(e, "width"), XmlAttrs.getIntAttr(e, "style"),
                XmlAttrs.getAttr(e, "colorid"));
        line.setId(XmlAttrs.getAttr(e, "id"));
        line.group = XmlAttrs.getIntAttr(e, "group");
        return line;
    }
}
