/*
 * Holds the document's page size, margins, header, footer and title, and writes them as one
 * Pagesetup element in three forms: a JDOM child of a parent element, a line of text through a
 * Writer, or UTF-8 bytes on a stream. All three take their attributes from one name/value array,
 * so the names and their order always match. fromXml reads the same names back, and the setters
 * let the values change between reading and writing.
 */
package chart2;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * The document's page setup, written as one Pagesetup element inside Doc: page size, margins,
 * header text (the paper size name), footer text (the orientation) and title.
 */
public class PageSetup {

    private int width;
    private int height;
    private int marginTop;
    private int marginBottom;
    private int marginLeft;
    private int marginRight;
    private String headerText = "";
    private String footerText = "";
    private String title = "";

    /**
     * Names and values alternate in the order they are written; the ints become text through
     * String.valueOf when set, or are escaped as text.
     */
    private Object[] attributes() {
        return new Object[] { "width", width, "height", height, "margintop", marginTop, "marginbottom", marginBottom,
                "marginleft", marginLeft, "marginright", marginRight, "headertext", headerText, "footertext",
                footerText, "title", title };
    }

    final void writeXml(Element parent) {
        Element e = new Element("Pagesetup");
        XmlAttrs.setAttrs(e, attributes());
        parent.addContent(e);
    }

    final void writeText(Writer writer) throws IOException {
        // The attribute text ends with a space, so the element comes out as <Pagesetup width="…" …
        // /> followed by a newline.
        writer.write("<Pagesetup " + XmlAttrs.attributeText(attributes()) + "/>\n");
    }

    /**
     * Renders the text form into memory first so that the number of bytes written can be returned;
     * a title with non-ASCII characters gives more bytes than characters.
     */
    final int writeBytes(OutputStream stream) throws IOException {
        java.io.StringWriter text = new java.io.StringWriter();
        writeText(text);
        byte[] b = text.toString().getBytes("UTF-8");
        stream.write(b);
        return b.length;
    }

    /** Reads the Pagesetup child of the Doc element; without one the setup stays empty. */
    static PageSetup fromXml(Element docElement, ReportDocument document) {
        PageSetup ps = new PageSetup();
        // An element that is present but lacks some attributes also loads, with the missing ones
        // read as 0 or ""; a non-numeric size or margin throws from Integer.parseInt.
        Element e = docElement.getChild("Pagesetup");
        if (e != null) {
            ps.width = XmlAttrs.getIntAttr(e, "width");
            ps.height = XmlAttrs.getIntAttr(e, "height");
            ps.marginTop = XmlAttrs.getIntAttr(e, "margintop");
            ps.marginBottom = XmlAttrs.getIntAttr(e, "marginbottom");
            ps.marginLeft = XmlAttrs.getIntAttr(e, "marginleft");
            ps.marginRight = XmlAttrs.getIntAttr(e, "marginright");
            ps.headerText = XmlAttrs.getAttr(e, "headertext");
            ps.footerText = XmlAttrs.getAttr(e, "footertext");
            ps.title = XmlAttrs.getAttr(e, "title");
        }
        return ps;
    }

    public final int getWidth() {
        return width;
    }

    /**
     * The setters store values as given, with no range check, so negative sizes or margins are
     * written out unchanged.
     */
    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getMarginTop() {
        return marginTop;
    }

    public final void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public final int getMarginBottom() {
        return marginBottom;
    }

    public final void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public final int getMarginLeft() {
        return marginLeft;
    }

    public final void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public final int getMarginRight() {
        return marginRight;
    }

    public final void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public final String getHeaderText() {
        return headerText;
    }

    public final void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public final String getFooterText() {
        return footerText;
    }

    public final void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }
}
