/*
 * Builds the sort order for one group of an OrderDataSource. The group's GroupField entries come
 * first, kept in order, then every remaining point name is added as an "ASC" GroupField. The list
 * is built in the constructor, so getSortList and getSortCount are usable immediately.
 */
package report.layout;

import java.util.Vector;

import sort.GroupField;

class OrderSorter
{

    private String columnName;
    private int lastRowIndex;
    private Vector remainingNames;
    private Vector groupFields;
    private Vector sortList;
    final OrderDataSource dataSource;

    public OrderSorter(OrderDataSource orderdatasource, String s)
    {

        dataSource = orderdatasource;
        columnName = s;
        lastRowIndex = orderdatasource.getGroupInfo(s).getCountValue();
        // Cloned so that removing names already covered does not change the group's stored point
        // list.
        remainingNames = (Vector)orderdatasource.getGroupInfo(s).getPoints().clone();
        groupFields = orderdatasource.getGroupInfo(s).getBorders();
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
            // Only the first occurrence is removed, so a point name listed twice is still added
            // once as ascending.
            if(remainingNames.contains(s))
                remainingNames.removeElement(s);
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
