package hwp.body;

import org.jdom.Element;

import java.awt.Color;

/**
 * Writes the DRAWINGOBJECT of a line (kind 1), ellipse (2) or rectangle (3): its outline and,
 * when it has a fill colour, its fill.
 */
public class ShapeFactory implements Writable {

    /**
     * @param style the outline's row of inSum (0 = no outline)
     * @param lineWidth the outline's width in points
     * @param filled not read: a shape is filled when it has a fill colour
     */
    public final Element create(int kind, short type, short x, short y, short width, short height, int style,
            double lineWidth, boolean filled, Color lineColor, Color fillColor, String format) {
        Element drawing = new Element("DRAWINGOBJECT");
        Element lineShape = new Element("LINESHAPE");
        lineShape.setAttribute("Color", Integer.toString(ColorUtil.toInt(lineColor)));
        // Points to hundredths, rounded: 0.5 pt gives 50 and 0.333 pt gives 33.
        lineShape.setAttribute("Width", Integer.toString((int) Math.round(lineWidth * 100)));
        // A style outside 0 to 8 falls back to row 1, "Solid", while 0 stays "None". Column 1
        // holds the name that is written.
        int row = style < 0 || style >= inSum.length ? 1 : style;
        lineShape.setAttribute("Style", inSum[row][1]);
        // Every outline gets the flat end cap.
        lineShape.setAttribute("EndCap", endCapCodes[1][1]);
        lineShape.setAttribute("HeadStyle", "Normal");
        lineShape.setAttribute("TailStyle", "Normal");
        lineShape.setAttribute("OutlineStyle", "Normal");
        lineShape.setAttribute("Alpha", "0");
        drawing.addContent(lineShape);

        // Without a fill colour no FILLBRUSH is written and the shape is left unfilled.
        if (fillColor != null) {
            drawing.addContent(fillBrush(ColorUtil.toInt(fillColor)));
        }
        return drawing;
    }

    /** A FILLBRUSH of one colour (an HWPML colour value). */
    static Element fillBrush(int faceColor) {
        Element brush = new Element("FILLBRUSH");
        Element windowBrush = new Element("WINDOWBRUSH");
        windowBrush.setAttribute("FaceColor", Integer.toString(faceColor));
        windowBrush.setAttribute("HatchColor", "0");
        windowBrush.setAttribute("Alpha", "0");
        brush.addContent(windowBrush);
        return brush;
    }
}
