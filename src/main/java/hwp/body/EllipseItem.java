/*
 * Writes an ellipse as an ELLIPSE element whose centre and axes are derived from the item size.
 * The element is followed by a shape component and a shape element made by ShapeComponentFactory
 * and ShapeFactory. BodyWriter.addShapeItem sets the line style, width, colours and format before
 * appendTo runs.
 */
package hwp.body;

import org.jdom.Element;

import java.awt.Color;

public class EllipseItem extends BodyItem implements Writable {
    private int lineStyle;
    private double lineWidth;
    private Color lineColor;
    /**
     * Static and shared by all ellipses; BodyWriter resets it to 0 in its constructor.
     */
    public static int counter = 0;
    /**
     * Passed to both factories as the shape type; it stays 0 unless setShapeType is called.
     */
    private short shapeType;
    private Color fillColor;
    private boolean filled;
    private String format;

    public EllipseItem() {
        // 13 is the ellipse type code. BodyWriter collects only type 11 for bin data, so ellipses
        // never reach it.
        super((short) 13);
    }

    public final void setShapeType(short shapeType) {
        this.shapeType = shapeType;
    }

    public final void setFormat(String format) {
        this.format = format;
    }

    public final void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }
    
    public final void setLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
    }
    
    public final void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }
    
    public final void setFillColor(Color textColor) {
        this.fillColor = textColor;
    }
    
    @Override
    public final void appendTo(Element parent) {
        Element ellipse = new Element("ELLIPSE");
        ellipse.setAttribute("ArcType", "Normal");
        // Coordinates are in hundredths of the item size. Width 40 and height 20 give a centre of
        // (2000, 1000), a first axis end of (4000, 1000) and a second axis end of (2000, 0). All
        // arc start and end points are 0.
        ellipse.setAttribute("CenterX", Integer.toString(this.getWidth() * 100 / 2));
        ellipse.setAttribute("CenterY", Integer.toString(this.getHeight() * 100 / 2));
        ellipse.setAttribute("Axis1X", Integer.toString(this.getWidth() * 100));
        ellipse.setAttribute("Axis1Y", Integer.toString(this.getHeight() * 100 / 2));
        ellipse.setAttribute("Axis2X", Integer.toString(this.getWidth() * 100 / 2));
        ellipse.setAttribute("Axis2Y", "0");
        ellipse.setAttribute("Start1X", "0");
        ellipse.setAttribute("Start1Y", "0");
        ellipse.setAttribute("End1X", "0");
        ellipse.setAttribute("End1Y", "0");
        ellipse.setAttribute("Start2X", "0");
        ellipse.setAttribute("Start2Y", "0");
        ellipse.setAttribute("End2X", "0");
        ellipse.setAttribute("End2Y", "0");
        // The factory outputs are added after the ELLIPSE attributes, component first.
        // ShapeFactory gets 2 as its first argument for an ellipse.
        ShapeComponentFactory componentFactory = new ShapeComponentFactory(0);
        Element component = componentFactory.create(this.shapeType, this.getX(), this.getY(), this.getWidth(), this.getHeight(), false);
        ShapeFactory shapeFactory = new ShapeFactory();
        Element shape = shapeFactory.create(2, this.shapeType, this.getX(), this.getY(), this.getWidth(), this.getHeight(), this.lineStyle, this.lineWidth, this.filled, this.lineColor, this.fillColor, this.format);
        ellipse.addContent(component);
        ellipse.addContent(shape);
        parent.addContent(ellipse);
    }
}
