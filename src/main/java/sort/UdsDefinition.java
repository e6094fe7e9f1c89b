package sort;

/**
 * A user data server source: the server type ("Servlet", "XPlatform(Ajax)" ...), the servlet
 * path its data is read from, whether values are right-trimmed ("YES"), and the row and column
 * delimiters of its data stream by name (ENTER, TAB, COMMA ...), null for the viewer's.
 */
public class UdsDefinition extends QueryDefinition {
    private String serverType;
    private String servletPath;
    private String trimOption;
    private String rowDelimiter;
    private String colDelimiter;

    public UdsDefinition(String id, String dataSource, String charset, String keyName, String serverType,
            String servletPath, String trimOption, String rowDelimiter, String colDelimiter) {
        // The type is always "UDS", so getType tells these sources apart from "DB" ones.
        super(id, "UDS", dataSource, charset, keyName);
        this.serverType = serverType;
        this.servletPath = servletPath;
        this.trimOption = trimOption;
        // Delimiters stay as names such as TAB, not as characters. Null means the viewer's
        // defaults apply.
        this.rowDelimiter = rowDelimiter;
        this.colDelimiter = colDelimiter;
    }

    public final String getServerType() {
        return serverType;
    }

    public final String getServletPath() {
        return servletPath;
    }

    public final String getTrimOption() {
        return trimOption;
    }

    public final String getRowDelimiter() {
        return rowDelimiter;
    }

    public final String getColDelimiter() {
        return colDelimiter;
    }
}
