/*
 * Converts a chart title box between its element form and the ChartTitle model. fromModel copies
 * each title property into a named attribute, registering the font and the text, border and
 * background colours through the document and page. toModel reads the same names back in the
 * constructor's fixed order and passes the chart itself as the title's last argument.
 */
package chart2;

import org.jdom.Element;

import chart3.ChartItem;
import chart3.ChartTitle;

/** The title box of a chart (Legend): place, margins, font, border, background and text. */
final class Legend extends ChartPart {

    Legend() {
        super("UbiLegend", "Legend");
    }

    static Legend fromXml(Element e, ReportDocument document) {
        return read(new Legend(), e, document);
    }

    static Legend fromModel(ReportDocument document, ReportPage page, ChartTitle t) {
        Legend c = new Legend();
        c.setDocument(document);
        c.set("x", t.getX());
        c.set("y", t.getY());
        c.set("paddingx", t.getPaddingX());
        c.set("paddingy", t.getPaddingY());
        c.set("visible", t.isVisible());
        // The font is stored under the empty name, so toModel reads it back with font("").
        c.setFont(document, page, "", t.getFontName(), t.getFontStyle(), t.getFontSize());
        c.setColor(document, page, "text", t.getTextColor());
        c.set("borderwidth", t.getBorderWidth());
        c.setColor(document, page, "border", t.getBorderColor());
        c.set("borderradius", t.getBorderRadius());
        c.setColor(document, page, "background", t.getBackgroundColor());
        c.set("transparent", t.isTransparent());
        c.set("text", t.getText());
        c.set("alignment", t.getAlignment());
        return c;
    }

    ChartTitle toModel(ChartItem chart) {
        // One font lookup supplies the name, style and size, which the constructor takes as
        // separate arguments.
        FontStyle font = font("");
        return new ChartTitle(number("x"), number("y"), number("paddingx"), number("paddingy"), flag("visible"),
                font.getName(), font.getStyle(), font.getSize(), color("text"), number("borderwidth"),
                color("border"), number("borderradius"), color("background"), flag("transparent"), text("text"),
                number("alignment"), chart);
    }
}
