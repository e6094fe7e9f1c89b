/*
 * Holds a report form's page and export settings as mutable fields, and its defaults describe an
 * A4 portrait page with no margins and empty header and footer texts. isSame decides whether two
 * setups share the same layout geometry. It compares only the paper size code, the orientation,
 * the page size and the four margins. Names, texts, font, cell sizes, count and page ranges do not
 * take part. clone gives a shallow copy. The strings are immutable, but the pageRanges Vector is
 * the same object in the original and the copy.
 */
package sort;

/**
 * The page setup of a report form: its name, paper, orientation, page size and margins, the
 * header and footer texts, and the cell sizes an Excel export starts from. Sizes are in the
 * form's units (pixels at 72 dpi).
 */
public class PageSetup implements Cloneable {
    /**
     * Both names start as "" rather than null, so callers can compare them with equals until a
     * setter stores null.
     */
    private String reportName = "";
    private String sourceName = "";
    /** Where the data comes from: "D" the data server (UDS/DB), "L" local data. */
    private String dataSourceType = "D";
    /** "Portrait" or "Landscape". */
    private String orientation = "Portrait";
    /**
     * The paper name and the paper size code are kept apart, and isSame reads only the code, so
     * changing the name alone does not make two setups differ.
     */
    private String paperName = "A4";
    private String paperSize = "9";
    /** Pages per Excel sheet (0 for all on one sheet). */
    private int count;
    /**
     * At 72 units per inch, 595 x 842 works out to about 210 mm x 297 mm: 595 / 72 × 25.4 ≈ 209.9
     * mm and 842 / 72 × 25.4 ≈ 297.0 mm.
     */
    private double pageWidth = 595;
    private double pageHeight = 842;
    /**
     * All four margins start at 0.0 because Java zeroes double fields.
     */
    private double leftMargin, rightMargin, topMargin, bottomMargin;
    private String headerText = "";
    private String footerText = "";
    private String fontName = "Dialog";
    /**
     * These defaults are the font and cell sizes an Excel export starts from, in the form's units.
     */
    private int fontSize = 10;
    private int rowHeight = 15;
    private int columnWidth = 10;
    /** Runs of pages a URF preview repeats, each an int[]{first, last}; null for none. */
    private java.util.Vector pageRanges;

    public final String getReportName() {
        return reportName;
    }

    public final void setReportName(String reportName) {
        this.reportName = reportName;
    }

    public final String getSourceName() {
        return sourceName;
    }

    public final void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public final String getDataSourceType() {
        return dataSourceType;
    }

    public final void setDataSourceType(String dataSourceType) {
        this.dataSourceType = dataSourceType;
    }

    public final String getOrientation() {
        return orientation;
    }

    public final void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public final String getPaperName() {
        return paperName;
    }

    public final void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public final String getPaperSize() {
        return paperSize;
    }

    public final void setPaperSize(String paperSize) {
        this.paperSize = paperSize;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final double getPageWidth() {
        return pageWidth;
    }

    public final void setPageWidth(double pageWidth) {
        this.pageWidth = pageWidth;
    }

    public final double getPageHeight() {
        return pageHeight;
    }

    public final void setPageHeight(double pageHeight) {
        this.pageHeight = pageHeight;
    }

    public final double getLeftMargin() {
        return leftMargin;
    }

    public final void setLeftMargin(double margin) {
        leftMargin = margin;
    }

    public final double getRightMargin() {
        return rightMargin;
    }

    public final void setRightMargin(double margin) {
        rightMargin = margin;
    }

    public final double getTopMargin() {
        return topMargin;
    }

    public final void setTopMargin(double margin) {
        topMargin = margin;
    }

    public final double getBottomMargin() {
        return bottomMargin;
    }

    public final void setBottomMargin(double margin) {
        bottomMargin = margin;
    }

    public final String getHeaderText() {
        return headerText;
    }

    public final void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    public final String getFooterText() {
        return footerText;
    }

    public final void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public final String getFontName() {
        return fontName;
    }

    public final void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public final int getFontSize() {
        return fontSize;
    }

    public final void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public final int getRowHeight() {
        return rowHeight;
    }

    public final void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public final int getColumnWidth() {
        return columnWidth;
    }

    public final void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    /**
     * Returns the stored Vector itself, so changes a caller makes to it also change this setup.
     */
    public final java.util.Vector getPageRanges() {
        return pageRanges;
    }

    public final void setPageRanges(java.util.Vector pageRanges) {
        this.pageRanges = pageRanges;
    }

    /** Same paper, orientation and page geometry: a form laid out for one fits the other. */
    public final boolean isSame(PageSetup other) {
        // The double fields are compared with ==, so the match must be exact: a width of 595.0
        // against 595.0001 counts as different. Orientation is compared case-sensitively, so
        // "portrait" does not match "Portrait".
        return other != null && paperSize.equals(other.paperSize) && orientation.equals(other.orientation)
                && pageWidth == other.pageWidth && pageHeight == other.pageHeight
                && leftMargin == other.leftMargin && rightMargin == other.rightMargin
                && topMargin == other.topMargin && bottomMargin == other.bottomMargin;
    }

    @Override
    public Object clone() {
        try {
            // A shallow copy: both setups keep the same pageRanges Vector after cloning.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot be reached, because the class implements Cloneable.
            return null;
        }
    }
}
