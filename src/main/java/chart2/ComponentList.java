package chart2;

import java.util.ArrayList;

/**
 * An ordered list of components (a document's pages, a page's items). get returns the element as
 * the type the caller expects.
 */
public class ComponentList {

    private final ArrayList list = new ArrayList();

    public final void add(ChartComponent component) {
        list.add(component);
    }

    public final void set(int index, ChartComponent component) {
        list.set(index, component);
    }

    public final <T extends ChartComponent> T get(int index) {
        // The cast is unchecked: a wrong expected type fails with ClassCastException at the
        // caller's assignment, not here.
        return (T) list.get(index);
    }

    public final int size() {
        return list.size();
    }

    public final void clear() {
        list.clear();
    }
}
