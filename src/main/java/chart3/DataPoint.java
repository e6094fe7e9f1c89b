package chart3;

/**
 * A plotted value at pixel position x, y belonging to one DataSet; value holds the number as text
 * and caption an optional second label.
 */
public class DataPoint {
	
	protected final DataSet owner;
	
	protected int x;
	protected int y;
	/**
	 * Scale and size stay zero unless the twelve-argument constructor sets them.
	 */
	protected double scaleX = 0;
	protected double scaleY = 0;
	protected int width = 0;
	protected int height = 0;
	protected int labelSize;
	protected int labelOffset;
	protected int layer;
	protected boolean visible;
	protected String value;
	protected String caption;
	/**
	 * Stays -1 and unselected until other code assigns them; no constructor sets either.
	 */
	protected int groupId = -1;
	protected boolean selected = false;
	
	public DataPoint(DataSet owner, int x, int y, int labelSize, int labelOffset, String value, boolean visible){
		this.owner = owner;

		this.x = x;
		this.y = y;
		this.labelSize = labelSize;
		this.labelOffset = labelOffset;
		this.value = value;
		this.visible = visible;
		caption = null;
	}

	public DataPoint(DataSet owner, int x, int y, int labelSize, int labelOffset, String value, String caption, boolean visible){
		this.owner = owner;

		this.x = x;
		this.y = y;
		this.labelSize = labelSize;
		this.labelOffset = labelOffset;
		this.value = value;
		this.visible = visible;
		this.caption = caption;
	}
	
	public DataPoint(DataSet owner, int x, int y, int width, int height, double scaleX, double scaleY, int labelSize, int labelOffset, String value, String caption, boolean visible){
		this.owner = owner;

		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.labelSize = labelSize;
		this.labelOffset = labelOffset;
		this.value = value;
		this.visible = visible;
		this.caption = caption;
	}
	/**
	 * The only constructor that sets layer; the others leave it at zero.
	 */
	public DataPoint(DataSet owner, int x, int y, int labelSize, int labelOffset, int layer, String value, String caption, boolean visible){
		this.owner = owner;

		this.x = x;
		this.y = y;
		this.labelSize = labelSize;
		this.labelOffset = labelOffset;
		this.value = value;
		this.visible = visible;
		this.caption = caption;
		this.layer = layer;
	}
	
	public final void setX(int x) {
		this.x = x;
	}
	
	public final void setY(int y){
		this.y = y;
	}
}
