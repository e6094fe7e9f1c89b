package com.quadebex.common.util;

/**
 * The viewer's Unicode text codec: convert(s, true) writes every character outside ASCII as a
 * "\\uXXXX" escape (session values sent to the server when the form asks for Unicode),
 * convert(s) reads such escapes back (data sent that way, BLOB texts).
 */
public class CodecUtil {

	private CodecUtil() {
	}

	/** Reads "\\uXXXX" escapes back into characters; other text is kept. */
	public static String convert(String s) {
		return convert(s, false);
	}

	public static String convert(String s, boolean escape) {
		if (s == null) return null;
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (escape) {
				if (c < 0x80) out.append(c);
				else out.append("\\u").append(String.format("%04x", (int) c));
			} else if (c == '\\' && i + 5 < s.length() && s.charAt(i + 1) == 'u' && isHex(s, i + 2)) {
				out.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
				// Skips the rest of the six-character escape; the loop adds the last step.
				i += 5;
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	private static boolean isHex(String s, int from) {
		for (int i = from; i < from + 4; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) return false;
		}
		return true;
	}
}
