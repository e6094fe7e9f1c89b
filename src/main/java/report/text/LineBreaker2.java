package report.text;

import java.awt.FontMetrics;

/**
 * The line breaker of TextBlock. Complex-script text (Arabic) is drawn as one shaped run, so its
 * line width is measured from the font rather than summed from the advances.
 */
class LineBreaker2 extends LineBreaker {
    private final TextBlock block;
    private final int size;
    private final FontMetrics metrics;

    LineBreaker2(TextBlock owner, char[] chars, int length, boolean justify, boolean distribute, boolean strictWrap, int size, FontMetrics metrics) {
        // The advances are TextBlock's own array, so setAdvance changes the widths this breaker
        // reads and the block draws.
        super(chars, TextBlock.getAdvances(owner), length, justify, distribute, strictWrap);
        this.block = owner;
        this.size = size;
        this.metrics = metrics;
    }

    @Override
    void alignTab(int lineStart, int tabIndex) {
        this.block.alignTabStop(lineStart, tabIndex);
    }

    @Override
    void setWidth(int index, double width) {
        this.block.setAdvance(index, width);
    }

    @Override
    double spanWidth(int start, int end, double width) {
        // Plain text is drawn advance by advance, so the summed width holds.
        if (!TextBlock.hasComplexScript(this.block)) {
            return width;
        }
        double[] out = new double[2];
        // A shaped run can differ from the sum of its advances, so out[0] takes the width measured
        // from the font.
        this.block.measureSpanWith(start, end, out, this.size, this.metrics);
        return out[0];
    }
}
