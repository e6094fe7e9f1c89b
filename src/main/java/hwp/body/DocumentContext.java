package hwp.body;

import org.jdom.Element;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;

/**
 * The document-wide parts of an HWPML file: the HEAD mapping tables of fonts, border fills,
 * character shapes and paragraph shapes that the body refers to by id, and the export options.
 * Sizes are in points; HWPML takes hundredths of a point.
 */
public class DocumentContext implements Writable {
    private static final String[] LANGS = { "Hangul", "Latin", "Hanja", "Japanese", "Other", "Symbol", "User" };
    private static final String[] WIDTHS = { "0.1mm", "0.12mm", "0.15mm", "0.2mm", "0.25mm", "0.3mm", "0.4mm",
            "0.5mm", "0.6mm", "0.7mm", "1.0mm", "1.5mm", "2.0mm", "3.0mm", "4.0mm", "5.0mm" };
    /**
     * Index 0 and 1 are both Left, so paragraph shape ids match paraShapeId, which never returns
     * 1.
     */
    private static final String[] ALIGNS = { "Left", "Left", "Center", "Right", "Justify" };

    private String docVersion;
    private boolean tableProtect;
    private ArrayList fonts = new ArrayList();
    private ArrayList borderKeys = new ArrayList();
    private ArrayList borderFills = new ArrayList();
    private ArrayList charKeys = new ArrayList();
    private ArrayList charShapes = new ArrayList();
    /** The font, alignment, wrapping and border colour of the text being drawn, set before each item. */
    String fontFace = "굴림";
    short alignment = 0;
    boolean wordWrap = true;
    private Color borderColor = Color.black;

    public DocumentContext(String docVersion) {
        this.docVersion = docVersion;
        // Border fill 1 is no border and no fill; character shape 0 is the body's 10 point text.
        this.addBorder(0, 0, 0, 0, 0, false);
        this.addCharShapeFallback(0, 0, 0, Font.PLAIN, 0, 0, 0, 0, 0, 0, 10, 0, 0, Color.black, null, null, null,
                null, null, null, false);
    }

    public final String getDocVersion() {
        return this.docVersion;
    }

    public final void setTableProtect(boolean tableProtect) {
        this.tableProtect = tableProtect;
    }

    final boolean isTableProtect() {
        return this.tableProtect;
    }

    /**
     * The font, the alignment (horizontal + 4 x vertical), whether the lines wrap (else they are
     * squeezed into the width) and the border colour that the next text cell takes.
     */
    public final void setTextFormat(String fontFace, int alignment, boolean wordWrap, Color borderColor) {
        this.wordWrap = wordWrap;
        this.borderColor = borderColor;
        // A null or empty font keeps the previous one; the other settings are always replaced.
        if (fontFace != null && fontFace.length() > 0) {
            this.fontFace = fontFace;
        }
        // For example, horizontal 2 (right) with vertical 1 gives 6.
        this.alignment = (short) alignment;
    }

    private String code(String[][] table, int row) {
        // Version "2002" reads column 0 of the table, every other version column 1.
        return table[row][this.docVersion.equals("2002") ? 0 : 1];
    }

    /**
     * Registers a border fill: four sides of the line style and width in points (0 = none) in the
     * current border colour and, when filled, the fill colour (HWPML colour value). The cell's
     * padding is written by the cell.
     * Equal border fills share one id; ids start at 1.
     */
    public final int addBorder(int width, int style, int fillColor, int paddingLeft, int paddingTop, boolean filled) {
        // The key takes the border colour at call time. The fill colour counts only when filled,
        // and the padding never counts, so these alone don't make a new id.
        String key = width + "/" + style + "/" + ColorUtil.toInt(this.borderColor) + "/" + (filled ? fillColor : -1);
        int index = this.borderKeys.indexOf(key);

        if (index != -1) {
            // Ids are 1-based: list index 0 is id 1.
            return index + 1;
        }
        Element borderFill = new Element("BORDERFILL");
        // The id is the size before adding, which equals the size returned after adding.
        borderFill.setAttribute("Id", Integer.toString(this.borderKeys.size() + 1));
        borderFill.setAttribute("ThreeD", "false");
        borderFill.setAttribute("Shadow", "false");
        borderFill.setAttribute("Slash", "0");
        borderFill.setAttribute("BackSlash", "0");
        String[] sides = { "LEFTBORDER", "RIGHTBORDER", "TOPBORDER", "BOTTOMBORDER" };

        for (int i = 0; i < sides.length; i++) {
            Element side = new Element(sides[i]);
            // Width 0 or less uses row 0; otherwise row style + 1, capped at the last row.
            side.setAttribute("Type", code(inSum, width <= 0 ? 0 : Math.min(style + 1, inSum.length - 1)));
            side.setAttribute("Width", widthName(width));
            side.setAttribute("Color", Integer.toString(ColorUtil.toInt(this.borderColor)));
            borderFill.addContent(side);
        }
        if (filled) {
            borderFill.addContent(ShapeFactory.fillBrush(fillColor));
        }
        this.borderKeys.add(key);
        this.borderFills.add(borderFill);
        return this.borderKeys.size();
    }

    /** The smallest HWPML line width at least as thick as the given points (1 pt = 0.3528 mm). */
    private static String widthName(int points) {
        // For example, 1 pt is 0.3528 mm, giving "0.4mm"; 0 pt gives "0.1mm", and anything above 5
        // mm falls back to "5.0mm".
        double mm = points * 0.3528;

        for (int i = 0; i < WIDTHS.length; i++) {
            // Drops the two-character "mm" suffix to compare the number.
            if (Double.parseDouble(WIDTHS[i].substring(0, WIDTHS[i].length() - 2)) >= mm) {
                return WIDTHS[i];
            }
        }
        return WIDTHS[WIDTHS.length - 1];
    }

    private String charKey(double fontSize, int outlineStyle, Color textColor) {
        // The current font is part of the key, so equal sizes and colours in different fonts get
        // different shapes.
        return this.fontFace + "/" + fontSize + "/" + outlineStyle + "/" + ColorUtil.toInt(textColor);
    }

    /**
     * The id of the character shape already registered for the current font with this size,
     * style (outlineStyle, a java.awt.Font style) and text colour, or -1 when there is none.
     */
    public final int addCharShape(int id, int kind, int fillStyle, int outlineStyle, int lineWidth, int outlineKind,
            int shadowKind, double lineWidthValue, double width, double height, double fontSize, double rotation,
            double angle, Color textColor, Color borderColor1, Color borderColor2, Color borderColor3,
            Color fillColorA, Color fillColorB, Color backColor, boolean button) {
        // Only the current font, fontSize, outlineStyle and textColor form the key. The list index
        // is the shape id because ids start at 0.
        return this.charKeys.indexOf(charKey(fontSize, outlineStyle, textColor));
    }

    /** Registers a new character shape with the arguments of addCharShape and returns its id. */
    public final int addCharShapeFallback(int id, int kind, int fillStyle, int outlineStyle, int lineWidth,
            int outlineKind, int shadowKind, double lineWidthValue, double width, double height, double fontSize,
            double rotation, double angle, Color textColor, Color borderColor1, Color borderColor2,
            Color borderColor3, Color fillColorA, Color fillColorB, Color backColor, boolean button) {
        // Font ids are 0-based positions in fonts; a new face is added on first use.
        int fontId = this.fonts.indexOf(this.fontFace);

        if (fontId == -1) {
            this.fonts.add(this.fontFace);
            fontId = this.fonts.size() - 1;
        }
        // There is no duplicate check here: a key already present gets a second shape, and
        // addCharShape keeps finding the first.
        Element charShape = new Element("CHARSHAPE");
        charShape.setAttribute("Id", Integer.toString(this.charKeys.size()));
        // Hundredths of a point: 10 pt is written as 1000.
        charShape.setAttribute("Height", Integer.toString((int) Math.round(fontSize * 100)));
        charShape.setAttribute("TextColor", Integer.toString(ColorUtil.toInt(textColor)));
        charShape.setAttribute("ShadeColor", "4294967295");
        charShape.setAttribute("UseFontSpace", "false");
        charShape.setAttribute("UseKerning", "false");
        charShape.setAttribute("SymMark", "0");
        charShape.setAttribute("BorderFillId", "0");
        String[] parts = { "FONTID", "RATIO", "CHARSPACING", "RELSIZE", "CHAROFFSET" };
        String[] values = { Integer.toString(fontId), "100", "0", "100", "0" };

        for (int i = 0; i < parts.length; i++) {
            Element part = new Element(parts[i]);

            // Each of the seven language slots gets the same value, so one font id serves all
            // scripts.
            for (int j = 0; j < LANGS.length; j++) {
                part.setAttribute(LANGS[j], values[i]);
            }
            charShape.addContent(part);
        }
        if ((outlineStyle & Font.BOLD) != 0) {
            charShape.addContent(new Element("BOLD"));
        }
        if ((outlineStyle & Font.ITALIC) != 0) {
            charShape.addContent(new Element("ITALIC"));
        }
        this.charKeys.add(charKey(fontSize, outlineStyle, textColor));
        this.charShapes.add(charShape);
        return this.charKeys.size() - 1;
    }

    /** The paragraph shape of a horizontal alignment (0 left, 1 center, 2 right, 3 justify). */
    static int paraShapeId(int horizontal) {
        // 1 center maps to 2, 2 right to 3 and 3 justify to 4; 0 and anything outside 1..3 map to
        // left shape 0.
        return horizontal <= 0 || horizontal > 3 ? 0 : horizontal + 1;
    }

    /** Writes the font, border fill, character shape, paragraph shape and style lists. */
    public final void appendMappingTable(Element mappingTable) {
        Element faceNames = new Element("FACENAMELIST");

        for (int i = 0; i < LANGS.length; i++) {
            Element fontFaces = new Element("FONTFACE");
            fontFaces.setAttribute("Lang", LANGS[i]);
            // Every language lists the same fonts in the same order, matching the FONTID written
            // for all languages.
            fontFaces.setAttribute("Count", Integer.toString(this.fonts.size()));

            for (int j = 0; j < this.fonts.size(); j++) {
                Element font = new Element("FONT");
                font.setAttribute("Id", Integer.toString(j));
                font.setAttribute("Type", "ttf");
                font.setAttribute("Name", (String) this.fonts.get(j));
                fontFaces.addContent(font);
            }
            faceNames.addContent(fontFaces);
        }
        mappingTable.addContent(faceNames);
        mappingTable.addContent(list("BORDERFILLLIST", this.borderFills));
        mappingTable.addContent(list("CHARSHAPELIST", this.charShapes));
        ArrayList paraShapes = new ArrayList();

        // Shape ids are the ALIGNS indexes that paraShapeId returns.
        for (int i = 0; i < ALIGNS.length; i++) {
            Element paraShape = new Element("PARASHAPE");
            paraShape.setAttribute("Id", Integer.toString(i));
            paraShape.setAttribute("Align", ALIGNS[i]);
            paraShape.setAttribute("VerAlign", "Baseline");
            paraShape.setAttribute("HeadingType", "None");
            paraShape.setAttribute("Level", "0");
            paraShape.setAttribute("TabDef", "0");
            Element margin = new Element("PARAMARGIN");
            margin.setAttribute("Indent", "0");
            margin.setAttribute("Left", "0");
            margin.setAttribute("Right", "0");
            margin.setAttribute("Prev", "0");
            margin.setAttribute("Next", "0");
            margin.setAttribute("LineSpacingType", "Percent");
            margin.setAttribute("LineSpacing", "100");
            paraShape.addContent(margin);
            paraShapes.add(paraShape);
        }
        mappingTable.addContent(list("PARASHAPELIST", paraShapes));
        Element style = new Element("STYLE");
        style.setAttribute("Id", "0");
        style.setAttribute("Type", "Para");
        style.setAttribute("Name", "바탕글");
        style.setAttribute("EngName", "Normal");
        style.setAttribute("ParaShape", "0");
        style.setAttribute("CharShape", "0");
        style.setAttribute("NextStyle", "0");
        style.setAttribute("LangId", "1042");
        ArrayList styles = new ArrayList();
        styles.add(style);
        mappingTable.addContent(list("STYLELIST", styles));
    }

    private static Element list(String name, ArrayList items) {
        Element list = new Element(name);
        list.setAttribute("Count", Integer.toString(items.size()));

        for (int i = 0; i < items.size(); i++) {
            // Every item must be an Element, or the cast throws.
            list.addContent((Element) items.get(i));
        }
        return list;
    }
}
