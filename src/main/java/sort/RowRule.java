package sort;

/**
 * A rule of a band: where the condition (an expression) holds, its rows ("rowdelete") or the
 * listed items' columns ("coldelete") are removed.
 */
public class RowRule implements Cloneable {
    private String type;
    private String condition;
    private String[] columns;

    public RowRule(String type, String condition, String[] columns) {
        this.type = type;
        this.condition = condition;
        this.columns = columns;
    }

    public final String getType() {
        return type;
    }

    public final String getCondition() {
        return condition;
    }

    /** Ids of the items the rule removes. */
    public final String[] getColumns() {
        return columns;
    }

    @Override
    public Object clone() {
        // The array is copied so the clone's ids can change on their own. A null columns throws
        // here.
        return new RowRule(type, condition, (String[]) columns.clone());
    }

    /**
     * This overloads equals and does not override equals(Object). Column ids must match in the
     * same order.
     */
    public final boolean equals(RowRule other) {
        return other != null && type.equals(other.type) && condition.equals(other.condition)
                && java.util.Arrays.equals(columns, other.columns);
    }
}
