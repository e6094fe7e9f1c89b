/*
 * Holds an embedded image and writes it as a PICTURE element. BodyWriter.addImageItem fills in the
 * position, size, data, format, line style and a bin item id. appendSection clones every item of
 * type 11, which is every picture, and the bin data methods read the id, format, size and data
 * from those clones. appendTo writes the component, identity matrices, border line, image
 * rectangle and clip, and an IMAGE whose BinItem is that same id, linking the picture to its
 * stored data.
 */
package hwp.body;

import org.jdom.Element;

import java.awt.Color;

public class PictureItem extends BodyItem implements Writable {
    private int styleIndex;
    private double lineWidth;
    private Color lineColor;
    /**
     * Links this picture to its BINITEM and BINDATA entries; addImageItem assigns it from
     * PictureItem.counter.
     */
    private short binItemId;
    private String format;
    private int dataSize;
    private byte[] imageBytes;
    /**
     * Image content as a string; BodyWriter writes it unchanged inside BINDATA.
     */
    private String data;
    /**
     * Static counter of bin item ids. BodyWriter resets it to 0, and addImageItem increments it
     * before each use, so ids start at 1.
     */
    public static int counter = 0;
    /**
     * Selects the 2002 column or the other column of the style and end cap tables. It must be set
     * before appendTo, which calls equals on it.
     */
    private String docVersion;

    public PictureItem() {
        // Type 11 is the code BodyWriter.appendSection checks when collecting pictures for bin
        // data output. The rest of the constructor sets wrap to 2 and every other display setting
        // to 0.
        super((short) 11);
        this.setWrap((short) 2);
        this.setAnchor((short) 0);
        this.setRotation((short) 0);
        this.setOpacity((short) 0);
        this.setShadow((short) 0);
        this.setFlip((short) 0);
        this.setLocked((short) 0);
        this.setHidden((short) 0);
        this.setZOrder((short) 0);

        this.format = "";
        this.dataSize = 0;
        this.imageBytes = null;
        this.data = null;
    }

    public final void setBinItemId(short binItemId) {
        this.binItemId = binItemId;
    }
    
    public final short getBinItemId() {
        return this.binItemId;
    }
    
    public final void setFormat(String format) {
        this.format = format;
    }

    public final String getFormat() {
        return this.format;
    }

    public final void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }
    
    public final int getDataSize() {
        return this.dataSize;
    }
    
    public final String getData() {
        return this.data;
    }
    
    public final void setData(String data) {
        this.data = data;
    }

    @Override
    public final void appendTo(Element parent) {
        Element picture = new Element("PICTURE");
        ShapeComponentFactory componentFactory = new ShapeComponentFactory(0);
        Element component = componentFactory.create(binItemId, this.getX(), this.getY(), this.getWidth(), this.getHeight(), false);

        // Original and current sizes are equal and in hundredths, so a 30 by 20 item gives 3000 by
        // 2000. The three matrices below all hold identity values.
        Element shapeComponent = new Element("SHAPECOMPONENT");
        shapeComponent.setAttribute("XPos", "0");
        shapeComponent.setAttribute("YPos", "0");
        shapeComponent.setAttribute("GroupLevel", "0");
        shapeComponent.setAttribute("OriWidth", Integer.toString(this.getWidth() * 100));
        shapeComponent.setAttribute("OriHeight", Integer.toString(this.getHeight() * 100));
        shapeComponent.setAttribute("CurWidth", Integer.toString(this.getWidth() * 100));
        shapeComponent.setAttribute("CurHeight", Integer.toString(this.getHeight() * 100));
        Element renderingInfo = new Element("RENDERINGINFO");
        Element transMatrix = new Element("TRANSMATRIX");
        transMatrix.setAttribute("E1", "1.00");
        transMatrix.setAttribute("E2", "0.00");
        transMatrix.setAttribute("E3", "0.00");
        transMatrix.setAttribute("E4", "0.00");
        transMatrix.setAttribute("E5", "1.00");
        transMatrix.setAttribute("E6", "0.00");
        Element scaMatrix = new Element("SCAMATRIX");
        scaMatrix.setAttribute("E1", "1.00");
        scaMatrix.setAttribute("E2", "0.00");
        scaMatrix.setAttribute("E3", "0.00");
        scaMatrix.setAttribute("E4", "0.00");
        scaMatrix.setAttribute("E5", "1.00");
        scaMatrix.setAttribute("E6", "0.00");
        Element rotMatrix = new Element("ROTMATRIX");
        rotMatrix.setAttribute("E1", "1.00");
        rotMatrix.setAttribute("E2", "0.00");
        rotMatrix.setAttribute("E3", "0.00");
        rotMatrix.setAttribute("E4", "0.00");
        rotMatrix.setAttribute("E5", "1.00");
        rotMatrix.setAttribute("E6", "0.00");
        renderingInfo.addContent(transMatrix);
        renderingInfo.addContent(scaMatrix);
        renderingInfo.addContent(rotMatrix);
        shapeComponent.addContent(renderingInfo);
        Element lineShape = new Element("LINESHAPE");
        // ColorUtil.toInt turns lineColor into the integer written as Color.
        lineShape.setAttribute("Color", Integer.toString(ColorUtil.toInt(lineColor)));
        // The width is scaled to hundredths and rounded, so a width of 2.7 gives 270.
        lineShape.setAttribute("Width", Integer.toString((int) Math.round(lineWidth * 100)));

        // Style is row styleIndex of inSum, column 0 for version 2002 and column 1 otherwise;
        // addImageItem sets styleIndex to 0. EndCap always uses row 1 of endCapCodes with the same
        // column rule.
        if (this.docVersion.equals("2002")) {
            lineShape.setAttribute("Style", inSum[styleIndex][0]);
        } else {
            lineShape.setAttribute("Style", inSum[styleIndex][1]);
        }

        if (this.docVersion.equals("2002")) {
            lineShape.setAttribute("EndCap", endCapCodes[1][0]);
        } else {
            lineShape.setAttribute("EndCap", endCapCodes[1][1]);
        }
        lineShape.setAttribute("HeadStyle", "0");
        lineShape.setAttribute("TailStyle", "0");
        lineShape.setAttribute("HeadSize", "0");
        lineShape.setAttribute("TailSize", "0");
        lineShape.setAttribute("HeadFill", "false");
        lineShape.setAttribute("TailFill", "false");
        // Lists the four corners clockwise from the origin, in hundredths: (0, 0), (width, 0),
        // (width, height), (0, height). The clip is 0 on all sides.
        Element imageRect = new Element("IMAGERECT");
        imageRect.setAttribute("X0", "0");
        imageRect.setAttribute("Y0", "0");
        imageRect.setAttribute("X1", Integer.toString(this.getWidth() * 100));
        imageRect.setAttribute("Y1", "0");
        imageRect.setAttribute("X2", Integer.toString(this.getWidth() * 100));
        imageRect.setAttribute("Y2", Integer.toString(this.getHeight() * 100));
        imageRect.setAttribute("X3", "0");
        imageRect.setAttribute("Y3", Integer.toString(this.getHeight() * 100));
        Element imageClip = new Element("IMAGECLIP");
        imageClip.setAttribute("Left", "0");
        imageClip.setAttribute("Right", "0");
        imageClip.setAttribute("Top", "0");
        imageClip.setAttribute("Bottom", "0");
        Element image = new Element("IMAGE");
        image.setAttribute("Bright", "0");
        image.setAttribute("Contrast", "0");
        image.setAttribute("Effect", "0");
        // The same id as the BINITEM and BINDATA entries written for this picture.
        image.setAttribute("BinItem", Integer.toString(this.binItemId));
        // Children are added in a fixed order: component, shape component, line shape, rectangle,
        // clip, image.
        picture.addContent(component);
        picture.addContent(shapeComponent);
        picture.addContent(lineShape);
        picture.addContent(imageRect);
        picture.addContent(imageClip);
        picture.addContent(image);
        parent.addContent(picture);
    }
    
    @Override
    public final Object clone() {
        PictureItem clone = null;

        try {
            clone = (PictureItem) super.clone();
            clone.imageBytes = (byte[]) this.imageBytes.clone();
        } catch (Exception e){};

        return clone;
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

    public final void setDocVersion(String docVersion) {
        this.docVersion = docVersion;
    }
}
