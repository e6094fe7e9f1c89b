/*
 * Measures a string of characters, breaks it into lines that fit a rectangle, and paints those
 * lines with alignment, rotation, vertical columns, underline, strikeout and an optional
 * background. The layout methods (layoutWithFont, then layout, then layoutScaled) fill the
 * per-character advances and the line metrics: lineHeight, ascent, descent, rowHeight and
 * lineSpacing. measureText then drives LineBreaker2 to fill lineRanges, lineWidths, lineBreaks and
 * lineCount. paint calls measureText and draws each line or column through drawText, drawRun or
 * drawVertical. A layout call must come first, because measuring and painting read advances and
 * lineSpacing. FontMetrics taken at baseSize are shared by all instances through the static
 * metricsCache.
 */
package report.text;

import report.html.DecorationPainter;
import report.html.CharFallback;

import app.style.ExtendedGraphics;

import com.quadebex.common.util.SizeConverter;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Hashtable;

public class TextBlock
        implements LayoutTarget {

    /**
     * The text being laid out. release sets it to null, so any later call that reads it throws
     * NullPointerException.
     */
    private char[] chars;
    /**
     * Advance of each character in the caller's size units. layoutScaled fills it. alignTabStop,
     * setAdvance and vertical justification in paint overwrite single entries.
     */
    private double[] advances;
    /**
     * For each character, an index into fontNames, where 0 is the graphics' own font. It is filled
     * only when a fallback is set.
     */
    private int[] fontIndexes;
    /**
     * Holds one start and one end-exclusive index per line, at line*2 and line*2+1.
     */
    private int[] lineRanges;
    /**
     * Line widths reported by the breaker, truncated to int. Rotated and complex-script painting
     * can overwrite them.
     */
    private int[] lineWidths;
    /**
     * Per-line copy of the breaker's hardBreak flag for each stored line.
     */
    private boolean[] lineBreaks;
    private int charCount;
    /**
     * Ascent plus descent scaled to the requested size and truncated to a whole number, then
     * enlarged by a quarter for super- or subscript.
     */
    private double lineHeight;
    /**
     * The taller of minHeight and lineHeight. It is the height each row actually takes.
     */
    private double rowHeight;
    /**
     * The number of lines the breaker returned in the last measureText, including lines past the
     * height when all is true. split and getHeightFrom depend on it.
     */
    private int measuredLines = 0;
    /**
     * paint treats 0 as unrotated text, 1 as vertical columns, and 2, 3 and 4 as text rotated by
     * 90, 180 and 270 degrees. paint draws nothing for any other value.
     */
    private int orientation = 0;

    /**
     * Capacity of the line arrays, computed in measureText from the height, or from charCount when
     * all lines are wanted.
     */
    private int maxLines;
    /**
     * The number of lines whose rows fit entirely inside the height.
     */
    private int lineCount;
    /**
     * -1 when every line fits. Otherwise it is the end index of the last line that fit, or 0 when
     * even the first line does not fit.
     */
    private int truncateIndex = -1;

    /**
     * Percentage applied to every advance in layoutScaled. 150 makes a 10.0 advance 15.0.
     */
    private int scalePercent = 100;
    /**
     * Added to every advance after the percentage scaling, including the zero-width newline
     * entries.
     */
    private int extraSpacing = 0;
    /**
     * Gap added below every row. Totals subtract it once, because no gap follows the last line.
     */
    private int lineGap = 0;

    /**
     * Filled behind the text only when transparent is false and this is non-null.
     */
    private Color background = null;
    private boolean transparent = true;
    private boolean superscript = false;
    private boolean subscript = false;
    /**
     * Lower bound for rowHeight. drawText centres the text inside any extra height.
     */
    private int minHeight = 0;
    /**
     * Created lazily from a 10x10 TYPE_INT_ARGB image and shared by all instances to obtain
     * FontMetrics for cache misses.
     */
    private static Graphics scratchGraphics;
    /**
     * The distance from one row's top to the next: rowHeight plus lineGap.
     */
    private double lineSpacing;
    /**
     * Ascent and descent scaled to the requested size. Super- and subscript adjust the ascent to
     * move the baseline.
     */
    private double ascent;
    private double descent;

    /**
     * Set once any character in the checked range is measured, and never cleared here. It switches
     * drawText to TextLayout and makes measureText measure with a baseSize font.
     */
    private boolean complexScript = false;

    /**
     * Font size at which all metrics are taken. Widths are scaled by size / baseSize, so a 40-unit
     * width at size 12 becomes 6.667.
     */
    int baseSize = 72;
    /**
     * Static cache of FontMetrics at baseSize, keyed by font name, "-" and style. It has no
     * eviction and is shared by every instance and thread.
     */
    public static Hashtable metricsCache = new Hashtable();
    /**
     * Entry 0 is the primary font name. Fallback names follow in the order their first character
     * appears, and fontIndexes point into this list.
     */
    private ArrayList fontNames = null;
    private CharFallback fallback = null;
    /**
     * Becomes true when any character cannot be shown by the primary font. layoutScaled never
     * resets it, and once set it disables the fixed-metrics shortcut.
     */
    private boolean hasFallback = false;

    /**
     * Only advances is sized here. The line arrays stay null until measureText runs.
     */
    public TextBlock(String text) {
        this.chars = text.toCharArray();
        this.charCount = text.length();
        this.advances = new double[this.charCount];
    }

    public TextBlock(String text, int lineGap) {
        this.chars = text.toCharArray();
        this.charCount = text.length();
        this.lineGap = lineGap;
        this.advances = new double[this.charCount];
    }

    /**
     * Delegates so that lineGap is stored, then records the advance scaling and extra spacing
     * applied in layoutScaled.
     */
    public TextBlock(String text, int lineGap, int scalePercent, int extraSpacing) {
        this(text, lineGap);
        this.scalePercent = scalePercent;
        this.extraSpacing = extraSpacing;
    }

    @Override
    public final void release() {
        // After this, any measuring or painting call dereferences a null array.
        this.chars = null;
        this.advances = null;
    }

    @Override
    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public final void setBackground(Color background) {
        this.background = background;

        // Clearing the colour forces transparency. Setting a colour does not clear it, so
        // setTransparent(false) is also needed for a fill.
        if (this.background == null) {
            this.transparent = true;
        }
    }

    @Override
    public final void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    @Override
    public final void setSuperscript(boolean superscript) {
        this.superscript = superscript;
    }

    @Override
    public final void setSubscript(boolean subscript) {
        this.subscript = subscript;
    }

    @Override
    public final void setMinSize(int minHeight) {
        this.minHeight = minHeight;
    }

    @Override
    public final int totalWidth() {
        // Sums in float and truncates, so advances of 3.6, 3.6 and 3.6 give 10.8 and then 10.
        float total = 0.0F;

        for (int i = 0; i < this.charCount; ++i) {
            total = (float) ((double) total + this.advances[i]);
        }

        return (int) total;
    }

    /**
     * Returns the index just before the first character whose running sum exceeds width. With
     * advances 5, 5, 5 and width 12 the sum reaches 15 at index 2, so it returns 1. It returns -1
     * if the first character alone is too wide, and charCount if everything fits.
     */
    public final int indexAtWidth(int width) {
        float total = 0.0F;

        for (int i = 0; i < this.charCount; ++i) {
            total = (float) ((double) total + this.advances[i]);
            if (total > (float) width) {
                return i - 1;
            }
        }

        return this.charCount;
    }

    /**
     * Fills widths at the metrics' own size (baseSize when called from layoutScaled). Newlines get
     * 0 and tabs get a space width. alignTabStop later widens tabs to a tab stop.
     */
    public final void measureAll(FontMetrics metrics, int[] widths) {
        for (int i = 0; i < this.charCount; ++i) {
            // Arabic block needs complex text layout
            if (this.chars[i] >= 1536 && this.chars[i] <= 1791) {
                this.complexScript = true;
            }

            if (this.chars[i] == '\n') {
                widths[i] = 0;
            } else if (this.chars[i] == '\t') {
                widths[i] = metrics.charWidth(' ');
            } else {
                widths[i] = metrics.charWidth(this.chars[i]);
                // Lao/Thai AM vowel: its width goes to the preceding character
                if (i - 1 >= 0) {
                    if (this.chars[i] == 3763 || this.chars[i] == 3635) {
                        // With a preceding width of 40 and a vowel width of 30, the preceding
                        // character becomes 70 and the vowel 0. drawText then draws the zero-width
                        // vowel in the same string as its base.
                        widths[i - 1] += widths[i];
                        widths[i] = 0;
                    }
                }
            }
        }
    }

    /**
     * Same rules as measureAll, but end is inclusive and only start..end is touched. A range with
     * end below start, such as 0..-1, measures nothing.
     */
    public final void measureRange(FontMetrics metrics, int[] widths, int start, int end) {
        for (int i = start; i <= end; ++i) {
            if (this.chars[i] >= 1536 && this.chars[i] <= 1791) {
                this.complexScript = true;
            }

            if (this.chars[i] == '\n') {
                widths[i] = 0;
            } else if (this.chars[i] == '\t') {
                widths[i] = metrics.charWidth(' ');
            } else {
                widths[i] = metrics.charWidth(this.chars[i]);
                if (i - 1 >= 0) {
                    if (this.chars[i] == 3763) {
                        widths[i - 1] += widths[i];
                        widths[i] = 0;
                    }
                }
            }
        }

    }

    @Override
    public final boolean layoutWithFont(Graphics graphics, String fontName, int style, int size) {
        // A null graphics is replaced by one from a 1x1 TYPE_INT_RGB image, so only the metrics
        // are meaningful.
        if (graphics == null) {
            graphics = (new BufferedImage(1, 1, 1)).getGraphics();
        }

        Font font = new Font(fontName, style, size);
        graphics.setFont(font);
        return this.layout(graphics, (double) size);
    }

    @Override
    public final boolean layout(Graphics graphics, double size) {
        return this.layoutScaled(graphics, size, null);
    }

    @Override
    public final boolean layoutScaled(Graphics graphics, double size, int[] fixedMetrics) {
        // The graphics' current font is the primary font. Its size is not used, because metrics
        // come from baseSize fonts and are scaled by size.
        Font font = graphics.getFont();
        // Maps each character to a font. For example, A (displayable), X (fallback F1), Y
        // (fallback F2) and Z (fallback F1) give indexes 0, 1, 2, 1 and fontNames [primary, F1,
        // F2].
        if (this.fallback != null) {
            this.fontIndexes = new int[this.charCount];
            this.fontNames = new ArrayList();
            this.fontNames.add(font.getFontName());

            for (int i = 0; i < this.charCount; ++i) {
                if (this.fallback.canDisplay(font, this.chars[i])) {
                    this.fontIndexes[i] = 0;
                } else {
                    this.hasFallback = true;
                    String fallbackName = this.fallback.fallbackFontName(this.chars[i]);
                    // With no usable fallback name, the character stays on the primary font.
                    if (fallbackName != null && !"".equals(fallbackName)) {
                        int index = this.fontNames.indexOf(fallbackName);
                        if (index < 0) {
                            this.fontNames.add(fallbackName);
                            this.fontIndexes[i] = this.fontNames.size() - 1;
                        } else {
                            this.fontIndexes[i] = index;
                        }
                    } else {
                        this.fontIndexes[i] = 0;
                    }
                }
            }
        }

        // fixedMetrics: narrow advance, wide advance, ascent, descent at baseSize
        if (fixedMetrics != null && !this.hasFallback) {
            // For example, fixedMetrics {40, 80, 58, 14} at size 12 give lineHeight (int)(72 * 12
            // / 72) = 12, ascent 9.667, narrow advance 6.667 and wide advance 13.333.
            this.lineHeight = (double) ((int) ((fixedMetrics[2] + fixedMetrics[3]) * size / this.baseSize));
            this.ascent = fixedMetrics[2] * size / this.baseSize;
            this.descent = fixedMetrics[3] * size / this.baseSize;
            this.rowHeight = Math.max(this.minHeight, this.lineHeight);
            this.lineSpacing = this.rowHeight + this.lineGap;
            double narrowAdvance = fixedMetrics[0] * size / this.baseSize;
            double wideAdvance = fixedMetrics[1] * size / this.baseSize;

            for (int i = 0; i < this.charCount; ++i) {
                // Every character above 128 except tab gets the wide advance. This path returns
                // without applying scalePercent, extraSpacing or the super- and subscript halving.
                if (this.chars[i] != '\t' && this.chars[i] > 128) {
                    this.advances[i] = wideAdvance;
                } else {
                    this.advances[i] = narrowAdvance;
                }
            }

            return true;
        }

        if (scratchGraphics == null) {
            scratchGraphics = (new BufferedImage(10, 10, 2)).getGraphics();
        }

        int style;
        // A bold font is measured with plain metrics unless measuresPlain finds its name in the
        // list. The style therefore becomes part of the cache key only when bold metrics are kept.
        if (font.isBold() && this.measuresPlain(font.getName())) {
            style = 0;
        } else {
            style = font.getStyle();
        }

        // For example, "Dialog-0". Identical name and style share one FontMetrics across all
        // blocks.
        String key = font.getFontName() + "-" + style;
        FontMetrics metrics = (FontMetrics) metricsCache.get(key);
        if (metrics == null) {
            Font baseFont = new Font(font.getFontName(), style, this.baseSize);
            metrics = scratchGraphics.getFontMetrics(baseFont);
            metricsCache.put(key, metrics);
        }

        // Integer widths at baseSize. They are converted to the requested size only in the final
        // advance loop.
        int[] widths = new int[this.charCount];
        if (this.hasFallback) {
            int fontIndex = 0;
            int runStart = 0;
            // Measures one run each time the font index changes, using that run's font. For
            // indexes 0, 0, 1, 1, 0, it measures 0..1 with the primary font at i = 2, then 2..3
            // with fontNames[1] at i = 4. The tail 4..4 is measured after the loop.
            for (int i = 0; i < this.charCount; ++i) {
                if (fontIndex != this.fontIndexes[i]) {
                    if (fontIndex == 0) {
                        this.measureRange(metrics, widths, runStart, i - 1);
                    } else {
                        String fallbackKey = this.fontNames.get(fontIndex) + "-" + style;
                        FontMetrics fallbackMetrics = (FontMetrics) metricsCache.get(fallbackKey);
                        if (fallbackMetrics == null) {
                            Font fallbackFont = new Font(this.fontNames.get(fontIndex).toString(), style, this.baseSize);
                            fallbackMetrics = scratchGraphics.getFontMetrics(fallbackFont);
                            metricsCache.put(fallbackKey, fallbackMetrics);
                        }

                        this.measureRange(fallbackMetrics, widths, runStart, i - 1);
                    }

                    runStart = i;
                    fontIndex = this.fontIndexes[i];
                }
            }

            // The last run never meets a change inside the loop, so it is measured here up to the
            // final character.
            if (runStart < this.charCount) {
                if (fontIndex == 0) {
                    this.measureRange(metrics, widths, runStart, this.charCount - 1);
                } else {
                    String fallbackKey = this.fontNames.get(fontIndex) + "-" + style;
                    FontMetrics fallbackMetrics = (FontMetrics) metricsCache.get(fallbackKey);
                    if (fallbackMetrics == null) {
                        Font fallbackFont = new Font(this.fontNames.get(fontIndex).toString(), style, this.baseSize);
                        fallbackMetrics = scratchGraphics.getFontMetrics(fallbackFont);
                        metricsCache.put(fallbackKey, fallbackMetrics);
                    }

                    this.measureRange(fallbackMetrics, widths, runStart, this.charCount - 1);
                }
            }
        } else {
            this.measureAll(metrics, widths);
        }

        // Truncated to a whole number, so ascent 58 plus descent 14 at size 10 gives 10. The
        // ascent and descent stay fractional (8.06 and 1.94).
        this.lineHeight = (double) ((int) ((metrics.getAscent() + metrics.getDescent()) * size / this.baseSize));
        this.ascent = metrics.getAscent() * size / this.baseSize;
        this.descent = metrics.getDescent() * size / this.baseSize;
        if (this.superscript || this.subscript) {
            this.lineSpacing += this.lineHeight / 4.0D;
            if (this.superscript) {
                this.ascent /= 2.0D;
            } else if (this.subscript) {
                this.ascent += this.ascent / 2.0D;
            }

            this.lineHeight += this.lineHeight / 4.0D;
        }

        this.rowHeight = Math.max(this.minHeight, this.lineHeight);
        // lineSpacing is set from rowHeight here, after the super- and subscript adjustments.
        this.lineSpacing = this.rowHeight + this.lineGap;
        double scale = 1.0D;
        if (this.scalePercent != 100) {
            scale = (double) this.scalePercent / 100.0D;
        }

        for (int i = 0; i < this.charCount; ++i) {
            // Width 40 at size 12 gives 6.667, which becomes 3.333 for super- or subscript. With
            // scalePercent 150 and extraSpacing 1, an unhalved 6.667 becomes 11.0.
            this.advances[i] = widths[i] * size / this.baseSize;
            if (this.superscript || this.subscript) {
                this.advances[i] /= 2.0D;
            }

            this.advances[i] = this.advances[i] * scale + (double) this.extraSpacing;
        }

        return true;
    }

    @Override
    public final double[] getCharAdvances() {
        // Returns the field itself, so writes through the returned array change the layout.
        return this.advances;
    }

    @Override
    public final int getTruncateIndex() {
        return this.truncateIndex;
    }

    /**
     * Sums advances over the half-open range start..end. The height is always rowHeight, whatever
     * the range.
     */
    public final boolean measureSpan(int start, int end, double[] out) {
        double total = 0.0D;

        for (int i = start; i < end; ++i) {
            total += this.advances[i];
        }

        double height = this.rowHeight;
        out[0] = total;
        out[1] = height;
        return true;
    }

    public final boolean measureSpanWith(int start, int end, double[] out, int size, FontMetrics metrics) {
        // The metrics are expected to be at baseSize, since their width is scaled by size /
        // baseSize. scalePercent and extraSpacing are not applied here.
        double width = metrics.stringWidth(new String(this.chars, start, end - start)) * size / this.baseSize;
        double height = this.rowHeight;
        out[0] = width;
        out[1] = height;
        return true;
    }

    /**
     * Widens the tab at tabIndex so that the next character lands on the next multiple of eight of
     * the tab's current advance, measured from start. The tab must still hold its space-width
     * advance, because each call multiplies whatever it finds.
     */
    public final void alignTabStop(int start, int tabIndex) {
        double offset = 0.0D;

        for (int i = start; i < tabIndex; ++i) {
            offset += this.advances[i];
        }

        // With a space advance of 5, tabWidth is 40. An offset of 55 gives stops = 1 and a nonzero
        // fraction, so the tab becomes 80 - 55 = 25. An offset of 0 or 80 is an exact multiple and
        // gets a full 40.
        double tabWidth = this.advances[tabIndex] * 8.0D;
        int stops = (int) (offset / tabWidth);
        if (offset / tabWidth - (double) stops == 0.0D) {
            this.advances[tabIndex] = tabWidth;
        } else {
            this.advances[tabIndex] = (stops + 1) * tabWidth - offset;
        }
    }

    final void setAdvance(int index, double advance) {
        this.advances[index] = advance;
    }

    /**
     * Draws a line without justification. paint uses it for the 180-degree and 90/270-degree
     * orientations, always with scaled set to true.
     */
    private final boolean drawRun(Graphics graphics, double x, double y, int start, int end, boolean underline, boolean strikeout, double scale, boolean scaled) {
        return this.drawText(graphics, x, y, start, end, underline, strikeout, scale, scaled, false);
    }

    private final boolean drawText(Graphics graphics, double x, double y, int start, int end, boolean underline, boolean strikeout, double scale, boolean scaled, boolean justify) {
        // When scaled, the position is multiplied by scale and rounded half up, so x = 10 at scale
        // 1.5 becomes 15. Otherwise it is truncated.
        int left = (int) x;
        int top = (int) y;
        if (scaled) {
            left = (int) (x * scale + 0.5D);
            top = (int) (y * scale + 0.5D);
        }

        // exact holds the precise scaled sum, and offset moves by the change in its rounded value.
        // With advances of 3.4, characters start at 0, 3, 7 and 10 rather than drifting to 0, 3,
        // 6, 9.
        int lastRounded = 0;
        double exact = 0.0D;
        int offset = 0;
        if (this.rowHeight > this.lineHeight) {
            // Centres the text inside a row made taller by minHeight. rowHeight 20 and lineHeight
            // 14 move top down by 3 * scale.
            top = (int) ((double) top + (this.rowHeight - this.lineHeight) / 2.0D * scale);
        }

        // Distance from the line top to the baseline, used as the sideways offset for 90-degree
        // text.
        double baselineShift = Math.round(this.lineHeight - this.ascent) * scale;
        if (this.complexScript) {
            // TextLayout would measure and draw trailing CR and LF, so they are cut off. A span
            // made only of them draws nothing.
            while (end - 1 >= 0 && end > start && (this.chars[end - 1] == '\r' || this.chars[end - 1] == '\n')) {
                --end;
            }

            if (end <= start) {
                return true;
            }

            Graphics2D graphics2d = (Graphics2D) graphics;
            String text = new String(this.chars, start, end - start);
            // The whole span is shaped as one TextLayout in the graphics' font, so complex scripts
            // are joined and reordered. The background and decoration widths come from its bounds.
            TextLayout layout = new TextLayout(text, graphics2d.getFont(), graphics2d.getFontRenderContext());
            if (!this.transparent && this.background != null) {
                Color color = graphics.getColor();
                graphics.setColor(this.background);
                graphics.fillRect(left, top, (int) layout.getBounds().getWidth(), (int) ((this.ascent + 2.0D) * scale));
                graphics.setColor(color);
            }

            layout.draw(graphics2d, left, (float) (top + this.ascent * scale));
            if (underline) {
                this.Line(graphics, left, (int) (top + (this.ascent + 2.0D) * scale), (int) (left + layout.getBounds().getWidth()),
                        (int) (top + (this.ascent + 2.0D) * scale));
            }

            if (strikeout) {
                this.Line(graphics, left, (int) (top + (this.ascent / 2.0D + 2.0D) * scale), (int) (left + layout.getBounds().getWidth()),
                        (int) (top + (this.ascent / 2.0D + 2.0D) * scale));
            }
        } else {
            // The first pass only measures. It walks the same groups as the drawing pass to get
            // the total rounded width, fills the background rectangle for the orientation, then
            // resets the accumulators so drawing starts again at offset 0.
            if (!this.transparent && this.background != null) {
                Color color = graphics.getColor();
                graphics.setColor(this.background);

                int count;
                for (int i = start; i < end; i += count) {
                    count = 1;
                    // A visible character takes every following zero-advance character with it as
                    // one group, such as a base character and a vowel folded by measureAll.
                    // Control characters form groups of one.
                    if (this.chars[i] != '\n' && this.chars[i] != '\t' && this.chars[i] != '\r') {
                        for (int j = i + 1; j < end && this.advances[j] == 0.0D && this.chars[j] != '\n' && this.chars[j] != '\t' && this.chars[j] != '\r'; ++j) {
                            ++count;
                        }
                    }

                    for (int j = 0; j < count; ++j) {
                        exact += this.advances[i + j] * scale;
                    }

                    int rounded = (int) (exact + 0.5D);
                    offset += rounded - lastRounded;
                    lastRounded = rounded;
                }

                switch (this.orientation) {
                    case 0:
                        // Horizontal fill: offset + 1 wide and (ascent + 2) * scale tall. The
                        // rotated cases swap or mirror these extents to match the drawing
                        // direction.
                        graphics.fillRect(left, top, offset + 1, (int) ((this.ascent + 2.0D) * scale));
                        break;
                    case 2:
                        graphics.fillRect((int) (left - 1.0D * scale), top, (int) ((this.ascent + 2.0D) * scale), offset + 1);
                        break;
                    case 3:
                        graphics.fillRect(left - offset - 1, (int) (top - (this.ascent + 2.0D) * scale), offset,
                                (int) ((this.ascent + 2.0D) * scale));
                        break;
                    case 4:
                        graphics.fillRect((int) (left + 1.0D * scale + 1.0D), top - offset - 1, (int) ((this.ascent + 2.0D) * scale),
                                offset + 1);
                        break;
                    default:
                        break;
                }

                lastRounded = 0;
                exact = 0.0D;
                offset = 0;
                graphics.setColor(color);
            }

            // Plain Graphics path: each group is drawn with drawString at whole-pixel positions.
            // Control characters are not drawn, but their advances still move later groups, so a
            // tab's width shows as a gap.
            if (!(graphics instanceof ExtendedGraphics) && !(graphics instanceof render.AnnotatedGraphics)) {
                int count;
                for (int i = start; i < end; i += count) {
                    count = 1;
                    if (this.chars[i] != '\n' && this.chars[i] != '\t' && this.chars[i] != '\r') {
                        for (int j = i + 1; j < end && this.advances[j] == 0.0D && this.chars[j] != '\n' && this.chars[j] != '\t' && this.chars[j] != '\r'; ++j) {
                            ++count;
                        }

                        switch (this.orientation) {
                            case 0:
                                // Orientation 0 moves right along the baseline. In 2, x stays at
                                // the baseline shift and y grows. In 3, text moves left above top.
                                // In 4, it moves upward from top.
                                graphics.drawString(new String(this.chars, i, count), left + offset, (int) (top + this.ascent * scale));
                                break;
                            case 2:
                                graphics.drawString(new String(this.chars, i, count), (int) (left + baselineShift), top + offset);
                                break;
                            case 3:
                                graphics.drawString(new String(this.chars, i, count), left - offset, (int) (top - this.ascent * scale));
                                break;
                            case 4:
                                graphics.drawString(new String(this.chars, i, count), (int) (left + this.lineHeight * scale),
                                        top - offset);
                                break;
                            default:
                                break;
                        }
                    }

                    for (int j = 0; j < count; ++j) {
                        exact += this.advances[i + j] * scale;
                    }

                    int rounded = (int) (exact + 0.5D);
                    offset += rounded - lastRounded;
                    lastRounded = rounded;
                }
            } else {
                // Extended graphics draw longer strings with float positions. Trailing CR and LF
                // are cut off first, so they do not count toward width or decorations.
                while (end - 1 >= 0 && end > start && (this.chars[end - 1] == '\r' || this.chars[end - 1] == '\n')) {
                    --end;
                }

                int fontAscent;
                if (graphics instanceof render.AnnotatedGraphics) {
                    // ExtendedGraphics baselines use the ascent of their own current font.
                    // AnnotatedGraphics use this block's scaled ascent instead.
                    fontAscent = ((render.AnnotatedGraphics) graphics).getFontMetrics(graphics.getFont()).getAscent();
                } else {
                    fontAscent = ((ExtendedGraphics) graphics).getFontMetrics(graphics.getFont()).getAscent();
                }

                int runStart = start;
                if (justify) {
                    // draw word by word so that stretched spaces are honoured
                    int count;
                    // Each non-space character starts a word that runs to the next space. After
                    // drawing, offset moves past the word's advances, and each space adds its own
                    // advance, which may be stretched. Spaces therefore set the gaps.
                    for (int i = start; i < end; i += count) {
                        count = 1;
                        if (this.chars[i] == ' ') {
                            runStart = i + 1;
                        } else if (this.chars[i] != '\n' && this.chars[i] != '\t' && this.chars[i] != '\r') {
                            for (int j = i + 1; j < end && this.chars[j] != ' '; ++j) {
                                ++count;
                            }

                            String word = new String(this.chars, runStart, count);
                            if (graphics instanceof render.AnnotatedGraphics) {
                                ((render.AnnotatedGraphics) graphics).drawString(word, (float) left + offset, (float) (top + this.ascent * scale));
                            } else {
                                ((ExtendedGraphics) graphics).drawString(word, (float) x + offset, (float) (top + fontAscent * scale));
                            }
                        }

                        for (int j = 0; j < count; ++j) {
                            exact += this.advances[i + j] * scale;
                        }

                        int rounded = (int) (exact + 0.5D);
                        offset += rounded - lastRounded;
                        lastRounded = rounded;
                    }
                } else {
                    int i;
                    // Text between tabs and carriage returns is drawn as one run. For "ab\tcd",
                    // "ab" is drawn at offset 0, offset moves past a, b and the tab, and "cd" is
                    // drawn after the loop at the new offset.
                    for (i = start; i < end; ++i) {
                        if (this.chars[i] == '\t' || this.chars[i] == '\r') {
                            int next;
                            // Skips every control character directly following, so a chain such as
                            // tab, tab adds all its advances and starts the next run after it.
                            for (next = i + 1; next < end
                                    && (this.chars[next] == '\n' || this.chars[next] == '\t' || this.chars[next] == '\r'); ++next) {
                            }

                            String run = new String(this.chars, runStart, i - runStart);
                            if (graphics instanceof render.AnnotatedGraphics) {
                                ((render.AnnotatedGraphics) graphics).drawString(run, (float) left + offset, (float) (top + this.ascent * scale));
                            } else if (this.hasFallback) {
                                Font font = graphics.getFont();
                                int size = font.getSize();
                                int style = font.getStyle();
                                int fontIndex = 0;
                                int pieceStart = runStart;

                                // Splits the run wherever the font index changes and draws each
                                // piece in that font at the current size and style. offset moves
                                // past each piece as it is drawn.
                                for (int k = runStart; k < i; ++k) {
                                    if (fontIndex != this.fontIndexes[k]) {
                                        graphics.setFont(new Font(this.fontNames.get(fontIndex).toString(), style, size));
                                        String piece = new String(this.chars, pieceStart, k - pieceStart);
                                        ((ExtendedGraphics) graphics).drawString(piece, (float) x + offset, (float) (top + fontAscent * scale));

                                        for (int m = pieceStart; m < k; ++m) {
                                            exact += this.advances[m] * scale;
                                        }

                                        int rounded = (int) (exact + 0.5D);
                                        offset += rounded - lastRounded;
                                        lastRounded = rounded;
                                        pieceStart = k;
                                        fontIndex = this.fontIndexes[k];
                                    }
                                }

                                if (pieceStart < i) {
                                    graphics.setFont(new Font(this.fontNames.get(fontIndex).toString(), style, size));
                                    String piece = new String(this.chars, pieceStart, i - pieceStart);
                                    ((ExtendedGraphics) graphics).drawString(piece, (float) x + offset, (float) (top + fontAscent * scale));
                                }

                                // Earlier pieces have already been added to exact, so only the
                                // last piece and the control chain are summed below.
                                runStart = pieceStart;
                            } else {
                                ((ExtendedGraphics) graphics).drawString(run, (float) x + offset, (float) (top + fontAscent * scale));
                            }

                            for (int k = runStart; k < next; ++k) {
                                exact += this.advances[k] * scale;
                            }

                            int rounded = (int) (exact + 0.5D);
                            offset += rounded - lastRounded;
                            lastRounded = rounded;
                            runStart = next;
                            i = next - 1;
                        }
                    }

                    // After the loop i equals end, so this draws whatever follows the last tab or
                    // carriage return, using the same three variants as above.
                    String rest = new String(this.chars, runStart, i - runStart);
                    if (graphics instanceof render.AnnotatedGraphics) {
                        ((render.AnnotatedGraphics) graphics).drawString(rest, (float) left + offset, (float) (top + this.ascent * scale));
                    } else if (this.hasFallback) {
                        Font font = graphics.getFont();
                        int size = font.getSize();
                        int style = font.getStyle();
                        int fontIndex = 0;
                        int pieceStart = runStart;

                        for (int k = runStart; k < i; ++k) {
                            if (fontIndex != this.fontIndexes[k]) {
                                graphics.setFont(new Font(this.fontNames.get(fontIndex).toString(), style, size));
                                String piece = new String(this.chars, pieceStart, k - pieceStart);
                                ((ExtendedGraphics) graphics).drawString(piece, (float) x + offset, (float) (top + fontAscent * scale));

                                for (int m = pieceStart; m < k; ++m) {
                                    exact += this.advances[m] * scale;
                                }

                                int rounded = (int) (exact + 0.5D);
                                offset += rounded - lastRounded;
                                lastRounded = rounded;
                                pieceStart = k;
                                fontIndex = this.fontIndexes[k];
                            }
                        }

                        if (pieceStart < i) {
                            graphics.setFont(new Font(this.fontNames.get(fontIndex).toString(), style, size));
                            String piece = new String(this.chars, pieceStart, i - pieceStart);
                            ((ExtendedGraphics) graphics).drawString(piece, (float) x + offset, (float) (top + fontAscent * scale));
                        }

                        runStart = pieceStart;
                    } else {
                        ((ExtendedGraphics) graphics).drawString(rest, (float) x + offset, (float) (top + fontAscent * scale));
                    }

                    for (int k = runStart; k < end; ++k) {
                        exact += this.advances[k] * scale;
                    }

                    // offset becomes the rounded width of the whole line, which the underline and
                    // strikeout below span.
                    offset = (int) (exact + 0.5D);
                }
            }

            // Underline sits (ascent + 2) * scale from the top. For the rotated orientations it is
            // placed beside the glyphs and runs along the text direction.
            if (underline) {
                switch (this.orientation) {
                    case 0:
                        if (graphics instanceof render.AnnotatedGraphics) {
                            // Only unrotated text on AnnotatedGraphics goes through
                            // DecorationPainter.drawStyledLine. Every other case draws a plain
                            // one-pixel line.
                            DecorationPainter.drawStyledLine(graphics, left, (int) (top + (this.ascent + 2.0D) * scale), left + offset,
                                    (int) (top + (this.ascent + 2.0D) * scale), (int) (0.5D * scale), 0, 0, 0, 0);
                            break;
                        }
                        this.Line(graphics, left, (int) (top + (this.ascent + 2.0D) * scale), left + offset,
                                (int) (top + (this.ascent + 2.0D) * scale));
                        break;
                    case 2:
                        this.Line(graphics, (int) (left - 1.0D * scale), top + 2, (int) (left - 1.0D * scale), top + offset);
                        break;
                    case 3:
                        this.Line(graphics, left, (int) (top - (this.ascent + 2.0D) * scale), left - offset,
                                (int) (top - (this.ascent + 2.0D) * scale));
                        break;
                    case 4:
                        this.Line(graphics, (int) (left + 1.0D * scale), top, (int) (left + 1.0D * scale), top - offset);
                        break;
                    default:
                        break;
                }
            }

            // Strikeout sits at roughly half the ascent below the top, mirrored and rotated in the
            // same way as the underline.
            if (strikeout) {
                switch (this.orientation) {
                    case 0:
                        this.Line(graphics, left, (int) (top + (this.ascent / 2.0D + 2.0D) * scale), left + offset,
                                (int) (top + (this.ascent / 2.0D + 2.0D) * scale));
                        break;
                    case 2:
                        this.Line(graphics, (int) (left + (this.ascent / 2.0D - 1.0D) * scale), top + 2,
                                (int) (left + (this.ascent / 2.0D - 1.0D) * scale), top + offset);
                        break;
                    case 3:
                        this.Line(graphics, left, (int) (top - (this.ascent / 2.0D + 2.0D) * scale), left - offset,
                                (int) (top - (this.ascent / 2.0D + 2.0D) * scale));
                        break;
                    case 4:
                        this.Line(graphics, (int) (left - this.lineHeight / 2.0D * scale + 1.0D * scale), top,
                                (int) (left - this.lineHeight / 2.0D * scale + 1.0D * scale), top - offset);
                        break;
                    default:
                        break;
                }
            }
        }

        return true;
    }

    /**
     * Draws one vertical column downward from top for characters start..end, both ends inclusive.
     * isCjk glyphs stay upright and advance by lineHeight. Other glyphs use a 90-degree rotated
     * font and advance by their own width.
     */
    private final boolean drawVertical(Graphics graphics, int x, double y, int start, int end, boolean underline, boolean strikeout, double scale) {
        int left = (int) (x * scale + 0.5D);
        int top = (int) (y * scale + 0.5D);
        int lastRounded = 0;
        double exact = 0.0D;
        int offset = 0;
        boolean rotated = false;
        double advance = 0.0D;
        Font font = graphics.getFont();
        Font rotatedFont = null;
        // Rotated glyphs are shifted right by the gap between the line top and the baseline, so
        // they sit inside the column.
        double baselineShift = (double) Math.round(this.lineHeight - this.ascent);

        for (int i = start; i <= end; ++i) {
            if (this.chars[i] != '\n' && this.chars[i] != '\t' && this.chars[i] != '\r') {
                if (this.isCjk(this.chars[i])) {
                    // CJK glyphs stay upright in vertical text
                    if (rotated) {
                        // The font is switched only when the kind of glyph changes, to avoid one
                        // setFont per character.
                        graphics.setFont(font);
                    }

                    graphics.drawString(new String(this.chars, i, 1), left, (int) (top + this.ascent * scale) + offset);
                    advance = this.lineHeight;
                    rotated = false;
                } else {
                    if (rotatedFont == null) {
                        AffineTransform transform = new AffineTransform();
                        transform.rotate(Math.toRadians(90.0D), 0.0D, 0.0D);
                        rotatedFont = font.deriveFont(transform);
                    }

                    if (!rotated) {
                        graphics.setFont(rotatedFont);
                    }

                    // Spaces are not drawn, but their advance still moves later glyphs down.
                    if (this.chars[i] != ' ') {
                        graphics.drawString(new String(this.chars, i, 1), (int) (left + baselineShift * scale), top + offset);
                    }

                    advance = this.advances[i];
                    rotated = true;
                }
            }

            if (this.chars[i] == '\t') {
                advance = this.advances[i];
            }

            // The same rounded accumulation as drawText keeps glyph positions from drifting.
            exact += advance * scale;
            int rounded = (int) (exact + 0.5D);
            offset += rounded - lastRounded;
            lastRounded = rounded;
        }

        if (underline) {
            // Underline runs down the column's left edge. Strikeout runs down its middle, at
            // lineHeight / 2.
            this.Line(graphics, left, top + 2, left, top + offset);
        }

        if (strikeout) {
            this.Line(graphics, (int) (left + this.lineHeight / 2.0D * scale), top + 2, (int) (left + this.lineHeight / 2.0D * scale), top + offset);
        }

        // Restores the font the caller had, since the loop may leave the rotated font set.
        graphics.setFont(font);
        return true;
    }

    private boolean isCjk(char c) {
        // Characters in these ranges are treated as upright full-height glyphs by drawVertical and
        // by the column builder in paint.
        return c >= '가' && c <= '\ud7af' || c >= '\u3130' && c <= '\u318f' || c >= '\u2e80' && c <= '\u2eff' || c >= '\u3000' && c <= '\u303f' || c >= '\u31c0' && c <= '\u31ef' || c >= '\u3200' && c <= '\u32ff' || c >= '\u3300' && c <= '\u33ff' || c >= '\u3400' && c <= '\u4dbf' || c >= 19968 && c <= 40895 || c >= 63744 && c <= 64255 || c >= 65072 && c <= 65103 || c >= 12352 && c <= 12447 || c >= 12448 && c <= 12543;
    }

    @Override
    public final void paint(Graphics graphics, Rectangle bounds, int hAlign, int vAlign, boolean underline, boolean strikeout, double scale, boolean scaled, boolean strictWrap) {
        Font font = graphics.getFont();
        // A font of size 0 or less draws nothing and leaves the graphics unchanged.
        if (font.getSize() <= 0) {
            return;
        }

        int size = font.getSize();
        Font drawFont;
        // For plain Graphics the size is converted through SizeConverter units, scaled and rounded,
        // and super- or subscript halves it. Extended graphics receive the unscaled font, halved
        // only for super- or subscript.
        if (!(graphics instanceof ExtendedGraphics)) {
            int converted = SizeConverter.toUnits(size);
            if (this.superscript || this.subscript) {
                converted = (int) (converted / 2.0D);
            }

            drawFont = font.deriveFont((float) SizeConverter.toFontSize((int) (converted * scale + 0.5D)));
            graphics.setFont(drawFont);
        } else if (!this.superscript && !this.subscript) {
            drawFont = font;
        } else {
            drawFont = font.deriveFont((float) Math.round(font.getSize() / 2.0D));
        }

        // With no characters there is nothing to draw.
        if (this.chars.length == 0) {
            return;
        }

        float x = bounds.x;
        double y = bounds.y;
        int width = bounds.width;
        int height = bounds.height;
        boolean justify = false;
        boolean distribute = false;
        // For unrotated, 180-degree and column text, hAlign 3 requests justify and hAlign 4
        // requests distribute. Text at 90 and 270 degrees runs along the height, so vAlign selects
        // them instead.
        if (this.orientation != 2 && this.orientation != 4) {
            if (this.orientation == 3) {
                // The 180-degree font draws glyphs upside down. drawText then moves leftward from
                // the line's right end.
                AffineTransform transform = new AffineTransform();
                transform.rotate(Math.toRadians(180.0D), 0.0D, 0.0D);
                drawFont = drawFont.deriveFont(transform);
            }

            if (hAlign == 3) {
                justify = true;
            }

            if (hAlign == 4) {
                distribute = true;
            }
        } else {
            AffineTransform transform = new AffineTransform();
            if (this.orientation == 2) {
                transform.rotate(Math.toRadians(90.0D), 0.0D, 0.0D);
            } else if (this.orientation == 4) {
                transform.rotate(Math.toRadians(270.0D), 0.0D, 0.0D);
            }

            drawFont = drawFont.deriveFont(transform);
            if (vAlign == 3) {
                justify = true;
            }

            if (vAlign == 4) {
                distribute = true;
            }
        }

        if (this.orientation != 0 && this.orientation != 2 && this.orientation != 3 && this.orientation != 4) {
            if (this.orientation == 1) {
                // vertical columns laid out right to left
                int columnStart = 0;
                int columnEnd = 0;
                double columnLength = 0.0D;
                // Each column is lineHeight wide, so a width of 100 with lineHeight 14 allows 7
                // columns. Columns past that are dropped.
                int maxColumns = (int) Math.floor(width / this.lineHeight);
                int[][] columns = new int[maxColumns][2];
                double[] lengths = new double[maxColumns];
                int columnCount = 0;
                boolean justifyColumns = vAlign == 3;
                boolean atColumnStart = true;

                for (int i = 0; i < this.chars.length; ++i) {
                    // In vertical-justify mode, spaces at the start of a column are skipped and
                    // never drawn.
                    if (justifyColumns && atColumnStart) {
                        if (this.chars[i] == ' ') {
                            ++columnStart;
                            continue;
                        }

                        atColumnStart = false;
                    }

                    if (this.chars[i] != '\n' && this.chars[i] != '\r') {
                        if (this.chars[i] == '\t') {
                            // The tab is aligned from the column start, because the column is the
                            // current line.
                            this.alignTabStop(columnStart, i);
                        }

                        double advance;
                        // Upright glyphs take a full lineHeight of column length, matching the
                        // advance drawVertical gives them.
                        if (this.isCjk(this.chars[i])) {
                            advance = this.lineHeight;
                        } else {
                            advance = this.advances[i];
                        }

                        // A character that would pass the box height closes the column at the
                        // previous character and starts a new one at itself. In justify mode,
                        // trailing spaces are trimmed from the closed column and a leading space
                        // is dropped from the new one.
                        if (columnLength + advance > height) {
                            columnEnd = i - 1;
                            if (justifyColumns) {
                                for (int k = columnEnd; k >= columnStart && this.chars[k] == ' '; --k) {
                                    columnLength -= this.advances[k];
                                    --columnEnd;
                                }
                            }

                            columns[columnCount][0] = columnStart;
                            columns[columnCount][1] = columnEnd;
                            lengths[columnCount] = columnLength;
                            if (++columnCount == maxColumns) {
                                break;
                            }

                            columnStart = i;
                            columnLength = advance;
                            if (justifyColumns) {
                                if (this.chars[i] == ' ') {
                                    ++columnStart;
                                    columnLength = 0.0D;
                                    atColumnStart = true;
                                } else {
                                    atColumnStart = false;
                                }
                            }
                        } else {
                            columnLength += advance;
                        }
                    } else {
                        // A newline or carriage return always closes the column. The next column
                        // starts at the newline's own index.
                        columnEnd = i - 1;
                        if (justifyColumns) {
                            for (int k = columnEnd; k >= columnStart && this.chars[k] == ' '; --k) {
                                columnLength -= this.advances[k];
                                --columnEnd;
                            }
                        }

                        columns[columnCount][0] = columnStart;
                        columns[columnCount][1] = columnEnd;
                        lengths[columnCount] = columnLength;
                        if (++columnCount == maxColumns) {
                            break;
                        }

                        columnStart = i;
                        columnLength = 0.0D;
                        atColumnStart = true;
                    }
                }

                // Adds the text left after the last break as a final column, when there is room
                // for one.
                if (columnCount != maxColumns && columnEnd < this.chars.length - 1) {
                    columns[columnCount][0] = columnStart;
                    columns[columnCount][1] = this.chars.length - 1;
                    lengths[columnCount] = columnLength;
                    ++columnCount;
                }

                // Columns run right to left, so x is moved to the right edge of the text. With
                // width 100, three columns, lineSpacing 16 and lineGap 2, textWidth is 46.
                // Centring adds (100 + 46) / 2 = 73, which puts the text between 27 and 73.
                if (hAlign != 2) {
                    int textWidth = (int) (columnCount * this.lineSpacing) - this.lineGap;
                    if (textWidth < width) {
                        if (hAlign == 1) {
                            x += (float) ((width + textWidth) / 2);
                        } else if (hAlign == 0) {
                            x += (float) textWidth;
                        }
                    }
                } else {
                    x += (float) bounds.width;
                }

                graphics.setFont(drawFont);
                // The first column is drawn at the right, and each following column moves left by
                // lineSpacing.
                int columnX = (int) (x - this.lineHeight);
                int columnY = (int) y;

                for (int column = 0; column < columnCount; ++column) {
                    int first = columns[column][0];
                    int last = columns[column][1];
                    // vAlign 0 keeps each column at the top, 1 centres it and 2 puts it at the
                    // bottom. 3 keeps it at the top and stretches its spaces instead.
                    if (vAlign != 0) {
                        columnY = (int) y;
                        if (lengths[column] < height) {
                            if (vAlign == 1) {
                                columnY = (int) (y + (height - lengths[column]) / 2.0D);
                            } else if (vAlign == 2) {
                                columnY = (int) (y + (height - lengths[column]));
                            } else if (vAlign == 3) {
                                // spread the remaining height over the spaces
                                double used = 0.0D;
                                int spaceCount = 0;
                                int[] spaceIndexes = new int[last - first + 1];
                                for (int k = first; k <= last; ++k) {
                                    if (this.chars[k] == ' ') {
                                        spaceIndexes[spaceCount++] = k;
                                    } else if (this.isCjk(this.chars[k])) {
                                        used += this.lineHeight;
                                    } else {
                                        used += this.advances[k];
                                    }
                                }

                                if (spaceCount > 0) {
                                    // The spare height is split among the spaces, and the result
                                    // is written into advances and kept. For example, height 100
                                    // with 70 used by glyphs and 3 spaces gives each space 10.
                                    double spaceAdvance = (height - used) / spaceCount;
                                    for (int k = 0; k < spaceCount; ++k) {
                                        this.advances[spaceIndexes[k]] = spaceAdvance;
                                    }
                                }
                            }
                        }
                    } else {
                        columnY = (int) y;
                    }

                    this.drawVertical(graphics, columnX, columnY, first, last, underline, strikeout, scale);
                    columnX = (int) (columnX - this.lineSpacing);
                }
            }
        } else {
            // Lines are broken with the caller's font before the rotated or resized drawing font
            // is set.
            int textHeight = this.measureText(graphics, bounds, false, justify, distribute, strictWrap);
            graphics.setFont(drawFont);
            if (this.orientation == 0) {
                // Shifts the whole block for vertical alignment using integer division. Height 50
                // and textHeight 31 move it down by 9 when centred.
                if (vAlign != 0 && textHeight < height) {
                    if (vAlign == 1) {
                        y += (double) ((height - textHeight) / 2);
                    } else if (vAlign == 2) {
                        y += (double) (height - textHeight);
                    }
                }

                int startY = (int) y;
                int startX = (int) x;

                // Stops at the first line whose bottom would pass the box height, with a 0.001
                // tolerance for rounding.
                for (int line = 0; line < this.lineCount && !(y - startY + this.lineHeight - 0.001D >= height); y += this.lineSpacing, ++line) {
                    int first = this.lineRanges[line * 2 + 0];
                    int last = this.lineRanges[line * 2 + 1];
                    float lineWidth;
                    // Breaker widths are used except for extended graphics with centred or right
                    // alignment, which measure the line in their own font after trimming trailing
                    // CR and LF.
                    if (this.complexScript) {
                        lineWidth = (float) this.lineWidths[line];
                    } else if (graphics instanceof ExtendedGraphics) {
                        if (hAlign != 1 && hAlign != 2) {
                            lineWidth = (float) this.lineWidths[line];
                        } else {
                            int trimmedEnd;
                            for (trimmedEnd = last; trimmedEnd - 1 >= 0 && (this.chars[trimmedEnd - 1] == '\r' || this.chars[trimmedEnd - 1] == '\n'); --trimmedEnd) {
                            }

                            if (first >= 0 && trimmedEnd - first >= 0) {
                                String text = new String(this.chars, first, trimmedEnd - first);
                                lineWidth = ((ExtendedGraphics) graphics).measureWidth(text);
                            } else {
                                lineWidth = 0.0F;
                            }
                        }
                    } else {
                        lineWidth = (float) this.lineWidths[line];
                    }

                    // Zero-width lines draw nothing, not even decorations. Only centre and right
                    // alignment move x. Justify passes hAlign 3 on to drawText.
                    if (lineWidth > 0.0F) {
                        if (hAlign == 1) {
                            x = startX + (width - lineWidth) / 2.0F;
                        } else if (hAlign == 2) {
                            x = startX + width - lineWidth;
                        }

                        this.drawText(graphics, x, y, first, last, underline, strikeout, scale, scaled, hAlign == 3);
                    }
                }
            } else if (this.orientation == 3) {
                // 180-degree text starts at the bottom and stacks lines upward. vAlign 0 starts at
                // y + textHeight, so the block ends at the top of the box.
                if (vAlign != 2) {
                    if (textHeight < height) {
                        if (vAlign == 1) {
                            y += (double) ((height - textHeight) / 2 + textHeight);
                        } else if (vAlign == 0) {
                            y += (double) textHeight;
                        }
                    }
                } else {
                    y += (double) bounds.height;
                }

                int line = 0;
                // Stops when the next line would start above 0 or the lines run out.
                for (int lineY = (int) y; line < this.lineCount && lineY >= 0; lineY = (int) (lineY - this.lineSpacing), ++line) {
                    int first = this.lineRanges[line * 2 + 0];
                    int last = this.lineRanges[line * 2 + 1];
                    // Complex-script widths are measured again with the drawing font and divided
                    // by scale, so alignment matches the shaped text.
                    if (this.complexScript && (hAlign == 1 || hAlign == 2)) {
                        int stringWidth = graphics.getFontMetrics().stringWidth(new String(this.chars, first, last - first));
                        this.lineWidths[line] = (int) (stringWidth / scale);
                    }

                    int lineX;
                    if (hAlign == 1) {
                        // The anchor is the line's right end, since this text is drawn leftward.
                        // Centring places it at x + (width - w) / 2 + w, using integer division.
                        lineX = (int) (x + (width - this.lineWidths[line]) / 2 + this.lineWidths[line]);
                    } else if (hAlign == 0) {
                        lineX = (int) (x + this.lineWidths[line]);
                    } else {
                        lineX = (int) (x + width);
                    }

                    this.drawRun(graphics, lineX, lineY, first, last, underline, strikeout, scale, true);
                }
            } else if (this.orientation == 2 || this.orientation == 4) {
                // At 90 and 270 degrees, lines become columns across the box width. Their total
                // thickness is textHeight, which measureText computed with width and height
                // swapped.
                int boxWidth = bounds.width;
                int boxHeight = bounds.height;
                // At 90 degrees, columns run from the right edge leftward. At 270 degrees, they
                // run from the left edge rightward.
                if (this.orientation == 2) {
                    if (hAlign != 2) {
                        if (textHeight < boxWidth) {
                            if (hAlign == 1) {
                                x += (float) ((boxWidth + textHeight) / 2);
                            } else if (hAlign == 0) {
                                x += (float) textHeight;
                            }
                        }
                    } else {
                        x += (float) bounds.width;
                    }
                } else if (this.orientation == 4) {
                    if (hAlign != 0) {
                        if (textHeight < boxWidth) {
                            if (hAlign == 1) {
                                x += (float) ((boxWidth - textHeight) / 2);
                            } else if (hAlign == 2) {
                                x += (float) (boxWidth - textHeight);
                            }
                        }
                    } else {
                        x = bounds.x;
                    }
                }

                int lineX = (int) (x - this.lineHeight);
                int lineY = (int) y;
                // At 270 degrees, text is drawn upward, so it starts at the bottom of the box.
                if (this.orientation == 4) {
                    lineX = (int) (x + this.lineSpacing);
                    lineY = (int) y + bounds.height;
                }

                // Stops once a column would start left of 0.
                for (int line = 0; line < this.lineCount && !(lineX - 0.001D < 0.0D); ++line) {
                    int first = this.lineRanges[line * 2 + 0];
                    int last = this.lineRanges[line * 2 + 1];
                    if (this.complexScript && (hAlign == 1 || hAlign == 2)) {
                        int stringWidth = graphics.getFontMetrics().stringWidth(new String(this.chars, first, last - first));
                        this.lineWidths[line] = (int) (stringWidth / scale);
                    }

                    // Each column is placed along the box height from its own line width. At 90
                    // degrees text runs down from lineY; at 270 degrees it runs up from lineY.
                    if (this.orientation == 2) {
                        if (vAlign != 0) {
                            if (this.lineWidths[line] < boxHeight) {
                                if (vAlign == 1) {
                                    lineY = (int) (y + (boxHeight - this.lineWidths[line]) / 2);
                                } else if (vAlign == 2) {
                                    lineY = (int) (y + (boxHeight - this.lineWidths[line]));
                                }
                            }
                        } else {
                            lineY = (int) y;
                        }
                    } else if (this.orientation == 4) {
                        if (vAlign != 2) {
                            if (this.lineWidths[line] < boxHeight) {
                                if (vAlign == 1) {
                                    lineY = (int) (y + boxHeight - (boxHeight - this.lineWidths[line]) / 2);
                                } else if (vAlign == 0) {
                                    lineY = (int) (y + this.lineWidths[line]);
                                }
                            }
                        } else {
                            lineY = (int) y + bounds.height;
                        }
                    }

                    this.drawRun(graphics, lineX, lineY, first, last, underline, strikeout, scale, true);
                    if (this.orientation == 4) {
                        lineX = (int) (lineX + this.lineSpacing);
                    } else {
                        lineX = (int) (lineX - this.lineSpacing);
                    }
                }
            }
        }

        // Every path that reaches here restores the caller's font.
        graphics.setFont(font);
    }

    @Override
    public final int measureHeight(Graphics graphics, Rectangle bounds, boolean all) {
        return this.measureText(graphics, bounds, all, false, false, false);
    }

    @Override
    public final int measureText(Graphics graphics, Rectangle bounds, boolean all, boolean justify, boolean distribute, boolean strictWrap) {
        // Returns the height the text needs in the box, capped at the lines that fit unless all is
        // set, and stores the line ranges and widths that paint uses.
        Font font = graphics.getFont();
        int size = font.getSize();
        // Complex-script text is broken using metrics of the same font at baseSize. The caller's
        // font is put back before each later return.
        if (this.complexScript) {
            font.deriveFont((float) SizeConverter.toFontSize(SizeConverter.toUnits(font.getSize())));
            graphics.setFont(new Font(font.getFontName(), font.getStyle(), this.baseSize));
        }

        if (this.chars.length == 0) {
            return 0;
        }

        LineBreaker2 breaker = new LineBreaker2(this, this.chars, this.charCount, justify, distribute, strictWrap, size, graphics.getFontMetrics());
        int width = bounds.width;
        int height = bounds.height;
        // Rotated text lines run along the box height, so width and height swap.
        if (this.orientation == 2 || this.orientation == 4) {
            width = bounds.height;
            height = bounds.width;
        }

        float total = 0.0F;
        int truncateAt = 0;
        this.truncateIndex = -1;
        this.lineCount = 0;
        if (!all) {
            // Room for every line that starts inside the height. Height 50 with lineSpacing 16
            // gives 3 whole lines plus 1 for the remainder of 2, so 4.
            this.maxLines = (int) (height / this.lineSpacing) + (height % this.lineSpacing > 0.0D ? 1 : 0);
        } else {
            this.maxLines = this.charCount;
        }

        this.lineRanges = new int[this.maxLines * 2];
        this.lineWidths = new int[this.maxLines];
        this.lineBreaks = new boolean[this.maxLines];

        for (int i = 0; i < this.maxLines; ++i) {
            this.lineBreaks[i] = false;
        }

        int[] range = new int[2];
        int line = 0;
        // Zero capacity, for example zero height without all, measures nothing.
        if (this.lineRanges.length == 0) {
            graphics.setFont(font);
            return 0;
        }

        // nextLine fills range with the next line's start and end-exclusive index and reports
        // whether a line was produced.
        while (breaker.nextLine(this, width, range)) {
            // A line containing no characters ends measuring, and the whole available height is
            // reported as used.
            if (range[0] == range[1]) {
                graphics.setFont(font);
                return height;
            }

            // A row that would cross the height records truncation. Without all, measuring stops;
            // with all, the line is still stored but not counted in lineCount.
            if (total + this.rowHeight - 0.001D >= height) {
                this.truncateIndex = truncateAt;
                if (!all) {
                    break;
                }
            } else {
                ++this.lineCount;
            }

            if (this.lineCount < this.maxLines && this.lineCount != 0) {
                this.lineBreaks[this.lineCount - 1] = breaker.hardBreak;
            } else if (this.lineCount == 0) {
                this.lineBreaks[0] = breaker.hardBreak;
            }

            // Ranges are stored only within capacity. truncateAt follows the last line that fit
            // until truncation is recorded.
            if (line < this.maxLines) {
                this.lineRanges[line * 2 + 0] = range[0];
                this.lineRanges[line * 2 + 1] = range[1];
                this.lineWidths[line] = (int) breaker.lineWidth;
                if (this.truncateIndex < 0) {
                    truncateAt = range[1];
                }
            }

            // Every stored line adds a full lineSpacing, including lines past the height when all
            // is set.
            total = (float) (total + this.lineSpacing);
            ++line;
        }

        this.measuredLines = line;
        // Three lines with lineSpacing 16 and lineGap 2 give 48 - 2 = 46, rounded up to a whole
        // pixel.
        float textHeight = total - this.lineGap;
        graphics.setFont(font);
        return (int) Math.ceil(textHeight);
    }

    @Override
    public final int getHeightFrom(int firstLine) {
        // Height of the lines from firstLine to the last measured line. With 5 lines, firstLine 2,
        // spacing 16 and gap 2, it is 3 * 16 - 2 = 46. It is 0 when firstLine is past the end.
        if (this.measuredLines > 0 && firstLine < this.measuredLines) {
            return (int) Math.ceil(this.lineSpacing * (this.measuredLines - firstLine) - this.lineGap);
        }

        return 0;
    }

    @Override
    public final LineSegment split(int firstLine, int maxHeight) {
        // Returns the lines from firstLine that fit maxHeight, with their text and height, or null
        // when the first of them already reaches maxHeight. A lastLine of -1 means the segment
        // runs to the last measured line.
        LineSegment segment = null;
        if (this.measuredLines > 0 && firstLine < this.measuredLines) {
            segment = new LineSegment();
            segment.firstLine = firstLine;
            segment.lastLine = this.measuredLines - 1;
            int segmentHeight = (int) Math.ceil(this.lineSpacing * (this.measuredLines - firstLine) - this.lineGap);
            if (segmentHeight > maxHeight) {
                double total = 0.0D;

                for (int line = firstLine; line < this.measuredLines; ++line) {
                    total += this.lineSpacing;
                    // A height equal to maxHeight counts as not fitting. With spacing 16, gap 2
                    // and maxHeight 40, the heights are 14, 30 and then 46, so the segment ends at
                    // the second line with height 30.
                    if ((int) Math.ceil(total - this.lineGap) >= maxHeight) {
                        if (line == firstLine) {
                            return null;
                        }

                        segmentHeight = (int) Math.ceil(total - this.lineSpacing - this.lineGap);
                        segment.lastLine = line - 1;
                        break;
                    }
                }
            }

            segment.height = segmentHeight;
            int start = this.lineRanges[segment.firstLine * 2 + 0];
            int end = this.lineRanges[segment.lastLine * 2 + 1];
            // The text runs from the first line's start to the last line's end index, which is
            // exclusive.
            segment.text = new String(this.chars, start, end - start);
            if (segment.lastLine == this.measuredLines - 1) {
                // -1 tells the caller that nothing remains after this segment.
                segment.lastLine = -1;
            }
        }

        return segment;
    }

    /**
     * Every decoration except the DecorationPainter case goes through this one-pixel drawLine.
     */
    private final void Line(Graphics graphics, int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * This returns false only for names found in FontNames.fontNames after upper-casing. The font name must
     * not be null.
     */
    public final boolean measuresPlain(String fontName) {
        // When this returns false, a bold font keeps its bold style in layoutScaled. Otherwise
        // bold text is measured with plain metrics.
        if (log.FontNames.fontNames.contains(fontName.toUpperCase())) {
            return false;
        }

        return true;
    }

    @Override
    public final void setFontFallback(CharFallback fallback) {
        this.fallback = fallback;
    }

    /**
     * Package-level read access to layout state for other classes in this package.
     */
    static final boolean hasComplexScript(TextBlock block) {
        return block.complexScript;
    }

    static final int getLinesFilled(TextBlock block) {
        return block.lineCount;
    }

    /**
     * Returns the array itself, so its contents are those of the last measureText.
     */
    static final boolean[] getLineBreaks(TextBlock block) {
        return block.lineBreaks;
    }

    /**
     * Returns the live advances array, the same one getCharAdvances returns.
     */
    static final double[] getAdvances(TextBlock block) {
        return block.advances;
    }
}
