/*
 * Lays out a nested, data-driven report region that can repeat per master row, page by page. build
 * runs the region's query, sorted by the sort keys and the DA section's border fields, and
 * flattens the result into rows: a list of tagged Vectors where BND starts a binding, GHn and GFn
 * open and close group level n, and DA rows carry the column values, padded with blank DA rows
 * when pageRows is set. drawAtPrint copies the rows for the current master values into
 * rowSnapshot. drawPage then walks rowSnapshot from rowIndex, drawing each section at currentY
 * until the area limit stops it, and keeps rowIndex, overflowed, autofont and each section's
 * subIndex so the next call resumes where it stopped. prepare must run first, since it calls build
 * and so fills groupList and rows for drawPage.
 */
package report.layout;

import com.quadebex.common.util.StringUtil;
import com.quadebex.viewer.report.repository.item.CellItem;
import com.quadebex.viewer.report.repository.item.ReportItem;

import app.expr.Evaluator;
import report.html.HtmlCellRenderer;
import log.ReportLogger;
import report.html.ExpressionEvaluator;
import report.section.BandSection;
import report.section.ReportContext;
import report.section.ReportSection;
import sort.GroupField;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SubDataComponent extends DataComponent {
    /**
     * Compared in equals together with sortKeys and returned by getGroupBindings.
     */
    private Vector groupBindings;

    /**
     * Column names that define a binding. Each one is sorted ascending first in the query, a
     * change in any of them starts a new BND block in build, and drawAtPrint matches bindValues
     * against them by position.
     */
    private Vector sortKeys;

    /**
     * One GroupSorter for each section whose code starts with "GH", in section order. Its size n
     * is the number of group levels, and the row tags GH1..GHn and GFn..GF1 are generated from it.
     */
    private Vector groupList;

    /**
     * Passed to every ReportBand drawn on the page. Any CellItem values it holds when the row loop
     * ends are font-fitted and drawn last when printing. Replaced by a fresh table at the start of
     * each drawPage.
     */
    private Hashtable pendingCells = new Hashtable();

    /**
     * Vertical position of the next section, measured from contentTop. It grows by each drawn
     * section's height and goes back to 0 or startY when the layout moves to a new column.
     */
    private int currentY;

    /**
     * Bottom of the tallest column filled so far. getCurrentY and the return value of drawPage use
     * it instead of currentY when there are several columns and it is lower.
     */
    private int maxY;

    /**
     * Left x of the first column on this page. Horizontal flow returns to it when columnIndex
     * wraps back to 0.
     */
    private int savedOffsetX;

    /**
     * Left x of the column being filled. It moves right by getItemWidth() / getColumns() each time
     * the layout spills into the next column.
     */
    private int offsetX;

    /**
     * Absolute top of the region on the page: the top passed to drawPage plus getTopOffset().
     * Items are drawn at contentTop + currentY.
     */
    private int contentTop;

    /**
     * Number of data columns in the last query result. A DA row holds columnCount + 1 entries,
     * with the tag at index 0, so the indexes from getColumnIndex address both the values array
     * and row vectors directly.
     */
    private int columnCount = 0;

    /**
     * Set when an autosize item had to be clipped to the space left. The next pass then redraws
     * the same row, because rowIndex and subIndex advance only when this is false.
     */
    boolean overflowed = false;

    /**
     * True while a row is drawn for the first time. It turns false on the pass that continues an
     * overflowed row, so non-autosize items are not evaluated again.
     */
    boolean fitFontSize = true;

    /**
     * Left true by a chained drawPage that did not finish, so the next call skips drawAtPrint and
     * keeps the selected rows and rowIndex.
     */
    boolean autofont = false;

    /**
     * Height limit for the section being placed: the area or page limit less the footer space
     * reserved below it. It is recomputed for every row.
     */
    int autosizeLimit;

    /**
     * The limit before footer space is taken off. Footers are drawn only when currentY +
     * footerHeight still fits under it. Returned by getPageBottom.
     */
    int bottomLimit;
    /**
     * contentTop of the latest drawPage, returned by getPageTop. A chained draw in this class
     * measures its limit from its parent's value.
     */
    int areaTop;
    /**
     * daStarted is raised at the first DA row of a page and passed to each band. Once a band
     * reports that it printed data, it clears and daWritten is set, so it is raised at most once
     * per drawPage.
     */
    boolean daStarted = false;
    boolean daWritten = false;

    public SubDataComponent() {
    }

    /**
     * Passes geometry, kind, source and fields to the superclass, keeps the binding and sort
     * vectors as given, then applies the paging and flow options through their setters.
     */
    public SubDataComponent(String id, String name, int x, int y, int width,
        int height, int kind, String source, Vector fields, Vector groupBindings, Vector sortKeys,
        int pageRows, int maxRows, int columnNumber, boolean padToPage, boolean horizontalFlow, boolean repeatOnPage) {
        super(id, name, x, y, width, height, kind, source, fields);
        this.groupBindings = groupBindings;
        this.sortKeys = sortKeys;
        setPageRows(pageRows);
        setMaxRows(maxRows);
        setColumnNumber(columnNumber);
        setPadToPage(padToPage);
        setHorizontalFlow(horizontalFlow);
        setRepeatOnPage(repeatOnPage);
    }

    public final Vector getGroupBindings() {
        return groupBindings;
    }

    public final Vector getSortKeys() {
        return sortKeys;
    }

    @Override
    public final void collectItems(Vector vector) {
        // Adds the query hint first, then the items of every element in each section and in each
        // of its group bands, in section order.
        addHintTo(vector);

        for (int i = 0; i < getSectionCount(); i++) {
            ReportSection section = getSection(i);

            for (int j = 0; j < section.getElementCount(); j++) {
                section.getElement(j).collectItems(vector);
            }

            for (int j = 0; j < section.getGroupCount(); j++) {
                BandSection band = section.getGroup(j);

                for (int k = 0; k < band.getElementCount(); k++) {
                    band.getElement(k).collectItems(vector);
                }
            }
        }
    }

    @Override
    public final void prepare(ReportContext context) {
        // build runs before any section or element is prepared, so rows and groupList exist when
        // children prepare. Each section and group band is passed to prepareSection before its own
        // elements.
        build(context);

        for (int i = 0; i < getSectionCount(); i++) {
            ReportSection section = getSection(i);
            prepareSection(context, section);

            for (int j = 0; j < section.getElementCount(); j++) {
                section.getElement(j).prepare(context);
            }

            for (int j = 0; j < section.getGroupCount(); j++) {
                BandSection band = section.getGroup(j);
                prepareSection(context, band);

                for (int k = 0; k < band.getElementCount(); k++) {
                    band.getElement(k).prepare(context);
                }
            }
        }
    }

    @Override
    public final void refreshLayout(ReportContext context) {
        // Clears the paging position and band selection before the children refresh. resetState
        // may stop early on cancellation, but the loop below still runs.
        resetState(context);

        for (int i = 0; i < getSectionCount(); i++) {
            ReportSection section = getSection(i);

            for (int j = 0; j < section.getElementCount(); j++) {
                section.getElement(j).refreshLayout(context);
            }

            for (int j = 0; j < section.getGroupCount(); j++) {
                BandSection band = section.getGroup(j);

                for (int k = 0; k < band.getElementCount(); k++) {
                    band.getElement(k).refreshLayout(context);
                }
            }

            // Puts every section back at its first sub-band, so the next drawPage starts each
            // section from the section itself rather than from a group band.
            section.setSubIndex(1);
        }
    }

    /**
     * Builds the row list: "BND" starts a new binding, "GHn"/"GFn" mark group
     * headers and footers, "DA" rows carry the column values.
     */
    @Override
    public final void build(ReportContext context) {
        // rows is rebuilt on every call; an empty or null query leaves it empty, and drawPage
        // then has no rows to lay out.
        super.build(context);
        // Both lists are replaced before the empty-query check, so an empty query leaves zero
        // group levels as well as no rows.
        groupList = new Vector();
        rows = new Vector();

        String query = getHint();

        if ((query == null) || query.equals("")) {
            return;
        }

        // Each section whose code starts with "GH" adds one group level, in section order. Codes
        // shorter than two characters would make substring throw here.
        for (int i = 0; i < getSectionCount(); i++) {
            if (context.cancelled) {
                return;
            }

            ReportSection section = getSection(i);

            if (section.getCode().substring(0, 2).equals("GH")) {
                if (context.cancelled) {
                    return;
                }

                GroupSorter sorter = new GroupSorter(this, section.getCode());
                groupList.addElement(sorter);
            }
        }

        // Each sort spec is a pair of column index as text and order. Sort keys come first, always
        // ascending. DA border fields follow in their own order, skipping any column already
        // listed. Example: sortKeys [A] at column 2, borders [A, B] at columns 2 and 3 give
        // {"2","ASC"} then {"3", B's order}.
        Vector sortSpecs = new Vector();
        Vector usedColumns = new Vector();

        for (int i = 0; i < sortKeys.size(); i++) {
            int column = getColumnIndex(context, (String) sortKeys.elementAt(i));
            usedColumns.addElement(new Integer(column));

            String order = "ASC";
            String[] spec = new String[2];
            spec[0] = column + "";
            spec[1] = order;
            sortSpecs.addElement(spec);
        }

        for (int i = 0; i < getSection("DA").getBorders().size(); i++) {
            GroupField field = (GroupField) getSection("DA").getBorders().elementAt(i);
            int column = getColumnIndex(context, field.getFieldName());

            if (!usedColumns.contains(new Integer(column))) {
                String order = field.getOrder();
                String[] spec = new String[2];
                spec[0] = column + "";
                spec[1] = order;
                sortSpecs.addElement(spec);
                usedColumns.addElement(new Integer(column));
            }
        }

        // Any failure from here on is logged with its message only, and rows keeps whatever was
        // added before it.
        try {
            DataConnector connector = new DataConnector();
            String[][] data = connector.getFilteredDatumPrimary(getKey(), context, query, sortSpecs);

            // The opening BND is added only when there are sort keys. Without them the list has no
            // markers, and drawAtPrint finds no binding for a non-empty bindValues.
            if (sortKeys.size() > 0) {
                Vector marker = new Vector();
                marker.addElement("BND");
                rows.addElement(marker);
            }

            // The opening headers GH1..GHn come before the first data row. Cancellation here
            // returns with a partial list.
            for (int i = 0; i < groupList.size(); i++) {
                if (context.cancelled) {
                    return;
                }

                Vector header = new Vector();
                header.addElement("GH" + (i + 1));
                rows.addElement(header);
            }

            // pageRow counts rows in the current block, including the row just read, which is
            // counted before the change checks. rowCount counts against maxRows. Both drop to 1 at
            // a binding or group change when pageRows is above zero.
            int pageRow = 0;
            int rowCount = 0;
            // The same emptyRow instance is appended for every padding row. It holds only the tag
            // unless data arrives to size it.
            Vector emptyRow = new Vector();
            emptyRow.addElement("DA");

            if ((data != null) && (data.length >= 1)) {
                // The width of the first row is used for every row of the result.
                columnCount = data[0].length;

                for (int i = 0; i < columnCount; i++) {
                    emptyRow.addElement("");
                }

                for (int r = 0; r < data.length; r++) {
                    if (context.cancelled) {
                        return;
                    }

                    rowCount++;
                    pageRow++;

                    // values is 1-based: slot 0 stays null, so values[c + 1] lines up with element
                    // c + 1 of a DA row and with the indexes from getColumnIndex.
                    String[] values = new String[columnCount + 1];

                    for (int c = 0; c < columnCount; c++) {
                        values[c + 1] = StringUtil.getString(data[r][c]);
                    }

                    int changedGroup = -1;
                    boolean bindingChanged = false;

                    // Tag-only rows have size 1, so comparisons run only when the previous entry
                    // is a DA row. The first data row after BND or a header is never compared.
                    if (rows.size() > 0) {
                        Vector last = (Vector) rows.lastElement();

                        if (last.size() == (columnCount + 1)) {
                            int k = 0;

                            // Sort keys are checked in order. Equal keys move on, and the first
                            // unequal key closes the current binding and opens a new one.
                            while (k < sortKeys.size()) {
                                String key = (String) sortKeys.elementAt(k);

                                if (values[getColumnIndex(context, key)].equals(
                                        (String) last.elementAt(getColumnIndex(context, key)))) {
                                    k++;
                                    continue;
                                }

                                // When pageRows is set, the old binding is padded with empty
                                // DA rows before its footers. Without padToPage it is padded up to
                                // pageRows rows. With padToPage it is padded to the next
                                // multiple: for example, pageRows 5 and pageRow 8 give
                                // (8-1)/5 rounded up = 2, so fillTo is 10 and rows 8 to 10 are
                                // filled.
                                if (pageRows > 0) {
                                    int fillTo = pageRows;

                                    if (isPadToPage()) {
                                        if ((pageRow - 1) == fillTo) {
                                            fillTo = 0;
                                        } else {
                                            fillTo = pageRows
                                                * ((int) Math.ceil((double) (pageRow - 1) / pageRows));
                                        }
                                    }

                                    for (int p = pageRow; p <= fillTo; p++) {
                                        rows.addElement(emptyRow);
                                    }

                                    pageRow = 1;
                                    rowCount = 1;
                                }

                                // A binding change closes all levels innermost first (GFn..GF1),
                                // adds a BND marker, then reopens GH1..GHn, so every binding has
                                // the full set of headers and footers.
                                for (int g = groupList.size(); g > 0; g--) {
                                    Vector footer = new Vector();
                                    footer.addElement("GF" + g);
                                    rows.addElement(footer);
                                }

                                Vector marker = new Vector();
                                marker.addElement("BND");
                                rows.addElement(marker);

                                for (int g = 0; g < groupList.size(); g++) {
                                    Vector header = new Vector();
                                    header.addElement("GH" + (g + 1));
                                    rows.addElement(header);
                                }

                                bindingChanged = true;

                                // Leaves the key loop. bindingChanged then skips the group check,
                                // because every level has already been closed and reopened.
                                break;
                            }

                            // With the binding unchanged, looks for the outermost group level
                            // whose sort fields differ from the previous DA row. changedGroup is
                            // 0-based and stays -1 when nothing changed. Null values compare as
                            // empty text.
                            if (!bindingChanged) {
                                for (int g = 0; g < groupList.size(); g++) {
                                    GroupSorter sorter = (GroupSorter) groupList.elementAt(g);

                                    for (int f = 0; f < sorter.getSortCount(); f++) {
                                        String column = ((GroupField) sorter.getSortList().elementAt(f)).getFieldName();
                                        String value = values[getColumnIndex(context, column)];

                                        if (value == null) {
                                            value = "";
                                        }

                                        if (!value.equals((String) last.elementAt(getColumnIndex(context, column)))) {
                                            changedGroup = g;

                                            break;
                                        }
                                    }

                                    if (changedGroup != -1) {
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (changedGroup != -1) {
                        // Same padding rule as at a binding change; pageRow already counts the
                        // current row here too, hence pageRow - 1.
                        if (pageRows > 0) {
                            int fillTo = pageRows;

                            if (isPadToPage()) {
                                if (pageRow == (fillTo + 1)) {
                                    fillTo = 0;
                                } else {
                                    fillTo = pageRows * ((int) Math.ceil((double) (pageRow - 1) / pageRows));
                                }
                            }

                            for (int p = pageRow; p <= fillTo; p++) {
                                rows.addElement(emptyRow);
                            }

                            pageRow = 1;
                            rowCount = 1;
                        }

                        // Closes the levels from the innermost down to the changed one and reopens
                        // them in the other direction. Example: n = 3 and changedGroup 1 give GF3,
                        // GF2, then GH2, GH3, while level 1 stays open.
                        for (int g = groupList.size(); g > changedGroup; g--) {
                            Vector footer = new Vector();
                            footer.addElement("GF" + g);
                            rows.addElement(footer);
                        }

                        for (int g = changedGroup; g < groupList.size(); g++) {
                            Vector header = new Vector();
                            header.addElement("GH" + (g + 1));
                            rows.addElement(header);
                        }
                    } else if ((groupList.size() <= 0) && (sortKeys.size() <= 0)) {
                        if ((maxRows > 0) && (rowCount > maxRows)) {
                            pageRow--;

                            break;
                        }
                    } else if ((maxRows > 0) && (rowCount > maxRows)) {
                        pageRow = maxRows;

                        continue;
                    }

                    // A DA row is the tag followed by the row's values, with null values stored as
                    // empty text.
                    Vector row = new Vector();
                    row.addElement("DA");

                    for (int c = 0; c < columnCount; c++) {
                        String value = values[c + 1];

                        if (value == null) {
                            value = "";
                        }

                        row.addElement(value);
                    }

                    rows.addElement(row);
                }

                // Final padding, after the last row. pageRow here counts only rows already added,
                // so the loop stops before fillTo. Example: pageRows 5, pageRow 3 without
                // padToPage adds 2 rows. With padToPage, pageRow 7 gives ceil(7/5) = 2, fillTo 10
                // and 3 rows. pageRow equal to pageRows adds none.
                if (pageRows > 0) {
                    int fillTo = pageRows;

                    if (isPadToPage()) {
                        if (pageRow == fillTo) {
                            fillTo = 0;
                        } else {
                            fillTo = pageRows * ((int) Math.ceil((double) pageRow / pageRows));
                        }
                    }

                    for (int p = pageRow; p < fillTo; p++) {
                        rows.addElement(emptyRow);
                    }
                }

                // Closing footers GFn..GF1 after the last data row, once for the whole list.
                for (int g = groupList.size(); g > 0; g--) {
                    Vector footer = new Vector();
                    footer.addElement("GF" + g);
                    rows.addElement(footer);
                }

                return;
            }

            // No data: after the opening BND and headers, a block of pageRows tag-only DA rows
            // keeps a padded layout's height, then every level is closed.
            if (pageRows > 0) {
                for (int p = 0; p < pageRows; p++) {
                    rows.addElement(emptyRow);
                }
            }

            for (int g = groupList.size(); g > 0; g--) {
                Vector footer = new Vector();
                footer.addElement("GF" + g);
                rows.addElement(footer);
            }
        } catch (Exception e) {
            ReportLogger.error("SubDataComponent: " + e.getMessage());
        }
    }

    private void resetState(ReportContext context) {
        // Clears the paging position, the overflow state and autofont so the next drawPage starts
        // from the first row as a fresh call.
        setChanged(false);
        rowIndex = 0;
        columnIndex = 0;
        overflowed = false;

        fitFontSize = true;

        autofont = false;

        for (int i = 0; i < getSectionCount(); i++) {
            if (context.cancelled) {
                return;
            }

            ReportSection section = getSection(i);

            for (int j = 0; j < section.getElementCount(); j++) {
                if (context.cancelled) {
                    return;
                }

                ReportComponent component = section.getElement(j);

                // Every ReportBand child of each section and group band is reset to unselected and
                // shown. Without this, a band selected during a previous draw would stop the page
                // again at the same place. Cancellation returns at once and leaves the rest
                // unreset.
                if (component instanceof ReportBand) {
                    component.setSelected(false);
                    component.setShown(true);
                }
            }

            for (int j = 0; j < section.getGroupCount(); j++) {
                if (context.cancelled) {
                    return;
                }

                BandSection band = section.getGroup(j);

                for (int k = 0; k < band.getElementCount(); k++) {
                    if (context.cancelled) {
                        return;
                    }

                    ReportComponent component = band.getElement(k);

                    if (component instanceof ReportBand) {
                        component.setSelected(false);
                        component.setShown(true);
                    }
                }
            }
        }
    }

    private String fallbackValue(String s) {
        return "";
    }

    @Override
    public final int getCurrentY() {
        // In a multi-column layout the region ends at the lower of the current column and the
        // tallest column filled before it.
        if ((getColumns() > 1) && (maxY > currentY)) {
            return maxY;
        } else {
            return currentY;
        }
    }

    @Override
    public final void setCurrentY(int y) {
        // Both positions are reset, so a later getCurrentY returns exactly y until drawing moves
        // them again.
        currentY = y;
        maxY = y;
    }

    @Override
    public final int getPageBottom() {
        return bottomLimit;
    }

    @Override
    public final int getPageTop() {
        return areaTop;
    }

    @Override
    public final int getOffsetLeft() {
        return offsetX;
    }

    /** The rows bound to the master row's values (all rows when there is no binding). */
    @Override
    protected final Vector drawnRows() {
        return rowSnapshot;
    }

    /**
     * Draws this region for one page and returns how far the content runs past the area height (0
     * when it fits). Paging state in rowIndex, overflowed and the section subIndexes lets the
     * next call resume where this one stopped. When chained is set, the height limit comes from
     * the page instead of from the area.
     */
    public final int drawPage(ReportContext context, Graphics2D graphics, int top, boolean print, Vector bindValues,
            double scale, int leftOffset, int startY, boolean chained, int pageLimit) {
        // changed is set again below only when every row has been drawn and the region does not
        // repeat on each page, or by the early return for an empty fixed layout.
        setChanged(false);

        // When autofont is set by a previous chained call, the row list and rowIndex are kept so
        // drawing resumes mid-list.
        if (!autofont) {
            drawAtPrint(context, bindValues, false);
        }

        // footerHeight is the total height of the visible landscape group footers. It is kept as
        // space below the rows, so those footers still fit on a page that ends mid-group.
        footerHeight = measureGroups(context);

        // Saved because footerHeight is changed for landscape footers inside the loop and reset
        // from this value on every row.
        int maxGroupHeight = footerHeight;
        currentY = startY;
        maxY = currentY;
        contentTop = top + getTopOffset();

        if (!chained) {
            autosizeLimit = getItemHeight();
        } else {
            // For a chained draw the limit is the page limit less the distance from the parent's top
            // on the page (below the margin and page header) to this region, less the fixed page header height.
            autosizeLimit = pageLimit - (contentTop - ((DataComponent) getParent()).getPageTop());

            // The page header's height is taken off when Evaluator.pageHeaderFixed is set.
            if (Evaluator.pageHeaderFixed) {
                ReportSection pageHeader = context.getRenderer().getSection(0);

                autosizeLimit -= pageHeader.getExtraHeight();
            }

            ReportSection pageSection = context.getRenderer().getSection(1);

            // When renderer section 1 is suppressed, the band selected by its subIndex is used:
            // subIndex 1 is the section itself and k above 1 is group band k - 2. If
            // countCrossTabs reports more than 1, the limit is taken from the top of that band's
            // first element. Example: pageLimit 1000, firstTop 40, contentTop 300 give 740.
            if ((pageSection != null) && pageSection.isSuppressed()) {
                int pageSubIndex = pageSection.getSubIndex();
                int crossTabs;

                if (pageSubIndex > 1) {
                    crossTabs = pageSection.getGroup(pageSubIndex - 2).countCrossTabs();
                } else {
                    crossTabs = pageSection.countCrossTabs();
                }

                if (crossTabs > 1) {
                    int firstTop;

                    if (pageSubIndex > 1) {
                        firstTop = pageSection.getGroup(pageSubIndex - 2).findNthElement(0).getTopOffset();
                    } else {
                        firstTop = pageSection.findNthElement(0).getTopOffset();
                    }

                    autosizeLimit = pageLimit + firstTop - contentTop;
                }
            }
        }

        // Snapshot of the limit before any footer space is subtracted. It is used as the bound for
        // drawing footers.
        bottomLimit = autosizeLimit;

        areaTop = contentTop;
        // The first column starts at the region's left plus the caller's offset. savedOffsetX
        // keeps it for horizontal flow.
        offsetX = getLeft() + leftOffset;
        columnIndex = 0;

        savedOffsetX = offsetX;

        // A fixed layout whose snapshot holds exactly two rows per group level, or no rows when
        // there are no groups, has no data to draw. The flags are set as at the end of the method,
        // and the height below the item is returned without the zero floor used there. Example:
        // two levels and GH1, GH2, GF2, GF1.
        if (isFixedLayout() && (rowSnapshot.size() == (groupList.size() * 2))) {
            if (!isRepeatOnPage()) {
                setChanged(true);
                autofont = false;
            } else if (!chained) {
                autofont = false;
            } else {
                autofont = true;
            }

            if ((getColumns() > 1) && (maxY > currentY)) {
                return maxY - getItemHeight();
            } else {
                return currentY - getItemHeight();
            }
        }

        // With an empty snapshot, drawHeaderRows(1) draws no group headers. It draws DH only when
        // there are no group levels, since only then is 1 equal to n + 1.
        if (rowSnapshot.size() == 0) {
            drawHeaderRows(context, graphics, 1, print, scale);
        }

        // startRow records where this page began, and dataRowCount counts DA rows drawn on it.
        // Drawing group footers steps the count back around the call.
        startRow = rowIndex;
        dataRowCount = 0;
        daStarted = false;
        daWritten = false;

        int columnBottom = 0;
        pendingCells = new Hashtable();

        // Height available to HTML items drawn through generateHtmlDext5: the item height less DH
        // and every landscape group header and footer. The third character of each sorter's column
        // name is used as its level.
        int htmlHeight = getItemHeight() - getSection("DH").getExtraHeight();

        for (int i = 0; i < groupList.size(); i++) {
            String groupLevel = ((GroupSorter) groupList.elementAt(i)).getColumnName().substring(2, 3);

            ReportSection groupHeader = getSection("GH" + groupLevel);

            if (groupHeader.isLandscape()) {
                htmlHeight -= groupHeader.getExtraHeight();
            }

            ReportSection groupFooter = getSection("GF" + groupLevel);

            if (groupFooter.isLandscape()) {
                htmlHeight -= groupFooter.getExtraHeight();
            }
        }

        // Main loop over the tagged rows. Each pass draws one section, or moves to the next
        // column, or stops the page with break. rowIndex advances only when a section has
        // finished all its sub-bands.
        while (rowIndex < rowSnapshot.size()) {
            // Element 0 of every row is its tag, which is also the code of the section that draws
            // it.
            String code = (String) ((Vector) rowSnapshot.elementAt(rowIndex)).elementAt(0);

            // The first DA row reached marks the start of data for the bands, unless a band has
            // already reported printed data on this page.
            if (!daStarted && !daWritten && code.equals("DA")) {
                daStarted = true;
            }

            // Data rows and other sections default to level n + 1. A group header or footer whose
            // code matches a sorter's column name gets that sorter's 1-based level.
            int level = groupList.size() + 1;

            // A clone is evaluated so the stored section is not changed by the evaluation itself.
            // Only a positive evaluated height is written back, further down.
            ReportSection section = (ReportSection) getSection(code).clone();

            // The limit is recomputed on every row because footerHeight is taken off it below and has to
            // start from the full value again.
            if (!chained) {
                autosizeLimit = getItemHeight();
            } else {
                autosizeLimit = pageLimit - (contentTop - ((DataComponent) getParent()).getPageTop());

                if (Evaluator.pageHeaderFixed) {
                    ReportSection pageHeader = context.getRenderer().getSection(0);

                    autosizeLimit -= pageHeader.getExtraHeight();
                }

                ReportSection pageSection = context.getRenderer().getSection(1);

                if ((pageSection != null) && pageSection.isSuppressed()) {
                    int pageSubIndex = pageSection.getSubIndex();
                    int crossTabs;

                    if (pageSubIndex > 1) {
                        crossTabs = pageSection.getGroup(pageSubIndex - 2).countCrossTabs();
                    } else {
                        crossTabs = pageSection.countCrossTabs();
                    }

                    if (crossTabs > 1) {
                        int firstTop;

                        if (pageSubIndex > 1) {
                            firstTop = pageSection.getGroup(pageSubIndex - 2).findNthElement(0).getTopOffset();
                        } else {
                            firstTop = pageSection.findNthElement(0).getTopOffset();
                        }

                        autosizeLimit = pageLimit + firstTop - contentTop;
                    }
                }
            }

            footerHeight = maxGroupHeight;

            int areaLimit;

            // A landscape group footer is drawn inside the reserved space, so the space its own
            // level and the levels inside it would take is given back. For example, with groupHeights =
            // {10, 20} and GF1, footerHeight drops by 30.
            if (section.isLandscape() && (section.getCode().length() > 2) && section.getCode().substring(0, 2).equals("GF")) {
                areaLimit = getItemHeight();

                for (int k = new Integer(section.getCode().substring(2)).intValue() - 1; k < groupHeights.length; k++) {
                    footerHeight -= groupHeights[k];
                }

                if (footerHeight < 0) {
                    footerHeight = 0;
                }
            } else {
                areaLimit = getItemHeight() - footerHeight;
                autosizeLimit -= footerHeight;
            }

            // subIndex is read once here. The section's group bands are indexed as subIndex - 2
            // for the rest of this pass.
            int subIndex = section.getSubIndex();

            // On a group header, the row after it is kept as candidateRow and the group is marked
            // open. At the end of the list the failed lookup gives an empty vector instead.
            if (section.getCode().substring(0, 2).equals("GH")) {
                Vector next;

                try {
                    next = (Vector) rowSnapshot.elementAt(rowIndex + 1);
                } catch (Exception e) {
                    next = new Vector();
                }

                groupOpen = true;
                candidateRow = (Vector) next.clone();
            }

            for (int k = 0; k < groupList.size(); k++) {
                if (code.equals(((GroupSorter) groupList.elementAt(k)).getColumnName())) {
                    level = k + 1;
                }
            }

            int originalHeight = section.getExtraHeight();
            // Evaluation may change the section's extra height. A positive result replaces the
            // clone with the stored section carrying that height, so later draws of this code use
            // it.
            ExpressionEvaluator.evaluateSection(context, this, section);

            if (section.getExtraHeight() > 0) {
                int height = section.getExtraHeight();

                section = getSection(code);
                section.setExtraHeight(height);
            } else {
                if ((section.getExtraHeight() == 0) && (originalHeight == 0) && (section.getItemCount() < 1)
                        && (section.getElementCount() < 1) && (code.length() > 2) && code.substring(0, 2).equals("DA")) {
                    if ((code.length() > 2) && code.substring(0, 2).equals("GF") && (rowIndex < (rowSnapshot.size() - 1))) {
                        ReportSection groupHeader = getSection("GH" + code.substring(2, 3));

                        if (groupHeader.isBlank() && (context.exportType != 6) && (context.exportType != 5)
                                && (context.exportType != 8) && (context.exportType != 27)) {
                            if (Integer.parseInt(code.substring(2, 3)) == 1) {
                                if ((groupHeader.getSubIndex() - 1) < groupHeader.getGroupCount()) {
                                    groupHeader.setSubIndex(groupHeader.getSubIndex() + 1);
                                } else {
                                    groupHeader.setSubIndex(1);
                                    rowIndex++;
                                }

                                if ((currentY + footerHeight) <= bottomLimit) {
                                    drawGroupFooters(context, graphics, print, scale, code);
                                }

                                break;
                            }

                            String nextCode = (String) ((Vector) rowSnapshot.elementAt(rowIndex + 1)).elementAt(0);

                            if ((nextCode.length() <= 2) || !nextCode.substring(0, 2).equals("GF")) {
                                if ((groupHeader.getSubIndex() - 1) < groupHeader.getGroupCount()) {
                                    groupHeader.setSubIndex(groupHeader.getSubIndex() + 1);
                                } else {
                                    groupHeader.setSubIndex(1);
                                    rowIndex++;
                                }

                                if ((currentY + footerHeight) <= bottomLimit) {
                                    drawGroupFooters(context, graphics, print, scale, code);
                                }

                                break;
                            }
                        }
                    }

                    rowIndex++;

                    if (level == groupList.size()) {
                        ReportSection dataHeader = getSection("DH");

                        if ((currentY + dataHeader.getExtraHeight()) > autosizeLimit) {
                            if (!columnBreak && hasNextColumn(offsetX, leftOffset)) {
                                // Moves to the next column: offsetX shifts one column width, the
                                // current bottom is kept in maxY, and y restarts at startY. The
                                // other column moves in this loop restart at 0.
                                offsetX += getItemWidth() / getColumns();
                                maxY = currentY;
                                currentY = startY;

                                continue;
                            }

                            break;
                        }

                        if (dataHeader.getSubIndex() == 1) {
                            drawHeaderRows(context, graphics, -1, print, scale);
                        }
                    }

                    continue;
                }

                // A section that had height but evaluates to zero is skipped without drawing. If
                // it sits at the innermost group level, the data header follows when it fits.
                // Otherwise the layout moves to the next column or ends the page.
                if (originalHeight > 0) {
                    rowIndex++;

                    if (level == groupList.size()) {
                        ReportSection dataHeader = getSection("DH");

                        if ((currentY + dataHeader.getExtraHeight()) > autosizeLimit) {
                            if (!columnBreak && hasNextColumn(offsetX, leftOffset)) {
                                offsetX += getItemWidth() / getColumns();
                                maxY = currentY;
                                currentY = startY;

                                continue;
                            }

                            break;
                        }

                        if (dataHeader.getSubIndex() == 1) {
                            drawHeaderRows(context, graphics, -1, print, scale);
                        }
                    }

                    continue;
                }
            }

            // Counts only DA rows. It is stepped back and forth around drawGroupFooters when the
            // page ends on a row that does not fit.
            if (code.equals("DA")) {
                dataRowCount++;
            }

            // At the top of a column, or on the very first row, the headers of the enclosing
            // levels are drawn first. Example: two levels and a DA row (level 3) redraw the
            // landscape GH1 and GH2, then DH. The page ends if the section or DH no longer fits.
            if ((currentY == 0) || ((rowIndex == 0) && (section.getSubIndex() == 1))) {
                if (((currentY + section.getExtraHeight()) > autosizeLimit)
                        || (code.equals("DA") && ((currentY + getSection("DH").getExtraHeight()) > autosizeLimit))) {
                    break;
                }

                drawHeaderRows(context, graphics, level, print, scale);
            }

            // original keeps the design heights before autosize growth. The section and its items
            // are reset from it after drawing, so each row starts from the same sizes.
            ReportSection original = (ReportSection) section.clone();

            int sectionHeight = section.getExtraHeight();
            int expand = 0;

            // On a fresh row, autosize column items take the current row's value and are evaluated
            // before being measured. HTML items are flagged to load so they render again with the
            // new value.
            if (!overflowed) {
                int count;

                if (subIndex > 1) {
                    count = section.getGroup(subIndex - 2).getItemCount();
                } else {
                    count = section.getItemCount();
                }

                for (int k = 0; k < count; k++) {
                    ReportItem item;

                    if (subIndex > 1) {
                        item = section.getGroup(subIndex - 2).getItem(k);
                    } else {
                        item = section.getItem(k);
                    }

                    if (item.getAutosize() && (item.getType().equals("COLUMN") || item.getType().equals("USERCOLUMN")
                            || item.getType().equals("IMAGECOLUMN"))) {
                        if (item.getHtmlCodeProc()) {
                            item.setLoad(true);
                        }

                        item.setValue(getValue(context, item.getColumnName()));
                        ExpressionEvaluator.evaluateItem(context, this, item, section.getCode());
                    }
                }
            }

            // fitFontSize follows the previous pass's overflow. overflowed is then cleared so the
            // measuring below can raise it again.
            if (overflowed) {
                fitFontSize = false;
            } else {
                fitFontSize = true;
            }

            overflowed = false;

            int itemBottom = 0;
            boolean hasAutosize = false;
            int count;

            if (subIndex > 1) {
                count = section.getGroup(subIndex - 2).getItemCount();
            } else {
                count = section.getItemCount();
            }

            // itemBottom tracks the lowest item edge in the band. expand is the largest growth
            // asked for by any visible autosize item, cut to the space left with overflowed set.
            // Example: currentY 100, sectionHeight 30, limit 150 and growth 40 give expand 20.
            // Each such item grows by expand as it stands at that point.
            for (int k = 0; k < count; k++) {
                ReportItem item;

                if (subIndex > 1) {
                    item = section.getGroup(subIndex - 2).getItem(k);
                } else {
                    item = section.getItem(k);
                }

                itemBottom = Math.max(item.getStartYPos() + item.getHeight(), itemBottom);

                if (item.getAutosize() && item.getVisible()) {
                    // A loaded HTML item is rendered once and then unflagged. Type 2 uses
                    // generateHtmlDext5 with htmlHeight. Others use HtmlCellRenderer at the item's
                    // scaled column x, which returns the HTML lines, the table and the background
                    // color in positions 0 to 2.
                    if (item.getLoad() && item.getHtmlCodeProc()) {
                        item.setLoad(false);

                        if (item.getHtmlCodeProcType() == 2) {
                            item.generateHtmlDext5(htmlHeight);
                        } else {
                            HtmlCellRenderer renderer = new HtmlCellRenderer();
                            int topLine = item.getLineThickness("T");
                            int bottomLine = item.getLineThickness("B");
                            int leftLine = item.getLineThickness("L");
                            int rightLine = item.getLineThickness("R");

                            Vector rendered = renderer.render(graphics, item.getValue(),
                                    (item.getStartPoint().x + offsetX) / scale, currentY, item.getWidth(),
                                    item.getHeight(), topLine, bottomLine, leftLine, rightLine,
                                    item.getTopMargin(), item.getBottomMargin(), item.getLeftMargin(),
                                    item.getRightMargin(), item.getFontName(), item.getFontStyle(), item.getFontSize(),
                                    scale);

                            item.setValueHtml((Vector) rendered.elementAt(0));
                            item.setValueTable((Vector) rendered.elementAt(1));
                            item.setBodybgcolor((Color) rendered.elementAt(2));
                        }
                    }

                    hasAutosize = true;

                    int expandspace = item.getExpandspace(graphics);

                    if (expandspace > expand) {
                        expand = expandspace;

                        if ((currentY + sectionHeight + expand) > autosizeLimit) {
                            expand = autosizeLimit - currentY - sectionHeight;
                            overflowed = true;
                        }
                    }

                    item.setHeight(item.getHeight() + expand);
                }
            }

            if (hasAutosize) {
                if ((itemBottom + expand + currentY) > areaLimit) {
                }

                // With autosize items, the section's height becomes the lowest item edge plus the
                // expansion.
                section.setExtraHeight(itemBottom + expand);
            }

            // A section whose single element is a ReportBand that is single-row, has
            // getBackground2 set and has autosize rules, and which starts above the limit but runs
            // past it, is drawn anyway and left to the band instead of ending the page.
            boolean splittable = false;

            try {
                if (subIndex > 1) {
                    if (section.getGroup(subIndex - 2).getElementCount() == 1) {
                        ReportBand band = (ReportBand) section.getGroup(subIndex - 2).getElement(0);

                        if (band.isSingleRow() && band.getBackground2() && (band.getAutosizeRules().size() > 0)
                                && ((currentY + section.getExtraHeight()) > autosizeLimit) && (currentY < autosizeLimit)) {
                            splittable = true;
                        }
                    }
                } else if (section.getElementCount() == 1) {
                    ReportBand band = (ReportBand) section.getElement(0);

                    if (band.isSingleRow() && band.getBackground2() && (band.getAutosizeRules().size() > 0)
                            && ((currentY + section.getExtraHeight()) > autosizeLimit) && (currentY < autosizeLimit)) {
                        splittable = true;
                    }
                }
            } catch (Exception e) {
                // the only element is not a band, so the section cannot be split
            }

            // The row does not fit. Stored heights are restored from the clone, then the layout
            // moves to the next column or closes the page with footers. rowIndex and dataRowCount
            // are stepped back around drawGroupFooters so the footers are evaluated against the
            // row before this one.
            if ((((currentY + section.getExtraHeight()) > autosizeLimit) && !splittable) || (expand < 0)) {
                // A negative expand means the section already started past the limit. The clone's
                // heights are written back before the page ends.
                if (expand < 0) {
                    section.setExtraHeight(original.getExtraHeight());

                    int originalCount;

                    if (subIndex > 1) {
                        originalCount = original.getGroup(subIndex - 2).getItemCount();
                    } else {
                        originalCount = original.getItemCount();
                    }

                    for (int k = 0; k < originalCount; k++) {
                        ReportItem item;

                        if (subIndex > 1) {
                            item = original.getGroup(subIndex - 2).getItem(k);
                        } else {
                            item = original.getItem(k);
                        }

                        if (subIndex > 1) {
                            section.getGroup(subIndex - 2).getItem(k).setHeight(item.getHeight());
                        } else {
                            section.getItem(k).setHeight(item.getHeight());
                        }
                    }
                }

                if (!splittable) {
                    if (!columnBreak && hasNextColumn(offsetX, leftOffset)) {
                        offsetX += getItemWidth() / getColumns();
                        maxY = currentY;
                        currentY = 0;

                        continue;
                    }

                    if ((currentY + footerHeight) <= bottomLimit) {
                        rowIndex--;
                        dataRowCount--;
                        drawGroupFooters(context, graphics, print, scale, code);
                        rowIndex++;
                        dataRowCount++;
                    }

                    break;
                }
            }

            // Items are drawn when printing, when continuing an overflowed row, or for group
            // headers. Otherwise only child components are drawn for the row.
            if (print || overflowed || ((section.getCode().length() > 2) && section.getCode().substring(0, 2).equals("GH"))) {
                Vector drawnItems = new Vector();

                if (subIndex > 1) {
                    count = section.getGroup(subIndex - 2).getItemCount();
                } else {
                    count = section.getItemCount();
                }

                for (int k = 0; k < count; k++) {
                    ReportItem item;

                    if (subIndex > 1) {
                        item = section.getGroup(subIndex - 2).getItem(k);
                    } else {
                        item = section.getItem(k);
                    }

                    // On a fresh row, non-autosize items are refreshed in place: COLUMN items read
                    // the current value, and a failed read is logged and replaced by
                    // fallbackValue. COMMONTEXT, COMMONIMAGE and ARGUMENT items are evaluated on a
                    // clone at draw time instead.
                    if (fitFontSize && !item.getAutosize()) {
                        if (item.getType().equals("COLUMN")) {
                            try {
                                item.setValue(getValue(context, item.getColumnName()));
                            } catch (Exception e) {
                                ReportLogger.error("SubDataComponent: " + e.getMessage());
                                item.setValue(fallbackValue(item.getColumnName()));
                            }
                        }

                        if (!item.getType().equals("COMMONTEXT") && !item.getType().equals("COMMONIMAGE")
                                && !item.getType().equals("ARGUMENT")) {
                            ExpressionEvaluator.evaluateItem(context, this, item, section.getCode());
                        }
                    }

                    drawnItems.addElement(item);
                }

                // When printing a DA row, each column listed in section.getPoints() is matched to
                // the item with that column name. COLUMN and USERCOLUMN items are then passed to
                // ReportBand.suppressRepeatedValue.
                if (code.equals("DA") && (section.getItemCount() > 0) && print) {
                    Vector summaryColumns = section.getPoints();

                    for (int k = 0; k < summaryColumns.size(); k++) {
                        ReportItem item = (ReportItem) drawnItems.elementAt(0);
                        int itemCount;

                        if (subIndex > 1) {
                            itemCount = section.getGroup(subIndex - 2).getItemCount();
                        } else {
                            itemCount = section.getItemCount();
                        }

                        for (int m = 0; m < itemCount; m++) {
                            if (subIndex > 1) {
                                item = section.getGroup(subIndex - 2).getItem(m);
                            } else {
                                item = section.getItem(m);
                            }

                            if (item.getColumnName().equals((String) summaryColumns.elementAt(k))) {
                                break;
                            }
                        }

                        if (item.getType().equals("COLUMN") || item.getType().equals("USERCOLUMN")) {
                            ReportBand.suppressRepeatedValue(item, this);
                        }
                    }
                }

                if (subIndex > 1) {
                    count = section.getGroup(subIndex - 2).getItemCount();
                } else {
                    count = section.getItemCount();
                }

                for (int k = 0; k < count; k++) {
                    ReportItem item;

                    if (subIndex > 1) {
                        item = section.getGroup(subIndex - 2).getItem(k);
                    } else {
                        item = section.getItem(k);
                    }

                    // Autosize items draw through drawAtPrintChained at the column's x and the
                    // absolute y, and the print flag decides whether they print.
                    if (item.getAutosize()) {
                        if (print) {
                            item.drawAtPrintChained(graphics, offsetX, contentTop + currentY, true, scale);
                        } else {
                            item.drawAtPrintChained(graphics, offsetX, contentTop + currentY, false, scale);
                        }
                    } else if (print) {
                        // Shared item types, text style runs, autofont and autofit each work on a
                        // clone made at most once, so the stored item keeps its own value and font
                        // size for the next row.
                        boolean cloned = false;

                        if (item.getType().equals("COMMONTEXT") || item.getType().equals("COMMONIMAGE")
                                || item.getType().equals("ARGUMENT")) {
                            cloned = true;
                            item = (ReportItem) item.clone();

                            ExpressionEvaluator.evaluateItem(context, this, item, section.getCode());
                        }

                        if ((item.getTextStyleExprInfo() != null) && (item.getTextStyleExprInfo().runCount() > 0)) {
                            if (!cloned) {
                                cloned = true;
                                item = (ReportItem) item.clone();
                            }

                            item.addTextStyle(this);
                        }

                        boolean isAutoFit = item.getIsAutoFit();

                        if ((item.getAutofont() > 0) && !isAutoFit) {
                            if (!cloned) {
                                cloned = true;
                                item = (ReportItem) item.clone();
                            }

                            item.setFontSize(item.getAdjustFontSize(graphics, item.getAutofont()));
                        }

                        // Autofit search: each failed try narrows textWidth by 1 from 100. At
                        // minTextWidth it resets to 100 and lowers the font size by 1. Example:
                        // minTextWidth 90 tries widths 99 down to 90, then the next font size.
                        if (isAutoFit) {
                            int fontSize = item.getFontSize();

                            item.getTextWidth();

                            if (!cloned) {
                                cloned = true;
                                item = (ReportItem) item.clone();
                            }

                            item.setTextSpace(0);
                            int minTextWidth = item.getMinTextWidth();

                            int textWidth = 100;
                            boolean fits = false;

                            while (!fits) {
                                fits = item.getAutofit(graphics, item.getWidth(), item.getHeight(), fontSize, true);

                                if (!fits) {
                                    if (textWidth <= minTextWidth) {
                                        textWidth = 100;
                                        item.setTextWidth(textWidth);
                                        fontSize--;

                                        continue;
                                    }

                                    textWidth--;
                                    item.setTextWidth(textWidth);
                                }
                            }

                            item.setFontSize(fontSize);
                        }

                        item.drawAtPrint(graphics, offsetX, contentTop + currentY, scale);
                    }
                }
            }

            // Child components are drawn with x measured from the region's left, so they follow
            // the current column.
            drawSectionChildren(context, graphics, section, print, scale, offsetX - getLeft(), 0);

            // In horizontal flow a section goes across columns. Only when columnIndex is back to 0
            // does the row move down, under the tallest column drawn.
            if (columnBreak && (section.getExtraHeight() > 0) && isHorizontalFlow()) {
                if (columnIndex == 0) {
                    currentY += section.getExtraHeight();

                    offsetX = savedOffsetX;

                    // When the flow returns to the first column, the row continues below the
                    // tallest column drawn, and the tracker is cleared.
                    currentY = Math.max(currentY, columnBottom);
                    maxY = currentY;
                    columnBottom = 0;
                } else {
                    maxY = currentY + section.getExtraHeight();

                    columnBottom = Math.max(maxY, columnBottom);
                    offsetX = savedOffsetX + (columnIndex * (getItemWidth() / getColumns()));
                }
            } else {
                currentY += section.getExtraHeight();
            }

            // Restores the design heights changed by autosize, so the stored section does not keep
            // this row's growth.
            section.setExtraHeight(original.getExtraHeight());

            int originalCount;

            if (subIndex > 1) {
                originalCount = original.getGroup(subIndex - 2).getItemCount();
            } else {
                originalCount = original.getItemCount();
            }

            for (int k = 0; k < originalCount; k++) {
                ReportItem item;

                if (subIndex > 1) {
                    item = original.getGroup(subIndex - 2).getItem(k);
                } else {
                    item = original.getItem(k);
                }

                if (subIndex > 1) {
                    section.getGroup(subIndex - 2).getItem(k).setHeight(item.getHeight());
                } else {
                    section.getItem(k).setHeight(item.getHeight());
                }
            }

            // If drawing left any child component selected, the page stops here: next column if
            // one is free, otherwise footers when they fit, then break.
            if (!overflowed) {
                boolean selected = false;
                int elementCount;

                if (subIndex > 1) {
                    elementCount = section.getGroup(subIndex - 2).getElementCount();
                } else {
                    elementCount = section.getElementCount();
                }

                for (int k = 0; k < elementCount; k++) {
                    ReportComponent component;

                    if (subIndex > 1) {
                        component = section.getGroup(subIndex - 2).getElement(k);
                    } else {
                        component = section.getElement(k);
                    }

                    if (component.isSelected()) {
                        selected = true;

                        break;
                    }
                }

                if (selected) {
                    if (!columnBreak && hasNextColumn(offsetX, leftOffset)) {
                        offsetX += getItemWidth() / getColumns();
                        maxY = currentY;
                        currentY = 0;

                        continue;
                    }

                    if ((currentY + footerHeight) <= bottomLimit) {
                        drawGroupFooters(context, graphics, print, scale, code);
                    }

                    break;
                }

                // After a section at the innermost group level, the data header is drawn if it
                // fits. Otherwise the layout moves to the next column or ends the page.
                if (level == groupList.size()) {
                    section = getSection("DH");

                    if ((currentY + section.getExtraHeight()) > autosizeLimit) {
                        if (!columnBreak && hasNextColumn(offsetX, leftOffset)) {
                            offsetX += getItemWidth() / getColumns();
                            maxY = currentY;
                            currentY = startY;

                            continue;
                        }

                        break;
                    }

                    if (section.getSubIndex() == 1) {
                        drawHeaderRows(context, graphics, -1, print, scale);
                    }
                }

                // After a group footer, when the matching header reports isBlank and the export
                // type is none of those listed, the header's sub-band counter advances and the
                // enclosing footers are drawn, then the page ends. For level 1 this always
                // happens; deeper levels do so only when the next row is not another footer.
                if ((code.length() > 2) && code.substring(0, 2).equals("GF") && (rowIndex < (rowSnapshot.size() - 1))) {
                    section = getSection("GH" + code.substring(2, 3));

                    if (section.isBlank() && (context.exportType != 6) && (context.exportType != 5)
                            && (context.exportType != 8) && (context.exportType != 27)) {
                        if (Integer.parseInt(code.substring(2, 3)) == 1) {
                            if ((section.getSubIndex() - 1) < section.getGroupCount()) {
                                section.setSubIndex(section.getSubIndex() + 1);
                            } else {
                                section.setSubIndex(1);
                                rowIndex++;
                            }

                            if ((currentY + footerHeight) <= bottomLimit) {
                                drawGroupFooters(context, graphics, print, scale, code);
                            }

                            break;
                        }

                        String nextCode = (String) ((Vector) rowSnapshot.elementAt(rowIndex + 1)).elementAt(0);

                        if ((nextCode.length() <= 2) || !nextCode.substring(0, 2).equals("GF")) {
                            if ((section.getSubIndex() - 1) < section.getGroupCount()) {
                                section.setSubIndex(section.getSubIndex() + 1);
                            } else {
                                section.setSubIndex(1);
                                rowIndex++;
                            }

                            if ((currentY + footerHeight) <= bottomLimit) {
                                drawGroupFooters(context, graphics, print, scale, code);
                            }

                            break;
                        }
                    }
                }

                // Advances through the section's sub-bands before moving to the next row. Example:
                // two group bands give subIndex 1, 2, 3, then back to 1 with rowIndex + 1. An
                // overflowed row advances nothing, so it is drawn again on the next page.
                if (!overflowed) {
                    section = getSection(code);

                    if ((section.getSubIndex() - 1) < section.getGroupCount()) {
                        section.setSubIndex(section.getSubIndex() + 1);
                    } else {
                        section.setSubIndex(1);
                        rowIndex++;
                    }
                }

                // Closing the innermost group footer clears the open group and its candidate row.
                if (section.getCode().substring(0, 2).equals("GF") && (level == groupList.size())) {
                    groupOpen = false;
                    candidateRow = null;
                }

                continue;
            }

            // Reached when the row did not fit: the next column is tried, otherwise footers are
            // drawn when they fit and the page ends with rowIndex on the same row.
            if (!columnBreak && hasNextColumn(offsetX, leftOffset)) {
                offsetX += getItemWidth() / getColumns();
                maxY = currentY;
                currentY = 0;

                continue;
            }

            if ((currentY + footerHeight) <= bottomLimit) {
                drawGroupFooters(context, graphics, print, scale, code);
            }

            break;
        }

        // Cells collected from bands are drawn last at their own absolute positions. Autofit
        // starts from getAutofitFontSize and the cell's current text width, then runs the same
        // narrowing and font-lowering loop as for items.
        if (print && (pendingCells != null) && (pendingCells.size() > 0)) {
            Enumeration cells = pendingCells.elements();

            while (cells.hasMoreElements()) {
                Object cell = cells.nextElement();

                if (cell != null) {
                    CellItem item = (CellItem) cell;
                    boolean isAutoFit = item.getIsAutoFit();

                    if ((item.getAutofont() > 0) && !isAutoFit) {
                        item.setFontSize(item.getAdjustFontSize(graphics, item.getAutofont()));
                    }

                    if (isAutoFit) {
                        int autofitFontSize = item.getAutofitFontSize(graphics, item.getFontSize());

                        item.setFontSize(autofitFontSize);

                        int textWidth = item.getTextWidth();
                        int minTextWidth = item.getMinTextWidth();
                        boolean fits = false;

                        while (!fits) {
                            fits = item.getAutofit(graphics, item.getWidth(), item.getHeight(), autofitFontSize, true);

                            if (!fits) {
                                if (textWidth <= minTextWidth) {
                                    textWidth = 100;
                                    item.setTextWidth(textWidth);
                                    autofitFontSize--;

                                    continue;
                                }

                                textWidth--;
                                item.setTextWidth(textWidth);
                            }
                        }

                        item.setFontSize(autofitFontSize);
                    }

                    item.drawAtPrint(graphics, 0, 0, scale);
                }
            }
        }

        // Finished and not repeating: changed is raised. A chained draw sets autofont so the next
        // call resumes without reselecting rows. Any other draw reselects rows next time.
        if ((rowIndex >= rowSnapshot.size()) && !isRepeatOnPage()) {
            setChanged(true);
            autofont = false;
        } else if (!chained) {
            autofont = false;
        } else {
            autofont = true;
        }

        // Returns how far content runs past the item height, with 0 when it fits. Example: maxY
        // 260 and height 200 return 60.
        if ((getColumns() > 1) && (maxY > currentY)) {
            if (maxY > getItemHeight()) {
                return maxY - getItemHeight();
            } else {
                return 0;
            }
        } else {
            if (currentY > getItemHeight()) {
                return currentY - getItemHeight();
            } else {
                return 0;
            }
        }
    }

    /**
     * Draws the landscape group headers GH1..GH(level - 1) at currentY, then DH when level is -1
     * or n + 1. A header that had height but evaluates to zero is skipped. Non-landscape headers
     * neither draw nor move currentY. Items and child bands are drawn only when printing, with
     * shared item types evaluated on clones. groupRowsDrawn is set even when nothing was drawn.
     */
    private void drawHeaderRows(ReportContext context, Graphics2D graphics, int level, boolean print, double scale) {
        for (int i = 1; i < level; i++) {
            ReportSection section = (ReportSection) getSection("GH" + i).clone();

            int originalHeight = section.getExtraHeight();
            ExpressionEvaluator.evaluateSection(context, this, section);

            if (section.getExtraHeight() > 0) {
                int height = section.getExtraHeight();
                section = getSection("GH" + i);
                section.setExtraHeight(height);
            } else if (originalHeight > 0) {
                continue;
            }

            int subIndex = section.getSubIndex();

            if (section.isLandscape()) {
                if (print) {
                    int count;

                    if (subIndex > 1) {
                        count = section.getGroup(subIndex - 2).getItemCount();
                    } else {
                        count = section.getItemCount();
                    }

                    for (int k = 0; k < count; k++) {
                        ReportItem item;

                        if (subIndex > 1) {
                            item = section.getGroup(subIndex - 2).getItem(k);
                        } else {
                            item = section.getItem(k);
                        }

                        if (item.getType().equals("COMMONTEXT") || item.getType().equals("COMMONIMAGE")
                                || item.getType().equals("ARGUMENT")) {
                            item = (ReportItem) item.clone();
                        }

                        ExpressionEvaluator.evaluateItem(context, this, item, section.getCode());

                        item.drawAtPrint(graphics, offsetX, contentTop + currentY, scale);
                    }

                    drawBandChildren(context, graphics, section, print, scale, offsetX - getLeft(), 0);
                }

                if (columnBreak && (section.getExtraHeight() > 0) && isHorizontalFlow()) {
                    if (columnIndex == 0) {
                        currentY += section.getExtraHeight();
                        maxY = currentY;

                        offsetX = savedOffsetX;
                    } else {
                        maxY = currentY + section.getExtraHeight();
                        offsetX = savedOffsetX + (columnIndex * (getItemWidth() / getColumns()));
                    }
                } else {
                    currentY += section.getExtraHeight();
                }
            }
        }

        // DH is drawn and moves currentY even when its evaluation gives zero height, unlike the
        // group headers above.
        if ((level == -1) || (level == (groupList.size() + 1))) {
            ReportSection section = (ReportSection) getSection("DH").clone();

            ExpressionEvaluator.evaluateSection(context, this, section);

            if (section.getExtraHeight() > 0) {
                int height = section.getExtraHeight();
                section = getSection("DH");
                section.setExtraHeight(height);
            }

            int subIndex = section.getSubIndex();

            if (print) {
                int count;

                if (subIndex > 1) {
                    count = section.getGroup(subIndex - 2).getItemCount();
                } else {
                    count = section.getItemCount();
                }

                for (int k = 0; k < count; k++) {
                    ReportItem item;

                    if (subIndex > 1) {
                        item = section.getGroup(subIndex - 2).getItem(k);
                    } else {
                        item = section.getItem(k);
                    }

                    if (item.getType().equals("COMMONTEXT") || item.getType().equals("COMMONIMAGE")
                            || item.getType().equals("ARGUMENT")) {
                        item = (ReportItem) item.clone();
                    }

                    ExpressionEvaluator.evaluateItem(context, this, item, section.getCode());

                    item.drawAtPrint(graphics, offsetX, contentTop + currentY, scale);
                }

                drawBandChildren(context, graphics, section, print, scale, offsetX - getLeft(), 0);
            }

            if (columnBreak && (section.getExtraHeight() > 0) && isHorizontalFlow()) {
                if (columnIndex == 0) {
                    currentY += section.getExtraHeight();
                    maxY = currentY;
                    offsetX = savedOffsetX;
                } else {
                    maxY = currentY + section.getExtraHeight();
                    offsetX = savedOffsetX + (columnIndex * (getItemWidth() / getColumns()));
                }
            } else {
                currentY += section.getExtraHeight();
            }
        }

        groupRowsDrawn = true;
    }

    /**
     * Draws the landscape footers of the levels enclosing the given code at currentY. Example:
     * with three levels, "DA" or null draws GF3, GF2, GF1, while "GF3" draws GF2 and GF1.
     * Column-type items take the current row's value before evaluation, and a footer that
     * evaluates from positive height to zero is skipped.
     */
    private void drawGroupFooters(ReportContext context, Graphics2D graphics, boolean print, double scale, String code) {
        int level = groupList.size();

        if ((code != null) && !code.equals("") && !code.equals("DA")) {
            level = new Integer(code.substring(2)).intValue() - 1;
        }

        for (int i = level; i > 0; i--) {
            ReportSection section = (ReportSection) getSection("GF" + i).clone();

            int originalHeight = section.getExtraHeight();
            ExpressionEvaluator.evaluateSection(context, this, section);

            if (section.getExtraHeight() > 0) {
                int height = section.getExtraHeight();

                section = getSection("GF" + i);

                section.setExtraHeight(height);
            } else if (originalHeight > 0) {
                continue;
            }

            int subIndex = section.getSubIndex();

            if (section.isLandscape()) {
                if (print) {
                    int count;

                    if (subIndex > 1) {
                        count = section.getGroup(subIndex - 2).getItemCount();
                    } else {
                        count = section.getItemCount();
                    }

                    for (int k = 0; k < count; k++) {
                        ReportItem item;

                        if (subIndex > 1) {
                            item = section.getGroup(subIndex - 2).getItem(k);
                        } else {
                            item = section.getItem(k);
                        }

                        if (item.getType().equals("COMMONTEXT") || item.getType().equals("COMMONIMAGE")
                                || item.getType().equals("ARGUMENT")) {
                            item = (ReportItem) item.clone();
                        }

                        if (item.getType().equals("COLUMN") || item.getType().equals("USERCOLUMN")
                                || item.getType().equals("IMAGECOLUMN")) {
                            item.setValue(getValue(context, item.getColumnName()));
                        }

                        ExpressionEvaluator.evaluateItem(context, this, item, section.getCode());

                        item.drawAtPrint(graphics, offsetX, contentTop + currentY, scale);
                    }

                    drawBandChildren(context, graphics, section, print, scale, offsetX - getLeft(), 0);
                }

                if (columnBreak && (section.getExtraHeight() > 0) && isHorizontalFlow()) {
                    if (columnIndex == 0) {
                        currentY += section.getExtraHeight();
                        maxY = currentY;
                        offsetX = savedOffsetX;
                    } else {
                        maxY = currentY + section.getExtraHeight();
                        offsetX = savedOffsetX + (columnIndex * (getItemWidth() / getColumns()));
                    }
                } else {
                    currentY += section.getExtraHeight();
                }
            }
        }

        groupRowsDrawn = true;
    }

    /**
     * Draws the child components of the section's current sub-band at contentTop + currentY. Pages
     * with column headers get an empty values vector. Bands receive daStarted and pendingCells,
     * and their selected and shown state is copied back. Once a band reports printed data,
     * daStarted ends.
     */
    private void drawBandChildren(ReportContext context, Graphics2D graphics, ReportSection section, boolean print,
            double scale, int left, int top) {
        int subIndex = section.getSubIndex();
        int count;

        if (subIndex > 1) {
            count = section.getGroup(subIndex - 2).getElementCount();
        } else {
            count = section.getElementCount();
        }

        for (int k = 0; k < count; k++) {
            ReportComponent component;

            if (subIndex > 1) {
                component = section.getGroup(subIndex - 2).getElement(k);
            } else {
                component = section.getElement(k);
            }

            if (component instanceof ReportPage) {
                ReportPage page = (ReportPage) component;

                if (page.getColumnHeaders().size() > 0) {
                    Vector values = new Vector();

                    page.drawPage(context, graphics, contentTop + currentY, print, values, scale, left, top);
                } else {
                    page.drawPage(context, graphics, contentTop + currentY, print, null, scale, left, top);
                }
            } else if (component instanceof ReportBand) {
                ReportBand band = (ReportBand) component;

                band.drawPage(context, graphics, contentTop + currentY, print, this, scale, left, top, daStarted,
                    pendingCells);

                if (daStarted && band.isDataPrinted()) {
                    daWritten = true;
                    daStarted = false;
                }

                component.setSelected(band.isSelected());
                component.setShown(band.isShown());
            } else {
                component.drawPage(context, graphics, contentTop + currentY, print, scale, 0, 0);
            }
        }
    }

    /**
     * Like drawBandChildren, but a page with field indexes gets the current row's values for its
     * column headers. When not printing, the loop stops at the first child that is not a
     * ReportBand, and later children are not drawn.
     */
    private void drawSectionChildren(ReportContext context, Graphics2D graphics, ReportSection section, boolean print,
            double scale, int left, int top) {
        int subIndex = section.getSubIndex();
        int count;

        if (subIndex > 1) {
            count = section.getGroup(subIndex - 2).getElementCount();
        } else {
            count = section.getElementCount();
        }

        for (int k = 0; k < count; k++) {
            ReportComponent component;

            if (subIndex > 1) {
                component = section.getGroup(subIndex - 2).getElement(k);
            } else {
                component = section.getElement(k);
            }

            if (!print && !(component instanceof ReportBand)) {
                return;
            }

            if (component instanceof ReportPage) {
                ReportPage page = (ReportPage) component;

                if (page.getFieldIndexes().size() > 0) {
                    Vector values = new Vector();

                    for (int m = 0; m < page.getColumnHeaders().size(); m++) {
                        values.addElement(getValue(context, (String) page.getColumnHeaders().elementAt(m)));
                    }

                    page.drawPage(context, graphics, contentTop + currentY, print, values, scale, left, top);
                } else {
                    page.drawPage(context, graphics, contentTop + currentY, print, null, scale, left, top);
                }
            } else if (component instanceof ReportBand) {
                ReportBand band = (ReportBand) component;

                band.drawPage(context, graphics, contentTop + currentY, print, this, scale, left, top, daStarted,
                    pendingCells);

                if (daStarted && band.isDataPrinted()) {
                    daWritten = true;
                    daStarted = false;
                }

                component.setSelected(band.isSelected());
                component.setShown(band.isShown());
            } else {
                component.drawPage(context, graphics, contentTop + currentY, print, scale, 0, 0);
            }
        }
    }

    @Override
    public final boolean equals(ReportComponent component) {
        if (!super.equals(component)) {
            return false;
        }

        // The cast follows a successful super.equals. The two vectors are then compared element by
        // element with Vector.equals.
        SubDataComponent other = (SubDataComponent) component;

        if (!groupBindings.equals(other.groupBindings)) {
            return false;
        }

        if (!sortKeys.equals(other.sortKeys)) {
            return false;
        }

        return true;
    }

    @Override
    public final int getTotalHeight() {
        // Returns contentTop from the latest drawPage, not a sum of section heights.
        return contentTop;
    }

    /**
     * Measures the visible landscape group footers and keeps their heights by level in groupHeights, so
     * landscape footers can give that space back.
     */
    public final int measureGroups(ReportContext context) {
        int total = 0;

        // One slot per group level, 0 for a footer that is not landscape or that evaluates to
        // zero. Example: GF1 landscape at 30 and GF2 portrait give {30, 0} and a total of 30. A
        // positive evaluated height is also stored on the footer section.
        groupHeights = new int[groupList.size()];

        for (int i = 1; i < (groupList.size() + 1); i++) {
            ReportSection footer = getSection("GF" + i);

            if (footer.isLandscape()) {
                ReportSection copy = (ReportSection) footer.clone();
                ExpressionEvaluator.evaluateSection(context, this, copy);

                if (copy.getExtraHeight() > 0) {
                    int height = copy.getExtraHeight();
                    ReportSection target = getSection("GF" + i);
                    target.setExtraHeight(height);
                    groupHeights[i - 1] = height;
                    total += target.getExtraHeight();
                } else {
                    groupHeights[i - 1] = 0;
                }
            } else {
                groupHeights[i - 1] = 0;
            }
        }

        return total;
    }

    /**
     * Chooses the rows for this page from rows. With null bindValues it takes every row.
     * Otherwise it takes the rows of the first binding whose first data row matches bindValues, in
     * sort-key order, up to the next BND marker. matched set to true on entry makes the loop stop
     * at the first marker.
     */
    public final void drawAtPrint(ReportContext context, Vector bindValues, boolean matched) {
        if (bindValues != null) {
            // Any non-null bindValues restarts the row and column position. With an empty
            // bindValues, rowSnapshot keeps whatever it held before.
            rowIndex = 0;
            columnIndex = 0;

            if (bindValues.size() > 0) {
                overflowed = false;

                rowSnapshot = new Vector();

                for (int i = 0; i < rows.size(); i++) {
                    Vector row = (Vector) rows.elementAt(i);

                    if (((String) row.elementAt(0)).equals("BND")) {
                        if (matched) {
                            break;
                        }

                        // From a BND marker, skips tag-only rows to the binding's first row with
                        // values. Running off the end is logged and ends the scan.
                        int next = i;

                        try {
                            while (((Vector) rows.elementAt(next)).size() <= 1) {
                                next++;
                            }
                        } catch (Exception e) {
                            ReportLogger.debug("sub exception occur");

                            break;
                        }

                        Vector dataRow = (Vector) rows.elementAt(next);
                        boolean equal = true;

                        // Every bind value must equal the row's value in the column of the sort
                        // key at the same position. Once matched, the rows that follow are copied,
                        // but not BND markers, and the next BND ends the scan.
                        for (int k = 0; k < bindValues.size(); k++) {
                            if (!((String) bindValues.elementAt(k)).equals(
                                    (String) dataRow.elementAt(getColumnIndex(context, (String) sortKeys.elementAt(k))))) {
                                equal = false;
                            }
                        }

                        if (equal) {
                            matched = true;
                        }
                    }

                    if (matched && !((String) row.elementAt(0)).equals("BND")) {
                        rowSnapshot.addElement(row);
                    }
                }

                // If no binding matches, one empty group block of pageRows blank rows is
                // made, so a padded layout keeps its height.
                if (!matched && (pageRows > 0)) {
                    Vector emptyRow = new Vector();

                    emptyRow.addElement("DA");

                    for (int i = 0; i < columnCount; i++) {
                        emptyRow.addElement("");
                    }

                    for (int i = 0; i < groupList.size(); i++) {
                        Vector header = new Vector();
                        header.addElement("GH" + (i + 1));
                        rowSnapshot.addElement(header);
                    }

                    for (int i = 0; i < pageRows; i++) {
                        rowSnapshot.addElement(emptyRow);
                    }

                    for (int i = groupList.size(); i > 0; i--) {
                        Vector footer = new Vector();
                        footer.addElement("GF" + i);
                        rowSnapshot.addElement(footer);
                    }
                }
            }
        } else {
            // Without bindValues, every row is used, BND markers included, in a new Vector sharing
            // the same row objects.
            rowSnapshot = (Vector) rows.clone();
            rowIndex = 0;
            columnIndex = 0;
        }
    }

    @Override
    public final int[] computeBounds(ReportContext context, int page, int left, int[] bounds) {
        // Collects the horizontal edges of the region's items into the bounds array, copying it
        // into a larger one for each item. A rectangle adds eight values and any other counted
        // item two, with zero width counted as 1. Example: a rectangle at x 40, width 10 adds 41,
        // 51, 40, 50, 50, 50, 41, 51. LINE items count only when excelExportLineItem is set, and
        // CIRCLE items only for export type 26.
        int[] result = bounds;
        int baseLeft = getLeft() + left;

        for (int i = 0; i < getSectionCount(); i++) {
            int columnLeft = baseLeft;
            ReportSection section = getSection(i);
            int groupCount = section.getGroupCount();

            // With several columns, every item is collected once per column, and child components
            // receive the column's left less the region's left, so each column is measured at its
            // own position.
            if (getColumns() > 1) {
                for (int column = 0; column < getColumns(); column++) {
                    if (column > 0) {
                        columnLeft += getItemWidth() / getColumns();
                    }

                    for (int g = 0; g <= groupCount; g++) {
                        if (g == 0) {
                            for (int k = 0; k < section.getItemCount(); k++) {
                                ReportItem item = section.getItem(k);

                                if (!(item.getType().equals("LINE") && !context.viewer.excelExportLineItem)) {
                                    if ((context.exportType != 26) && item.getType().equals("RECTANGLE")) {
                                        int[] previous = result;
                                        result = new int[previous.length + 8];
                                        System.arraycopy(previous, 0, result, 0, previous.length);
                                        result[previous.length] = item.getStartPoint().x + 1;
                                        result[previous.length + 1] = item.getStartPoint().x + 1
                                                + (item.getWidth() == 0 ? 1 : item.getWidth());
                                        result[previous.length + 2] = item.getStartPoint().x;
                                        result[previous.length + 3] = item.getStartPoint().x
                                                + (item.getWidth() == 0 ? 1 : item.getWidth());
                                        result[previous.length + 4] = item.getStartPoint().x
                                                + (item.getWidth() == 0 ? 1 : item.getWidth());
                                        result[previous.length + 5] = item.getStartPoint().x
                                                + (item.getWidth() == 0 ? 1 : item.getWidth());
                                        result[previous.length + 6] = item.getStartPoint().x + 1;
                                        result[previous.length + 7] = item.getStartPoint().x + 1
                                                + (item.getWidth() == 0 ? 1 : item.getWidth());
                                    } else if ((context.exportType == 26) || !item.getType().equals("CIRCLE")) {
                                        int[] previous = result;
                                        result = new int[previous.length + 2];
                                        System.arraycopy(previous, 0, result, 0, previous.length);
                                        result[previous.length] = item.getStartPoint().x;
                                        result[previous.length + 1] = item.getStartPoint().x
                                                + (item.getWidth() == 0 ? 1 : item.getWidth());
                                    }
                                }
                            }

                            for (int k = 0; k < section.getElementCount(); k++) {
                                result = section.getElement(k).computeBounds(context, page, columnLeft - getLeft(), result);
                            }
                        } else {
                            BandSection band = section.getGroup(g - 1);

                            for (int k = 0; k < band.getItemCount(); k++) {
                                ReportItem item = band.getItem(k);

                                if (!(item.getType().equals("LINE") && !context.viewer.excelExportLineItem)) {
                                    if ((context.exportType != 26) && item.getType().equals("RECTANGLE")) {
                                        int[] previous = result;
                                        result = new int[previous.length + 8];
                                        System.arraycopy(previous, 0, result, 0, previous.length);
                                        result[previous.length] = item.getStartPoint().x + 1;
                                        result[previous.length + 1] = item.getStartPoint().x + 1
                                                + (item.getWidth() == 0 ? 1 : item.getWidth());
                                        result[previous.length + 2] = item.getStartPoint().x;
                                        result[previous.length + 3] = item.getStartPoint().x
                                                + (item.getWidth() == 0 ? 1 : item.getWidth());
                                        result[previous.length + 4] = item.getStartPoint().x
                                                + (item.getWidth() == 0 ? 1 : item.getWidth());
                                        result[previous.length + 5] = item.getStartPoint().x
                                                + (item.getWidth() == 0 ? 1 : item.getWidth());
                                        result[previous.length + 6] = item.getStartPoint().x + 1;
                                        result[previous.length + 7] = item.getStartPoint().x + 1
                                                + (item.getWidth() == 0 ? 1 : item.getWidth());
                                    } else if ((context.exportType == 26) || !item.getType().equals("CIRCLE")) {
                                        int[] previous = result;
                                        result = new int[previous.length + 2];
                                        System.arraycopy(previous, 0, result, 0, previous.length);
                                        result[previous.length] = item.getStartPoint().x;
                                        result[previous.length + 1] = item.getStartPoint().x
                                                + (item.getWidth() == 0 ? 1 : item.getWidth());
                                    }
                                }
                            }

                            for (int k = 0; k < band.getElementCount(); k++) {
                                result = band.getElement(k).computeBounds(context, page, columnLeft - getLeft(), result);
                            }
                        }
                    }
                }
            } else {
                // With one column, child components receive the caller's left unchanged.
                for (int g = 0; g <= groupCount; g++) {
                    if (g == 0) {
                        for (int k = 0; k < section.getItemCount(); k++) {
                            ReportItem item = section.getItem(k);

                            if (!(item.getType().equals("LINE") && !context.viewer.excelExportLineItem)) {
                                if ((context.exportType != 26) && item.getType().equals("RECTANGLE")) {
                                    int[] previous = result;
                                    result = new int[previous.length + 8];
                                    System.arraycopy(previous, 0, result, 0, previous.length);
                                    result[previous.length] = item.getStartPoint().x + 1;
                                    result[previous.length + 1] = item.getStartPoint().x + 1
                                            + (item.getWidth() == 0 ? 1 : item.getWidth());
                                    result[previous.length + 2] = item.getStartPoint().x;
                                    result[previous.length + 3] = item.getStartPoint().x
                                            + (item.getWidth() == 0 ? 1 : item.getWidth());
                                    result[previous.length + 4] = item.getStartPoint().x
                                            + (item.getWidth() == 0 ? 1 : item.getWidth());
                                    result[previous.length + 5] = item.getStartPoint().x
                                            + (item.getWidth() == 0 ? 1 : item.getWidth());
                                    result[previous.length + 6] = item.getStartPoint().x + 1;
                                    result[previous.length + 7] = item.getStartPoint().x + 1
                                            + (item.getWidth() == 0 ? 1 : item.getWidth());
                                } else if ((context.exportType == 26) || !item.getType().equals("CIRCLE")) {
                                    int[] previous = result;
                                    result = new int[previous.length + 2];
                                    System.arraycopy(previous, 0, result, 0, previous.length);
                                    result[previous.length] = item.getStartPoint().x;
                                    result[previous.length + 1] = item.getStartPoint().x
                                            + (item.getWidth() == 0 ? 1 : item.getWidth());
                                }
                            }
                        }

                        for (int k = 0; k < section.getElementCount(); k++) {
                            result = section.getElement(k).computeBounds(context, page, left, result);
                        }
                    } else {
                        BandSection band = section.getGroup(g - 1);

                        for (int k = 0; k < band.getItemCount(); k++) {
                            ReportItem item = band.getItem(k);

                            if (!(item.getType().equals("LINE") && !context.viewer.excelExportLineItem)) {
                                if ((context.exportType != 26) && item.getType().equals("RECTANGLE")) {
                                    int[] previous = result;
                                    result = new int[previous.length + 8];
                                    System.arraycopy(previous, 0, result, 0, previous.length);
                                    result[previous.length] = item.getStartPoint().x + 1;
                                    result[previous.length + 1] = item.getStartPoint().x + 1
                                            + (item.getWidth() == 0 ? 1 : item.getWidth());
                                    result[previous.length + 2] = item.getStartPoint().x;
                                    result[previous.length + 3] = item.getStartPoint().x
                                            + (item.getWidth() == 0 ? 1 : item.getWidth());
                                    result[previous.length + 4] = item.getStartPoint().x
                                            + (item.getWidth() == 0 ? 1 : item.getWidth());
                                    result[previous.length + 5] = item.getStartPoint().x
                                            + (item.getWidth() == 0 ? 1 : item.getWidth());
                                    result[previous.length + 6] = item.getStartPoint().x + 1;
                                    result[previous.length + 7] = item.getStartPoint().x + 1
                                            + (item.getWidth() == 0 ? 1 : item.getWidth());
                                } else if ((context.exportType == 26) || !item.getType().equals("CIRCLE")) {
                                    int[] previous = result;
                                    result = new int[previous.length + 2];
                                    System.arraycopy(previous, 0, result, 0, previous.length);
                                    result[previous.length] = item.getStartPoint().x;
                                    result[previous.length + 1] = item.getStartPoint().x
                                            + (item.getWidth() == 0 ? 1 : item.getWidth());
                                }
                            }
                        }

                        for (int k = 0; k < band.getElementCount(); k++) {
                            result = band.getElement(k).computeBounds(context, page, left, result);
                        }
                    }
                }
            }
        }

        // The returned array may be a new one, so callers must use the result rather than the
        // array they passed in.
        return result;
    }
}
