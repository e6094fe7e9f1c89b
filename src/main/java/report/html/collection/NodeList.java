package report.html.collection;

import java.util.ArrayList;

import report.html.dom.HtmlNode;

/**
 * The child or matching nodes of an HtmlNode, in document order.
 */
public class NodeList {
    /**
     * Keeps the order of addition; get outside 0..size()-1 throws IndexOutOfBoundsException, and
     * addAll copies the other list's node references.
     */
    private final ArrayList<HtmlNode> nodes = new ArrayList<>();

    public int size() {
        return this.nodes.size();
    }

    public HtmlNode get(int i) {
        return this.nodes.get(i);
    }

    public void add(HtmlNode node) {
        this.nodes.add(node);
    }

    public void addAll(NodeList list) {
        this.nodes.addAll(list.nodes);
    }
}
