/*
 * Converts a chart's plot area between its element form and the Geometry model. The background and
 * grid colours go through the document and page as named colours, the grid width and style are
 * stored as numbers, and toModel reads all four back under the same names.
 */
package chart2;

import org.jdom.Element;

import chart3.ChartItem;
import chart3.Geometry;

/** The plot area of a chart (Plot): background and grid line. */
final class Plot extends ChartPart {

    Plot() {
        super("UbiPlot", "Plot");
    }

    static Plot fromXml(Element e, ReportDocument document) {
        return read(new Plot(), e, document);
    }

    static Plot fromModel(ReportDocument document, ReportPage page, Geometry g) {
        Plot c = new Plot();
        c.setDocument(document);
        c.setColor(document, page, "background", g.getBackground());
        c.setColor(document, page, "grid", g.getGridColor());
        c.set("gridwidth", g.getGridWidth());
        c.set("gridstyle", g.getGridStyle());
        return c;
    }

    Geometry toModel(ChartItem chart) {
        return new Geometry(chart, color("background"), color("grid"), number("gridwidth"), number("gridstyle"));
    }
}
