package app.expr;

import java.util.Stack;

/**
 * The children of a ReportTreeNode, and the argument stack of decode. An iterator walks them from
 * the top of the stack (the last added) down, which is the order ExprParser evaluates them in.
 */
public class ArgStack {
	private final Stack<Object> items = new Stack<Object>();

	public Object push(Object item) {
		return items.push(item);
	}

	public Object pop() {
		return items.pop();
	}

	public int size() {
		return items.size();
	}

	public boolean add(Object item) {
		return items.add(item);
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	public ChildIterator iterator() {
		// The cursor starts at the top of the stack. An empty stack gives index -1, so the first
		// get throws.
		return new ChildIterator(items.size() - 1);
	}

	public Object get(ChildIterator it) throws ReportElement {
		if (it.index < 0 || it.index >= items.size()) {
			throw new ReportElement("no more children");
		}
		// Returns the child at the cursor, then moves the cursor toward the first child added.
		return items.get(it.index--);
	}
}
