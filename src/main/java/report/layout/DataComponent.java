package report.layout;

import java.util.Vector;

/**
 * The base of the master and sub data components (MasterDataComponent, SubDataComponent): a
 * component bound to a data set that answers the expression engine's field values, aggregates and
 * group counts (ValueProvider) over its rows.
 */
public abstract class DataComponent extends ReportColumn implements ValueProvider {

    public DataComponent(String label, String key, int left, int top, int width, int height, int order, String hint,
            Vector sections) {
        super(label, key, left, top, width, height, order, hint, sections);
    }
}
