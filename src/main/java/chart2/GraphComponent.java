/*
 * Converts one series layer of a chart between a renderer Graph and stored attributes. fromModel
 * records the renderer's settings and registers its background colour. toModel rebuilds a renderer
 * through GraphFactory from the numeric and boolean settings only. The background colour and null
 * label therefore stay available only through getBackgroundColor and getNullLabel.
 */
package chart2;

import org.jdom.Element;

import chart3.ChartItem;
import UI.Graph;
import UI.GraphFactory;

import java.awt.Color;

/** One series layer of a chart (Graph): the renderer's type and settings. */
final class GraphComponent extends ChartPart {

    GraphComponent() {
        super("UbiGraph", "Graph");
    }

    static GraphComponent fromXml(Element e, ReportDocument document) {
        return read(new GraphComponent(), e, document);
    }

    static GraphComponent fromModel(ReportDocument document, ReportPage page, Graph g) {
        GraphComponent c = new GraphComponent();
        c.setDocument(document);
        c.set("type", g.getType());
        c.set("mode", g.getMode());
        c.set("marginx", g.getMarginX());
        c.set("marginy", g.getMarginY());
        c.set("linewidth", g.getLineWidth());
        c.set("linestyle", g.getLineStyle());
        c.set("pointsize", g.getPointSize());
        // The default colour is stored as a plain number, not as a colour id, so prefixIds leaves
        // it unchanged on a merge. Only backgroundcolorid is renamed, because its name ends with
        // "colorid".
        c.set("defaultcolor", g.getDefaultColor());
        c.set("pointstyle", g.getPointStyle());
        c.set("valuemode", g.isValueMode());
        c.set("showgrid", g.isShowGrid());
        c.set("stacked", g.isStacked());
        c.setColor(document, page, "background", g.getBackgroundColor());
        c.set("nulllabel", g.getNullLabel());
        return c;
    }

    /** The renderer of the stored chart type, built by the chart factory. */
    Graph toModel(ChartItem chart) {
        return GraphFactory.create(number("type"), number("mode"), number("marginx"), number("marginy"),
                number("linewidth"), number("linestyle"), number("pointsize"), number("defaultcolor"),
                number("pointstyle"), flag("valuemode"), flag("showgrid"), flag("stacked"), chart);
    }

    Color getBackgroundColor() {
        return color("background");
    }

    String getNullLabel() {
        return text("nulllabel");
    }
}
