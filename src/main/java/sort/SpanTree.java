package sort;

import com.quadebex.common.util.VectorSorter;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The value tree of one crosstab axis (nested layout): level k of the tree holds the values of axis
 * field k, and each path from the root to a leaf is one combination found in the data. After
 * sorting, the axis is laid out in slots: every leaf takes one slot, and every inner node (the root
 * included) takes one subtotal slot after its children.
 */
public class SpanTree {
    /** Next free slot while fill numbers the slots. The caller resets it before each tree. */
    public static int counter;

    public String  name;
    /** Leaf number in first-seen order (the key of the raw cell values); -1 until assigned. */
    public int     index = -1;
    /** The last slot of the sorted tree (slots - 1). */
    public int     lastIndex;
    /** The slots beyond the first, counted in units of add (the data fields stacked per slot). */
    public int     extraCount;
    /** Per level, the number of nodes on it. */
    public int[]   levelSizes;
    /**
     * Per slot: for a leaf {levelCount, leaf index}; for a subtotal slot {field level, the slots of
     * the leaves it covers...}, where the root's slot is level 0.
     */
    public int[][] groups;

    private final int       add;
    private final int       levels;
    private final int       depth;
    private final Vector    children = new Vector();
    private final Hashtable byName   = new Hashtable();
    private int             slot;

    public SpanTree( String name, int add, int levels ) {
        // The root sits at depth -1, so its children are level 0, the values of axis field 0.
        this( name, add, levels, -1 );
    }

    private SpanTree( String name, int add, int levels, int depth ) {
        this.name = name;
        this.add = add;
        this.levels = levels;
        this.depth = depth;
    }

    /** The child holding value, created when first met. */
    public final SpanTree getChild( String value ) {
        // Each node has its own map, so the same value under two parents makes two separate nodes.
        SpanTree child = ( SpanTree )byName.get( value );
        if ( child == null ) {
            child = new SpanTree( value, add, levels, depth + 1 );
            byName.put( value, child );
            children.addElement( child );
        }
        return child;
    }

    /** Orders the children of every level by that level's label ("ASC", "DESC", "NONE") and counts the slots. */
    public final void sort( String[] labels ) {
        // The array has at least one entry, so a tree with no levels can still be sorted. Every
        // node shares this one array.
        levelSizes = new int[Math.max( levels, 1 )];
        int slots = sortNode( labels );
        // Example: a root with children A (leaves a1, a2) and B (leaf b1) gives 3 leaf slots plus
        // 3 subtotal slots, so 6 slots. lastIndex is 5, and with add 2, extraCount is 10.
        lastIndex = slots - 1;
        extraCount = lastIndex * add;
    }

    private int sortNode( String[] labels ) {
        if ( children.isEmpty() ) return 1;
        int level = depth + 1;
        // A missing, null or "NONE" label keeps first-seen order.
        if ( level < labels.length && labels[level] != null && !labels[level].equals( "NONE" ) ) {
            Vector names = new Vector();
            for ( int i = 0; i < children.size(); i++ ) names.addElement( ( ( SpanTree )children.elementAt( i ) ).name );
            // Mapping the sorted names back through byName works because getChild keeps sibling
            // names unique.
            names = VectorSorter.sort( names, labels[level] );
            children.removeAllElements();
            for ( int i = 0; i < names.size(); i++ ) children.addElement( byName.get( names.elementAt( i ) ) );
        }
        int slots = 1;
        for ( int i = 0; i < children.size(); i++ ) {
            SpanTree child = ( SpanTree )children.elementAt( i );
            child.levelSizes = levelSizes;
            // The tree must be no deeper than levels, or this index runs past the array.
            levelSizes[level]++;
            slots += child.sortNode( labels );
        }
        return slots;
    }

    /**
     * Numbers the slots in display order from counter on and writes each slot's entry to slots;
     * the subtotal entries get their covered leaves in build.
     */
    public final void fill( int[][] slots, Vector names, int levelCount, String prefix ) {
        groups = slots;
        // Children come before their node, so each subtotal slot follows the slots it sums. For
        // the tree above: a1=0, a2=1, A=2, b1=3, B=4, root=5.
        for ( int i = 0; i < children.size(); i++ ) {
            ( ( SpanTree )children.elementAt( i ) ).fill( slots, names, levelCount, prefix );
        }
        // The slots array needs room from counter up to counter + lastIndex.
        slot = counter++;
        // A leaf's index must be assigned before fill, or -1 is written.
        slots[slot] = children.isEmpty() ? new int[] { levelCount, index } : new int[] { depth + 1 };
    }

    /** Fills each subtotal slot with the slots of the leaves below its node. */
    public final void build() {
        if ( children.isEmpty() ) return;
        Vector leaves = new Vector();
        collectLeaves( leaves );
        int[] entry = new int[leaves.size() + 1];
        entry[0] = depth + 1;
        for ( int i = 0; i < leaves.size(); i++ ) entry[i + 1] = ( ( Integer )leaves.elementAt( i ) ).intValue();
        // Needs fill to have run first, so that groups and slot are set. For the example, A gets
        // {1, 0, 1} and the root gets {0, 0, 1, 3}.
        groups[slot] = entry;
        for ( int i = 0; i < children.size(); i++ ) {
            SpanTree child = ( SpanTree )children.elementAt( i );
            child.groups = groups;
            child.build();
        }
    }

    private void collectLeaves( Vector leaves ) {
        // Only leaves add themselves, so a subtotal entry never lists another subtotal slot.
        if ( children.isEmpty() ) leaves.addElement( Integer.valueOf( slot ) );
        for ( int i = 0; i < children.size(); i++ ) ( ( SpanTree )children.elementAt( i ) ).collectLeaves( leaves );
    }

    /** The nodes below this one in display order, as "level name". */
    public final void collectKeys( Vector keys ) {
        for ( int i = 0; i < children.size(); i++ ) {
            SpanTree child = ( SpanTree )children.elementAt( i );
            // The root is not listed. Its children appear as "0 name".
            keys.addElement( child.depth + " " + child.name );
            child.collectKeys( keys );
        }
    }
}
