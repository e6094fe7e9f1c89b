package app.expr;

/**
 * Text scanning for expressions kept as text (crosstab aggregate modes such as "a+sum(x)").
 */
public class StringScanner {

	/**
	 * Each character counts as an operator on its own, so "<=" yields the index of its '='.
	 */
	private static final String OPERATOR_CHARS = "+-*/&|<>=";

	private StringScanner() {
	}

	/** Index of the last operator character of the text, or -1. */
	public static int operatorIndex(String text) {
		// Scans from the end, so the last operator wins. Example: "a+sum(x)" gives 1.
		for (int i = text.length() - 1; i >= 0; i--) {
			if (OPERATOR_CHARS.indexOf(text.charAt(i)) >= 0) {
				return i;
			}
		}
		return -1;
	}
}
