package report.layout;

import report.section.ReportContext;
import report.section.ReportSection;

/**
 * A vertical ("VMDC") master component as its group sorter and the grouppage()/grouptotalpage()
 * functions see it: the group sections by name and the page span of the current group.
 */
public interface OrderDataSource {

    /** The group section with the name: its sort columns (getPoints), sort fields (getBorders) and count. */
    ReportSection getGroupInfo(String name);

    /**
     * Both values belong to the current group of the named section, as grouppage() and
     * grouptotalpage() read them.
     */
    int getCountForGroup(ReportContext context, String name);

    int getLinesForGroup(ReportContext context, String name);
}
