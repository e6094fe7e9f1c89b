package sort;

import com.quadebex.common.util.VectorSorter;

import java.util.Vector;

/**
 * One field of a crosstab axis (a column, row or data item): its expression, how its subtotal is
 * shown, its sort order, the value it took on every data row and the distinct values among them.
 */
public class AxisField {
    private String  expression;
    private boolean collapsed;
    private boolean subtotal;
    private boolean subtotalBefore;
    private String  sortOrder;
    private Vector  values;
    private Vector  distinctValues;

    /**
     * @param collapsed      the field's header has no size of its own, so it adds no subtotal slot
     * @param subtotal       a sized sum header shows the field's subtotal
     * @param subtotalBefore the subtotal comes before its group instead of after it
     * @param sortOrder      "ASC", "DESC" or "NONE" (first-seen order)
     */
    public AxisField(String expression, boolean collapsed, boolean subtotal, boolean subtotalBefore, String sortOrder) {
        this.expression = expression;
        this.collapsed = collapsed;
        this.subtotal = subtotal;
        this.subtotalBefore = subtotalBefore;
        // Null or empty becomes NONE, so computeDistinct compares it without a null check.
        this.sortOrder = (sortOrder == null || sortOrder.equals("")) ? "NONE" : sortOrder;
    }

    public final String getExpression() {
        return expression;
    }

    public final void setExpression(String expression) {
        this.expression = expression;
    }

    public final boolean isCollapsed() {
        return collapsed;
    }

    public final boolean hasSubtotal() {
        return subtotal;
    }

    public final boolean isSubtotalBefore() {
        return subtotalBefore;
    }

    public final String getSortOrder() {
        return sortOrder;
    }

    public final Vector getValues() {
        return values;
    }

    public final void setValues(Vector values) {
        this.values = values;
    }

    public final Vector getDistinctValues() {
        return distinctValues;
    }

    public final void setDistinctValues(Vector distinctValues) {
        this.distinctValues = distinctValues;
    }

    /** The distinct values of getValues(), in first-seen order, then sorted by the sort order. */
    public final void computeDistinct() {
        Vector distinct = new Vector();
        // A null values list gives no distinct values. contains compares with equals, so the loop
        // is quadratic in the row count.
        for (int i = 0; values != null && i < values.size(); i++) {
            if (!distinct.contains(values.elementAt(i))) distinct.addElement(values.elementAt(i));
        }
        // NONE keeps first-seen order; other orders go to VectorSorter.
        distinctValues = sortOrder.equals("NONE") ? distinct : VectorSorter.sort(distinct, sortOrder);
    }

    /** The 1-based position of data row row's value among the distinct values; 0 when absent. */
    public final int getDistinctIndex(int row) {
        // Needs values and distinctValues to be set, for example by computeDistinct. With distinct
        // values [A, B, C], a row holding B gives 2, and a value not among them gives 0.
        return distinctValues.indexOf(values.elementAt(row)) + 1;
    }
}
