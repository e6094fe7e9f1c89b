/*
 * Holds a piece of styled text. loadText turns the parsed styles into font, decoration, colors,
 * line height and a minimum height. appendText merges other cells' text into this one, recording
 * StyleRuns so that mixed styles survive the merge. createLayout builds a TextBlock or a
 * TextLayout2 on the parser's scratch graphics, which is used to measure width and height and to
 * split text at page ends. paint draws through a TextItem and uses lineIndex to resume on the next
 * page.
 */
package report.html;

import com.quadebex.common.util.StrUtil;
import com.quadebex.viewer.report.repository.item.TextItem;

import report.html.dom.HtmlNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import report.text.LayoutTarget;
import report.text.LineSegment;
import report.text.TextBlock;
import report.text.TextLayout2;
import sort.StyleRun;
import sort.StyleRuns;

class TextCell extends HtmlElement {
  final HtmlBlockParser grid;
	public String text = "";
	public String fontFamily = "굴림";
	public int fontStyle = Font.PLAIN;
	public int fontSize = 12;
	public int hAlign = 0;
	public int vAlign = 1;
  public int rightMargin = 0;
	public boolean autoWidth = false;
	public boolean underline = false;
	public boolean strike = false;
	public Color foreground = Color.black;
	public Color background = Color.white;
	public boolean transparent = true;
	public boolean superscript = false;
	public boolean subscript = false;
	public int lineHeight = 0;

	// remember line index for splitting
	// -1: beginner, 0: line 1, 1: line 2...
	public int lineIndex = -1;
	/**
	 * Stays null while the text has a single style; it is created by the first appendText.
	 */
	public StyleRuns styleRuns = null;

	TextCell(HtmlBlockParser r) { super(r); grid = r; }

	public final void loadText(HtmlNode element, int maxWidth) {
		if (element != null) init(element);
		this.maxWidth = maxWidth;
		applyStyles();
		// Height is 19 when nothing in the styles set it.
		if (height == 0) height = 19;
		if (autoWidth)   fitWidth();
	}

	@Override
	public int paint(Graphics2D g, int x, int p, int endY, double scale, boolean bUseSetXY) {
		// A zero-height cell draws nothing and does not advance p.
		if (height == 0) return p;

		int h = 0; // actual draw height
		String printText = text;
		StyleRuns printRuns = styleRuns;
		// The whole text fits and no split is in progress.
		if (overflow == false && p + height <= endY) {
			h = height;
			overflow = false; printed = true; lineIndex = -1;
		}
		else {
			// split the text at the page end
			LayoutTarget tl = createLayout();
			// Measures within the space left on the page, then splits from the line after the last
			// one printed.
			tl.measureHeight(g, new Rectangle(0, 0, width, endY-p), true);
			LineSegment segment = tl.split(lineIndex + 1, endY-p);
			if (segment != null) {
				h = segment.height;
				lineIndex = segment.lastLine;
				printText = segment.text;
				printRuns = segment.runs;
			}
			// A null segment means no line fits, so the call returns without drawing. A segment
			// whose lastLine is -1 finishes the cell. Any other lastLine keeps overflow set, so
			// the next page resumes after it.
			if (segment == null || lineIndex >= 0) {
				overflow = true; printed = false;
				if (segment == null) return p;
			}
			else {
				overflow = false; printed = true;
			}
		}
		if (bUseSetXY) {
			// Sized to this page's part only: width by h, holding printText.
			TextItem canvas = new TextItem("TEXT","", new Point(0, 0), new Point(width, h), Color.black,new Hashtable(),        true,Color.white,               true,   printText,new Font(fontFamily, fontStyle, fontSize),0,    0,         underline,     false,           0,             0,          0,"",    "",     "",    "",0,false,"",new Hashtable(),"","H",new Hashtable(),0);

			canvas.setUbiViewer(HtmlBlockParser.viewerOf(grid));
			canvas.setBorderProps(canvas.makeBorderProperties());
			canvas.setIsHtmlItem(true);
			if (foreground != null) canvas.setForeground(foreground);

			canvas.setHAlign    (hAlign      );
			canvas.setVAlign    (vAlign      );
			canvas.setThickness (0           );
			canvas.setLeftMargin (0           );
		  canvas.setRightMargin(rightMargin);
			canvas.setTopMargin (0           );
			canvas.setBottomMargin(0         );
			canvas.setThickness (0           );

			canvas.setStrike(strike);
			canvas.setSuperscript(superscript);
			canvas.setSubscript(subscript);
			canvas.setLineheight(lineHeight);
			// Runs are passed only when appended text left mixed styles.
			if(printRuns != null) canvas.setTextStyle(printRuns);

			canvas.drawAtPrint(g, x, p, scale);
		}
		p += h;
		return p;
	}

	private void applyStyles() {
		String tmpValue = "";

		if (styles.get("font-family") != null) {
			// Only the first family is kept and quotes are removed; "\"Arial\", sans-serif"
			// becomes Arial.
			fontFamily = ((String)styles.get("font-family")).trim();
			fontFamily = fontFamily.replaceAll( "\"", "");
			if (fontFamily.indexOf(',')>0) { fontFamily = fontFamily.substring(0, fontFamily.indexOf(',')); fontFamily = fontFamily.trim(); }
		}
		if (styles.get("font-size") != null) {
			fontSize = grid.getSize( (String) styles.get("font-size"));
			// Sets a provisional height one above the font size when none is set yet.
			if (height == 0) height = fontSize + 1;
		}
		// Bold comes from "bold" or "700"; italic is combined with bold when both are set.
		if ("bold".equalsIgnoreCase((String)styles.get("font-weight")) || "700".equalsIgnoreCase((String)styles.get("font-weight"))) fontStyle = Font.BOLD;
		if ("italic".equalsIgnoreCase ((String)styles.get("font-style")))
			if (fontStyle == Font.BOLD) fontStyle = Font.BOLD | Font.ITALIC;
			else fontStyle = Font.ITALIC;
		// line-height: -1px, 0px, 2, 2px, 30%
		if (!StrUtil.isEmpty(tmpValue = (String)styles.get("line-height"))) {
			// A unitless value is turned into a percent, so "1.5" becomes "150%", and then
			// resolved by getSize against fontSize. An unparseable value becomes "".
			int npct = grid.parseUnitOrDefault(tmpValue, -1);
			if (npct == -1) {
				// a unitless value is taken as a percentage
				String unit = "";
				try { double n = new Double( tmpValue)*100; unit = (int)n + "%"; }
				catch (Exception e) { unit = ""; }
				tmpValue = unit;
			}
			lineHeight = grid.getSize( tmpValue, fontSize, true);
			height = lineHeight;
		}

		if (!StrUtil.isEmpty(tmpValue = (String)styles.get("text-decoration"))) {
			// Values are split on spaces, so "underline line-through" sets both flags.
			String[] decorations = tmpValue.split(" ");
			for(int key=0;key < decorations.length; key++) {
				     if("underline".equalsIgnoreCase(decorations[key])) underline = true;
				else if("line-through".equalsIgnoreCase(decorations[key]) || "strike".equalsIgnoreCase(decorations[key])) strike = true;
			}
		}

		// A missing or unparseable color falls back to black.
		tmpValue = (String)styles.get("color");	foreground = grid.parseColor(tmpValue);
		if (foreground == null) foreground = Color.black;

		// background-color is tried first, then background; either one makes the text opaque.
		background = grid.parseColor( (String) styles.get("background-color"));
		if (background != null) transparent = false;
		if (background == null) {
			background = grid.parseColor( (String) styles.get("background"));
			if (background != null) transparent = false;
		}

		if ( !StrUtil.isEmpty(tmpValue = (String)styles.get("vertical-align"))) {
			if ("super".equalsIgnoreCase(tmpValue)) superscript = true;
			else if ("sub".equalsIgnoreCase(tmpValue)) subscript = true;
		}

		// Height never drops below fontSize+1. A line-height of 10 on a 12 font gives height 13,
		// while lineHeight stays 10.
		if (height <= fontSize) height = fontSize + 1;
	}

	public final void fitWidth() {
		// Natural width plus 1, capped at maxWidth.
		if (autoWidth) { width = createLayout().totalWidth() + 1; width = Math.min( maxWidth, width); }
	}
	/**
	 * Same as fitWidth but without the maxWidth cap and regardless of autoWidth.
	 */
	public final void setFullWidth() { width = createLayout().totalWidth() + 1; }
	public final void fitHeight() {
		Rectangle bounds = new Rectangle( 0, 0, width, height);
		LayoutTarget tLayout = createLayout();
		// Only grows the height, never shrinks it.
		int h = tLayout.measureHeight(grid.scratchGraphics, bounds, true);
		if (h > height) height = h;
	}

	// index of the last character that fits within x
	public final int charIndexAt(int x) {
		// With advances 5, 5, 5 and x=12, ceil(15) > 12 at i=2, so the result is 1. The result is
		// -1 when the first character alone exceeds x or the text is empty.
		LayoutTarget tLayout = createLayout();
		double[] advances = tLayout.getCharAdvances();
		double totalWidth = 0.0;
		for(int i=0; i<advances.length; i++) {
			if(Math.ceil(totalWidth + advances[i]) > x) {
				return i - 1;
			}
			totalWidth += advances[i];
		}
		return advances.length-1;
	}

	public final LayoutTarget createLayout() {
		LayoutTarget tLayout = null;
		// Single-style text uses TextBlock; merged text uses TextLayout2 with its runs.
		if (styleRuns == null) tLayout = new TextBlock(text);
		else                   tLayout = new TextLayout2(text, styleRuns);
		tLayout.setSuperscript(superscript);
		tLayout.setSubscript(subscript);
		tLayout.setMinSize(lineHeight);
		tLayout.layoutWithFont(grid.scratchGraphics, fontFamily, fontStyle, fontSize);
		return tLayout;
	}

	public final void createRuns() {
		// The base run carries this cell's own style, and the appended runs are added on top of
		// it.
		styleRuns = new StyleRuns();
		styleRuns.family = fontFamily;
		styleRuns.style = fontStyle;
		styleRuns.size = fontSize;
		styleRuns.foreground = foreground;
		styleRuns.underline = underline;
		styleRuns.strike = strike;
		styleRuns.transparent = transparent;
		styleRuns.background = background;
		styleRuns.superscript = superscript;
		styleRuns.subscript = subscript;
		styleRuns.lineHeight = lineHeight;
	}

	public final void appendText(TextCell text) {
		// Empty text adds nothing, not even a run.
		if (StrUtil.isEmpty(text.text)) return;

		// The run covers the inclusive range s..e; appending "cde" to "ab" gives s=2, e=4.
		int s = this.text.length();
		int e = s + text.text.length() - 1;
		if (styleRuns == null) createRuns();

		int size = styleRuns.runCount();
		StyleRun lastRun = null;
		if (size > 0) lastRun = styleRuns.runAt(size - 1);
		boolean append = true;
		StyleRun run = null;
		run = styleRuns.newRun(s, e);
		run.family = text.fontFamily;
		run.style = text.fontStyle;
		run.size = text.fontSize;
		run.foreground = text.foreground;
		run.underline = text.underline;
		run.strike = text.strike;
		run.transparent = text.transparent;
		run.background = text.background;
		run.superscript = text.superscript;
		run.subscript = text.subscript;
		run.lineHeight = text.lineHeight;
		// A run equal in style to the last one extends that run instead of adding a new one. This
		// depends on StyleRun.equals.
		if (lastRun != null && lastRun.equals(run)) {
			lastRun.end = e;
			append = false;
		}
		if (append) styleRuns.add( run);
		this.text += text.text;
	}

	@Override
	public int getHeight() {
		if (printed) return 0;
		if (overflow && lineIndex>0) {
			LayoutTarget tLayout = createLayout();
			Rectangle bounds = new Rectangle( 0, 0, width, height);
			tLayout.measureHeight(grid.scratchGraphics, bounds, true);

			int ch = tLayout.getHeightFrom( lineIndex+1);
			return ch;
		}
		else return height;
	}
}
