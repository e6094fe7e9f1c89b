package report.html.dom;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

import report.html.collection.NodeList;

/**
 * A node of a parsed HTML fragment: an element, or a text node whose tagName is "#text".
 */
public class HtmlNode {
    private final Node node;

    public HtmlNode(Node node) {
        this.node = node;
    }

    /** The body of an HTML fragment; an empty or null text gives an empty body. */
    public static HtmlNode parse(String html) {
        // Jsoup wraps the fragment in a document; body() is that document's body element.
        return new HtmlNode(Jsoup.parseBodyFragment(html == null ? "" : html).body());
    }

    /** The attribute's value, or null when the node has none. */
    public String getAttribute(String name) {
        // Jsoup's attr returns "" for a missing attribute; the hasAttr check turns that into null,
        // which the callers test for.
        return this.node.hasAttr(name) ? this.node.attr(name) : null;
    }

    /** The lower-case tag name. */
    public String tagName() {
        return this.node.nodeName();
    }

    /** The text of a text node, with runs of white space as one space; "" for an element. */
    public String getText() {
        return this.node instanceof TextNode ? ((TextNode) this.node).text() : "";
    }

    /** The element and text children; blank text between the parts of a table is left out. */
    public NodeList childNodes() {
        NodeList list = new NodeList();
        // Blank text between rows and cells would otherwise open stray paragraphs in the layout.
        boolean table = this.node.nodeName().matches("table|thead|tbody|tfoot|tr|colgroup");
        for (Node child : this.node.childNodes()) {
            // && binds before ||: every element is kept, and a text node is kept unless it is
            // blank inside a table structure tag. Comments and other node kinds are always left
            // out.
            if (child instanceof Element || child instanceof TextNode && !(table && ((TextNode) child).isBlank())) {
                list.add(new HtmlNode(child));
            }
        }
        return list;
    }

    /** This node and its descendants with the tag, in document order. */
    public NodeList getElementsByTag(String tag) {
        NodeList list = new NodeList();
        if (this.node instanceof Element) {
            // Jsoup's getElementsByTag includes this element itself when its tag matches.
            for (Element e : ((Element) this.node).getElementsByTag(tag)) {
                list.add(new HtmlNode(e));
            }
        }
        return list;
    }
}
