/*
 * Converts a chart's legend between the model's chart3.Legend and stored attributes. fromModel
 * registers the font and the text, border and background colours with the document and page, and
 * keeps only their ids under fontid, textcolorid, bordercolorid and backgroundcolorid. toModel
 * resolves those ids back and passes the chart to the new Legend.
 */
package chart2;

import org.jdom.Element;

import chart3.ChartItem;

/** The legend of a chart (Frame): position, font, box, number format and ordering. */
final class Frame extends ChartPart {

    Frame() {
        super("UbiFrame", "Frame");
    }

    static Frame fromXml(Element e, ReportDocument document) {
        return read(new Frame(), e, document);
    }

    static Frame fromModel(ReportDocument document, ReportPage page, chart3.Legend l) {
        Frame c = new Frame();
        c.setDocument(document);
        c.set("position", l.getPosition());
        c.setFont(document, page, "", l.getFontName(), l.getFontStyle(), l.getFontSize());
        // A null colour is kept as an empty id, which color("text") turns back into null.
        c.setColor(document, page, "text", l.getTextColor());
        c.set("filled", l.isFilled());
        c.set("padding", l.getPadding());
        c.setColor(document, page, "border", l.getBorderColor());
        c.set("borderstyle", l.getBorderStyle());
        c.setColor(document, page, "background", l.getBackgroundColor());
        c.set("outlined", l.isOutlined());
        c.set("numberformat", l.getNumberFormat());
        c.set("datatype", l.getDataType());
        c.set("minpercolumn", l.getMinPerColumn());
        // The legend's value is stored under datasource and read back with number.
        c.set("datasource", l.getValue());
        c.set("sortmode", l.getSortMode());
        return c;
    }

    chart3.Legend toModel(ChartItem chart) {
        FontStyle font = font("");
        return new chart3.Legend(number("position"), font.getName(), font.getStyle(), font.getSize(), color("text"),
                flag("filled"), number("padding"), color("border"), number("borderstyle"), color("background"),
                flag("outlined"), text("numberformat"), text("datatype"), number("minpercolumn"),
                number("datasource"), number("sortmode"), chart);
    }
}
