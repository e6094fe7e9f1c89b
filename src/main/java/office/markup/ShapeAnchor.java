/*
 * Holds a shape's id, fixed at construction, together with its anchor cell and offsets, which are
 * public fields that can change later.
 */
package office.markup;

public class ShapeAnchor {
	private int id;
	public int col;
	public int row;
	public int colOffset;
	public int rowOffset;

	public ShapeAnchor(int id, int col, int row, int colOffset, int rowOffset) {
		this.id = id;
		this.col = col;
		this.row = row;
		this.colOffset = colOffset;
		this.rowOffset = rowOffset;
	}
	
	public final int getId() {
		return id;
	}
		
}
