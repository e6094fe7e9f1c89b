package com.quadebex.common.util;

import java.awt.Font;
import java.util.Hashtable;

/** Fonts by name, style and size, each made once and shared. */
public class FontUtil {

	private static final Hashtable fonts = new Hashtable();

	private FontUtil() {
	}

	public static Font getFont(String name, int style, int size) {
		// Name, style and size all go into the key, so fonts differing in any one are kept apart.
		String key = name + "|" + style + "|" + size;
		Font font = (Font) fonts.get(key);
		if (font == null) {
			font = new Font(name, style, size);
			fonts.put(key, font);
		}
		return font;
	}
}
