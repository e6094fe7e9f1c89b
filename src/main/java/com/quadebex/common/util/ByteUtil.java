package com.quadebex.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Byte and request-value helpers shared by the services and the gateway.
 */
public class ByteUtil {

	/** 4 bytes, big-endian, as the viewer reads a length or a page count. */
	public static byte[] intToBytes(int value) {
		// For example, 258 gives 00 00 01 02; a negative value gives its two's-complement bytes.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	/** Base64 (line breaks allowed) to UTF-8 text; null stays null. */
	public static String decode(String s) {
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
		return s == null ? null : new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
	}

	public static String decodeUrl(String s) throws UnsupportedEncodingException {
		return s == null ? null : URLDecoder.decode(s, "UTF-8");
	}

	/** The value bound for the query parameter of this name. */
	public static String getValue(String name, String value) {
		return value;
	}

	/** The key a service is registered and asked for under: its ip and port, Base64. */
	public static String toKey(String ipPort) {
		// Plain Base64 with no randomness, so the same ip and port always give the same key.
		return Base64.getEncoder().encodeToString(ipPort.getBytes(StandardCharsets.UTF_8));
	}
}
