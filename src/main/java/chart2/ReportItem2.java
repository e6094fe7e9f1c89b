package chart2;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Base of the items of a page (text, barcode, image, line, rectangle, ellipse, DRM mark): their
 * place and size, background and foreground colour ids, flags and source. An item is written as
 * an Item element (ChartItem inside a chart component) carrying these attributes, with one child
 * element for the kind of item.
 */
public abstract class ReportItem2 extends ChartComponent {

    private String id = "";
    private String name = "";
    private int x;
    private int y;
    private int width;
    private int height;
    private String bgColorId = "";
    private String colorId = "";
    private boolean lock;
    private boolean print;
    /**
     * Visible starts true, and readAttributes keeps it true when the attribute is absent; lock and
     * print read as false then.
     */
    private boolean visible = true;
    private String type = "";
    private String text = "";
    private String formula = "";

    ReportItem2(String typeName) {
        super(typeName);
    }

    ReportItem2(String typeName, String id, String name, int x, int y, int width, int height, String bgColorId,
            String colorId, boolean lock, boolean print, boolean visible, String type, String text, String formula) {
        super(typeName);
        this.id = id;
        this.name = name;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.bgColorId = bgColorId;
        this.colorId = colorId;
        this.lock = lock;
        this.print = print;
        this.visible = visible;
        this.type = type;
        this.text = text;
        this.formula = formula;
    }

    @Override
    boolean canContain(ChartComponent component) {
        // Items are leaves and never hold other components.
        return false;
    }

    /** Sets the item attributes on the given Item element; subclasses add their own child. */
    @Override
    void appendXml(Element item) {
        // Here the element is the Item itself; LineItem and SimpleItem override this and treat it
        // as the parent of a new Item.
        setAttributes(item);
    }

    private void setAttributes(Element item) {
        XmlAttrs.setAttrs(item, attributes());
    }

    /** Writes the item as an Item element, or as a ChartItem inside a chart component. */
    abstract void writeXml(Writer writer, boolean inChartComponent) throws IOException;

    abstract long writeToStream(OutputStream stream, boolean inChartComponent) throws IOException;

    private Object[] attributes() {
        // The names must match those readAttributes reads; booleans go out as "1" and "0".
        return new Object[] { "id", id, "name", name, "x", x, "y", y, "width", width, "height", height, "bgcolorid",
                bgColorId, "colorid", colorId, "lock", lock ? "1" : "0", "print", print ? "1" : "0", "visible",
                visible ? "1" : "0", "type", type, "text", text, "formula", formula };
    }

    /** Writes the item attributes, each followed by a space. */
    final void writeAttributes(Writer writer) throws IOException {
        writer.write(attributeText());
    }

    final int writeAttributeBytes(OutputStream stream) throws IOException {
        // Returns the number of UTF-8 bytes written.
        byte[] b = attributeText().getBytes("UTF-8");
        stream.write(b);
        return b.length;
    }

    private String attributeText() {
        return XmlAttrs.attributeText(attributes());
    }

    /**
     * Appends an Item element with the item attributes and one child of the given tag with the
     * name/value pairs as attributes (the shapes and DRM marks).
     */
    final void appendItem(Element parent, String tag, Object[] attributes) {
        Element item = new Element("Item");
        parent.addContent(item);
        setAttributes(item);
        Element child = new Element(tag);
        XmlAttrs.setAttrs(child, attributes);
        item.addContent(child);
    }

    /** The same Item element as appendItem, as XML text. */
    final String itemText(boolean inChartComponent, String tag, Object[] attributes) {
        String element = inChartComponent ? "ChartItem" : "Item";
        // The attribute texts end with a space, giving e.g. <Item id="" ... formula="" >, a
        // newline, <Line direction="0" ... />, and </Item>.
        return "<" + element + " " + attributeText() + ">\n<" + tag + " " + XmlAttrs.attributeText(attributes)
                + "/>\n</" + element + ">\n";
    }

    /** Renames the colour ids as the document does when it merges another document. */
    @Override
    void prefixIds(int prefix) {
        // Empty colour ids stay empty so that no colour is referenced; prefix 3 turns "c1" into
        // "3_c1".
        if (!bgColorId.equals("")) {
            bgColorId = prefix + "_" + bgColorId;
        }
        if (!colorId.equals("")) {
            colorId = prefix + "_" + colorId;
        }
    }

    static void readAttributes(ReportItem2 item, Element e) {
        item.id = XmlAttrs.getAttr(e, "id");
        item.name = XmlAttrs.getAttr(e, "name");
        item.x = XmlAttrs.getIntAttr(e, "x");
        item.y = XmlAttrs.getIntAttr(e, "y");
        item.width = XmlAttrs.getIntAttr(e, "width");
        item.height = XmlAttrs.getIntAttr(e, "height");
        item.bgColorId = XmlAttrs.getAttr(e, "bgcolorid");
        item.colorId = XmlAttrs.getAttr(e, "colorid");
        item.lock = XmlAttrs.getBoolAttr(e, "lock");
        item.print = XmlAttrs.getBoolAttr(e, "print");
        // Read with a default of true so an item without the attribute stays visible.
        item.visible = XmlAttrs.getAttr(e, "visible", true);
        item.type = XmlAttrs.getAttr(e, "type");
        item.text = XmlAttrs.getAttr(e, "text");
        item.formula = XmlAttrs.getAttr(e, "formula");
    }

    /** Reads an Item (or ChartItem) element as the item its child element names. */
    static ReportItem2 fromXml(Element e, ReportDocument document) {
        // The first matching child decides, checked in this order; an Item with none of the four
        // is read as a shape.
        if (e.getChild("Text") != null) {
            return TextItem2.parse(e, document);
        }
        if (e.getChild("Barcode") != null) {
            return BarcodeItem.readItem(e, document);
        }
        if (e.getChild("Image") != null) {
            return ImageItem.fromXml(e, document);
        }
        if (e.getChild("Drm") != null) {
            return SimpleItem.fromXml(e, document);
        }
        return LineItem.fromXml(e, document);
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final String getBgColorId() {
        return bgColorId;
    }

    public final String getColorId() {
        return colorId;
    }

    /** The kind of report component the item was made from ("COMP1" marks one drawn without its own box). */
    public final String getType() {
        return type;
    }

    /** An item with no background colour lets what is under it show through. */
    public boolean isTransparent() {
        // Shapes override this with their own transparent flag.
        return bgColorId.equals("");
    }

    /** Page items sit at their own place on the page, never in the text flow. */
    public boolean isInline() {
        // Shapes override this with their own inline flag.
        return false;
    }

    /** Whether the item's text goes into the page's voice code; only text items have one. */
    public boolean isVoiceTarget() {
        return false;
    }

    /** The font id of the text read into the voice code. */
    public String getVoiceFontId() {
        return "";
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
}
