package hwp.body;

/**
 * HWPML code tables shared by the body writers. Column 0 holds the code written for the "2002"
 * document version, column 1 the name that later versions use.
 */
public interface Writable {

    /** Column definition types: newspaper, balanced newspaper, parallel. */
    String[][] typeCodes = { { "0", "Newspaper" }, { "1", "BalancedNewspaper" }, { "2", "Parallel" } };

    /** Column layouts: left to right, right to left, mirrored. */
    String[][] layoutCodes = { { "0", "Left" }, { "1", "Right" }, { "2", "Mirror" } };

    /**
     * Line styles by style index: 0 is no line, and index n + 1 is the report's line style n
     * (0 solid, 1 dash, 2 dot, 3 dash dot, 4 dash dot dot).
     */
    String[][] inSum = { { "0", "None" }, { "1", "Solid" }, { "2", "Dash" }, { "3", "Dot" }, { "4", "DashDot" },
            { "5", "DashDotDot" }, { "6", "LongDash" }, { "7", "Circle" }, { "8", "DoubleSlim" } };

    /** Line end caps: round, flat. */
    String[][] endCapCodes = { { "0", "Round" }, { "1", "Flat" } };
}
