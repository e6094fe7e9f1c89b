package report.section;

import app.expr.ArgStack;
import app.expr.ChildIterator;
import app.expr.ObjectQueue;
import app.expr.ReportElement;

/**
 * A tree node whose children are kept in an ArgStack and whose fields are public and mutable.
 */
public class ReportTreeNode implements Cloneable {

    public String name;
    public int depth;
    public int position;
    public boolean expanded;
    public boolean selected;
    private ArgStack children;
    public int type;
    
    public ReportTreeNode ()            // Default type
    {
        children = new ArgStack();
        type = 0;
        expanded = false;
    }

    public ReportTreeNode (int Type)  {
        children = new ArgStack();
        this.type = Type;
        expanded = false;
    }

    /**
     * @return Object
     */
    @Override
    public final Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
    
            ChildIterator childIter = childIterator();
            ObjectQueue queue = new ObjectQueue();
    
            // The loop depends on childIter becoming null, which this code never does. When a
            // child exists, the loop would not end.
            while(childIter != null) {
                queue.add(getChild(childIter).clone());
            }
            
            // Children are first collected in a queue and then added to the copy, which keeps
            // their order.
            while(queue.size() > 0) {                            
                ((ReportTreeNode)obj).addChild((ReportTreeNode)queue.remove());                            
            }
        } catch(Exception e) {}
        
        return obj;
    }

    /**
     * Add a child node.
     */
    public final void addChild (ReportTreeNode node) {
        children.add(node);
    }

    public final boolean hasChildren () {
        return !children.isEmpty();
    }

    public final ChildIterator childIterator () {
        return children.iterator();
    }

    public final ReportTreeNode getChild (ChildIterator child)
        throws ReportElement {
        return (ReportTreeNode) children.get(child);
    }
};
