package report.section;

import app.expr.ArgStack;
import app.expr.ChildIterator;
import app.expr.ReportElement;

import java.util.LinkedList;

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
    /** Expression text of the node: an operator, a function name, a field name or a value. */
    public String text;
    /** Operator precedence set by ExprParser.parse. */
    public int priority;
    /** Number of arguments of a function node. */
    public int argCount;
    /** Set when a function's '(' was read, or when a finished argument is parked. */
    public boolean done;
    /** Set when a function's ')' was read. */
    public boolean closed;
    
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
            LinkedList queue = new LinkedList();
    
            // getChild throws ReportElement after the last child, which ends the loop.
            try {
                while(true) {
                    queue.add(getChild(childIter).clone());
                }
            } catch(ReportElement end) {}
            
            // The copy gets its own child stack. The children were read from the last added to the
            // first, so they are added back from the end of the queue, which keeps their order.
            ((ReportTreeNode)obj).children = new ArgStack();
            while(queue.size() > 0) {                            
                ((ReportTreeNode)obj).addChild((ReportTreeNode)queue.removeLast());                            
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

    /** True when an operator node already holds its two operands. */
    public final boolean isFull () {
        return children.size() >= 2;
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
