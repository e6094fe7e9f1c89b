/*
 * Builds the sort order for one section of a DataComponent. The section's GroupField entries come
 * first in their stored order, then each other point name not covered by one, as a new "ASC"
 * GroupField. The constructor reads the section by name and builds the list at once, so
 * getSortList and getSortCount work right after construction.
 */
package report.layout;

import java.util.Vector;

import sort.GroupField;

class GroupSorter
{

    private String columnName;
    private int lastRowIndex;
    private Vector remainingNames;
    private Vector groupFields;
    private Vector sortList;
    final DataComponent dataSource;

    public GroupSorter(DataComponent groupdatasource, String s)
    {

        dataSource = groupdatasource;
        columnName = s;
        lastRowIndex = groupdatasource.getSection(s).getCountValue();
        // A copy, so removing covered names leaves the section's own point list untouched.
        remainingNames = (Vector)groupdatasource.getSection(s).getPoints().clone();
        groupFields = groupdatasource.getSection(s).getBorders();
        buildSortList();

    }

    public final String getColumnName()
    {
        return columnName;
    }

    public final void buildSortList()
    {
        sortList = new Vector();
        for(int i = 0; i < groupFields.size(); i++)
        {
            GroupField groupfield = (GroupField)groupFields.elementAt(i);
            sortList.addElement(groupfield);
            String s = groupfield.getFieldName();
            // Example: points a, b, c with a GroupField for b give [b's field, a ASC, c ASC].
            if(remainingNames.contains(s))
                remainingNames.remove(s);
        }

        for(int j = 0; j < remainingNames.size(); j++)
        {
            String s1 = (String)remainingNames.elementAt(j);
            GroupField groupfield1 = new GroupField(s1, "ASC");
            sortList.addElement(groupfield1);
        }

    }

    public final Vector getSortList()
    {
        return sortList;
    }

    public final int getSortCount()
    {
        return sortList.size();
    }
}
