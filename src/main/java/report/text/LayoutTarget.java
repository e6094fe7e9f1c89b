/*
 * Declares the operations a measured text offers its callers. They set drawing attributes, lay the
 * text out for a font or size, and paint it into a rectangle with alignment and decoration. They
 * also measure the height its lines need and cut it into page-sized LineSegment pieces from a
 * given line onward.
 */
package report.text;

import report.html.CharFallback;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A measured piece of text that breaks into lines, paints into a box and splits across pages.
 * TextBlock holds one style, TextLayout2 style runs.
 */
public interface LayoutTarget {

    void release();

    void setOrientation(int orientation);

    void setBackground(Color background);

    void setTransparent(boolean transparent);

    void setSuperscript(boolean superscript);

    void setSubscript(boolean subscript);

    void setMinSize(int minHeight);

    int totalWidth();

    boolean layoutWithFont(Graphics graphics, String fontName, int style, int size);

    boolean layout(Graphics graphics, double size);

    boolean layoutScaled(Graphics graphics, double size, int[] fixedMetrics);

    double[] getCharAdvances();

    int getTruncateIndex();

    void paint(Graphics graphics, Rectangle bounds, int hAlign, int vAlign, boolean underline, boolean strikeout, double scale, boolean scaled, boolean strictWrap);

    int measureHeight(Graphics graphics, Rectangle bounds, boolean all);

    int measureText(Graphics graphics, Rectangle bounds, boolean all, boolean justify, boolean distribute, boolean strictWrap);

    /**
     * The height of the lines from firstLine to the end of the text, counted the way split counts
     * the lines it hands out.
     */
    int getHeightFrom(int firstLine);

    /**
     * The lines from firstLine that fit in maxHeight; the segment's lastLine is -1 when they reach
     * the end of the text.
     */
    LineSegment split(int firstLine, int maxHeight);

    void setFontFallback(CharFallback fallback);
}
