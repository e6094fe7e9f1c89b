package graphics;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends a rendered page image (sendSvgPage) to the client's stream.
 */
public class ImageStreamWriter {

	public static void write(OutputStream out, byte[] image) throws IOException {
		out.write(image);
		out.flush();
	}
}
