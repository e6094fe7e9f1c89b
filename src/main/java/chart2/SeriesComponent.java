/*
 * Converts one series colour between its element form and the SeriesItem model. fromModel stores
 * the series number and registers its colour under the empty name through the document and page,
 * and toModel reads both back.
 */
package chart2;

import org.jdom.Element;

import chart3.ChartItem;
import chart3.SeriesItem;

/** The colour of one series in the chart's data table (Seriescolor). */
final class SeriesComponent extends ChartPart {

    SeriesComponent() {
        super("UbiSeries", "Seriescolor");
    }

    static SeriesComponent fromXml(Element e, ReportDocument document) {
        return read(new SeriesComponent(), e, document);
    }

    static SeriesComponent fromModel(ReportDocument document, ReportPage page, SeriesItem s) {
        SeriesComponent c = new SeriesComponent();
        c.setDocument(document);
        c.set("series", s.getSeries());
        c.setColor(document, page, "", s.getColor());
        return c;
    }

    SeriesItem toModel(ChartItem chart) {
        return new SeriesItem(number("series"), color(""));
    }
}
