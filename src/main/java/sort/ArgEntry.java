package sort;

/**
 * An argument of a report form: its name, type ("Servlet" arguments take the request's value),
 * and value. It may be bound to a resource like a data source.
 */
public class ArgEntry extends DataSourceDef {
    private String name;
    private String type;
    private String value;

    public ArgEntry(String name, String type, String value, String dataSource) {
        // dataSource goes to DataSourceDef, which binds the argument to a resource.
        super(dataSource);
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final String getType() {
        return type;
    }

    public final String getValue() {
        return value;
    }

    /**
     * Replaces the value, as when a Servlet argument takes the request's value.
     */
    public final void setValue(String value) {
        this.value = value;
    }
}
