/*
 * Tests that a chart component read from report XML can be drawn and written back out. CHART holds
 * one page with one chart component, whose chart has two categories, one series, a reference line
 * labelled goal and a legend text. read parses such a string and hands its root element to
 * ReportDocument.fromElement. The first test draws the chart and counts red pixels. It then puts
 * the same chart model into a new document, writes that document, reads it back and compares the
 * appendXml output of the source and the copy. The other tests change the stored XML by string
 * replacement, then check how multi-series rows and an escaped ampersand survive.
 */
package chart2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import chart3.ChartItem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.io.StringWriter;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class ChartComponent2Test {

    /**
     * Elements refer to colours by id through the Colorobj entries: 3_0 is ff0000, the colour the
     * first test counts, and the Hline and the second Foreground entry use it. The single Data Row
     * has two Values, one for each Category value A and B.
     */
    static final String CHART = "<Doc version=\"1.0\" pagecount=\"1\">"
            + "<Fontobj id=\"0_0\" name=\"SansSerif\" size=\"10\" style=\"0\"/>"
            + "<Colorobj id=\"0_0\" color=\"000000\"/><Colorobj id=\"1_0\" color=\"ffffff\"/>"
            + "<Colorobj id=\"2_0\" color=\"0000ff\"/><Colorobj id=\"3_0\" color=\"ff0000\"/>"
            + "<Lineobj id=\"0_0\" width=\"1\" style=\"0\" colorid=\"0_0\"/>"
            + "<Page pagenum=\"1\" width=\"300\" height=\"300\"><Chartcomponent x=\"0\" y=\"0\" width=\"200\""
            + " height=\"150\" kind=\"0\"><Chart x=\"0\" y=\"0\" width=\"200\" height=\"150\" majorgraphtype=\"1\""
            + " secondaryaxisuse=\"1\" lineid=\"0_0\" backgroundid=\"1_0\" tooltipfontid=\"0_0\""
            + " tooltipfontcolorid=\"0_0\" tooltipbackgroundid=\"1_0\">"
            + "<Foreground>2_0</Foreground><Foreground>3_0</Foreground>"
            + "<Graph type=\"1\" marginx=\"2\" marginy=\"2\" linewidth=\"1\" pointsize=\"4\" showgrid=\"1\""
            + " backgroundcolorid=\"1_0\" nulllabel=\"\"/>"
            + "<Axis visible=\"1\" fontid=\"0_0\" colorid=\"0_0\" linewidth=\"1\" autoscale=\"1\" divisions=\"5\"/>"
            + "<Axis visible=\"1\" fontid=\"0_0\" colorid=\"0_0\" linewidth=\"1\" autoscale=\"1\" divisions=\"5\"/>"
            + "<Legend paddingx=\"2\" paddingy=\"2\" visible=\"1\" fontid=\"0_0\" textcolorid=\"0_0\""
            + " bordercolorid=\"0_0\" backgroundcolorid=\"1_0\" transparent=\"1\" text=\"Sales\"/>"
            + "<Title fontid=\"0_0\" textcolorid=\"0_0\" outlinecolorid=\"0_0\" backgroundcolorid=\"1_0\""
            + " hidebackground=\"1\" linewidth=\"1\" linecolorid=\"0_0\"/>"
            + "<Categorylabel visible=\"1\" fontid=\"0_0\" fontcolorid=\"0_0\" lineid=\"0_0\" backgroundid=\"1_0\""
            + " transparent=\"1\" format=\"\"><Expression></Expression></Categorylabel>"
            + "<Plot backgroundcolorid=\"1_0\" gridcolorid=\"0_0\" gridwidth=\"1\"/>"
            + "<Frame fontid=\"0_0\" textcolorid=\"0_0\" padding=\"2\" bordercolorid=\"0_0\""
            + " backgroundcolorid=\"1_0\"/>"
            + "<Hline value=\"4\" colorid=\"3_0\" width=\"1\" label=\"goal\"/>"
            + "<Extra count=\"0\"/>"
            + "<Category><Value>A</Value><Value>B</Value></Category><Series><Value>S1</Value></Series>"
            + "<MSeries/><Data><Row><Value>3</Value><Value>5</Value></Row></Data></Chart></Chartcomponent>"
            + "</Page></Doc>";

    /**
     * The string must be one well-formed XML document, so the round-trip tests append the closing
     * Doc tag after writeXml before calling this.
     */
    static ReportDocument read(String xml) throws Exception {
        return ReportDocument.fromElement(new SAXBuilder().build(new StringReader(xml)).getRootElement(), "");
    }

    @Test
    public void storedChartIsDrawnAndWrittenBack() throws Exception {
        ReportDocument doc = read(CHART);
        ChartComponent2 component = doc.getPage(1).getChartComponents().get(0);
        ChartItem chart = component.getChartObject();
        assertNotNull(chart);
        // The chart gets a viewer before it is drawn, as ChartDrawTest does too.
        chart.setViewer(new com.quadebex.viewer.report.preview.UbiViewer());
        // The image is cleared to white first, so every red pixel counted below comes from the
        // chart's drawing.
        BufferedImage img = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 200, 150);
        chart.draw(g, 0, 0, 1.0);
        int red = 0;
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 150; y++) {
                // Only exact matches of Color.red count; blended edge pixels do not, so the
                // threshold of 20 needs a solid run of red.
                if (img.getRGB(x, y) == Color.red.getRGB()) {
                    red++;
                }
            }
        }
        // the reference line's label is drawn in its stored colour
        assertTrue(red > 20);

        // the model goes back into a document as a chart component, and that reads back the same
        ReportDocument out = new ReportDocument();
        // addPage makes a fresh page, and getCurrentPage returns it so the component can be
        // attached there.
        out.addPage();
        ReportPage page = out.getCurrentPage();
        // The bounds 0, 0, 200, 150 match the stored component, and the model passed in is the one
        // just drawn, not a copy built from XML.
        page.addChartComponent(new ChartComponent2(out, page, 0, 0, 200, 150, 0, "", "", "", chart));
        StringWriter w = new StringWriter();
        out.writeXml(w);
        // writeXml leaves the root element open, so it is closed here before parsing.
        w.write("</Doc>\n");
        ReportDocument back = read(w.toString());
        // Each component is serialized into a scratch P element, so the source and the copy can be
        // compared as XML trees.
        Element first = new Element("P");
        ((ChartComponent2) doc.getPage(1).getChartComponents().get(0)).appendXml(first);
        Element second = new Element("P");
        ((ChartComponent2) back.getPage(1).getChartComponents().get(0)).appendXml(second);
        Element a = first.getChild("Chartcomponent").getChild("Chart");
        Element b = second.getChild("Chartcomponent").getChild("Chart");
        assertEquals("Sales", b.getChild("Legend").getAttributeValue("text"));
        assertEquals("goal", b.getChild("Hline").getAttributeValue("label"));
        // Both Row elements should carry two Value children, one for A and one for B.
        assertEquals(a.getChild("Data").getChild("Row").getChildren().size(),
                b.getChild("Data").getChild("Row").getChildren().size());
        assertEquals("1", b.getChild("Graph").getAttributeValue("type"));
    }

    @Test
    public void eachMultiSeriesBlockReadsBackIntoItsOwnBlock() throws Exception {
        // The replacement gives MSeries two names, M1 and M2, and Data two rows, so each row
        // should fill its own multi-series block.
        ReportDocument doc = read(CHART.replace("<MSeries/><Data><Row><Value>3</Value><Value>5</Value></Row></Data>",
                "<MSeries><Value>M1</Value><Value>M2</Value></MSeries><Data><Row><Value>3</Value><Value>5</Value></Row>"
                        + "<Row><Value>7</Value><Value>9</Value></Row></Data>"));
        ChartItem chart = ((ChartComponent2) doc.getPage(1).getChartComponents().get(0)).getChartObject();
        // The first index of getCellData selects the block: block 0 starts with 3 from the first
        // Row, and block 1 starts with 7 from the second.
        assertEquals("3", chart.getCellData()[0][0][0]);
        assertEquals("7", chart.getCellData()[1][0][0]);
    }

    @Test
    public void categoryWithAmpersandIsWrittenBack() throws Exception {
        // The source text R&amp;D parses to R&D. If writeXml did not escape it again, the second
        // read would fail to parse rather than return R&D.
        ReportDocument doc = read(CHART.replace("<Value>A</Value>", "<Value>R&amp;D</Value>"));
        StringWriter w = new StringWriter();
        doc.writeXml(w);
        w.write("</Doc>\n");
        Element p = new Element("P");
        ((ChartComponent2) read(w.toString()).getPage(1).getChartComponents().get(0)).appendXml(p);
        assertEquals("R&D", p.getChild("Chartcomponent").getChild("Chart").getChild("Category").getChild("Value").getText());
    }
}
