/*
 * Draws through ExtendedGraphics onto an encrypted 300 by 200 point iText page, then decrypts the
 * PDF and checks its extracted text, raw content operators and image resources. The expected
 * operators show Java2D's y axis, which grows down from the top, flipped to PDF's, which grows up
 * from the bottom, so a point at y lands at 200 - y.
 */
package app.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

public class ExtendedGraphicsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Writes a page as PdfExporter does (password, dispose after the page) and reads it back. */
	private PdfReader page(java.util.function.Consumer<ExtendedGraphics> draw) throws Exception {
		return page(new FontMapper(), draw);
	}

	/**
	 * User and owner passwords are both pw, with 128-bit standard encryption and only printing
	 * allowed; the reader decrypts with the same pw.
	 */
	private PdfReader page(FontMapper fonts, java.util.function.Consumer<ExtendedGraphics> draw) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document(new Rectangle(300, 200));
		PdfWriter writer = PdfWriter.getInstance(document, out);
		writer.setEncryption("pw".getBytes(), "pw".getBytes(), PdfWriter.ALLOW_PRINTING, PdfWriter.STANDARD_ENCRYPTION_128);
		document.open();
		ExtendedGraphics g = new ExtendedGraphics(writer.getDirectContent(), 300, 200, fonts);
		draw.accept(g);
		g.dispose();
		document.close();
		return new PdfReader(out.toByteArray(), "pw".getBytes());
	}

	@Test
	public void writesTextLinesAndImagesAtTheResolution() throws Exception {
		PdfReader reader = page(g -> {
			g.drawString("Total 1234", 20, 40);
			g.drawLine(10, 50, 290, 50);
			// From here on 3 pixels make one point, which scales the image below; the text and
			// line above were drawn before this call.
			g.setResolution(3);
			// Worked: 300 / 3 = 100 and 150 / 3 = 50 points; a top at y 60 puts the bottom 110
			// from the top, and 200 - 110 = 90 is the matrix origin.
			g.drawImage(new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), 0, 60, null);
		});
		assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("Total 1234"));
		String content = new String(reader.getPageContent(1), "ISO-8859-1");
		// Worked: the line at y 50 lands at 200 - 50 = 150, giving moveto 10 150 and lineto 290
		// 150.
		assertTrue(content, content.contains("10 150 m") && content.contains("290 150 l"));
		// 300 by 150 pixels at 3 pixels a point
		assertTrue(content, content.contains("100 0 0 50 0 90 cm"));
	}

	@Test
	public void linkedImageEmbedsTheFile() throws Exception {
		File jpg = tmp.newFile("logo.jpg");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpeg", jpg);
		PdfReader reader = page(g -> g.drawLinkedImage(jpg.getPath(), null, 10, 10, 80, 40, null, null));
		PdfDictionary xobjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		PdfDictionary image = xobjects.getAsStream(xobjects.getKeys().iterator().next());
		// The JPEG goes in as a DCTDecode stream that keeps the file's 40-pixel width, not the
		// 80-point width of the drawn box.
		assertEquals(PdfName.DCTDECODE, image.get(PdfName.FILTER));
		assertEquals(40, image.getAsNumber(PdfName.WIDTH).intValue());
		String content = new String(reader.getPageContent(1), "ISO-8859-1");
		// Worked: the 80 by 40 box at y 10 has its bottom 50 from the top, and 200 - 50 = 150.
		assertTrue(content, content.contains("80 0 0 40 10 150 cm"));
	}

	/** A font of the font folder keeps text outside Latin-1. */
	@Test
	public void mappedFontsKeepNonLatinText() throws Exception {
		File dir = new File("/usr/share/fonts/truetype/dejavu");
		// Skips the test, rather than failing it, where the DejaVu folder is absent.
		assumeTrue(dir.isDirectory());
		FontMapper fonts = new FontMapper();
		// Only this mapper has fonts added; the other tests use a mapper with none.
		fonts.addFonts(dir.getPath());
		PdfReader reader = page(fonts, g -> {
			g.setFont(new Font("DejaVu Sans", Font.PLAIN, 12));
			g.drawString("\u0418\u0442\u043e\u0433\u043e 1234", 20, 40);
		});
		assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("\u0418\u0442\u043e\u0433\u043e 1234"));
	}
}
