/*
 * Adds one geometric helper to ReportColumn for placing report items.
 */
package report.layout;

import com.quadebex.viewer.report.repository.item.ReportItem;

import java.util.Vector;

public class ItemPositioner extends ReportColumn {

    public ItemPositioner(String label, String key, int left, int top, int width, int height, int order, String hint, Vector children) {
        super(label, key, left, top, width, height, order, hint, children);
    }

    /**
     * Space left right of an item when its left margin is mirrored: width 200, item x 10, item
     * width 150 gives 200 - 20 - 150 = 30.
     */
    public final int computeRightEdge(ReportItem item) {
        return getItemWidth() - item.getStartPoint().x * 2 - item.getWidth();
    }
}
