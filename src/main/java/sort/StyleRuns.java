package sort;

import java.util.Vector;

/**
 * The style runs of a text, in ascending order. Its own style is the default for characters
 * outside any run.
 */
public class StyleRuns extends StyleRun {
    private Vector runs = new Vector();

    public StyleRuns() {
        // The range 0..-1 covers no characters. This object carries only the default style.
        super(0, -1);
    }

    public StyleRun newRun(int start, int end) {
        return new StyleRun(start, end);
    }

    public void add(StyleRun run) {
        // Runs are neither sorted nor merged, so callers must add them in ascending order.
        this.runs.add(run);
    }

    public StyleRun runAt(int i) {
        return (StyleRun) this.runs.get(i);
    }

    public int runCount() {
        return this.runs.size();
    }

    public Vector getRuns() {
        return this.runs;
    }

    /** A copy whose runs can be changed without touching these. */
    @Override
    public StyleRuns clone() {
        StyleRuns copy = (StyleRuns) super.clone();
        // A fresh list is needed because the shallow super.clone would share the original's run
        // list.
        copy.runs = new Vector();
        for (int i = 0; i < this.runs.size(); ++i) {
            copy.runs.add(this.runAt(i).clone());
        }
        return copy;
    }
}
