package chart2;

import org.jdom.Attribute;
import org.jdom.Element;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the parts of a chart (graph layers, axes, titles, labels, grid, legend, reference lines,
 * series colours, colour rules): one element of attributes. Colours and fonts are kept as ids of
 * the document's tables, in attributes whose names end with "colorid" or "fontid".
 */
abstract class ChartPart extends ChartComponent {

    private final String tag;
    /**
     * LinkedHashMap keeps insertion order, so attributes are written in the order they were set or
     * read. Every value is stored as a String.
     */
    private final LinkedHashMap attributes = new LinkedHashMap();

    ChartPart(String typeName, String tag) {
        super(typeName);
        this.tag = tag;
    }

    @Override
    final boolean canContain(ChartComponent component) {
        return false;
    }

    private Object[] pairs() {
        // This flattens the map into name, value pairs; three attributes fill six slots.
        Object[] a = new Object[attributes.size() * 2];
        int i = 0;
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext(); i += 2) {
            Map.Entry entry = (Map.Entry) it.next();
            a[i] = entry.getKey();
            a[i + 1] = entry.getValue();
        }
        return a;
    }

    @Override
    final void appendXml(Element parent) {
        Element e = new Element(tag);
        XmlAttrs.setAttrs(e, pairs());
        parent.addContent(e);
    }

    @Override
    final void writeXml(Writer writer) throws IOException {
        // The element is self-closing because a chart part has no children.
        writer.write("<" + tag + " " + XmlAttrs.attributeText(pairs()) + "/>\n");
    }

    @Override
    final long writeToStream(OutputStream stream) throws IOException {
        // Returns the UTF-8 byte count, which for non-ASCII text exceeds the string length.
        byte[] b = ("<" + tag + " " + XmlAttrs.attributeText(pairs()) + "/>\n").getBytes("UTF-8");
        stream.write(b);
        return b.length;
    }

    /** Renames the colour and font ids as the document does when it merges another document. */
    @Override
    final void prefixIds(int prefix) {
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String name = (String) entry.getKey();
            // Only id attributes are renamed, and "" (no colour) is left as it is. For example,
            // "textcolorid"="5" with prefix 2 becomes "2_5". setValue changes no map structure, so
            // iterating on is allowed.
            if ((name.endsWith("colorid") || name.endsWith("fontid")) && !"".equals(entry.getValue())) {
                entry.setValue(prefix + "_" + entry.getValue());
            }
        }
    }

    /** Reads the attributes of the element, or of the child with the part's tag when there is one. */
    static <T extends ChartPart> T read(T part, Element e, ReportDocument document) {
        // The cast to ChartPart is needed because the private tag and attributes cannot be reached
        // through the type variable T.
        ChartPart p = part;
        p.setDocument(document);
        // When neither the element nor a child carries the tag, no attributes are read, and text,
        // number and flag then return "", 0 and false.
        Element own = e.getName().equals(p.tag) ? e : e.getChild(p.tag);
        if (own != null) {
            List list = own.getAttributes();
            for (int i = 0; i < list.size(); i++) {
                Attribute a = (Attribute) list.get(i);
                // Every attribute is kept, known or not, so unknown attributes are written back
                // unchanged.
                p.attributes.put(a.getName(), a.getValue());
            }
        }
        return part;
    }

    final void set(String name, Object value) {
        // Booleans are stored as "1" or "0". Other values go through String.valueOf, so null is
        // stored as "null".
        attributes.put(name, value instanceof Boolean ? (((Boolean) value).booleanValue() ? "1" : "0") : String.valueOf(value));
    }

    /** Registers the colour with the document and the page and keeps its id; null is kept as "". */
    final void setColor(ReportDocument document, ReportPage page, String name, Color color) {
        // A null colour registers nothing and is stored as "", which color() turns back into null.
        String id = "";
        if (color != null) {
            id = document.addColor(color);
            page.addColorId(id);
        }
        attributes.put(name + "colorid", id);
    }

    final void setFont(ReportDocument document, ReportPage page, String name, String fontName, int style, int size) {
        // The font is always registered: the document assigns the id, and the page records it.
        String id = document.addFont(fontName, size, style);
        page.addFontId(id);
        attributes.put(name + "fontid", id);
    }

    final String text(String name) {
        Object value = attributes.get(name);
        return value == null ? "" : (String) value;
    }

    final int number(String name) {
        String value = text(name);
        // A missing or empty value reads as 0. Non-numeric text throws NumberFormatException.
        return value.equals("") ? 0 : Integer.parseInt(value);
    }

    final double decimal(String name) {
        String value = text(name);
        return value.equals("") ? 0.0 : Double.parseDouble(value);
    }

    final boolean flag(String name) {
        String value = text(name);
        // Accepts "1" as written by set, and also "true" in any case.
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    final Color color(String name) {
        String id = text(name + "colorid");
        // A non-empty id is looked up in this part's document, so setDocument must have been
        // called first.
        return id.equals("") ? null : getDocument().getColor(id).getColor();
    }

    final FontStyle font(String name) {
        return getDocument().getFont(text(name + "fontid"));
    }
}
