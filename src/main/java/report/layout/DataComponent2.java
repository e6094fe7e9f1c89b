/*
 * Supplies field values, group statistics and row counts to report expressions by reading a row
 * list. In that list, element 0 of each row is a marker string: "DA" for data, or "GH"/"GF"
 * followed by a level digit for group headers and footers; the remaining elements are column
 * values. Lookups and statistics start at lastRowIndex and walk the list to a matching marker,
 * pointing reportcontext.currentRow at each visited row so the expression evaluator reads it, then
 * resetting it to -1. A separate set of maps, reset by resetState, records each detail column's
 * previous value so suppressRepeatedValue can blank repeats. Named group value vectors are kept
 * for callers through getGroupValues and putGroupValues.
 */
package report.layout;

import com.quadebex.viewer.report.repository.item.ReportItem;

import java.util.Hashtable;
import java.util.Vector;

import app.expr.Evaluator;
import app.expr.ExprParser;
import log.ReportLogger;
import report.section.ReportContext;
import report.section.ReportSection;
import report.section.ReportTreeNode;

/**
 * Component with data access support, group tracking, and value caching.
 */
public class DataComponent2 extends ItemPositioner implements ValueProvider {

    protected Vector dataRows;
    /**
     * Report rows; each row is a Vector whose element 0 is its marker and whose later elements
     * line up with the data table's columns shifted by one.
     */
    protected Vector rows;
    /**
     * Row from which getValue (when no row is current), computeStatistic and the group counters
     * start walking.
     */
    protected int lastRowIndex;
    /**
     * Column name to "T" (same value as the previous row) or "F" (changed or first seen), written
     * by suppressRepeatedValue.
     */
    protected Hashtable changeFlags;
    /**
     * Column name to the value it had in the last processed row, compared against the next row's
     * value.
     */
    protected Hashtable previousValues;
    /**
     * When set, the next suppressRepeatedValue call marks the first detail column as changed, so
     * the first row of a new group shows every column; the call then clears the flag.
     */
    protected boolean groupStarted;
    private int rowCount;

    protected int groupOffset;
    protected int groupLimit;

    protected boolean numeric;
    /**
     * Named vectors stored and returned as is by putGroupValues and getGroupValues; a name never
     * stored gives null.
     */
    protected Hashtable groupValues;

    public DataComponent2(String s, String s1, int i, int j, int k, int l, int i1, String s2, Vector vector) {
        super(s, s1, i, j, k, l, i1, s2, vector);
        groupOffset = 0;
        groupLimit = 0;
        numeric = false;
        groupValues = new Hashtable();
    }

    /**
     * Registers the section in this component's section list, where getSection and
     * resolveColumnIndex look it up.
     */
    public final void setDataSet(ReportSection b) {
        addSection(b);
    }

    @Override
    public final void setChanged(boolean flag) {
        changed = flag;
    }

    @Override
    public final boolean isChanged() {
        return changed;
    }

    @Override
    public final int getLastRowIndex() {
        return lastRowIndex;
    }

    public final void setRowCount(int i) {
        rowCount = i;
    }

    public final int getRowCount() {
        return rowCount;
    }

    public final void setGroupOffset(int i) {
        groupOffset = i;
    }

    public final void setGroupLimit(int i) {
        groupLimit = i;
    }

    /** Far edge of the usable area of the current page in the flow direction (the group limit). */
    public final int getPageBottom() {
        return groupLimit;
    }

    /** Start of the drawing region on the page (the group offset). */
    public final int getPageTop() {
        return groupOffset;
    }

    /** Left edge of the drawing region: columns flow from the group offset. */
    public final int getPageLeft() {
        return groupOffset;
    }

    public final void setNumeric(boolean flag) {
        numeric = flag;
    }

    @Override
    public final Object clone() {
        return (DataComponent2) super.clone();
    }

    /**
     * Replaces both repeat-tracking maps with empty ones, so the next row is treated as the first;
     * must run before suppressRepeatedValue, which reads and writes these maps. The context is not
     * used.
     */
    public void resetState(ReportContext reportcontext) {
        changeFlags = new Hashtable();
        previousValues = new Hashtable();
        groupStarted = false;
    }

    /**
     * Adds one to the data table's column index because element 0 of every row holds the marker; a
     * column the table reports as -1 therefore yields 0.
     */
    public final int findColumnIndex(ReportContext reportcontext, String s) {
        return reportcontext.getDataTable(getHint()).getColumnIndex(s) + 1;
    }

    /**
     * Resolves a field reference to a string: "[A]" names a report parameter, "[CT]" a viewer
     * common property, "[I]" a column name or expression, and anything else a column read from a
     * row. Any exception, such as no rows or an index past the end, yields an empty string.
     */
    @Override
    public final String getValue(ReportContext reportcontext, String s) {
        String s2 = "";
        try {
            // s still starts with "[I]" here, so the aggregate and cross-tab tests on it are false
            // and only the column lookup picks the branch.
            if (isImageTag(s)) {
                String s1 = reportcontext.getColumnName(s.substring(3));
                if (findColumnIndex(reportcontext, s1) == 0 && !isAggregateTag(s) && !isCrossTabTag(s)) {
                    String s3 = reportcontext.getText(s.substring(3));
                    // The resolved name is not a table column, so it is evaluated as an
                    // expression; if the result equals the name, the context's text for the
                    // reference is returned instead.
                    String s4 = Evaluator.evaluate(reportcontext, this, ExprParser.parse(s1));
                    if (s1.equals(s4)) {
                        s2 = s3;
                        return s2;
                    } else {
                        s2 = s4;
                        return s2;
                    }
                } else {
                    // A real column: continue with the plain column name through the row lookup
                    // below.
                    s = s1;
                }
            }
            if (isAggregateTag(s)) {
                s2 = reportcontext.getParameters().getValue(s.substring(3));
            } else if (isCrossTabTag(s)) {
                s2 = viewer.commonProperties.getProperty(s.substring(4));
            } else {
                int i;
                // No row is current, so walk from lastRowIndex to the nearest "DA" row: backwards
                // when starting on a "GF" footer, whose detail rows lie above it, otherwise
                // forwards. The direction is fixed by the starting row and not re-checked during
                // the walk.
                if (reportcontext.currentRow == -1) {
                    i = lastRowIndex;
                    String s5 = (String) ((Vector) rows.elementAt(i)).elementAt(0);
                    while (!((String) ((Vector) rows.elementAt(i)).elementAt(0)).equals("DA"))
                        if (s5.length() > 2 && s5.substring(0, 2).equals("GF"))
                            i--;
                        else
                            i++;
                } else {
                    i = reportcontext.currentRow;
                }
                // Example: if the table puts the column at index 1, findColumnIndex gives 2 and a
                // row ["DA", "Smith", "42"] returns "42".
                s2 = (String) ((Vector) rows.elementAt(i)).elementAt(findColumnIndex(reportcontext, s));
            }
            return s2;
        } catch (Exception _ex) {
            s2 = "";
        }
        return s2;
    }


    /**
     * The flag is ignored; k is the statistic code passed on to computeStatistic.
     */
    @Override
    public final String getAggregateValue(ReportContext reportcontext, ReportTreeNode reporttreenode,
                                          int k, boolean flag) {
        return computeStatistic(reportcontext, reporttreenode, k);
    }

    /**
     * Computes statistic i over the detail rows of the group around lastRowIndex: 1 sum, 2 count,
     * 3 maximum, 4 minimum, 5 average; any other code gives an empty string. Each visited row
     * holding more than a marker is made current and the tree node is evaluated against it.
     */
    public final String computeStatistic(ReportContext reportcontext, ReportTreeNode reporttreenode, int i) {
        double d = 0.0;
        double d1 = 0.0;
        double d2 = 0.0;
        double d3 = 0.0;
        double d4 = 0.0;
        boolean flag = true;
        String s = "";
        try {
            String value;
            int j = lastRowIndex;
            // Scan direction follows the starting marker. A "GFn" footer scans back to "GHn"; any
            // other marker longer than two characters scans forward to "GFn"; a short marker such
            // as "DA" scans back to the nearest row starting with "GH" or to the list start. Only
            // the third character is used as the level.
            String s1 = (String) ((Vector) rows.elementAt(j)).elementAt(0);
            if (s1.length() > 2)
                if (s1.substring(0, 2).equals("GF")) {
                    String s2 = "GH" + s1.substring(2, 3);
                    for (j--; !((String) ((Vector) rows.elementAt(j)).elementAt(0)).equals(s2); j--)
                        if (((Vector) rows.elementAt(j)).size() > 1) {
                            reportcontext.currentRow = j;
                            value = ExprParser.getValue(reportcontext, reporttreenode);
                            try {
                                if (value.equals(""))
                                    value = "0";
                                // Empty values count as 0; a value that is not a number adds
                                // nothing to the sum but still counts in d1 below.
                                d += Double.valueOf(value).doubleValue();
                            } catch (Exception _ex) {
                            }
                            d1++;
                            // The first counted row seeds both the minimum (d3) and the maximum
                            // (d2); if it is not a number the flag is still cleared and both stay
                            // 0.
                            if (flag) {
                                try {
                                    d3 = Double.valueOf(value).doubleValue();
                                    d2 = Double.valueOf(value).doubleValue();
                                } catch (Exception _ex) {
                                }
                                flag = false;
                            } else {
                                try {
                                    if (d3 > Double.valueOf(value).doubleValue())
                                        d3 = Double.valueOf(value).doubleValue();
                                    if (d2 < Double.valueOf(value).doubleValue())
                                        d2 = Double.valueOf(value).doubleValue();
                                } catch (Exception _ex) {
                                }
                            }
                        }
                } else {
                    String s3 = "GF" + s1.substring(2, 3);
                    for (j++; !((String) ((Vector) rows.elementAt(j)).elementAt(0)).equals(s3); j++)
                        if (((Vector) rows.elementAt(j)).size() > 1) {
                            reportcontext.currentRow = j;
                            value = ExprParser.getValue(reportcontext, reporttreenode);
                            try {
                                if (value.equals(""))
                                    value = "0";
                                d += Double.valueOf(value).doubleValue();
                            } catch (Exception _ex) {
                            }
                            d1++;
                            if (flag) {
                                try {
                                    d3 = Double.valueOf(value).doubleValue();
                                    d2 = Double.valueOf(value).doubleValue();
                                } catch (Exception _ex) {
                                }
                                flag = false;
                            } else {

                                try {
                                    if (d3 > Double.valueOf(value).doubleValue())
                                        d3 = Double.valueOf(value).doubleValue();
                                    if (d2 < Double.valueOf(value).doubleValue())
                                        d2 = Double.valueOf(value).doubleValue();
                                } catch (Exception _ex) {
                                }
                            }
                        }
                }
            else {
                value = "GH";
                for (; j >= 0 && !((String) ((Vector) rows.elementAt(j)).elementAt(0)).substring(0, 2).equals(value); j--)
                    if (((Vector) rows.elementAt(j)).size() > 1) {
                        reportcontext.currentRow = j;
                        String s4 = ExprParser.getValue(reportcontext, reporttreenode);
                        try {
                            if (s4.equals(""))
                                s4 = "0";
                            d += Double.valueOf(s4).doubleValue();
                        } catch (Exception _ex) {
                        }
                        d1++;
                        if (flag) {
                            try {
                                d3 = Double.valueOf(s4).doubleValue();
                                d2 = Double.valueOf(s4).doubleValue();
                            } catch (Exception _ex) {
                            }
                            flag = false;
                        } else {
                            try {
                                if (d3 > Double.valueOf(s4).doubleValue())
                                    d3 = Double.valueOf(s4).doubleValue();
                                if (d2 < Double.valueOf(s4).doubleValue())
                                    d2 = Double.valueOf(s4).doubleValue();
                            } catch (Exception _ex) {
                            }
                        }
                    }
            }
            // Worked example: scanning back from a "GF1" over values 7, "", 5 gives sum 12.0,
            // count 3.0, maximum 7.0, minimum 0.0 (the empty value became 0) and average 4.0. With
            // no rows counted the average is 0.0/0.0, which prints as NaN.
            switch (i) {
                case 1:
                    s = (new Double(d)).toString();
                    break;

                case 2:
                    s = (new Double(d1)).toString();
                    break;

                case 3:
                    s = (new Double(d2)).toString();
                    break;

                case 4:
                    s = (new Double(d3)).toString();
                    break;

                case 5:
                    s = (new Double(d / d1)).toString();
                    break;
            }
        } catch (Exception exception) {
            ReportLogger.error("VDataComponent : " + exception.getMessage());
            return "";
        } finally {
            // Clearing currentRow makes a later getValue walk from lastRowIndex rather than read
            // the last scanned row.
            reportcontext.currentRow = -1;
        }
        return s;
    }


    /**
     * Same count as countGroupRows, with the level given by name or number through
     * resolveColumnIndex.
     */
    public final String countGroupRowsNamed(ReportContext reportcontext, String s) {
        return countGroupRows(reportcontext, resolveColumnIndex(s));
    }

    /**
     * Counts level-i group headers ("GHi") walking back from lastRowIndex until the enclosing
     * level-(i-1) header or the list start. Example: i = 2 over GH1, GH2, DA, GH2, DA with
     * lastRowIndex on the last row gives "2.0". Failures print to standard output and return "0".
     */
    public final String countGroupRows(ReportContext reportcontext, int i) {

        double d = 0.0;
        String s = "0";
        String s1 = "GH" + i;
        String s2 = "GH" + (i - 1);
        try {
            int j = lastRowIndex;
            for (; j >= 0 && !((String) ((Vector) rows.elementAt(j)).elementAt(0)).equals(s2); j--)
                if (((String) ((Vector) rows.elementAt(j)).elementAt(0)).equals(s1))
                    d++;
            s = (new Double(d)).toString();
        } catch (Exception exception) {
            System.out.println(" DataComponent[3]: " + exception.getMessage());
            return "0";
        } finally {
            reportcontext.currentRow = -1;
        }
        return s;
    }


    public final String countGroupRowsNamedLogged(ReportContext reportcontext, String s) {
        return countGroupRowsLogged(reportcontext, resolveColumnIndex(s));
    }

    /**
     * The flag is ignored; this interface route uses the logged counter.
     */
    @Override
    public final String getGroupRowCount(ReportContext reportcontext, String s, boolean flag) {
        return countGroupRowsNamedLogged(reportcontext, s);
    }

    /**
     * Same walk as countGroupRows; only the error path differs, reporting through ReportLogger
     * instead of standard output.
     */
    public final String countGroupRowsLogged(ReportContext reportcontext, int i) {
        double d = 0.0;
        String s = "0";
        String s1 = "GH" + i;
        String s2 = "GH" + (i - 1);
        try {
            int j = lastRowIndex;
            for (; j >= 0 && !((String) ((Vector) rows.elementAt(j)).elementAt(0)).equals(s2); j--)
                if (((String) ((Vector) rows.elementAt(j)).elementAt(0)).equals(s1))
                    d++;
            s = (new Double(d)).toString();
        } catch (Exception exception) {
            ReportLogger.error("DataComponent[3] : " + exception.getMessage());
            return "0";
        } finally {
            reportcontext.currentRow = -1;
        }
        return s;
    }

    /**
     * Blanks an item's value when it repeats the previous row's value for the same detail column,
     * unless an earlier column in the "DA" section's point order changed in this row. Example with
     * points region, city: a row repeating (East, Rome) blanks both; a row (West, Rome) flags
     * region "F", so the scan for city stops at region and city stays shown.
     */
    public final void suppressRepeatedValue(ReportItem reportitem) {
        Vector vector = getSection("DA").getPoints();

        if (vector.contains(reportitem.getColumnName())) {
            if (previousValues.get(reportitem.getColumnName()) != null) {
                if (((String) previousValues.get(reportitem.getColumnName())).equals(reportitem.getValue()))
                    changeFlags.put(reportitem.getColumnName(), "T");
                else
                    changeFlags.put(reportitem.getColumnName(), "F");
            } else {
                changeFlags.put(reportitem.getColumnName(), "F");
            }
            previousValues.put(reportitem.getColumnName(), reportitem.getValue());

            if (groupStarted) {
                if (vector.size() > 0)
                    changeFlags.put(vector.elementAt(0), "F");
                groupStarted = false;
            }
        }
        // Columns are checked in point order and the flags of the columns before this one are
        // read, so they must already be set for the current row.
        if (vector.contains(reportitem.getColumnName())) {
            for (int i = 0; i < vector.size(); i++)
                if (((String) vector.elementAt(i)).equals(reportitem.getColumnName())) {
                    if (((String) changeFlags.get(reportitem.getColumnName())).equals("T"))
                        reportitem.setValue("");
                    break;
                } else if (((String) changeFlags.get(vector.elementAt(i))).equals("F")) {
                    break;
                }

        }
    }

    /**
     * Reports no levels; getDepth below likewise returns 0 and setIndent ignores its argument.
     */
    @Override
    public int getLevelCount() {
        return 0;
    }

    @Override
    public final Vector getGroupValues(String s) {
        return (Vector) groupValues.get(s);
    }

    @Override
    public final void putGroupValues(String s, Vector vector) {
        groupValues.put(s, vector);
    }

    @Override
    public final Hashtable getChangeFlags() {
        return changeFlags;
    }

    @Override
    public final Hashtable getPreviousValues() {
        return previousValues;
    }

    @Override
    public final boolean isGroupStarted() {
        return groupStarted;
    }

    @Override
    public final void setGroupStarted(boolean flag) {
        groupStarted = flag;
    }

    @Override
    public int getDepth() {
        return 0;
    }

    @Override
    public void setIndent(int i) {
    }

    /**
     * Maps a group name to its 1-based level. A seven-character section label whose last character
     * equals s, or an empty label when s is "DA", gives that section's position plus one.
     * Otherwise s is read as a number, and anything else gives 0. Example: such a label at
     * position 0 ending in "B" resolves "B" to 1.
     */
    public final int resolveColumnIndex(String s) {
        for (int i = 0; i < getSectionCount(); i++) {
            String s1 = getSection(i).getLabel();
            if (s1.length() == 7 && s1.substring(6, 7).equals(s))
                return i + 1;
            if (s1.length() == 0 && s.equals("DA"))
                return i + 1;
        }
        try {
            return Integer.parseInt(s);
        } catch (Exception _ex) {
            return 0;
        }
    }

    /**
     * Returns null here, and getDefaultWidth below always returns "1".
     */
    @Override
    public final String getFormattedValue(ReportContext reportcontext, ReportTreeNode reporttreenode) {
        return null;
    }

    @Override
    public final String getDefaultWidth(ReportContext reportcontext) {
        return "1";
    }


    /**
     * The flag is ignored; errors on this route go to standard output.
     */
    @Override
    public final String getNamedGroupRowCount(ReportContext reportcontext, String s, boolean flag) {
        return countGroupRowsNamed(reportcontext, s);
    }

    /**
     * The statistic and indexed-value variants return null in this class; computed statistics come
     * through getAggregateValue instead.
     */
    @Override
    public final String getStatisticValue(ReportContext reportcontext, ReportTreeNode reporttreenode, int k, boolean flag) {
        return null;
    }

    @Override
    public final String getNamedStatistic(ReportContext reportcontext, String s, ReportTreeNode reporttreenode, int k, boolean flag) {
        return null;
    }

    @Override
    public final String getValue(ReportContext reportcontext, String s, int i) {
        return null;
    }
}
