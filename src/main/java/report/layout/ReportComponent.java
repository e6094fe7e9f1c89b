/*
 * Base Swing component for report layout elements. It stores an element's label, key, position,
 * size, order, hint and format, and it tests reference strings for their bracketed prefixes. It
 * also declares no-op or pass-through hooks (prepare, refreshLayout, drawPage, bindData,
 * collectItems, computeBounds, createItem) that subclasses may override. The constructors place
 * and size the Swing component from the stored geometry, and getParent prefers the explicit owner
 * link over the Swing container.
 */
package report.layout;

import com.quadebex.common.util.FontUtil;
import com.quadebex.viewer.report.preview.UbiViewer;
import com.quadebex.viewer.report.repository.item.ReportItem;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Vector;

import javax.swing.JComponent;

import log.ExportTarget;
import log.ReportLogger;
import report.section.ReportContext;
import report.section.ReportSection;

public class ReportComponent extends JComponent
        implements Cloneable, ExportTarget

{

    private String label;

    private String key;

    private String hint;

    private int left;

    private int top;

    private int itemWidth;

    private int itemHeight;

    private String format;

    private int order;

    /**
     * Drawing top; starts equal to top and changes only through setTopOffset.
     */
    private int topOffset;

    private int currentY;

    public final Color borderColor = new Color(0, 0, 200);

    public final Color textColor = new Color(70, 46, 40);

    public final Color highlightColor = new Color(179, 221, 255);

    public final Color gridColor = new Color(0, 55, 0);

    public final Color okColor = new Color(155, 255, 155);

    public final Color errorColor = new Color(200, 0, 0);

    public final Color linkColor = new Color(0, 0, 200);

    public final Color disabledColor = new Color(150, 150, 150);

    public final Color lineColor = new Color(200, 200, 200);

    public final Color shadowColor = new Color(100, 100, 100);

    public final Color backgroundColor = new Color(240, 240, 250);

    public final Font titleFont = FontUtil.getFont("Georgia", 0, 10);

    public final Color frameColor = new Color(100, 100, 100);

    public final Color fillColor = new Color(255, 255, 255);

    public final Color panelColor = new Color(228, 228, 240);

    public final int ALIGN_LEFT = 0;

    public final int ALIGN_CENTER = 1;

    public final int ALIGN_RIGHT = 2;

    public final int MARGIN = 29;

    protected boolean selected;

    protected boolean shown;

    /**
     * Transient, so Java serialization leaves it out.
     */
    protected transient boolean changed;

    public UbiViewer viewer;

    public boolean pending;

    public int scrollX;
    public int scrollY;
    public int selectedIndex;
    public int clickCount;
    ReportSection parent;
    ReportSection source;
    Vector children;
    Vector drawItems;

    public ReportComponent() {
        selected = false;
        shown = true;
        pending = false;
        scrollX = 0;
        scrollY = 0;
        selectedIndex = 0;
        clickCount = 0;
        parent = null;
        source = null;
        children = null;
        drawItems = null;
    }

    public ReportComponent(String label, String key, int left, int top, int itemWidth, int itemHeight, int order) {
        selected = false;
        shown = true;
        pending = false;
        scrollX = 0;
        scrollY = 0;
        selectedIndex = 0;
        clickCount = 0;
        parent = null;
        source = null;
        children = null;
        drawItems = null;
        this.label = label;
        this.key = key;
        this.left = left;
        this.top = top;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.order = order;
        this.topOffset = top;
        // One pixel larger than the item, so content drawn at coordinates itemWidth or itemHeight
        // still lies inside the component's bounds.
        setSize(itemWidth + 1, itemHeight + 1);
        setLocation(left, top);
    }

    public ReportComponent(String label, String key, int left, int top, int itemWidth, int itemHeight, int order, String hint) {
        selected = false;
        shown = true;
        pending = false;
        scrollX = 0;
        scrollY = 0;
        selectedIndex = 0;
        clickCount = 0;
        parent = null;
        source = null;
        children = null;
        drawItems = null;
        this.label = label;
        this.key = key;
        this.left = left;
        this.top = top;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.order = order;
        this.hint = hint;
        this.topOffset = top;
        setSize(itemWidth + 1, itemHeight + 1);
        setLocation(left, top);
    }

    public final void setViewer(UbiViewer viewer1) {
        viewer = viewer1;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label1) {
        label = label1;
    }

    public final String getKey() {
        return key;
    }

    public final int getLeft() {
        return left;
    }

    public final void setTop(int top1) {
        top = top1;
    }

    public final int getTop() {
        return top;
    }

    public final void setItemWidth(int itemWidth1) {
        itemWidth = itemWidth1;
    }

    public final int getItemWidth() {
        return itemWidth;
    }

    public final void setItemHeight(int itemHeight1) {
        itemHeight = itemHeight1;
    }

    public final int getItemHeight() {
        return itemHeight;
    }

    public final void setFormat(String format1) {
        format = format1;
    }

    public final void setOrder(int order1) {
        order = order1;
    }

    public final int getOrder() {
        return order;
    }

    public final void setHint(String hint1) {
        hint = hint1;
    }

    public final String getHint() {
        return hint;
    }


    /**
     * Empty and without a call to super, so a Swing repaint draws nothing for this component, not
     * even a background.
     */
    @Override
    public final void paintComponent(Graphics g) {


    }

    /**
     * Object.clone makes a shallow copy, so reference fields are shared with the original; null is
     * returned only if cloning fails, after logging.
     */
    @Override
    public Object clone() {
        ReportComponent reportcomponent;
        reportcomponent = null;
        try {
            reportcomponent = (ReportComponent) super.clone();
        } catch (CloneNotSupportedException ex) {
            ReportLogger.error(ex);
        }
        return reportcomponent;
    }


    /**
     * Overloads rather than overrides Object.equals, so equals(Object) callers such as collections
     * do not use it. Compares label, hint and format (null equal only to null), position, size and
     * order; key, topOffset and the state flags are not compared.
     */
    public boolean equals(ReportComponent sourceComp) {
        if (label == null && sourceComp.label != null) {
            return false;
        }
        if (label != null && !label.equals(sourceComp.label)) {
            return false;
        }
        if (hint == null && sourceComp.hint != null) {
            return false;
        }
        if (hint != null && !hint.equals(sourceComp.hint)) {
            return false;
        }
        if (left != sourceComp.left) {
            return false;
        }
        if (top != sourceComp.top) {
            return false;
        }
        if (itemWidth != sourceComp.itemWidth) {
            return false;
        }
        if (itemHeight != sourceComp.itemHeight) {
            return false;
        }
        if (order != sourceComp.order) {
            return false;
        }
        if (format == null && sourceComp.format != null) {
            return false;
        }
        if (format != null && !format.equals(sourceComp.format)) {
            return false;
        } else {
            return true;
        }
    }

    public void prepare(ReportContext reportcontext) {
    }

    public void refreshLayout(ReportContext reportcontext) {
    }

    public int drawPage(ReportContext reportcontext, Graphics2D graphics2d, int i, boolean flag, double d, int k, int l) {
        return 0;
    }

    public void attachItem(ReportItem reportitem) {
    }

    /**
     * The component whose section holds this one, set by ReportColumn. A copy made by clone() gets
     * the copy of its container, which a Swing parent (shared by a shallow copy) would not give.
     */
    ReportComponent owner;

    /**
     * Returns the owning component when one is set, even if Swing has placed this component in
     * another container.
     */
    @Override
    public Container getParent() {
        return owner != null ? owner : super.getParent();
    }

    /** Binds the rows of the parent data component; components without rows ignore them. */
    public void bindData(Vector data) {
    }

    /**
     * Top used when drawing: starts at getTop(), and components placed side by side in a
     * horizontal section are moved to the top of the first one.
     */
    public final int getTopOffset() {
        return topOffset;
    }

    public final void setTopOffset(int offset) {
        topOffset = offset;
    }

    /** The layout row of a component placed side by side with others: its own top. */
    public final int getRowNo() {
        return top;
    }

    /** Height drawn so far on the current page. */
    public int getCurrentY() {
        return currentY;
    }

    public void setCurrentY(int y) {
        currentY = y;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean flag) {
        selected = flag;
    }

    public final boolean isShown() {
        return shown;
    }

    public final void setShown(boolean flag) {
        shown = flag;
    }

    public void setChanged(boolean flag) {
        changed = flag;
    }

    public boolean isChanged() {
        return changed;
    }

    public int getDepth() {
        return 0;
    }

    public void setIndent(int i) {
    }

    /**
     * The length check keeps substring from throwing on short strings; DataComponent2.getValue
     * reads "[A]" references as report parameters.
     */
    public final boolean isAggregateTag(String s) {
        if (s.length() < 3) {
            return false;
        }
        if (s.substring(0, 3).equals("[A]")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * DataComponent2.getValue reads a viewer property named by the text after this four-character
     * prefix.
     */
    public final boolean isCrossTabTag(String s) {
        if (s.length() < 4) {
            return false;
        }
        if (s.substring(0, 4).equals("[CT]")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the string starts with "[M:" and its first "]" comes after position 3: "[M:x]"
     * passes, "[M:]" fails because the bracket sits at 3.
     */
    public final boolean isMacroTag(String s) {
        if (s.length() < 4) {
            return false;
        }
        int i = s.indexOf("[M:");
        int j = s.indexOf("]");
        if (i == 0 && j > 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * DataComponent2.getValue strips these three characters to get a column name or expression.
     */
    public final boolean isImageTag(String s) {
        if (s.length() < 3) {
            return false;
        }
        if (s.substring(0, 3).equals("[I]")) {
            return true;
        } else {
            return false;
        }
    }

    public ReportItem createItem(String s) {
        return null;
    }

    /**
     * Adds the hint at most once and skips null or empty hints, so several components can collect
     * their distinct hints into one vector.
     */
    public final void addHintTo(Vector vector) {
        if (hint != null && !hint.equals("")) {
            if (vector.indexOf(hint) == -1)
                vector.addElement(hint);
        }
    }

    public void collectItems(Vector vector) {
    }

    /**
     * Passes the bounds array back unchanged.
     */
    public int[] computeBounds(ReportContext reportcontext, int i, int j, int ai[]) {
        return ai;
    }

    public void clearPending() {
        pending = false;
    }
}
