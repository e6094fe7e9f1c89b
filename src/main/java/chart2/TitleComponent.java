/*
 * Converts a chart's value-label settings between their element form and the DataSet model.
 * fromModel stores each setting as a named attribute, registering the font and the text, outline,
 * background and line colours through the document and page. toModel reads the same names back in
 * the DataSet constructor's order and passes the chart last.
 */
package chart2;

import org.jdom.Element;

import chart3.ChartItem;
import chart3.DataSet;

/** The value labels of a chart (Title): mode, font, box, format, leader lines and position. */
final class TitleComponent extends ChartPart {

    TitleComponent() {
        super("UbiTitle", "Title");
    }

    static TitleComponent fromXml(Element e, ReportDocument document) {
        return read(new TitleComponent(), e, document);
    }

    static TitleComponent fromModel(ReportDocument document, ReportPage page, DataSet d) {
        TitleComponent c = new TitleComponent();
        c.setDocument(document);
        c.set("mode", d.getMode());
        c.set("enabled", d.isEnabled());
        // The font goes under the empty name and the four colours under their own names, each read
        // back by color with the same name.
        c.setFont(document, page, "", d.getFontName(), d.getFontStyle(), d.getFontSize());
        c.setColor(document, page, "text", d.getTextColor());
        c.set("margin", d.getMargin());
        c.setColor(document, page, "outline", d.getOutlineColor());
        c.set("outlinewidth", d.getOutlineWidth());
        c.setColor(document, page, "background", d.getBackgroundColor());
        c.set("hidebackground", d.isHideBackground());
        c.set("formatpattern", d.getFormatPattern());
        c.set("formatkey", d.getFormatKey());
        c.set("angled", d.isAngled());
        c.set("linewidth", d.getLineWidth());
        c.setColor(document, page, "line", d.getLineColor());
        c.set("leaderlength", d.getLeaderLength());
        c.set("position", d.getPosition());
        c.set("alignment", d.getAlignment());
        c.set("secondarymode", d.getSecondaryMode());
        return c;
    }

    DataSet toModel(ChartItem chart) {
        FontStyle font = font("");
        // The arguments follow a fixed order of twenty-one; a setting stored in fromModel is lost
        // unless it is also read here.
        return new DataSet(number("mode"), flag("enabled"), font.getName(), font.getStyle(), font.getSize(),
                color("text"), number("margin"), color("outline"), number("outlinewidth"), color("background"),
                flag("hidebackground"), text("formatpattern"), text("formatkey"), flag("angled"),
                number("linewidth"), color("line"), number("leaderlength"), number("position"),
                number("alignment"), number("secondarymode"), chart);
    }
}
