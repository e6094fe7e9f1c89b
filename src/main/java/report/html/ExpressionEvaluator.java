package report.html;

import java.util.Enumeration;
import java.util.Hashtable;

import com.quadebex.viewer.report.repository.item.ReportItem;

import app.expr.Evaluator;
import app.expr.ExprParser;
import report.layout.ReportComponent;
import report.section.ReportContext;
import report.section.ReportSection;
import report.section.ReportTreeNode;

/**
 * Applies the expressions of items and sections while a component draws: an item's expressions
 * are kept by property number ("0" its value, "2" its width, "3" its height) and are worked out
 * for the component that draws it, so field values, aggregates and page numbers come from that
 * component.
 */
public class ExpressionEvaluator {

    /**
     * The class has statics only.
     */
    private ExpressionEvaluator() {
    }

    public static void evaluateItem(ReportContext context, ReportComponent component, ReportItem item) {
        Hashtable expressions = item.getExpressions();
        for (Enumeration keys = expressions.keys(); keys.hasMoreElements();) {
            String property = (String) keys.nextElement();
            // Every expression is evaluated, but only properties "0", "2" and "3" change the item.
            String value = Evaluator.evaluate(context, component, (ReportTreeNode) expressions.get(property));
            if (property.equals("0")) {
                item.setValue(value);
            } else if (property.equals("2") || property.equals("3")) {
                try {
                    // The cast truncates toward zero: "12.7" gives 12 and "-3.2" gives -3.
                    int size = (int) Double.parseDouble(value);
                    if (property.equals("2")) {
                        item.setWidth(size);
                    } else {
                        item.setHeight(size);
                    }
                } catch (NumberFormatException e) {
                    // a size that is not a number leaves the item as drawn in the form
                }
            }
        }
    }

    /** The section code tells where the item is drawn; the expressions are the same in every section. */
    public static void evaluateItem(ReportContext context, ReportComponent component, ReportItem item, String code) {
        // The code does not change the result; this is the three-argument form.
        evaluateItem(context, component, item);
    }

    /** A section that is not visible gets a height of 0, which hides it. */
    public static void evaluateSection(ReportContext context, ReportComponent component, ReportSection section) {
        if (!section.isVisible()) {
            // A visible section is left as it is.
            section.setExtraHeight(0);
        }
    }

    /** The text of an expression given as text (a rule's condition ...). */
    public static String evaluateText(ReportContext context, ReportComponent component, String expression) {
        // The text is parsed again on each call.
        return Evaluator.evaluate(context, component, ExprParser.parse(expression));
    }

    /** A copy of the running counters (seq(), page variables), so a page break can undo a row. */
    public static Hashtable saveState(ReportContext context) {
        Hashtable state = new Hashtable();
        // Hashtable.clone is a shallow copy. The tables are copied, so later counting does not
        // change the saved state.
        state.put("seq", context.seqCounters.clone());
        state.put("seqRow", context.seqRowCounters.clone());
        state.put("page", context.pageVars.clone());
        return state;
    }

    public static void restoreState(ReportContext context, Hashtable state) {
        // The saved tables themselves become the context's. After a restore, further counting
        // writes into the state, so one state serves one restore.
        context.seqCounters = (Hashtable) state.get("seq");
        context.seqRowCounters = (Hashtable) state.get("seqRow");
        context.pageVars = (Hashtable) state.get("page");
    }
}
