package protocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.InflaterInputStream;

/**
 * The framing of the form download (servletURL1): one-byte codes, big-endian int32 lengths,
 * strings as [int32 length][UTF-8 bytes] and files as [int32 length][bytes]. The downloaded
 * payload is zlib-deflated; convertFile inflates it into the item stream.
 */
public class StreamIO {

	/** One code byte, or -1 at the end of the stream. */
	public static int read(InputStream in) throws IOException {
		return in.read();
	}

	public static int readLength(InputStream in) throws IOException {
		int len = 0;
		for (int i = 0; i < 4; i++) {
			int b = in.read();
			if (b < 0)
				throw new IOException("Unexpected end of stream");
			len = (len << 8) | b;
		}
		return len;
	}

	public static String readString(InputStream in) throws IOException {
		return new String(readBytes(in, readLength(in)), StandardCharsets.UTF_8);
	}

	public static void writeString(OutputStream out, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		writeLength(out, b.length);
		out.write(b);
		out.flush();
	}

	public static void writeLength(OutputStream out, int len) throws IOException {
		out.write(new byte[] { (byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len });
	}

	/** Reads one [int32 length][bytes] block into the file. */
	public static void saveToFile(InputStream in, String path) throws IOException {
		byte[] b = readBytes(in, readLength(in));
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(b);
		}
	}

	/** Inflates the downloaded file into the item stream file. */
	public static void convertFile(File src, String dest) throws IOException {
		try (InputStream in = new InflaterInputStream(new FileInputStream(src)); FileOutputStream out = new FileOutputStream(dest)) {
			in.transferTo(out);
		}
	}

	private static byte[] readBytes(InputStream in, int len) throws IOException {
		byte[] b = new byte[len];
		int off = 0;
		while (off < len) {
			int n = in.read(b, off, len - off);
			if (n < 0)
				throw new IOException("Unexpected end of stream");
			off += n;
		}
		return b;
	}
}
