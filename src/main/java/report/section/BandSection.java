package report.section;

import java.util.Hashtable;
import java.util.Vector;

import sort.GroupField;

/**
 * A group section (GHn header or GFn footer) of a data section. Its points are the names of the
 * columns it groups by and its borders the fields it sorts by.
 */
public class BandSection extends ReportSection {

    public BandSection(String code, String kind, String title, int baseHeight, int extraHeight, Vector points,
            Vector borders, Vector shadows, boolean blank, boolean landscape, boolean suppressed, boolean hidden,
            Hashtable subReports) {
        super(code, kind, title, baseHeight, extraHeight, points, borders, shadows, blank, landscape, suppressed,
                hidden, subReports);
    }

    public final String getField(int i) {
        // i must be below getFieldCount(), or elementAt throws.
        return (String) getPoints().elementAt(i);
    }

    public final int getFieldCount() {
        return getPoints().size();
    }

    public final GroupField getSortField(int i) {
        // The borders must hold GroupField objects, or the cast throws.
        return (GroupField) getBorders().elementAt(i);
    }

    public final int getSortFieldCount() {
        return getBorders().size();
    }

    /** True when the section's components stand side by side on one row (all at the same top). */
    public final boolean isSingleRow() {
        // Every element is compared with the first one; a single element counts as one row.
        for (int i = 1; i < getElementCount(); i++) {
            if (getElement(i).getTop() != getElement(0).getTop()) {
                return false;
            }
        }
        // A section with no components is not a single row.
        return getElementCount() > 0;
    }

    /** Empties the group and gives it the extra height of its section. */
    public final void reset(int extraHeight) {
        // Components are removed before the height is set, so the group is always left empty
        // whatever height it gets.
        clearElements();
        setExtraHeight(extraHeight);
    }
}
