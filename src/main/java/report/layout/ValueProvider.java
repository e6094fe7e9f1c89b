/*
 * Defines what a data component offers to report expressions and item rendering. It covers column
 * values, group statistics and row counts, repeat-suppression state (change flags, previous
 * values, the group-start flag), stored group value vectors, the last row index and horizontal
 * geometry. DataComponent2 implements it over a row list.
 */
package report.layout;

import java.util.Hashtable;
import java.util.Vector;

import report.section.ReportContext;
import report.section.ReportTreeNode;

public interface ValueProvider {

    public abstract int getLevelCount ();

    public abstract Vector getGroupValues(String s);

    public abstract void putGroupValues(String s, Vector vector);

    public abstract Hashtable getChangeFlags();

    public abstract Hashtable getPreviousValues();

    /**
     * Returns a string for a field reference; DataComponent2 returns an empty string on failure.
     */
    public abstract String getValue(ReportContext reportcontext, String s);

    public abstract String getValue(ReportContext reportcontext, String s, int i);

    public abstract String getAggregateValue(ReportContext reportcontext, ReportTreeNode reporttreenode, int i, boolean flag);

    public abstract String getStatisticValue(ReportContext reportcontext, ReportTreeNode reporttreenode, int i, boolean flag);

    public abstract String getNamedStatistic(ReportContext reportcontext, String s, ReportTreeNode reporttreenode, int i, boolean flag);

    /**
     * Read and written around group starts, so the first row of a group shows every repeated
     * column.
     */
    public abstract boolean isGroupStarted();

    public abstract void setGroupStarted(boolean flag);

    public abstract int getLastRowIndex();

    public abstract int getLeft();

    public abstract int getItemWidth();

    public abstract String getNamedGroupRowCount(ReportContext reportcontext, String s, boolean flag);

    public abstract String getGroupRowCount(ReportContext reportcontext, String s, boolean flag);

    public abstract String getDefaultWidth(ReportContext reportcontext);

    public abstract String getFormattedValue(ReportContext reportcontext, ReportTreeNode reporttreenode);
}
