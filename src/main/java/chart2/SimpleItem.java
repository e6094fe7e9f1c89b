/*
 * A DRM mark item: it keeps a mark type, code and key and writes them as a Drm child under the
 * common item attributes. The item can be appended to a JDOM parent, written as text on a Writer,
 * or written as UTF-8 bytes on a stream; fromXml reads the values back from that child.
 */
package chart2;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/** A DRM mark of a page: the kind of mark, the code it shows and its key. */
public final class SimpleItem extends ReportItem2 {

    private int drmType;
    private String drmCode = "";
    private String drmKey = "";

    SimpleItem() {
        super("UbiDrmItem");
    }

    public SimpleItem(String name, int x, int y, int width, int height, int drmType, String drmCode, String drmKey) {
        // The item has no id, colours, type, text or formula, and print and visible are both on.
        super("UbiDrmItem", "", name, x, y, width, height, "", "", false, true, true, "", "", "");
        this.drmType = drmType;
        this.drmCode = drmCode;
        this.drmKey = drmKey;
    }

    private Object[] attributes() {
        return new Object[] { "drmtype", drmType, "drmcode", drmCode, "drmkey", drmKey };
    }

    @Override
    void appendXml(Element parent) {
        appendItem(parent, "Drm", attributes());
    }

    @Override
    void writeXml(Writer writer, boolean inChartComponent) throws IOException {
        writer.write(itemText(inChartComponent, "Drm", attributes()));
    }

    @Override
    long writeToStream(OutputStream stream, boolean inChartComponent) throws IOException {
        // Returns the byte count, which can exceed the character count when a code or key holds
        // non-ASCII characters.
        byte[] b = itemText(inChartComponent, "Drm", attributes()).getBytes("UTF-8");
        stream.write(b);
        return b.length;
    }

    static SimpleItem fromXml(Element e, ReportDocument document) {
        SimpleItem item = new SimpleItem();
        item.setDocument(document);
        readAttributes(item, e);
        // ReportItem2.fromXml sends an element here only when it has a Drm child, so getChild
        // finds one for the reads below.
        Element drm = e.getChild("Drm");
        item.drmType = XmlAttrs.getIntAttr(drm, "drmtype");
        item.drmCode = XmlAttrs.getAttr(drm, "drmcode");
        item.drmKey = XmlAttrs.getAttr(drm, "drmkey");
        return item;
    }

    public int getDrmType() {
        return drmType;
    }

    public String getDrmCode() {
        return drmCode;
    }

    public String getDrmKey() {
        return drmKey;
    }
}
