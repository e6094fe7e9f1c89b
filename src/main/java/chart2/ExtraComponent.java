/*
 * Converts a chart's colour rules between a LabelList and flat attributes: a count, plus
 * conditionN and valueN for N from 0 to count-1. fromModel stores the primary labels as conditions
 * and the secondary labels as values. toModel rebuilds both vectors in the same order.
 */
package chart2;

import org.jdom.Element;

import chart3.ChartItem;
import chart3.LabelList;

import java.util.Vector;

/** The colour rules of a chart (Extra): pairs of a condition and an RGB value, as text. */
final class ExtraComponent extends ChartPart {

    ExtraComponent() {
        super("UbiExtra", "Extra");
    }

    static ExtraComponent fromXml(Element e, ReportDocument document) {
        return read(new ExtraComponent(), e, document);
    }

    static ExtraComponent fromModel(ReportDocument document, ReportPage page, LabelList l) {
        ExtraComponent c = new ExtraComponent();
        c.setDocument(document);
        // A null list is stored as count 0, so toModel then returns an empty LabelList.
        int count = l == null ? 0 : l.getSize();
        c.set("count", count);
        for (int i = 0; i < count; i++) {
            c.set("condition" + i, l.getPrimaryLabel(i));
            c.set("value" + i, l.getSecondaryLabel(i));
        }
        return c;
    }

    LabelList toModel(ChartItem chart) {
        Vector conditions = new Vector();
        Vector values = new Vector();
        for (int i = 0; i < number("count"); i++) {
            conditions.add(text("condition" + i));
            values.add(text("value" + i));
        }
        LabelList l = new LabelList();
        l.setPrimaryLabels(conditions);
        l.setSecondaryLabels(values);
        return l;
    }
}
