package com.quadebex.common.util;

import org.jdom.Element;

/**
 * Typed attribute reads: each returns the default when the attribute is missing or does not parse.
 */
public class ElementUtil {

	public static String getAttribute(Element element, String name, String defaultValue) {
		String value = element.getAttributeValue(name);
		return value == null ? defaultValue : value;
	}

	public static boolean getAttribute(Element element, String name, boolean defaultValue) {
		String value = element.getAttributeValue(name);
		// Only true or false in any case count; anything else, such as yes, gives the default.
		if ("true".equalsIgnoreCase(value)) return true;
		if ("false".equalsIgnoreCase(value)) return false;
		return defaultValue;
	}

	public static int getAttribute(Element element, String name, int defaultValue) {
		try {
			// A missing attribute gives null, and the exception from trim falls to the same
			// default as text that does not parse.
			return Integer.parseInt(element.getAttributeValue(name).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
