package chart2;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Base of the drawn shapes of a page (line, rectangle, ellipse): the id of the line they are
 * drawn with, whether the line lies inside the bounds, and whether the inside is left unfilled.
 */
public abstract class LineItem extends ReportItem2 {

    private String lineId = "";
    private boolean inline;
    private boolean transparent;
    /** The merge prefix the item's ids were renamed with. */
    private int prefixIndex;

    LineItem(String typeName) {
        super(typeName);
    }

    LineItem(String typeName, String name, int x, int y, int width, int height, String bgColorId, String lineId,
            boolean inline, boolean transparent) {
        super(typeName, "", name, x, y, width, height, bgColorId, "", false, true, true, "", "", "");
        this.lineId = lineId;
        this.inline = inline;
        this.transparent = transparent;
    }

    /** The child element tag of the shape. */
    abstract String getTag();

    /** The shape's own attributes as name/value pairs. */
    abstract Object[] getShapeAttributes();

    abstract void readShape(Element shape);

    private Object[] attributes() {
        Object[] own = getShapeAttributes();
        // Six slots hold the three shared pairs, then come the shape's own: a rectangle's four
        // entries give an array of ten.
        Object[] all = new Object[own.length + 6];
        all[0] = "lineid";
        all[1] = lineId;
        all[2] = "inline";
        all[3] = inline ? "1" : "0";
        all[4] = "transparent";
        all[5] = transparent ? "1" : "0";
        System.arraycopy(own, 0, all, 6, own.length);
        return all;
    }

    @Override
    final void appendXml(Element parent) {
        appendItem(parent, getTag(), attributes());
    }

    @Override
    final void writeXml(Writer writer, boolean inChartComponent) throws IOException {
        writer.write(itemText(inChartComponent, getTag(), attributes()));
    }

    @Override
    final long writeToStream(OutputStream stream, boolean inChartComponent) throws IOException {
        // Returns the number of UTF-8 bytes written, which exceeds the character count for
        // non-ASCII text.
        byte[] b = itemText(inChartComponent, getTag(), attributes()).getBytes("UTF-8");
        stream.write(b);
        return b.length;
    }

    @Override
    final void prefixIds(int prefix) {
        super.prefixIds(prefix);
        // The line id is prefixed even when empty, unlike the colour ids: prefix 3 turns "" into
        // "3_" and "l1" into "3_l1".
        lineId = prefix + "_" + lineId;
    }

    /** Reads an Item element whose child is a Line, Rectangle or Ellipse. */
    static LineItem fromXml(Element e, ReportDocument document) {
        LineItem item;
        Element shape;
        // Rectangle is checked before Ellipse; anything else is read as a Line.
        if ((shape = e.getChild("Rectangle")) != null) {
            item = new RectangleItem();
        } else if ((shape = e.getChild("Ellipse")) != null) {
            item = new EllipseItem();
        } else {
            shape = e.getChild("Line");
            item = new LineShapeItem();
        }
        item.setDocument(document);
        // The shared Item attributes come from the Item element, the line attributes from its
        // shape child.
        readAttributes(item, e);
        item.lineId = XmlAttrs.getAttr(shape, "lineid");
        item.inline = XmlAttrs.getBoolAttr(shape, "inline");
        item.transparent = XmlAttrs.getBoolAttr(shape, "transparent");
        item.readShape(shape);
        return item;
    }

    public final String getLineId() {
        return lineId;
    }

    public final boolean isInline() {
        return inline;
    }

    public final boolean isTransparent() {
        return transparent;
    }

    final void setPrefixIndex(int prefixIndex) {
        this.prefixIndex = prefixIndex;
    }
}
