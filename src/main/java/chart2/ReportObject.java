package chart2;

import org.jdom.Element;
import com.quadebex.common.util.StrUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * An entry of one of the document's style tables (fonts, lines, colours, borders, images). It is
 * known by its id, which pages and items refer to, and is written as one element of attributes.
 */
public abstract class ReportObject extends ChartComponent {

    /**
     * There is no default; XmlAttrs.setAttr writes a null id as an empty attribute.
     */
    private String id;
    private String className = "";

    ReportObject(String type) {
        super(type);
    }

    ReportObject(String type, String className) {
        super(type);
        this.className = className;
    }

    @Override
    boolean canContain(ChartComponent component) {
        return false;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    final void setClassName(String className) {
        this.className = className;
    }

    /** Sets the id and class name attributes on the element. */
    final void writeAttributes(Element e) {
        XmlAttrs.setAttr(e, "id", id);
        // The class name is left out when empty rather than written as "".
        if (!StrUtil.isEmpty(className)) {
            XmlAttrs.setAttr(e, "classname", className);
        }
    }

    /** Writes the id and class name attributes, each followed by a space. */
    final void writeAttributes(Writer writer) throws IOException {
        writer.write(attributeText());
    }

    final int writeAttributes(OutputStream stream) throws IOException {
        byte[] b = attributeText().getBytes("UTF-8");
        stream.write(b);
        return b.length;
    }

    private String attributeText() {
        // The id is always written, and first, even when empty.
        String text = "id=\"" + StrUtil.escapeXml(id) + "\" ";
        if (!StrUtil.isEmpty(className)) {
            text += "classname=\"" + StrUtil.escapeXml(className) + "\" ";
        }
        return text;
    }

    /** Appends an element of the given tag with the id and the name/value pairs as attributes. */
    final void writeElement(Element parent, String tag, Object[] attributes) {
        Element e = new Element(tag);
        writeAttributes(e);
        XmlAttrs.setAttrs(e, attributes);
        parent.addContent(e);
    }

    /** The same element as writeElement, as a line of XML text. */
    final String elementText(String tag, Object[] attributes) {
        // With tag T, id "a" and the pair "size", 10 this gives <T id="a" size="10" />.
        return "<" + tag + " " + attributeText() + XmlAttrs.attributeText(attributes) + "/>\n";
    }

    final int writeBytes(OutputStream stream, String tag, Object[] attributes) throws IOException {
        byte[] b = elementText(tag, attributes).getBytes("UTF-8");
        // Returns the number of UTF-8 bytes written.
        stream.write(b);
        return b.length;
    }
}
