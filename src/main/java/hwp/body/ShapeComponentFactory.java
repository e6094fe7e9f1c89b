package hwp.body;

import org.jdom.Element;

/**
 * Writes the SHAPEOBJECT that places a body item: its size and its offset from the paper's top
 * left corner, in hundredths of a point.
 */
public class ShapeComponentFactory {
    /**
     * How text flows around the shapes ("InFrontOfText", "BehindText", "Square", "TopAndBottom"),
     * the export's HML option; one value for the whole export.
     */
    public static String textWrap = "InFrontOfText";
    private int zOrder;

    public ShapeComponentFactory(int zOrder) {
        this.zOrder = zOrder;
    }

    /**
     * @param id the shape's instance id
     * @param treatAsChar true places the shape in the text line instead of on the paper
     */
    public final Element create(short id, short x, short y, short width, short height, boolean treatAsChar) {
        Element shapeObject = new Element("SHAPEOBJECT");
        // The short id is written as a signed number.
        shapeObject.setAttribute("InstId", Integer.toString(id));
        shapeObject.setAttribute("ZOrder", Integer.toString(this.zOrder));
        shapeObject.setAttribute("NumberingType", "Figure");
        shapeObject.setAttribute("TextWrap", textWrap);
        shapeObject.setAttribute("TextFlow", "BothSides");
        shapeObject.setAttribute("Lock", "false");
        Element size = new Element("SIZE");
        // Points to hundredths of a point: a 595-point width is written as 59500.
        size.setAttribute("Width", Integer.toString(width * 100));
        size.setAttribute("Height", Integer.toString(height * 100));
        size.setAttribute("WidthRelTo", "Absolute");
        size.setAttribute("HeightRelTo", "Absolute");
        size.setAttribute("Protect", "false");
        Element position = new Element("POSITION");
        position.setAttribute("TreatAsChar", Boolean.toString(treatAsChar));
        position.setAttribute("AffectLSpacing", "false");
        // Both offsets count from the paper's top left corner, not from the margins, so x and y
        // are paper coordinates.
        position.setAttribute("VertRelTo", "Paper");
        position.setAttribute("VertAlign", "Top");
        position.setAttribute("HorzRelTo", "Paper");
        position.setAttribute("HorzAlign", "Left");
        position.setAttribute("VertOffset", Integer.toString(y * 100));
        position.setAttribute("HorzOffset", Integer.toString(x * 100));
        position.setAttribute("FlowWithText", "false");
        position.setAttribute("AllowOverlap", "true");
        Element margin = new Element("OUTSIDEMARGIN");
        margin.setAttribute("Left", "0");
        margin.setAttribute("Right", "0");
        margin.setAttribute("Top", "0");
        margin.setAttribute("Bottom", "0");
        shapeObject.addContent(size);
        shapeObject.addContent(position);
        shapeObject.addContent(margin);
        return shapeObject;
    }

    /** The same for a line of the given kind; the line's style doesn't change its frame. */
    public final Element create(short kind, short lineStyle, short x, short y, short width, short height, boolean treatAsChar) {
        // kind is passed on as the instance id and lineStyle is not read, so both overloads give
        // the same frame for the same numbers.
        return this.create(kind, x, y, width, height, treatAsChar);
    }
}
