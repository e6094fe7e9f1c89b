/*
 * Extends ReportSection with a constructor that also takes visible and printable flags and passes
 * an empty sub-report table up to the base constructor.
 */
package report.section;

import java.util.Hashtable;
import java.util.Vector;

public class ExtendedReportSection extends ReportSection {
    public ExtendedReportSection(String code, String kind, String title, int baseHeight, int extraHeight, Vector points,
            Vector borders, Vector shadows, boolean blank, boolean landscape, boolean suppressed, boolean hidden,
            boolean visible, boolean printable) {
        super(code, kind, title, baseHeight, extraHeight, points, borders, shadows, blank, landscape, suppressed,
                hidden, new Hashtable());

        // The base constructor always sets visible and printable to true, so both calls must come
        // after super to apply the caller's values.
        setVisible(visible);
        setPrintable(printable);
    }
}
