package chart2;

import org.jdom.Element;

import chart3.ChartItem;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;

/**
 * A chart placed on a page (Chartcomponent): its bounds, kind (1 = drawn from a stored image,
 * otherwise from the chart model), the stored image's id, the script run on the chart, the
 * chart model (Chart) and the items drawn with it (ChartItem).
 */
public class ChartComponent2 extends ChartComponent {

    private int x;
    private int y;
    private int width;
    private int height;
    private int kind;
    /**
     * These default to "" rather than null, because getImage, getImageFile, prefixIds and
     * hasScript call equals on them.
     */
    private String imageId = "";
    private String script = "";
    private String scriptType = "";
    private ChartElement chart;
    private ComponentList items = new ComponentList();
    /**
     * A cache of the chart model. It is filled either by the model constructor or lazily by
     * getChartObject.
     */
    private ChartItem chartObject;

    ChartComponent2() {
        super("UbiChartComponent");
    }

    public ChartComponent2(ReportDocument document, ReportPage page, int x, int y, int width, int height, int kind,
            String imageId, String script, String scriptType, ChartItem chartItem) {
        this();
        setDocument(document);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.kind = kind;
        this.imageId = imageId;
        this.script = script;
        this.scriptType = scriptType;
        // With a null chartItem, chart and chartObject both stay null, and getChartObject returns
        // null.
        if (chartItem != null) {
            this.chart = ChartElement.fromModel(document, page, chartItem);
            // the model itself: once this page is merged into another document, the Chart element's
            // style ids no longer resolve in the document it was made in
            this.chartObject = chartItem;
        }
    }

    @Override
    boolean canContain(ChartComponent component) {
        return false;
    }

    /**
     * All three writers use this one order of attributes.
     */
    private Object[] attributes() {
        return new Object[] { "x", x, "y", y, "width", width, "height", height, "kind", kind, "imageid", imageId,
                "script", script, "scripttype", scriptType };
    }

    private String startTag() {
        return "<Chartcomponent " + XmlAttrs.attributeText(attributes()) + ">\n";
    }

    @Override
    void appendXml(Element parent) {
        Element e = new Element("Chartcomponent");
        XmlAttrs.setAttrs(e, attributes());
        if (chart != null) {
            chart.appendXml(e);
        }
        // Each item writes itself as an "Item" child. The last "Item" child is the one just
        // appended, and it is renamed to ChartItem because fromXml reads only ChartItem children.
        for (int i = 0; i < items.size(); i++) {
            ((ReportItem2) items.get(i)).appendXml(e);
            List added = e.getChildren("Item");
            ((Element) added.get(added.size() - 1)).setName("ChartItem");
        }
        parent.addContent(e);
    }

    @Override
    void writeXml(Writer writer) throws IOException {
        writer.write(startTag());
        if (chart != null) {
            chart.writeXml(writer);
        }
        for (int i = 0; i < items.size(); i++) {
            ((ReportItem2) items.get(i)).writeXml(writer, true);
        }
        writer.write("</Chartcomponent>\n");
    }

    @Override
    long writeToStream(OutputStream stream) throws IOException {
        // The length counts UTF-8 bytes, not characters; a Korean character in the script adds 3.
        byte[] b = startTag().getBytes("UTF-8");
        stream.write(b);
        long length = b.length;
        if (chart != null) {
            length += chart.writeToStream(stream);
        }
        for (int i = 0; i < items.size(); i++) {
            length += ((ReportItem2) items.get(i)).writeToStream(stream, true);
        }
        b = "</Chartcomponent>\n".getBytes("UTF-8");
        stream.write(b);
        return length + b.length;
    }

    @Override
    void prefixIds(int prefix) {
        // An empty id means no image and must stay "". Otherwise it would become an id such as
        // "3_" that matches no entry.
        if (!imageId.equals("")) {
            // For example, prefix 3 and id "img1" give "3_img1", matching the renamed image table
            // entry.
            imageId = prefix + "_" + imageId;
        }
        if (chart != null) {
            chart.prefixIds(prefix);
        }
        for (int i = 0; i < items.size(); i++) {
            ((ReportItem2) items.get(i)).prefixIds(prefix);
        }
    }

    static ChartComponent2 fromXml(Element e, ReportDocument document) {
        ChartComponent2 c = new ChartComponent2();
        c.setDocument(document);
        c.x = XmlAttrs.getIntAttr(e, "x");
        c.y = XmlAttrs.getIntAttr(e, "y");
        c.width = XmlAttrs.getIntAttr(e, "width");
        c.height = XmlAttrs.getIntAttr(e, "height");
        c.kind = XmlAttrs.getIntAttr(e, "kind");
        c.imageId = XmlAttrs.getAttr(e, "imageid");
        c.script = XmlAttrs.getAttr(e, "script");
        c.scriptType = XmlAttrs.getAttr(e, "scripttype");
        // The chart is built only when a Chart child exists; otherwise chart stays null.
        if (e.getChild("Chart") != null) {
            c.chart = ChartElement.fromXml(e, document);
        }
        // Items come back only from ChartItem children, the name appendXml gives them.
        List children = e.getChildren("ChartItem");
        for (int i = 0; i < children.size(); i++) {
            c.items.add(ReportItem2.fromXml((Element) children.get(i), document));
        }
        return c;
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

    public final int getKind() {
        return kind;
    }

    /** The stored image of a chart of kind 1, or null. */
    public final Image getImage() {
        // An empty id skips the lookup. A null from the lookup also gives null.
        ImageObject image = imageId.equals("") ? null : getDocument().getImage(imageId);
        return image == null ? null : image.getImage();
    }

    /** Adds an item drawn inside the chart, placed relative to the chart's origin. */
    public final void addItem(ReportItem2 item) {
        items.add(item);
    }

    /** The file the stored image was saved to, next to the document, or "". */
    public final String getImageFile() {
        ImageObject image = imageId.equals("") ? null : getDocument().getImage(imageId);
        return image == null ? "" : image.getLoadSrc();
    }

    public final ComponentList getItems() {
        return items;
    }

    /** The chart model: the one the component was made from, else rebuilt from the Chart element once. */
    public final ChartItem getChartObject() {
        // The chart is rebuilt at most once. Later changes to the Chart element are not seen once
        // chartObject is set.
        if (chartObject == null && chart != null) {
            chartObject = chart.toModel();
        }
        return chartObject;
    }

    /** Hands the viewer to the chart model, whose labels and formats evaluate against its report. */
    public final void setViewer(UbiViewer viewer) {
        // Without a chart model there is nothing to hand the viewer to.
        if (getChartObject() != null) {
            getChartObject().setViewer(viewer);
        }
    }

    public final boolean hasScript() {
        return !script.equals("");
    }

    public final String getScript() {
        return script;
    }

    public final String getScriptType() {
        return scriptType;
    }
}
