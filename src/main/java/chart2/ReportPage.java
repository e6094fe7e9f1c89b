/*
 * Represents one page of a report document: its geometry, its master flag and title, the items and
 * chart components placed on it, and five ordered, duplicate-free lists of resource ids (fonts,
 * lines, colours, borders, objects) that its content refers to. The add methods register an item's
 * resources before storing the item, and registration cascades: a border adds the lines of its
 * sides, and a line adds its colour. appendXml, writeXml and writeToStream emit the same layout:
 * attributes, then the id lists, then items, then chart components. fromXml reads that layout
 * back, and prefixIds renames every id on the page and in its content.
 */
package chart2;

import org.jdom.Element;
import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.StringUtil;
import log.ExportTarget;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Resource ids are kept in raw ArrayLists; the String casts in the writers and in prefixIds rely
 * on only ids being added to them.
 */
public class ReportPage extends ChartComponent implements ExportTarget {
    private boolean masterFlag = false;
    private String masterTitle = "";
    private int width = 0;
    private int height = 0;
    /**
     * Size of the printable area. When taken from the document it is the page size minus the
     * margins; for example, a page 600 wide with left margin 50 and right margin 40 gives 510.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Offset of the printable area; when no width is stored, fromXml sets x from the left margin
     * and yPos from the top margin.
     */
    private int x = 0;
    private int yPos = 0;
    private String pageSize = "";
    private String orientation = "";
    private int pageNumber;
    /**
     * Each id list keeps insertion order and, through the add methods, holds each id once; fromXml
     * fills the lists without that check.
     */
    private ArrayList fontIds;
    private ArrayList lineIds;
    private ArrayList colorIds;
    private ArrayList borderIds;
    private ArrayList objectIds;
    /**
     * Holds ReportItem2 objects; the writers and prefixIds cast every element to ReportItem2.
     */
    private ComponentList items;
    /**
     * Holds ChartComponent2 objects, which are cast the same way.
     */
    private ComponentList chartComponents;

    ReportPage(ReportDocument document) {
        // A page built this way starts as page 0; fromXml then overwrites the number from pagenum.
        this(document, 0);
    }

    ReportPage(ReportDocument document, int pageNumber) {
        super("UbiPage");
        this.pageNumber = pageNumber;
        this.setDocument(document);
        this.fontIds = new ArrayList();
        this.lineIds = new ArrayList();
        this.colorIds = new ArrayList();
        this.borderIds = new ArrayList();
        this.objectIds = new ArrayList();
        this.items = new ComponentList();
        this.chartComponents = new ComponentList();
    }

    @Override
    final boolean canContain(ChartComponent component) {
        // Pages accept no children through canContain; content goes in through the add methods
        // instead.
        return false;
    }

    @Override
    final void appendXml(Element parent) {
        Element page = new Element("Page");
        parent.addContent(page);
        XmlAttrs.setAttr(page, "pagenum", this.pageNumber);
        XmlAttrs.setAttr(page, "masterflag", this.masterFlag);
        XmlAttrs.setAttr(page, "mastertitle", this.masterTitle);
        XmlAttrs.setAttr(page, "width", this.width);
        XmlAttrs.setAttr(page, "height", this.height);
        XmlAttrs.setAttr(page, "iwidth", this.imageWidth);
        XmlAttrs.setAttr(page, "iheight", this.imageHeight);
        XmlAttrs.setAttr(page, "x", this.x);
        XmlAttrs.setAttr(page, "y", this.yPos);
        XmlAttrs.setAttr(page, "pagesize", this.pageSize);
        XmlAttrs.setAttr(page, "orientation", this.orientation);

        int index;
        Element child;
        // Each id becomes its own child element, one per list entry and in list order, so fromXml
        // can rebuild the lists by element name.
        for(index = 0; index < this.fontIds.size(); ++index) {
            child = new Element("Fontid");
            page.addContent(child);
            child.setText((String)this.fontIds.get(index));
        }

        for(index = 0; index < this.lineIds.size(); ++index) {
            child = new Element("Lineid");
            page.addContent(child);
            child.setText((String)this.lineIds.get(index));
        }

        for(index = 0; index < this.colorIds.size(); ++index) {
            child = new Element("Colorid");
            page.addContent(child);
            child.setText((String)this.colorIds.get(index));
        }

        for(index = 0; index < this.borderIds.size(); ++index) {
            child = new Element("Borderid");
            page.addContent(child);
            child.setText((String)this.borderIds.get(index));
        }

        for(index = 0; index < this.objectIds.size(); ++index) {
            child = new Element("Objectid");
            page.addContent(child);
            child.setText((String)this.objectIds.get(index));
        }

        for(index = 0; index < this.items.size(); ++index) {
            ((ReportItem2)this.items.get(index)).appendXml(page);
        }

        for(index = 0; index < this.chartComponents.size(); ++index) {
            ((ChartComponent2)this.chartComponents.get(index)).appendXml(page);
        }

    }

    @Override
    final void writeXml(Writer writer) throws IOException {
        writer.write("<Page ");
        writer.write("pagenum=\"" + this.pageNumber + "\" ");
        // The master flag is written as 1 or 0, not as true or false.
        writer.write("masterflag=\"" + (this.masterFlag ? "1" : "0") + "\" ");
        writer.write("mastertitle=\"" + this.masterTitle + "\" ");
        writer.write("width=\"" + this.width + "\" ");
        writer.write("height=\"" + this.height + "\" ");
        writer.write("iwidth=\"" + this.imageWidth + "\" ");
        writer.write("iheight=\"" + this.imageHeight + "\" ");
        writer.write("x=\"" + this.x + "\" ");
        writer.write("y=\"" + this.yPos + "\" ");
        writer.write("pagesize=\"" + this.pageSize + "\" ");
        writer.write("orientation=\"" + this.orientation + "\">\n");

        int index;
        for(index = 0; index < this.fontIds.size(); ++index) {
            writer.write("<" + "Fontid" + ">" + (String)this.fontIds.get(index) + "</" + "Fontid" + ">\n");
        }

        for(index = 0; index < this.lineIds.size(); ++index) {
            writer.write("<" + "Lineid" + ">" + (String)this.lineIds.get(index) + "</" + "Lineid" + ">\n");
        }

        for(index = 0; index < this.colorIds.size(); ++index) {
            writer.write("<" + "Colorid" + ">" + (String)this.colorIds.get(index) + "</" + "Colorid" + ">\n");
        }

        for(index = 0; index < this.borderIds.size(); ++index) {
            writer.write("<" + "Borderid" + ">" + (String)this.borderIds.get(index) + "</" + "Borderid" + ">\n");
        }

        for(index = 0; index < this.objectIds.size(); ++index) {
            writer.write("<" + "Objectid" + ">" + (String)this.objectIds.get(index) + "</" + "Objectid" + ">\n");
        }

        for(index = 0; index < this.items.size(); ++index) {
            ReportItem2 item = (ReportItem2)this.items.get(index);
            // text items may carry a total page placeholder that is resolved on output
            if(item.getTypeName().equals("UbiTextItem")) {
                // The replacement is stored back into the item with setContent, so the placeholder
                // is gone after the first write. For example, "Page 3 of ^totalpage^" in a 12-page
                // document becomes "Page 3 of 12" for this write and every later one. Only
                // writeXml performs this replacement; appendXml and writeToStream do not.
                TextItem2 textItem = (TextItem2)item;
                String content = textItem.getContent();
                if(content.indexOf("^totalpage^") >= 0) {
                    content = StringUtil.replace(content, "^totalpage^", "" + this.getDocument().getPageCount());
                    textItem.setContent(content);
                }
            }

            item.writeXml(writer, false);
        }

        for(index = 0; index < this.chartComponents.size(); ++index) {
            ((ChartComponent2)this.chartComponents.get(index)).writeXml(writer);
        }

        writer.write("</Page>\n");
    }

    @Override
    final long writeToStream(OutputStream stream) throws IOException {
        long length = 0L;
        // The page header and all id lists are gathered in one buffer and written in one call.
        // Items and chart components then write themselves, and their returned byte counts are
        // added, so the result is the total number of bytes written for the page.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<Page ");
        buffer.append("pagenum=\"" + this.pageNumber + "\" ");
        buffer.append("masterflag=\"" + (this.masterFlag ? "1" : "0") + "\" ");
        buffer.append("mastertitle=\"" + this.masterTitle + "\" ");
        buffer.append("width=\"" + this.width + "\" ");
        buffer.append("height=\"" + this.height + "\" ");
        buffer.append("iwidth=\"" + this.imageWidth + "\" ");
        buffer.append("iheight=\"" + this.imageHeight + "\" ");
        buffer.append("x=\"" + this.x + "\" ");
        buffer.append("y=\"" + this.yPos + "\" ");
        buffer.append("pagesize=\"" + this.pageSize + "\" ");
        buffer.append("orientation=\"" + this.orientation + "\">\n");

        int index;
        for(index = 0; index < this.fontIds.size(); ++index) {
            buffer.append("<" + "Fontid" + ">" + (String)this.fontIds.get(index) + "</" + "Fontid" + ">\n");
        }

        for(index = 0; index < this.lineIds.size(); ++index) {
            buffer.append("<" + "Lineid" + ">" + (String)this.lineIds.get(index) + "</" + "Lineid" + ">\n");
        }

        for(index = 0; index < this.colorIds.size(); ++index) {
            buffer.append("<" + "Colorid" + ">" + (String)this.colorIds.get(index) + "</" + "Colorid" + ">\n");
        }

        for(index = 0; index < this.borderIds.size(); ++index) {
            buffer.append("<" + "Borderid" + ">" + (String)this.borderIds.get(index) + "</" + "Borderid" + ">\n");
        }

        for(index = 0; index < this.objectIds.size(); ++index) {
            buffer.append("<" + "Objectid" + ">" + (String)this.objectIds.get(index) + "</" + "Objectid" + ">\n");
        }

        // Counting the bytes of the UTF-8 encoding, not characters, keeps the total equal to what
        // reached the stream.
        byte[] bytes = buffer.toString().getBytes("UTF-8");
        stream.write(bytes);
        length += (long)bytes.length;
        ReportItem2 item = null;

        for(index = 0; index < this.items.size(); ++index) {
            item = (ReportItem2)this.items.get(index);
            length += item.writeToStream(stream, false);
        }

        for(index = 0; index < this.chartComponents.size(); ++index) {
            length += ((ChartComponent2)this.chartComponents.get(index)).writeToStream(stream);
        }

        bytes = "</Page>\n".getBytes("UTF-8");
        stream.write(bytes);
        length += (long)bytes.length;
        return length;
    }

    // prefixes all referenced resource ids with the given index
    final void prefixIds(int prefix) {
        int index;
        String id;
        // Example: with prefix 4, colour id c2 becomes 4_c2 in colorIds. The same prefix is then
        // passed to every item and chart component, so their references match the renamed page
        // lists.
        for(index = 0; index < this.fontIds.size(); ++index) {
            id = (String)this.fontIds.get(index);
            id = prefix + "_" + id;
            this.fontIds.set(index, id);
        }

        for(index = 0; index < this.lineIds.size(); ++index) {
            id = (String)this.lineIds.get(index);
            id = prefix + "_" + id;
            this.lineIds.set(index, id);
        }

        for(index = 0; index < this.colorIds.size(); ++index) {
            id = (String)this.colorIds.get(index);
            id = prefix + "_" + id;
            this.colorIds.set(index, id);
        }

        for(index = 0; index < this.borderIds.size(); ++index) {
            id = (String)this.borderIds.get(index);
            id = prefix + "_" + id;
            this.borderIds.set(index, id);
        }

        for(index = 0; index < this.objectIds.size(); ++index) {
            id = (String)this.objectIds.get(index);
            id = prefix + "_" + id;
            this.objectIds.set(index, id);
        }

        for(index = 0; index < this.items.size(); ++index) {
            ReportItem2 item = (ReportItem2)this.items.get(index);
            // Only these three item classes also receive the prefix through setPrefixIndex. They
            // are cast to LineItem, so each of them must be a LineItem.
            if(item instanceof LineShapeItem || item instanceof RectangleItem || item instanceof EllipseItem) {
                LineItem lineItem = (LineItem)item;
                lineItem.setPrefixIndex(prefix);
            }

            // Each item is attached to this page's document before its own prefixIds runs.
            item.setDocument(this.getDocument());
            item.prefixIds(prefix);
        }

        for(index = 0; index < this.chartComponents.size(); ++index) {
            ((ChartComponent2)this.chartComponents.get(index)).prefixIds(prefix);
        }

    }

    static final ReportPage fromXml(Element element, ReportDocument document) {
        // The page is created as page 0, and its number is then read from pagenum.
        ReportPage page = new ReportPage(document);
        page.pageNumber = XmlAttrs.getIntAttr(element, "pagenum");
        page.masterFlag = XmlAttrs.getBoolAttr(element, "masterflag");
        page.masterTitle = XmlAttrs.getAttr(element, "mastertitle");
        Object unused = null;
        // without a stored width the page geometry is taken from the document
        if(StrUtil.isEmpty(element.getAttributeValue("width"))) {
            page.width = document.getPageWidth();
            page.height = document.getPageHeight();
            page.imageWidth = document.getPageWidth() - document.getMarginLeft() - document.getMarginRight();
            page.imageHeight = document.getPageHeight() - document.getMarginTop() - document.getMarginBottom();
            page.x = document.getMarginLeft();
            page.yPos = document.getMarginTop();
            page.pageSize = document.getHeaderText();
            page.orientation = document.getFooterText();
        } else {
            page.width = XmlAttrs.getIntAttr(element, "width");
            page.height = XmlAttrs.getIntAttr(element, "height");
            page.imageWidth = XmlAttrs.getIntAttr(element, "iwidth");
            page.imageHeight = XmlAttrs.getIntAttr(element, "iheight");
            page.x = XmlAttrs.getIntAttr(element, "x");
            page.yPos = XmlAttrs.getIntAttr(element, "y");
            page.pageSize = XmlAttrs.getAttr(element, "pagesize");
            page.orientation = XmlAttrs.getAttr(element, "orientation");
        }

        int index = 0;
        Element child = null;
        // Ids are appended in document order straight into the lists, bypassing the add methods,
        // so no deduplication or cascading registration happens here.
        List children = element.getChildren("Fontid");

        for(index = 0; index < children.size(); ++index) {
            child = (Element)children.get(index);
            page.fontIds.add(child.getText());
        }

        children = element.getChildren("Lineid");

        for(index = 0; index < children.size(); ++index) {
            child = (Element)children.get(index);
            page.lineIds.add(child.getText());
        }

        children = element.getChildren("Colorid");

        for(index = 0; index < children.size(); ++index) {
            child = (Element)children.get(index);
            page.colorIds.add(child.getText());
        }

        children = element.getChildren("Borderid");

        for(index = 0; index < children.size(); ++index) {
            child = (Element)children.get(index);
            page.borderIds.add(child.getText());
        }

        children = element.getChildren("Objectid");

        for(index = 0; index < children.size(); ++index) {
            child = (Element)children.get(index);
            page.objectIds.add(child.getText());
        }

        children = element.getChildren("Item");

        // Each Item element becomes a ReportItem2 and each Chartcomponent element a
        // ChartComponent2; children with names not read in this method are ignored.
        for(index = 0; index < children.size(); ++index) {
            child = (Element)children.get(index);
            page.items.add(ReportItem2.fromXml(child, document));
        }

        children = element.getChildren("Chartcomponent");

        for(index = 0; index < children.size(); ++index) {
            child = (Element)children.get(index);
            page.chartComponents.add(ChartComponent2.fromXml(child, document));
        }

        return page;
    }

    final void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public final int getPageNumber() {
        return this.pageNumber;
    }

    final void setMasterFlag(boolean masterFlag) {
        this.masterFlag = masterFlag;
    }

    public final boolean isMasterFlag() {
        return this.masterFlag;
    }

    final void setMasterTitle(String masterTitle) {
        this.masterTitle = masterTitle;
    }

    public final String getMasterTitle() {
        return this.masterTitle;
    }

    public final ComponentList getItems() {
        // Returns the page's own list, not a copy, so changes made through it change the page.
        return this.items;
    }

    public final ComponentList getChartComponents() {
        return this.chartComponents;
    }

    /**
     * Registers every resource the item uses before storing it: its font, its foreground and
     * background colours and its border.
     */
    public final void addTextItem(TextItem2 item) {
        this.addFontId(item.getFontId());
        this.addColorId(item.getColorId());
        this.addColorId(item.getBgColorId());
        this.addBorderId(item.getBorder());
        this.items.add(item);
    }

    public final void addLineItem(LineItem item) {
        // addLineId also registers the line's colour; the item's own colour id is added only when
        // it is not empty.
        this.addLineId(item.getLineId());
        if(!item.getColorId().equals("")) {
            this.addColorId(item.getColorId());
        }

        this.items.add(item);
    }

    public final void addObjectItem(ImageItem item) {
        // The image is recorded as an object id. Its border, together with the border's lines and
        // their colours, goes through addBorderId.
        this.addObjectId(item.getImageId());
        this.addBorderId(item.getBorderId());
        this.items.add(item);
    }

    /**
     * Registers its resources the same way as addTextItem.
     */
    public final void addBoxItem(BarcodeItem item) {
        this.addFontId(item.getFontId());
        this.addColorId(item.getColorId());
        this.addColorId(item.getBgColorId());
        this.addBorderId(item.getBorderId());
        this.items.add(item);
    }

    public final void addSimpleItem(SimpleItem item) {
        // No resource ids are registered for simple items; only the item is stored.
        this.items.add(item);
    }

    public final void addChartComponent(ChartComponent2 component) {
        // Chart components are stored without registering any resources; their resources are
        // registered separately, as CategoryLabel.fromStyle does.
        this.chartComponents.add(component);
    }

    public final void addFontId(String id) {
        // The linear scan keeps the first occurrence and the insertion order; id must not be null,
        // because equals is called on it.
        for(int index = 0; index < this.fontIds.size(); ++index) {
            if(id.equals(this.fontIds.get(index))) {
                return;
            }
        }

        this.fontIds.add(id);
    }

    public final void addLineId(String id) {
        // The colour is registered before the duplicate check, so a repeated line id still passes
        // its colour to addColorId, which drops it if already known. An id the document does not
        // know as a line is still recorded.
        ChartStyle line = this.getDocument().getLine(id);
        if(line != null) {
            this.addColorId(line.getColorId());
        }

        for(int index = 0; index < this.lineIds.size(); ++index) {
            if(id.equals(this.lineIds.get(index))) {
                return;
            }
        }

        this.lineIds.add(id);
    }

    public final void addBorderId(String id) {
        // Each non-empty side id (left, top, right, bottom and both diagonals) goes through
        // addLineId; for example, a border whose left and top both use L1 adds L1 and its colour
        // once. A border the document cannot find is still recorded, but without any lines.
        BorderObject border = this.getDocument().getBorder(id);
        if(border != null) {
            String lineId = border.getLeft();
            if(!lineId.equals("")) {
                this.addLineId(lineId);
            }

            lineId = border.getTop();
            if(!lineId.equals("")) {
                this.addLineId(lineId);
            }

            lineId = border.getRight();
            if(!lineId.equals("")) {
                this.addLineId(lineId);
            }

            lineId = border.getBottom();
            if(!lineId.equals("")) {
                this.addLineId(lineId);
            }

            lineId = border.getDiagDown();
            if(!lineId.equals("")) {
                this.addLineId(lineId);
            }

            lineId = border.getDiagUp();
            if(!lineId.equals("")) {
                this.addLineId(lineId);
            }
        }

        for(int index = 0; index < this.borderIds.size(); ++index) {
            if(id.equals(this.borderIds.get(index))) {
                return;
            }
        }

        this.borderIds.add(id);
    }

    public final void addColorId(String id) {
        // Uses the same duplicate check as addFontId and is also reached through the cascades from
        // addLineId and the item add methods.
        for(int index = 0; index < this.colorIds.size(); ++index) {
            if(id.equals(this.colorIds.get(index))) {
                return;
            }
        }

        this.colorIds.add(id);
    }

    public final void addObjectId(String id) {
        // Uses the same duplicate check as addFontId.
        for(int index = 0; index < this.objectIds.size(); ++index) {
            if(id.equals(this.objectIds.get(index))) {
                return;
            }
        }

        this.objectIds.add(id);
    }

    final boolean hasFontId(String id) {
        // A membership test with the same linear scan as the add methods; after prefixIds, only
        // the prefixed form of an id matches.
        for(int index = 0; index < this.fontIds.size(); ++index) {
            if(id.equals(this.fontIds.get(index))) {
                return true;
            }
        }

        return false;
    }

    final boolean hasLineId(String id) {
        // Uses the same test as hasFontId, for line ids.
        for(int index = 0; index < this.lineIds.size(); ++index) {
            if(id.equals(this.lineIds.get(index))) {
                return true;
            }
        }

        return false;
    }

    final boolean hasBorderId(String id) {
        for(int index = 0; index < this.borderIds.size(); ++index) {
            if(id.equals(this.borderIds.get(index))) {
                return true;
            }
        }

        return false;
    }

    final boolean hasColorId(String id) {
        for(int index = 0; index < this.colorIds.size(); ++index) {
            if(id.equals(this.colorIds.get(index))) {
                return true;
            }
        }

        return false;
    }

    final boolean hasObjectId(String id) {
        for(int index = 0; index < this.objectIds.size(); ++index) {
            if(id.equals(this.objectIds.get(index))) {
                return true;
            }
        }

        return false;
    }

    public final int getWidth() {
        return this.width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * Together with setImageHeight, sets the printable area, which is written as iwidth and
     * iheight.
     */
    public final void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public final void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public final int getX() {
        return this.x;
    }

    public final void setX(int x) {
        this.x = x;
    }

    public final int getY() {
        // Backed by the yPos field and written as the y attribute.
        return this.yPos;
    }

    public final void setY(int y) {
        this.yPos = y;
    }

    public final void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public final void setOrientation(String orientation) {
        this.orientation = orientation;
    }
}
