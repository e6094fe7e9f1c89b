package sort;

/**
 * A data source of a report form: a database ("DB") or a user data server ("UDS"), the charset
 * its data comes in, the resource it reads, and the key names (",NAME,..." with a leading
 * separator) a Nexacro request sends for it.
 */
public class QueryDefinition extends DataSourceDef {
    private String id;
    private String type;
    private String charset;
    private String keyName;

    public QueryDefinition(String id, String type, String dataSource, String charset, String keyName) {
        // The resource name goes to DataSourceDef, so a request can repoint it. Id, type, charset
        // and key names never change after construction.
        super(dataSource);
        this.id = id;
        this.type = type;
        this.charset = charset;
        this.keyName = keyName;
    }

    public final String getId() {
        return id;
    }

    /** "UDS" or "DB". */
    public final String getType() {
        return type;
    }

    public final String getCharset() {
        return charset;
    }

    public final String getKeyName() {
        return keyName;
    }
}
