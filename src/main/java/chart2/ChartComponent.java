package chart2;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Base of every part of a URF document: the document itself, its pages, page items, style
 * objects and chart components. A component knows its type name and the document whose style
 * tables its ids refer to, and writes itself as XML in three forms (a JDOM element, text, bytes).
 */
public abstract class ChartComponent {

    private final String typeName;
    /**
     * Set after construction by the readers and model builders. The component's style ids resolve
     * only in this document's tables.
     */
    private ReportDocument document;

    ChartComponent(String typeName) {
        this.typeName = typeName;
    }

    public final String getTypeName() {
        return typeName;
    }

    public final ReportDocument getDocument() {
        return document;
    }

    public final void setDocument(ReportDocument document) {
        this.document = document;
    }

    /** Whether the given component is part of this one. */
    abstract boolean canContain(ChartComponent component);

    /**
     * Appends the component as a child of the given element. Style objects are written by the
     * document's tables instead, so by default nothing is appended.
     */
    void appendXml(Element parent) {
    }

    /** Writes the component as XML text; nothing by default, as for appendXml. */
    void writeXml(Writer writer) throws IOException {
    }

    /** Writes the component as UTF-8 XML and returns the number of bytes written. */
    long writeToStream(OutputStream stream) throws IOException {
        // Zero matches the default writeXml, which writes nothing.
        return 0L;
    }

    /**
     * Renames the style ids the component refers to as "prefix_id", as the document does with its
     * tables when it merges another document. A component without ids has nothing to rename.
     */
    void prefixIds(int prefix) {
    }
}
