package sort;

/**
 * An entry of a report form bound to a named resource (a data source or an argument): the
 * request may point it at another resource by name ("dataSource" = "ds#value#...").
 */
public class DataSourceDef {
    private String dataSource;

    public DataSourceDef(String dataSource) {
        this.dataSource = dataSource;
    }

    public final String getDataSource() {
        return dataSource;
    }

    /**
     * The name is stored as given. A request that points the entry at another resource replaces it
     * here.
     */
    public final void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }
}
