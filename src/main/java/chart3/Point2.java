/*
 * A pixel position x, y paired with the Geometry that owns it.
 */
package chart3;

class Point2 {
	
	protected final Geometry owner;

	protected int x;
	protected int y;
	
	public Point2(Geometry owner, int x, int y) {
		this.owner = owner;
		this.x = x;
		this.y = y;
	}
}
