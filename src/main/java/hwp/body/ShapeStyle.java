package hwp.body;

import java.awt.Color;

/**
 * The look of one drawn item as HwpGraphics hands it to BodyWriter: its size, the letters' size
 * and style, the pen and the fill. Values a caller doesn't give are 0 or null (no colour).
 */
public class ShapeStyle {
    private double width;
    private double height;
    private double fontSize;
    private int outlineStyle;
    private int lineStyleCode;
    private double lineWidthValue;
    private int lineWidth;
    private Color lineColor;
    private Color backColor;
    private int fillStyle;
    private double rotation;

    /**
     * @param outlineStyle the letters' weight and slant as a java.awt.Font style (BOLD, ITALIC)
     * @param lineStyleCode the pen's style index into Writable.inSum (0 = no line)
     * @param backColor the fill, or null for none
     */
    public ShapeStyle(double width, double height, double fontSize, int outlineStyle, double rotation,
            int lineStyleCode, double lineWidthValue, Color lineColor, Color backColor) {
        this.width = width;
        this.height = height;
        this.fontSize = fontSize;
        this.outlineStyle = outlineStyle;
        this.rotation = rotation;
        this.lineStyleCode = lineStyleCode;
        this.lineWidthValue = lineWidthValue;
        // Truncated toward zero: 1.9 becomes 1 and 0.5 becomes 0. getLineWidthValue keeps the
        // fraction.
        this.lineWidth = (int) lineWidthValue;
        this.lineColor = lineColor;
        this.backColor = backColor;
        // Derived only from backColor, and there is no setter, so the two always agree.
        this.fillStyle = backColor == null ? 0 : 1;
    }

    public final double getWidth() {
        return this.width;
    }

    public final double getHeight() {
        return this.height;
    }

    public final double getFontSize() {
        return this.fontSize;
    }

    public final int getOutlineStyle() {
        return this.outlineStyle;
    }

    public final double getRotation() {
        return this.rotation;
    }

    public final int getLineStyleCode() {
        return this.lineStyleCode;
    }

    public final double getLineWidthValue() {
        return this.lineWidthValue;
    }

    public final int getLineWidth() {
        return this.lineWidth;
    }

    public final Color getLineColor() {
        return this.lineColor;
    }

    public final Color getBackColor() {
        return this.backColor;
    }

    /** 1 when the item is filled with the back colour, else 0. */
    public final int getFillStyle() {
        return this.fillStyle;
    }

    /** The kind of fill: 0 is one colour; a gradient (1) has no source in the reports. */
    public final int getOutlineKind() {
        return 0;
    }

    /**
     * getKind and getShadowKind are always 0, whatever the constructor was given.
     */
    public final int getKind() {
        return 0;
    }

    public final int getShadowKind() {
        return 0;
    }

    /** Gradient angles and colours; reports draw one-colour fills only. */
    public final double getAngleOne() {
        return 0;
    }

    public final double getAngleTwo() {
        return 0;
    }

    /**
     * Both gradient ends are the back colour, so they are one flat colour, or null when there is
     * no fill.
     */
    public final Color getFillColorA() {
        return this.backColor;
    }

    public final Color getFillColorB() {
        return this.backColor;
    }

    /** The letters' shading is the back colour; the three border colours are the pen's. */
    public final Color getBorderColor1() {
        // All three border colours are the pen colour, and they are null when the pen colour is
        // null.
        return this.lineColor;
    }

    public final Color getBorderColor2() {
        return this.lineColor;
    }

    public final Color getBorderColor3() {
        return this.lineColor;
    }
}
