/*
 * Writes a straight line as a LINE element whose end points come from the item size and direction,
 * plus a shape component and shape from the factories. BodyWriter.addShapeItem fills it for
 * shapeType 1, setting the style index, width, colour, direction and thickness.
 */
package hwp.body;

import org.jdom.Element;

import java.awt.Color;

public class LineItem extends BodyItem implements Writable {
    private int styleIndex;
    private double lineWidth;
    private Color lineColor;
    private int direction;
    private int thickness;
    /**
     * Static and shared by all lines; BodyWriter resets it to 0 in its constructor.
     */
    public static int counter = 0;
    private short lineStyle;
    private String format;

    public LineItem() {
        // 14 is the line type code.
        super((short) 14);
    }
    
    public final void setLineStyle(short lineStyle) {
        this.lineStyle = lineStyle;
    }

    public final void setDirection(int direction) {
        this.direction = direction;
    }

    public final void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
    }
    
    public final void setLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
    }
    
    public final void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }
    
    public final void setThickness(int thickness) {
        this.thickness = thickness;
    }

    public final void setFormat(String format) {
        this.format = format;
    }

    @Override
    public final void appendTo(Element parent) {
        short height = this.getHeight();
        short width = this.getWidth();
        Element line = new Element("LINE");

        // Direction 0 draws from (0, 0) to (width, height); any other direction draws from (width,
        // 0) to (0, height). Sizes of 1 or less become 0, so width 50 and height 1 give a
        // horizontal line ending at (5000, 0).
        if (this.direction == 0) {
            line.setAttribute("StartX", "0");
            line.setAttribute("StartY", "0");
            line.setAttribute("EndX", width <= 1 ? "0" : Integer.toString(width * 100));
            line.setAttribute("EndY", height <= 1 ? "0" : Integer.toString(height * 100));
        } else {
            line.setAttribute("StartY", "0");
            line.setAttribute("EndX", "0");
            line.setAttribute("StartX", width <= 1 ? "0" : Integer.toString(width * 100));
            line.setAttribute("EndY", height <= 1 ? "0" : Integer.toString(height * 100));
        }
        line.setAttribute("IsReverseHV", "false");
        ShapeComponentFactory componentFactory = new ShapeComponentFactory(0);
        Element component = componentFactory.create((short) 1, this.lineStyle, this.getX(), this.getY(), this.getWidth(), this.getHeight(), false);
        ShapeFactory shapeFactory = new ShapeFactory();
        // ShapeFactory gets 1 as its first argument for a line, the style index where EllipseItem
        // passes its line style, and null for the fill colour.
        Element shape = shapeFactory.create(1, this.lineStyle, this.getX(), this.getY(), this.getWidth(), this.getHeight(), this.styleIndex, this.lineWidth, true, this.lineColor, null, this.format);
        line.addContent(component);
        line.addContent(shape);
        parent.addContent(line);
    }
}
