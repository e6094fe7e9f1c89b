/*
 * Immutable holder of an index, count, string value and level. The constructor takes them in the
 * order index, count, value, level.
 */
package office.markup;

public class IndexedValue {
	private int index;
	private int level;
	private int count;
	private String value;

	public IndexedValue(int index, int count, String value, int level) {
		this.index = index;
		this.count = count;
		this.value = value;
		this.level = level;
	}

	public final int getIndex() {
		return index;
	}

	public final int getCount() {
		return count;
	}
	
	public final String getValue() {
		return value;
	}
	
	public final int getLevel() {
		return level;
	}
	
}
