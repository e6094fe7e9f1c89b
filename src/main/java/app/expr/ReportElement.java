package app.expr;

/**
 * Thrown by ArgStack.get when a ChildIterator has no child left.
 */
public class ReportElement extends Exception {
	/**
	 * Checked, so every caller of ArgStack.get must handle running out of children.
	 */
	public ReportElement(String message) {
		super(message);
	}
}
