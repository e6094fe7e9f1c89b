/*
 * Collects TableCells and writes them as one TABLE placed on the paper like the other shapes. Row
 * and column counts come from the cells' addresses, the frame comes from ShapeComponentFactory,
 * and each row index gets one ROW holding its cells.
 */
package hwp.body;

import org.jdom.Element;

import java.util.ArrayList;

/**
 * Body item that writes a TABLE of its cells, placed like the other shapes.
 */
public class TableItem extends BodyItem implements Writable {
    public static int counter = 0;
    private DocumentContext context;
    private ArrayList cells = new ArrayList();

    public TableItem(DocumentContext context) {
        super((short) 12);
        this.context = context;
    }

    public final void addCell(TableCell cell) {
        this.cells.add(cell);
    }

    /** Rows are written in row order, each with its cells in the order they were added. */
    @Override
    public final void appendTo(Element parent) {
        int rowCount = 0;
        int columnCount = 0;

        // The counts are the largest address plus one: cells at (0,0), (0,1) and (2,0) give
        // RowCount 3 and ColCount 2, with row 1 written as an empty ROW. No cells give 0 and 0.
        for (int i = 0; i < this.cells.size(); i++) {
            TableCell cell = (TableCell) this.cells.get(i);
            rowCount = Math.max(rowCount, cell.getRow() + 1);
            columnCount = Math.max(columnCount, cell.getColumn() + 1);
        }
        Element table = new Element("TABLE");
        table.setAttribute("PageBreak", "None");
        table.setAttribute("RepeatHeader", "false");
        table.setAttribute("RowCount", Integer.toString(rowCount));
        table.setAttribute("ColCount", Integer.toString(columnCount));
        table.setAttribute("CellSpacing", "0");
        // The table's border fill is that of the first cell added, or 1 when there are no cells.
        table.setAttribute("BorderFill", this.cells.isEmpty() ? "1" : Integer.toString(((TableCell) this.cells.get(0)).getBorderId()));
        ShapeComponentFactory componentFactory = new ShapeComponentFactory(0);
        // Takes the next shared BodyItem.counter value as the table's instance id.
        table.addContent(componentFactory.create((short) ++BodyItem.counter, this.getX(), this.getY(), this.getWidth(), this.getHeight(), false));
        Element margin = new Element("INSIDEMARGIN");
        margin.setAttribute("Left", "0");
        margin.setAttribute("Right", "0");
        margin.setAttribute("Top", "0");
        margin.setAttribute("Bottom", "0");
        table.addContent(margin);

        for (int r = 0; r < rowCount; r++) {
            Element row = new Element("ROW");

            for (int i = 0; i < this.cells.size(); i++) {
                TableCell cell = (TableCell) this.cells.get(i);

                if (cell.getRow() == r) {
                    cell.appendTo(row);
                }
            }
            table.addContent(row);
        }
        parent.addContent(table);
    }
}
