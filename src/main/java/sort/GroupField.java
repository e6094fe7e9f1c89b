package sort;

/**
 * A sort field of a data section or group: a column name and its direction, "ASC" or "DESC".
 */
public class GroupField implements Cloneable {
    private String fieldName;
    private String order;

    public GroupField(String fieldName, String order) {
        this.fieldName = fieldName;
        this.order = order;
    }

    public final String getFieldName() {
        return fieldName;
    }

    public final String getOrder() {
        return order;
    }

    @Override
    public Object clone() {
        // Strings are immutable, so sharing them still gives an independent copy.
        return new GroupField(fieldName, order);
    }

    /**
     * This overloads equals and does not override equals(Object), so hash tables and
     * Vector.contains compare by identity. Null fields on this side throw.
     */
    public final boolean equals(GroupField other) {
        return other != null && fieldName.equals(other.fieldName) && order.equals(other.order);
    }
}
