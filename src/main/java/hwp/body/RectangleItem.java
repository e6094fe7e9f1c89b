/*
 * Writes a drawn rectangle as one RECTANGLE element: the corner ratio, four corner points, then a
 * SHAPEOBJECT that places it on the paper and a DRAWINGOBJECT for its outline and fill. The
 * setters only store values, and appendTo reads them when it runs, so they must be set before it
 * is called.
 */
package hwp.body;

import org.jdom.Element;

import java.awt.Color;

/**
 * Body item that writes a RECTANGLE with its shape object and its outline and fill.
 */
public class RectangleItem extends BodyItem implements Writable {
    public static int counter = 0;
    private int styleIndex;
    private double lineWidth;
    private Color lineColor;
    private Color fillColor;
    private int percent;
    private String format;

    public RectangleItem() {
        super((short) 15);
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

    public final void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    /** The corner rounding in percent of the width (0 = square corners, 50 = round ends). */
    public final void setPercent(int percent) {
        this.percent = percent;
    }

    public final void setFormat(String format) {
        this.format = format;
    }

    @Override
    public final void appendTo(Element parent) {
        Element rectangle = new Element("RECTANGLE");
        rectangle.setAttribute("Ratio", Integer.toString(this.percent));
        // Corners are relative to the shape's own top left, in hundredths of a point: a 50 by 20
        // item gives (0,0), (5000,0), (5000,2000) and (0,2000) as X0..X3 and Y0..Y3.
        String w = Integer.toString(this.getWidth() * 100);
        String h = Integer.toString(this.getHeight() * 100);
        String[][] corners = { { "0", "0" }, { w, "0" }, { w, h }, { "0", h } };

        for (int i = 0; i < corners.length; i++) {
            rectangle.setAttribute("X" + i, corners[i][0]);
            rectangle.setAttribute("Y" + i, corners[i][1]);
        }
        ShapeComponentFactory componentFactory = new ShapeComponentFactory(0);
        // Each call takes the next value of the shared BodyItem.counter as the instance id, so
        // writing the same item twice gives it two ids.
        rectangle.addContent(componentFactory.create((short) ++BodyItem.counter, this.getX(), this.getY(), this.getWidth(), this.getHeight(), false));
        ShapeFactory shapeFactory = new ShapeFactory();
        // Kind 3 is the rectangle. A style index outside inSum falls back to row 1 (Solid), and a
        // null fill colour writes no FILLBRUSH.
        rectangle.addContent(shapeFactory.create(3, (short) 0, this.getX(), this.getY(), this.getWidth(), this.getHeight(), this.styleIndex, this.lineWidth, true, this.lineColor, this.fillColor, this.format));
        parent.addContent(rectangle);
    }
}
