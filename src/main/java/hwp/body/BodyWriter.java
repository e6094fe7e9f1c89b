/*
 * Builds the body of a document as a JDOM element tree from paragraphs of shapes, images and
 * tables. Callers start a paragraph with newParagraph, add items to it with addShapeItem,
 * addImageItem or addTableItem, and set the page with setPageLayout. appendSection then writes one
 * P element per paragraph, with the page and column definitions inside the first one. While
 * writing the section it also collects copies of the picture items. appendBinDataList and
 * appendBinDataStorage read that list, so they must run after appendSection to emit anything.
 * Static item counters are reset whenever a writer is constructed.
 */
package hwp.body;

import org.jdom.Element;

import java.awt.Color;
import java.awt.Insets;
import java.util.ArrayList;

public class BodyWriter implements Writable {
    /**
     * Shared document settings: it supplies the version string that is compared with "2002", and
     * it registers the borders and char shapes used by table shapes.
     */
    DocumentContext context;
    /**
     * Paragraphs in the order they were added; appendSection writes them in this order and skips
     * null entries.
     */
    ArrayList paragraphs;
    /**
     * Paragraph that the add*Item methods append to. It is null until newParagraph is first
     * called, and until then those methods only print an error.
     */
    Paragraph currentParagraph;
    /**
     * Cloned picture items (type 11) gathered by appendSection. The list is empty until then, and
     * while it is empty both bin data methods write nothing.
     */
    ArrayList pictures;
    /**
     * Page size and margins in the caller's units; appendPageDef multiplies each by 100. They stay
     * 0 unless setPageLayout is called.
     */
    private int pageWidth;
    private int pageHeight;
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;
    /**
     * Zero means portrait; any other value is written as Landscape 1.
     */
    private int landscape;
    /**
     * Ids from the last table shape registered in addShapeItem: styleId comes from addCharShape or
     * its fallback, and borderId comes from addBorder.
     */
    private int styleId;
    private int borderId;
    
    public BodyWriter(DocumentContext context) {
        this.context = context;
        // Resets each item class's static counter so numbering starts again for this writer.
        // PictureItem.counter drives the bin item ids handed out by addImageItem, so the first
        // image of each writer gets id 1. The counters are static, so two writers in use at once
        // share them.
        BodyItem.counter = 0;
        hwp.body.TableItem.counter = 0;
        PictureItem.counter = 0;
        LineItem.counter = 0;
        RectangleItem.counter = 0;
        EllipseItem.counter = 0;
        this.paragraphs = new ArrayList();
        this.currentParagraph = null;
        this.pictures = new ArrayList();
    }
    
    /**
     * Appends the paragraph as is, with no null check; appendSection later skips a null entry.
     */
    public final void addItem(Paragraph paragraph) {
        this.paragraphs.add(paragraph);
    }
    
    /**
     * Writes a BINDATALIST with one BINITEM per collected picture. Each BINITEM's BinData id
     * matches the Id of the BINDATA that appendBinDataStorage writes for the same picture. With no
     * pictures nothing is added, not even an empty list. Example: two images give Count 2 and
     * BinData values 1 and 2.
     */
    public final void appendBinDataList(Element parent) {
        int count = pictures.size();

        if (count > 0) {
            Element binDataList = new Element("BINDATALIST");
            binDataList.setAttribute("Count", Integer.toString(count));

            for (int i = 0; i < count; i++) {
                BodyItem item = (BodyItem) pictures.get(i);
                Element binItem = new Element("BINITEM");
                binItem.setAttribute("Type", "Embeding");
                binItem.setAttribute("BinData", Integer.toString(((PictureItem) item).getBinItemId()));
                binItem.setAttribute("Format", ((PictureItem) item).getFormat());
                binDataList.addContent(binItem);
            }
            parent.addContent(binDataList);
        }
    }
    
    /**
     * Writes the picture data inside TAIL/BINDATASTORAGE, one BINDATA per collected picture, in
     * the same order as appendBinDataList. The Encoding attribute is left off for version 2002 and
     * set to Base64 for every other version. Size and content come straight from the picture. No
     * pictures means no TAIL element.
     */
    public final void appendBinDataStorage(Element parent) {
        int count = pictures.size();
        int dataCount = 0;
        Element storage = null;
        String version = context.getDocVersion();

        if (count > 0) {
            Element tail = new Element("TAIL");
            storage = new Element("BINDATASTORAGE");
            
            for (int i = 0; i < count; i++) {
                BodyItem item = (BodyItem) pictures.get(i);
                Element binData = new Element("BINDATA");

                if (!version.equals("2002")) {
                    binData.setAttribute("Encoding", "Base64");
                }
                binData.setAttribute("Size", Integer.toString(((PictureItem) item).getDataSize()));
                binData.setAttribute("Id", Integer.toString(((PictureItem) item).getBinItemId()));
                binData.addContent(((PictureItem) item).getData());
                storage.addContent(binData);
            }
            tail.addContent(storage);
            parent.addContent(tail);
        }
    }
    
    /**
     * Builds SECDEF/PAGEDEF/PAGEMARGIN from the fields set by setPageLayout, scaling each length
     * by 100; the height also gets 600 added. Example: width 210, height 297 and left margin 20
     * give Width 21000, Height 30300 and Left 2000. Header, footer and gutter are fixed at 0, and
     * TabStop at 8000.
     */
    public final void appendPageDef(Element parent) {
        Element secDef = new Element("SECDEF");
        secDef.setAttribute("TabStop", "8000");
        Element pageDef = new Element("PAGEDEF");
        pageDef.setAttribute("Landscape", this.landscape == 0 ? "0" : "1");
        pageDef.setAttribute("Width", Integer.toString(this.pageWidth * 100));
        pageDef.setAttribute("Height", Integer.toString(this.pageHeight * 100 + 600));
        pageDef.setAttribute("GutterType", "0");
        Element pageMargin = new Element("PAGEMARGIN");
        pageMargin.setAttribute("Left", Integer.toString(this.marginLeft * 100));
        pageMargin.setAttribute("Right", Integer.toString(this.marginRight * 100));
        pageMargin.setAttribute("Top", Integer.toString(this.marginTop * 100));
        pageMargin.setAttribute("Bottom", Integer.toString(this.marginBottom * 100));
        pageMargin.setAttribute("Header", "0");
        pageMargin.setAttribute("Footer", "0");
        pageMargin.setAttribute("Gutter", "0");
        pageDef.addContent(pageMargin);
        secDef.addContent(pageDef);
        parent.addContent(secDef);
    }

    /**
     * Writes a single-column COLDEF. Type and Layout come from row 0 of typeCodes and layoutCodes,
     * using column 0 for version 2002 and column 1 for all others.
     */
    public final void appendColumnDef(Element parent) {
        String version = context.getDocVersion();
        Element colDef = new Element("COLDEF");

        if (version.equals("2002")) {
            colDef.setAttribute("Type", typeCodes[0][0]);
        } else {
            colDef.setAttribute("Type", typeCodes[0][1]);
        }
        colDef.setAttribute("Count", "1");

        if (version.equals("2002")) {
            colDef.setAttribute("Layout", layoutCodes[0][0]);
        } else {
            colDef.setAttribute("Layout", layoutCodes[0][1]);
        }
        colDef.setAttribute("SameSize", "true");
        colDef.setAttribute("SameGap", "0");
        parent.addContent(colDef);
    }

    /**
     * Writes one SECTION with Id 0 and one P per non-null paragraph. A null entry is skipped but
     * still uses up an index, so if entry 0 is null, no page or column definition is written and
     * the next paragraph still starts a new page. Each call appends every picture to the pictures
     * list again, so calling it twice doubles the bin data output.
     */
    public final void appendSection(Element parent) {
        Element section = new Element("SECTION");
        section.setAttribute("Id", "0");
        parent.addContent(section);
        Element pageBreak = null;
        Element text = null;
        int itemCount = this.paragraphs.size();
        String version = context.getDocVersion();

        for (int i = 0; i < itemCount; i++) {
            Paragraph paragraph = (Paragraph) this.paragraphs.get(i);

            if (paragraph != null) {
                Element p = new Element("P");

                // Every paragraph after index 0 starts on a new page: version 2002 uses a
                // PARABREAK child, and other versions use attributes on the P element.
                if (i > 0) {
                    if (!version.equals("2002")) {
                        p.setAttribute("ColumnBreak", "false");
                        p.setAttribute("PageBreak", "true");
                        p.setAttribute("ParaShape", "1");
                        p.setAttribute("Style", "0");
                    } else {
                        pageBreak = new Element("PARABREAK");
                        pageBreak.setAttribute("Page", "true");
                        p.addContent(pageBreak);
                    }
                }
                text = new Element("TEXT");
                text.setAttribute("CharShape", "0");

                // Page and column definitions go only into the first paragraph's TEXT, ahead of
                // anything else in it.
                if (i == 0) {
                    this.appendPageDef(text);
                    this.appendColumnDef(text);
                }
                p.addContent(text);
                section.addContent(p);
                ArrayList items = paragraph.getItems();
                int itemSize = items.size();

                for (int j = 0; j < itemSize; j++) {
                    BodyItem item = (BodyItem) items.get(j);

                    // Type 11 is the code PictureItem passes to its superclass, so only pictures
                    // are collected. Clones go into the list, not the items themselves.
                    if (item.getType() == 11) {
                        this.pictures.add((BodyItem) item.clone());
                    }
                }
                // The paragraph receives its TEXT element here; the empty CHAR element is appended
                // after that call.
                paragraph.setTextElement(text);
                Element charElement = new Element("CHAR");
                charElement.addContent("");
                text.addContent(charElement);
            }
        }
    }

    /**
     * Starts a new paragraph and makes it the target of later add*Item calls; the previous
     * paragraph stays in the list as it was.
     */
    public final void newParagraph() {
        this.currentParagraph = new Paragraph();
        this.addItem(this.currentParagraph);
    }

    /**
     * Adds one shape to the current paragraph, picking the item class by shapeType: 1 is a line, 2
     * an ellipse, 3 a rectangle and 0 a one-cell table. Each branch reads only some of the
     * parameters. Position and size are narrowed to short, so values outside -32768 to 32767 wrap.
     */
    public final void addShapeItem(int shapeType, int x, int y, int width, int height, String strokeColor, int fillStyle, int angleTwo,
            int angleOne, int lineWidth, int width2, int orientation, ShapeStyle style, int splitRatio, Color color,
            Color fillColor, boolean buttonStyle, int wrapDistance, int percent, int side, int pwidth, int penStyle,
            Insets insets, int metaWidth, int metaHeight, int augmentX, boolean augmentY, String format) {
        BodyItem item = null;

        // Without a current paragraph, the shape is dropped after the error is printed.
        if (this.currentParagraph == null) {
            System.out.println("ERROR OUTOFBOUND [HwpBody.AddItem]");
        } else {
            if (shapeType == 1) {
                // A line's width is 5 * augmentX / 2.8346, so augmentX 2 gives about 3.53. Its
                // style index is metaHeight + 1, its direction is wrapDistance and its thickness
                // is splitRatio.
                item = new LineItem();
                item.setX((short) x);
                item.setY((short) y);
                // A zero width or height becomes 1 for lines. LineItem.appendTo writes any size of
                // 1 or less as an end coordinate of 0, so a zero-width line comes out vertical.
                item.setWidth((short) (width == 0 ? 1 : width));
                item.setHeight((short) (height == 0 ? 1 : height));
                ((LineItem) item).setStyleIndex(metaHeight + 1);
                ((LineItem) item).setLineWidth(5 * augmentX / 2.8346);
                ((LineItem) item).setLineColor(fillColor);
                ((LineItem) item).setThickness(splitRatio);
                ((LineItem) item).setDirection(wrapDistance);
                ((LineItem) item).setFormat(format);
            } else if (shapeType == 2) {
                // The ellipse takes its line style and width from the ShapeStyle, so style must
                // not be null here. fillColor becomes the line colour and color becomes the fill.
                item = new EllipseItem();
                item.setX((short) x);
                item.setY((short) y);
                item.setWidth((short) width);
                item.setHeight((short) height);
                ((EllipseItem) item).setLineStyle(style.getLineStyleCode());
                ((EllipseItem) item).setLineWidth(style.getLineWidthValue());
                ((EllipseItem) item).setLineColor(fillColor);
                ((EllipseItem) item).setFillColor(color);
                ((EllipseItem) item).setFormat(format);
            } else if (shapeType == 3) {
                // A rectangle uses the same 5 * augmentX / 2.8346 line width and metaHeight + 1
                // style index as a line.
                item = new RectangleItem();
                item.setX((short) x);
                item.setY((short) y);
                item.setWidth((short) width);
                item.setHeight((short) height);
                ((RectangleItem) item).setStyleIndex(metaHeight + 1);
                ((RectangleItem) item).setLineWidth(5 * augmentX / 2.8346);
                ((RectangleItem) item).setLineColor(fillColor);
                ((RectangleItem) item).setFillColor(color);
                int ratio = 0;
                // A width of 0 leaves the ratio at 0, and the result is clamped to the range 0
                // to 50.
                ratio = width == 0 ? 0 : metaWidth * 100 / width;

                // Example: metaWidth 30 and width 100 give 30; metaWidth 80 gives 80, which is cut
                // to 50; metaWidth 1 and width 3 give 33 by integer division.
                if (ratio > 50) {
                    ratio = 50;
                }
                if (ratio < 0) {
                    ratio = 0;
                }
                ((RectangleItem) item).setPercent(ratio);
                ((RectangleItem) item).setFormat(format);
            } else if (shapeType == 0) {
                // A table shape is a TableItem holding one cell at row 0, column 0, the same size
                // as the shape. It gets the same wrap and anchor settings as the items from
                // addImageItem and addTableItem.
                item = new TableItem(context);
                item.setWrapType((byte) 2);
                item.setAnchorType((byte) 1);
                item.setX((short) x);
                item.setY((short) y);
                item.setWidth((short) width);
                item.setHeight((short) height);
                // Registers the border with the shared context. insets must not be null, because
                // its left and top are read here.
                borderId = context.addBorder(pwidth, penStyle, fillStyle, insets.left, insets.top, augmentY);
                // When the outline kind is above 0, the char shape uses angleTwo and fill colour B
                // from the style instead of angleOne and the back colour.
                double DIAGNOSE = style.getAngleOne();

                if (style.getOutlineKind() > 0) {
                    DIAGNOSE = style.getAngleTwo();
                }

                Color rightSite = style.getBackColor();

                if (style.getOutlineKind() > 0) {
                    rightSite = style.getFillColorB();
                }
                styleId = context.addCharShape(0, style.getKind(), style.getFillStyle(), style.getOutlineStyle(), style.getLineWidth(), style.getOutlineKind(), style.getShadowKind(),
                                               style.getLineWidthValue(), style.getWidth(), style.getHeight(), style.getFontSize(), style.getRotation(), DIAGNOSE, fillColor,
                                               style.getBorderColor1(), style.getBorderColor2(), style.getBorderColor3(), style.getFillColorA(), rightSite, color, buttonStyle);

                // A result of -1 from addCharShape means no id was given, so the same values are
                // registered again through addCharShapeFallback.
                if (styleId == -1) {
                    styleId = context.addCharShapeFallback(0, style.getKind(), style.getFillStyle(), style.getOutlineStyle(), style.getLineWidth(), style.getOutlineKind(), style.getShadowKind(), 
                                                           style.getLineWidthValue(), style.getWidth(), style.getHeight(), style.getFontSize(), style.getRotation(), DIAGNOSE, fillColor,
                                                           style.getBorderColor1(), style.getBorderColor2(), style.getBorderColor3(), style.getFillColorA(), rightSite, color, buttonStyle);
                }
                TableCell tableCell = new TableCell(context);
                tableCell.setColumn(0);
                tableCell.setRow(0);
                tableCell.setWidth((short) width);
                tableCell.setHeight((short) height);

                if (shapeType == 3) {
                    tableCell.setText("");
                } else {
                    tableCell.setText(strokeColor);
                }
                // The cell carries the ids just registered plus raw indexes: splitRatio is used as
                // the border colour index and side as the back colour index.
                tableCell.setStyleId(styleId);
                tableCell.setBorderId(borderId);
                tableCell.setBorderColorIndex(splitRatio);
                tableCell.setBorderWidth(pwidth);
                tableCell.setBorderStyle(penStyle);
                tableCell.setBackColorIndex(side);
                tableCell.setPadding(insets);
                ((TableItem) item).addCell(tableCell);
            }
            // Shapes go into the current paragraph in call order.
            this.currentParagraph.add(item);
        }
    }
    
    /**
     * Adds a picture to the current paragraph and gives it the next bin item id from the static
     * PictureItem.counter. That id links the picture to its BINITEM and BINDATA entries written
     * later; after a new writer, the first and second images get ids 1 and 2. If there is no
     * current paragraph, only an error is printed.
     */
    public final void addImageItem(int x, int y, int width, int height, String format, String data, int dataSize, ShapeStyle style, String docVersion) {
        PictureItem picture = null;

        if (this.currentParagraph == null) {
            System.out.println("ERROR OUTOFBOUND [HwpBody.AddImage]");
        } else {
            picture = new PictureItem();
            picture.setWrapType((byte) 2);
            picture.setAnchorType((byte) 1);
            picture.setX((short) x);
            picture.setY((short) y);
            picture.setWidth((short) width);
            picture.setHeight((short) height);
            picture.setData(data);
            picture.setDataSize(dataSize);
            picture.setLineColor(style.getLineColor());
            picture.setLineWidth(style.getLineWidthValue());
            picture.setStyleIndex(0);
            picture.setFormat(format);
            picture.setDocVersion(docVersion);
            picture.setBinItemId((short) ++PictureItem.counter);
            // The index is one past the paragraph's item count at the moment of adding.
            picture.setIndex((short) (this.currentParagraph.getCount() + 1));
            this.currentParagraph.add(picture);
        }
    }
    
    /**
     * Converts a Table into a TableItem with one TableCell per CellData, in the order of
     * table.getCells(), and adds it to the current paragraph. An empty cell list gives a table
     * with no cells.
     */
    public final void addTableItem(Table table) {
        if (this.currentParagraph == null) {
            System.out.println("ERROR OUTOFBOUND [HwpBody.AddTable]");
            return;
        }
        int x = table.getX();
        int y = table.getY();
        int width = table.getWidth();
        int height = table.getHeight();
        TableItem tableItem = new TableItem(context);
        tableItem.setWrapType((byte) 2);
        tableItem.setAnchorType((byte) 1);
        tableItem.setX((short) x);
        tableItem.setY((short) y);
        tableItem.setWidth((short) width);
        tableItem.setHeight((short) height);
        ArrayList cells = table.getCells();

        for (int i = 0; i < cells.size(); i++) {
            CellData cellData = (CellData) cells.get(i);
            TableCell cell = new TableCell(context);
            cell.setRow(cellData.getRow());
            cell.setColumn(cellData.getColumn());
            cell.setRight(cellData.getRight());
            cell.setTop(cellData.getTop());
            cell.setX(cellData.getX());
            cell.setY(cellData.getY());
            cell.setText(cellData.getText());
            cell.setTextRuns(cellData.getTextRuns());
            cell.setWidth((short) cellData.getFontSize());
            cell.setHeight((short) cellData.getFontColorIndex());
            cell.setAlignment((short) cellData.getAlignment());
            cell.setCellHeight(cellData.getHeight());
            cell.setStyleId(cellData.getStyleId());
            cell.setBorderId(cellData.getIndent());
            cell.setBorderColorIndex(cellData.getBorderColorIndex());
            cell.setBorderWidth(cellData.getBorderWidth());
            cell.setBorderStyle(cellData.getBorderStyle());
            cell.setBackColorIndex(cellData.getBackColorIndex());
            // Padding is rebuilt from the four CellData values, so all the initial 1s are
            // overwritten.
            Insets padding = new Insets(1, 1, 1, 1);
            padding.left = cellData.getPaddingLeft();
            padding.top = cellData.getPaddingTop();
            padding.right = cellData.getPaddingRight();
            padding.bottom = cellData.getPaddingBottom();
            cell.setPadding(padding);
            tableItem.addCell(cell);
            Paragraph paragraph = new Paragraph();
            paragraph.finish();
        }
        Paragraph paragraph = new Paragraph();
        paragraph.finish();
        this.currentParagraph.add(tableItem);
    }
    
    /**
     * Stores page size, margins and orientation for appendPageDef. Call it before appendSection,
     * which writes the page definition.
     */
    public final void setPageLayout(int pageWidth, int pageHeight, int marginLeft, int marginRight, int marginTop, int marginBottom, int landscape) {
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
        this.landscape = landscape;
    }
}
