package report.html;

import com.quadebex.common.util.StrUtil;
import com.quadebex.viewer.report.preview.UbiViewer;

import report.html.dom.HtmlNode;

import sort.BorderStyle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

/**
 * Lays out the HTML of a cell (paragraphs, styled spans, tables, images) into elements and paints
 * them page by page. It holds what the elements share: the viewer, the default font, a Graphics
 * for measuring, the height an image may take (containerWidth), and the CSS helpers. Sizes are
 * report points: px and plain numbers count 0.75 pt, as images do.
 */
public class HtmlBlockParser {
	/**
	 * This holds the constructor's height and is the reference for percentage sizes in
	 * getSize(String).
	 */
	int containerWidth;
	/**
	 * A 1x1 image gives a Graphics for font metrics when no device is at hand.
	 */
	final Graphics scratchGraphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
	final Font defaultFont;
	private final UbiViewer viewer;
	private TableLayout body;

	public HtmlBlockParser(UbiViewer viewer, Font defaultFont, int height) {
		this.viewer = viewer;
		this.defaultFont = defaultFont;
		this.containerWidth = height;
		// ColorNames is created only while colorMap is still null; parseColor reads colorMap.
		if (ColorNames.colorMap == null) new ColorNames();
	}

	/** Lays out html at width in the default font and returns its height. */
	public final int layout(String html, int width) {
		HtmlNode node = HtmlNode.parse(html);
		// The default font is given as inherited CSS, so text without a style of its own uses it.
		HashMap font = new HashMap();
		font.put("font-family", defaultFont.getFamily());
		// The size is given in pt so getSize reads it one to one.
		font.put("font-size", defaultFont.getSize() + "pt");
		if (defaultFont.isBold()) font.put("font-weight", "bold");
		if (defaultFont.isItalic()) font.put("font-style", "italic");
		body = new TableLayout(this);
		body.load(node, font);
		body.load(node, width);
		return body.innerHeight;
	}

	/** Paints what is left of the layout from y down to at most endY and returns the y reached. */
	public final int paint(Graphics2D g, int x, int y, int endY, double scale) {
		// layout must run first: body is set only there, and getHeight and hasMore read it too.
		return body.paint(g, x, y, endY, scale, true);
	}

	/** The height of what is left to paint. */
	public final int getHeight() {
		return body.getHeight();
	}

	/** True when the last paint stopped at endY with content left for the next page. */
	public final boolean hasMore() {
		return !body.printed;
	}

	static UbiViewer viewerOf(HtmlBlockParser p) { return p.viewer; }

	/** top/left 0, middle/center 1, bottom/right 2, justify 3. */
	static int verticalAlignOf(HtmlBlockParser p, String value) {
		// value must not be null. Any word not listed gives 0.
		value = value.trim().toLowerCase();
		if (value.equals("middle") || value.equals("center")) return 1;
		if (value.equals("bottom") || value.equals("right")) return 2;
		if (value.equals("justify")) return 3;
		return 0;
	}

	/** CSS padding shorthand: one to four sizes, top right bottom left. */
	static Padding paddingOf(HtmlBlockParser p, String value) {
		String[] v = value.trim().split("\\s+");
		int[] s = new int[v.length];
		// Each side is at least 1, even for "0" or a value that is no size (-1).
		for (int i = 0; i < v.length; i++) s[i] = Math.max(p.getSize(v[i]), 1);
		Padding padding = new Padding(p);
		padding.top = s[0];
		padding.right = s.length > 1 ? s[1] : s[0];
		padding.bottom = s.length > 2 ? s[2] : s[0];
		// "10 20 30" gives top 10, right 20, bottom 30 and left 20, the right repeated. One value
		// sets all four.
		padding.left = s.length > 3 ? s[3] : padding.right;
		return padding;
	}

	/** The declarations of a style attribute, over a copy of the inherited ones. Names are lower case. */
	public final HashMap parseStyle(String style, HashMap inherited) {
		// The inherited map is copied so the parent's styles stay unchanged. A later declaration
		// of a name replaces an earlier one.
		HashMap map = inherited == null ? new HashMap() : (HashMap) inherited.clone();
		if (style == null) return map;
		for (String declaration : style.split(";")) {
			int colon = declaration.indexOf(':');
			// Declarations with no name before the colon are skipped. Values keep their case.
			if (colon > 0) map.put(declaration.substring(0, colon).trim().toLowerCase(), declaration.substring(colon + 1).trim());
		}
		return map;
	}

	public final int getSize(String value) {
		return getSize(value, containerWidth, true);
	}

	/**
	 * A CSS size in points: px or a plain number (0.75 pt each), pt, em (of the default font),
	 * mm, cm, in, or, with percent, a percentage of reference. -1 when it is no size.
	 */
	final int getSize(String value, int reference, boolean percent) {
		if (StrUtil.isEmpty(value)) return -1;
		value = value.trim().toLowerCase();
		// The first unit the value ends with is used. "12px" gives 9, "2em" in a 10 pt font gives
		// 20, and "50%" of 400 gives 200.
		String[][] units = { { "px", "0.75" }, { "pt", "1" }, { "em", "" + defaultFont.getSize() }, { "mm", "2.8346" },
				{ "cm", "28.346" }, { "in", "72" }, { "%", "" + reference / 100.0 } };
		// A plain number counts as px: "12" gives 9.
		double factor = 0.75;
		for (String[] unit : units) {
			if (value.endsWith(unit[0])) {
				if (unit[0].equals("%") && !percent) return -1;
				value = value.substring(0, value.length() - unit[0].length()).trim();
				factor = Double.parseDouble(unit[1]);
				break;
			}
		}
		try {
			// The result is rounded: "3px" is 2.25 and gives 2.
			return (int) Math.round(Double.parseDouble(value) * factor);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The size of a value that carries a unit, else def. */
	final int parseUnitOrDefault(String value, int def) {
		// A bare number with no unit gives def.
		return value.trim().matches("-?[0-9.]+\\s*(px|pt|em|mm|cm|in|%)") ? getSize(value) : def;
	}

	/** A colour given by name, #rgb, #rrggbb or rgb(r,g,b); null when there is none. */
	public final Color parseColor(String value) {
		if (StrUtil.isEmpty(value)) return null;
		value = value.trim().toLowerCase();
		try {
			// #rgb doubles each digit: "#f0a" becomes "#ff00aa".
			if (value.startsWith("#") && value.length() == 4)
				value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
			// Only six hex digits are read. A shorter value throws and gives null.
			if (value.startsWith("#")) return new Color(Integer.parseInt(value.substring(1, 7), 16));
			if (value.startsWith("rgb(")) {
				// A part outside 0 to 255 makes Color throw IllegalArgumentException, which gives
				// null.
				String[] c = value.substring(4, value.indexOf(')')).split(",");
				return new Color(Integer.parseInt(c[0].trim()), Integer.parseInt(c[1].trim()), Integer.parseInt(c[2].trim()));
			}
		} catch (RuntimeException e) {
			return null;
		}
		// Only the first word is looked up. Each colorMap entry is three decimal strings.
		String[] rgb = (String[]) ColorNames.colorMap.get(value.split("\\s")[0]);
		return rgb == null ? null : new Color(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
	}

	/** The four sides of a border from border, border-width/-style/-color and border-top ... styles. */
	public final BorderSpec parseBorder(HashMap styles) {
		BorderSpec spec = new BorderSpec();
		// All four sides start as one shared default. applyBorder replaces sides and never changes
		// them, so the sharing does not spread.
		spec.top = spec.bottom = spec.left = spec.right = new BorderStyle();
		return applyBorder(spec, styles);
	}

	/** spec with the sides that styles set replaced. */
	final BorderSpec applyBorder(BorderSpec spec, HashMap styles) {
		String all = (String) styles.get("border");
		String[] sides = { "top", "bottom", "left", "right" };
		BorderStyle[] result = { spec.top, spec.bottom, spec.left, spec.right };
		for (int i = 0; i < 4; i++) {
			String side = (String) styles.get("border-" + sides[i]);
			// A border-top style and the like overrides border for that side.
			if (side == null) side = all;
			if (side != null) result[i] = parseLine(side);
			String width = (String) styles.get("border-width"), style = (String) styles.get("border-style"), color = (String) styles.get("border-color");
			// border-width, -style and -color override every side and rebuild it from its current
			// width and colour. A missing style becomes solid.
			if (width != null || style != null || color != null)
				result[i] = parseLine((width != null ? width : result[i].getWidth() + "pt") + " " + (style != null ? style : "solid") + " "
						+ (color != null ? color : "rgb(" + result[i].getColor().getRed() + "," + result[i].getColor().getGreen() + "," + result[i].getColor().getBlue() + ")"));
		}
		spec.top = result[0]; spec.bottom = result[1]; spec.left = result[2]; spec.right = result[3];
		return spec;
	}

	/** "1px solid black": width (at least 1 when given), style and colour in any order; none or hidden gives width 0. */
	private BorderStyle parseLine(String value) {
		int width = 1, style = 0;
		Color color = Color.black;
		// Spaces after commas are removed so "rgb(1, 2, 3)" stays one part.
		for (String part : value.replaceAll(",\\s*", ",").trim().split("\\s+")) {
			String p = part.toLowerCase();
			// Parts are read left to right and a later one wins: "none 2px" ends with a width.
			if (p.equals("none") || p.equals("hidden")) width = 0;
			else if (p.equals("dashed")) style = 1;
			else if (p.equals("dotted")) style = 2;
			else if (p.equals("solid") || p.equals("double") || p.equals("groove") || p.equals("ridge") || p.equals("inset") || p.equals("outset")) style = 0;
			else if (p.matches("[0-9.]+[a-z%]*")) width = Math.max(getSize(p), Double.parseDouble(p.replaceAll("[a-z%]", "")) > 0 ? 1 : 0);
			else if (parseColor(p) != null) color = parseColor(p);
		}
		return new BorderStyle(width, style, color);
	}
}
