package report.section;

import java.util.Vector;

/**
 * The report's arguments: names and, at the same index, values. UbiViewer refills the values
 * from the request's arguments; expressions read them as ":[A]name" and queries bind them as
 * parameters.
 */
public class ParamTable implements Cloneable {
	/**
	 * Names and values pair up by index. The value list may be shorter than the name list.
	 */
	private Vector argNames = new Vector();
	private Vector argValues = new Vector();

	public Vector getArgNames() {
		return argNames;
	}

	public Vector getArgValues() {
		return argValues;
	}

	/** Index of the argument, or -1. */
	public int indexOfParam(String name) {
		return argNames.indexOf(name);
	}

	public String getName(int i) {
		return (String) argNames.elementAt(i);
	}

	/** The value at index i, or "" when no value was given for it. */
	public String getValue(int i) {
		// A null value at a valid index gives "null", as String.valueOf does.
		return i < argValues.size() ? String.valueOf(argValues.elementAt(i)) : "";
	}

	/** The value of the named argument, or "" when there is no such argument. */
	public String getValue(String name) {
		int i = indexOfParam(name);
		return i < 0 ? "" : getValue(i);
	}

	/** The copy has its own name and value lists. */
	@Override
	public Object clone() {
		ParamTable copy = new ParamTable();
		// Vector.clone copies only the list, so the copy can add or remove entries without
		// changing this table. The elements themselves are shared.
		copy.argNames = (Vector) argNames.clone();
		copy.argValues = (Vector) argValues.clone();
		return copy;
	}
}
