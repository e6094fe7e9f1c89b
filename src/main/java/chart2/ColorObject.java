/*
 * Wraps one AWT colour of the document's colour table and writes it as a Colorobj element in three
 * forms from one attribute array. Equality and hashing defer to the Color, so two entries with the
 * same colour compare equal whatever their ids.
 */
package chart2;

import org.jdom.Element;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/** A colour of the document's colour table (Colorobj), written as six hex digits. */
public final class ColorObject extends ReportObject {

    private final Color color;

    ColorObject(Color color) {
        super("UbiColorObject");
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColorObject && color.equals(((ColorObject) o).color);
    }

    @Override
    public int hashCode() {
        return color.hashCode();
    }

    private Object[] attributes() {
        // getRGB packs alpha into the top byte, so an opaque colour gives eight hex digits and
        // dropping the first two leaves RRGGBB. For example, red gives "ffff0000", which is
        // written as "ff0000".
        return new Object[] { "color", Integer.toHexString(color.getRGB()).substring(2) };
    }

    void writeXml(Element parent) {
        writeElement(parent, "Colorobj", attributes());
    }

    void writeText(Writer writer) throws IOException {
        writer.write(elementText("Colorobj", attributes()));
    }

    int writeBytes(OutputStream stream) throws IOException {
        return writeBytes(stream, "Colorobj", attributes());
    }

    static ColorObject fromXml(Element e, ReportDocument document) {
        ColorObject color = new ColorObject(XmlAttrs.getAttr(e, "color", Color.black));
        color.setId(XmlAttrs.getAttr(e, "id"));
        return color;
    }
}
