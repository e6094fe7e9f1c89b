/*
 * Holds a mutable y position, width and height, tied to the SeriesList that owns it.
 */
package chart3;

class CellBounds {
	public int y;
	public int width;
	public int height;
	
	final SeriesList owner;
	
	public CellBounds(SeriesList owner, int y, int w, int h) {
		this.owner = owner;
		this.y=y;
		this.width=w;
		this.height=h;
	}
}
