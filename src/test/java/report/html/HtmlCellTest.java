/*
 * Lays out a fixed HTML fragment with HtmlBlockParser: paragraphs, styled spans, a bordered table
 * and a local PNG. It paints the fragment into a white 300 by 300 image and counts pixels of
 * chosen colours to check where the drawing fell. layout runs before paint; paint returns the
 * bottom it reached, and hasMore tells whether a further paint call must continue.
 */
package report.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class HtmlCellTest {
    private final BufferedImage page = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
    private final Graphics2D g = page.createGraphics();

    /**
     * Writes a 30 by 20 blue PNG to a temp file for the img tag and clears the page to white. Only
     * this layout's pixels are then counted.
     */
    private HtmlBlockParser cell(int width) throws Exception {
        File png = File.createTempFile("cell", ".png");
        png.deleteOnExit();
        BufferedImage blue = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
        Graphics2D b = blue.createGraphics();
        b.setColor(Color.blue);
        b.fillRect(0, 0, 30, 20);
        ImageIO.write(blue, "png", png);
        g.setColor(Color.white);
        g.fillRect(0, 0, 300, 300);
        HtmlBlockParser parser = new HtmlBlockParser(null, new Font("Dialog", Font.PLAIN, 10), 200);
        parser.layout("<p>첫 문단 <b>굵게</b> and <span style='color:#ff0000'>red words</span> wrap in the cell.</p>"
                + "<p style='text-align:center'>centred</p>"
                + "<table border='1'><tr><td style='background-color:yellow'>A1</td><td style='border:2px solid #00ff00'>B1</td></tr><tr><td colspan='2'>C</td></tr></table>"
                + "<img src='" + png.getPath() + "'>", width);
        return parser;
    }

    /**
     * Counts pixels whose low 24 bits equal rgb in the box x0 to x1 and y0 to y1, ends excluded,
     * with alpha masked off.
     */
    private int count(int rgb, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                n += (page.getRGB(x, y) & 0xffffff) == rgb ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void paintsParagraphsSpansTableAndImageInsideTheCell() throws Exception {
        HtmlBlockParser parser = cell(160);
        int bottom = parser.paint(g, 20, 20, 280, 1.0);
        assertFalse(parser.hasMore());
        // every drawn pixel lies in the cell, the table's rules at most a pixel past its edge
        assertEquals(300 * 300 - count(0xffffff, 0, 0, 300, 300), 162 * (bottom - 18) - count(0xffffff, 19, 19, 181, bottom + 1));
        assertTrue(count(0xff0000, 20, 20, 180, bottom) > 0);
        assertTrue(count(0xffff00, 20, 20, 180, bottom) > 0);
        assertTrue(count(0x0000ff, 20, 20, 180, bottom) > 0);
        // the bordered cell's green rule
        assertTrue(count(0x00ff00, 20, 20, 180, bottom) > 0);
    }

    @Test
    public void continuesOnTheNextPage() throws Exception {
        HtmlBlockParser parser = cell(160);
        // A limit of 45 cannot hold the whole block, so the second call, starting at y 100, paints
        // the rest including the blue image.
        int first = parser.paint(g, 20, 20, 45, 1.0);
        assertTrue(parser.hasMore());
        assertTrue(first <= 45);
        int bottom = parser.paint(g, 20, 100, 280, 1.0);
        assertFalse(parser.hasMore());
        assertTrue(count(0x0000ff, 20, 100, 180, bottom) > 0);
    }

    @Test
    public void colspanBesideARowspanIsCutAtTheTableEdge() throws Exception {
        HtmlBlockParser parser = new HtmlBlockParser(null, new Font("Dialog", Font.PLAIN, 10), 200);
        // Row two asks for two columns beside A's rowspan, three cells in a two-column table.
        // Painting must still pass y 20 and finish without leftovers.
        parser.layout("<table border='1'><tr><td rowspan='2'>A</td><td>B</td></tr><tr><td colspan='2'>C</td></tr></table>", 160);
        assertTrue(parser.paint(g, 20, 20, 280, 1.0) > 20);
        assertFalse(parser.hasMore());
    }
}
