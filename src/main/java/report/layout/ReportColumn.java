package report.layout;

import java.util.Vector;

import report.section.ReportContext;
import report.section.ReportSection;

/**
 * A component made of report sections: the form's page model (PH, MP, PF ...), and the base of
 * the data and crosstab components, whose sections are their header, data and group bands.
 */
public class ReportColumn extends ReportComponent {

    private Vector sections;

    public ReportColumn(String label, String key, int left, int top, int width, int height, int order, String hint,
            Vector sections) {
        super(label, key, left, top, width, height, order, hint);
        this.sections = sections == null ? new Vector() : sections;
    }

    /**
     * The section with the code (PH, MP, DA, CM ...), else the section that holds the element
     * with that key, else null.
     */
    public final ReportSection getSection(String code) {
        for (int i = 0; i < sections.size(); i++) {
            ReportSection section = (ReportSection) sections.elementAt(i);
            if (section.getCode().equals(code)) {
                return section;
            }
        }
        for (int i = 0; i < sections.size(); i++) {
            ReportSection section = (ReportSection) sections.elementAt(i);
            for (int j = 0; j < section.getElementCount(); j++) {
                if (code.equals(section.getElement(j).getKey())) {
                    return section;
                }
            }
        }
        return null;
    }

    public final ReportSection getSection(int i) {
        return (ReportSection) sections.elementAt(i);
    }

    public final int getSectionCount() {
        return sections.size();
    }

    /**
     * Argument values ("[A]name") and common properties ("[CT]name"); a component without rows
     * has no field values, so anything else gives "".
     */
    public String getValue(ReportContext context, String key) {
        if (isAggregateTag(key)) {
            return context.getParameters().getValue(key.substring(3));
        }
        if (isCrossTabTag(key) && viewer != null && viewer.commonProperties != null) {
            String value = viewer.commonProperties.getProperty(key.substring(4));
            return value == null ? "" : value;
        }
        return "";
    }

    /** The copy has its own copies of the sections. */
    @Override
    public Object clone() {
        ReportColumn copy = (ReportColumn) super.clone();
        if (copy != null) {
            copy.sections = new Vector();
            for (int i = 0; i < sections.size(); i++) {
                copy.sections.add(((ReportSection) sections.elementAt(i)).clone());
            }
        }
        return copy;
    }
}
