/*
 * Renders two 64 by 32 pages, saves them with TiffWriter.save(pages, out, 4, 200), and reads the
 * bytes back with the ImageIO TIFF reader. Each page is white with one black half: the left half
 * on the first page and the right half on the second.
 */
package hasRemainder;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;

import org.junit.Test;

public class TiffWriterTest {

	@Test
	public void writesFaxPagesAsOneMultiPageFile() throws Exception {
		Vector pages = new Vector();
		for (int i = 0; i < 2; i++) {
			BufferedImage page = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
			Graphics g = page.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, 64, 32);
			g.setColor(Color.black);
			g.fillRect(i * 32, 0, 32, 32);
			pages.add(page);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TiffWriter.save(pages, out, 4, 200);

		ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray())));
		assertEquals(2, reader.getNumImages(true));
		// In the second page's directory, standard TIFF tags 259 (compression) and 282 (X
		// resolution) must carry the 4 and 200 passed to save.
		TIFFDirectory dir = TIFFDirectory.createFromMetadata(reader.getImageMetadata(1));
		assertEquals(4, dir.getTIFFField(259).getAsInt(0));
		assertEquals(200, dir.getTIFFField(282).getAsDouble(0), 0);
		BufferedImage second = reader.read(1);
		// Page 1 is black from x 32, so (5,5) stays white and (40,5) is black. This shows the
		// second image is not a copy of the first.
		assertEquals(Color.white.getRGB(), second.getRGB(5, 5));
		assertEquals(Color.black.getRGB(), second.getRGB(40, 5));
	}
}
