package com.quadebex.common.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * String helpers shared by the services, the gateway and the engine.
 * encrypt/decrypt and encrypt2/decrypt64 are this project's own reversible encodings
 * for the parameters the viewer sends; the two pairs match each other only.
 */
public class StrUtil {

	private static final byte[] KEY = "UbiReportKey".getBytes(StandardCharsets.US_ASCII);

	/** true when the text is null or empty. */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** null, empty text and the literal "null" map to the default. */
	public static String nvl(String s, String defaultValue) {
		// nvl("null", x) gives x, while defaultString maps only null.
		return (isEmpty(s) || s.equals("null")) ? defaultValue : s;
	}

	public static String defaultString(String s, String defaultValue) {
		return s == null ? defaultValue : s;
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	public static String escapeXml(String s) {
		if (s == null) return "";
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String fromBytes(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	public static String convertCharset(String s, String fromCharset, String toCharset) throws UnsupportedEncodingException {
		// Re-reads text decoded with the wrong charset: its bytes in fromCharset are decoded as
		// toCharset.
		return s == null ? null : new String(s.getBytes(fromCharset), toCharset);
	}

	/** The viewer's parameter encoding: UTF-8 bytes masked with the key, then Base64. */
	public static String encrypt(String s) {
		if (s == null) return null;
		// decrypt undoes this because masking twice with the same key gives the original bytes.
		return Base64.getEncoder().encodeToString(mask(s.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String s) {
		if (s == null) return null;
		// The MIME decoder accepts line breaks in the Base64 text, as decode in ByteUtil does.
		return new String(mask(Base64.getMimeDecoder().decode(s)), StandardCharsets.UTF_8);
	}

	/** The second parameter encoding: plain Base64 of the UTF-8 bytes. */
	public static String encrypt2(String s) {
		if (s == null) return null;
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String decrypt64(String s) {
		if (s == null) return null;
		return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
	}

	private static byte[] mask(byte[] b) {
		// XOR with the key repeated over the data; the given array is changed in place and
		// returned.
		for (int i = 0; i < b.length; i++) b[i] ^= KEY[i % KEY.length];
		return b;
	}
}
