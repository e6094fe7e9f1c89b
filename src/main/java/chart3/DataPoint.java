package chart3;

/**
 * A plotted value at pixel position x, y belonging to one DataSet; value holds the number as text
 * and labelText an optional second label.
 */
public class DataPoint {
	
	protected final DataSet owner;
	
	protected int x;
	protected int y;
	/**
	 * Angles and size stay zero unless the twelve-argument constructor sets them.
	 */
	protected double startAngle = 0;
	protected double endAngle = 0;
	protected int width = 0;
	protected int height = 0;
	protected int group;
	protected int index;
	protected int subIndex;
	protected boolean series;
	protected String value;
	protected String labelText;
	/**
	 * Stays -1 and unselected until other code assigns them; no constructor sets either.
	 */
	protected int groupId = -1;
	protected boolean selected = false;
	/** The y of the stack base that DataSet lines labels up on, and whether a label repeats the one before. */
	protected int baseY;
	protected boolean duplicate;
	
	public DataPoint(DataSet owner, int x, int y, int group, int index, String value, boolean series){
		this.owner = owner;

		this.x = x;
		this.y = y;
		this.group = group;
		this.index = index;
		this.value = value;
		this.series = series;
		labelText = null;
	}

	public DataPoint(DataSet owner, int x, int y, int group, int index, String value, String labelText, boolean series){
		this.owner = owner;

		this.x = x;
		this.y = y;
		this.group = group;
		this.index = index;
		this.value = value;
		this.series = series;
		this.labelText = labelText;
	}
	
	public DataPoint(DataSet owner, int x, int y, int width, int height, double startAngle, double endAngle, int group, int index, String value, String labelText, boolean series){
		this.owner = owner;

		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.group = group;
		this.index = index;
		this.value = value;
		this.series = series;
		this.labelText = labelText;
	}
	/**
	 * The only constructor that sets subIndex; the others leave it at zero.
	 */
	public DataPoint(DataSet owner, int x, int y, int group, int index, int subIndex, String value, String labelText, boolean series){
		this.owner = owner;

		this.x = x;
		this.y = y;
		this.group = group;
		this.index = index;
		this.value = value;
		this.series = series;
		this.labelText = labelText;
		this.subIndex = subIndex;
	}
	
	public final void setX(int x) {
		this.x = x;
	}
	
	public final void setY(int y){
		this.y = y;
	}
}
