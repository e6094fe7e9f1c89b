/*
 * Builds a two-page ReportDocument in which each page holds a text, a QR barcode and an image,
 * each pointing by string id at shared font, color, line, border and image entries. Each test
 * sends the document through one writer (writeXml text, appendXml into a JDOM element, writeBytes
 * per page, or writeXmlFiltered for one page), parses the result with fromElement and checks it
 * with checkSample. The text and byte writers leave the root open, so those tests append the
 * closing Doc tag before parsing.
 */
package chart2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.StringReader;
import java.io.StringWriter;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class ReportDocumentTest {

    /** A two-page document with a text, a QR barcode and an embedded image. */
    static ReportDocument sample() {
        ReportDocument doc = new ReportDocument();
        doc.setPageWidth(600);
        doc.setPageHeight(800);
        doc.setMarginLeft(20);
        // Each add method returns an id, and items reach their styles only through these ids,
        // which checkSample resolves back.
        String font = doc.addFont("Serif", 10, 1);
        String black = doc.addColor(Color.black);
        String white = doc.addColor(Color.white);
        String line = doc.addLine(1, 0, black);
        String border = doc.addBorder(line, line, line, line, "", "");
        BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB);
        // The one red pixel is checked after the round trip to show that the pixel data, not only
        // the size, survives.
        img.setRGB(1, 1, Color.red.getRGB());
        // The test that saves images beside the output expects this path there as imglogopng.png.
        String image = doc.addImage("img/logo.png", img, 4, 3, false, false);
        for (int p = 1; p <= 2; p++) {
            doc.addPage();
            ReportPage page = doc.getCurrentPage();
            // The ^totalpage^ token reads back as Page 2 of 2 in textRoundTrip; checkSample checks
            // only the prefix.
            page.addTextItem(new TextItem2("t" + p, "text", 10, 20, 100, 15, white, black, false, true, true, "",
                    "", "", "Page " + p + " of ^totalpage^", "", "String", "", font, 0, 1, false, false, true,
                    border, 0, 0, 0, 0, 0, null, false, 0, false, true, null, false, false, 0));
            page.addBoxItem(new BarcodeItem(doc, "qr", 10, 40, 60, 60, white, black, false, true, true, "", "", "",
                    18, "", 0, "HELLO", black, font, 0, 0, true, border, 1.0, 1.0, 0, "M", 2, "A", "B", 1,
                    "UTF-8", 3, 2, 5));
            page.addObjectItem(new ImageItem("logo", "", 80, 40, 4, 3, false, false, "", "", "", image, 0, 0,
                    border, true));
        }
        return doc;
    }

    static ReportDocument read(String xml) throws Exception {
        Element root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
        // The second argument is empty here; the test that saves images beside the file passes
        // that folder instead.
        return ReportDocument.fromElement(root, "");
    }

    static void checkSample(ReportDocument doc) {
        assertEquals(2, doc.getPages().size());
        ReportPage page = doc.getPage(2);
        assertEquals(580, page.getWidth() + page.getX() - 40);
        // Items keep insertion order: 0 is the text, 1 the barcode and 2 the image.
        assertEquals(3, page.getItems().size());
        TextItem2 text = page.getItems().get(0);
        assertTrue(text.getContent().startsWith("Page 2 of "));
        assertEquals("Serif", doc.getFont(text.getFontId()).getName());
        assertEquals(Color.black, doc.getColor(text.getColorId()).getColor());
        BarcodeItem barcode = page.getItems().get(1);
        assertEquals(18, barcode.getBarcodeType());
        assertNotNull(barcode.getQrCode());
        ImageItem image = page.getItems().get(2);
        BufferedImage img = (BufferedImage) doc.getImage(image.getImageId()).getImage();
        assertEquals(Color.red.getRGB(), img.getRGB(1, 1));
        // The image's border resolves to the line that addLine created with width 1.
        assertEquals(1, doc.getBorderStyle(doc.getBorder(image.getBorderId()).getTop()).getWidth());
    }

    @Test
    public void textRoundTrip() throws Exception {
        StringWriter w = new StringWriter();
        sample().writeXml(w);
        w.write("</Doc>\n");
        ReportDocument doc = read(w.toString());
        checkSample(doc);
        assertEquals("Page 2 of 2", ((TextItem2) doc.getPage(2).getItems().get(0)).getContent());
    }

    @Test
    public void elementRoundTrip() throws Exception {
        ReportDocument doc = sample();
        StringWriter w = new StringWriter();
        Element root = new Element("Doc");
        doc.appendXml(root);
        new org.jdom.output.XMLOutputter().output(new org.jdom.Document(root), w);
        checkSample(read(w.toString()));
    }

    @Test
    public void streamedPagesReadBack() throws Exception {
        ReportDocument doc = sample();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        long size = 0;
        for (int p = 1; p <= doc.getPageCount(); p++) {
            // writeBytes returns the bytes it wrote for one page, and their sum must equal the
            // stream's size.
            size += doc.writeBytes(out, doc.getPage(p), true);
        }
        assertEquals(out.size(), size);
        checkSample(read(out.toString("UTF-8") + "</Doc>\n"));
    }

    @Test
    public void imagesCanBeSavedNextToTheFile() throws Exception {
        java.io.File dir = java.nio.file.Files.createTempDirectory("urf").toFile();
        ReportDocument doc = sample();
        doc.fitPage = true;
        // With sourcePath set, the image is written as its own file in that folder, and reading
        // with the same folder as base path restores its pixels.
        doc.sourcePath = dir.getPath() + "/";
        StringWriter w = new StringWriter();
        doc.writeXml(w);
        w.write("</Doc>\n");
        assertTrue(new java.io.File(dir, "imglogopng.png").exists());
        Element root = new SAXBuilder().build(new StringReader(w.toString())).getRootElement();
        checkSample(ReportDocument.fromElement(root, dir.getPath() + "/"));
    }

    @Test
    public void onePageDocumentHoldsOnlyItsStyles() throws Exception {
        ReportDocument doc = sample();
        doc.addFont("Unused", 9, 0);
        Element root = new Element("Doc");
        // Only the styles the page uses are written, so the unused font is dropped and one Fontobj
        // remains; the page keeps number 2.
        doc.writeXmlFiltered(root, doc.getPage(2));
        assertEquals(1, root.getChildren("Fontobj").size());
        assertEquals(1, root.getChildren("Page").size());
        assertEquals(2, doc.getPage(2).getPageNumber());
    }

    @Test
    public void mergeRenamesIncomingIds() throws Exception {
        ReportDocument doc = sample();
        ReportDocument other = sample();
        // Merging empties other, and the ids of the moved items gain the prefix 1_ while still
        // resolving in doc.
        doc.mergeDocument(other);
        assertEquals(4, doc.getPageCount());
        assertEquals(0, other.getPages().size());
        ReportPage moved = doc.getPage(3);
        TextItem2 text = moved.getItems().get(0);
        assertTrue(text.getFontId().startsWith("1_"));
        assertEquals("Serif", doc.getFont(text.getFontId()).getName());
        BarcodeItem barcode = moved.getItems().get(1);
        assertNotNull(doc.getBorder(barcode.getBorderId()));
        ImageItem image = moved.getItems().get(2);
        assertNotNull(doc.getImage(image.getImageId()).getImage());
        StringWriter w = new StringWriter();
        doc.writeXml(w);
        w.write("</Doc>\n");
        assertEquals(4, read(w.toString()).getPages().size());
    }

    @Test
    public void blankTextStaysBlankAfterTwoWrites() throws Exception {
        ReportDocument doc = sample();
        ((TextItem2) doc.getPage(1).getItems().get(0)).setContent("  ");
        // This first write's output is thrown away; the test checks that the second write still
        // keeps the two-space content.
        doc.writeXml(new StringWriter());
        StringWriter w = new StringWriter();
        doc.writeXml(w);
        w.write("</Doc>\n");
        assertEquals("  ", ((TextItem2) read(w.toString()).getPage(1).getItems().get(0)).getContent());
    }
}
