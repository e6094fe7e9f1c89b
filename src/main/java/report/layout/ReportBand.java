/*
 * Lays out and prints one report band made of three item lists: main items, header items drawn
 * before them and footer items drawn after them. Geometric queries (intersecting, adjacent,
 * aligned, below, left-of) feed stretchRegion, shrinkBottomRow and shiftRegionLeft, which grow or
 * collapse item regions and push neighbouring items along. drawPage takes a clone of the band,
 * applies row and column delete rules, loads values through the ValueProvider, grows autosize
 * items and clamps the band to the page bottom. When the band is cut, its item values go to the
 * provider so the next call can continue from them, and positions are restored from the clone at
 * the end. The overflowed, reloadValues, shrunkItems and movedItems fields carry state between
 * calls, and drawPageBrief repeats the flow for bands that grow to the left.
 */
package report.layout;

import sort.RowRule;

import report.section.ReportContext;
import report.section.ReportSection;
import report.section.ReportTreeNode;

import report.html.HtmlCellRenderer;

import log.ReportLogger;

import app.expr.Evaluator;
import app.expr.ExprParser;

import report.html.ExpressionEvaluator;

import com.quadebex.viewer.report.repository.item.CellItem;
import com.quadebex.viewer.report.repository.item.ReportItem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A band of a report section. It holds the band's report items together with
 * separate header and footer items.
 */

public class ReportBand extends ReportComponent {

    /**
     * Page number seen by the previous drawPage call; it is reset to 0 when visibility changes or
     * page 1 is drawn, so the next comparison always reports a page change.
     */
    private int lastPage = 0;
    /**
     * True when the current drawPage call runs on a different page from the previous one; while it
     * is false, canShrinkRows answers true without measuring anything.
     */
    private boolean pageChanged = false;

    /**
     * Visibility passed to the previous drawPage call; any change resets lastPage.
     */
    private boolean visible = false;
    /**
     * When set, drawPage may collapse bottom rows one at a time to make the band fit. shrinkBelow
     * then collapses straddling items whole, except a top-row item taller than the cut, which is
     * trimmed.
     */
    private boolean stretchVertical = false;
    private boolean stretchHorizontal = false;
    protected String metaEvaluated = "";

    /**
     * Cloned element by element in clone(), so each band copy owns its own level items.
     */
    protected Vector levelItems = new Vector();
    /**
     * Main item list, indexed by getItem and getItemCount. Every drawPage exit replaces it with
     * fresh clones taken from the snapshot made at the start of the call.
     */
    private Vector items = new Vector();

    private boolean cloneState = false;
    private boolean stretchAll = false;
    private boolean stretchAllAtDraw = false;
    private boolean stretchAllAtDrawChained = false;
    // horizontal draw offset of the items
    private int drawX;
    // vertical draw offset of the items
    private int drawY;
    private boolean stretchSingle = false;
    /**
     * Provider stored by each drawPage or drawPageBrief call. The getValue family reads it; when
     * it is null, getValue falls back to the parent column and the other value getters cannot be
     * used.
     */
    private ValueProvider valueProvider;
    // items already moved during the current stretch pass
    private Vector movedItems = new Vector();
    protected final String[] numberTypes = {"number"};
    protected final String[] dateTypes = {"date"};
    private int adjustFontSize = 0;
    private int autofitCount = 0;
    private final int OVERLAPHEIGHTMAGIN = 3;
    public boolean virtualPageStretched = false;
    /**
     * Holds RowRule objects, maintained by addRule and removeRule and applied by drawPage before
     * drawing. A non-empty list makes clearPending leave pending false.
     */
    private Vector deletedItems = new Vector();
    /**
     * Set through setBackground and read through getBackground2. Together with isSingleRow it
     * selects the single-row branch of drawPage, and it makes clearPending leave pending false.
     */
    private boolean background = false;
    // set while the band continues items cut at the page bottom, and when its values must be read again
    private boolean overflowed = false;
    /**
     * Set to false after an overflowed call has restored its saved group values, so the draw loops
     * keep those values instead of reading the columns again.
     */
    private boolean reloadValues = true;
    // set when the last drawPage drew this band as a data row ("DA")
    private boolean dataPrinted = false;
    // items collapsed because the band did not fit on the page
    private Vector shrunkItems = new Vector();
    private boolean bottomFixed = false;
    /**
     * Dash array for the stroke below: 10 units drawn and a zero-length gap, so the dashes join
     * up.
     */
    private final float[] init = {10.0f, 0.0f};
    /**
     * Half-unit stroke with round caps and joins and a miter limit of 10, using the dash array
     * above.
     */
    private final BasicStroke lineThickness = new BasicStroke(0.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10.0f, init, 0.0f);
    /**
     * Header item list, filled by addHeader. Drawn before the main items, and only when the band
     * is not cut on the page. The geometric queries never search it.
     */
    private Vector drawItems = new Vector();
    /**
     * Footer item list, filled by addFooter and drawn after the main items under the same
     * condition as the header list.
     */
    private Vector linkItems = new Vector();


    /**
     * Constructs a report band; all arguments are handed to ReportComponent.
     */
    public ReportBand(String id, String name, int x, int y, int width, int height, int dataOrder) {
        super(id, name, x, y, width, height, dataOrder);
    }

    /**
     * Adds a report item to the band
     *
     * @param item report item to add
     */
    @Override
    public final void attachItem(ReportItem item) {
        // No duplicate check is made, so an item attached twice is listed, counted and drawn
        // twice.
        items.add(item);
    }

    /**
     * Header items are kept apart from the main items, so stretching, shrinking and delete rules
     * never move them.
     */
    public final void addHeader(ReportItem item) {
        drawItems.add(item);
    }

    /**
     * Footer items are kept apart from the main items in the same way as header items.
     */
    public final void addFooter(ReportItem item) {
        linkItems.add(item);
    }

    /**
     * Returns the main items whose actual rectangle intersects rect. A probe one unit wide is
     * sorted top to bottom and a probe one unit high left to right; a 1x1 probe counts as one unit
     * wide and sorts vertically. Any other size keeps list order.
     */
    public final Vector findIntersecting(Rectangle2D.Double rect) {
        Vector found = new Vector();

        for (int i = 0; i < getItemCount(); i++) {
            ReportItem item = getItem(i);
            if (rect.intersects(item.getActualRect())) {
                found.add(item);
            }
        }

        // The width is tested first, so only a probe that is not exactly one unit wide can fall
        // through to the horizontal sort.
        if (rect.getWidth() == 1.0) {
            found = sortByPosition(found, "V");
        } else if (rect.getHeight() == 1.0) {
            found = sortByPosition(found, "H");
        }

        return found;
    }

    /**
     * Sorts the items by their top ("V") or left ("H") position. The given vector is emptied.
     */
    public final Vector sortByPosition(Vector list, String direction) {
        int minX = 0;
        int minY = 0;
        Vector sorted = new Vector();
        ReportItem smallest = null;
        int size = list.size();

        // Lists of zero or one elements are returned as the same object and are not emptied. An
        // unknown direction returns an empty vector and leaves the list untouched.
        if (size <= 1) {
            return list;
        }

        // Selection sort: each pass removes the item with the smallest start Y, keeping the first
        // one on ties because the test is strict. On the last pass the single remaining element is
        // appended. Example with Y values 30, 10, 20: pass 0 takes 10, leaving [30, 20]; pass 1
        // takes 20 and, because pass equals size - 2, appends 30, giving [10, 20, 30].
        if (direction.equals("V")) {
            for (int pass = 0; pass < size - 1; pass++) {
                for (int i = 0; i < list.size(); i++) {
                    ReportItem item = (ReportItem) list.get(i);
                    if (i == 0) {
                        minY = item.getStartYPos();
                        smallest = item;
                    } else if (minY > item.getStartYPos()) {
                        minY = item.getStartYPos();
                        smallest = item;
                    }
                }
                sorted.add(smallest);
                list.remove(smallest);
                if (pass == size - 2) {
                    sorted.add(list.get(0));
                }
            }
        } else if (direction.equals("H")) {
            for (int pass = 0; pass < size - 1; pass++) {
                for (int i = 0; i < list.size(); i++) {
                    ReportItem item = (ReportItem) list.get(i);
                    if (i == 0) {
                        minX = item.getStartXPos();
                        smallest = item;
                    } else if (minX > item.getStartXPos()) {
                        minX = item.getStartXPos();
                        smallest = item;
                    }
                }
                sorted.add(smallest);
                list.remove(smallest);
                if (pass == size - 2) {
                    sorted.add(list.get(0));
                }
            }
        }

        return sorted;
    }

    /**
     * Returns the items touching the given side ("N", "S", "E" or "W") of the item.
     */
    public final Vector findAdjacent(ReportItem item, String side) {
        // Collects the items touching one side of the given item by probing a one-unit strip just
        // outside that side. The strip is as long as the side.
        Vector found = new Vector();
        Rectangle2D.Double area = null;
        int startX = item.getStartXPos();
        int startY = item.getStartYPos();
        int width = item.getWidth();
        int height = item.getHeight();
        item.getThickness();

        // Example: an item at (10, 20) sized 50x30 probed with "S" gives the strip (10, 50, 50,
        // 1). The side must be "N", "S", "E" or "W", because a strip is built only for those four.
        if (side.equals("N")) {
            area = new Rectangle2D.Double(startX, startY - 1, width, 1.0);
        } else if (side.equals("S")) {
            area = new Rectangle2D.Double(startX, startY + height, width, 1.0);
        } else if (side.equals("E")) {
            area = new Rectangle2D.Double(startX + width, startY, 1.0, height);
        } else if (side.equals("W")) {
            area = new Rectangle2D.Double(startX - 1, startY, 1.0, height);
        }

        // The item itself is excluded by identity. Header and footer items are never searched.
        for (int i = 0; i < getItemCount(); i++) {
            ReportItem other = getItem(i);
            if (other != item && area.intersects(other.getActualRect())) {
                found.add(other);
            }
        }

        return found;
    }

    /**
     * Returns the items whose edge lies on the same line as the given side of the item.
     */
    public final Vector findAligned(ReportItem item, String side) {
        // Matches edges by exact equality with the other items' edges, using start-point
        // coordinates widened to double.
        Vector found = new Vector();
        double x = item.getStartPoint().x;
        double y = item.getStartPoint().y;
        double width = item.getWidth();
        double height = item.getHeight();

        // "N" matches equal tops, "S" equal bottoms, "E" equal right edges and "W" equal left
        // edges. The item itself is not excluded and always matches its own edge, which
        // stretchRegion and shiftRegionLeft rely on to move the item together with its row or
        // column.
        if (side.equals("N")) {
            new Line2D.Double(0.0, y, getItemWidth(), y);
            for (int i = 0; i < getItemCount(); i++) {
                ReportItem other = getItem(i);
                if (y == other.getStartYPos()) {
                    found.add(other);
                }
            }
        } else if (side.equals("S")) {
            new Line2D.Double(0.0, y + height, getItemWidth(), y + height);
            for (int i = 0; i < getItemCount(); i++) {
                ReportItem other = getItem(i);
                if (y + height == other.getEndYPos()) {
                    found.add(other);
                }
            }
        } else if (side.equals("E")) {
            new Line2D.Double(x + width, 0.0, x + width, getItemHeight());
            for (int i = 0; i < getItemCount(); i++) {
                ReportItem other = getItem(i);
                if (x + width == other.getEndXPos()) {
                    found.add(other);
                }
            }
        } else if (side.equals("W")) {
            new Line2D.Double(x, 0.0, x, getItemHeight());
            for (int i = 0; i < getItemCount(); i++) {
                ReportItem other = getItem(i);
                if (x == other.getStartXPos()) {
                    found.add(other);
                }
            }
        }

        return found;
    }

    /**
     * Returns every other item whose bottom lies lower than this item's bottom, whatever its top.
     * An item that starts higher but reaches further down counts too: for an item at y 10 with
     * height 20 (bottom 30), another at y 0 with height 40 (bottom 40) is included.
     */
    public final Vector findBelow(ReportItem item) {
        Vector found = new Vector();
        int x = item.getStartPoint().x;
        int y = item.getStartPoint().y;
        item.getWidth();
        int height = item.getHeight();

        for (int i = 0; i < getItemCount(); i++) {
            ReportItem other = getItem(i);
            if (item != other && other.getEndPoint().y > y + height) {
                found.add(other);
            }
        }

        return found;
    }

    /**
     * endX - width gives back the item's own left edge. The method therefore returns every other
     * item, compared with equals, whose left edge lies strictly left of that edge, at any vertical
     * position.
     */
    public final Vector findLeftOf(ReportItem item) {
        Vector found = new Vector();
        int x = item.getEndPoint().x;
        int y = item.getEndPoint().y;
        int width = item.getWidth();
        item.getHeight();

        for (int i = 0; i < getItemCount(); i++) {
            ReportItem other = getItem(i);
            if (!item.equals(other) && other.getStartPoint().x < x - width) {
                found.add(other);
            }
        }

        return found;
    }

    /**
     * Collapses the lowest bottom item with the smallest height and returns the negative height removed.
     */
    public final int shrinkBottomRow(int offset) {
        // Candidates are the positive-height items whose bottom lies on the band's current bottom,
        // that is, the item height plus the growth passed as offset.
        Vector bottomItems = findBottomItems(offset);
        int index = 0;
        int minHeight = 0;

        // Keeps the smallest height, taking the earlier item on ties. Example: heights 30, 12, 12
        // select index 1 and return -12. At least one item must end on that line, or elementAt(0)
        // throws.
        for (int i = 0; i < bottomItems.size(); i++) {
            ReportItem item = (ReportItem) bottomItems.elementAt(i);
            if (i == 0 || minHeight == 0) {
                index = i;
                minHeight = item.getHeight();
            }
            if (minHeight > item.getHeight()) {
                index = i;
                minHeight = item.getHeight();
            }
        }

        // The selected item and every item sharing its bottom shrink by its height, and the items
        // below move up. drawPage adds the returned value to its growth, which raises the bottom
        // line searched by the next call.
        stretchRegion((ReportItem) bottomItems.elementAt(index), -minHeight);
        return -minHeight;
    }

    /**
     * offset is the growth already applied: with a band height of 100 and a growth of 20, this
     * picks items ending at 120. Zero-height items, which are collapsed, are skipped.
     */
    public final Vector findBottomItems(int offset) {
        Vector found = new Vector();

        for (int i = 0; i < getItemCount(); i++) {
            ReportItem item = getItem(i);
            if (item.getHeight() > 0 && item.getEndYPos() == getItemHeight() + offset) {
                found.addElement(item);
            }
        }

        return found;
    }

    /**
     * Changes the height of the items whose bottom lies on the item's bottom and moves the items below.
     */
    public final void stretchRegion(ReportItem item, int delta) {
        // The aligned list includes the item itself, so it is stretched with every item that
        // shares its bottom edge.
        Vector aligned = findAligned(item, "S");
        // Cleared once per region, so all stretchItem calls below share one record and no item is
        // moved twice by different aligned items.
        movedItems.clear();

        for (int i = 0; i < aligned.size(); i++) {
            ReportItem other = (ReportItem) aligned.get(i);
            // Zero-height items only shift by delta and keep height 0, so collapsed items stay
            // collapsed.
            if (other.getHeight() == 0) {
                other.setStartPoint(new Point(other.getStartXPos(), other.getStartYPos() + delta));
                other.setHeight(0);
            } else {
                stretchItem(other, 0, delta);
                // A stretch that leaves a negative height folds the item into a zero-height line:
                // the start moves up by that amount and the height becomes 0. Example: a height
                // that came out as -5 for a start at y 40 gives a start at y 35 and a height of 0.
                if (other.getHeight() < 0) {
                    other.setStartPoint(new Point(other.getStartXPos(), other.getStartYPos() + other.getHeight()));
                    other.setHeight(0);
                }
            }
        }
    }

    /**
     * Resizes the item by the deltas and drags the items found below it. Items already recorded in
     * movedItems during the current pass are skipped.
     */
    public final void stretchItem(ReportItem item, int deltaX, int deltaY) {
        // A null item is ignored.
        if (item == null) {
            return;
        }

        // Collected before the resize, so the test uses the item's original bottom.
        Vector below = findBelow(item);
        int size = below.size();
        int startX = item.getStartXPos();
        int startY = item.getStartYPos();
        int width = item.getWidth();
        int height = item.getHeight();
        Point start = new Point(startX, startY);
        // Only the end point moves; the start is kept.
        Point end = new Point(startX + width + deltaX, startY + height + deltaY);

        if (!movedItems.contains(item)) {
            movedItems.add(item);
            item.setStartPoint(start);
            item.setEndPoint(end);
        }

        // Each item below that has not been moved yet gets the vertical delta. Items starting at
        // or below the old bottom shift whole, while items starting higher keep their top and
        // grow. Example: for an item at y 0 with height 20 and delta 10, a neighbour at y 20 with
        // height 10 moves to 30-40, and one at y 10 with height 30 ends at 50. deltaX is applied
        // only to the item itself.
        for (int i = 0; i < size; i++) {
            ReportItem other = (ReportItem) below.get(i);
            if (!movedItems.contains(other)) {
                movedItems.add(other);
                int x = other.getStartPoint().x;
                int y = other.getStartPoint().y;
                int otherWidth = other.getWidth();
                int otherHeight = other.getHeight();
                Point otherStart;
                if (other.getStartPoint().y >= startY + height) {
                    otherStart = new Point(x, y + deltaY);
                } else {
                    otherStart = new Point(x, y);
                }
                Point otherEnd = new Point(x + otherWidth, y + deltaY + otherHeight);
                other.setStartPoint(otherStart);
                other.setEndPoint(otherEnd);
            }
        }
    }

    /**
     * Negative deltas are ignored, so this only widens to the left. Every item sharing the item's
     * left edge, the item included, is widened.
     */
    public final void shiftRegionLeft(ReportItem item, int delta) {
        if (delta < 0) {
            return;
        }

        Vector aligned = findAligned(item, "W");
        movedItems.clear();

        for (int i = 0; i < aligned.size(); i++) {
            shiftItemLeft((ReportItem) aligned.get(i), delta, 0);
        }
    }

    /**
     * Moves the item's left edge left by deltaX and keeps its right edge, so its width grows by
     * deltaX. Its bottom moves by deltaY.
     */
    public final void shiftItemLeft(ReportItem item, int deltaX, int deltaY) {
        if (item == null) {
            return;
        }

        Vector left = findLeftOf(item);
        int size = left.size();
        int startX = item.getStartXPos();
        int startY = item.getStartYPos();
        int width = item.getWidth();
        int height = item.getHeight();
        Point start = new Point(startX - deltaX, startY);
        Point end = new Point(startX + width, startY + height + deltaY);

        if (!movedItems.contains(item)) {
            movedItems.add(item);
            item.setStartPoint(start);
            item.setEndPoint(end);
        }

        // Items left of the item move left by deltaX. Their right edge moves too only if it lay
        // left of the item's right edge; otherwise it stays, and the item widens instead.
        for (int i = 0; i < size; i++) {
            ReportItem other = (ReportItem) left.get(i);
            if (!movedItems.contains(other)) {
                movedItems.add(other);
                other.getWidth();
                other.getHeight();
                Point otherStart = new Point(other.getStartPoint().x - deltaX, other.getStartPoint().y);
                Point otherEnd;
                if (other.getEndPoint().x < item.getEndPoint().x) {
                    otherEnd = new Point(other.getEndPoint().x - deltaX, other.getEndPoint().y);
                } else {
                    otherEnd = other.getEndPoint();
                }
                other.setStartPoint(otherStart);
                other.setEndPoint(otherEnd);
            }
        }
    }

    public final int getItemCount() {
        // A null list counts as empty.
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    /**
     * The index must lie between 0 and getItemCount() - 1, or Vector.get throws.
     */
    public final ReportItem getItem(int i) {
        return (ReportItem) items.get(i);
    }

    /**
     * Header count, with the same null guard as the main list.
     */
    public final int getHeaderCount() {
        if (drawItems == null) {
            return 0;
        }

        return drawItems.size();
    }

    public final ReportItem getHeaderItem(int i) {

        return (ReportItem) drawItems.get(i);
    }

    /**
     * Footer count, with the same null guard.
     */
    public final int getFooterCount() {
        if (linkItems == null) {
            return 0;
        }

        return linkItems.size();
    }

    public final ReportItem getFooterItem(int i) {
        return (ReportItem) linkItems.get(i);
    }


    /**
     * Returns the value of a particular JDBC column name.
     */
    public final String getValue(ReportContext context, String columnName) {
        // Reads row 0.
        return getValue(context, columnName, 0);
    }

    /**
     * Returns the value of a particular JDBC column name, specifying a data row
     */
    public final String getValue(ReportContext context, String columnName, int row) {
        String result = "";

        // With no provider, as on the null-provider path of drawPage, the parent must be a
        // ReportColumn and row is ignored.
        if (valueProvider == null) {
            result = ((ReportColumn) this.getParent()).getValue(context, columnName);
        } else {
            result = valueProvider.getValue(context, columnName, row);
        }

        return result;
    }

    /**
     * This and the getters below delegate to the provider stored by the last drawPage call and
     * need it to be non-null. Each returns the provider's text unchanged.
     */
    public final String getDataValue(ReportContext context, ReportTreeNode node) {
        String result = "";

        result = valueProvider.getFormattedValue(context, node);

        return result;
    }

    /**
     * Returns the provider's getDefaultWidth result as text.
     */
    public final String getSectionText(ReportContext context) {
        String result = "";

        result = valueProvider.getDefaultWidth(context);

        return result;
    }

    /**
     * Shortcut that passes false as the last flag.
     */
    public final String getDataValueAt(ReportContext context, ReportTreeNode node, int sourceIndex) {
        return getDataValueOpt(context, node, sourceIndex, false);
    }

    /**
     * Delegates to the provider's aggregate value for the node and source index.
     */
    public final String getDataValueOpt(ReportContext context, ReportTreeNode node, int sourceIndex, boolean meaninglessParam) {
        String result = "";

        result = valueProvider.getAggregateValue(context, node, sourceIndex, meaninglessParam);

        return result;
    }

    /**
     * Delegates to the provider's statistic value for the node and source index.
     */
    public final String getDataValueFlag(ReportContext context, ReportTreeNode node, int sourceIndex, boolean meaninglessParam) {
        String result = "";

        result = valueProvider.getStatisticValue(context, node, sourceIndex, meaninglessParam);

        return result;
    }

    /**
     * Delegates to the provider's named statistic, keyed by arg.
     */
    public final String getNamedValue(ReportContext context, String arg, ReportTreeNode node, int sourceIndex, boolean meaninglessParam) {
        String result = "";

        result = valueProvider.getNamedStatistic(context, arg, node, sourceIndex, meaninglessParam);

        return result;
    }

    /**
     * Shortcut that passes false to getNamedValueOpt.
     */
    public final String getNamedValueDefault(ReportContext context, String param1) {
        return getNamedValueOpt(context, param1, false);
    }

    /**
     * Delegates to the provider's named group row count.
     */
    public final String getNamedValueOpt(ReportContext context, String param1, boolean param2) {
        String result = "";

        result = valueProvider.getNamedGroupRowCount(context, param1, param2);

        return result;
    }

    /**
     * Shortcut that passes false as distinct.
     */
    public final String getNamedValueText(ReportContext context, String param1) {
        return getNamedValueFlag(context, param1, false);
    }

    /**
     * Delegates to the provider's group row count for the named group.
     */
    public final String getNamedValueFlag(ReportContext context, String groupName, boolean distinct) {
        String result = "";

        result = valueProvider.getGroupRowCount(context, groupName, distinct);

        return result;
    }

    /**
     * Get a clone of this report band
     *
     * @return clone of this ReportBand.
     */
    @Override
    public final Object clone() {
        // Builds a copy whose item and rule lists can be changed without affecting this band.
        ReportBand bd = null;

        try {
            // The lists below are replaced with new Vectors of cloned elements. Other Vector
            // fields, such as movedItems and shrunkItems, are not reassigned here.
            bd = (ReportBand) super.clone();

            bd.items = new Vector();

            for (int i = 0; i < this.getItemCount(); i++) {
                bd.items.add(this.getItem(i).clone());
            }

            bd.drawItems = new Vector();

            for (int i = 0; i < this.getHeaderCount(); i++) {
                bd.drawItems.add(this.getHeaderItem(i).clone());
            }

            bd.linkItems = new Vector();

            for (int i = 0; i < this.getFooterCount(); i++) {
                bd.linkItems.add(this.getFooterItem(i).clone());
            }

            bd.levelItems = new Vector();

            for (int i = 0; i < levelItems.size(); i++) {
                bd.levelItems.add(((ReportItem) levelItems.elementAt(i)).clone());
            }

            bd.deletedItems = new Vector();

            for (int i = 0; i < deletedItems.size(); i++) {
                bd.deletedItems.addElement(((RowRule) deletedItems.elementAt(i)).clone());
            }
        } catch (Exception ex) {
            ReportLogger.error(ex);
        }

        return bd;
    }

    /**
     * Compares one report band to another.
     *
     * @return boolean : true if the two bands the same
     */
    @Override
    public final boolean equals(ReportComponent c1) {
        // Compares the three item lists pairwise in order, then the rules.
        if (!super.equals(c1)) {
            return false;
        }

        // Once super.equals accepts c1, it is treated as a ReportBand.
        ReportBand obj = (ReportBand) c1;

        if (this.getItemCount() != obj.getItemCount()) {
            return false;
        }

        for (int i = 0; i < this.getItemCount(); i++) {
            if (!this.getItem(i).equals(obj.getItem(i))) {
                return false;
            }
        }

        if (this.getHeaderCount() != obj.getHeaderCount()) {
            return false;
        }

        for (int i = 0; i < this.getHeaderCount(); i++) {
            if (!this.getHeaderItem(i).equals(obj.getHeaderItem(i))) {
                return false;
            }
        }

        if (this.getFooterCount() != obj.getFooterCount()) {
            return false;
        }

        for (int i = 0; i < this.getFooterCount(); i++) {
            if (!this.getFooterItem(i).equals(obj.getFooterItem(i))) {
                return false;
            }
        }

        // Walks this band's rule list. If the other band has fewer rules, elementAt throws and the
        // catch returns false.
        try {
            for (int i = 0; i < deletedItems.size(); i++) {
                if (!((RowRule) deletedItems.elementAt(i)).equals((RowRule) obj.deletedItems.elementAt(i))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Called when performing pagination to draw a report band.
     */
    public final void drawPage(ReportContext context, Graphics2D g2, int topMargin, boolean draw, ValueProvider valueProvider, double zoomRatio, int startIndex, int maxBottom, boolean stretchRegion) {
        // With no merge table, merge items are drawn directly like ordinary items.
        drawPage(context, g2, topMargin, draw, valueProvider, zoomRatio, startIndex, maxBottom, stretchRegion, null);
    }

    /**
     * Draws the band at topMargin on the current page and grows autosize items. If the band does
     * not fit, it is either cut at pageBottom, with its values saved in the provider for the next
     * call, or not drawn at all. Every return path restores the item layout from the snapshot, so
     * each call starts from the designed geometry.
     */
    public final void drawPage(ReportContext context, Graphics2D g2, int topMargin, boolean visible, ValueProvider valueProvider, double zoomRatio, int startIndex, int maxBottom, boolean stretchRegion, Hashtable mergeCells) {
        // A change of visibility or the first page forces lastPage to 0, so the test below reports
        // a page change.
        if (this.visible != visible || context.currentPage == 1) {
            this.visible = visible;
            lastPage = 0;
        }

        if (lastPage != context.currentPage) {
            lastPage = context.currentPage;
            pageChanged = true;
        } else {
            pageChanged = false;
        }

        boolean headerMode = false;

        this.valueProvider = valueProvider;
        // Horizontal origin is the absolute left of the band plus the caller's startIndex.
        drawX = getAbsoluteLeft() + startIndex;
        int bandTop = topMargin + getTop();
        // Saved here and restored at the end for header-mode bands, so a header leaves the
        // continuation state of the band as it found it.
        boolean savedOverflowed = overflowed;
        boolean savedReloadValues = reloadValues;

        // Items shrunk on an earlier page are remembered only while the band is continuing an
        // overflow.
        if (!savedOverflowed) {
            shrunkItems.removeAllElements();
        }

        // Snapshot taken before any rule, value or stretch touches the items. All exits rebuild
        // the items and band size from it.
        ReportBand copyBand = (ReportBand) this.clone();

        // Rules may delete rows or columns from the live items for this draw only; the rebuild
        // from the snapshot undoes them.
        for (int i = 0; i < deletedItems.size(); i++) {
            applyRule(context, (RowRule) deletedItems.elementAt(i));
        }

        boolean cloned = false;

        // Without a provider, header, main and footer items are evaluated without a section code
        // and drawn in that order, with no growth or paging.
        if (this.valueProvider == null) {
            ReportComponent parent = (ReportComponent) this.getParent();

            for (int i = 0; i < getHeaderCount(); i++) {
                boolean itemCloned = false;
                ReportItem item = getHeaderItem(i);

                // COMMONTEXT, COMMONIMAGE and ARGUMENT items are cloned before evaluation so the
                // evaluated value lands on a copy. Other items get a column value only when
                // isMacroTag accepts the column name.
                if (!item.getType().equals("COMMONTEXT") && !item.getType().equals("COMMONIMAGE") && !item.getType().equals("ARGUMENT")) {
                    if (isMacroTag(item.getColumnName())) {
                        item.setValue(this.getValue(context, item.getColumnName()));
                    }
                } else {
                    itemCloned = true;
                    item = (ReportItem) item.clone();
                }

                ExpressionEvaluator.evaluateItem(context, this, item);

                if (visible) {
                    // Text style expressions are applied to a clone of the item.
                    if (item.getTextStyleExprInfo() != null && item.getTextStyleExprInfo().runCount() > 0) {
                        if (!itemCloned) {
                            itemCloned = true;
                            item = (ReportItem) item.clone();
                        }

                        item.addTextStyle(this);
                    }

                    boolean autoFit = item.getIsAutoFit();

                    // Autofont sizing applies only to items that are neither autofit nor merged.
                    if (item.getAutofont() > 0 && !autoFit && !item.isMerge()) {
                        if (!itemCloned) {
                            itemCloned = true;
                            item = (ReportItem) item.clone();
                        }
                        item.setFontSize(item.getAdjustFontSize(g2, item.getAutofont()));
                    }
                    // Autofit loop: it starts from getAutofitFontSize and tests the fit. Each
                    // failure narrows the text width by 1 until it reaches the minimum, then
                    // resets the width to 100 and lowers the font size by 1. Example: width 102
                    // and minimum 100 give 101, then 100, then a reset to 100 with a font one size
                    // smaller. The loop ends only when getAutofit reports a fit.
                    if (autoFit) {
                        if (!itemCloned) {
                            item = (ReportItem) item.clone();
                        }
                        int fontSize = item.getAutofitFontSize(g2, item.getFontSize());
                        item.setFontSize(fontSize);

                        int textWidth = item.getTextWidth();
                        int minTextWidth = item.getMinTextWidth();
                        boolean flag = false;
                        while (!flag) {
                            flag = item.getAutofit(g2, item.getWidth(), item.getHeight(), fontSize, true);
                            if (!flag) {
                                if (textWidth > minTextWidth) {
                                    textWidth -= 1;
                                    item.setTextWidth(textWidth);
                                } else {
                                    textWidth = 100;
                                    item.setTextWidth(textWidth);
                                    fontSize = fontSize - 1;
                                }
                            }
                        }
                        item.setFontSize(fontSize);
                    }
                    item.drawAtPrint(g2, drawX, drawY + bandTop, zoomRatio);
                }
            }

            // Main items here get autofont sizing only, with no text style or autofit handling.
            for (int i = 0; i < getItemCount(); i++) {
                boolean itemCloned = false;
                ReportItem item = getItem(i);

                if (!item.getType().equals("COMMONTEXT") && !item.getType().equals("COMMONIMAGE") && !item.getType().equals("ARGUMENT")) {
                    if (isMacroTag(item.getColumnName())) {
                        item.setValue(this.getValue(context, item.getColumnName()));
                    }
                } else {
                    itemCloned = true;
                    item = (ReportItem) item.clone();
                }

                ExpressionEvaluator.evaluateItem(context, this, item);

                if (visible) {
                    if (item.getAutofont() > 0) {
                        if (!itemCloned) {
                            item = (ReportItem) item.clone();
                        }
                        item.setFontSize(item.getAdjustFontSize(g2, item.getAutofont()));
                    }

                    item.drawAtPrint(g2, drawX, drawY + bandTop, zoomRatio);
                }
            }

            // Footer autofit differs from the header loop: it starts from the current font size,
            // clears the text spacing and begins the width search at 100.
            for (int i = 0; i < getFooterCount(); i++) {
                boolean itemCloned = false;
                ReportItem item = getFooterItem(i);

                if (!item.getType().equals("COMMONTEXT") && !item.getType().equals("COMMONIMAGE") && !item.getType().equals("ARGUMENT")) {
                    if (isMacroTag(item.getColumnName())) {
                        item.setValue(this.getValue(context, item.getColumnName()));
                    }
                } else {
                    itemCloned = true;
                    item = (ReportItem) item.clone();
                }

                ExpressionEvaluator.evaluateItem(context, this, item);

                if (visible) {
                    if (item.getTextStyleExprInfo() != null && item.getTextStyleExprInfo().runCount() > 0) {
                        if (!itemCloned) {
                            itemCloned = true;
                            item = (ReportItem) item.clone();
                        }

                        item.addTextStyle(this);
                    }

                    boolean autoFit = item.getIsAutoFit();

                    if (item.getAutofont() > 0 && !autoFit) {
                        if (!itemCloned) {
                            itemCloned = true;
                            item = (ReportItem) item.clone();
                        }
                        item.setFontSize(item.getAdjustFontSize(g2, item.getAutofont()));
                    }

                    if (autoFit) {
                        int fontSize = item.getFontSize();
                        int textWidth = item.getTextWidth();
                        if (!itemCloned) {
                            item = (ReportItem) item.clone();
                        }

                        item.setTextSpace(0);
                        int minTextWidth = item.getMinTextWidth();
                        textWidth = 100;
                        boolean flag = false;
                        while (!flag) {
                            flag = item.getAutofit(g2, item.getWidth(), item.getHeight(), fontSize, true);

                            if (!flag) {
                                if (textWidth > minTextWidth) {
                                    textWidth -= 1;
                                    item.setTextWidth(textWidth);
                                } else {
                                    textWidth = 100;
                                    item.setTextWidth(textWidth);
                                    fontSize = fontSize - 1;
                                }
                            }
                        }
                        item.setFontSize(fontSize);
                    }
                    item.drawAtPrint(g2, drawX, drawY + bandTop, zoomRatio);
                }
            }

            // Replaces the items evaluated above with clones from the snapshot, so values and rule
            // deletions do not carry over to the next call.
            if (copyBand != null && copyBand.items != null) {
                items = new Vector();

                for (int j = 0; j < copyBand.items.size(); j++) {
                    items.add(((ReportItem) copyBand.items.get(j)).clone());
                }
            }

            // Restores the band size, which deleteRow or deleteColumn may have reduced.
            if (copyBand != null) {
                setItemHeight(copyBand.getItemHeight());
                setItemWidth(copyBand.getItemWidth());
            }

            return;
        }

        ReportSection rs = null;

        // The provider must be a DataComponent or a DataComponent2, because rs is used without a
        // null check below.
        if (valueProvider instanceof DataComponent) {
            rs = ((DataComponent) valueProvider).getSection(this.getKey());
        } else if (valueProvider instanceof DataComponent2) {
            rs = ((DataComponent2) valueProvider).getSection(this.getKey());
        }

        // "DH" codes and codes longer than two characters that start with "GH" run in header mode,
        // with fresh values and no continuation, unless the band is a single-row background band.
        // A code of exactly "GH" does not qualify.
        if ((rs.getCode().equals("DH") || rs.getCode().length() > 2 && rs.getCode().substring(0, 2).equals("GH")) && (!isSingleRow() || !getBackground2())) {
            headerMode = true;
            overflowed = false;
            reloadValues = true;
        }

        // Kept so the section's extra height can be put back when the expansion turns out
        // negative.
        int initialExtraHeight = rs.getExtraHeight();
        int index = 0;
        // item count followed by x, y and height of every item
        int[] positions = new int[getItemCount() * 3 + 1];
        positions[index++] = getItemCount();

        // A single-row background band starts the section's extra height at its own bottom.
        if (isSingleRow() && getBackground2()) {
            rs.setExtraHeight(getTop() + getItemHeight());
        }

        rs.getExtraHeight();
        int expandHeight = 0;

        if (visible) {
            visible = true;
        }

        // On a fresh draw, autosize items (and merged items when viewer's runtime-report flag is
        // set) are loaded and evaluated before measuring, because their growth depends on their
        // value.
        if (!overflowed) {
            for (int i = 0; i < getItemCount(); i++) {
                ReportItem item = getItem(i);

                if ((item.getAutosize() || viewer.isRuntimeReport && item.isMerge())
                        && !item.getType().equals("COMMONTEXT") && !item.getType().equals("COMMONIMAGE")
                        && !item.getType().equals("ARGUMENT")) {
                    // A value is read only for items that have a column name and a font.
                    if (item.getColumnName().length() > 0 && item.getFont() != null) {
                        item.setValue(this.getValue(context, item.getColumnName()));
                    }

                    ExpressionEvaluator.evaluateItem(context, this, item, rs.getCode());
                }
            }
            reloadValues = true;
        } else {
            Vector groupItems = valueProvider.getGroupValues(this.getKey());

            for (int i = 0; i < groupItems.size(); i++) {
                ReportItem item = getItem(i);
                ReportItem saved = (ReportItem) groupItems.get(i);

                item.setValue(saved.getValue());
                item.setFontName(saved.getFontName());
                item.setFontStyle(saved.getFontStyle());
                item.setFontSize(saved.getFontSize());
                item.setForeground(saved.getForeground());
                item.setBackground(saved.getBackground());

                if (item.getHtmlCodeProc()) {
                    item.setLoad(saved.getLoad());
                    if (item.getHtmlCodeProcType() == 2) {
                        item.setDextObject(saved.getDextObject());
                    } else {
                        item.setValueHtml(saved.getValueHtml());
                        item.setValueTable(saved.getValueTable());
                        item.setBodybgcolor(saved.getBodybgcolor());
                        item.setHAlign(saved.getHAlign());
                        item.setVAlign(saved.getVAlign());
                    }
                }
                item.setChainedskipflag(saved.isChainedskipflag());
                // Items flagged for chained skip continue with a blank value.
                if (saved.isChainedskipflag()) {
                    item.setValue("");
                }
            }
            // Tells the draw loops to keep the restored values instead of reading columns again.
            reloadValues = false;
        }

        // Cleared here and set again below only if the band is cut on this page.
        overflowed = false;

        int grownHeight = 0;
        int pageBottom = 0;
        int pageTop = 0;

        // Page limits come from whichever provider type is present; otherwise both stay 0.
        if (valueProvider instanceof MasterDataComponent) {
            pageBottom = ((MasterDataComponent) valueProvider).getPageBottom();
            pageTop = ((MasterDataComponent) valueProvider).getPageTop();
        } else if (valueProvider instanceof SubDataComponent) {
            pageBottom = ((DataComponent) valueProvider).getPageBottom();
            pageTop = ((DataComponent) valueProvider).getPageTop();
        } else if (valueProvider instanceof DataComponent2) {
            pageBottom = ((DataComponent2) valueProvider).getPageBottom();
            pageTop = ((DataComponent2) valueProvider).getPageTop();
        }

        // DataComponent providers subtract their footer height from the usable bottom, except for
        // landscape sections whose code is longer than two characters and starts with "GF".
        if (valueProvider instanceof DataComponent && (!rs.isLandscape() || rs.getCode().length() <= 2 || !rs.getCode().substring(0, 2).equals("GF"))) {
            pageBottom -= ((DataComponent) valueProvider).footerHeight;
        }

        // Single-row background branch: grow autosize items, then shrink bottom rows if the band
        // no longer fits.
        if (isSingleRow() && getBackground2()) {
            for (int i = 0; i < getItemCount(); i++) {
                ReportItem item = getItem(i);
                // The original x, y and height of every item are recorded in the order given by
                // the comment above positions, for restoring later.
                positions[index++] = item.getStartPoint().x;
                positions[index++] = item.getStartPoint().y;
                positions[index++] = item.getHeight();

                if (item.getAutosize()) {
                    // HTML content is laid out once per load: the flag is cleared first, then type
                    // 2 items build their own content and the others use HtmlCellRenderer.
                    if (item.getLoad() && item.getHtmlCodeProc()) {
                        item.setLoad(false);

                        if (item.getHtmlCodeProcType() == 2) {
                            item.generateHtmlDext5(pageBottom);
                        } else {
                            HtmlCellRenderer rr = new HtmlCellRenderer();
                            int t = item.getLineThickness("T");
                            int b = item.getLineThickness("B");
                            int l = item.getLineThickness("L");
                            int r = item.getLineThickness("R");
                            Vector rendered = rr.render(g2, item.getValue(), item.getStartPoint().x + drawX, bandTop,
                                    item.getWidth(), item.getHeight(), t, b, l, r, item.getTopMargin(),
                                    item.getBottomMargin(), item.getLeftMargin(), item.getRightMargin(),
                                    item.getFontName(), item.getFontStyle(), item.getFontSize(), zoomRatio);

                            // The renderer's result holds the HTML lines at index 0, the table at
                            // index 1 and the body background colour at index 2.
                            item.setValueHtml((Vector) rendered.elementAt(0));
                            item.setValueTable((Vector) rendered.elementAt(1));
                            item.setBodybgcolor((Color) rendered.elementAt(2));
                        }
                    }

                    // Items shrunk on an earlier page do not grow again.
                    if (!isShrunk(item.getId())) {
                        int expandspaceHeight = item.getExpandspace(g2);
                        int grow;

                        if (expandspaceHeight > 0) {
                            grow = expandspaceHeight;
                            stretchRegion(item, expandspaceHeight);
                        } else {
                            grow = 0;
                        }
                        grownHeight += grow;
                    }
                }
            }

            // Items shrunk before that still have height and have at most one neighbour on each
            // side are collapsed again, and their height is taken off the growth.
            if (shrunkItems.size() > 0) {
                for (int i = 0; i < shrunkItems.size(); i++) {
                    ReportItem shrunk = findItemById(((ReportItem) shrunkItems.elementAt(i)).getId());
                    if (shrunk.getHeight() != 0 && isIsolated(shrunk)) {
                        grownHeight -= shrunk.getHeight();
                        stretchRegion(shrunk, -shrunk.getHeight());
                    }
                }
            }

            // The band's bottom, measured from the page top, is topMargin - pageTop + getTop() +
            // item height + growth; it is compared with the usable bottom.
            if (topMargin - pageTop + getTop() + getItemHeight() + grownHeight > pageBottom) {
                boolean canShrink;
                // The stretchRegion parameter (not the method) set to true disables row shrinking
                // and forces the clamp.
                if (stretchRegion) {
                    canShrink = false;
                } else {
                    canShrink = canShrinkRows(pageBottom - (topMargin - pageTop + getTop()));
                }

                // The argument equals pageBottom - (topMargin - pageTop + getTop()), the room left
                // for the band. Example: bottom 500, band start 420, height 100: room 80. Items
                // ending above 80 are recorded, then bottom rows collapse until 420 + 100 + growth
                // is at most 500, that is, until growth is at most -20.
                if (stretchVertical && canShrink) {
                    collectItemsAbove(getItemHeight() + pageBottom - (topMargin - pageTop + getTop() + getItemHeight()));
                    for (; topMargin - pageTop + getTop() + getItemHeight() + grownHeight > pageBottom; grownHeight += shrinkBottomRow(grownHeight)) {}
                } else {
                    // Otherwise the growth is clamped so the band ends exactly at the page bottom;
                    // in the example above it becomes -20.
                    grownHeight = pageBottom - (topMargin - pageTop + getTop() + getItemHeight());
                }
                // Items below the cut at height plus growth (80 in the example) collapse, and
                // items staying above it are recorded as shrunk.
                shrinkBelow(getItemHeight() + grownHeight);
                // Marks the band as cut, so the values are saved and the next call continues from
                // them.
                overflowed = true;
            }

            // In both branches the extra height is set to the band's grown bottom.
            if (getTop() + getItemHeight() + grownHeight > rs.getExtraHeight()) {
                rs.setExtraHeight(getTop() + getItemHeight() + grownHeight);
            } else {
                rs.setExtraHeight(getTop() + getItemHeight() + grownHeight);
            }
        } else {
            // Normal branch: each visible autosize item grows by its expand space, clamped to the
            // page.
            for (int i = 0; i < getItemCount(); i++) {
                ReportItem item = getItem(i);
                positions[index++] = item.getStartPoint().x;
                positions[index++] = item.getStartPoint().y;
                positions[index++] = item.getHeight();

                if (item.getAutosize() && item.getVisible()) {
                    if (item.getLoad() && item.getHtmlCodeProc()) {
                        item.setLoad(false);

                        if (item.getHtmlCodeProcType() == 2) {
                            item.generateHtmlDext5(pageBottom);
                        } else {
                            HtmlCellRenderer rr = new HtmlCellRenderer();
                            int t = item.getLineThickness("T");
                            int b = item.getLineThickness("B");
                            int l = item.getLineThickness("L");
                            int r = item.getLineThickness("R");
                            Vector rendered = rr.render(g2, item.getValue(), item.getStartPoint().x + drawX, bandTop,
                                    item.getWidth(), item.getHeight(), t, b, l, r, item.getTopMargin(),
                                    item.getBottomMargin(), item.getLeftMargin(), item.getRightMargin(),
                                    item.getFontName(), item.getFontStyle(), item.getFontSize(), zoomRatio);

                            item.setValueHtml((Vector) rendered.elementAt(0));
                            item.setValueTable((Vector) rendered.elementAt(1));
                            item.setBodybgcolor((Color) rendered.elementAt(2));
                        }
                    }

                    // bandTop - getTop() is topMargin, so the test is topMargin - pageTop +
                    // getTop() + height + growth + expansion > pageBottom. Example: 300 + 0 + 150
                    // + 0 + 80 = 530 > 500 clamps the expansion to 50 and marks overflow. A height
                    // of 220 gives -20, which triggers the rollback below.
                    int expandspaceHeight = item.getExpandspace(g2);

                    if (expandspaceHeight > 0) {
                        expandHeight = expandspaceHeight;
                        if (bandTop - getTop() - pageTop + getTop() + getItemHeight() + grownHeight + expandHeight > pageBottom) {
                            expandHeight = pageBottom - (bandTop - getTop() - pageTop) - (getTop() + getItemHeight() + grownHeight);
                            overflowed = true;
                        }
                        // Only the last measured expansion stays in expandHeight; the growth sums
                        // all of them.
                        stretchRegion(item, expandHeight);
                        grownHeight += expandHeight;
                    }
                }
            }

            // The extra height only rises here, so a taller sibling band already counted is kept.
            if (getTop() + getItemHeight() + grownHeight > rs.getExtraHeight()) {
                rs.setExtraHeight(getTop() + getItemHeight() + grownHeight);
            }

            // The section no longer fits, or the expansion went negative, so nothing is drawn on
            // this call.
            if (bandTop - getTop() - pageTop + rs.getExtraHeight() > pageBottom || expandHeight < 0) {
                // Puts back the extra height and each item's height. Entry i*3+3 is the height of
                // item i; for item 1, indices 4, 5 and 6 hold x, y and height.
                if (expandHeight < 0) {
                    rs.setExtraHeight(initialExtraHeight);
                    for (int i = 0; i < positions[0]; i++) {
                        getItem(i).setHeight(positions[i * 3 + 3]);
                    }
                }

                if (headerMode) {
                    overflowed = savedOverflowed;
                    reloadValues = savedReloadValues;
                }

                // Values are still loaded even though nothing is drawn. When overflowed, the
                // growing list is handed to the provider after every item, so the final call holds
                // all of them for the next page.
                Vector drawn = new Vector();

                for (int i = 0; i < getItemCount(); i++) {
                    ReportItem item = getItem(i);

                    // Only non-autosize items are reloaded, and only those with both a column name
                    // and column info. A failing read blanks the value.
                    if (reloadValues && !item.getAutosize()) {
                        if (item.getColumnName().length() > 0 && item.getColumnInfo().length() > 0) {
                            try {
                                item.setValue(this.getValue(context, item.getColumnName()));
                            } catch (Exception e) {
                                item.setValue("");
                            }
                        }

                        if (item.getType().equals("COMMONTEXT") || item.getType().equals("COMMONIMAGE") || item.getType().equals("ARGUMENT")) {
                            item = (ReportItem) item.clone();
                        }

                        ExpressionEvaluator.evaluateItem(context, this, item, rs.getCode());
                    }

                    drawn.add(item);

                    if (overflowed) {
                        valueProvider.putGroupValues(this.getKey(), drawn);
                    }
                }

                // Restores every item's start point and height from the recorded positions.
                for (int i = 0; i < positions[0]; i++) {
                    getItem(i).setStartPoint(new Point(positions[i * 3 + 1], positions[i * 3 + 2]));
                    getItem(i).setHeight(positions[i * 3 + 3]);
                }

                if (copyBand != null && copyBand.items != null) {
                    items = new Vector();

                    for (int j = 0; j < copyBand.items.size(); j++) {
                        items.add(((ReportItem) copyBand.items.get(j)).clone());
                    }

                    // shrunkItems is re-pointed by id to the freshly cloned items, so isShrunk and
                    // findItemById on the next call refer to live objects.
                    ArrayList ids = new ArrayList();
                    for (int j = 0; j < shrunkItems.size(); j++) {
                        ids.add(((ReportItem) shrunkItems.get(j)).getId());
                    }

                    shrunkItems = new Vector();
                    for (int j = 0; j < ids.size(); j++) {
                        shrunkItems.add(findItemById(ids.get(j).toString()));
                    }
                }

                if (copyBand != null) {
                    setItemHeight(copyBand.getItemHeight());
                    setItemWidth(copyBand.getItemWidth());
                }

                return;
            }
        }

        // Records whether this call drew the band as a visible "DA" row, for isDataPrinted.
        dataPrinted = visible && rs.getCode().equals("DA");
        // Invisible bands still run this block when cut or when their code starts with "GH", so
        // chained autosize items advance and group values get saved.
        if (visible || overflowed || rs.getCode().length() > 2 && rs.getCode().substring(0, 2).equals("GH")) {
            Vector drawn = new Vector();

            for (int i = 0; i < getItemCount(); i++) {
                ReportItem item = getItem(i);

                // Here the test is for a column name and a font, unlike the column-info test in
                // the no-fit path.
                if (reloadValues && !item.getAutosize()) {
                    if (item.getColumnName().length() > 0 && item.getFont() != null) {
                        try {
                            item.setValue(this.getValue(context, item.getColumnName()));
                        } catch (Exception e) {
                            item.setValue("");
                        }
                    }

                    if (item.getType().equals("COMMONTEXT") || item.getType().equals("COMMONIMAGE") || item.getType().equals("ARGUMENT")) {
                        item = (ReportItem) item.clone();
                    }

                    ExpressionEvaluator.evaluateItem(context, this, item, rs.getCode());
                }

                drawn.add(item);

                if (overflowed) {
                    valueProvider.putGroupValues(this.getKey(), drawn);
                }
            }

            // For each point column of a visible "DA" band, the drawn item bound to that column is
            // found. If no item matches, the last drawn item is used. Its value is then blanked
            // when repeated.
            if (rs.getCode().equals("DA") && getItemCount() > 0 && visible) {
                Vector columns = rs.getPoints();

                for (int m = 0; m < columns.size(); m++) {
                    ReportItem rp = (ReportItem) drawn.elementAt(0);

                    for (int i = 0; i < getItemCount(); i++) {
                        rp = (ReportItem) drawn.elementAt(i);
                        if (rp.getColumnName().equals((String) columns.elementAt(m))) {
                            break;
                        }
                    }
                    if (rp.getColumnName().length() > 0) {
                        suppressRepeatedValue(rp, valueProvider);
                    }
                }
            }

            ReportComponent parent = (ReportComponent) this.getParent();

            // Header items are drawn only when the band is not cut on this page.
            if (!overflowed) {
                for (int i = 0; i < drawItems.size(); i++) {
                    ReportItem item = (ReportItem) drawItems.elementAt(i);

                    if (visible) {
                        if (!item.getType().equals("COMMONTEXT") && !item.getType().equals("COMMONIMAGE") && !item.getType().equals("ARGUMENT")) {
                            if (isMacroTag(item.getColumnName())) {
                                item.setValue(this.getValue(context, item.getColumnName()));
                            }
                        } else {
                            cloned = true;
                            item = (ReportItem) item.clone();
                        }

                        ExpressionEvaluator.evaluateItem(context, this, item, rs.getCode());

                        // Autofont always works on a fresh clone, so the stored item keeps its
                        // size.
                        if (item.getAutofont() > 0) {
                            item = (ReportItem) item.clone();
                            item.setFontSize(item.getAdjustFontSize(g2, item.getAutofont()));
                        }

                        item.drawAtPrint(g2, drawX, drawY + bandTop, zoomRatio);
                    }
                }
            }

            // Collapsed items with zero height are skipped entirely.
            for (int i = 0; i < drawn.size(); i++) {
                ReportItem item = (ReportItem) drawn.elementAt(i);

                if (item.getHeight() > 0) {
                    // Autosize items are drawn chained even when invisible, with the draw flag
                    // false, and their resulting value and HTML state are written back to the
                    // saved group entry that has the same id.
                    if (item.getAutosize()) {
                        String previousValue = item.getValue();

                        if (visible) {
                            item.drawAtPrintChained(g2, drawX, drawY + bandTop, true, zoomRatio);
                        } else {
                            item.drawAtPrintChained(g2, drawX, drawY + bandTop, false, zoomRatio);
                        }

                        Vector groupItems = valueProvider.getGroupValues(this.getKey());

                        if (groupItems != null) {
                            for (int j = 0; j < groupItems.size(); j++) {
                                ReportItem saved = (ReportItem) groupItems.get(j);

                                if (saved.getId().equals(item.getId())) {
                                    saved.setValue(item.getValue());

                                    // The skip flag is set when the item is page-skip and its
                                    // value is the same after the chained draw as before.
                                    if (item.getIsPageSkip() && previousValue.equals(item.getValue())) {
                                        saved.setChainedskipflag(true);
                                    } else {
                                        saved.setChainedskipflag(false);
                                    }

                                    if (item.getHtmlCodeProc()) {
                                        saved.setLoad(item.getLoad());
                                        if (item.getHtmlCodeProcType() == 2) {
                                            saved.setDextObject(item.getDextObject());
                                        } else {
                                            saved.setValueHtml(item.getValueHtml());
                                            saved.setValueTable(item.getValueTable());
                                            saved.setBodybgcolor(item.getBodybgcolor());
                                            saved.setHAlign(item.getHAlign());
                                            saved.setVAlign(item.getVAlign());
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Non-autosize page-skip items are marked to skip in the saved group
                        // values, so the restore step blanks them on the next call.
                        Vector groupItems = valueProvider.getGroupValues(this.getKey());

                        if (groupItems != null) {
                            for (int j = 0; j < groupItems.size(); j++) {
                                ReportItem saved = (ReportItem) groupItems.get(j);

                                if (saved.getId().equals(item.getId()) && item.getIsPageSkip()) {
                                    saved.setChainedskipflag(true);
                                }
                            }
                        }
                    }

                    if (!item.getAutosize() && visible) {
                        // Merged items skip style and autofit here; they are fitted when their
                        // pending cell is flushed.
                        if (!item.isMerge()) {
                            if (item.getTextStyleExprInfo() != null && item.getTextStyleExprInfo().runCount() > 0) {
                                if (!cloned) {
                                    cloned = true;
                                    item = (ReportItem) item.clone();
                                }

                                item.addTextStyle(this);
                            }

                            boolean autoFit = item.getIsAutoFit();

                            if (item.getAutofont() > 0 && !autoFit) {
                                item = (ReportItem) item.clone();
                                item.setFontSize(item.getAdjustFontSize(g2, item.getAutofont()));
                            }

                            if (autoFit) {
                                item = (ReportItem) item.clone();
                                int fontSize = item.getAutofitFontSize(g2, item.getFontSize());
                                item.setFontSize(fontSize);

                                int textWidth = item.getTextWidth();
                                int minTextWidth = item.getMinTextWidth();
                                boolean flag = false;
                                while (!flag) {
                                    flag = item.getAutofit(g2, item.getWidth(), item.getHeight(), fontSize, true);
                                    if (!flag) {
                                        if (textWidth > minTextWidth) {
                                            textWidth -= 1;
                                            item.setTextWidth(textWidth);
                                        } else {
                                            textWidth = 100;
                                            item.setTextWidth(textWidth);
                                            fontSize = fontSize - 1;
                                        }
                                    }
                                }
                                item.setFontSize(fontSize);
                            }
                        }

                        // mergeCells holds one pending cell per item id. A run of equal values in
                        // consecutive rows grows that cell instead of drawing each row. Merge
                        // items must be CellItem instances.
                        if (item.isMerge() && mergeCells != null) {
                            Object previous = mergeCells.get(item.getId());

                            if (previous != null) {
                                CellItem cell = (CellItem) previous;
                                boolean restartMerge = false;

                                // A non-empty init-merge result restarts the run when Boolean
                                // parses it as true, ignoring case.
                                if (item.getInitMergeExpr() != null && item.getInitMergeExpr().length() > 0) {
                                    String result = Evaluator.evaluate(context, this, ExprParser.parse(item.getInitMergeExpr()));
                                    restartMerge = result.equals("") ? false : new Boolean(result).booleanValue();
                                }

                                // The run continues when the value matches and the pending cell
                                // ends exactly at this row's top. Example: a cell at 200 with
                                // height 20 ends at 220; a matching row at 220 makes it 40 high.
                                if (item.getValue().equals(cell.getValue()) && cell.getEndYPos() == drawY + bandTop && !restartMerge) {
                                    cell.setHeight(cell.getHeight() + item.getHeight());
                                } else {
                                    // The run ends: the pending cell is fitted and drawn at offset
                                    // 0, because its start point already holds absolute
                                    // coordinates. This row then starts a new pending cell.
                                    boolean autoFit = cell.getIsAutoFit();

                                    if (cell.getAutofont() > 0 && !autoFit) {
                                        cell.setFontSize(cell.getAdjustFontSize(g2, cell.getAutofont()));
                                    }

                                    if (autoFit) {
                                        int fontSize = cell.getAutofitFontSize(g2, cell.getFontSize());
                                        cell.setFontSize(fontSize);

                                        int textWidth = cell.getTextWidth();
                                        int minTextWidth = cell.getMinTextWidth();
                                        boolean flag = false;
                                        while (!flag) {
                                            flag = cell.getAutofit(g2, cell.getWidth(), cell.getHeight(), fontSize, true);
                                            if (!flag) {
                                                if (textWidth > minTextWidth) {
                                                    textWidth -= 1;
                                                    cell.setTextWidth(textWidth);
                                                } else {
                                                    textWidth = 100;
                                                    cell.setTextWidth(textWidth);
                                                    fontSize = fontSize - 1;
                                                }
                                            }
                                        }
                                        cell.setFontSize(fontSize);
                                    }

                                    cell.drawAtPrint(g2, 0, 0, zoomRatio);

                                    CellItem nextCell = (CellItem) item.clone();
                                    nextCell.setStartPoint(new Point(nextCell.getStartXPos() + drawX, drawY + bandTop));
                                    nextCell.setWidth(item.getWidth());
                                    nextCell.setHeight(item.getHeight());
                                    mergeCells.put(item.getId(), nextCell);
                                }
                            } else {
                                // First row of an item id. The last pending cell stays in
                                // mergeCells and is drawn here only when a later row breaks its
                                // run.
                                CellItem firstCell = (CellItem) item.clone();
                                firstCell.setStartPoint(new Point(firstCell.getStartXPos() + drawX, drawY + bandTop));
                                firstCell.setWidth(item.getWidth());
                                firstCell.setHeight(item.getHeight());
                                mergeCells.put(item.getId(), firstCell);
                            }
                        } else {
                            item.drawAtPrint(g2, drawX, drawY + bandTop, zoomRatio);
                        }
                    }
                }
            }

            // Footer items are drawn only when the band is not cut, using the same fitting as the
            // no-provider footer loop.
            if (!overflowed) {
                for (int i = 0; i < linkItems.size(); i++) {
                    ReportItem item = (ReportItem) linkItems.elementAt(i);

                    if (visible) {
                        if (!item.getType().equals("COMMONTEXT") && !item.getType().equals("COMMONIMAGE") && !item.getType().equals("ARGUMENT")) {
                            if (isMacroTag(item.getColumnName())) {
                                item.setValue(this.getValue(context, item.getColumnName()));
                            }
                        } else {
                            cloned = true;
                            item = (ReportItem) item.clone();
                        }

                        ExpressionEvaluator.evaluateItem(context, this, item, rs.getCode());

                        if (item.getTextStyleExprInfo() != null && item.getTextStyleExprInfo().runCount() > 0) {
                            if (!cloned) {
                                cloned = true;
                                item = (ReportItem) item.clone();
                            }

                            item.addTextStyle(this);
                        }

                        boolean flag = item.getIsAutoFit();

                        if (item.getAutofont() > 0 && !flag) {
                            item = (ReportItem) item.clone();
                            item.setFontSize(item.getAdjustFontSize(g2, item.getAutofont()));
                        }

                        if (flag) {
                            int fontSize = item.getFontSize();
                            int textWidth = item.getTextWidth();
                            if (!cloned) {
                                cloned = true;
                                item = (ReportItem) item.clone();
                            }

                            item.setTextSpace(0);
                            int minTextWidth = item.getMinTextWidth();
                            textWidth = 100;
                            boolean fontFlag = false;
                            while (!fontFlag) {
                                fontFlag = item.getAutofit(g2, item.getWidth(), item.getHeight(), fontSize, true);

                                if (!fontFlag) {
                                    if (textWidth > minTextWidth) {
                                        textWidth -= 1;
                                        item.setTextWidth(textWidth);
                                    } else {
                                        textWidth = 100;
                                        item.setTextWidth(textWidth);
                                        fontSize = fontSize - 1;
                                    }
                                }
                            }
                            item.setFontSize(fontSize);
                        }

                        item.drawAtPrint(g2, drawX, drawY + bandTop, zoomRatio);
                    }
                }
            }
        }

        // For a cut "DA" band, suppressed blanks in the saved group values are refilled from the
        // previous values while no group has started, so the continued row shows its values.
        if (overflowed) {
            Vector groupItems = valueProvider.getGroupValues(this.getKey());

            if (rs.getCode().equals("DA") && groupItems.size() > 0 && visible) {
                Vector columns = rs.getPoints();

                for (int m = 0; m < columns.size(); m++) {
                    ReportItem rp = (ReportItem) groupItems.elementAt(0);

                    for (int i = 0; i < groupItems.size(); i++) {
                        rp = (ReportItem) groupItems.elementAt(i);
                        if (rp.getColumnName().equals((String) columns.elementAt(m))) {
                            break;
                        }
                    }

                    if (rp.getColumnName().length() > 0 && !valueProvider.isGroupStarted()
                            && valueProvider.getChangeFlags().get(rp.getColumnName()) != null
                            && valueProvider.getChangeFlags().get(rp.getColumnName()).equals("T") && rp.getValue().equals("")) {
                        rp.setValue((String) valueProvider.getPreviousValues().get(rp.getColumnName()));
                    }
                }
            }

            // Makes the next suppressRepeatedValue call reset the first column's flag, so the row
            // after a page cut is not blanked.
            valueProvider.setGroupStarted(true);
        }

        if (headerMode) {
            overflowed = savedOverflowed;
            reloadValues = savedReloadValues;
        }

        // Puts back the positions and heights changed by growth and shrinking.
        for (int i = 0; i < positions[0]; i++) {
            getItem(i).setStartPoint(new Point(positions[i * 3 + 1], positions[i * 3 + 2]));
            getItem(i).setHeight(positions[i * 3 + 3]);
        }

        if (copyBand != null && copyBand.items != null) {
            items = new Vector();

            for (int j = 0; j < copyBand.items.size(); j++) {
                items.add(((ReportItem) copyBand.items.get(j)).clone());
            }

            ArrayList ids = new ArrayList();
            for (int j = 0; j < shrunkItems.size(); j++) {
                ids.add(((ReportItem) shrunkItems.get(j)).getId());
            }

            shrunkItems = new Vector();
            for (int j = 0; j < ids.size(); j++) {
                shrunkItems.add(findItemById(ids.get(j).toString()));
            }
        }

        if (copyBand != null) {
            setItemHeight(copyBand.getItemHeight());
            setItemWidth(copyBand.getItemWidth());
        }
    }

    /**
     * Variant for bands that grow to the left. The x origin is left - getTop(), the draw top is
     * top + getLeft(), and items are drawn at drawX - offset - item width - 1. Expansion moves
     * items left through shiftRegionLeft and is tracked in the section's extra height.
     */
    public final void drawPageBrief(ReportContext context, Graphics2D g2, int left, boolean visible, ValueProvider valueProvider, double zoomRatio, int pageOffset, int top) {
        boolean headerMode = false;

        this.valueProvider = valueProvider;
        int offset = pageOffset;
        int drawTop = top + getLeft();
        drawX = left - getTop();
        boolean savedOverflowed = overflowed;
        boolean savedReloadValues = reloadValues;

        // Without a provider, items are evaluated and drawn with no growth.
        if (this.valueProvider == null) {
            for (int k = 0; k < getItemCount(); k++) {
                ReportItem item = getItem(k);

                if (item.getType().equals("COMMONTEXT") || item.getType().equals("COMMONIMAGE") || item.getType().equals("ARGUMENT")) {
                    item = (ReportItem) item.clone();
                }

                ExpressionEvaluator.evaluateItem(context, this, item);

                if (visible) {
                    item.drawAtPrint(g2, drawX - offset - getItemWidth() - 1, drawTop, zoomRatio);
                }
            }

            return;
        }

        ReportSection rs = null;

        if (valueProvider instanceof DataComponent) {
            rs = ((DataComponent) valueProvider).getSection(this.getKey());
        } else if (valueProvider instanceof DataComponent2) {
            rs = ((DataComponent2) valueProvider).getSection(this.getKey());
        }

        // Header mode here has no single-row exception.
        if (rs.getCode().equals("DH") || rs.getCode().length() > 2 && rs.getCode().substring(0, 2).equals("GH")) {
            headerMode = true;
            overflowed = false;
            reloadValues = true;
        }

        // Snapshots of the section and the band, used to restore extra height, positions and
        // widths.
        ReportSection temps = (ReportSection) rs.clone();
        ReportBand cloneBand = (ReportBand) this.clone();

        rs.getExtraHeight();
        int expandWidth = 0;

        // Fresh draw: every item with a column and a font is loaded, and autosize items are
        // evaluated before measuring.
        if (!overflowed) {
            for (int j = 0; j < getItemCount(); j++) {
                ReportItem item = getItem(j);

                if (item.getColumnName().length() > 0 && item.getFont() != null) {
                    item.setValue(this.getValue(context, item.getColumnName()));
                }

                if (item.getType().equals("COMMONTEXT") || item.getType().equals("COMMONIMAGE") || item.getType().equals("ARGUMENT")) {
                    item = (ReportItem) item.clone();
                }

                if (item.getAutosize()) {
                    ExpressionEvaluator.evaluateItem(context, this, item, rs.getCode());
                }
            }
            reloadValues = true;
        } else {
            // When continuing, each of the first n items, n being the number of saved group
            // values, is replaced by a clone of itself.
            Vector vec = valueProvider.getGroupValues(this.getKey());

            for (int j = 0; j < vec.size(); j++) {
                ReportItem item = getItem(j);
                items.set(j, item.clone());
            }

            reloadValues = false;
        }

        overflowed = false;

        int grownWidth = 0;
        int extent = 0;

        // For DataComponent2 the limit works out to the provider's left page edge; for other
        // providers extent is 0 and the limit equals drawX.
        if (valueProvider instanceof DataComponent2) {
            extent = left - getTop() - ((DataComponent2) valueProvider).getPageLeft();
        }

        int limit = left - getTop() - extent;

        for (int j = 0; j < getItemCount(); j++) {
            ReportItem item = getItem(j);

            if (item.getAutosize()) {
                if (item.getLoad() && item.getHtmlCodeProc()) {
                    item.setLoad(false);

                    HtmlCellRenderer rr = new HtmlCellRenderer();
                    int t = item.getLineThickness("T");
                    int b = item.getLineThickness("B");
                    int l = item.getLineThickness("L");
                    int r = item.getLineThickness("R");
                    Vector rendered = rr.render(g2, item.getValue(), (item.getStartPoint().x + drawX) / zoomRatio, offset,
                            item.getWidth(), item.getHeight(), t, b, l, r, item.getTopMargin(), item.getBottomMargin(),
                            item.getLeftMargin(), item.getRightMargin(), item.getFontName(), item.getFontStyle(),
                            item.getFontSize(), zoomRatio);

                    item.setValueHtml((Vector) rendered.elementAt(0));
                    item.setValueTable((Vector) rendered.elementAt(1));
                    item.setBodybgcolor((Color) rendered.elementAt(2));
                }

                // Expansion is clamped so the band's far end stays at or right of the limit. A
                // clamp can make it negative, which sends the call to the rollback below.
                if (item.getExpandspaceVertical(g2) > 0) {
                    expandWidth = item.getExpandspaceVertical(g2);

                    if (drawX - offset - (getTop() + getItemHeight() + grownWidth) - expandWidth < limit) {
                        expandWidth = drawX - offset - (getTop() + getItemHeight() + grownWidth) - limit;
                        overflowed = true;
                    }

                    this.shiftRegionLeft(item, expandWidth);
                    grownWidth += expandWidth;
                }
            }
        }

        // The extra height only rises, as in drawPage.
        if (getTop() + getItemHeight() + grownWidth > rs.getExtraHeight()) {
            rs.setExtraHeight(getTop() + getItemHeight() + grownWidth);
        }

        int extraHeight = rs.getExtraHeight();

        // The band fits and the expansion is not negative: load, suppress repeats, draw and
        // restore.
        if (drawX - offset - extraHeight >= limit && expandWidth >= 0) {
            if (visible || overflowed || rs.getCode().length() > 2 && rs.getCode().substring(0, 2).equals("GH")) {
                Vector drawn = new Vector();

                for (int j = 0; j < getItemCount(); j++) {
                    ReportItem item = getItem(j);

                    if (reloadValues) {
                        if (item.getColumnName().length() > 0 && item.getColumnInfo().length() > 0) {
                            try {
                                item.setValue(this.getValue(context, item.getColumnName()));
                            } catch (Exception e) {
                                item.setValue("");
                            }
                        }

                        if (!item.getAutosize()) {
                            if (item.getType().equals("COMMONTEXT") || item.getType().equals("COMMONIMAGE") || item.getType().equals("ARGUMENT")) {
                                item = (ReportItem) item.clone();
                            }

                            if (item.getAutofont() > 0) {
                                item = (ReportItem) item.clone();
                                item.setFontSize(item.getAdjustFontSize(g2, item.getAutofont()));
                            }

                            ExpressionEvaluator.evaluateItem(context, this, item, rs.getCode());
                        }
                    }

                    drawn.add(item);

                    if (overflowed) {
                        valueProvider.putGroupValues(this.getKey(), drawn);
                    }
                }

                if (rs.getCode().equals("DA") && getItemCount() > 0 && visible) {
                    Vector columns = rs.getPoints();

                    for (int m = 0; m < columns.size(); m++) {
                        ReportItem rp = (ReportItem) drawn.elementAt(0);

                        for (int i = 0; i < getItemCount(); i++) {
                            rp = (ReportItem) drawn.elementAt(i);
                            if (rp.getColumnName().equals((String) columns.elementAt(m))) {
                                break;
                            }
                        }

                        if (rp.getColumnName().length() > 0) {
                            suppressRepeatedValue(rp, valueProvider);
                        }
                    }
                }

                for (int j = 0; j < drawn.size(); j++) {
                    ReportItem item = (ReportItem) drawn.elementAt(j);

                    if (item.getAutosize()) {
                        if (visible) {
                            item.drawAtPrintChained(g2, drawX - offset - getItemWidth() - 1, drawTop, true, zoomRatio);
                        } else {
                            item.drawAtPrintChained(g2, drawX - offset - getItemWidth() - 1, drawTop, false, zoomRatio);
                        }
                    } else if (visible) {
                        item.drawAtPrint(g2, drawX - offset - getItemWidth() - 1, drawTop, zoomRatio);
                    }
                }
            }

            if (headerMode) {
                overflowed = savedOverflowed;
                reloadValues = savedReloadValues;
            }

            // Only start points and widths are restored from the snapshot; heights are left as
            // they are.
            for (int j = 0; j < cloneBand.getItemCount(); j++) {
                ReportItem ri = cloneBand.getItem(j);
                getItem(j).setStartPoint(ri.getStartPoint());
                getItem(j).setWidth(ri.getWidth());
            }

            return;
        }

        // Negative expansion: the section's extra height and the item geometry are put back before
        // the values are saved.
        if (expandWidth < 0) {
            rs.setExtraHeight(temps.getExtraHeight());

            for (int j = 0; j < cloneBand.getItemCount(); j++) {
                ReportItem ri = cloneBand.getItem(j);
                getItem(j).setWidth(ri.getWidth());
                getItem(j).setStartPoint(ri.getStartPoint());
            }
        }

        if (headerMode) {
            overflowed = savedOverflowed;
            reloadValues = savedReloadValues;
        }

        // The band does not fit: values are loaded and, when cut, saved for the next call, and
        // nothing is drawn.
        Vector drawn = new Vector();

        for (int j = 0; j < getItemCount(); j++) {
            ReportItem item = getItem(j);

            if (reloadValues) {
                if (item.getColumnName().length() > 0 && item.getColumnInfo().length() > 0) {
                    try {
                        item.setValue(this.getValue(context, item.getColumnName()));
                    } catch (Exception e) {
                        item.setValue("");
                    }
                }

                if (!item.getAutosize()) {
                    ExpressionEvaluator.evaluateItem(context, this, item, rs.getCode());
                }
            }

            drawn.add(item);

            if (overflowed) {
                valueProvider.putGroupValues(this.getKey(), drawn);
            }
        }

        for (int j = 0; j < cloneBand.getItemCount(); j++) {
            ReportItem ri = cloneBand.getItem(j);
            getItem(j).setStartPoint(ri.getStartPoint());
            getItem(j).setWidth(ri.getWidth());
        }
    }

    public final int getAbsoluteLeft() {

        // The horizontal origin adds the x offset of the parent data or crosstab component to
        // this band's left.
        if (getParent() instanceof DataComponent) {
            return this.getLeft() + ((DataComponent) getParent()).getOffsetLeft();
        }
        if (getParent() instanceof DataComponent2) {
            return this.getLeft() + ((DataComponent2) getParent()).getOffsetLeft();
        }
        if (getParent() instanceof CrossTabComponent) {
            return this.getLeft() + ((CrossTabComponent) getParent()).getOffsetLeft();
        }

        return this.getLeft();
    }

    /**
     * Only METACOLUMN header and footer items get an original value, fetched through DataConnector
     * by their SQL id and column name. Main items are not touched.
     */
    @Override
    public final void prepare(ReportContext context) {

        ReportItem item;

        for (int i = 0; i < getHeaderCount(); i++) {
            item = getHeaderItem(i);

            if (item.getType().equals("METACOLUMN")) {
                item.setOrgValue(new DataConnector().getMetaValue(context, item.getSqlid(), item.getColumnName()).toString());
            }
        }

        for (int i = 0; i < getFooterCount(); i++) {
            item = getFooterItem(i);

            if (item.getType().equals("METACOLUMN")) {
                item.setOrgValue(new DataConnector().getMetaValue(context, item.getSqlid(), item.getColumnName()).toString());
            }
        }
    }

    /**
     * Tracks whether the item's value repeats the previous one of its "DA" column and blanks repeated values.
     */
    public static void suppressRepeatedValue(ReportItem item, ValueProvider valueProvider) {
        // Maintains one flag per "DA" point column in the provider: "T" when the value repeats the
        // previous row's value, "F" otherwise.
        Vector columns = null;

        if (valueProvider instanceof DataComponent) {
            columns = ((DataComponent) valueProvider).getSection("DA").getPoints();
        } else if (valueProvider instanceof DataComponent2) {
            columns = ((DataComponent2) valueProvider).getSection("DA").getPoints();
        }

        // The section must be a DataComponent or DataComponent2 holding a "DA" section; otherwise
        // columns stays null and this test throws.
        if (columns.contains(item.getColumnName())) {
            // A column seen for the first time is flagged "F".
            if (valueProvider.getPreviousValues().get(item.getColumnName()) != null) {
                if (((String) valueProvider.getPreviousValues().get(item.getColumnName())).equals(item.getValue())) {
                    valueProvider.getChangeFlags().put(item.getColumnName(), "T");
                } else {
                    valueProvider.getChangeFlags().put(item.getColumnName(), "F");
                }
            } else {
                valueProvider.getChangeFlags().put(item.getColumnName(), "F");
            }

            valueProvider.getPreviousValues().put(item.getColumnName(), item.getValue());
            // At the start of a group the first point column is forced to "F", so the group's
            // first row shows its values.
            if (valueProvider.isGroupStarted()) {
                if (columns.size() > 0) {
                    valueProvider.getChangeFlags().put(columns.elementAt(0), "F");
                }
                valueProvider.setGroupStarted(false);
            }
        }

        // Walks the columns in order up to the item's own column. A repeated value is blanked only
        // if no earlier column is flagged "F". Example with [region, city]: rows (A, X), (A, Y)
        // blank region on row 2; row 3 (B, Y) keeps city because region is "F". Earlier columns
        // must already hold a flag, so callers must process columns in order.
        if (columns.contains(item.getColumnName())) {
            for (int i = 0; i < columns.size(); i++) {
                if (((String) columns.elementAt(i)).equals(item.getColumnName())) {
                    if (((String) valueProvider.getChangeFlags().get(item.getColumnName())).equals("T")) {
                        item.setValue("");
                    }
                    return;
                }
                if (((String) valueProvider.getChangeFlags().get(columns.elementAt(i))).equals("F")) {
                    return;
                }
            }

            return;
        }
    }

    /**
     * Returns the first main item whose id equals key ignoring case, or null; no item is created
     * and header and footer items are not searched.
     */
    @Override
    public final ReportItem createItem(String key) {
        ReportItem reportItem = null;
        int offset = 0;
        ReportItem item;
        int vecSize = this.items.size();

        for (int i = offset; i < vecSize; i++) {
            item = (ReportItem) this.items.elementAt(i);
            if (item.getId().equalsIgnoreCase(key)) {
                reportItem = item;
                break;
            }
        }

        return reportItem;
    }

    /**
     * Union of the items' rectangles. The minimums start at the band size and the maximums at 0.
     * Example: (10,20)-(60,40) and (70,20)-(100,40) give (10, 20, 90, 20). An empty list gives a
     * negative size, and any exception returns null.
     */
    public final Rectangle2D.Double getBoundingRect(Vector rules) {

        Rectangle2D.Double autofit = null;

        try {
            int minx = this.getItemWidth();
            int miny = this.getItemHeight();
            int xOffset = 0;
            int yOffset = 0;

            for (int i = 0; i < rules.size(); i++) {
                ReportItem item = (ReportItem) rules.elementAt(i);

                int startX = item.getStartXPos();
                int startY = item.getStartYPos();
                int endX = item.getEndXPos();
                int endY = item.getEndYPos();

                if (minx > startX)
                    minx = startX;
                if (miny > startY)
                    miny = startY;
                if (xOffset < endX)
                    xOffset = endX;
                if (yOffset < endY)
                    yOffset = endY;
            }

            autofit = new Rectangle2D.Double(minx, miny, xOffset - minx, yOffset - miny);

        } catch (Exception e) {}

        return autofit;

    }

    /**
     * Returns "ROW", "COLUMN", "ROWCOLUMN" or "NONE" depending on whether the items fill whole rows or columns.
     */
    public final String getDeleteDirection(Vector rules) {
        // Any exception leaves the answer "NONE".
        String status = "NONE";

        try {

            Rectangle2D.Double autofit = getBoundingRect(rules);

            int bandWidth = (int) autofit.getWidth();
            int bandHeight = (int) autofit.getHeight();

            // A box covering the full band both ways returns "ROWCOLUMN" without the overlap check
            // below.
            if (bandWidth == this.getItemWidth() && bandHeight == this.getItemHeight())
                return "ROWCOLUMN";

            if (bandWidth == this.getItemWidth())
                status = "ROW";
            else if (bandHeight == this.getItemHeight())
                status = "COLUMN";
            else
                return status;

            // The box must hold exactly the rule's items; any other item inside it blocks
            // deletion.
            if (this.findIntersecting(autofit).size() != rules.size())
                return "NONE";

        } catch (Exception e) {}

        return status;
    }

    /**
     * Removes a full-width row: items starting at or below the box move up by its height, the
     * row's items are removed and the band shrinks. Example: for a box at y 40 with height 20, an
     * item at y 60 moves to 40.
     */
    public final void deleteRow(Vector items) {

        Rectangle2D.Double autofit = getBoundingRect(items);

        Vector intersecting = this.findItemsBelow(autofit);

        ReportItem item;

        int delta = (int) autofit.height;
        for (int i = 0; i < intersecting.size(); i++) {
            item = (ReportItem) intersecting.elementAt(i);
            int startX = item.getStartPoint().x;
            int startY = item.getStartPoint().y;

            Point start = new Point(startX, startY - delta);

            Point end = new Point(startX + item.getWidth(), startY + item.getHeight() - delta);

            item.setStartPoint(start);
            item.setEndPoint(end);
        }

        for (int i = 0; i < items.size(); i++) {
            ReportItem ri = (ReportItem) items.elementAt(i);
            this.items.removeElement(ri);
        }

        this.setItemHeight(getItemHeight() - delta);

    }

    /**
     * Column counterpart of deleteRow: items starting at or right of the box move left by its
     * width, and the band narrows.
     */
    public final void deleteColumn(Vector items) {

        Rectangle2D.Double crossband = this.getBoundingRect(items);

        int delta = (int) crossband.width;

        Vector intersecting = this.findItemsRight(crossband);

        ReportItem item;

        for (int i = 0; i < intersecting.size(); i++) {
            item = (ReportItem) intersecting.elementAt(i);
            int startX = item.getStartPoint().x;
            int startY = item.getStartPoint().y;

            Point start = new Point(startX - delta, startY);

            Point end = new Point(startX + item.getWidth() - delta, startY + item.getHeight());

            item.setStartPoint(start);
            item.setEndPoint(end);
        }

        for (int i = 0; i < items.size(); i++) {
            ReportItem ri = (ReportItem) items.elementAt(i);
            this.items.remove(ri);
        }

        this.setItemWidth(getItemWidth() - delta);

    }

    /**
     * Items whose top is at or below the rectangle's bottom edge.
     */
    public final Vector findItemsBelow(Rectangle2D.Double r) {
        Vector pic = new Vector();

        for (int i = 0; i < this.getItemCount(); i++) {

            ReportItem item = this.getItem(i);
            if (item.getStartPoint().y >= r.y + r.height) {
                pic.add(item);
            }
        }

        return pic;
    }

    /**
     * Items whose left edge is at or right of the rectangle's right edge.
     */
    public final Vector findItemsRight(Rectangle2D.Double r) {
        Vector pic = new Vector();

        for (int i = 0; i < this.getItemCount(); i++) {

            ReportItem item = this.getItem(i);

            if (item.getStartPoint().x >= r.x + r.width) {
                pic.add(item);
            }
        }

        return pic;
    }

    /**
     * Membership is tested with RowRule.equals, not by identity.
     */
    public final boolean hasRule(RowRule rule) {
        for (int i = 0; i < deletedItems.size(); i++) {
            if (((RowRule) deletedItems.elementAt(i)).equals(rule)) { return true; }
        }
        return false;
    }

    /**
     * Removes the rules that share a column with the given rule.
     */
    public final void removeOverlappingRules(RowRule rule) {

        // Iterates backwards so removing a rule does not skip the next one; each rule sharing any
        // column with the given rule is removed once.
        String[] columns = rule.getColumns();
        for (int i = deletedItems.size() - 1; i >= 0; i--) {
            RowRule temp = (RowRule) deletedItems.elementAt(i);
            String[] otherColumns = temp.getColumns();
            boolean branch = false;
            for (int j = 0; j < otherColumns.length; j++) {
                String s = otherColumns[j];

                for (int k = 0; k < columns.length; k++) {
                    if (columns[k].equals(s)) {
                        branch = true;
                        break;
                    }
                }

                if (branch) {
                    this.removeRule(temp);
                    break;
                }
            }
        }
    }

    /**
     * Removes the first rule equal to the given one, if present.
     */
    public final void removeRule(RowRule rule) {
        if (deletedItems != null && this.hasRule(rule)) {
            deletedItems.removeElement(rule);
        }
    }

    /**
     * Equal rules are ignored. Otherwise rules sharing a column are dropped first, so each column
     * ends up with at most one rule.
     */
    public final void addRule(RowRule rule) {

        if (deletedItems != null) {
            if (!this.hasRule(rule)) {
                this.removeOverlappingRules(rule);
                deletedItems.addElement(rule);
            }
        } else {
            deletedItems = new Vector();
            deletedItems.addElement(rule);
        }
    }

    /**
     * Deletes the rule's items as a row or a column when its condition evaluates to true. drawPage
     * calls it on the live items, which are later rebuilt from the snapshot.
     */
    public final void applyRule(ReportContext context, RowRule rule) {

        String ruleType;
        String condition;
        String[] columns;
        Vector items;
        String status;

        ruleType = rule.getType();
        condition = rule.getCondition();
        columns = rule.getColumns();
        items = findItemsById(columns);

        // A null or empty condition never applies.
        if (condition == null || condition.equals("")) {
            return;
        }

        if ((ExpressionEvaluator.evaluateText(context, this, condition)).equalsIgnoreCase("true")) {
            // Every id named by the rule must resolve to an item, or nothing is deleted.
            if (items.size() != columns.length) {
                return;
            }

            status = getDeleteDirection(items);
            if (status.equals("NONE")) {
                return;
            }

            // "rowdelete" needs a full-width block and "coldelete" a full-height block; a block
            // covering the whole band satisfies both.
            if (ruleType.equals("rowdelete") && ((status.equals("ROW")) || (status.equals("ROWCOLUMN")))) {
                deleteRow(items);
            } else if (ruleType.equals("coldelete") && ((status.equals("COLUMN")) || (status.equals("ROWCOLUMN")))) {
                deleteColumn(items);
            }
        }
    }

    /**
     * Ids that match no item are skipped, so the result can be shorter than the input.
     */
    public final Vector findItemsById(String[] columns) {
        int i;
        Vector endposition = new Vector();
        ReportItem item;

        if (columns != null && columns.length > 0) {
            for (i = 0; i < columns.length; i++) {
                item = findItemById(columns[i]);
                if (item != null) {
                    endposition.addElement(item);
                }
            }
        }
        return endposition;
    }

    /**
     * Exact, case-sensitive match; the first hit wins and null means none.
     */
    public final ReportItem findItemById(String id) {
        ReportItem temp = null;
        ReportItem item;

        for (int i = 0; i < this.getItemCount(); i++) {
            item = this.getItem(i);
            if (item.getId().equals(id)) {
                temp = item;
                break;
            }
        }

        return temp;
    }

    /**
     * A band counts as single-row only under a DataComponent whose section has no items and at most
     * one element.
     */
    public final boolean isSingleRow() {
        boolean singleRow = false;
        // The section is looked up by this band's key from the parent DataComponent.
        ReportComponent sectionComponent = (ReportComponent) this.getParent();
        if (sectionComponent instanceof DataComponent) {
            DataComponent sectionParent = (DataComponent) sectionComponent;
            ReportSection rs = sectionParent.getSection(this.getKey());
            if (rs.getItemCount() > 0)
                return singleRow;
            if (rs.getElementCount() > 1)
                return singleRow;
            singleRow = true;
        }
        return singleRow;
    }

    /**
     * True only if the last drawPage call drew this band visibly with code "DA".
     */
    public final boolean isDataPrinted() {
        return dataPrinted;
    }

    public final boolean getBackground2() {
        return this.background;
    }

    public final void setBackground(boolean background) {
        this.background = background;
    }

    /**
     * Tells whether the smallest top row fits into the remaining space.
     */
    public final boolean canShrinkRows(int expandRemains) {
        // Repeated calls on the same page skip the check.
        if (pageChanged == false)
            return true;

        // Negative room answers true.
        if (expandRemains < 0)
            return true;

        ReportItem item;
        int endY = 0;
        // Takes the smallest positive height among items starting at y 0. Example: heights 30 and
        // 20 with 25 left gives true. No such item leaves 0, which always fits.
        for (int i = 0; i < this.getItemCount(); i++) {
            item = this.getItem(i);
            if (item.getHeight() > 0 && item.getStartYPos() == 0) {
                if (endY == 0) {
                    endY = item.getHeight();
                } else if (endY > item.getHeight()) {
                    endY = item.getHeight();
                }
            }
        }

        if (endY > expandRemains)
            return false;

        return true;
    }

    public final boolean getStretchVertical() {

        return this.stretchVertical;
    }

    public final void setStretchVertical(boolean stretchVertical) {
        this.stretchVertical = stretchVertical;
    }

    /**
     * Returns the live rule list, not a copy.
     */
    public final Vector getAutosizeRules() {
        return this.deletedItems;
    }

    /**
     * Collapses the items below the given position and remembers the items that stay above it.
     */
    public final void shrinkBelow(int expandRemains) {

        // Processes items from the lowest bottom upwards, the order getItemsByBottom gives.
        Vector heights = getItemsByBottom();

        for (int i = 0; i < heights.size(); i++) {
            ReportItem right = (ReportItem) heights.get(i);

            // Items starting at or below the cut collapse completely.
            if (right.getStartYPos() >= expandRemains) {
                this.stretchRegion(right, -right.getHeight());
            } else if (right.getStartYPos() < expandRemains && right.getEndYPos() > expandRemains) {
                if (this.stretchVertical) {
                    if (right.getStartYPos() == 0 && right.getHeight() > expandRemains) {
                        this.stretchRegion(right, -(right.getEndYPos() - expandRemains));
                    } else {
                        this.stretchRegion(right, -right.getHeight());
                    }
                } else {
                    this.stretchRegion(right, -(right.getEndYPos() - expandRemains));
                }
            } else if ((right.getEndYPos() < expandRemains
                    || !right.getAutosize() && right.getHeight() == right.getOrgHeight() && right.getEndYPos() == expandRemains
                    || right.getAutosize() && right.getOrgHeight() + right.expandSpace == right.getHeight())
                    && !this.isShrunk(right.getId()) && right.getHeight() != 0) {
                this.shrunkItems.addElement(right);
            }
        }

    }

    /**
     * Records the items ending strictly above the limit that are not yet recorded.
     */
    public final void collectItemsAbove(int expandRemains) {
        Vector heights = getItemsByBottom();

        for (int i = 0; i < heights.size(); i++) {
            ReportItem right = (ReportItem) heights.get(i);

            if (right.getEndYPos() < expandRemains && !this.isShrunk(right.getId())) {
                this.shrunkItems.addElement(right);
            }
        }
    }

    /**
     * Returns the items ordered by descending bottom position; equal bottoms put the smaller item first.
     */
    public final Vector getItemsByBottom() {
        // Insertion sort that builds the list in order.
        Vector expandItem = new Vector();
        ReportItem item;
        int state;

        for (int i = 0; i < this.getItemCount(); i++) {
            item = this.getItem(i);
            state = expandItem.size();
            if (state == 0) {
                expandItem.addElement(item);
            } else {
                // An item goes before the first entry with a higher bottom, or with an equal
                // bottom and a larger height; otherwise it is appended at the end.
                for (int j = 0; j < state; j++) {
                    ReportItem right = (ReportItem) expandItem.elementAt(j);
                    if ((item.getStartYPos() + item.getHeight()) > (right.getStartYPos() + right.getHeight()) || (item.getStartYPos() + item.getHeight()) == (right.getStartYPos() + right.getHeight()) && item.getHeight() < right.getHeight()) {
                        expandItem.insertElementAt(item, j);
                        break;
                    } else if (j == expandItem.size() - 1) {
                        expandItem.addElement(item);
                    }
                }
            }
        }
        return expandItem;
    }

    /**
     * Matches by id, so it still works after the items have been replaced by clones.
     */
    public final boolean isShrunk(String id) {
        for (int i = 0; i < shrunkItems.size(); i++) {
            ReportItem item = (ReportItem) shrunkItems.elementAt(i);

            if (id.equals(item.getId())) {
                return true;
            }
        }

        return false;
    }

    /**
     * An item counts as isolated when at most one item touches its left side and at most one
     * touches its right side.
     */
    public final boolean isIsolated(ReportItem item) {
        Vector horizontalItems = this.findAdjacent(item, "W");

        if (horizontalItems.size() > 1) {
            return false;
        }

        Vector rightItems = this.findAdjacent(item, "E");

        if (rightItems.size() > 1) {
            return false;
        }

        return true;
    }

    /**
     * Appends a start/end x pair for every header, main and footer item, in that order, shifted by
     * the absolute left plus offY. Example: left 100, offY 5 and an item at x 10 with width 40
     * append 115 and 155. Each pair reallocates the array.
     */
    @Override
    public final int[] computeBounds(ReportContext context, int offX, int offY, int[] organizedItems) {
        ReportItem item;

        int[] items = organizedItems;
        int count;
        int[] temp;
        int order = getAbsoluteLeft() + offY;

        for (int i = 0; i < getHeaderCount(); i++) {
            item = getHeaderItem(i);
            temp = items;
            count = temp.length;

            items = new int[count + 2];

            System.arraycopy(temp, 0, items, 0, temp.length);

            items[count] = item.getStartPoint().x + order;
            items[count + 1] = item.getStartPoint().x + order + item.getWidth();
        }

        for (int i = 0; i < this.getItemCount(); i++) {
            item = this.getItem(i);
            temp = items;
            count = temp.length;

            items = new int[count + 2];

            System.arraycopy(temp, 0, items, 0, temp.length);

            items[count] = item.getStartPoint().x + order;
            items[count + 1] = item.getStartPoint().x + order + item.getWidth();
        }

        for (int i = 0; i < this.getFooterCount(); i++) {
            item = getFooterItem(i);
            temp = items;
            count = temp.length;

            items = new int[count + 2];

            System.arraycopy(temp, 0, items, 0, temp.length);

            items[count] = item.getStartPoint().x + order;
            items[count + 1] = item.getStartPoint().x + order + item.getWidth();
        }

        return items;
    }

    /**
     * pending stays true only for a band with no background flag, no rules and no autosize item in
     * any of its three lists.
     */
    @Override
    public final void clearPending() {
        this.pending = true;

        if (this.background) {
            this.pending = false;
            return;
        }

        if (this.deletedItems != null && this.deletedItems.size() > 0) {
            this.pending = false;
            return;
        }

        ReportItem item;

        for (int i = 0; i < this.items.size(); i++) {
            item = (ReportItem) this.items.get(i);
            if (item.getAutosize()) {
                this.pending = false;
                return;
            }
        }

        for (int i = 0; i < this.drawItems.size(); i++) {
            item = (ReportItem) this.drawItems.get(i);
            if (item.getAutosize()) {
                this.pending = false;
                return;
            }
        }

        for (int i = 0; i < this.linkItems.size(); i++) {
            item = (ReportItem) this.linkItems.get(i);
            if (item.getAutosize()) {
                this.pending = false;
                return;
            }
        }

    }

}
