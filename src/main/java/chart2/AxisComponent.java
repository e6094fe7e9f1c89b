/*
 * Converts one chart axis between its stored attributes and the chart model's AxisScale. fromModel
 * copies each scale setting into attributes and registers the font and colour with the document
 * and page, so that only their ids are kept. toModel reads the settings back and resolves those
 * ids through the tables of the component's document.
 */
package chart2;

import org.jdom.Element;

import chart3.AxisScale;
import chart3.ChartItem;

/** One axis of a chart (Axis): title, font, line and scale range. */
final class AxisComponent extends ChartPart {

    AxisComponent() {
        super("UbiAxis", "Axis");
    }

    static AxisComponent fromXml(Element e, ReportDocument document) {
        return read(new AxisComponent(), e, document);
    }

    static AxisComponent fromModel(ReportDocument document, ReportPage page, AxisScale a) {
        AxisComponent c = new AxisComponent();
        c.setDocument(document);
        c.set("visible", a.isVisible());
        c.set("title", a.getTitle());
        // The empty name prefix stores the font id under plain "fontid", so toModel reads it back
        // with font(""). The colour on the next line is stored and read the same way under
        // "colorid".
        c.setFont(document, page, "", a.getFontName(), a.getFontStyle(), a.getFontSize());
        c.setColor(document, page, "", a.getColor());
        c.set("linewidth", a.getLineWidth());
        c.set("autoscale", a.isAutoScale());
        c.set("min", a.getMin());
        c.set("max", a.getMax());
        c.set("divisions", a.getDivisions());
        c.set("format", a.getFormat());
        return c;
    }

    AxisScale toModel(ChartItem chart) {
        FontStyle font = font("");
        return new AxisScale(flag("visible"), text("title"), font.getName(), font.getStyle(), font.getSize(),
                color(""), number("linewidth"), flag("autoscale"), decimal("min"), decimal("max"),
                number("divisions"), text("format"));
    }
}
