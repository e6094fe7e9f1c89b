package app.expr;

/**
 * A cursor over the children of a ReportTreeNode; ArgStack.get moves it from the last child
 * added down to the first.
 */
public class ChildIterator {
	/**
	 * Becomes -1 once every child has been taken; ArgStack.get throws after that.
	 */
	int index;

	ChildIterator(int index) {
		this.index = index;
	}
}
