package sort;

/** A script of a report form, run at one point of a run ("sqlPre", "sqlPost" ...). */
public class ScriptEntry {
    private String type;
    private String script;

    /**
     * Type and script are stored as given and never change afterwards.
     */
    public ScriptEntry(String type, String script) {
        this.type = type;
        this.script = script;
    }

    public final String getType() {
        return type;
    }

    public final String getScript() {
        return script;
    }
}
