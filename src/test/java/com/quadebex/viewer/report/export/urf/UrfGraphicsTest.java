/*
 * Draws text, a line, a filled rectangle, a filled polygon and a chart into UrfGraphics on a
 * one-page ReportDocument, writes the document as XML, appends the closing </Doc>, and parses it
 * back with JDOM through ReportDocument.fromElement. The assertions check that each drawing call
 * became one page item of the matching kind with the translation applied, and that drawing between
 * writeChart and endChart went into the chart component instead of the page.
 */
package com.quadebex.viewer.report.export.urf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import chart2.ChartComponent2;
import chart2.ImageItem;
import chart2.LineShapeItem;
import chart2.RectangleItem;
import chart2.ReportDocument;
import chart2.ReportPage;
import chart2.TextItem2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.io.StringWriter;

import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class UrfGraphicsTest {

    @Test
    public void drawingBecomesPageItemsThatSurviveTheFile() throws Exception {
        ReportDocument doc = new ReportDocument();
        doc.addPage();
        UrfGraphics g = new UrfGraphics(doc, new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB));
        // The 10,20 translation is added to every later coordinate: the text at x 5 is stored at
        // 15, and the line at y 50 is stored at 70.
        g.translate(10, 20);
        g.setFont(new Font("Serif", Font.BOLD, 12));
        g.setColor(Color.blue);
        g.drawString("Total", 5, 30);
        g.drawLine(0, 50, 100, 50);
        g.fillRect(0, 60, 40, 10);
        // The polygon is recorded as an image item, the fourth item checked below through its
        // image width.
        g.fillPolygon(new Polygon(new int[] { 0, 10, 5 }, new int[] { 80, 80, 90 }, 3));
        // Everything drawn until endChart belongs to the chart, so the page keeps four items and
        // "in chart" becomes the chart's first item.
        g.writeChart("chart1", 0, 100, 50, 50, false, "", "", "", new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB));
        g.drawString("in chart", 1, 10);
        g.endChart();

        StringWriter w = new StringWriter();
        doc.writeXml(w);
        w.write("</Doc>\n");
        ReportDocument back = ReportDocument.fromElement(new SAXBuilder().build(new StringReader(w.toString()))
                .getRootElement(), "");
        ReportPage page = back.getPage(1);
        assertEquals(4, page.getItems().size());
        TextItem2 text = page.getItems().get(0);
        assertEquals("Total", text.getContent());
        assertEquals(15, text.getX());
        // Colours and fonts are stored by id in document-level tables and resolved through
        // back.getColor and back.getFont.
        assertEquals(Color.blue, back.getColor(text.getColorId()).getColor());
        assertEquals(Font.BOLD, back.getFont(text.getFontId()).getStyle());
        LineShapeItem line = page.getItems().get(1);
        assertEquals(100, line.getWidth());
        assertEquals(70, line.getY());
        RectangleItem box = page.getItems().get(2);
        assertEquals(Color.blue, back.getColor(box.getBgColorId()).getColor());
        ImageItem shape = page.getItems().get(3);
        BufferedImage drawn = (BufferedImage) back.getImage(shape.getImageId()).getImage();
        assertTrue(drawn.getWidth() >= 10);
        ChartComponent2 chart = page.getChartComponents().get(0);
        assertEquals(1, chart.getKind());
        assertEquals(50, chart.getImage().getWidth(null));
        assertEquals("in chart", ((TextItem2) chart.getItems().get(0)).getContent());
    }
}
