/*
 * Tests text layout by drawing into a 200 by 100 image, mostly in Dialog 12. The tests cover line
 * breaking for Korean and Latin text, horizontal alignment measured from the drawn pixels, justify
 * and distribute spacing, tab stops, per-language font fallback, and style runs split across
 * lines. The helpers measure a text at a width, call split line by line until it returns null, and
 * find the bounding box of the drawn ink.
 */
package report.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import report.html.CharFallback;
import sort.StyleRun;
import sort.StyleRuns;

public class TextLayoutTest {
    private final BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
    private final Graphics2D g = image.createGraphics();

    /**
     * Each call first paints the image white, so ink() afterwards sees only what the latest paint
     * drew.
     */
    private TextBlock block(String text) {
        g.setColor(Color.white);
        g.fillRect(0, 0, 200, 100);
        g.setColor(Color.black);
        TextBlock block = new TextBlock(text);
        block.layoutWithFont(g, "Dialog", Font.PLAIN, 12);
        return block;
    }

    private int width(String text) {
        double total = 0;
        for (double advance : block(text).getCharAdvances()) {
            total += advance;
        }
        return (int) Math.ceil(total);
    }

    private List<String> lines(LayoutTarget layout, int width) {
        // The limit is one line's height plus one pixel, so each split call takes one line at a
        // time.
        return lines(layout, width, block("x").measureHeight(g, new Rectangle(0, 0, 100, 100), true) + 1);
    }

    /** The lines of a text broken at width, one split of at most line pixels per line. */
    private List<String> lines(LayoutTarget layout, int width, int line) {
        layout.measureHeight(g, new Rectangle(0, 0, width, 1000), true);
        List<String> lines = new ArrayList<>();
        // split is asked next for segment number lines.size(), so segments are read in order until
        // it returns null.
        for (LineSegment s = layout.split(0, line); s != null; s = layout.split(lines.size(), line)) {
            lines.add(s.text);
        }
        return lines;
    }

    /** Left, right, top and bottom of the drawn pixels. */
    private int[] ink() {
        // The box starts beyond the image on each side so any drawn pixel narrows it; with nothing
        // drawn it stays 999, -1, 999, -1.
        int[] r = { 999, -1, 999, -1 };
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    r[0] = Math.min(r[0], x); r[1] = Math.max(r[1], x); r[2] = Math.min(r[2], y); r[3] = Math.max(r[3], y);
                }
            }
        }
        return r;
    }

    @Test
    public void koreanBreaksBetweenSyllablesLatinBetweenWords() {
        // The width fits exactly abc 가나다, so the break falls between syllables, not at the space.
        List<String> korean = lines(block("abc 가나다라마"), width("abc 가나다"));
        assertEquals("abc 가나다", korean.get(0));
        assertEquals("라마", korean.get(1));
        // closing punctuation stays with the syllable before it
        assertEquals(List.of("abc 가나", "다."), lines(block("abc 가나다."), width("abc 가나다")));

        List<String> latin = lines(block("abc defgh ij"), width("abc def"));
        assertEquals("abc ", latin.get(0));
        assertEquals("defgh ij", String.join("", latin.subList(1, latin.size())));

        assertEquals(List.of("ab\n", "cd"), lines(block("ab\ncd"), 100));
        // a word wider than the cell is broken inside
        assertEquals("abcdefghij", String.join("", lines(block("abcdefghij"), width("abc"))));
    }

    @Test
    public void alignsEachLineWithinTheCell() {
        Rectangle cell = new Rectangle(20, 10, 120, 80);
        int[][] ink = new int[3][];
        for (int align = 0; align < 3; align++) {
            // Alignments 0, 1 and 2 come out left, centred and right, as the checks after the loop
            // show.
            block("Hi there 가나").paint(g, cell, align, 1, false, false, 1.0, false, false);
            ink[align] = ink();
            assertTrue(ink[align][0] >= cell.x && ink[align][1] <= cell.x + cell.width);
            // vertically centred
            assertTrue(Math.abs(ink[align][2] - cell.y - (cell.y + cell.height - ink[align][3])) <= 4);
        }
        assertTrue(ink[0][0] <= cell.x + 1);
        assertTrue(ink[2][1] >= cell.x + cell.width - 2);
        assertTrue(Math.abs((ink[1][0] - cell.x) - (cell.x + cell.width - ink[1][1])) <= 2);
    }

    @Test
    public void justifyFillsEveryLineButTheLastDistributeEveryLine() {
        // Seven syllables plus 3 pixels of slack, so a line breaks with some space left for
        // justify or distribute to fill.
        int width = width("가나다라마바사") + 3;
        for (int align = 3; align <= 4; align++) {
            for (String text : new String[] { "가나다라마바사아자차카", "ab cd ef gh ij kl mn op qr" }) {
                TextBlock block = block(text);
                // The advances are cloned because painting changes them, and these plain values
                // are compared with the painted ones.
                double[] plain = block.getCharAdvances().clone();
                List<String> lines = lines(block(text), width);
                block.paint(g, new Rectangle(0, 0, width, 100), align, 0, false, false, 1.0, false, false);
                double[] advances = block.getCharAdvances();
                int start = 0;
                for (int i = 0; i < lines.size(); i++) {
                    String line = lines.get(i);
                    double sum = 0;
                    // The trimmed length leaves out a line's trailing space, while start moves
                    // past that space below.
                    for (int k = start; k < start + line.trim().length(); k++) {
                        sum += advances[k];
                        // justify widens only the spaces of a line that has some
                        if (align == 3 && text.charAt(k) != ' ' && text.indexOf(' ') > 0) {
                            assertEquals(plain[k], advances[k], 1e-9);
                        }
                    }
                    if (i < lines.size() - 1 || align == 4) {
                        assertEquals(text, width, sum, 0.01);
                    } else {
                        assertTrue(sum < width - 1);
                    }
                    start += line.length();
                }
            }
        }
    }

    @Test
    public void tabReachesTheNextStop() {
        TextBlock block = block("ab\tc");
        block.measureHeight(g, new Rectangle(0, 0, 500, 100), true);
        double[] advances = block.getCharAdvances();
        // The first stop is eight times the advance of a lone tab, so ab plus the tab must reach
        // it.
        double stop = block("\t").getCharAdvances()[0] * 8;
        assertEquals(stop, advances[0] + advances[1] + advances[2], 1e-9);
    }

    @Test
    public void charactersOfAnotherLanguageAreMeasuredInItsFont() {
        CharFallback fallback = new CharFallback();
        fallback.addFont("EN", "DejaVu Serif");
        // Only lowercase a to z map to the serif font; M stays in the monospaced one.
        fallback.addRange("EN", 'a', 'z');
        TextBlock block = new TextBlock("iMm");
        block.setFontFallback(fallback);
        block.layoutWithFont(g, "DejaVu Sans Mono", Font.PLAIN, 12);
        double[] advances = block.getCharAdvances();
        // the monospaced font's own M, the serif font's narrow i and wide m
        assertTrue(advances[0] < advances[1] && advances[1] < advances[2]);
    }

    @Test
    public void styleRunsFollowTheirLinesAcrossASplit() {
        StyleRuns runs = new StyleRuns();
        // The first three characters get bold 16 red, taller than the plain 12 of the rest.
        StyleRun bold = runs.newRun(0, 3);
        bold.family = "Dialog";
        bold.style = Font.BOLD;
        bold.size = 16;
        bold.foreground = Color.red;
        runs.add(bold);
        g.setFont(new Font("Dialog", Font.PLAIN, 12));
        TextLayout2 layout = new TextLayout2("굵은글씨 보통 글씨 and plain text", runs);
        layout.layoutWithFont(g, "Dialog", Font.PLAIN, 12);

        // Lines are 60 pixels wide and at most 19 high. The bold run sits wholly in the first
        // line, so the second line has no runs and a different height.
        List<String> lines = lines(layout, 60, 19);
        assertEquals("굵은글씨 보통 글씨 and plain text", String.join("", lines));
        LineSegment first = layout.split(0, 19);
        assertEquals(lines.get(0), first.text);
        assertEquals(1, first.runs.runCount());
        assertNotEquals(first.height, layout.split(1, 19).height);
        assertEquals(0, layout.split(1, 19).runs.runCount());
        // A 5 pixel limit is below the first line's height, so no segment comes back.
        assertNull(layout.split(0, 5));
    }
}
