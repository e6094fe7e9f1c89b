/*
 * Renders a Windows metafile once, in the constructor, with Batik's record store and painter.
 * Every ImageProducer call then goes to the source of that finished image, so consumers receive
 * the pre-rendered pixels.
 */
package image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.batik.transcoder.wmf.tosvg.WMFPainter;
import org.apache.batik.transcoder.wmf.tosvg.WMFRecordStore;

/**
 * The pixels of a Windows metafile (WMF), played by Batik's WMF painter onto a transparent image
 * of the metafile's size at 72 dpi.
 */
public class WmfImageSource implements ImageProducer {

	private final ImageProducer source;

	public WmfImageSource(DataInputStream in) throws IOException {
		WMFRecordStore store = new WMFRecordStore();
		try {
			// The stream is closed even when reading fails, so the constructor owns the stream it
			// is given.
			store.read(in);
		} finally {
			in.close();
		}
		// BufferedImage rejects a zero size, so a metafile reporting no width or height still gets
		// a 1-pixel image.
		BufferedImage image = new BufferedImage(Math.max(1, store.getWidthPixels()),
				Math.max(1, store.getHeightPixels()), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		// Scale 1.0 paints at the store's own pixel size.
		new WMFPainter(store, 1.0f).paint(g);
		g.dispose();
		source = image.getSource();
	}

	public WmfImageSource(String path) throws IOException {
		this(new DataInputStream(new FileInputStream(path)));
	}

	public static String detectFormat(String path) {
		return ImageDecoder.detectFormat(path);
	}

	public void addConsumer(ImageConsumer ic) {
		source.addConsumer(ic);
	}

	public boolean isConsumer(ImageConsumer ic) {
		return source.isConsumer(ic);
	}

	public void removeConsumer(ImageConsumer ic) {
		source.removeConsumer(ic);
	}

	public void startProduction(ImageConsumer ic) {
		source.startProduction(ic);
	}

	public void requestTopDownLeftRightResend(ImageConsumer ic) {
		source.requestTopDownLeftRightResend(ic);
	}
}
