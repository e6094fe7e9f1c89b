/*
 * Page-level band built on DataBand around a ChartItem painter. Its draw methods forward to
 * DataBand only when their flag is set, and clone copies the painter and items so the copy can be
 * changed independently.
 */
package report.layout;

import com.quadebex.viewer.report.repository.item.ReportItem;

import chart3.ChartItem;
import report.section.ReportContext;

import java.awt.Graphics;
import java.util.Hashtable;
import java.util.Vector;

public class ReportPage extends DataBand {

    public ReportPage(ChartItem item) {
        super(item);
    }

    public ReportPage(String label, String key, int left, int top, int width, int height, int order, String format,
                      Vector children, Vector drawItems, String hint, String text, String byteBuffer, String[] values,
                      String[] headers, ChartItem item, Vector rows, boolean shown, String relation,
                      Hashtable storage, String context) {
        super(label, key, left, top, width, height, order, format, children, drawItems, hint, text, byteBuffer, values,
                headers, item, rows, shown, relation, storage, context);
        // Turns on the chart item's extra display when there is non-empty text or more than one
        // value.
        if (text != null && !text.equals("") || values != null && values.length > 1) {
            item.setShowExtra(true);
        }
        initialize();
    }

    public final void initialize() {
    }

    public final void drawPage(ReportContext reportContext, Graphics g, int i, boolean flag,
                               Vector vector, double d, int j, int k) {
        // Nothing is drawn when flag is false; otherwise the arguments are passed in DataBand's
        // order and k is not used.
        if (flag) {
            super.drawPage(reportContext, g, d, j, i, vector, flag);
        }
    }


    public final void drawShifted(ReportContext reportContext, Graphics g, int i, boolean flag,
                                  Vector vector, double d, int j, int k) {
        if (flag) {
            // The offsets i and j are added into one position for the overlay.
            super.drawOverlay(reportContext, g, d, i + j, k, vector, flag);
        }
    }

    @Override
    public final Object clone() {
        ReportPage reportpage;
        reportpage = null;
        try {
            // Any failure is swallowed: a failed super.clone gives null, and a later failure gives
            // a partly copied page.
            reportpage = (ReportPage) super.clone();
            reportpage.painter = (ChartItem) getPainter().clone();
            reportpage.items = new Vector();
            for (int i = 0; i < items.size(); i++) {
                reportpage.items.addElement((ReportItem) ((ReportItem) items.elementAt(i)).clone());
            }

        } catch (Exception _ex) {
        }
        return reportpage;
    }
}
