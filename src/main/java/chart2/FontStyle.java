/*
 * Holds one font of the document's font table and writes it as a Fontobj element in three forms (a
 * JDOM element, text or UTF-8 bytes) from one attribute array. Equality covers the name, size and
 * style but not the id. fromXml builds the font from those three attributes and then restores its
 * id separately.
 */
package chart2;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/** A font of the document's font table (Fontobj): name, point size and AWT style. */
public final class FontStyle extends ReportObject {

    private final String name;
    private final int size;
    private final int style;

    FontStyle(String name, int size, int style) {
        super("UbiFontObject");
        this.name = name;
        this.size = size;
        this.style = style;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public int getStyle() {
        return style;
    }

    /** Equal fonts share one table entry, whatever their ids. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FontStyle)) {
            return false;
        }
        FontStyle f = (FontStyle) o;
        return name.equals(f.name) && size == f.size && style == f.style;
    }

    @Override
    public int hashCode() {
        // The hash uses the same three fields as equals, so equal fonts hash alike. For example,
        // size 10 and style 1 add 10*31 + 1 = 311 to the name's hash.
        return name.hashCode() + size * 31 + style;
    }

    private Object[] attributes() {
        return new Object[] { "name", name, "size", size, "style", style };
    }

    void writeXml(Element parent) {
        writeElement(parent, "Fontobj", attributes());
    }

    void writeText(Writer writer) throws IOException {
        writer.write(elementText("Fontobj", attributes()));
    }

    int writeBytes(OutputStream stream) throws IOException {
        return writeBytes(stream, "Fontobj", attributes());
    }

    static FontStyle fromXml(Element e, ReportDocument document) {
        FontStyle font = new FontStyle(XmlAttrs.getAttr(e, "name"), XmlAttrs.getIntAttr(e, "size"),
                XmlAttrs.getIntAttr(e, "style"));
        font.setId(XmlAttrs.getAttr(e, "id"));
        return font;
    }
}
