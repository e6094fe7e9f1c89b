package sort;

/** A column of a data set: the data set it belongs to, its name, type ("STRING", "NUMBER", "BLOB" ...), size and format. */
public class ColumnDefinition {
    private String tableId;
    private String name;
    private String type;
    private String size;
    private String format;

    /**
     * Every value is stored as given, null included. Size and format stay text and are not parsed
     * or checked here.
     */
    public ColumnDefinition(String tableId, String name, String type, String size, String format) {
        this.tableId = tableId;
        this.name = name;
        this.type = type;
        this.size = size;
        this.format = format;
    }

    public final String getName() {
        return name;
    }

    public final String getType() {
        return type;
    }

    public final String getSize() {
        return size;
    }

    public final String getFormat() {
        return format;
    }

    public final String getTableId() {
        return tableId;
    }
}
