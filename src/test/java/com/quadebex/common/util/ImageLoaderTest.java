/*
 * Writes a BMP with ImageIO and a hand-built Windows metafile to a temp folder, loads each by path
 * with ImageLoader.loadImage and samples their pixels through rgb().
 */
package com.quadebex.common.util;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Drawing into a new RGB buffer lets any Image be sampled, and the mask drops the alpha byte
	 * so plain 0xRRGGBB values compare.
	 */
	private static int rgb(Image image, int x, int y) {
		BufferedImage b = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		b.getGraphics().drawImage(image, 0, 0, null);
		return b.getRGB(x, y) & 0xffffff;
	}

	@Test
	public void decodesBitmapsByTheirExtension() throws Exception {
		BufferedImage source = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
		// One green pixel at 3,2 shows that pixels decode in place, not only the size.
		source.setRGB(3, 2, 0x00ff00);
		File bmp = tmp.newFile("pic.bmp");
		ImageIO.write(source, "bmp", bmp);
		Image image = ImageLoader.loadImage(bmp.getPath());
		assertEquals(8, image.getWidth(null));
		assertEquals(0x00ff00, rgb(image, 3, 2));
	}

	/** A placeable metafile of 100 by 50 units at 72 a inch, filled by a red rectangle. */
	@Test
	public void playsWindowsMetafiles() throws Exception {
		ByteBuffer b = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
		// Words are written little-endian; the word after these ten is their XOR checksum.
		short[] head = { (short) 0xcdd7, (short) 0x9ac6, 0, 0, 0, 100, 50, 72, 0, 0 };
		short checksum = 0;
		for (short w : head) {
			b.putShort(w);
			checksum ^= w;
		}
		b.putShort(checksum);
		short[] records = { 1, 9, 0x300, 0, 0, 1, 0, 0, 0, // header; size and max record unset
				5, 0, 0x20b, 0, 0, // SetWindowOrg
				5, 0, 0x20c, 50, 100, // SetWindowExt
				7, 0, 0x2fc, 0, 0xff, 0, 0, // CreateBrushIndirect: solid red
				4, 0, 0x12d, 0, // SelectObject
				7, 0, 0x41b, 50, 100, 0, 0, // Rectangle
				3, 0, 0 }; // EOF
		for (short w : records) {
			b.putShort(w);
		}
		File wmf = tmp.newFile("pic.wmf");
		// Only the bytes up to the buffer's position are written, which leaves out the unused tail
		// of the 200-byte buffer.
		Files.write(wmf.toPath(), java.util.Arrays.copyOf(b.array(), b.position()));
		Image image = ImageLoader.loadImage(wmf.getPath());
		// Sampling the centre pixel checks the rectangle's fill whatever size the metafile is
		// rendered at.
		assertEquals(Color.red.getRGB() & 0xffffff, rgb(image, image.getWidth(null) / 2, image.getHeight(null) / 2));
	}
}
