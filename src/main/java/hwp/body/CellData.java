/*
 * Holds the data for one table cell: position, text and runs, font, border, padding and colours.
 * BodyWriter.addTableItem reads it through the getters to build each TableCell. The full
 * constructor takes the values all at once and copies several ShapeStyle values into fields. The
 * default constructor supplies the defaults that the full one starts from.
 */
package hwp.body;

import java.awt.Color;
import java.awt.Insets;
import java.util.Vector;

public class CellData {
    private int x;
    private int yPos;
    private int row;
    private int column;
    private int bottom;
    private int left;
    private int right;
    private int top;
    private int fontSize;
    private int fontColorIndex;
    private int rowSpan;
    private int columnSpan;
    private String text;
    private Vector textRuns;
    private int borderWidth;
    private int borderStyle;
    private String fontName;
    private int fontStyle;
    private int spacing;
    private int heightHint;
    private int widthHint;
    private int leftHint;
    private int rightHint;
    private int topHint;
    private int height;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private byte flags;
    private byte alignment;
    private int styleRotation;
    private int styleWidth;
    private int styleHeight;
    private int styleFontSize;
    private Color fillColorA;
    private Color borderColor1;
    private Color borderColor2;
    private Color borderColor3;
    private Color foreColor;
    private Color backColor;
    private int borderId;
    private int borderColorIndex;
    private int indent;
    private int backColorIndex;
    private boolean merged;
    
    /**
     * Defaults shared by both constructors: every number is 0, the font name is Arial and
     * alignment is 7. Nothing else in this class assigns alignment, so getAlignment always returns
     * 7.
     */
    public CellData() {
        this.x = 0;
        this.yPos = 0;
        this.row = 0;
        this.column = 0;
        this.bottom = 0;
        this.left = 0;
        this.right = 0;
        this.top = 0;
        this.fontSize = 0;
        this.fontColorIndex = 0;
        this.rowSpan = 0;
        this.columnSpan = 0;
        this.borderWidth = 0;
        this.borderStyle = 0;
        this.fontName = "Arial";
        this.fontStyle = 0;
        this.spacing = 0;
        this.heightHint = 0;
        this.widthHint = 0;
        this.leftHint = 0;
        this.rightHint = 0;
        this.topHint = 0;
        this.flags = 0;
        this.alignment = 7;
        this.backColorIndex = 0;
    }

    /**
     * Calls this() first, so any field not assigned below keeps its default. padding and style
     * must not be null, because their fields and getters are read directly.
     */
    public CellData(int row, int column, int x, int yPos, int fontSize, int fontColorIndex, String text, int height, Vector textRuns, 
                    int indent, ShapeStyle style, int borderColorIndex, int borderId, Color backColor, Color foreColor, 
                    boolean filled, int rowSpan, int columnSpan, int backColorIndex, int borderWidth, int borderStyle, Insets padding, 
                    int right, int top, int bottom, boolean merged) {
        this();
        this.x = x;
        this.yPos = yPos;
        this.fontSize = fontSize;
        this.fontColorIndex = fontColorIndex;
        this.text = text;
        this.borderWidth = borderWidth;
        this.borderStyle = borderStyle;
        this.borderId = borderId;
        this.borderColorIndex = borderColorIndex;
        this.indent = indent;
        this.textRuns = textRuns;
        this.fontName = fontName;
        this.spacing = spacing;
        this.fontStyle = fontStyle;
        this.height = height;
        this.backColorIndex = backColorIndex;
        this.merged = merged;
        // Padding is copied value by value, so later changes to the Insets do not reach this cell.
        this.paddingLeft = padding.left;
        this.paddingRight = padding.right;
        this.paddingTop = padding.top;
        this.paddingBottom = padding.bottom;
        this.backColor = backColor;
        this.foreColor = foreColor;
        // Style values are cast to int, which drops any fraction. The four colours are stored by
        // reference.
        this.styleRotation = (int) style.getRotation();
        this.styleWidth = (int) style.getWidth();
        this.styleHeight = (int) style.getHeight();
        this.styleFontSize = (int) style.getFontSize();
        this.fillColorA = style.getFillColorA();
        this.borderColor1 = style.getBorderColor1();
        this.borderColor2 = style.getBorderColor2();
        this.borderColor3 = style.getBorderColor3();
    }
    
    public final int getX() {
        return this.x;
    }
    
    /**
     * Returns the yPos field.
     */
    public final int getY() {
        return this.yPos;
    }
    
    public final void setRow(int row) {
        this.row = row;
    }
    
    public final int getRow() {
        return this.row;
    }
    
    public final void setColumn(int column) {
        this.column = column;
    }
    
    public final int getColumn() {
        return this.column;
    }
    
    public final int getFontSize() {
        return this.fontSize;
    }
    
    public final int getFontColorIndex() {
        return this.fontColorIndex;
    }
    
    public final String getText() {
        return this.text;
    }
    
    public final int getBorderWidth() {
        return this.borderWidth;
    }
    
    public final int getBorderStyle() {
        return this.borderStyle;
    }
    
    public final String getFontName() {
        return this.fontName;
    }
    
    public final void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }
    
    public final void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }
    
    public final void setRight(int right) {
        this.right = right;
    }
    
    public final int getRight() {
        return this.right;
    }
    
    public final void setTop(int top) {
        this.top = top;
    }
    
    public final int getTop() {
        return this.top;
    }
    
    public final int getHeight() {
        return this.height;
    }
    
    public final int getPaddingLeft() {
        return this.paddingLeft;
    }
    
    public final int getPaddingRight() {
        return this.paddingRight;
    }
    
    public final int getPaddingTop() {
        return this.paddingTop;
    }
    
    public final int getPaddingBottom() {
        return this.paddingBottom;
    }
    
    public final int getBackColorIndex() {
        return this.backColorIndex;
    }
    
    public final byte getAlignment() {
        return this.alignment;
    }
    
    /**
     * Returns the borderId value passed to the full constructor; addTableItem uses it as the
     * cell's style id.
     */
    public final int getStyleId() {
        return this.borderId;
    }
    
    public final int getBorderColorIndex() {
        return this.borderColorIndex;
    }
    
    /**
     * addTableItem passes this value to the cell's setBorderId.
     */
    public final int getIndent() {
        return this.indent;
    }
    
    /**
     * Package-private. The vector itself is returned, so changes made through it change this
     * cell's runs.
     */
    final Vector getTextRuns() {
        return this.textRuns;
    }
}
