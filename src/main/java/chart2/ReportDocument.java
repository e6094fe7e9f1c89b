/*
 * Holds a whole report as a list of pages plus document-wide tables of fonts, lines, colors,
 * borders and images that pages refer to by string id, along with reference key/value strings and
 * a page setup. The add methods reuse the id of an equal entry or make a new id from the table
 * size and the merge count. Pages come from addPage or from fromElement, which rebuilds a document
 * from a JDOM element. The same content can be written as JDOM children, as a UTF-8 byte stream
 * one page at a time, as text to a Writer, or cut down to one page and the styles it uses.
 * mergeDocument and mergeAt move tables and pages from another document into this one, and two
 * static tables filled by fromElement back the placeholder replacement helpers for every instance.
 */
package chart2;

import org.jdom.Element;
import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.StringUtil;
import com.quadebex.viewer.report.preview.UbiViewer;
import report.layout.DataConnector;
import report.section.ParamTable;
import sort.BorderStyle;
import sort.ColumnDefinition;
import sort.DataTable;

import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Refuses children through canContain; its pages live in its own componentList instead of the
 * generic child mechanism.
 */
public class ReportDocument extends ChartComponent {

    /**
     * Passed unchanged, together with sourcePath, to every image writer in the serialisers.
     */
    public boolean fitPage = false;
    public boolean enableNoPage = false;
    /**
     * Written as isconverthtml and read back by fromElement; nothing else in this class changes
     * it.
     */
    private boolean convertHtml = false;
    /**
     * Base path handed to each image writer and set by fromElement; empty by default.
     */
    public String sourcePath = "";
    private String version = "1.0";

    /**
     * Raised by addPage and addPageNamed, reset by mergeDocument and clear, and read from the
     * pagecount attribute in fromElement, so it need not equal the length of componentList.
     */
    private int pageCount = 0;
    private ReportPage currentPage;
    /**
     * Written as 1 or 0 by the stream and text writers, but passed as a boolean to XmlAttrs by the
     * JDOM writers.
     */
    private boolean fontRevision = true;
    private String serviceId = "";
    private String docName = "";
    /**
     * Counter behind nextChildId; clear does not reset it.
     */
    private int childCount = 0;

    PageSetup pageSetup = new PageSetup();
    /**
     * Pages are stored from index zero, while getPage, setPage and mergeAt take one-based page
     * numbers.
     */
    ComponentList componentList = new ComponentList();

    /**
     * Style tables keyed by id string; pages hold these ids, and the serialisers write every
     * entry, or in writeXmlFiltered only the ones a page uses.
     */
    ObjectTable fonts = new ObjectTable();
    ObjectTable lines = new ObjectTable();
    ObjectTable colors = new ObjectTable();
    ObjectTable borders = new ObjectTable();
    ObjectTable images = new ObjectTable();
    /**
     * Maps a border id to a Hashtable of six BorderStyle values under T, B, L, R, DD and DU; null
     * until buildBorderCache runs.
     */
    Hashtable borderCache;
    /**
     * Written as Refvalue elements by the JDOM writers and as NODEREFVALUE lines by the stream and
     * text writers; fromElement reads both forms.
     */
    private Hashtable refValues =new Hashtable();
    /**
     * Suffix for newly made style ids; mergeDocument raises it by one and uses the new value as
     * the rename prefix.
     */
    int mergeCount = 0;
    /**
     * Source of meta column and argument rows in writeXml; null leaves them out.
     */
    private UbiViewer viewer = null; 

    /**
     * Static, so the last fromElement that found MetaColumn or Argument children sets these for
     * all documents, and a later parse without such children leaves the earlier table in place.
     */
    private static Hashtable metaColumns = null;
    private static Hashtable arguments = null;
    // The obligatory constructor...
    //==========================================================
    public ReportDocument() {
        super("UbiDoc");
    }

    /**
     * Always false, so generic child handling never nests components inside a document.
     */
    @Override
    public final boolean canContain(ChartComponent chartComponent) {
        return false;
    }

    /**
     * Returns 0, then 1, then 2 and so on, moving the counter after reading it.
     */
    public final int nextChildId() {
        return childCount++;
    }
    /**
     * Writes one page as if it were a one-page document. pagecount is fixed at 1, and each style
     * table contributes only the ids the page reports through hasFontId, hasLineId, hasColorId,
     * hasBorderId and hasObjectId; reference values are all written, unfiltered.
     */
    public final void writeXmlFiltered(Element _parent,
                                       ReportPage filterPage) {
        XmlAttrs.setAttr(_parent, "version", version);
        XmlAttrs.setAttr(_parent, "pagecount", 1);
        XmlAttrs.setAttr(_parent, "fontRevision", fontRevision);
        XmlAttrs.setAttr(_parent, "serviceid", serviceId);
        XmlAttrs.setAttr(_parent, "enableNoPage", enableNoPage);
        XmlAttrs.setAttr(_parent, "isconverthtml", convertHtml);
        XmlAttrs.setAttr(_parent, "docname", docName);

        pageSetup.writeXml(_parent);

        for (int i = 0; i < fonts.size(); i++) {
            String key = fonts.keyAt(i);
            FontStyle font = (FontStyle) fonts.valueAt(i);
            if (filterPage.hasFontId(key)) {
                font.writeXml(_parent);
            }
        }
        for (int i = 0; i < lines.size(); i++) {
            String key = lines.keyAt(i);
            ChartStyle line = (ChartStyle) lines.valueAt(i);
            if (filterPage.hasLineId(key)) {
                line.writeXml(_parent);
            }
        }
        for (int i = 0; i < colors.size(); i++) {
            String key = colors.keyAt(i);
            ColorObject color = (ColorObject) colors.valueAt(i);
            if (filterPage.hasColorId(key)) {
                color.writeXml(_parent);
            }
        }
        for (int i = 0; i < borders.size(); i++) {
            String key = borders.keyAt(i);
            BorderObject border = (BorderObject) borders.valueAt(i);
            if (filterPage.hasBorderId(key)) {
                border.writeXml(_parent);
            }
        }
        for (int i = 0; i < images.size(); i++) {
            String key = images.keyAt(i);
            ImageObject image = (ImageObject) images.valueAt(i);
            if (filterPage.hasObjectId(key)) {
                image.toXml(_parent, fitPage, sourcePath);
            }
        }

        Enumeration e = refValues.keys();
        for (;e.hasMoreElements();){
            String key = (String) e.nextElement();
            String v = (String) refValues.get(key);
            Element _refOfAnnotations = new Element("Refvalue");
            _refOfAnnotations.setAttribute("key", key);
            _refOfAnnotations.setText(v);
            _parent.addContent(_refOfAnnotations);
        }

        // The page is renumbered to 1 only while it appends itself, then its real number is put
        // back, so the output reads as page one while the live page keeps its place.
        int realPageNumber = filterPage.getPageNumber();
        filterPage.setPageNumber(1);
        filterPage.appendXml(_parent);
        filterPage.setPageNumber(realPageNumber);
    }

    // Appends the component's *serialised* representation
    // to the indicated XML element.
    //==========================================================
    @Override
    public final void appendXml(Element _parent) {

        // Same order as writeXmlFiltered but with every style entry, the stored page count and
        // every page, all added under the one parent element.
        XmlAttrs.setAttr(_parent, "version", version);
        XmlAttrs.setAttr(_parent, "pagecount", pageCount);
        XmlAttrs.setAttr(_parent, "fontRevision", fontRevision);
        XmlAttrs.setAttr(_parent, "serviceid", serviceId);
        XmlAttrs.setAttr(_parent, "enableNoPage", enableNoPage);
        XmlAttrs.setAttr(_parent, "isconverthtml", convertHtml);
        XmlAttrs.setAttr(_parent, "docname", docName);

        pageSetup.writeXml(_parent);

        for (int i = 0; i < fonts.size(); i++) {
            FontStyle font = (FontStyle) fonts.valueAt(i);
            font.writeXml(_parent);
        }
        for (int i = 0; i < lines.size(); i++) {
            ChartStyle line = (ChartStyle) lines.valueAt(i);
            line.writeXml(_parent);
        }
        for (int i = 0; i < colors.size(); i++) {
            ColorObject color = (ColorObject) colors.valueAt(i);
            color.writeXml(_parent);
        }
        for (int i = 0; i < borders.size(); i++) {
            BorderObject border = (BorderObject) borders.valueAt(i);
            border.writeXml(_parent);
        }
        for (int i = 0; i < images.size(); i++) {
            ImageObject image = (ImageObject) images.valueAt(i);
            image.toXml(_parent, fitPage, sourcePath);
        }
        // Hashtable enumeration order is unspecified, so reference values may come out in any
        // order.
        Enumeration e = refValues.keys();
        for (;e.hasMoreElements();){
            String key = (String) e.nextElement();
            String v = (String) refValues.get(key);
            Element _refOfAnnotations = new Element("Refvalue");
            _refOfAnnotations.setAttribute("key", key);
            _refOfAnnotations.setText(v);
            _parent.addContent(_refOfAnnotations);
        }
        // Each page is preceded by a wait of about one millisecond; an exception from that wait is
        // caught and ignored, and the page is still appended.
        for (int i = 0; i < componentList.size(); i++) {
            try {
               Thread.currentThread().sleep(1);
            }
            catch (Exception exe) {}
            componentList.get(i).appendXml(_parent);
        }
    }
    /**
     * Sets the suffix that addFont, addLine, addColor and addBorder append to new ids, and the
     * base that mergeDocument raises before renaming.
     */
    public final void setMergeCount(int _mergeCount){
        mergeCount = _mergeCount;
    }
    // Writes the component's stream representation to the
    // indicated OutputStream.  It is up to the implementing
    // class to delimit its private data representation
    // from other components that will be appended to the
    // same stream.
    // Returns the number of bytes written to the stream.
    //==========================================================
    public final long writeBytes(OutputStream os, ReportPage page, boolean sharedStyles) throws IOException {
        // Counts the bytes this call writes: the optional header, then whatever each writeBytes
        // call below reports. The opening Doc tag goes out only when the given page is number 1
        // and sharedStyles is true, and no closing tag is written here. Style tables and reference
        // values are written on every call, followed only by the page passed in.
        int result = 0;

        java.io.Writer writer = null;
        byte b[] = null;
        String value = "";

        if (page.getPageNumber() == 1 && sharedStyles) {
            value += "<Doc ";
            value += "version=\"" + version + "\" ";
            // The quoted page count goes through StringUtil.rpad with width 20 before it joins the
            // header.
            value += "pagecount=" + StringUtil.rpad("\"" + pageCount + "\"",
                                                 20) + " ";
            // docname goes through escapeXml; the other attribute values are inserted as they are.
            value += "docname=\"" + StrUtil.escapeXml(docName) + "\" ";
            value += "fontRevision=\"" + (fontRevision ? "1" : "0") + "\" ";
            value += "serviceid=\"" + serviceId + "\" ";
            value += "enableNoPage=\"" + enableNoPage + "\" ";
            value += "isconverthtml=\"" + convertHtml + "\"";
            value += ">\n";

            b = value.getBytes("UTF-8");
            os.write(b);
            result += b.length;
        }
        result += pageSetup.writeBytes(os);
        for (int i = 0; i < fonts.size(); i++) {
            String key = fonts.keyAt(i);
            FontStyle font = (FontStyle) fonts.valueAt(i);
            result += font.writeBytes(os);
        }
        for (int i = 0; i < lines.size(); i++) {
            String key = lines.keyAt(i);
            ChartStyle line = (ChartStyle) lines.valueAt(i);
            result += line.writeBytes(os);
        }
        for (int i = 0; i < colors.size(); i++) {
            String key = colors.keyAt(i);
            ColorObject color = (ColorObject) colors.valueAt(i);
            result += color.writeBytes(os);
        }
        for (int i = 0; i < borders.size(); i++) {
            String key = borders.keyAt(i);
            BorderObject border = (BorderObject) borders.valueAt(i);
            result += border.writeBytes(os);
        }
        for (int i = 0; i < images.size(); i++) {
            String key = images.keyAt(i);
            ImageObject image = (ImageObject) images.valueAt(i);
            result += image.writeBytes(os, fitPage, sourcePath);
        }
        // Each reference value becomes one NODEREFVALUE line with only the value escaped; byte
        // counts are taken after UTF-8 encoding, so a multi-byte character counts as all its
        // bytes.
        Enumeration e = refValues.keys();
        for (;e.hasMoreElements();){
            String key = (String) e.nextElement();
            String v = (String) refValues.get(key);
            value = "";
            value += "<NODEREFVALUE ";
            value += "key=\"" + key + "\">";
            value +=StrUtil.escapeXml(v);
            value += "</NODEREFVALUE>\n";
            b = value.getBytes("UTF-8");
            os.write(b);
            result += b.length;
        }

        // The page's own byte count is added last and the sum is cast to int before it is returned
        // as long.
        return (int) (result + page.writeToStream(os));
    }

    // Writes a textual representation of the component to the
    // indicated java.io.Writer.
    //==========================================================
    @Override
    public final void writeXml(Writer w) throws IOException {
        // Opens a Doc tag with the same attributes as the stream header, then writes page setup,
        // styles, reference values, the optional meta column and argument rows, and every page; no
        // closing tag is written here.
        w.write("<Doc ");
        w.write("version=\"" + version + "\" ");
        w.write("pagecount=\"" + pageCount + "\" ");
        w.write("docname=\"" + StrUtil.escapeXml(docName) + "\" ");
        w.write("fontRevision=\"" + (fontRevision ? "1" : "0") + "\" ");
        w.write("serviceid=\"" + serviceId + "\" ");
        w.write("enableNoPage=\"" + enableNoPage + "\" ");
        w.write("isconverthtml=\"" + convertHtml + "\"");
        w.write(">\n");

        pageSetup.writeText(w);
        for (int i = 0; i < fonts.size(); i++) {
            FontStyle font = (FontStyle) fonts.valueAt(i);
            font.writeText(w);
        }
        for (int i = 0; i < lines.size(); i++) {
            ChartStyle line = (ChartStyle) lines.valueAt(i);
            line.writeText(w);
        }
        for (int i = 0; i < colors.size(); i++) {
            ColorObject color = (ColorObject) colors.valueAt(i);
            color.writeText(w);
        }
        for (int i = 0; i < borders.size(); i++) {
            BorderObject border = (BorderObject) borders.valueAt(i);
            border.writeText(w);
        }
        for (int i = 0; i < images.size(); i++) {
            ImageObject image = (ImageObject) images.valueAt(i);
            image.writeText(w, fitPage, sourcePath);
        }
        Enumeration e = refValues.keys();
        for (;e.hasMoreElements();){
            String key = (String) e.nextElement();
            String v = (String) refValues.get(key);
            w.write("<NODEREFVALUE ");
            w.write("key=\"" + key + "\">");
            w.write(StrUtil.escapeXml(v));
            w.write("</NODEREFVALUE>\n");
        }
        // Meta column and argument rows come from the viewer's report form, so they appear only
        // after setViewer; each helper yields an empty string when it fails.
        if (viewer != null) {
            String str_metaColumns = metaColumnsXml();
            if (str_metaColumns != "") {
                w.write(str_metaColumns);
            }
            String str_metaTables = "";
            String str_arguments = argumentsXml();
            if (str_arguments != "") {
                w.write(str_arguments);
            }
        }
        // As in appendXml, each page waits about a millisecond first, and an exception from that
        // wait is ignored.
        for (int i = 0; i < componentList.size(); i++) {
            try {
               Thread.currentThread().sleep(1);

            }
            catch (Exception exe) {}
            componentList.get(i).writeXml(w);
        }
    }

    /**
     * Moves everything out of topage into this document. The merge count is raised first and
     * passed to prefixIds, so on the first merge a font id 2_0 in topage becomes 1_2_0. Entries
     * then go into this document's tables, where an existing key is overwritten, and topage's
     * tables are cleared so the objects sit only here.
     */
    public final void mergeDocument(ReportDocument topage) {
        topage.enableNoPage = false;
        mergeCount++;
        prefixIds(topage,mergeCount);
        int t = 0;
        for (int i = 0; i < topage.fonts.size(); i++) {
            String key = topage.fonts.keyAt(i);
            FontStyle font = (FontStyle) topage.fonts.valueAt(i);
            fonts.put(key,font);
        }
        topage.fonts.clear();
        for (int i = 0; i < topage.lines.size(); i++) {
            String key = topage.lines.keyAt(i);
            ChartStyle line = (ChartStyle) topage.lines.valueAt(i);
            lines.put(key,line);
        }
        topage.lines.clear();
        for (int i = 0; i < topage.colors.size(); i++) {
            String key = topage.colors.keyAt(i);
            ColorObject color = (ColorObject) topage.colors.valueAt(i);
            colors.put(key,color);
        }
        topage.colors.clear();
        for (int i = 0; i < topage.borders.size(); i++) {
            String key = topage.borders.keyAt(i);
            BorderObject border = (BorderObject) topage.borders.valueAt(i);
            borders.put(key,border);
        }
        topage.borders.clear();
        for (int i = 0; i < topage.images.size(); i++) {
            String key = topage.images.keyAt(i);
            ImageObject image = (ImageObject) topage.images.valueAt(i);
            images.put(key,image);
        }
        topage.images.clear();
        // Each moved page is pointed at this document and added after the existing pages, keeping
        // its order.
        for (int i = 0; i < topage.componentList.size(); i++) {
            ReportPage page = topage.componentList.get(i);
            page.setDocument(this);
            componentList.add(page);
        }
        topage.componentList.clear();

        // The count becomes the list length, replacing whatever count either document had.
        pageCount = componentList.size();
        // Reference values are copied, overwriting equal keys; topage keeps its own copies because
        // its refValues table is not cleared.
        Enumeration e = topage.refValues.keys();
        for (;e.hasMoreElements();){
            String key = (String) e.nextElement();
            String v = (String) topage.refValues.get(key);
            refValues.put(key,v);
        }
    }
    /**
     * Puts the first page of doc at one-based position idx and copies doc's style entries in
     * without renaming, so equal keys overwrite existing entries. The slot must already exist, for
     * example one padded by trimPages; idx 3 replaces componentList index 2.
     */
    public final void mergeAt(int idx,ReportDocument doc) {
        int t = 0;
        for (int i = 0; i < doc.fonts.size(); i++) {
            String key = doc.fonts.keyAt(i);
            FontStyle font = (FontStyle) doc.fonts.valueAt(i);
            fonts.put(key,font);
        }
        // Each source table is set to null after copying, so doc cannot be used for style work
        // after this call.
        doc.fonts = null;
        for (int i = 0; i < doc.lines.size(); i++) {
            String key = doc.lines.keyAt(i);
            ChartStyle line = (ChartStyle) doc.lines.valueAt(i);
            lines.put(key,line);
        }
        doc.lines = null;
        for (int i = 0; i < doc.colors.size(); i++) {
            String key = doc.colors.keyAt(i);
            ColorObject color = (ColorObject) doc.colors.valueAt(i);
            colors.put(key,color);
        }
        doc.colors = null;
        for (int i = 0; i < doc.borders.size(); i++) {
            String key = doc.borders.keyAt(i);
            BorderObject border = (BorderObject) doc.borders.valueAt(i);
            borders.put(key,border);
        }
        doc.borders = null;
        for (int i = 0; i < doc.images.size(); i++) {
            String key = doc.images.keyAt(i);
            ImageObject image = (ImageObject) doc.images.valueAt(i);
            images.put(key,image);
        }
        doc.images = null;

        // Only page zero of doc is taken; any other pages are dropped along with its page list.
        ReportPage page = doc.componentList.get(0);
        page.setDocument(this);
        componentList.set(idx-1,page);
        doc.componentList = null;

        // doc.refValues was not nulled, so its reference values can still be copied at this point.
        Enumeration e = doc.refValues.keys();
        for (;e.hasMoreElements();){
            String key = (String) e.nextElement();
            String v = (String) doc.refValues.get(key);
            refValues.put(key,v);
        }
    }
    /**
     * Pads the page list with null entries until it holds at least pageCount slots and never
     * removes pages; with two pages and pageCount 5, nulls land at indexes 2, 3 and 4. The
     * parameter hides the field, which stays unchanged.
     */
    public final void trimPages(int pageCount){
        for (int i=0;i < pageCount;i++){
            if ( i >= componentList.size()){
                componentList.add(null);
            }
        }
    }
    // Constructs a ReportDocument from the indicated XML element.
    //==========================================================
    public static final ReportDocument fromElement(Element _elem,String sourcePath)
    {
        // Rebuilds a document in the order attributes, reference values, page setup, the five
        // style tables keyed by each entry's own id, the static meta column and argument tables,
        // then pages. Pages are parsed last and receive the document, whose style tables are
        // already filled by then.
        ReportDocument doc = new ReportDocument();
        doc.sourcePath = sourcePath;
        doc.version = XmlAttrs.getAttr(_elem,"version");
        // The count comes from the attribute as written, not from the number of Page children.
        doc.pageCount = XmlAttrs.getIntAttr(_elem,"pagecount");
        doc.fontRevision = XmlAttrs.getBoolAttr(_elem,"fontRevision");
        doc.docName = XmlAttrs.getAttr(_elem,"docname");
        doc.serviceId = XmlAttrs.getAttr(_elem,"serviceid");
        doc.enableNoPage = XmlAttrs.getBoolAttr(_elem,"enableNoPage");
        doc.convertHtml = XmlAttrs.getBoolAttr(_elem,"isconverthtml");
        // Refvalue entries are read first and NODEREFVALUE entries after them, so when a key
        // appears in both, the NODEREFVALUE value is kept.
        List refObj = new java.util.ArrayList(_elem.getChildren("Refvalue"));
        refObj.addAll(_elem.getChildren("NODEREFVALUE"));
        for (int i = 0; i < refObj.size(); i++) {
            Element r = (Element) refObj.get(i);
            doc.refValues.put(r.getAttributeValue("key"), r.getText());
        }
        PageSetup ps = PageSetup.fromXml(_elem,doc);
        doc.setPageSetup(ps);

        int t = 0;
        List fontObj = _elem.getChildren("Fontobj");
        for (int i = 0; i < fontObj.size(); i++) {
            FontStyle font = (FontStyle) FontStyle.fromXml((Element) fontObj.get(i),doc);
            doc.fonts.put(font.getId(),font);
        }
        List lineObj = _elem.getChildren("Lineobj");
        for (int i = 0; i < lineObj.size(); i++) {
            ChartStyle line = (ChartStyle) ChartStyle.fromXml((Element) lineObj.get(i));
            doc.lines.put(line.getId(),line);
        }
        List colorObj = _elem.getChildren("Colorobj");
        for (int i = 0; i < colorObj.size(); i++) {
            ColorObject color = (ColorObject) ColorObject.fromXml((Element) colorObj.get(i),doc);
            doc.colors.put(color.getId(),color);
        }
        List borderObj = _elem.getChildren("Borderobj");
        for (int i = 0; i < borderObj.size(); i++) {
            BorderObject border = (BorderObject) BorderObject.fromXml((Element) borderObj.get(i),doc);
            doc.borders.put(border.getId(),border);
        }
        List imageObj = _elem.getChildren("Imageobj");
        for (int i = 0; i < imageObj.size(); i++) {
            ImageObject image = (ImageObject) ImageObject.fromXml((Element) imageObj.get(i),doc);
            doc.images.put(image.getId(),image);
        }
        // A new static table is made only when this element has MetaColumn children; otherwise a
        // table from an earlier parse, if any, stays in effect.
        List metaColumn = _elem.getChildren("MetaColumn");
        if (metaColumn.size() > 0){
            metaColumns = new Hashtable();
        }
        for (int i = 0; i < metaColumn.size(); i++){
            Element e = (Element)metaColumn.get(i);
                String _id    = XmlAttrs.getAttr(e,"id");
                String _value = XmlAttrs.getAttr(e,"value");
                metaColumns.put(_id,_value);
        }
        List _Argument = _elem.getChildren("Argument");
        // Same rule for Argument children and the static arguments table.
        if (_Argument.size() > 0){
            arguments = new Hashtable();
        }
        for (int i = 0; i < _Argument.size(); i++){
            Element e = (Element)_Argument.get(i);
                String _id    = XmlAttrs.getAttr(e,"id");
                String _value = XmlAttrs.getAttr(e,"value");
                arguments.put(_id,_value);
        }

        List cVector = _elem.getChildren("Page");
        for (int i = 0; i < cVector.size(); i++) {
            ReportPage page = ReportPage.fromXml((Element) cVector.get(i),doc);
            doc.componentList.add(page);
        }
        return doc;
    }

    /** Empties the style tables and the page list. */
    public final void clear() {
        // Resets content, the page count and the current page, but leaves pageSetup, mergeCount,
        // childCount, borderCache and the document attributes as they were.
        fonts.clear();
        lines.clear();
        colors.clear();
        borders.clear();
        images.clear();
        refValues.clear();
        componentList.clear();
        pageCount = 0;
        currentPage = null;
    }

    public final void setFontRevision(boolean fontRevision) {
        this.fontRevision = fontRevision;
    }

    public final boolean getFontRevision(){
        return fontRevision;
    }
    // Defined properties
    //==========================================================
    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public final int getPageCount() {
        return pageCount;
    }

    private final void setPageSetup(PageSetup pageSetup) {
        this.pageSetup = pageSetup;
    }

    // Defined properties
    //==========================================================
    public final ComponentList getPages() {
        // Returns the live list, so changes the caller makes affect this document directly.
        return componentList;
    }

    /**
     * The table getters also hand out the live tables, not copies.
     */
    public final ObjectTable getFonts() {
        return fonts;
    }

    public final ObjectTable getLines() {
        return lines;
    }

    public final ObjectTable getColors() {
        return colors;
    }

    public final ObjectTable getBorders() {
        return borders;
    }

    public final ReportPage getCurrentPage() {
        return currentPage;
    }

    public final ReportPage getPage(int pageNum) {
        ReportPage reportPage = null;
        // pageNum is one-based, so page 1 is index 0; a null slot such as one padded by trimPages
        // is reported on standard output and returned as null.
        reportPage = componentList.get(pageNum - 1);
        if (reportPage == null) System.out.println("ERROR:PAGE NOT FOUND!");
        return reportPage;
    }

    public final void setPage(int pageNum, ReportPage page) {
        // One-based like getPage; the slot must already exist.
        componentList.set(pageNum - 1, page);

    }

    private void configurePage(ReportPage page) {
        // The page gets the full page size and a printable area equal to the size minus the
        // margins: a 600 wide page with left margin 30 and right margin 20 gets image width 550
        // and x 30.
        page.setWidth(getPageWidth());
        page.setHeight(getPageHeight());
        page.setImageWidth(getPageWidth() - getMarginLeft() - getMarginRight()
                );
        page.setImageHeight(getPageHeight() - getMarginTop() -
                              getMarginBottom());
        page.setX(getMarginLeft());
        page.setY(getMarginTop());
        page.setPageSize(getHeaderText());
        page.setOrientation(getFooterText());
    }

    public final void addPage() {
        // The count is raised before the page is built, so the new page's number equals the new
        // count, 1 for an empty document; the page also becomes the current page.
        pageCount++;
        ReportPage page = new ReportPage(this, pageCount);
        configurePage(page);
        componentList.add(page);
        currentPage = page;
    }

    public final void addPageNamed(boolean masterFlag, String masterTitle) {
        // Same steps as addPage, with the master flag and title set before the page joins the
        // list.
        pageCount++;
        ReportPage page = new ReportPage(this, pageCount);
        configurePage(page);
        page.setMasterFlag(masterFlag);
        page.setMasterTitle(masterTitle);
        componentList.add(page);
        currentPage = page;
    }

    public final void setPageWidth(int pageWidth) {
        // The size and margin accessors below delegate to pageSetup; configurePage copies the
        // values into each page, so a change affects only pages added afterwards.
        pageSetup.setWidth(pageWidth);
    }

    public final int getPageWidth() {
        return pageSetup.getWidth();
    }

    public final void setPageHeight(int pageHeight) {
        pageSetup.setHeight(pageHeight);
    }

    public final int getPageHeight() {
        return pageSetup.getHeight();
    }

    public final void setMarginTop(int marginTop) {
        pageSetup.setMarginTop(marginTop);
    }

    public final int getMarginTop() {
        return pageSetup.getMarginTop();
    }

    public final void setMarginBottom(int marginBottom) {
        pageSetup.setMarginBottom(marginBottom);
    }

    public final int getMarginBottom() {
        return pageSetup.getMarginBottom();
    }

    public final void setMarginLeft(int marginLeft) {
        pageSetup.setMarginLeft(marginLeft);
    }

    public final int getMarginLeft() {
        return pageSetup.getMarginLeft();
    }

    public final void setMarginRight(int marginRight) {
        pageSetup.setMarginRight(marginRight);
    }

    public final int getMarginRight() {
        return pageSetup.getMarginRight();
    }

    public final void setHeaderText(String headerText) {
        pageSetup.setHeaderText(headerText);
    }

    public final String getHeaderText() {
        return pageSetup.getHeaderText();
    }

    public final void setFooterText(String footerText) {
        pageSetup.setFooterText(footerText);
    }

    public final String getFooterText() {
        return pageSetup.getFooterText();
    }

    public final void setTitle(String title) {
        pageSetup.setTitle(title);
    }

    public final String getTitle() {
        return pageSetup.getTitle();
    }

    public final void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public final String getDocName() {
        return this.docName;
    }

    public final void setDocName(String docName) {
        this.docName = docName;
    }
    // Font properties
    //==========================================================
    public final String addFont(String fontName, int fontSize, int fontStyle) {
        // Builds a candidate style and looks for an equal entry with keyOf; if one exists its id
        // is returned and the candidate is dropped. Otherwise the id is the table size, an
        // underscore and the merge count, so with three fonts and merge count 0 the new id is 3_0.
        FontStyle fontStyleObject = new FontStyle(fontName, fontSize,
                fontStyle);
        String fontId = fonts.keyOf(fontStyleObject);
        if (fontId == null) {
            int v = fonts.size();
            fontId = Integer.toString(v) + "_"+mergeCount;
            fontStyleObject.setId(fontId);
            fonts.put(fontId, fontStyleObject);
        }
        return fontId;
    }

    public final FontStyle getFont(String fontId) {
        FontStyle ftobj = null;
        // A missing id prints a message to standard output and returns null; getLine, getColor,
        // getBorder and getImage behave the same way.
        ftobj = (FontStyle) fonts.get(fontId);
        if (ftobj == null) System.out.println("Error:FONT NOT FOUND!");
        return ftobj;
    }

    // Line properties
    //==========================================================
    public final String addLine(int lineWidth, int lineStyle, String colorId) {
        // Same reuse-or-create scheme as addFont; the color is given as an id from addColor, which
        // getBorderStyle later resolves.
        ChartStyle lineObject = new ChartStyle(lineWidth, lineStyle,
                                                   colorId);
        String lineId = lines.keyOf(lineObject);
        if (lineId == null) {
            int v = lines.size();
            lineId = Integer.toString(v) + "_"+mergeCount;
            lineObject.setId(lineId);
            lines.put(lineId, lineObject);
        }
        return lineId;
    }

    public final ChartStyle getLine(String lineId) {
        ChartStyle ln = null;
        ln = (ChartStyle) lines.get(lineId);
        if (ln == null) System.out.println("Error:LINE NOT FOUND!");
        return ln;
    }

    // Color properties
    //==========================================================
    public final String addColor(Color color) {
        // Equal colors share one id; a new color with five colors stored and merge count 2 gets
        // 5_2.
        ColorObject colorObject = new ColorObject(color);
        String colorId = colors.keyOf(colorObject);
        if (colorId == null) {
            int v = colors.size();
            colorId = Integer.toString(v) + "_"+mergeCount;
            colorObject.setId(colorId);
            colors.put(colorId, colorObject);
        }
        return colorId;
    }

    public final ColorObject getColor(String colorId) {
        ColorObject col = null;
        col = (ColorObject) colors.get(colorId);
        if (col == null) System.out.println("Error:COLOR NOT FOUND!");
        return col;
    }

    // Border properties
    //==========================================================
    public final String addBorder(String top, String bottom, String left,
                                     String right, String diagDown, String diagUp) {
        // Each side value is later resolved as a line id through getBorderStyle; the
        // reuse-or-create scheme matches addFont.
        BorderObject borderObject = new BorderObject(top, bottom, left, right,
                diagDown, diagUp);
        String borderId = borders.keyOf(borderObject);
        if (borderId == null) {
            int v = borders.size();
            borderId = Integer.toString(v) + "_"+mergeCount;
            borderObject.setId(borderId);
            borders.put(borderId, borderObject);
        }
        return borderId;
    }

    public final BorderStyle getBorderStyle(String lineId) {
        BorderStyle borderStyle = null;
        ChartStyle ln = null;
        ColorObject col = null;
        // The line gives width and style, and its color id is looked up in the colors table for
        // the Color; both entries have to be present, as neither lookup is checked.
        ln = (ChartStyle) lines.get(lineId);
        col = (ColorObject) colors.get(ln.getColorId());
        borderStyle = new BorderStyle(ln.getWidth(), ln.getStyle(), col.getColor());
        return borderStyle;
    }
    public final void buildBorderCache(){
        // Rebuilds the cache from scratch: for every border id each of the six sides is resolved
        // through getBorderStyle and stored under its key.
        borderCache = new Hashtable();
        if (borders != null) {
            BorderObject borderObject = null;
            for (int i = 0; i < borders.size(); i++) {
                String borderId = borders.keyAt(i);
                borderObject = (BorderObject) borders.valueAt(i);
                Hashtable cache = new Hashtable(); 
                cache.put("T",getBorderStyle(borderObject.getTop()));
                cache.put("B",getBorderStyle(borderObject.getBottom()));
                cache.put("L",getBorderStyle(borderObject.getLeft()));
                cache.put("R",getBorderStyle(borderObject.getRight()));
                cache.put("DD",getBorderStyle(borderObject.getDiagDown()));
                cache.put("DU",getBorderStyle(borderObject.getDiagUp()));
                borderCache.put(borderId,cache);
            }
        }
    }

    public final Hashtable getBorderCache(String borderId){
        // If the cache holds fewer entries than borders, for example after addBorder or a merge,
        // the missing ids are filled in; existing entries are not refreshed. buildBorderCache must
        // have run first, because the final lookup reads borderCache directly.
        if (borderCache != null){
            if(borderCache.size() < borders.size() && borders != null){
                BorderObject borderObject = null;
                for (int i = 0; i < borders.size(); i++) {
                    String bid = borders.keyAt(i);
                    Hashtable bc = (Hashtable)borderCache.get(bid);
                    if (bc == null){
                        borderObject = (BorderObject) borders.valueAt(i);
                        Hashtable cache = new Hashtable();
                        cache.put("T",getBorderStyle(borderObject.getTop()));
                        cache.put("B",getBorderStyle(borderObject.getBottom()));
                        cache.put("L",getBorderStyle(borderObject.getLeft()));
                        cache.put("R",getBorderStyle(borderObject.getRight()));
                        cache.put("DD",getBorderStyle(borderObject.getDiagDown()));
                        cache.put("DU",getBorderStyle(borderObject.getDiagUp()));
                        borderCache.put(bid,cache);
                    }
                }
            }
        }
        return (Hashtable)borderCache.get(borderId);
    }


    public final BorderObject getBorder(String borderId) {
        BorderObject obj = null;
        obj = (BorderObject) borders.get(borderId);
        if (obj == null) System.out.println("Error:BORDER NOT FOUND!");
        return obj;
    }

    private String sanitizeId(String id){
        // Removes slash, colon, question mark, ampersand, equals sign and dot, so img/logo.png
        // becomes imglogopng; different inputs can therefore end up with the same id.
        id = StringUtil.replace(id,"/","");
        id = StringUtil.replace(id,":","");
        id = StringUtil.replace(id,"?","");
        id = StringUtil.replace(id,"&","");
        id = StringUtil.replace(id,"=","");
        id = StringUtil.replace(id,".","");
        return id;
    }

    // Image properties
    //==========================================================
    public final String addImage(String imageId, Image img, int imgWidth,
                                 int imgHeight, boolean cache, boolean override) {
        // The cleaned id is the table key, and if an image is already stored under it the new
        // image is ignored. Callers should use the returned id, which can differ from the one
        // passed in.
        imageId = sanitizeId(imageId);
        ImageObject imageObject = null;
        imageObject = (ImageObject) images.get(imageId);
        if (imageObject == null) {
            imageObject = new ImageObject(imageId, img,imgWidth, imgHeight, cache, override);
            imageObject.setId(imageId);
            images.put(imageId, imageObject);
        }
        return imageId;
    }

    /**
     * File-backed form of addImage with the same cleaning and first-entry-wins rule; imgScale is
     * passed to the ImageObject.
     */
    public final String addImageFile(String imageId, String fileName,
                                 int imgWidth,int imgHeight, boolean cache, boolean override,int imgScale) {
        imageId = sanitizeId(imageId);
        ImageObject imageObject = null;
        imageObject = (ImageObject) images.get(imageId);
        if (imageObject == null) {
            imageObject = new ImageObject(imageId,fileName,imgWidth,imgHeight,cache,override,imgScale);
            imageObject.setId(imageId);
            images.put(imageId, imageObject);
        }
        return imageId;
    }

    public final ImageObject getImage(String imageId) {
        ImageObject imgObject = null;
        imgObject = (ImageObject) images.get(imageId);
        if (imgObject == null) System.out.println("Error:IMAGE NOT FOUND!");
        return imgObject;
    }

    public final void putImage(String imageId,ImageObject imgObject){
        // Stores under the id exactly as given, without cleaning, replacing any existing entry; a
        // null image or a null or empty id is ignored.
        if (imgObject == null || imageId == null || "".equals(imageId)) return;
        images.put(imageId,imgObject);
    }

    /**
     * Renames every entry in topage's tables to start with prefix and an underscore. For each
     * table the first loop re-inserts each entry under its new id and sets that id on the object;
     * the second loop then removes the old keys by reading keyAt at the original indexes from the
     * top down. That removal relies on the table keeping re-keyed entries after the original ones.
     */
    public final void prefixIds(ReportDocument topage,int prefix) {
        String key;
        int len = 0;
        int lineLen = 0;
        int colorLen = topage.colors.size();
        len = topage.fonts.size();
        for (int i = 0; i < len; i++) {
            key =topage.fonts.keyAt(i);
            FontStyle font = (FontStyle) topage.fonts.valueAt(i);
            String nid = prefix + "_"+key;
            font.setId(nid);
            topage.fonts.put(font.getId(),font);
        }
        for (int i = len - 1; i >= 0; i--) {
            key  =topage.fonts.keyAt(i);
            topage.fonts.remove(key);
        }
        lineLen = topage.lines.size();
        for (int i = 0; i < lineLen; i++) {
            key  =topage.lines.keyAt(i);
            ChartStyle line = (ChartStyle) topage.lines.valueAt(i);
            String nid = prefix + "_"+key;
            line.setId(nid);
            // Lines and borders also record the prefix as their group; fonts, colors and images
            // only get the new id.
            line.setGroup(prefix);
            topage.lines.put(line.getId(),line);
        }
        for (int i = lineLen - 1; i >= 0; i--) {
            key  =topage.lines.keyAt(i);
            topage.lines.remove(key);
        }
        for (int i = 0; i < colorLen; i++) {
            key  =topage.colors.keyAt(i);
            ColorObject color = (ColorObject) topage.colors.valueAt(i);
            String nid = prefix + "_"+key;
            color.setId(nid);
            topage.colors.put(color.getId(),color);
        }
        for (int i = colorLen - 1; i >= 0; i--) {
            key  =topage.colors.keyAt(i);
            topage.colors.remove(key);
        }
        int borderLen = topage.borders.size();
        for (int i = 0; i < borderLen; i++) {
            key  =topage.borders.keyAt(i);
            BorderObject border = (BorderObject)topage.borders.valueAt(i);
            String nid = prefix + "_"+key;
            border.setId(nid);
            border.setGroup(prefix);
            topage.borders.put(border.getId(),border);
        }
        for (int i = borderLen - 1; i >= 0; i--) {
            key  = topage.borders.keyAt(i);
            topage.borders.remove(key);
        }
        int imageLen = topage.images.size();
        for (int i = 0; i < imageLen; i++) {
            key  = topage.images.keyAt(i);
            ImageObject image = (ImageObject)topage.images.valueAt(i);
            String nid = prefix + "_"+key;
            image.setId(nid);
            topage.images.put(image.getId(),image);
        }
        for (int i = imageLen - 1; i >= 0; i--) {
            key   = topage.images.keyAt(i);
            topage.images.remove(key);
        }
        // Pages receive the same prefix through their own prefixIds.
        for (int i = 0; i < topage.componentList.size(); i++) {
            topage.componentList.get(i).prefixIds(prefix);
        }
    }
    /**
     * Must be set before writeXml can include meta columns and arguments.
     */
    public final void setViewer(UbiViewer _viewer){
        viewer = _viewer;
    }
    /**
     * Builds one MetaColumn row per column of each data table on the viewer's report form. The id
     * is :[M: plus the table name, a closing bracket and the trimmed column name, so column dept
     * in table emp gives :[M:emp]dept. The value comes from the first row of the filtered data, or
     * is empty when there is no data. Any exception discards every row gathered so far and yields
     * an empty string.
     */
    public final String metaColumnsXml() {
        String result = "";
        try {
            if (viewer.reportForm != null && viewer.reportForm.getDataTables() != null) {
                String prefix = ":[M:";
                Hashtable tables = viewer.reportForm.getDataTables();
                String tableName;
                for (Enumeration names = tables.keys(); names.hasMoreElements(); ) {
                    tableName = (String) names.nextElement();
                    DataTable table = (DataTable) tables.get(tableName);
                    if (table != null) {
                        String[][] data = new DataConnector().getFilteredDatum(viewer.reportForm, tableName, (Vector) null);
                        String value = "";
                        Vector columns = table.getColumns();
                        if (columns != null){
                            for (int i = 0; i < columns.size(); i++) {
                                ColumnDefinition columnDefinition = (ColumnDefinition)columns.elementAt(i);
                                String columnName = columnDefinition.getName();
                                columnName = columnName.trim();
                                int colIdx = table.getColumnIndex(columnName);
                                value = (data == null ? "" : data[0][colIdx]);
                                String row = "";
                                row = "<MetaColumn id=\":[M:"+tableName+"]" + columnName + "\" value=\"" + StrUtil.escapeXml(value) + "\" />\n";
                                result += row;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            result = "";
        }
        return result;
    }
    /**
     * Emits one Argument row per parameter name, with id :[A] followed by the name and the escaped
     * value; any exception yields an empty string.
     */
    public final String argumentsXml(){
        String result = "";
        try {
            if (viewer.reportForm != null && viewer.reportForm.getParameters() != null) {
                ParamTable args = viewer.reportForm.getParameters();
                if (args != null) {
                    Vector vec = args.getArgNames();
                    for (int i = 0; i < vec.size(); i++) {
                        String name = vec.elementAt(i).toString();
                        String value = args.getValue(name);
                        String row = "<Argument id=\":[A]" + name + "\" value=\"" + StrUtil.escapeXml(value) + "\" />\n";
                        result += row;
                    }
                }
            }
        } catch (Exception e) {
            result = "";
        }
        return result;
    }
    /**
     * Replaces each stored meta column id in text with its value in single quotes, so :[M:emp]dept
     * with value Sales becomes 'Sales'. The values come from the static table filled by
     * fromElement; with no table the text is returned unchanged, and on an exception the original
     * text is returned.
     */
    final static String replaceMetaColumns(String text){
        String result = text;
        if (metaColumns != null){
            try {
                String key,value;
                for (Enumeration names = metaColumns.keys(); names.hasMoreElements(); ) {
                    key = (String) names.nextElement();
                    value = (String) metaColumns.get(key);
                    result = StringUtil.replace(result,key,"'"+value+"'");
                }
            } catch (Exception e) {
                result = text;
            }
        }
        return result;
    }
    /**
     * Same substitution for argument ids such as :[A]region, which with value North becomes
     * 'North'; ids are replaced in Hashtable enumeration order, which is unspecified.
     */
    final static String replaceArguments(String text){
        String result = text;
        if (arguments != null){
            try {
                String key,value;
                for (Enumeration names = arguments.keys(); names.hasMoreElements(); ) {
                    key = (String) names.nextElement();
                    value = (String) arguments.get(key);
                    result = StringUtil.replace(result,key,"'"+value+"'");
                }
            } catch (Exception e) {
                result = text;
            }
        }
        return result;
    }
}
