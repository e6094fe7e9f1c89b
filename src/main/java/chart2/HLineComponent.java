/*
 * Converts a chart's reference line between its stored element form and the chart model. fromModel
 * copies value, colour, width, style and label into named attributes, and toModel reads the same
 * names back into an HLineItem.
 */
package chart2;

import org.jdom.Element;

import chart3.ChartItem;
import chart3.HLineItem;

/** A reference line of a chart (Hline): value, line and label. */
final class HLineComponent extends ChartPart {

    HLineComponent() {
        super("UbiHLine", "Hline");
    }

    static HLineComponent fromXml(Element e, ReportDocument document) {
        return read(new HLineComponent(), e, document);
    }

    static HLineComponent fromModel(ReportDocument document, ReportPage page, HLineItem h) {
        HLineComponent c = new HLineComponent();
        c.setDocument(document);
        c.set("value", h.getValue());
        // The colour goes under the empty name, which toModel reads back with color("").
        c.setColor(document, page, "", h.getColor());
        c.set("width", h.getWidth());
        c.set("style", h.getStyle());
        c.set("label", h.getLabel());
        return c;
    }

    HLineItem toModel(ChartItem chart) {
        return new HLineItem(decimal("value"), color(""), number("width"), number("style"), text("label"));
    }
}
