package report.text;

import sort.StyleRuns;

/**
 * The lines of a text that fit on one page: lines firstLine..lastLine (lastLine is -1 when the
 * segment runs to the end of the text), their height, their text and, for styled text, the runs
 * clipped to them.
 */
public class LineSegment {
    /**
     * Filled in by LayoutTarget.split and returned from it.
     */
    public int firstLine;
    public int lastLine;
    public int height;
    public String text;
    public StyleRuns runs;
}
