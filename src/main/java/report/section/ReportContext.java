package report.section;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.util.ArrayList;
import java.util.Hashtable;

import log.ReportLogger;
import report.layout.ReportColumn;
import report.layout.ReportComponent;

/**
 * A loaded report form and the state of the page being laid out. UbiViewer caches the form and
 * lays out a clone, so each run starts from the form as it was loaded.
 */
public class ReportContext implements Cloneable {

    public UbiViewer viewer;

    /** The component whose expressions are being evaluated (ExprParser switches on its label). */
    public ReportComponent component;

    /** The value an expression refers to as this(). */
    public String currentText = "";

    /** Index of the page being laid out, from 0. */
    public int currentPage;

    /** Row of the data being evaluated, or -1 for none. */
    public int currentRow = -1;

    /** Number of pages laid out. */
    public int pageCount;

    /** Set once the last page has been laid out. */
    public boolean formFlag;

    /** Set while the last page of the data is laid out. */
    public boolean lastPage;

    /** Set when the run is stopped; the layout loops end early. */
    public boolean cancelled;

    /** Set while pages are only measured, not drawn. */
    public boolean measureOnly;

    /** The export format's code, set by ReportExporter (18 is URF). */
    public int exportType;

    /** Layout mode; MasterDataComponent keeps Excel page bounds in mode 0. */
    public int mode;

    /** First page of each form part and its name, filled by ReportExporter. */
    public ArrayList pageStarts;
    public ArrayList pageNames;

    /** Values kept for the page being laid out. */
    public Hashtable pageVars = new Hashtable();

    /** Set while the page being laid out continues on the next one. */
    public boolean pageContinues;

    /** Runs of pages joined by continuation (positive) and single pages (negative). */
    public int[] pageBreaks = new int[0];

    /** Counters of seq() and seqr(), by key. */
    public Hashtable seqCounters = new Hashtable();
    public Hashtable seqRowCounters = new Hashtable();

    private Hashtable metaCache = new Hashtable();

    private int lastId;

    private ParamTable parameters = new ParamTable();

    /** The form's sections (PH, PF, MP ...), which lay out and draw the pages. */
    private ReportColumn renderer;

    public ReportContext(UbiViewer viewer) {
        this.viewer = viewer;
    }

    public final ReportColumn getRenderer() {
        return renderer;
    }

    public final void setRenderer(ReportColumn renderer) {
        this.renderer = renderer;
    }

    /** The report's arguments. */
    public final ParamTable getParameters() {
        return parameters;
    }

    /** Code to value lookups of getMetaValuenls, cached for the run. */
    public final Hashtable getMetaCache() {
        return metaCache;
    }

    public final void putMetaValue(String code, String value) {
        metaCache.put(code, value);
    }

    /** A number not given before in this run, for the ids of items made while laying out. */
    public final int nextId() {
        return ++lastId;
    }

    public final boolean isPageBreak() {
        return pageContinues;
    }

    /**
     * The copy lays out its own sections and keeps its own arguments, counters and cache; only the
     * viewer is shared.
     */
    @Override
    public Object clone() {
        ReportContext copy = null;
        try {
            copy = (ReportContext) super.clone();
            if (renderer != null) {
                copy.renderer = (ReportColumn) renderer.clone();
            }
            copy.parameters = (ParamTable) parameters.clone();
            copy.pageBreaks = new int[0];
            copy.pageStarts = null;
            copy.pageNames = null;
            copy.pageVars = new Hashtable();
            copy.seqCounters = new Hashtable();
            copy.seqRowCounters = new Hashtable();
            copy.metaCache = (Hashtable) metaCache.clone();
        } catch (CloneNotSupportedException e) {
            ReportLogger.error(e);
        }
        return copy;
    }
}
