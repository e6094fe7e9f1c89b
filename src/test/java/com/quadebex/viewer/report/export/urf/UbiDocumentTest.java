/*
 * Round-trips UbiDocument through its writers and readers. sample builds a two-page document by
 * drawing into the graphics that each flushModel opens. The tests then write it whole, split per
 * page, gzipped, streamed page by page, as a paged file with its index, or merged with another
 * document, and load it back to check page counts and text items. paintPage is checked both on a
 * raster image and on AnnotatedGraphics producing SVG.
 */
package com.quadebex.viewer.report.export.urf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import chart2.TextItem2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Test;

import render.AnnotatedGraphics;

public class UbiDocumentTest {

    /** A two-page document drawn through its recording graphics: a red box and a line of text. */
    static UbiDocument sample(File dir, String text) {
        UbiDocument doc = new UbiDocument(null, new File(dir, "rep.urf").getPath(), 300, 200, 10, 10, 10, 10, "",
                "", "t");
        // Calling flushModel before each page's drawing starts a new page, so the loop yields two
        // pages, each holding a rectangle followed by a text item.
        for (int p = 1; p <= 2; p++) {
            doc.flushModel();
            Graphics2D g = doc.createGraphics();
            g.setColor(Color.red);
            g.fillRect(10, 10, 60, 30);
            g.setColor(Color.black);
            g.setFont(new Font("SansSerif", Font.PLAIN, 12));
            g.drawString(text + " " + p, 10, 80);
        }
        return doc;
    }

    static String text(UbiDocument doc, int page) {
        // Index 1 is the text item, because sample draws the filled rectangle before the string.
        return ((TextItem2) doc.getModel().getPage(page).getItems().get(1)).getContent();
    }

    static UbiDocument load(File file) {
        // A document given only a path reads that file on loadFromFile; a false result fails the
        // test here.
        UbiDocument doc = new UbiDocument(file.getPath());
        assertTrue(doc.loadFromFile());
        return doc;
    }

    @Test
    public void wholeFilePagesAndGzipReadBack() throws Exception {
        File dir = Files.createTempDirectory("urf").toFile();
        UbiDocument doc = sample(dir, "Total");
        // The default settings write both pages into rep.urf.
        doc.writeOutput();
        UbiDocument back = load(new File(dir, "rep.urf"));
        assertEquals(2, back.getPageCount());
        assertEquals("Total 2", text(back, 2));

        // With splitPages each page goes to its own file, so rep_2.urf holds the second page
        // alone.
        doc.splitPages = true;
        doc.writeOutput();
        UbiDocument second = load(new File(dir, "rep_2.urf"));
        assertEquals(1, second.getModel().getPages().size());
        assertEquals("Total 2", text(second, 1));

        doc.splitPages = false;
        // With urfFormat off and gzipOutput on, the output is rep.xml; 0x1f is the first byte of
        // the gzip header, and load still reads the compressed file back.
        doc.urfFormat = false;
        doc.gzipOutput = true;
        doc.writeOutput();
        byte[] gz = Files.readAllBytes(new File(dir, "rep.xml").toPath());
        assertEquals(0x1f, gz[0] & 0xff);
        assertEquals("Total 1", text(load(new File(dir, "rep.xml")), 1));
    }

    @Test
    public void streamedPagesReadBack() throws Exception {
        File dir = Files.createTempDirectory("urf").toFile();
        UbiDocument doc = sample(dir, "Sum");
        // After the counter is reset to 0, each writePage call emits the next page, and the byte
        // counts it returns must add up to what reached the stream.
        doc.setPageCounter(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long size = doc.writePage(out, 0) + doc.writePage(out, 0);
        assertEquals(out.size(), size);
        UbiDocument back = new UbiDocument(new File(dir, "s.urf").getPath());
        // The streamed pages come without the closing </Doc>, so it is appended before they are
        // parsed as one document.
        assertTrue(back.loadFromReader(new StringReader(out.toString("UTF-8") + "</Doc>")));
        assertEquals("Sum 2", text(back, 2));
    }

    @Test
    public void viewerSendsOnePageOfThePagedFileAsSvg() throws Exception {
        File dir = Files.createTempDirectory("urf").toFile();
        // exportBinaryPages writes pages 1 to 2 into p.xml together with p.xmlinfo, the index
        // sendSvgPage uses to find page 2.
        sample(dir, "Sent").exportBinaryPages(new File(dir, "p.xml").getPath(), 1, 2, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(new com.quadebex.viewer.report.preview.UbiViewer().sendSvgPage(out,
                new File(dir, "p.xml").getPath(), new File(dir, "p.xmlinfo").getPath(), 2));
        String svg = out.toString("UTF-8");
        assertTrue(svg.contains("<svg"));
        assertTrue(svg.contains("Sent 2"));
    }

    @Test
    public void twoDocumentsMerge() throws Exception {
        File dir = Files.createTempDirectory("urf").toFile();
        UbiDocument a = sample(dir, "A");
        // Appending puts B's two pages after A's, so document 1 starts at page 3, and B's colour
        // ids must still resolve to black in A's merged colour table.
        a.appendDocument(sample(dir, "B"));
        assertEquals(4, a.getPageCount());
        assertEquals(3, a.getStartIndex(1));
        assertEquals("B 1", text(a, 3));
        Color c = a.getModel().getColor(((TextItem2) a.getModel().getPage(3).getItems().get(1)).getColorId())
                .getColor();
        assertEquals(Color.black, c);
    }

    @Test
    public void pagePaintsOntoAnImageAndAsSvg() throws Exception {
        UbiDocument doc = sample(Files.createTempDirectory("urf").toFile(), "Painted");
        BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 300, 200);
        // At scale 1.0 the rectangle at 10,10 sized 60 by 30 covers pixel 30,20; text drawn at
        // baseline 80 is detected by counting pixels in x 10–99, y 65–84 whose blue channel is
        // below 100, and more than 20 of them means glyphs were painted.
        doc.paintPage(g, 1.0, 1);
        assertEquals(Color.red.getRGB(), img.getRGB(30, 20));
        int dark = 0;
        for (int x = 10; x < 100; x++) {
            for (int y = 65; y < 85; y++) {
                dark += (img.getRGB(x, y) & 0xff) < 100 ? 1 : 0;
            }
        }
        assertTrue(dark > 20);

        // 600 by 400 fits the 300 by 200 page painted at scale 2.0.
        AnnotatedGraphics svg = new AnnotatedGraphics(600, 400);
        doc.paintPage(svg, 2.0, 2);
        String out = new String(svg.toBytes(), "UTF-8");
        assertTrue(out.contains("<svg"));
        assertTrue(out.contains("Painted 2"));
    }

    @Test
    public void lineOfAPagePaintsWithoutAViewer() throws Exception {
        // One blue line from 10,50 to 200,50 is drawn on a single page and painted back, so pixel
        // 100,50 must be blue.
        UbiDocument doc = new UbiDocument(null, new File(Files.createTempDirectory("urf").toFile(), "l.urf").getPath(),
                300, 200, 10, 10, 10, 10, "", "", "t");
        doc.flushModel();
        Graphics2D g = doc.createGraphics();
        g.setColor(Color.blue);
        g.drawLine(10, 50, 200, 50);
        BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        doc.paintPage(img.createGraphics(), 1.0, 1);
        assertEquals(Color.blue.getRGB(), img.getRGB(100, 50));
    }

    @Test
    public void mergedDocumentIsWrittenWithItsDocumentNames() throws Exception {
        File dir = Files.createTempDirectory("urf").toFile();
        UbiDocument a = sample(dir, "A");
        UbiDocument b = sample(dir, "B");
        // The ampersand must be escaped in the written file and restored when it is read back.
        b.setModelTitle("R&D");
        a.appendDocument(b);
        // combinedOutput writes the merged pages together with each source document's name, so
        // getDocName(1) returns B's title after reloading.
        a.combinedOutput = true;
        a.writeOutput();
        UbiDocument back = load(new File(dir, "rep.urf"));
        assertEquals(4, back.getPageCount());
        assertEquals(3, back.getStartIndex(1));
        assertEquals("R&D", back.getDocName(1));
    }
}
