/*
 * Lays out a styled string and draws it. layoutScaled (reached through layoutWithFont or layout)
 * walks the StyleRuns and calls appendRun for each run and each gap between runs. appendRun fills
 * per-character arrays with scaled advances, heights, font and color indices and decoration flags.
 * measureText then lets LineBreaker cut the text into lines and records line ranges, widths, spans
 * and the truncation index. paint measures, positions and draws each line through layoutLine,
 * while split and getHeightFrom reuse the spans from the last measurement. Font metrics come from
 * a static cache and a static scratch Graphics that every instance shares, so layout must run
 * before measuring, painting or splitting.
 */
package report.text;

import sort.StyleRun;
import sort.StyleRuns;

import report.html.CharFallback;

import app.style.ExtendedGraphics;

import com.quadebex.common.util.SizeConverter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import log.FontNames;

/**
 * Each instance holds one string, and its arrays stay tied to that string's length. release drops
 * the per-character arrays, so it belongs after the last paint or measure call.
 */
public class TextLayout2 implements LayoutTarget {
    /**
     * Maps "name-style" keys to FontMetrics taken at baseDpi points. The map is static, so every
     * layout shares it, and this class only ever adds entries to it.
     */
    public static Hashtable metricsCache = new Hashtable();
    /**
     * Per-character advance in font-size units: the metric width at baseDpi times the run size
     * divided by baseDpi, halved for overline or subscript characters.
     */
    private double[] scaledWidths;
    /**
     * appendRun stores the run's full scaled font height (ascent plus descent) here; line layout
     * uses it as the character's height.
     */
    private double[] ascents;
    /**
     * appendRun stores the run's scaled ascent here, and layoutLine adds it back when placing the
     * text baseline.
     */
    private double[] descents;
    /**
     * Index into fonts; a fallback font index replaces the run font for characters the run font
     * cannot show.
     */
    private int[] fontIdx;
    private int[] colorIdx;
    /**
     * A value of -1 means inherit the underlined flag passed to paint, 1 draws the rule and 0 does
     * not; strike uses the same coding.
     */
    private int[] underline;
    private int[] strike;
    /**
     * Holds the background color index into colors, or -1 for none; layoutLine groups equal
     * neighbouring values into one fill.
     */
    private int[] runIds;
    /**
     * Holds the transparency flag; only a value of 0 makes layoutLine fill the background from
     * runIds.
     */
    private int[] breakFlags;
    /**
     * A value of 1 marks characters drawn at half size and raised, taken from the superscript
     * setting; subscript marks half-size characters drawn lower.
     */
    private int[] overline;
    private int[] subscript;
    /**
     * Per-character line height: the larger of the run's minimum line height and the font height
     * plus any quarter-height raise and drop.
     */
    private double[] lineHeights;
    private int textLength;
    private double fontHeight;
    private double lineAdvance;
    private double ascent;
    private double descent;
    private char[] chars;
    /**
     * Pairs of start and end-exclusive character indices, one pair per line, filled by
     * measureText.
     */
    private int[] lineRanges;
    private int lineCount;
    private int filledLines;
    private int[] lineWidths;
    /**
     * Height of each measured line plus lineSpacing; the final entry has the spacing removed.
     */
    private float[] lineSpans;
    private boolean[] lineFlags;
    /**
     * End index of the last line that fitted the height in the last measureText, or -1 when all
     * lines fitted.
     */
    private int maxLines;
    private int lineSpacing;
    private int lengthLimit;
    private Color background;
    private boolean transparent;
    private boolean fillAll;
    private boolean skipOverflow;
    /**
     * Used as the minimum line height for text that no style run covers.
     */
    private int roundOffset;
    /**
     * Point size at which metrics are taken; widths and heights are scaled from it by size /
     * baseDpi.
     */
    int baseDpi;
    /**
     * Shared off-screen Graphics, created on first use and used only to obtain FontMetrics.
     */
    private static Graphics scratchGraphics;
    private StyleRuns runs;
    /**
     * Index 0 is the Graphics color at layout time; later entries are run colors added without
     * duplicates.
     */
    private ArrayList colors;
    /**
     * Index 0 is the Graphics font at layout time, followed by run fonts and fallback fonts.
     */
    private ArrayList fonts;
    public CharFallback fallback;

    /**
     * Stores the text and runs with no extra space between lines; the style arrays are sized to
     * the text and stay zero until layout.
     */
    public TextLayout2(String s, StyleRuns styleRuns) {
        this.maxLines = -1;
        this.lineSpacing = 0;
        this.lengthLimit = 0;
        this.background = null;
        this.transparent = true;
        this.fillAll = false;
        this.skipOverflow = false;
        this.roundOffset = 0;
        this.baseDpi = 72;
        this.runs = null;
        this.underline = new int[] { -1 };
        this.strike = new int[] { -1 };
        this.breakFlags = new int[] { -1 };
        this.overline = new int[] { -1 };
        this.subscript = new int[] { -1 };
        this.colors = new ArrayList();
        this.fonts = new ArrayList();
        this.fallback = null;
        // toCharArray throws NullPointerException if s is null, so the text must not be null.
        this.chars = s.toCharArray();
        this.textLength = s.length();
        this.runs = styleRuns;
        this.scaledWidths = new double[this.textLength];
        this.ascents = new double[this.textLength];
        this.descents = new double[this.textLength];
        this.fontIdx = new int[this.textLength];
        this.colorIdx = new int[this.textLength];
        // The one-element arrays assigned earlier are replaced here by text-sized arrays whose
        // entries start at 0.
        this.underline = new int[this.textLength];
        this.strike = new int[this.textLength];
        this.runIds = new int[this.textLength];
        this.breakFlags = new int[this.textLength];
        this.overline = new int[this.textLength];
        this.subscript = new int[this.textLength];
        this.lineHeights = new double[this.textLength];
    }

    /**
     * Same setup as the two-argument constructor, but lineSpacing is added between consecutive
     * lines in measureText, paint and split.
     */
    public TextLayout2(final String s, final int lineSpacing, final StyleRuns runs) {
        this.maxLines = -1;
        this.lineSpacing = 0;
        this.lengthLimit = 0;
        this.background = null;
        this.transparent = true;
        this.fillAll = false;
        this.skipOverflow = false;
        this.roundOffset = 0;
        this.baseDpi = 72;
        this.runs = null;
        this.underline = new int[] { -1 };
        this.strike = new int[] { -1 };
        this.breakFlags = new int[] { -1 };
        this.overline = new int[] { -1 };
        this.subscript = new int[] { -1 };
        this.colors = new ArrayList();
        this.fonts = new ArrayList();
        this.fallback = null;
        this.chars = s.toCharArray();
        this.textLength = s.length();
        this.lineSpacing = lineSpacing;
        this.runs = runs;
        this.scaledWidths = new double[this.textLength];
        this.ascents = new double[this.textLength];
        this.descents = new double[this.textLength];
        this.fontIdx = new int[this.textLength];
        this.colorIdx = new int[this.textLength];
        this.underline = new int[this.textLength];
        this.strike = new int[this.textLength];
        this.runIds = new int[this.textLength];
        this.breakFlags = new int[this.textLength];
        this.overline = new int[this.textLength];
        this.subscript = new int[this.textLength];
        this.lineHeights = new double[this.textLength];
    }
    @Override
    public final void release() {
        this.chars = null;
        this.scaledWidths = null;
        this.ascents = null;
        this.descents = null;
        this.fontIdx = null;
        this.colorIdx = null;
        this.underline = null;
        this.strike = null;
        this.runIds = null;
        this.breakFlags = null;
        this.overline = null;
        this.subscript = null;
    }
    @Override
    public final void setOrientation(final int lengthLimit) {
        this.lengthLimit = lengthLimit;
    }
    @Override
    public final void setBackground(final Color background) {
        // Clearing the background also forces transparency; a non-null color leaves the
        // transparent flag as it was.
        this.background = background;
        if (background == null) {
            this.transparent = true;
        }
    }

    @Override
    public final void setTransparent(final boolean transparent) {
        this.transparent = transparent;
    }

    @Override
    public final void setSuperscript(final boolean fillAll) {
        this.fillAll = fillAll;
    }

    @Override
    public final void setSubscript(final boolean skipOverflow) {
        this.skipOverflow = skipOverflow;
    }

    @Override
    public final void setMinSize(final int roundOffset) {
        this.roundOffset = roundOffset;
    }

    @Override
    public final int totalWidth() {
        float total = 0.0f;
        for (int i = 0; i < this.textLength; ++i) {
            total += this.scaledWidths[i];
        }
        return (int)total;
    }

    /**
     * Fills widths from index from through to, both inclusive, with unscaled metric widths.
     * Because U+0EB3 is left at width zero, the per-character drawing path in layoutLine draws it
     * in one string with the preceding character.
     */
    public final void measureChars(final FontMetrics fontMetrics, final int[] widths, final int from, final int to) {
        for (int i = from; i <= to; ++i) {
            if (this.chars[i] == '\t') {
                widths[i] = fontMetrics.charWidth(' ');
            }
            else {
                widths[i] = fontMetrics.charWidth(this.chars[i]);
                // this vowel sign is folded into the width of the preceding character
                if (i - 1 >= 0 && this.chars[i] == '\u0eb3') {
                    final int previous = i - 1;
                    widths[previous] += widths[i];
                    widths[i] = 0;
                }
            }
        }
    }

    @Override
    public final boolean layoutWithFont(Graphics graphics, final String name, final int style, final int size) {
        final Object unused = null;
        if (graphics == null) {
            graphics = new BufferedImage(1, 1, 1).getGraphics();
        }
        graphics.setFont(new Font(name, style, size));
        return this.layout(graphics, size);
    }

    @Override
    public final boolean layout(final Graphics graphics, final double size) {
        return this.layoutScaled(graphics, size, null);
    }

    @Override
    public final boolean layoutScaled(final Graphics graphics, final double size, final int[] widths) {
        final Object unused = null;
        final Font font = graphics.getFont();
        Font baseFont = font;
        int currentFontIndex = 0;
        final Color color = graphics.getColor();
        final int currentColorIndex = 0;
        int rangeStart = -1;
        int rangeEnd = -1;
        int underlineFlag = 0;
        int strikeFlag = 0;
        int backgroundFlag = -1;
        int transparentFlag = -1;
        final int heightFlag = 0;
        this.fonts.add(baseFont);
        this.colors.add(color);
        // The scratch Graphics is created lazily here and in appendRun, so either method may run
        // first.
        if (TextLayout2.scratchGraphics == null) {
            TextLayout2.scratchGraphics = new BufferedImage(10, 10, 2).getGraphics();
        }
        // With no runs, the whole text becomes one run: font 0, color 0, inherited underline and
        // strike, no background and roundOffset as minimum height. For empty text the range is
        // 0..-1 and appendRun sets nothing.
        if (this.runs == null || this.runs.runCount() <= 0) {
            this.appendRun(0, this.textLength - 1, 0, 0, -1, -1, -1, -1, 0, 0, this.roundOffset);
        }
        else {
            int backgroundIndex = -1;
            int defaultTransparent = 1;
            int defaultOverline = this.runs.superscript ? 1 : 0;
            int defaultSubscript = this.runs.subscript ? 1 : 0;
            final int defaultLineHeight = this.runs.lineHeight;
            // The default background applies to runs without their own. defaultTransparent drops
            // to 0 only when the color is newly added; if the color is already in colors, its
            // index is reused and defaultTransparent stays 1.
            if (!this.runs.transparent && this.runs.background != null) {
                backgroundIndex = this.colors.indexOf(this.runs.background);
                if (backgroundIndex < 0) {
                    this.colors.add(this.runs.background);
                    backgroundIndex = this.colors.size() - 1;
                    defaultTransparent = 0;
                }
            }
            int nextStart = 0;
            // Runs are handled in list order, and nextStart tracks the first character not yet
            // assigned. Text length 10 with runs 2..4 and 7..20 gives a default gap 0..1, run
            // 2..4, gap 5..6 and run 7..9, with no trailing gap.
            final Vector runList = this.runs.getRuns();
            Font runFont = null;
            for (int k = 0; k < runList.size(); ++k) {
                final StyleRun styleRun = (StyleRun) runList.get(k);
                // Runs starting at or past the end of the text are skipped entirely.
                if (styleRun.start < this.chars.length) {
                    if (styleRun.end >= this.chars.length) {
                        // The clamp writes into the StyleRun object held by runs, so the stored
                        // run keeps the shortened end.
                        styleRun.end = this.chars.length - 1;
                    }
                    if (styleRun.start > nextStart) {
                        this.appendRun(nextStart, styleRun.start - 1, 0, 0, -1, -1, -1, -1, 0, 0, this.roundOffset);
                    }
                    int fontIndex;
                    // Fonts are de-duplicated with indexOf, so runs with equal fonts share one
                    // index; a run without a font uses the base font at index 0.
                    if (styleRun.hasFont()) {
                        runFont = styleRun.getFont();
                        fontIndex = this.fonts.indexOf(runFont);
                        if (fontIndex < 0) {
                            this.fonts.add(runFont);
                            fontIndex = this.fonts.size() - 1;
                        }
                    }
                    else {
                        fontIndex = 0;
                    }
                    int colorIndex;
                    if (styleRun.foreground != null) {
                        colorIndex = this.colors.indexOf(styleRun.foreground);
                        if (colorIndex < 0) {
                            this.colors.add(styleRun.foreground);
                            colorIndex = this.colors.size() - 1;
                        }
                    }
                    else {
                        colorIndex = 0;
                    }
                    int runBackgroundIndex;
                    if (styleRun.background != null) {
                        runBackgroundIndex = this.colors.indexOf(styleRun.background);
                        if (runBackgroundIndex < 0) {
                            this.colors.add(styleRun.background);
                            runBackgroundIndex = this.colors.size() - 1;
                        }
                    }
                    else {
                        // A run without its own background falls back to the default background
                        // index, which is -1 when there is none.
                        runBackgroundIndex = backgroundIndex;
                    }
                    int transparent;
                    // A value of -1 for transparency, superscript or subscript means inherit the
                    // run-list default; a line height of zero or less inherits runs.lineHeight.
                    if (styleRun.getTransparentFlag() == -1) {
                        transparent = defaultTransparent;
                    }
                    else {
                        transparent = styleRun.getTransparentFlag();
                    }
                    int overline;
                    if (styleRun.getSuperscript() == -1) {
                        overline = defaultOverline;
                    }
                    else {
                        overline = styleRun.getSuperscript();
                    }
                    int subscript;
                    if (styleRun.getSubscript() == -1) {
                        subscript = defaultSubscript;
                    }
                    else {
                        subscript = styleRun.getSubscript();
                    }
                    int lineHeight;
                    if (styleRun.getLineHeight() <= 0) {
                        lineHeight = defaultLineHeight;
                    }
                    else {
                        lineHeight = styleRun.getLineHeight();
                    }
                    this.appendRun(styleRun.start, styleRun.end, fontIndex, colorIndex, styleRun.getUnderline(), styleRun.getStrike(), runBackgroundIndex, transparent, overline, subscript, lineHeight);
                    // Characters between this run's end and the next run's start get default
                    // styling through the gap branch above.
                    nextStart = styleRun.end + 1;
                }
            }
            if (nextStart < this.textLength) {
                this.appendRun(nextStart, this.textLength - 1, 0, 0, -1, -1, -1, -1, 0, 0, this.roundOffset);
            }
        }
        return true;
    }
    /**
     * Fills every per-character array for from..to inclusive from one font's metrics. It also
     * overwrites fontHeight, ascent, descent and lineAdvance, so after layout they hold the values
     * of the last range appended.
     */
    private void appendRun(final int from, final int to, final int fontIndex, final int colorIndex, final int underline, final int strike, final int backgroundIndex, final int transparent, final int overline, final int subscript, final int minLineHeight) {
        final Object unused = null;
        if (TextLayout2.scratchGraphics == null) {
            TextLayout2.scratchGraphics = new BufferedImage(10, 10, 2).getGraphics();
        }
        final Font font = (Font) this.fonts.get(fontIndex);
        String name = font.getName();
        int style = font.getStyle();
        final int size = font.getSize();
        String key = "";
        // Style 1 is Font.BOLD. Boldable fonts are measured with plain metrics; only fonts named
        // in FontNames keep bold metrics and a separate cache entry.
        if (style == 1 && this.isBoldable(name)) {
            style = 0;
        }
        key = name + "-" + style;
        FontMetrics fontMetrics;
        if ((fontMetrics = (FontMetrics) TextLayout2.metricsCache.get(key)) == null) {
            // Metrics are taken at baseDpi points so one cache entry serves every size. A width of
            // 40 at 72 points becomes 40 * 9 / 72 = 5.0 at size 9.
            final Font baseFont = new Font(name, style, this.baseDpi);
            fontMetrics = TextLayout2.scratchGraphics.getFontMetrics(baseFont);
            TextLayout2.metricsCache.put(key, fontMetrics);
        }
        final int[] widths = new int[this.textLength];
        this.measureChars(fontMetrics, widths, from, to);
        // The product is computed in int arithmetic before it is stored in a double. An ascent of
        // 66 and a descent of 15 at size 10 give 810 / 72 = 11.
        this.fontHeight = (fontMetrics.getAscent() + fontMetrics.getDescent()) * size / this.baseDpi;
        final double height = Math.max(minLineHeight, this.fontHeight);
        this.ascent = fontMetrics.getAscent() * size / this.baseDpi;
        this.descent = fontMetrics.getDescent() * size / this.baseDpi;
        // lineAdvance is what measureText uses to estimate line capacity when only one font is
        // present.
        this.lineAdvance = height + this.lineSpacing;
        double unusedWidth = 0.0;
        double unusedOffset = 0.0;
        String unusedText = "";
        final Object unusedObject = null;
        for (int i = from; i <= to; ++i) {
            this.scaledWidths[i] = (double) widths[i] * size / this.baseDpi;
            // Overline and subscript characters are drawn at half the font size, so their advances
            // are halved to match.
            if (overline == 1 || subscript == 1) {
                this.scaledWidths[i] /= 2.0;
            }
            this.ascents[i] = this.fontHeight;
            this.descents[i] = this.ascent;
            this.fontIdx[i] = fontIndex;
            this.colorIdx[i] = colorIndex;
            this.underline[i] = underline;
            this.strike[i] = strike;
            this.runIds[i] = backgroundIndex;
            this.breakFlags[i] = transparent;
            this.overline[i] = overline;
            this.subscript[i] = subscript;
            // A raised or lowered character needs an extra quarter of the font height. With
            // fontHeight 12 and a minimum height of 12, an overline character gets a line height
            // of 15.
            final double raise = (overline == 1) ? (this.fontHeight / 4.0) : 0.0;
            final double drop = (subscript == 1) ? (this.fontHeight / 4.0) : 0.0;
            if (this.fontHeight + raise + drop > height) {
                this.lineHeights[i] = this.fontHeight + raise + drop;
            }
            else {
                this.lineHeights[i] = height;
            }
            // Only the font index changes for a character the run font cannot display. Its width
            // stays the one measured with the run font, and the fallback font uses the run's
            // (possibly un-bolded) style and size.
            if (this.fallback != null && !this.fallback.canDisplay(font, this.chars[i])) {
                final String fallbackName;
                if ((fallbackName = this.fallback.fallbackFontName(this.chars[i])) != null && !"".equals(fallbackName)) {
                    final Font fallbackFont;
                    final int index;
                    if ((index = this.fonts.indexOf((fallbackFont = new Font(fallbackName, style, size)))) < 0) {
                        this.fonts.add(fallbackFont);
                        this.fontIdx[i] = this.fonts.size() - 1;
                    }
                    else {
                        this.fontIdx[i] = index;
                    }
                }
            }
        }
    }

    @Override
    public final double[] getCharAdvances() {
        return this.scaledWidths;
    }

    @Override
    public final int getTruncateIndex() {
        return this.maxLines;
    }

    /**
     * The range is end-exclusive. The height reported is fontHeight from the last appended run,
     * whatever fonts lie in the range; result needs at least two slots.
     */
    public final boolean measureRange(final int from, final int to, final double[] result) {
        double width = 0.0;
        for (int i = from; i < to; ++i) {
            width += this.scaledWidths[i];
        }
        final double height = this.fontHeight;
        result[0] = width;
        result[1] = height;
        return true;
    }

    /**
     * Widens the tab at tabIndex so the text reaches the next multiple of eight times its own
     * width. Tab width 3 gives a stop every 24; with 30 units before the tab, stops is 1 and the
     * tab becomes 2 * 24 - 30 = 18. With 48 units before it, the tab becomes 24 and jumps a full
     * stop.
     */
    public final void alignWidth(final int from, final int tabIndex) {
        double width = 0.0;
        for (int i = from; i < tabIndex; ++i) {
            width += this.scaledWidths[i];
        }
        // a tab stop is eight times the tab character's own width
        final double tabSize = this.scaledWidths[tabIndex] * 8.0;
        final int stops = (int)(width / tabSize);
        // When nothing precedes the tab on the line, it takes a full tab stop.
        if (width / tabSize == 0.0) {
            this.scaledWidths[tabIndex] = tabSize;
        }
        else {
            this.scaledWidths[tabIndex] = (stops + 1) * tabSize - width;
        }
    }

    final void setScaledWidth(final int index, final double width) {
        this.scaledWidths[index] = width;
    }

    /**
     * Draws the characters from start to end (end-exclusive) of one line in three passes:
     * background fills, then text, then underline and strike rules. With scaleOrigin, the origin
     * itself is scaled and rounded as well.
     */
    private final boolean layoutLine(final Graphics graphics, final int x, final double y, int start, int end, final boolean underlined, final boolean struck, final double scale, final boolean scaleOrigin, final boolean justified) {
        int left = x;
        int top = (int)y;
        if (scaleOrigin) {
            left = (int)(x * scale + 0.5);
            top = (int)(y * scale + 0.5);
        }
        int currentFont = -1;
        int currentColor = -1;
        int currentSubscript = 0;
        int currentOverline = 0;
        int unusedA = 0;
        int unusedB = 0;
        final Color color = graphics.getColor();
        final Font font = graphics.getFont();
        final Object unused = null;
        int lastPosition = 0;
        double position = 0.0;
        int offset = 0;
        // The line is centred in its tallest line height. With maxHeight 16, baseline 12 and scale
        // 1, top moves down by 2.
        final double baseline = this.sumAscent(start, end);
        final double maxHeight = this.maxHeight(start, end);
        double rise = 0.0;
        double drop = 0.0;
        if (baseline < maxHeight) {
            top += (maxHeight - baseline) / 2.0 * scale;
        }
        int runStart = -1;
        int runEnd = -1;
        int runBackground = -1;
        // Neighbouring characters with breakFlags 0 and the same runIds are merged into one fill.
        // A change of color or a non-zero flag flushes the pending span, and fillBackground
        // ignores a span of -1.
        for (int j = start; j < end; ++j) {
            if (this.breakFlags[j] == 0) {
                if (runBackground != this.runIds[j]) {
                    this.fillBackground(graphics, left, top, start, end, runStart, runEnd, runBackground, baseline, scale);
                    runStart = j;
                    runEnd = j;
                    runBackground = this.runIds[j];
                }
                else {
                    ++runEnd;
                }
            }
            else {
                this.fillBackground(graphics, left, top, start, end, runStart, runEnd, runBackground, baseline, scale);
                runStart = -1;
                runEnd = -1;
                runBackground = -1;
            }
            if (this.overline[j] == 1) {
                rise = Math.max(rise, this.ascents[j] / 4.0);
            }
            if (this.subscript[j] == 1) {
                drop = Math.max(drop, this.ascents[j] / 4.0);
            }
        }
        this.fillBackground(graphics, left, top, start, end, runStart, runEnd, runBackground, baseline, scale);
        // A trailing CR or LF is not drawn or decorated. This reads chars[end - 1], so the line
        // must not be empty.
        if (this.chars[end - 1] == '\r' || this.chars[end - 1] == '\n') {
            --end;
        }
        // On ExtendedGraphics, unless the line is justified, characters with the same font, color,
        // overline and subscript are drawn as one string. Otherwise the else branch draws
        // character by character with a scaled font.
        if (graphics instanceof ExtendedGraphics && !justified) {
            Font firstFont = (Font) this.fonts.get(this.fontIdx[start]);
            if (this.overline[start] == 1 || this.subscript[start] == 1) {
                firstFont = firstFont.deriveFont((float)(firstFont.getSize2D() / 2.0));
            }
            graphics.setFont(firstFont);
            int fontIndex = this.fontIdx[start];
            graphics.setColor((Color) this.colors.get(this.colorIdx[start]));
            int colorIndex = this.colorIdx[start];
            final int unusedC = -1;
            final int unusedD = -1;
            final int unusedE = 0;
            final int lineStart = start;
            int segment = start;
            while (segment < end) {
                int next = -1;
                // next becomes the first index from segment on whose style differs from the
                // current state; -1 means the rest of the line shares one style.
                for (int k = segment; k < end; ++k) {
                    if (fontIndex != this.fontIdx[k] || colorIndex != this.colorIdx[k] || currentOverline != this.overline[k] || currentSubscript != this.subscript[k]) {
                        next = k;
                        break;
                    }
                }
                if (next >= 0) {
                    int unusedStart = start;
                    int textStart = start;
                    String text = "";
                    int l;
                    for (l = start; l < next; ++l) {
                        // Tabs and carriage returns split the text. The text before them is drawn,
                        // then the position moves on through the tab's own width instead of
                        // drawing the tab.
                        if (this.chars[l] == '\t' || this.chars[l] == '\r') {
                            if (l == textStart) {
                                position += this.scaledWidths[l] * scale;
                            }
                            else {
                                text = new String(this.chars, textStart, l - textStart);
                                ((ExtendedGraphics)graphics).drawString(text, left + offset, (int)(top + (baseline - this.ascents[segment] + this.descents[segment]) * scale));
                                for (int m = textStart; m <= l; ++m) {
                                    position += this.scaledWidths[m] * scale;
                                }
                            }
                            // offset follows the rounded running position, so pixel x never drifts
                            // from the true double sum. Positions 10.4 then 20.8 give offsets 10
                            // then 21.
                            final int rounded = (int)(position + 0.5);
                            offset += rounded - lastPosition;
                            lastPosition = rounded;
                            textStart = l + 1;
                        }
                    }
                    text = new String(this.chars, textStart, l - textStart);
                    if (this.overline[segment] == 1) {
                        ((ExtendedGraphics)graphics).drawString(text, left + offset, (int)(top + (baseline - drop - this.ascents[segment] + rise + rise / 2.0) * scale));
                    }
                    else if (this.subscript[segment] == 1) {
                        ((ExtendedGraphics)graphics).drawString(text, left + offset, (int)(top + (baseline - drop / 2.0) * scale));
                    }
                    else {
                        ((ExtendedGraphics)graphics).drawString(text, left + offset, (int)(top + (baseline - this.ascents[segment] - drop + this.descents[segment]) * scale));
                    }
                    for (int m = textStart; m < l; ++m) {
                        position += this.scaledWidths[m] * scale;
                    }
                    final int rounded = (int)(position + 0.5);
                    offset += rounded - lastPosition;
                    lastPosition = rounded;
                    segment = next;
                    start = segment;
                    if (segment < 0 || next < 0) {
                        int ignoredA = 0;
                        int ignoredB = 1;
                    }
                    // Any exception thrown while switching the font here is caught and ignored,
                    // and drawing goes on with the current font.
                    try {
                        if (fontIndex != this.fontIdx[next]) {
                            graphics.setFont((Font) this.fonts.get(this.fontIdx[segment]));
                            fontIndex = this.fontIdx[segment];
                        }
                    }
                    catch (Exception ex) {
                        int ignoredA = 0;
                        int ignoredB = 1;
                    }
                    if (colorIndex != this.colorIdx[next]) {
                        graphics.setColor((Color) this.colors.get(this.colorIdx[segment]));
                        colorIndex = this.colorIdx[segment];
                    }
                    // With no change in overline or subscript, the font switch above is enough.
                    // Otherwise the font is set to half size when the next segment is raised or
                    // lowered, and full size when it is not.
                    if (currentOverline == this.overline[next] && currentSubscript == this.subscript[next]) {
                        continue;
                    }
                    if (currentOverline != 1 && currentSubscript != 1 || this.overline[next] != 1 && this.subscript[next] != 1) {
                        if (this.overline[next] != 1 && this.subscript[next] != 1) {
                            graphics.setFont((Font) this.fonts.get(this.fontIdx[segment]));
                        }
                        else {
                            final Font halfFont = (Font) this.fonts.get(this.fontIdx[segment]);
                            graphics.setFont(halfFont.deriveFont((float)(halfFont.getSize2D() / 2.0)));
                        }
                    }
                    // Only one flag is updated per boundary; when overline changed,
                    // currentSubscript is left as it was for this pass.
                    if (currentOverline != this.overline[next]) {
                        currentOverline = this.overline[next];
                        continue;
                    }
                    currentSubscript = this.subscript[next];
                }
                else {
                    int unusedStart = start;
                    int textStart = start;
                    String text = "";
                    int l;
                    for (l = start; l < end; ++l) {
                        if (this.chars[l] == '\t' || this.chars[l] == '\r') {
                            if (l == textStart) {
                                position += this.scaledWidths[l] * scale;
                            }
                            else {
                                text = new String(this.chars, textStart, l - textStart);
                                ((ExtendedGraphics)graphics).drawString(text, left + offset, (int)(top + (baseline - this.ascents[segment] + this.descents[segment]) * scale));
                                for (int m = textStart; m <= l; ++m) {
                                    position += this.scaledWidths[m] * scale;
                                }
                            }
                            final int rounded = (int)(position + 0.5);
                            offset += rounded - lastPosition;
                            lastPosition = rounded;
                            textStart = l + 1;
                        }
                    }
                    text = new String(this.chars, textStart, l - textStart);
                    if (this.overline[segment] == 1) {
                        ((ExtendedGraphics)graphics).drawString(text, left + offset, (int)(top + (baseline - drop - this.ascents[segment] + rise + rise / 2.0) * scale));
                    }
                    else if (this.subscript[segment] == 1) {
                        ((ExtendedGraphics)graphics).drawString(text, left + offset, (int)(top + (baseline - drop / 2.0) * scale));
                    }
                    else {
                        ((ExtendedGraphics)graphics).drawString(text, left + offset, (int)(top + (baseline - this.ascents[segment] - drop + this.descents[segment]) * scale));
                    }
                    break;
                }
            }
            // Restores the line start so the decoration pass below covers the whole line, not just
            // the last segment.
            start = lineStart;
        }
        else {
            int count = 1;
            // The step j += count - 1 followed by ++j advances j by count, so zero-width
            // characters grouped with j are not drawn twice.
            for (int j = start; j < end; j += count - 1, ++j) {
                if (currentFont != this.fontIdx[j]) {
                    final Font runFont = (Font) this.fonts.get(this.fontIdx[j]);
                    // The font size is converted with SizeConverter, multiplied by scale, rounded
                    // and converted back, so the glyphs match the scaled positions.
                    graphics.setFont(runFont.deriveFont((float)SizeConverter.toFontSize((int)(SizeConverter.toUnits(runFont.getSize()) * scale + 0.5))));
                    currentFont = this.fontIdx[j];
                }
                if (currentColor != this.colorIdx[j]) {
                    graphics.setColor((Color) this.colors.get(this.colorIdx[j]));
                    currentColor = this.colorIdx[j];
                }
                count = 1;
                // Newlines, tabs and carriage returns are not drawn, but the loop below still
                // advances the position by their width.
                if (this.chars[j] != '\n' && this.chars[j] != '\t' && this.chars[j] != '\r') {
                    // zero-width characters are drawn together with the preceding one
                    for (int k = j + 1; k < end && this.scaledWidths[k] == 0.0 && this.chars[k] != '\n' && this.chars[k] != '\t' && this.chars[k] != '\r'; ++k) {
                        ++count;
                    }
                    if (this.overline[j] == 1) {
                        graphics.drawString(new String(this.chars, j, count), left + offset, (int)(top + (baseline - drop - this.ascents[j] + rise + rise / 2.0) * scale));
                    }
                    else if (this.subscript[j] == 1) {
                        graphics.drawString(new String(this.chars, j, count), left + offset, (int)(top + (baseline - drop / 2.0) * scale));
                    }
                    else {
                        graphics.drawString(new String(this.chars, j, count), left + offset, (int)(top + (baseline - this.ascents[j] - drop + this.descents[j]) * scale));
                    }
                }
                for (int k = 0; k < count; ++k) {
                    position += this.scaledWidths[j + k] * scale;
                }
                final int rounded = (int)(position + 0.5);
                offset += rounded - lastPosition;
                lastPosition = rounded;
            }
        }
        // The underline sits 1 pixel below the scaled baseline, and the strike sits half the
        // ascents entry above it. Each character gets its own segment in its own color, and lineX
        // accumulates the widths as a double.
        int lineColor = -1;
        double lineX = left;
        int underlineY = (int)(top + (baseline * scale + 1.0));
        int unusedF = 0;
        for (int j = start; j < end; ++j) {
            if (lineColor != this.colorIdx[j]) {
                graphics.setColor((Color) this.colors.get(this.colorIdx[j]));
                lineColor = this.colorIdx[j];
            }
            if (this.underline[j] == 1) {
                this.drawRule(graphics, (int)lineX, underlineY, (int)(lineX + this.scaledWidths[j] * scale), underlineY);
            }
            if (this.strike[j] == 1) {
                final int strikeY = (int)(top + ((baseline - this.ascents[j] / 2.0) * scale + 1.0));
                this.drawRule(graphics, (int)lineX, strikeY, (int)(lineX + this.scaledWidths[j] * scale), strikeY);
            }
            lineX += this.scaledWidths[j] * scale;
        }
        // Restores the caller's font and color, which the drawing passes above changed.
        graphics.setFont(font);
        graphics.setColor(color);
        return true;
    }

    /**
     * Fills the background for characters from..to (inclusive) of the line starting at lineStart.
     * The left edge is x plus the widths before from, and the width is widened by 1 pixel so
     * neighbouring fills meet. The height is the height argument times scale; layoutLine passes
     * its baseline value.
     */
    private void fillBackground(final Graphics graphics, final int x, final int y, final int lineStart, final int lineEnd, final int from, final int to, final int colorIndex, final double height, final double scale) {
        if (to < 0 || from < 0) {
            return;
        }
        double width = 0.0;
        double left = x;
        int unused = 0;
        final Color color = graphics.getColor();
        for (int i = lineStart; i < from; ++i) {
            left += this.scaledWidths[i] * scale;
        }
        for (int j = from; j <= to; ++j) {
            width += this.scaledWidths[j] * scale;
        }
        graphics.setColor((Color) this.colors.get(colorIndex));
        graphics.fillRect((int)Math.round(left), y, (int)Math.round(width) + 1, (int)(height * scale));
        graphics.setColor(color);
    }

    @Override
    public final void paint(final Graphics graphics, final Rectangle rectangle, final int align, final int verticalAlign, final boolean underlined, final boolean struck, final double scale, final boolean scaleOrigin, final boolean option) {
        final Font font = graphics.getFont();
        if (font.getSize() <= 0) {
            return;
        }
        // Inherited underline and strike flags are resolved here and written back into the arrays.
        // The resolved values stay, so a later paint with different flags leaves those characters
        // unchanged.
        for (int i = 0; i < this.textLength; ++i) {
            if (this.underline[i] == -1) {
                if (underlined) {
                    this.underline[i] = 1;
                }
                else {
                    this.underline[i] = 0;
                }
            }
            if (this.strike[i] == -1) {
                if (struck) {
                    this.strike[i] = 1;
                }
                else {
                    this.strike[i] = 0;
                }
            }
        }
        graphics.setFont(font.deriveFont((float)SizeConverter.toFontSize((int)(SizeConverter.toUnits(font.getSize()) * scale + 0.5))));
        if (this.chars.length == 0) {
            return;
        }
        boolean justify = false;
        boolean distribute = false;
        if (align == 3) {
            justify = true;
        }
        if (align == 4) {
            distribute = true;
        }
        final int firstLine = 0;
        // Line breaking is redone on every paint; lineRanges, lineWidths and filledLines come from
        // this call.
        int wrapHeight = this.measureText(graphics, rectangle, false, justify, distribute, option);
        int x = rectangle.x;
        double y = rectangle.y;
        final int width = rectangle.width;
        final int height = rectangle.height;
        final int unused = -1;
        // Vertical offset applies only when the text is shorter than the box. With height 100 and
        // text height 40, centring adds 30.
        if (verticalAlign != 0) {
            if (wrapHeight < height) {
                if (verticalAlign == 1) {
                    y += (height - wrapHeight) / 2;
                }
                else if (verticalAlign == 2) {
                    y = y + height - wrapHeight;
                }
            }
        }
        // wrapHeight now holds the starting y, so the fit test below measures each line's bottom
        // from where drawing began rather than from the rectangle's top.
        wrapHeight = (int)y;
        final int left = x;
        double unusedOffset = 0.0;
        int j = firstLine;
        while (j < this.filledLines) {
            final int startIndex = this.lineRanges[j * 2 + 0];
            final int endIndex = this.lineRanges[j * 2 + 1];
            final double maxHeight = this.maxHeight(startIndex, endIndex);
            // A line is drawn only if its bottom stays within the box height; the 0.001 tolerance
            // absorbs rounding when a line ends exactly at the limit.
            if (y - wrapHeight + maxHeight - 0.001 >= height) {
                break;
            }
            if (align == 1) {
                x = left + (width - this.lineWidths[j]) / 2;
            }
            else if (align == 2) {
                x = left + width - this.lineWidths[j];
            }
            this.layoutLine(graphics, x, y, startIndex, endIndex, underlined, struck, scale, scaleOrigin, justify);
            // The vertical step is unscaled; any scaling of y happens in layoutLine when
            // scaleOrigin is set.
            y += maxHeight + this.lineSpacing;
            ++j;
        }
        graphics.setFont(font);
    }

    @Override
    public final int measureHeight(final Graphics graphics, final Rectangle rectangle, final boolean allLines) {
        return this.measureText(graphics, rectangle, allLines, false, false, false);
    }

    @Override
    public final int measureText(final Graphics graphics, final Rectangle rectangle, final boolean allLines, final boolean justify, final boolean distribute, final boolean option) {
        final Font font = graphics.getFont();
        graphics.setFont(font.deriveFont((float)SizeConverter.toFontSize(SizeConverter.toUnits(font.getSize()))));
        if (this.chars.length == 0) {
            return 0;
        }
        final LineBreaker lineBreaker = new LineBreaker(this, this.chars, this.textLength, justify, distribute);
        final int width = rectangle.width;
        final int height = rectangle.height;
        float total = 0.0f;
        int lastFitEnd = 0;
        this.maxLines = -1;
        this.filledLines = 0;
        if (!allLines) {
            // Line capacity is the box height over the smallest font size plus spacing, rounded
            // up. Height 50, smallest size 10 and spacing 2 give 50 / 12 = 4, plus 1 for the
            // remainder, so 5.
            if (this.fonts.size() > 1) {
                int minSize = font.getSize();
                for (int i = 0; i < this.fonts.size(); ++i) {
                    minSize = Math.min(minSize, ((Font)this.fonts.get(i)).getSize());
                }
                this.lineCount = height / (minSize + this.lineSpacing) + ((height % (minSize + this.lineSpacing) > 0) ? 1 : 0);
            }
            else {
                this.lineCount = (int)(height / this.lineAdvance) + ((height % this.lineAdvance > 0.0) ? 1 : 0);
            }
        }
        else {
            // With allLines, capacity is one line per character, the most lines the breaker can
            // return.
            this.lineCount = this.textLength;
        }
        this.lineRanges = new int[this.lineCount * 2];
        this.lineWidths = new int[this.lineCount];
        final float[] spans = new float[this.textLength];
        this.lineFlags = new boolean[this.lineCount];
        for (int j = 0; j < this.lineCount; ++j) {
            this.lineFlags[j] = false;
        }
        final int[] range = new int[2];
        int lineIndex = 0;
        // Zero capacity, for example a box height of 0, measures as 0.
        if (this.lineRanges.length == 0) {
            return 0;
        }
        double unusedHeight = 0.0;
        while (lineBreaker.nextLine(this, width, range)) {
            // An empty line range ends measuring at once and reports the full box height.
            if (range[0] == range[1]) {
                return height;
            }
            final double maxHeight = this.maxHeight(range[0], range[1]);
            // A line that does not fit sets maxLines to the end of the last fitting line. Without
            // allLines measuring stops here; with allLines the remaining lines are still recorded.
            if (total + maxHeight - 0.001 >= height) {
                this.maxLines = lastFitEnd;
                if (!allLines) {
                    break;
                }
            }
            else {
                ++this.filledLines;
            }
            // lineFlags keeps the breaker's hardBreak for the most recently counted line; before
            // any line fits, slot 0 takes it.
            if (this.filledLines < this.lineCount && this.filledLines != 0) {
                this.lineFlags[this.filledLines - 1] = lineBreaker.hardBreak;
            }
            else if (this.filledLines == 0) {
                this.lineFlags[0] = lineBreaker.hardBreak;
            }
            // Ranges and widths are stored only while capacity lasts, but spans, which are sized
            // per character, record every line.
            if (lineIndex < this.lineCount) {
                this.lineRanges[lineIndex * 2 + 0] = range[0];
                this.lineRanges[lineIndex * 2 + 1] = range[1];
                this.lineWidths[lineIndex] = (int)lineBreaker.lineWidth;
                if (this.maxLines < 0) {
                    lastFitEnd = range[1];
                }
            }
            // Two lines of height 12 and 14 with spacing 2 give spans 14 and 16 and a total of 30.
            // The method returns 28, and lineSpans stores 14 and 14 because the last span is
            // trimmed.
            spans[lineIndex] = (float)(maxHeight + this.lineSpacing);
            total += spans[lineIndex];
            ++lineIndex;
        }
        this.lineSpans = null;
        if (lineIndex > 0) {
            System.arraycopy(spans, 0, this.lineSpans = new float[lineIndex], 0, lineIndex);
            final float[] lineSpans = this.lineSpans;
            final int last = lineIndex - 1;
            lineSpans[last] -= this.lineSpacing;
        }
        return (int)Math.ceil(total - this.lineSpacing);
    }

    @Override
    public final int getHeightFrom(final int firstLine) {
        if (this.lineSpans == null || this.lineSpans.length <= firstLine) {
            return 0;
        }
        float total = 0.0f;
        for (int i = firstLine; i < this.lineSpans.length; ++i) {
            total += this.lineSpans[i];
        }
        return (int)Math.ceil(total - this.lineSpacing);
    }

    /**
     * Returns the lines from firstLine that fit in maxHeight, with their text and clipped style
     * runs. Returns null when even line firstLine does not fit. lastLine is -1 when everything through the
     * final line fits.
     */
    @Override
    public final LineSegment split(final int firstLine, final int maxHeight) {
        LineSegment segment = null;
        final int lineTotal = this.lineSpans == null ? 0 : this.lineSpans.length;
        if (this.lineSpans == null || lineTotal <= firstLine) {
            return segment;
        }
        segment = new LineSegment();
        segment.firstLine = firstLine;
        segment.lastLine = lineTotal - 1;
        float total = 0.0f;
        final int unusedA = 0;
        final int unusedB = 0;
        int j = firstLine;
        while (j < lineTotal) {
            if (total + this.lineSpans[j] - this.lineSpacing > maxHeight) {
                segment.lastLine = j - 1;
                if (j == firstLine) {
                    return null;
                }
                break;
            }
            else {
                total += this.lineSpans[j];
                ++j;
            }
        }
        segment.height = (int)Math.ceil(total - this.lineSpacing);
        // The text runs from the first line's start to the last kept line's end-exclusive index,
        // so the lineRanges entries from the last measureText must cover these lines.
        final int textStart = this.lineRanges[segment.firstLine * 2 + 0];
        final int textEnd = this.lineRanges[segment.lastLine * 2 + 1];
        segment.text = new String(this.chars, textStart, textEnd - textStart);
        if (segment.lastLine == lineTotal - 1) {
            segment.lastLine = -1;
        }
        // The run list is cloned so that clipping it leaves this layout's runs list unchanged.
        // Positions are clamped to the kept text but not shifted. Walking backwards lets runs be
        // removed without skipping the next one.
        if (segment != null && this.runs != null) {
            segment.runs = (StyleRuns)this.runs.clone();
            final Vector runList = segment.runs.getRuns();
            final Object unused = null;
            final int unusedC = 0;
            for (int k = runList.size() - 1; k >= 0; --k) {
                final StyleRun styleRun = (StyleRun) runList.get(k);
                if (styleRun.start <= textEnd && styleRun.end >= textStart) {
                    styleRun.start = Math.max(styleRun.start, textStart);
                    styleRun.end = Math.min(styleRun.end, textEnd);
                }
                else {
                    runList.remove(k);
                }
            }
        }
        return segment;
    }

    /**
     * End-exclusive range, clamped to the text. Adds the largest overline rise and subscript drop to
     * the tallest ascents entry.
     */
    private final double sumAscent(final int from, final int to) {
        double height = 0.0;
        double rise = 0.0;
        double drop = 0.0;
        for (int i = from; i < Math.min(to, this.textLength); ++i) {
            height = Math.max(height, this.ascents[i]);
            if (this.overline[i] == 1) {
                rise = Math.max(rise, this.ascents[i] / 4.0);
            }
            if (this.subscript[i] == 1) {
                drop = Math.max(drop, this.ascents[i] / 4.0);
            }
        }
        return height + rise + drop;
    }

    /**
     * End-exclusive range, clamped to the text length.
     */
    private final double maxHeight(final int from, final int to) {
        double max = 0.0;
        for (int i = from; i < Math.min(to, this.textLength); ++i) {
            max = Math.max(max, this.lineHeights[i]);
        }
        return max;
    }

    /**
     * Every rule is drawn as a one-pixel line through Graphics.drawLine.
     */
    private final void drawRule(final Graphics graphics, final int x1, final int y1, final int x2, final int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * Fonts listed in FontNames.fontNames (compared upper-case) are not boldable, and they keep
     * their bold style in measurement.
     */
    public final boolean isBoldable(final String fontName) {
        return !FontNames.fontNames.contains(fontName.toUpperCase());
    }

    @Override
    public final void setFontFallback(final CharFallback fallback) {
        this.fallback = fallback;
    }

    /**
     * Gives package code the line count that fitted in the last measureText.
     */
    static final int getLinesFilled(final TextLayout2 textLayout2) {
        return textLayout2.filledLines;
    }

    static final boolean[] getLineFlags(final TextLayout2 textLayout2) {
        return textLayout2.lineFlags;
    }

    /**
     * Returns the live advance array, like getCharAdvances, for static callers in the package.
     */
    static final double[] getScaledWidths(final TextLayout2 textLayout2) {
        return textLayout2.scaledWidths;
    }
}
