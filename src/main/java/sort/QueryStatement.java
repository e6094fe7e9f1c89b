package sort;

/** A prehandle statement of a data source: SQL run before the data sets are read. */
public class QueryStatement {
    private String id;
    private String sql;

    /**
     * Both values are stored as given, and with no setters they never change.
     */
    public QueryStatement(String id, String sql) {
        this.id = id;
        this.sql = sql;
    }

    public final String getId() {
        return id;
    }

    public final String getSql() {
        return sql;
    }
}
