package app.expr;

import report.layout.ReportComponent;
import report.section.ReportContext;
import report.section.ReportTreeNode;

/**
 * Evaluates a parsed expression for a component: the component becomes the context's current
 * component, whose values, aggregates and group counts the expression reads. An owner that is not
 * a report component (a chart) leaves the current component, the page that holds the chart, as it
 * is.
 */
public class Evaluator {

	/** Set when the page header stays fixed, so its height is kept out of the space a region can grow into. */
	public static boolean pageHeaderFixed = false;

	private Evaluator() {
	}

	public static String evaluate(ReportContext context, Object owner, ReportTreeNode node) {
		// a chart drawn from a URF document has no form to evaluate in
		if (node == null || context == null) {
			// Empty text stands for no result, and formatValue then keeps the unformatted value.
			return "";
		}
		// Any other owner leaves the current component unchanged, so a chart reads the values of
		// its page.
		if (owner instanceof ReportComponent) {
			context.component = (ReportComponent) owner;
		}
		return ExprParser.getValue(context, node);
	}

	/**
	 * The type names the kind of value the caller shows ("String", or a chart's format); the text
	 * of the result is the same for every kind.
	 */
	public static String evaluate(ReportContext context, Object owner, ReportTreeNode node, String type) {
		// The type does not change the result.
		return evaluate(context, owner, node);
	}

	/**
	 * Formats a value with a format expression, which refers to the value as this(); an empty
	 * result, or no form (a chart of a URF document), leaves the value as it is.
	 */
	public static String formatValue(ReportContext context, Object owner, String value, ReportTreeNode format,
			String type) {
		if (context == null) {
			return value;
		}
		// The format expression reads the value through currentText. The finally restores the
		// previous text even when evaluation throws, so an enclosing evaluation still sees its own
		// value.
		String saved = context.currentText;
		context.currentText = value;
		try {
			String result = evaluate(context, owner, format, type);
			return result.equals("") ? value : result;
		} finally {
			context.currentText = saved;
		}
	}
}
