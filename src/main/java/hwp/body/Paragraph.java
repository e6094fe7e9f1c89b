package hwp.body;

import org.jdom.Element;

import java.util.ArrayList;

/**
 * One page of the body: the items drawn on it, written into the TEXT of the page's P.
 */
public class Paragraph {
    private ArrayList items = new ArrayList();
    private Element text;

    public final ArrayList getItems() {
        return this.items;
    }

    public final void add(BodyItem item) {
        this.items.add(item);
    }

    public final int getCount() {
        return this.items.size();
    }

    /** Keeps the paragraph's TEXT and writes the items drawn so far into it. */
    public final void setTextElement(Element text) {
        this.text = text;
        // Items added after this call are not written until finish runs again.
        this.finish();
    }

    /** Writes the items into the TEXT; a paragraph that has no TEXT yet writes nothing. */
    public final void finish() {
        if (this.text == null) {
            return;
        }
        // Each call appends every item once more, so a second finish on the same TEXT writes the
        // items twice. Null items are skipped.
        for (int i = 0; i < this.items.size(); i++) {
            BodyItem item = (BodyItem) this.items.get(i);

            if (item != null) {
                item.appendTo(this.text);
            }
        }
    }
}
