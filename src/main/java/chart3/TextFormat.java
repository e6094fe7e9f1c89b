/*
 * Wraps the expression evaluator and string formatter used by chart code. formatWithOwner parses
 * fmt as an expression and lets Evaluator.formatValue apply it to val, returning val unchanged
 * when fmt is null or empty. formatWith passes no owner, and formatForItem takes the context from
 * the owner's viewer. formatOrFalseWith evaluates val itself, yielding "false" when val is null or
 * empty.
 */
package chart3;

import app.expr.Evaluator;
import app.expr.ExprParser;
import report.section.ReportContext;
import report.html.Strings;

public class TextFormat {
	public static final String formatWith(ReportContext ctx, String val, String fmt, String ftype) {
		return formatWithOwner(ctx, (ChartItem) null, val, fmt, ftype);
	}

	public static final String formatForItem(ChartItem owner, String val, String fmt, String ftype) {
		return formatWithOwner(owner.getViewer().reportForm, owner, val, fmt, ftype);
	}

	public static final String formatWithOwner(ReportContext ctx, ChartItem owner, String val, String fmt, String ftype) {
		String ret = val;
		if ((fmt != null) && !fmt.equals("")) {
			ret = Evaluator.formatValue(ctx, owner, val, ExprParser.parse(fmt), ftype);
		}
		return ret;
	}

	public static final String formatOrFalse(ChartItem owner, String val, String fmt) {
			return formatOrFalseWith(owner.getViewer().reportForm, owner, val, fmt);
	}

	public static final String formatOrFalseWith(ReportContext ctx, ChartItem owner, String val, String fmt) {
		String visible = "false";
		if ((val != null) && !val.equals("")) {
			visible = Evaluator.evaluate(ctx, owner, ExprParser.parse(val), fmt);
		}
		return visible;
	}

	public static final String format(String val, String fmt) {
		return Strings.applyFormat(val, fmt, "");
	}
}
