package parser;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import report.section.ReportContext;

/**
 * Runs a form script (sqlPre, sqlPost ...) against the report, in JavaScript through Mozilla
 * Rhino. CompilationUnit() compiles the script and throws on a syntax error; execute() runs it
 * with the report as "report" and its viewer as "viewer", so a script reads and sets the
 * arguments (report.getParameters()), the data sets and the viewer's tables.
 */
public class ScriptParser {

    private final ReportContext report;
    private final String source;
    private Script script;

    public ScriptParser(ReportContext report, String source) {
        this.report = report;
        this.source = source;
    }

    public final void CompilationUnit() {
        Context cx = Context.enter();
        try {
            script = cx.compileString(source, "script", 1, null);
        } finally {
            Context.exit();
        }
    }

    /** Runs the compiled script; it returns the script's last value, converted to Java. */
    public final Object execute() {
        if (script == null) {
            CompilationUnit();
        }
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            ScriptableObject.putProperty(scope, "report", Context.javaToJS(report, scope));
            ScriptableObject.putProperty(scope, "viewer", Context.javaToJS(report.viewer, scope));
            return Context.jsToJava(script.exec(cx, scope), Object.class);
        } finally {
            Context.exit();
        }
    }
}
