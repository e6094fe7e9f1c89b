/*
 * Holds one report section: its code and the type and sequence read from that code, its heights,
 * its point, border and shadow vectors, the components and repository items placed in it, and an
 * ordered list of BandSection groups. Both constructors store the code and read typeId and
 * sequence from it straight away, so the code must already be in its final form when the object is
 * built. Most methods just read or replace whole vectors or flags. moveGroup, clearAll and
 * computeAutoHeight work across the section and its groups. clone and equals go through the same
 * collections in order, cloning or comparing them element by element.
 */
package report.section;

import com.quadebex.viewer.report.repository.item.ReportItem;

import log.ReportLogger;
import report.layout.CrossTabComponent;
import report.layout.DataComponent;
import report.layout.ReportBand;
import report.layout.ReportColumn;
import report.layout.ReportComponent;
import report.layout.ReportPage;
import sort.GroupField;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

public class ReportSection implements Cloneable {
    private String code;

    /**
     * Stays -1 when typeIdOf does not recognise the code.
     */
    private int typeId = -1; // Tipo da seção

    /**
     * Stays 0 for two-letter codes, which carry no number.
     */
    private int sequence = 0; // Sequência da seção

    private String kind;

    private String title; // Título

    private int baseHeight; // Altura base

    private int extraHeight; // Altura adicional

    private Vector points, borders, shadows, elements, items;

    private Vector groups; // seção pode comportar grupos de seção

    /**
     * Both constructors set this to 1, and equals compares it.
     */
    private int groupSize;

    private int subIndex;

    private boolean blank, landscape, suppressed, hidden; // Por default, são false

    private int count; // Contador de seção

    private final Color greenColor = new Color(0, 150, 0); // Verde escuro

    private final Color grayColor = new Color(150, 150, 150); // Cinza escuro

    private boolean visible, printable;

    /**
     * The full constructor keeps the table it is given, and clone copies only the table, so the
     * sub-report values themselves are shared.
     */
    private Hashtable subReports;

    private Color background = Color.white;

    /** Default = false. */
    private boolean marked = false;

    private String label = "";

    /** Default = false. Usado para permitir alteração automática da altura da seção */
    private boolean autoHeight = false;

    /**
     * Default = false. Quando true, a altura da seção nunca é ajustada automaticamente
     */
    private boolean heightLocked = false;

    /**
     * Builds an empty section with fresh vectors and no title, with a base height of 0. For
     * example, code "GF2" gives typeId 6 and sequence 2.
     */
    public ReportSection(String code, String kind, int extraHeight) {
        this.code = code;
        this.kind = kind;
        this.extraHeight = extraHeight;
        blank = false;
        landscape = false;
        suppressed = false;
        hidden = false;
        points = new Vector();
        borders = new Vector();
        shadows = new Vector();
        items = new Vector();
        elements = new Vector();
        visible = true;
        printable = true;
        marked = false;
        groups = new Vector();
        groupSize = 1;
        subReports = new Hashtable();
        initType(code);
    }

    /**
     * Keeps the caller's points, borders and shadows vectors and the sub-report table by
     * reference, so later changes made through the caller's handles show up in this section.
     * Elements, items and groups start out empty.
     */
    public ReportSection(String code, String kind, String title, int baseHeight, int extraHeight, Vector points,
            Vector borders, Vector shadows, boolean blank, boolean landscape, boolean suppressed, boolean hidden,
            Hashtable subReports) {
        this.code = code;
        this.kind = kind;
        this.title = title;
        this.baseHeight = baseHeight;
        this.extraHeight = extraHeight;
        this.points = points;
        this.borders = borders;
        this.shadows = shadows;
        this.blank = blank;
        this.landscape = landscape;
        this.suppressed = suppressed;
        this.hidden = hidden;
        elements = new Vector();
        items = new Vector();
        visible = true;
        printable = true;
        groups = new Vector();
        groupSize = 1;
        this.subReports = subReports;
        marked = false;

        initType(code);
    }

    public final String getCode() {
        return code;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getTitle() {
        return title;
    }

    public final void setBaseHeight(int i) {
        baseHeight = i;
    }

    public final int getBaseHeight() {
        return baseHeight;
    }

    public final void setExtraHeight(int i) {
        extraHeight = i;
    }

    public final int getExtraHeight() {
        return extraHeight;
    }

    /**
     * For example, a base height of 40 and an extra height of 15 give 55.
     */
    public final int getTotalHeight() {
        return getBaseHeight() + getExtraHeight();
    }

    public final boolean isBlank() {
        return blank;
    }

    public final boolean isLandscape() {
        return landscape;
    }

    public final void setSuppressed(boolean flag) {
        suppressed = flag;
    }

    public final boolean isSuppressed() {
        return suppressed;
    }

    public final boolean isHidden() {
        return hidden;
    }

    /**
     * @param vector é uma vetor de elementos.
     */
    public final void setElements(Vector vector) {
        elements = vector;
    }

    /**
     * @return A Vector of the elements in the report section.
     */
    public final Vector getElements() {
        return elements;
    }

    /**
     * @param i - A eleemnto index
     * @return o i-ésimo elemento da seção
     */
    public final ReportComponent getElement(int i) {
        return (ReportComponent) elements.elementAt(i);
    }

    public final int getElementCount() {
        return elements.size();
    }

    public final int indexOfElement(ReportComponent element) {
        return elements.indexOf(element);
    }

    public final void setItems(Vector vector) {
        items = vector;
    }

    public final Vector getItems() {
        return items;
    }

    public final ReportItem getItem(int i) {
        return (ReportItem) items.elementAt(i);
    }

    public final int getItemCount() {
        return items.size();
    }

    public final int indexOfItem(ReportItem item) {
        return items.indexOf(item);
    }

    public final void addItem(ReportItem item) {
        items.add(item);
    }

    /**
     * Appends the element at the end without checking for duplicates. The element's position
     * matters for equals, which compares elements by index.
     */
    public final void addElement2(ReportComponent element) {
        elements.add(element);
    }

    /**
     * 
     * @param vector representa a coleção de grupos de seção.
     */
    public final void setGroups(Vector vector) {
        groups = vector;
    }

    public final Vector getGroups() {
        return groups;
    }

    /**
     * The index here is the 0-based group index, while moveGroup uses 1-based positions in which
     * position 1 is the section itself.
     */
    public final void insertGroup(int i, BandSection group) {
        groups.add(i, group);
    }

    public final void removeGroup(int i) {
        groups.remove(i);
    }

    public final BandSection getGroup(int i) {
        return (BandSection) groups.elementAt(i);
    }

    public final int getGroupCount() {
        return groups.size();
    }

    public final void setGroupSize(int i) {
        groupSize = i;
    }

    public final int getGroupSize() {
        return groupSize;
    }

    public final void setSubIndex(int i) {
        subIndex = i;
    }

    public final int getSubIndex() {
        return subIndex;
    }

    public final Vector getPoints() {
        return points;
    }

    public final Vector getBorders() {
        return borders;
    }

    public final Vector getShadows() {
        return shadows;
    }

    public final void setVisible(boolean flag) {
        visible = flag;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setPrintable(boolean flag) {
        printable = flag;
    }

    public final boolean isPrintable() {
        return printable;
    }

    public final int getCountValue() {
        return count;
    }

    public final Hashtable getSubReports() {
        return subReports;
    }

    /**
     * Counts both DataComponent and CrossTabComponent elements, the same set that findNthElement
     * ranks.
     */
    public final int countCrossTabs() {
        int j = 0;

        for (int i = 0; i < getElementCount(); i++) {
            ReportComponent element = getElement(i);
            if ((element instanceof DataComponent) || (element instanceof CrossTabComponent))
                j++;
        }

        return j;
    }

    /**
     * Returns the data or crosstab element that comes i-th in reading order, counting from 0: top
     * to bottom, and left to right when tops are equal. Each candidate's rank is the number of
     * other candidates that sit above it, or at the same top and further left.
     */
    public final ReportComponent findNthElement(int i) {
        int j = -1;
        for (int k = 0; k < getElementCount(); k++) {
            ReportComponent element = getElement(k);
            if ((element instanceof DataComponent) || ((element instanceof CrossTabComponent))) {
                int rank = 0;
                for (int m = 0; m < getElementCount(); m++) {
                    ReportComponent other = getElement(m);
                    if ((other instanceof DataComponent) || ((other instanceof CrossTabComponent))) {
                        // For example, take A at top 10 and left 5, B at top 10 and left 0, and C
                        // at top 2. C gets rank 0, B gets 1 and A gets 2, so i = 1 returns B.
                        if (element.getTop() > other.getTop()) {
                            rank++;
                            continue;
                        }
                        // Two candidates with the same top and the same left get the same rank.
                        // Only the first of them in vector order can then be returned, and no
                        // element has the rank that follows.
                        if (element.getTop() == other.getTop() && element.getLeft() > other.getLeft())
                            rank++;
                    }
                }

                if (rank == i) {
                    j = k;
                    break;
                }
            }
        }

        // The result is null when i is negative, when i is not less than the number of candidates,
        // or when no candidate has exactly that rank.
        if (j == -1)
            return null;
        else
            return getElement(j);
    }

    /**
     * Returns the largest end-point y over all items, or 0 when there are no items or every y is
     * at most 0.
     */
    public final int getMaxBottom() {
        int i = 0;
        for (int j = 0; j < getItemCount(); j++) {
            ReportItem item = getItem(j);
            if (i < item.getEndPoint().y)
                i = item.getEndPoint().y;
        }

        return i;
    }

    /**
     * Makes a copy with its own vectors. Items, borders, groups and elements are cloned one by
     * one, while points and shadows only get a new vector that holds the same entries.
     */
    @Override
    public final Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
            ((ReportSection) obj).points = (Vector) points.clone();

            ((ReportSection) obj).shadows = (Vector) shadows.clone();

            ((ReportSection) obj).items = new Vector();
            for (int i = 0; i < items.size(); i++)
                ((ReportSection) obj).items.add(getItem(i).clone());

            ((ReportSection) obj).elements = new Vector();
            // Each element is cloned through the first of the ReportColumn, ReportPage and
            // ReportBand types it matches. Otherwise it is cloned as a CrossTabComponent when its
            // label is "CROSSTAB".
            for (int i = 0; i < elements.size(); i++) {
                if (getElement(i) instanceof ReportColumn) // For classes that extend ReportColumn
                {
                    ((ReportSection) obj).elements.add((ReportColumn) ((ReportColumn) getElement(i)).clone());
                } else if (getElement(i) instanceof ReportPage) // For classes that extend ReportPage
                    ((ReportSection) obj).elements.add((ReportPage) ((ReportPage) getElement(i)).clone());
                else if (getElement(i) instanceof ReportBand) // For classes that extend ReportBand
                    ((ReportSection) obj).elements.add((ReportBand) ((ReportBand) getElement(i)).clone());
                else if (getElement(i).getLabel().equals("CROSSTAB")) // For crosstab components
                    ((ReportSection) obj).elements.addElement((CrossTabComponent) ((CrossTabComponent) getElement(i)).clone());
            }
            ((ReportSection) obj).borders = new Vector();
            // Each border is cast to GroupField to clone it, so every border entry is expected to
            // be a GroupField.
            for (int i = 0; i < this.borders.size(); i++) {
                ((ReportSection) obj).borders.add(((GroupField) borders.elementAt(i)).clone());
            }
            ((ReportSection) obj).groups = new Vector();
            for (int i = 0; i < groups.size(); i++)
                ((ReportSection) obj).groups.add(getGroup(i).clone());

            ((ReportSection) obj).subReports = (Hashtable) subReports.clone();
        } catch (CloneNotSupportedException cloneNotSupportedException) {
            ReportLogger.error(cloneNotSupportedException);
        }

        return obj;
    }

    /**
     * Takes a ReportSection parameter, so it overloads Object.equals and is only picked when the
     * argument's static type is ReportSection. It compares code, kind, title, heights, points,
     * borders, shadows, elements, items, flags, group size and background. Visible, printable,
     * label, sub-reports and autoHeight are not part of the comparison.
     */
    public final boolean equals(ReportSection other) {
        if (other == null)
            return false;
        // Throws NullPointerException if code or kind is null on this section.
        if (!code.equals(other.code))
            return false;
        if (!kind.equals(other.kind))
            return false;
        if ((title == null) && (other.title != null))
            return false;
        if ((title != null) && !title.equals(other.title))
            return false;
        if (baseHeight != other.baseHeight)
            return false;
        if (extraHeight != other.extraHeight)
            return false;
        if (!points.equals(other.points))
            return false;
        if (borders.size() != other.borders.size())
            return false;
        for (int i = 0; i < borders.size(); i++) {
            if (!((GroupField) borders.get(i)).equals((GroupField) other.borders.get(i)))
                return false;
        }
        if (!shadows.equals(other.shadows))
            return false;
        if (getElementCount() != other.getElementCount())
            return false;
        for (int i = 0; i < getElementCount(); i++) {
            if (!getElement(i).equals(other.getElement(i)))
                return false;
        }

        if (getItemCount() != other.getItemCount())
            return false;
        for (int i = 0; i < getItemCount(); i++) {
            if (!getItem(i).equals(other.getItem(i)))
                return false;
        }

        if (blank != other.blank)
            return false;
        if (landscape != other.landscape)
            return false;
        if (marked != other.marked)
            return false;
        if (suppressed != other.suppressed)
            return false;
        if (hidden != other.hidden)
            return false;
        if (getGroupSize() != other.getGroupSize())
            return false;
        if (!this.getBackground().equals(other.getBackground()))
            return false;

        if (getGroupCount() != other.getGroupCount())
            return false;

        // Groups are compared only by their fields and sort fields, in order.
        for (int i = 0; i < getGroupCount(); i++) {
            if (getGroup(i).getFieldCount() != other.getGroup(i).getFieldCount())
                return false;
            for (int j = 0; j < getGroup(i).getFieldCount(); j++) {
                if (!getGroup(i).getField(j).equals(other.getGroup(i).getField(j)))
                    return false;
            }

            if (getGroup(i).getSortFieldCount() != other.getGroup(i).getSortFieldCount())
                return false;
            for (int j = 0; j < getGroup(i).getSortFieldCount(); j++) {
                if (!getGroup(i).getSortField(j).equals(other.getGroup(i).getSortField(j)))
                    return false;
            }
        }

        return true;
    }

    /**
     * Replaces the vectors with new ones, so any vectors already handed out through getElements or
     * getItems keep their contents. clearAll empties the existing vectors in place instead.
     */
    public final void clearElements() {
        elements = new Vector();
        items = new Vector();
    }

    /**
     * Positions are 1-based. Position 1 is the section itself and positions 2 to groups.size()+1
     * are the groups. Positions out of that range, and moves to the same position, are ignored.
     */
    public final void moveGroup(int i, int j) {
        int k = groups.size() + 1;

        if (((i < 1) || (j < 1)) || ((i > k) || (j > k)))
            return;

        if (i == j)
            return;

        try {
            // Moving a group to position 1 swaps its extra height, items and elements with the
            // section's. Base height, groups and flags stay where they are.
            if (j == 1) // Posição 1 é a própria seção: troca o conteúdo com o grupo
            {
                int height = getExtraHeight();
                Vector oldItems = getItems();
                Vector oldElements = getElements();

                BandSection group = getGroup(i - 2);
                setExtraHeight(group.getExtraHeight());
                setItems(group.getItems());
                setElements(group.getElements());

                group.setExtraHeight(height);
                group.setItems(oldItems);
                group.setElements(oldElements);
            } else if (i == 1) {
                int height = getExtraHeight();
                Vector oldItems = getItems();
                Vector oldElements = getElements();

                BandSection group = getGroup(j - 2);
                setExtraHeight(group.getExtraHeight());
                setItems(group.getItems());
                setElements(group.getElements());

                group.setExtraHeight(height);
                group.setItems(oldItems);
                group.setElements(oldElements);
            } else {
                // Here the groups are reordered by removing and reinserting. With three groups,
                // moveGroup(2, 4) removes index 0 and inserts it at index 2, so it becomes the
                // last group.
                BandSection group = getGroup(i - 2);
                removeGroup(i - 2);
                insertGroup(j - 2, group);
            }
        } catch (Exception exception) {
            // Failures are only logged, so a swap that fails partway can leave the section and the
            // group partly exchanged.
            ReportLogger.error(exception);
        }
    }

    /**
     * Empties the existing element and item vectors in place, so anyone who holds those vectors
     * sees them empty. Each group is then reset with the section's extra height.
     */
    public final void clearAll() {
        elements.removeAllElements();
        items.removeAllElements();

        for (int i = 0; i < groups.size(); i++)
            getGroup(i).reset(extraHeight);
    }

    public final void setBackground(Color color) {
        background = color;
    }

    public final Color getBackground() {
        return background;
    }

    public final boolean isMarked() {
        return marked;
    }

    public final void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * Both constructors call this, which keeps typeId and sequence in step with the code. The code
     * has no setter.
     */
    private void initType(String s) {
        typeId = typeIdOf(s);
        sequence = sequenceOf(s);
    }

    /** Calcula o Tipo da Seção */
    public static final int typeIdOf(String s) {
        // Two-letter codes map to fixed ids from 0 to 4. Longer codes are matched only on their
        // first two characters, "GH" giving 5 and "GF" giving 6. Anything else, including null or
        // an empty string, gives -1.
        int i = -1;
        if ((s != null) && !"".equals(s)) {
            if (s.length() == 2) {
                if (s.equals("PH"))
                    i = 0;
                else if (s.equals("PF"))
                    i = 1;
                else if (s.equals("MP"))
                    i = 2;
                else if (s.equals("DH"))
                    i = 3;
                else if (s.equals("DA"))
                    i = 4;
            } else if (s.length() > 2) {
                String prefix = s.substring(0, 2);
                if (prefix.equals("GH"))
                    i = 5;
                else if (prefix.equals("GF"))
                    i = 6;
            }
        }
        return i;
    }

    /** Calcula a Sequência da banda */
    public static final int sequenceOf(String s) {
        // Returns 0 for null, empty or two-letter codes. Otherwise it parses everything after the
        // first two characters as an int, so "GH12" gives 12.
        int i = 0;

        if ((s != null) && !"".equals(s) && (s.length() > 2)) {
            String digits = s.substring(2);
            // A suffix that is not a decimal integer throws NumberFormatException, which passes
            // through initType and out of the constructors.
            Integer integer = new Integer(digits);
            i = integer;
        }

        return i;
    }

    /** Retorna o tipo */
    public final int getTypeId() {
        return typeId;
    }

    public final int getSequence() {
        return sequence;
    }

    public final boolean isAutoHeight() {
        return autoHeight;
    }

    public final boolean isHeightLocked() {
        return heightLocked;
    }

    public final void setHeightLocked(boolean heightLocked) {
        this.heightLocked = heightLocked;
    }

    /**
     * Calcula se a altura tem que ser auto-ajustável: a seção não pode estar suprimida nem ter grupos, sdc ou
     * crosstab, e as tabelas devem ser todas pendentes
     */
    public final void computeAutoHeight() {

        // Starts at true and clears it when any of these holds: the section is suppressed, it has
        // groups, it holds an SDC or CROSSTAB element or a non-pending TABLE, an item has
        // autosize, or the height is locked. For example, a section whose only element is a
        // pending TABLE, with no autosize items and no lock, ends up true.
        autoHeight = true;

        if (suppressed) {
            autoHeight = false;
            return;
        }

        if (groups.size() > 0) {
            autoHeight = false;
            return;
        }

        for (int i = 0; i < getElementCount(); i++) {
            ReportComponent element = (ReportComponent) getElement(i);
            // Break only leaves the element loop, so the item check and the lock check still run
            // afterwards. Neither of them can set the flag back to true.
            if (element.getLabel().equals("SDC") || element.getLabel().equals("CROSSTAB")) {
                autoHeight = false;
                break;
            } else if (element.getLabel().equals("TABLE"))// tabela só permite se estiver pendente
            {
                // A pending table keeps the flag true and the scan goes on. A non-pending table
                // returns at once with false.
                autoHeight = element.pending;
                if (!autoHeight)
                    return;
            }
        }

        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getAutosize()) {
                autoHeight = false;
                break;
            }
        }

        // Checked last, so a locked height always ends false, whatever the earlier checks found.
        if (heightLocked) {
            autoHeight = false;
            return;
        }
    }
}
