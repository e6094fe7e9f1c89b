package image;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Decodes an image file through ImageIO, which reads BMP and TIFF (and PNG, GIF, JPEG) since
 * JDK 9. BmpDecoder and TiffDecoder are its names for ImageLoader.
 */
public class ImageDecoder {

	/**
	 * The upper-case extension of a path or address, such as "BMP" for "a/b.bmp"; "" without one.
	 */
	public static String detectFormat(String path) {
		int dot = path.lastIndexOf('.');
		// A dot before the last slash belongs to a folder name, so "a.b/c" gives "". "a." gives ""
		// too.
		return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toUpperCase();
	}

	public Image decode(InputStream in) throws IOException {
		try {
			// ImageIO.read returns null when no reader fits, and check turns that into an
			// IOException. This method closes the stream either way.
			return check(ImageIO.read(in));
		} finally {
			in.close();
		}
	}

	public Image decode(String path) throws IOException {
		return check(ImageIO.read(new File(path)));
	}

	public Image decode(URL url) throws IOException {
		return check(ImageIO.read(url));
	}

	private static Image check(Image image) throws IOException {
		if (image == null) {
			throw new IOException("no ImageIO reader for this image");
		}
		return image;
	}
}
