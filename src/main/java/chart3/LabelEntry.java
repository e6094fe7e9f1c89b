/*
 * One category label's text and its data index, plus where it is drawn and its wrap width;
 * text-only entries leave position and width at zero.
 */
package chart3;

class LabelEntry {
	
	final protected CategoryLabel owner;
	
	protected int x;
	protected int y;
	protected int index;
	protected String text;
	protected int width;
	
	public LabelEntry(CategoryLabel owner, int index, String labelText) {
		this.owner = owner;
		this.index = index;
		text = labelText;
	}
	
	public LabelEntry(CategoryLabel owner, int x, int y, int index, String text, int width) {
		this.owner = owner;
		this.x = x;
		this.y = y;
		this.index = index;
		this.text = text;
		this.width = width;
	}
}
