/*
 * Draws pages through the Graphics2D an HmlWriter hands out, casting it to HwpGraphics for the
 * text, line and image calls. Each test calls startPage, the draw calls and endPage for each page,
 * then close, and only then parses the written file as XML. The checks follow indices from the
 * page body into the shared lists of paragraph shapes, character shapes, fonts, border fills and
 * bin data. The second test checks that each image gets its own bin item, that equal text styles
 * share one character shape, and that setWithImage(false) leaves pictures out.
 */
package hmlwriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import hwp.HwpGraphics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import sort.BorderStyle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HmlWriterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the first descendant of parent with that tag in document order, or null when there
     * is none.
     */
    private static Element first(Element parent, String name) {
        return (Element) parent.getElementsByTagName(name).item(0);
    }

    /** The shape's offset from the paper corner, in points. */
    private static String position(Element shape) {
        // Reads the first POSITION descendant of the shape and joins its two offsets with a comma.
        Element p = first(shape, "POSITION");
        return p.getAttribute("HorzOffset") + "," + p.getAttribute("VertOffset");
    }

    @Test
    public void pagesDrawnAsTheExporterDrawsThemParseWithTheirItemsInPlace() throws Exception {
        File file = folder.newFile("out.hml");
        // A4 in points with 30 point margins, passed as HmlExporter passes them.
        HmlWriter hml = new HmlWriter(file.getPath(), 595, 842, 30, 30, 842 - 60, 595 - 60);
        hml.setTableProtect(true);
        hml.setOption("BehindText");
        Graphics2D g = hml.createGraphics();

        hml.startPage();
        HwpGraphics hwp = (HwpGraphics) g;
        hwp.beginText();
        hwp.setTextColor(Color.red);
        hwp.setFontInfo("바탕", Font.BOLD, 12);
        hwp.setHorizontalAlign(2);
        hwp.setVerticalAlign(1);
        hwp.setBackground(Color.yellow);
        hwp.setWordWrap(true);
        hwp.setBorderStyle(new BorderStyle(1, 0, new Color(0x11, 0x22, 0x33)));
        hwp.drawText(40, 50, 200, 20, "합계 1,000\nline 2", "", 0, 2, 2, 1, 1);
        hwp.setColor(Color.blue);
        hwp.drawLine(40, 80, 200, 0, false, 0, 1);
        BufferedImage image = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
        hwp.drawImageItem(300, 100, 80, 40, image, 0);
        g.translate(10, 10);
        g.fillOval(100, 200, 30, 20);
        ((HwpGraphics) g).endPage();

        hml.startPage();
        g.drawString("page 2", 60f, 90f);
        ((HwpGraphics) g).endPage();
        hml.close();

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        Element root = doc.getDocumentElement();
        assertEquals("HWPML", root.getNodeName());
        NodeList pages = first(root, "SECTION").getChildNodes();
        assertEquals(2, pages.getLength());
        Element page1 = (Element) pages.item(0);
        Element page2 = (Element) pages.item(1);
        assertEquals("true", page2.getAttribute("PageBreak"));
        // Positions and sizes are written at 100 units per point, so the 30 point margin becomes
        // 3000.
        assertEquals("3000", first(page1, "PAGEMARGIN").getAttribute("Left"));

        // The text: a one-cell table at its place, one paragraph a line, right aligned and
        // vertically centred, in a bold 12 point red character shape, on a yellow fill.
        Element table = first(page1, "TABLE");
        // The text is drawn at 40,50 inside the margin: (40 + 30) × 100 = 7000 and (50 + 30) × 100
        // = 8000.
        assertEquals("7000,8000", position(table)); // from the 30pt margins
        assertEquals("BehindText", first(table, "SHAPEOBJECT").getAttribute("TextWrap"));
        Element cell = first(table, "CELL");
        // The 200 point text width times 100.
        assertEquals("20000", cell.getAttribute("Width"));
        assertEquals("true", cell.getAttribute("Protect"));
        // Vertical align 1 gives Center and setWordWrap(true) gives Break. Page 2's drawString
        // text, drawn without word wrap, gets Squeeze instead.
        assertEquals("Center", first(cell, "PARALIST").getAttribute("VertAlign"));
        assertEquals("Break", first(cell, "PARALIST").getAttribute("LineWrap"));
        NodeList chars = cell.getElementsByTagName("CHAR");
        assertEquals("합계 1,000", chars.item(0).getTextContent());
        assertEquals("line 2", chars.item(1).getTextContent());
        Element p = (Element) cell.getElementsByTagName("P").item(0);
        // ParaShape and CharShape are 0-based positions in the PARASHAPE and CHARSHAPE lists, so
        // each shape is fetched by index in document order.
        Element paraShape = (Element) root.getElementsByTagName("PARASHAPE").item(Integer.parseInt(p.getAttribute("ParaShape")));
        assertEquals("Right", paraShape.getAttribute("Align"));
        Element charShape = (Element) root.getElementsByTagName("CHARSHAPE").item(Integer.parseInt(first(p, "TEXT").getAttribute("CharShape")));
        assertEquals("1200", charShape.getAttribute("Height"));
        // Colours are stored as integers in blue-green-red order. Red 0xff0000 is written as
        // 0x0000ff, and the border's 0x112233 as 0x332211.
        assertEquals(Integer.toString(0x0000ff), charShape.getAttribute("TextColor"));
        assertNotNull(first(charShape, "BOLD"));
        // The character shape's Hangul font id indexes the FONT list of the first FONTFACE.
        Element font = (Element) first(root, "FONTFACE").getElementsByTagName("FONT").item(Integer.parseInt(first(charShape, "FONTID").getAttribute("Hangul")));
        assertEquals("바탕", font.getAttribute("Name"));
        // BorderFill ids start at 1, hence the minus one when indexing the BORDERFILL list.
        Element borderFill = (Element) root.getElementsByTagName("BORDERFILL").item(Integer.parseInt(cell.getAttribute("BorderFill")) - 1);
        assertEquals("Solid", first(borderFill, "LEFTBORDER").getAttribute("Type"));
        assertEquals(Integer.toString(0x332211), first(borderFill, "LEFTBORDER").getAttribute("Color"));
        assertEquals(Integer.toString(0x00ffff), first(borderFill, "WINDOWBRUSH").getAttribute("FaceColor"));

        Element line = first(page1, "LINE");
        // The line starts at 40,80, giving (40 + 30) × 100 and (80 + 30) × 100. Its 200 point
        // length becomes EndX 20000, and blue is written as 0xff0000.
        assertEquals("7000,11000", position(line));
        assertEquals("20000", line.getAttribute("EndX"));
        assertEquals(Integer.toString(0xff0000), first(line, "LINESHAPE").getAttribute("Color"));

        // The image: a picture at its place whose bin item holds the PNG.
        Element picture = first(page1, "PICTURE");
        // The image at 300,100 plus the 30 point margins, times 100, gives 33000,13000.
        assertEquals("33000,13000", position(picture));
        String binId = first(picture, "IMAGE").getAttribute("BinItem");
        // The picture's BinItem must match both the BINITEM's BinData and the BINDATA's Id. That
        // BINDATA's text is base64 PNG, which decodes back to the 8 pixel wide image.
        assertEquals(binId, first(root, "BINITEM").getAttribute("BinData"));
        Element binData = first(root, "BINDATA");
        assertEquals(binId, binData.getAttribute("Id"));
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(binData.getTextContent())));
        assertEquals(8, stored.getWidth());

        // The AWT calls go through the transform.
        Element ellipse = first(page1, "ELLIPSE");
        // fillOval at 100,200 after translate(10,10) lands at 110,210. Adding the margins and
        // scaling gives (110 + 30) × 100 and (210 + 30) × 100.
        assertEquals("14000,24000", position(ellipse));
        assertEquals("page 2", first(first(page2, "TABLE"), "CHAR").getTextContent());
        assertEquals("Squeeze", first(page2, "PARALIST").getAttribute("LineWrap"));
        // The lone drawString makes exactly one table on page 2.
        assertEquals(1, page2.getElementsByTagName("TABLE").getLength());
    }

    /**
     * Writes one page with two text cells at y 10 and 40 and two images 1 and 2 pixels wide. The
     * images therefore differ while the text styles match. Returns the parsed root element.
     */
    private static Element write(File file, boolean withImage) throws Exception {
        HmlWriter hml = new HmlWriter(file.getPath(), 595, 842, 30, 30, 782, 535);
        hml.setWithImage(withImage);
        HwpGraphics g = (HwpGraphics) hml.createGraphics();
        hml.startPage();
        for (int i = 0; i < 2; i++) {
            g.beginText();
            g.setFontInfo("굴림", Font.PLAIN, 9);
            g.drawText(10, 10 + 30 * i, 100, 20, "cell " + i, "", 0, 0, 0, 0, 0);
            g.drawImageItem(200, 10 + 30 * i, 20, 20, new BufferedImage(1 + i, 1, BufferedImage.TYPE_INT_RGB), 0);
        }
        g.endPage();
        hml.close();
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    }

    @Test
    public void eachImageHasItsOwnBinItemAndEqualTextsShareTheirShapes() throws Exception {
        Element root = write(folder.newFile("two.hml"), true);
        NodeList images = root.getElementsByTagName("IMAGE");
        assertEquals("1", ((Element) images.item(0)).getAttribute("BinItem"));
        assertEquals("2", ((Element) images.item(1)).getAttribute("BinItem"));
        assertEquals("2", ((Element) root.getElementsByTagName("BINDATA").item(1)).getAttribute("Id"));
        NodeList texts = first(root, "SECTION").getElementsByTagName("TABLE");
        // Both texts were drawn with the same font settings, so they must point at the same
        // character shape.
        assertEquals(first((Element) texts.item(0), "TEXT").getAttribute("CharShape"), first((Element) texts.item(1), "TEXT").getAttribute("CharShape"));
        // The default shape and the 9 point one.
        assertEquals("2", first(root, "CHARSHAPELIST").getAttribute("Count"));

        root = write(folder.newFile("noimages.hml"), false);
        assertEquals(0, root.getElementsByTagName("PICTURE").getLength());
        // With images off, neither PICTURE nor TAIL elements are written, yet both text cells
        // still are.
        assertEquals(0, root.getElementsByTagName("TAIL").getLength());
        assertEquals(2, root.getElementsByTagName("CELL").getLength());
    }
}
