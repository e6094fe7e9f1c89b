package report.text;

/**
 * Breaks measured text into lines no wider than a width. A line may end after a space, before or
 * after a Hangul or CJK character (but not before closing punctuation), or at a line feed (a hard
 * break); a word wider than the line is broken inside. With strictWrap a line may end after any
 * character. Spaces at the end of a line hang past the width. Justify widens the spaces of each line that does not end a paragraph (the
 * character gaps when the line has no space); distribute spreads the free width over the gaps of
 * every line. The widths are the owner's own array, so widened advances are drawn as measured.
 * This one serves TextLayout2, LineBreaker2 serves TextBlock.
 */
class LineBreaker {
    private final char[] chars;
    private final double[] widths;
    private final int length;
    private final boolean justify;
    private final boolean distribute;
    private final boolean strictWrap;
    private TextLayout2 layout;
    private int position = 0;

    /** Punctuation that does not start a line. */
    private static final String CLOSING = ".,!?:;)]}%\u3001\u3002\u3009\u300b\u300d\u300f\u3011\uff09\uff0c\uff0e";

    public double lineWidth;
    public boolean hardBreak;

    LineBreaker(TextLayout2 owner, char[] chars, int length, boolean justify, boolean distribute) {
        // Only this constructor sets layout. The other one leaves it null, so a breaker built with
        // it must override alignTab and setWidth, as LineBreaker2 does.
        this(chars, TextLayout2.getScaledWidths(owner), length, justify, distribute, false);
        this.layout = owner;
    }

    LineBreaker(char[] chars, double[] widths, int length, boolean justify, boolean distribute, boolean strictWrap) {
        this.chars = chars;
        this.widths = widths;
        this.length = length;
        this.justify = justify;
        this.distribute = distribute;
        this.strictWrap = strictWrap;
    }

    void alignTab(int lineStart, int tabIndex) {
        this.layout.alignWidth(lineStart, tabIndex);
    }

    void setWidth(int index, double width) {
        this.layout.setScaledWidth(index, width);
    }

    /** The drawn width of chars start..end-1, whose advances add up to width. */
    double spanWidth(int start, int end, double width) {
        return width;
    }

    /**
     * Covers Hangul Jamo, the CJK and Yi blocks, Hangul syllables, CJK compatibility ideographs
     * and the half- and full-width forms.
     */
    static boolean isWide(char c) {
        return c >= '\u1100' && c <= '\u11ff' || c >= '\u2e80' && c <= '\ua4cf' || c >= '\uac00' && c <= '\ud7af'
                || c >= '\uf900' && c <= '\ufaff' || c >= '\uff00' && c <= '\uffef';
    }

    /** Puts the next line's char range [start, end) into range; false when the text is used up. */
    final boolean nextLine(LayoutTarget owner, int width, int[] range) {
        // position only moves forward, so each call returns the line after the previous one.
        if (this.position >= this.length) {
            return false;
        }

        int start = this.position;
        int end = -1;
        int breakAt = -1;
        double total = 0.0D;
        this.hardBreak = false;
        for (int i = start; i < this.length; ++i) {
            char c = this.chars[i];
            if (c == '\n') {
                end = i + 1;
                this.hardBreak = true;
                break;
            }
            if (c == '\r') {
                continue;
            }
            // This runs before the tab's width is tested, so the owner can set the tab's advance
            // from the line start first.
            if (c == '\t') {
                this.alignTab(start, i);
            }
            // A space never ends a line, so trailing spaces hang past the width. The i > start
            // test keeps at least one character per line, so the text always advances. The line
            // breaks at the last break chance, or before i when one word is wider than the line.
            if (c != ' ' && i > start && total + this.widths[i] > width) {
                end = breakAt > start ? breakAt : i;
                break;
            }
            total += this.widths[i];
            // Past the end, the next character counts as a space, so the last character allows a
            // break.
            char next = i + 1 < this.length ? this.chars[i + 1] : ' ';
            if (c == ' ' || this.strictWrap || (isWide(c) || isWide(next)) && CLOSING.indexOf(next) < 0) {
                breakAt = i + 1;
            }
        }
        if (end < 0) {
            end = this.length;
        }
        this.position = end;

        // The visible part leaves out trailing spaces and line ends.
        int last = end;
        while (last > start && (this.chars[last - 1] == ' ' || this.chars[last - 1] == '\n' || this.chars[last - 1] == '\r')) {
            --last;
        }
        double used = 0.0D;
        int spaces = 0;
        for (int i = start; i < last; ++i) {
            // A carriage return adds no width, as in the break loop.
            if (this.chars[i] != '\r') {
                used += this.widths[i];
            }
            if (this.chars[i] == ' ') {
                ++spaces;
            }
        }
        this.lineWidth = this.spanWidth(start, last, used);

        boolean paragraphEnd = this.hardBreak || end >= this.length;
        // At least two visible characters are needed, which also keeps the gap divisor last - 1 -
        // start at 1 or more. For example, width 100 with used 90 and two spaces widens each space
        // by 5.
        if (used < width && last - start > 1 && (this.distribute || this.justify && !paragraphEnd)) {
            double extra = width - used;
            if (this.justify && spaces > 0) {
                for (int i = start; i < last; ++i) {
                    if (this.chars[i] == ' ') {
                        this.setWidth(i, this.widths[i] + extra / spaces);
                    }
                }
            } else {
                // This is distribute, or justify on a line without spaces. The last character gets
                // nothing: five characters with extra 8 give four gaps of +2.
                for (int i = start; i < last - 1; ++i) {
                    this.setWidth(i, this.widths[i] + extra / (last - 1 - start));
                }
            }
            // The widened line fills the width exactly.
            this.lineWidth = width;
        }

        range[0] = start;
        range[1] = end;
        return true;
    }
}
