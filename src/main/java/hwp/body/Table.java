package hwp.body;

import java.util.ArrayList;

/**
 * A table to write as one TABLE: its frame in points and its cells (CellData).
 */
public class Table {
    private int x;
    private int y;
    private int width;
    private int height;
    private ArrayList cells;

    /**
     * The cells list is kept as given, not copied: later changes to it show through getCells.
     */
    public Table(int x, int y, int width, int height, ArrayList cells) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.cells = cells;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final ArrayList getCells() {
        return this.cells;
    }
}
