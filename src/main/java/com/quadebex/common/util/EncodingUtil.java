package com.quadebex.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.InflaterInputStream;

/**
 * The viewer's text encodings. convert(s, true) sends characters outside ASCII as backslash-u
 * escapes; decode reads a gateway FORM reply part: the zlib-deflated
 * form or commonitem bytes are inflated, plain text is taken as it is, both as UTF-8.
 */
public class EncodingUtil {

	public static String convert(String s, boolean escape) {
		// With escape off the text is returned unchanged; this class has no reader for the
		// escapes.
		if (s == null || !escape)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 0x80)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	public static String decode(byte[] data) throws IOException {
		// A zlib stream starts with 0x78 and a header whose big-endian value is a multiple of 31.
		if (data.length > 1 && data[0] == 0x78 && (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) % 31 == 0) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
				in.transferTo(out);
			}
			data = out.toByteArray();
		}
		// Text that does not match the zlib header is read as UTF-8 without inflating.
		return new String(data, StandardCharsets.UTF_8);
	}
}
