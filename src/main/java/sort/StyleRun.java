/*
 * Describes the style of an inclusive character range in public mutable fields. It has 0/1 getters
 * for the boolean flags, and a Font built from family, style and size. equals compares every style
 * field but ignores start and end, so two runs over different ranges can still be equal. hashCode
 * hashes a subset of those fields, which keeps it consistent with equals.
 */
package sort;

import java.awt.Color;
import java.awt.Font;

/**
 * The style of the characters start..end (inclusive) of a text.
 */
public class StyleRun implements Cloneable {
    public int start;
    public int end;
    public String family;
    public int style;
    public int size;
    public Color foreground;
    public Color background;
    public boolean underline;
    public boolean strike;
    /**
     * Runs are transparent by default, so the background is ignored unless a caller clears this
     * flag.
     */
    public boolean transparent = true;
    public boolean superscript;
    public boolean subscript;
    public int lineHeight;

    public StyleRun(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Call this before getFont: a null family or a size of 0 means the run sets no font of its
     * own, and getFont does not check either.
     */
    public boolean hasFont() {
        return this.family != null && this.size > 0;
    }

    public Font getFont() {
        return new Font(this.family, this.style, this.size);
    }

    public int getUnderline() {
        return this.underline ? 1 : 0;
    }

    public int getStrike() {
        return this.strike ? 1 : 0;
    }

    public int getSuperscript() {
        return this.superscript ? 1 : 0;
    }

    public int getSubscript() {
        return this.subscript ? 1 : 0;
    }

    public int getTransparentFlag() {
        return this.transparent ? 1 : 0;
    }

    public int getLineHeight() {
        return this.lineHeight;
    }

    /** Same style, whatever the range. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StyleRun)) {
            return false;
        }
        StyleRun r = (StyleRun) o;
        return java.util.Objects.equals(this.family, r.family) && this.style == r.style && this.size == r.size
                && java.util.Objects.equals(this.foreground, r.foreground) && java.util.Objects.equals(this.background, r.background)
                && this.underline == r.underline && this.strike == r.strike && this.transparent == r.transparent
                && this.superscript == r.superscript && this.subscript == r.subscript && this.lineHeight == r.lineHeight;
    }

    @Override
    public int hashCode() {
        // Equal runs always share family, style and size, so hashing only these three agrees with
        // equals.
        return java.util.Objects.hash(this.family, this.style, this.size);
    }

    @Override
    public StyleRun clone() {
        try {
            // The copy shares the immutable Color objects and copies every primitive field.
            return (StyleRun) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
