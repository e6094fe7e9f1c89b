package report.section;

import com.quadebex.viewer.report.preview.UbiViewer;
import com.quadebex.viewer.report.repository.item.ReportItem;

import java.util.ArrayList;
import java.util.Hashtable;

import log.ReportLogger;
import report.layout.ReportBand;
import report.layout.ReportColumn;
import report.layout.ReportComponent;
import sort.DataTable;
import sort.PageSetup;
import sort.QueryDefinition;

/**
 * A loaded report form and the state of the page being laid out. UbiViewer caches the form and
 * lays out a clone, so each run starts from the form as it was loaded.
 */
public class ReportContext implements Cloneable {

    /**
     * Shared with every clone.
     */
    public UbiViewer viewer;

    /** The component whose expressions are being evaluated (ExprParser switches on its label). */
    public ReportComponent component;

    /** The value an expression refers to as this(). */
    public String currentText = "";

    /** Number of the page being laid out, from 1 (the exporters count it so). */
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

    /**
     * nextId() pre-increments, so the first id is 1. clone copies the counter, so a copy goes on
     * from this context's count.
     */
    private int lastId;

    private ParamTable parameters = new ParamTable();

    /** The form's sections (PH, PF, MP ...), which lay out and draw the pages. */
    private ReportColumn renderer;

    /** The form's page setup, data sources, arguments, scripts and data sets, set by FormBuilder. */
    private PageSetup pageSetup = new PageSetup();
    private Hashtable dataSources = new Hashtable();
    private Hashtable argInfos = new Hashtable();
    private Hashtable scripts = new Hashtable();
    private Hashtable dataTables = new Hashtable();
    private Hashtable preHandles = new Hashtable();
    private String charset = "";

    public ReportContext(UbiViewer viewer) {
        this.viewer = viewer;
    }

    public final ReportColumn getRenderer() {
        return renderer;
    }

    public final void setRenderer(ReportColumn renderer) {
        this.renderer = renderer;
    }

    public final PageSetup getPageSetup() {
        return pageSetup;
    }

    public final void setPageSetup(PageSetup pageSetup) {
        this.pageSetup = pageSetup;
    }

    /** Data source id to QueryDefinition (or UdsDefinition). */
    public final Hashtable getDataSources() {
        return dataSources;
    }

    public final QueryDefinition getDataSourceById(String id) {
        return (QueryDefinition) dataSources.get(id);
    }

    /** Argument name to ArgEntry. */
    public final Hashtable getArgInfos() {
        return argInfos;
    }

    /** Script type ("sqlPre", "sqlPost" ...) to ScriptEntry. */
    public final Hashtable getScripts() {
        return scripts;
    }

    /** Data set name to DataTable. */
    public final Hashtable getDataTables() {
        return dataTables;
    }

    public final void setDataTables(Hashtable dataTables) {
        this.dataTables = dataTables;
    }

    public final DataTable getDataTable(String name) {
        // Hashtable.get throws on a null key, so null is answered here.
        return name == null ? null : (DataTable) dataTables.get(name);
    }

    /** The filter of the data set, or null when it has none. */
    public final String getFilterOf(String name) {
        DataTable table = getDataTable(name);
        // An empty filter counts as none.
        return table == null || table.getFilter() == null || table.getFilter().equals("") ? null : table.getFilter();
    }

    /** The row tables (name to DataTable) of a data source. */
    public final Hashtable getRowTables(String dataSource) {
        return tablesOf(dataSource, true);
    }

    /** The column (SQL) tables of a data source. */
    public final Hashtable getColumnTables(String dataSource) {
        return tablesOf(dataSource, false);
    }

    public final Hashtable getAllRowTables() {
        return tablesOf(null, true);
    }

    public final Hashtable getAllColumnTables() {
        return tablesOf(null, false);
    }

    private Hashtable tablesOf(String dataSource, boolean rowTables) {
        Hashtable tables = new Hashtable();
        // Each call builds a new table, so changes to the result do not reach dataTables.
        for (java.util.Enumeration e = dataTables.elements(); e.hasMoreElements();) {
            DataTable table = (DataTable) e.nextElement();
            // A null data source matches every table of the wanted kind.
            if (table.isRowTable() == rowTables && (dataSource == null || dataSource.equals(table.getDbid()))) {
                tables.put(table.getName(), table);
            }
        }
        return tables;
    }

    /** The prehandle statements (id to QueryStatement) of a data source. */
    public final Hashtable getPreHandles(String dataSource) {
        // dataSource must not be null, because Hashtable.get throws on null. The first request
        // stores an empty table, so statements added to the returned one are kept.
        Hashtable statements = (Hashtable) preHandles.get(dataSource);
        if (statements == null) {
            statements = new Hashtable();
            preHandles.put(dataSource, statements);
        }
        return statements;
    }

    /** The charset of the form's data, "" for the platform's. */
    public final String getCharset() {
        return charset;
    }

    public final void setCharset(String charset) {
        this.charset = charset;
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

    /**
     * The component of the form that holds the item with the id (the band holding it, or the
     * component whose section holds it), or whose key is the id; null when there is none.
     */
    public final ReportComponent findComponent(String id) {
        // With no renderer there is nothing to search, and null is returned.
        Object[] found = locate(renderer, id);
        return found == null ? null : (ReportComponent) found[0];
    }

    /** The column (field or expression) of the form's item with the id, "" when there is none. */
    public final String getColumnName(String id) {
        Object[] found = locate(renderer, id);
        return found == null || found[1] == null ? "" : ((ReportItem) found[1]).getColumnName();
    }

    /** The text of the form's item with the id, "" when there is none. */
    public final String getText(String id) {
        Object[] found = locate(renderer, id);
        return found == null || found[1] == null ? "" : ((ReportItem) found[1]).getValue();
    }

    /** {component, item} for the id in the sections of column and the components inside them. */
    private static Object[] locate(ReportColumn column, String id) {
        // The search is depth-first and the first match wins. A section's items are checked before
        // its components. The groups of a section are not searched.
        for (int i = 0; column != null && i < column.getSectionCount(); i++) {
            ReportSection section = column.getSection(i);
            for (int j = 0; j < section.getItemCount(); j++) {
                // An item in the column's own section belongs to the column itself.
                if (id.equals(section.getItem(j).getId())) return new Object[] { column, section.getItem(j) };
            }
            for (int j = 0; j < section.getElementCount(); j++) {
                ReportComponent element = section.getElement(j);
                // A key match gives the component with no item, so getColumnName and getText give
                // "".
                if (id.equals(element.getKey())) return new Object[] { element, null };
                Object[] found = null;
                if (element instanceof ReportBand) {
                    ReportBand band = (ReportBand) element;
                    for (int k = 0; k < band.getItemCount(); k++) {
                        if (id.equals(band.getItem(k).getId())) return new Object[] { band, band.getItem(k) };
                    }
                } else if (element instanceof ReportColumn) {
                    found = locate((ReportColumn) element, id);
                }
                if (found != null) return found;
            }
        }
        return null;
    }

    public final boolean isPageBreak() {
        return pageContinues;
    }

    /**
     * The copy lays out its own sections and keeps its own arguments, page setup, counters and cache; the
     * viewer and the form's data definitions are shared.
     */
    @Override
    public Object clone() {
        ReportContext copy = null;
        try {
            // super.clone copies every field as it is, so the steps below replace the ones the
            // copy must own.
            copy = (ReportContext) super.clone();
            if (renderer != null) {
                // Laying out moves the sections' sub indexes. The copy's own sections keep the
                // cached form at its first variant.
                copy.renderer = (ReportColumn) renderer.clone();
            }
            copy.parameters = (ParamTable) parameters.clone();
            copy.pageSetup = (PageSetup) pageSetup.clone();
            // Page state and counters start empty for each run.
            copy.pageBreaks = new int[0];
            copy.pageStarts = null;
            copy.pageNames = null;
            copy.pageVars = new Hashtable();
            copy.seqCounters = new Hashtable();
            copy.seqRowCounters = new Hashtable();
            // A shallow copy: values already looked up carry over, and new ones stay in the copy.
            copy.metaCache = (Hashtable) metaCache.clone();
        } catch (CloneNotSupportedException e) {
            // On failure the copy stays null and null is returned.
            ReportLogger.error(e);
        }
        return copy;
    }
}
