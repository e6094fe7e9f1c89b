/*
 * Checks the RTF that RtfDocument writes for two drawn pages, read back as US-ASCII text. Each
 * page gets a text box, a rectangle, a line and a picture through one shared canvas, and the
 * assertions look for the page break, font table, escaped text, shape position and picture size.
 */
package rtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sort.BorderStyle;

/**
 * RTF pages drawn as RtfExporter and UbiDocument draw them: startPage, the items, endPage, close.
 */
public class RtfDocumentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pagesHoldTextBoxesShapesAndPictures() throws Exception {
		File file = new File(tmp.getRoot(), "out.rtf");
		RtfDocument document = new RtfDocument(file.getPath(), false, "Sales", 595, 842, 555, 802, 20, 20);
		RtfCanvas g = document.createGraphics();
		for (int i = 1; i <= 2; i++) {
			// Each pass opens a page, draws its items, then closes the page on the canvas before
			// the next pass starts.
			document.startPage();
			g.beginText();
			g.setColor(Color.blue);
			// Style 1 here appears as \b in the text run below, and size 12 as \fs24, since RTF
			// sizes count half-points.
			g.setFontInfo("맑은 고딕", 1, 12);
			// Alignment 1 appears as \qc in the text run.
			g.setHorizontalAlign(1);
			g.setBackground(Color.yellow);
			g.setBorderStyle(new BorderStyle(1, 0, Color.black));
			g.drawText(40, 50, 200, 30, "Page " + i + " 한 {x}", 2, 2, 0, 0);
			g.setColor(Color.red);
			g.drawRect(40, 100, 100, 40, 0, 1);
			g.drawLine(40, 160, 300, 0, false, 0, 2);
			g.drawImageItem(200, 100, 50, 40, new BufferedImage(10, 8, BufferedImage.TYPE_INT_RGB));
			g.endPage();
		}
		document.close();

		String rtf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
		assertTrue(rtf.startsWith("{\\rtf1"));
		// The split keeps trailing empties, so length minus one counts the \page breaks: two pages
		// give one break, between them.
		assertEquals(1, rtf.split("\\\\page\n", -1).length - 1);
		assertTrue(rtf.contains("{\\f0\\fnil \\u-17967?\\u-14528? \\u-21280?\\u-19179?;}"));
		// Literal braces in the text are escaped as \{ and \}.
		assertTrue(rtf.contains("\\qc\\f0\\fs24\\cf1\\b Page 2 \\u-10916? \\{x\\}\\par"));
		// The text box at 40,50 sized 200 by 30 times 20: left 800, top 1000, right (40+200)*20 =
		// 4800, bottom (50+30)*20 = 1600.
		assertTrue(rtf.contains("\\shpleft800\\shptop1000\\shpright4800\\shpbottom1600"));
		// the yellow of the text box does not fill the rectangle drawn after it
		String rect = rtf.substring(rtf.indexOf("{\\sv 1}"), rtf.indexOf("{\\sv 20}"));
		// The lineColor value of 255 is the red set just before the rectangle.
		assertTrue(rect.contains("{\\sn fFilled}{\\sv 0}") && rect.contains("{\\sn lineColor}{\\sv 255}"));
		// A 10 by 8 image drawn at 50 by 40 gives goal sizes 50*20 = 1000 and 40*20 = 800.
		assertTrue(rtf.contains("\\pngblip\\picw10\\pich8\\picwgoal1000\\pichgoal800"));
		assertTrue(rtf.trim().endsWith("}"));
	}
}
