package graphics;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends a rendered page image (sendSvgPage) to the client's stream. The image is the whole reply, so
 * the stream is closed after it, as every other reply ends the connection.
 */
public class ImageStreamWriter {

	public static void write(OutputStream out, byte[] image) throws IOException {
		// The caller's stream is closed here, so nothing more can follow.
		out.write(image);
		out.close();
	}
}
