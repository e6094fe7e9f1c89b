package hasRemainder;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes page images as one multi-page TIFF file through the JDK's TIFF ImageWriter.
 */
public class TiffWriter {

	private TiffWriter() {
	}

	/**
	 * Writes each BufferedImage of pages as one page of the stream, which stays open.
	 *
	 * @param compression the TIFF Compression tag value: 4 CCITT Group 4, 3 CCITT Group 3, 32773
	 *                    PackBits, 7 JPEG, 1 none
	 * @param dpi         the horizontal and vertical resolution written into each page
	 */
	public static void save(Vector pages, OutputStream out, int compression, int dpi) throws IOException {
		// next() throws NoSuchElementException when no TIFF writer is registered.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// 1 means uncompressed. Values other than 3, 4 and 7 fall through to PackBits.
		param.setCompressionMode(compression == 1 ? ImageWriteParam.MODE_DISABLED : ImageWriteParam.MODE_EXPLICIT);
		if (compression != 1) {
			param.setCompressionType(compression == 4 ? "CCITT T.6" : compression == 3 ? "CCITT T.4"
					: compression == 7 ? "JPEG" : "PackBits");
		}
		// The CCITT codings need one-bit pages, so other pages are converted below.
		boolean bilevel = compression == 3 || compression == 4;
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			// Each page is written as its own image directory in the one file.
			writer.prepareWriteSequence(null);
			for (int i = 0; i < pages.size(); i++) {
				BufferedImage page = (BufferedImage) pages.elementAt(i);
				if (bilevel && page.getType() != BufferedImage.TYPE_BYTE_BINARY) {
					// the fax codings take black-and-white pages only
					BufferedImage bw = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
					// Drawing into a binary image reduces every pixel to black or white.
					bw.createGraphics().drawImage(page, 0, 0, null);
					page = bw;
				}
				writer.writeToSequence(new IIOImage(page, null, withResolution(writer, page, param, dpi)), param);
			}
			writer.endWriteSequence();
		} finally {
			// Closing the image stream flushes its cached bytes to out but leaves out open.
			ios.close();
			writer.dispose();
		}
	}

	private static IIOMetadata withResolution(ImageWriter writer, BufferedImage page, ImageWriteParam param, int dpi)
			throws IOException {
		// Metadata is built from each page as written, so converted pages get one-bit tags.
		IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(page), param);
		TIFFDirectory dir = TIFFDirectory.createFromMetadata(meta);
		BaselineTIFFTagSet base = BaselineTIFFTagSet.getInstance();
		// The rational is dpi/1. For example, 200 dpi is stored as 200/1 with the unit set to
		// inches.
		long[][] resolution = { { dpi, 1 } };
		dir.addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1, resolution));
		dir.addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1, resolution));
		dir.addTIFFField(new TIFFField(base.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT),
				BaselineTIFFTagSet.RESOLUTION_UNIT_INCH));
		return dir.getAsMetadata();
	}
}
