package report.layout;

import java.awt.Graphics2D;
import java.util.Vector;

import com.quadebex.viewer.report.repository.item.ReportItem;

import report.html.ExpressionEvaluator;
import report.section.ReportContext;
import report.section.ReportSection;

/**
 * A component made of report sections: the form's page model (PH, MP, PF ...), and the base of
 * the data and crosstab components, whose sections are their header, data and group bands.
 */
public class ReportColumn extends ReportComponent {

    private Vector sections;

    public ReportColumn(String label, String key, int left, int top, int width, int height, int order, String hint,
            Vector sections) {
        super(label, key, left, top, width, height, order, hint);
        // A null list becomes an empty Vector so that the loops and lookups below never meet null.
        // A given Vector is kept as it is, not copied, so later changes to it by the caller show
        // here.
        this.sections = sections == null ? new Vector() : sections;
        for (int i = 0; i < this.sections.size(); i++) {
            // Each section is adopted as it is taken in, so every component knows this column as
            // its owner before any layout runs.
            adopt((ReportSection) this.sections.elementAt(i));
        }
    }

    /** The components of a section and of its groups become children of this one, their parent. */
    private void adopt(ReportSection section) {
        // Only components are adopted; items keep no owner.
        for (int i = 0; i < section.getElementCount(); i++) {
            section.getElement(i).owner = this;
        }
        // Groups can hold groups, so the recursion reaches every depth.
        for (int i = 0; i < section.getGroupCount(); i++) {
            adopt(section.getGroup(i));
        }
    }

    /**
     * The section with the code (PH, MP, DA, CM ...), else the section that holds the element
     * with that key, else null.
     */
    public final ReportSection getSection(String code) {
        // The code match runs over all sections before any key match, so a section code wins over
        // an element key with the same text. The second pass looks only at the sections' own
        // elements, not at their groups. code must not be null, or the key pass throws.
        for (int i = 0; i < sections.size(); i++) {
            ReportSection section = (ReportSection) sections.elementAt(i);
            if (section.getCode().equals(code)) {
                return section;
            }
        }
        for (int i = 0; i < sections.size(); i++) {
            ReportSection section = (ReportSection) sections.elementAt(i);
            for (int j = 0; j < section.getElementCount(); j++) {
                if (code.equals(section.getElement(j).getKey())) {
                    return section;
                }
            }
        }
        return null;
    }

    public final ReportSection getSection(int i) {
        return (ReportSection) sections.elementAt(i);
    }

    public final int getSectionCount() {
        return sections.size();
    }

    public void addSection(ReportSection section) {
        sections.addElement(section);
        adopt(section);
    }

    /** Sets the original value of the section's METACOLUMN items from the data ([M:sqlid]column). */
    public final void prepareSection(ReportContext context, ReportSection section) {
        for (int i = 0; i < section.getItemCount(); i++) {
            ReportItem item = section.getItem(i);
            // Only METACOLUMN items get a new original value; the other items keep theirs.
            if (item.getType().equals("METACOLUMN")) {
                item.setOrgValue(new DataConnector().getMetaValue(context, item.getSqlid(), item.getColumnName()).toString());
            }
        }
    }

    /**
     * True when the master page section (MP) shows its last variant: sub index 1 is the section
     * itself, an index above 1 its group index - 2.
     */
    public final boolean isLastPage() {
        ReportSection page = getSection("MP");
        // No MP counts as the last page. With two groups, MP has variants 1, 2 and 3, and the last
        // is reached at sub index 3.
        return page == null || page.getSubIndex() >= page.getGroupCount() + 1;
    }

    /** Top of the region within the page area (the component's drawing top). */
    public int getTotalHeight() {
        return getTopOffset();
    }

    /** Absolute x of this container's content on the page; bands inside it are drawn from there. */
    public int getOffsetLeft() {
        return getLeft();
    }

    /** Adds the data set ids the components of every section read, each once (the tables to load). */
    public final void listTables(Vector names) {
        // This component's own hint comes before those of the components it holds.
        addHintTo(names);
        for (int i = 0; i < sections.size(); i++) {
            ReportSection section = (ReportSection) sections.elementAt(i);
            // g = -1 stands for the section itself and 0 and up for its groups, so both are walked
            // with one loop.
            for (int g = -1; g < section.getGroupCount(); g++) {
                ReportSection part = g < 0 ? section : section.getGroup(g);
                for (int j = 0; j < part.getElementCount(); j++) {
                    ReportComponent element = part.getElement(j);
                    // A nested column lists its own sections' hints through this same method.
                    if (element instanceof ReportColumn) {
                        ((ReportColumn) element).listTables(names);
                    } else {
                        element.addHintTo(names);
                    }
                }
            }
        }
    }

    /** Once the data is loaded: sets the META values and lets every component build its rows. */
    @Override
    public void prepare(ReportContext context) {
        // cancelled is checked only between sections, so a section that has started is prepared to
        // its end.
        for (int i = 0; i < sections.size() && !context.cancelled; i++) {
            ReportSection section = (ReportSection) sections.elementAt(i);
            for (int g = -1; g < section.getGroupCount(); g++) {
                ReportSection part = g < 0 ? section : section.getGroup(g);
                // The META values are set before the components of the same part prepare.
                prepareSection(context, part);
                for (int j = 0; j < part.getElementCount(); j++) {
                    part.getElement(j).prepare(context);
                }
            }
        }
    }

    /** Before a pass over the pages: every component starts again from its first row, MP from its first variant. */
    @Override
    public void refreshLayout(ReportContext context) {
        // Only the form's top-level renderer clears lastPage; a nested column leaves it alone.
        if (context.getRenderer() == this) {
            context.lastPage = false;
        }
        for (int i = 0; i < sections.size(); i++) {
            ReportSection section = (ReportSection) sections.elementAt(i);
            for (int g = -1; g < section.getGroupCount(); g++) {
                ReportSection part = g < 0 ? section : section.getGroup(g);
                for (int j = 0; j < part.getElementCount(); j++) {
                    part.getElement(j).refreshLayout(context);
                }
            }
            // Every top-level section goes back to variant 1, not only MP; the groups' own sub
            // indexes are left as they are.
            section.setSubIndex(1);
        }
    }

    /** Makes the data areas of the master page (MP) limit pixels high, so they break pages there. */
    public final void setPageLimit(int limit) {
        ReportSection page = getSection("MP");
        // With no MP the loop does not run, and nothing changes.
        for (int g = -1; page != null && g < page.getGroupCount(); g++) {
            ReportSection part = g < 0 ? page : page.getGroup(g);
            for (int j = 0; j < part.getElementCount(); j++) {
                // Only nested columns (the data areas) get the limit; items and other components
                // keep their heights.
                if (part.getElement(j) instanceof ReportColumn) {
                    part.getElement(j).setItemHeight(limit);
                }
            }
        }
    }

    /**
     * The x edges (start and end pairs, moved by x) of the items and components of the page
     * sections and every master page variant, for the column grid of a sheet. page is the page
     * asked for (-1 for all); the sections are the same on every page.
     */
    public final int[] getPageRanges(ReportContext context, int page, int x, int[] bounds) {
        for (int i = 0; i < sections.size(); i++) {
            ReportSection section = (ReportSection) sections.elementAt(i);
            for (int g = -1; g < section.getGroupCount(); g++) {
                ReportSection part = g < 0 ? section : section.getGroup(g);
                for (int j = 0; j < part.getItemCount(); j++) {
                    ReportItem item = part.getItem(j);
                    // LINE items add no edges unless the viewer exports line items.
                    if (!item.getType().equals("LINE") || context.viewer.excelExportLineItem) {
                        int[] previous = bounds;
                        // The array grows by two for each item, and a new array is always built.
                        // Callers must use the returned array, not the one they passed in.
                        bounds = new int[previous.length + 2];
                        System.arraycopy(previous, 0, bounds, 0, previous.length);
                        bounds[previous.length] = x + item.getStartPoint().x;
                        // Width is at least 1, so each pair spans at least one pixel. With x = 10,
                        // a start of 5 and a width of 0, the pair is 15, 16.
                        bounds[previous.length + 1] = x + item.getStartPoint().x + Math.max(1, item.getWidth());
                    }
                }
                for (int j = 0; j < part.getElementCount(); j++) {
                    bounds = part.getElement(j).computeBounds(context, 0, x, bounds);
                }
            }
        }
        return bounds;
    }

    /**
     * Lays out (and, when draw is set, draws) the next page of the form: the page header PH, the
     * master page MP in its current variant (sub index 1 is MP itself, n > 1 its group n - 2),
     * then the page footer PF, one below the other from the page's origin, moved by (x, top + y).
     * The data components of MP move it to its next variant when their rows are used up, and
     * mark the last page; a variant without data components takes one page. Sets formFlag once
     * the last page has been laid out, and returns the bottom of the page. A BC inside the page
     * draws its sections one below the other at its place and returns their bottom; the data and
     * crosstab components draw themselves.
     */
    @Override
    public int drawPage(ReportContext context, Graphics2D g, int top, boolean draw, double scale, int x, int y) {
        // A nested column that is not a BC is drawn as a plain component. A BC stacks its sections
        // at its own place instead.
        if (context.getRenderer() != this) {
            if (!getLabel().equals("BC")) {
                return super.drawPage(context, g, top, draw, scale, x, y);
            }
            // Each section starts at the bottom of the one before it, so the running bottom is
            // also the return value.
            int bottom = top + getTopOffset();
            for (int i = 0; i < sections.size(); i++) {
                bottom += drawSection(context, g, getSection(i), draw, scale, x + getLeft(), bottom, false);
            }
            return bottom;
        }
        // the writers move the page's origin to its margins themselves
        int left = x;
        int bottom = top + y;
        bottom += drawSection(context, g, getSection("PH"), draw, scale, left, bottom, false);
        ReportSection page = getSection("MP");
        if (page != null) {
            int index = page.getSubIndex();
            // With sub index 3, the variant is group 1.
            ReportSection part = index > 1 ? page.getGroup(index - 2) : page;
            // A result of 0 means the variant holds no data components and so takes exactly this
            // page. The page then moves on to the next variant, or, from the last variant, marks
            // the last page. Data components move MP on themselves.
            if (drawSection(context, g, part, draw, scale, left, bottom, true) == 0) {
                // index > group count holds only for the last variant. With two groups, that is
                // index 3.
                if (index > page.getGroupCount()) {
                    context.lastPage = true;
                } else {
                    page.setSubIndex(index + 1);
                }
            }
            // The full MP height is added however much data was drawn, so PF always sits at the
            // same place.
            bottom += part.getExtraHeight();
        } else {
            // A form without MP has exactly one page.
            context.lastPage = true;
        }
        bottom += drawSection(context, g, getSection("PF"), draw, scale, left, bottom, false);
        if (context.lastPage) {
            // formFlag is set only after PF is drawn, so the last page still gets its footer.
            context.formFlag = true;
        }
        return bottom;
    }

    /**
     * Draws the section's items and components at (left, top). Gives the section's height, or for
     * the master page (dataPart) 1 when it holds data components and 0 when not.
     */
    private int drawSection(ReportContext context, Graphics2D g, ReportSection section, boolean draw, double scale,
            int left, int top, boolean dataPart) {
        if (section == null) {
            return 0;
        }
        boolean hasData = false;
        // This is set before any item is evaluated, so the expressions of the items see this
        // column as their component.
        context.component = this;
        for (int i = 0; i < section.getItemCount(); i++) {
            // Each page evaluates a clone, so the section's item keeps the form's value for the
            // next page.
            ReportItem item = (ReportItem) section.getItem(i).clone();
            ExpressionEvaluator.evaluateItem(context, this, item);
            if (draw) {
                item.drawAtPrint(g, left, top, scale);
            }
        }
        for (int j = 0; j < section.getElementCount(); j++) {
            ReportComponent element = section.getElement(j);
            // the components that move MP on once their data is drawn
            hasData |= element instanceof MasterDataComponent || element instanceof CrossTabComponent;
            // the page's tables and charts read their values from this model, once a page
            if (element instanceof ReportBand) {
                ((ReportBand) element).drawPage(context, g, top, draw, null, scale, left, top + section.getExtraHeight(), false);
            } else if (element instanceof ReportPage) {
                ((ReportPage) element).drawPage(context, g, top, draw, null, scale, left, 0);
            } else if (element instanceof CrossTabComponent) {
                ((CrossTabComponent) element).drawPage(context, g, top, draw, null, scale, left, 0, false,
                        top + section.getExtraHeight());
            } else {
                element.drawPage(context, g, top, draw, scale, left, 0);
            }
        }
        // For MP, the caller reads only zero or not zero, not a height.
        return dataPart ? (hasData ? 1 : 0) : section.getExtraHeight();
    }

    /**
     * Argument values ("[A]name") and common properties ("[CT]name"); a component without rows
     * has no field values, so anything else gives "".
     */
    public String getValue(ReportContext context, String key) {
        if (isAggregateTag(key)) {
            // substring(3) drops the "[A]" prefix. An unknown argument gives "".
            return context.getParameters().getValue(key.substring(3));
        }
        if (isCrossTabTag(key) && viewer != null && viewer.commonProperties != null) {
            // substring(4) drops the "[CT]" prefix.
            String value = viewer.commonProperties.getProperty(key.substring(4));
            return value == null ? "" : value;
        }
        return "";
    }

    /** The copy has its own copies of the sections. */
    @Override
    public Object clone() {
        // super.clone may give null, and then null is returned. Each cloned section is adopted, so
        // its components point to the copy and not to this column.
        ReportColumn copy = (ReportColumn) super.clone();
        if (copy != null) {
            copy.sections = new Vector();
            for (int i = 0; i < sections.size(); i++) {
                copy.sections.add(((ReportSection) sections.elementAt(i)).clone());
                copy.adopt((ReportSection) copy.sections.lastElement());
            }
        }
        return copy;
    }
}
