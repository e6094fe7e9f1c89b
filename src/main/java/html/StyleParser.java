package html;

import java.awt.Font;
import java.util.Hashtable;

import report.html.HtmlBlockParser;

/**
 * Reads a style sheet ("selectors { declarations }" rules) into StyleRules by selector. A
 * selector is kept the way the table builder looks it up: its class and element names joined by
 * dots, without a leading table element (".grid th.head" and "table.grid th.head" both give
 * ".grid.th.head").
 */
public class StyleParser {

	private final String css;

	private final Hashtable styles = new Hashtable();

	/** Sizes and colours are read as a cell reads its style attribute. */
	private final HtmlBlockParser values = new HtmlBlockParser(null, new Font("Dialog", Font.PLAIN, 9), 0);

	public StyleParser(String css) {
		this.css = css == null ? "" : css;
	}

	public void parse() {
		// Comments are removed first, then the text is cut at each "}".
		for (String block : css.replaceAll("(?s)/\\*.*?\\*/", "").split("}")) {
			int open = block.indexOf('{');
			// A piece without "{", such as trailing whitespace, holds no rule.
			if (open < 0) continue;
			StyleRule rule = new StyleRule(values, values.parseStyle(block.substring(open + 1), null));
			for (String selector : block.substring(0, open).split(",")) {
				String key = key(selector);
				// A later rule for the same key replaces the earlier one whole. Declarations are
				// not merged.
				if (!key.equals("")) styles.put(key, rule);
			}
		}
	}

	static String key(String selector) {
		StringBuilder key = new StringBuilder();
		for (String part : selector.trim().split("\\s+")) {
			if (part.equals("")) continue;
			// Only the first part loses the five letters "table": "table.grid" gives ".grid", and
			// a bare "table" is dropped.
			if (key.length() == 0 && part.toLowerCase().startsWith("table")) part = part.substring(5);
			if (part.equals("")) continue;
			// Element names get a leading dot, so "th.head" gives ".th.head".
			key.append(part.startsWith(".") ? part : "." + part);
		}
		return key.toString();
	}

	/** The rules by selector. */
	public Hashtable getStyles() {
		return styles;
	}
}
