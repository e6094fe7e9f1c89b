/*
 * Holds a shape owned by a Geometry in one of three forms: a point, a rectangle with width and
 * height, or a polygon given as x and y arrays with a point count.
 */
package chart3;

class Shape2 {
	
	protected final Geometry owner;
	
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected int[] xValues;
	protected int[] yValues;
	protected int count;
	
	public Shape2(Geometry owner, int x, int y) {
		this.owner = owner;
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Keeps references to the caller's arrays, so later changes to them show up here; count is
	 * taken as given and is not checked against the array lengths.
	 */
	public Shape2(Geometry owner, int x[], int y[], int arr_length) {
		this.owner = owner;
		xValues = new int[arr_length];
		yValues = new int[arr_length];
		xValues = x;
		yValues = y;
		count = arr_length;
	}
	
	public Shape2(Geometry owner, int x, int y, int width, int height) {
		this.owner = owner;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
