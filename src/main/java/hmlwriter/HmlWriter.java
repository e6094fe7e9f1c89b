package hmlwriter;

import hwp.HwpGraphics;
import hwp.body.BodyWriter;
import hwp.body.DocumentContext;
import hwp.body.ShapeComponentFactory;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import java.awt.Graphics2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a report as one HWPML 2.8 file (HWPML root with HEAD, BODY and TAIL): one page a
 * paragraph, each page's items drawn through the HwpGraphics of createGraphics between startPage
 * and the graphics' endPage. Sizes are in points. The file is written by close.
 */
public class HmlWriter {
    private String path;
    private DocumentContext context = new DocumentContext("2.8");
    private BodyWriter body = new BodyWriter(context);
    private boolean withImage = true;
    private int leftMargin;
    private int topMargin;

    /**
     * The left and top margins are what the page leaves beside the content:
     * pageWidth - rightMargin - contentWidth and pageHeight - bottomMargin - contentHeight.
     */
    public HmlWriter(String path, int pageWidth, int pageHeight, int bottomMargin, int rightMargin, int contentHeight,
            int contentWidth) {
        this.path = path;
        // Example: page 595 wide, right margin 30, content 535 gives a left margin of 30.
        this.leftMargin = pageWidth - rightMargin - contentWidth;
        this.topMargin = pageHeight - bottomMargin - contentHeight;
        this.body.setPageLayout(pageWidth, pageHeight, this.leftMargin, rightMargin, this.topMargin, bottomMargin, 0);
    }

    /** false leaves the images out of the file. */
    public final void setWithImage(boolean withImage) {
        this.withImage = withImage;
    }

    /** true marks the cells of the text tables protected (not editable). */
    public final void setTableProtect(boolean tableProtect) {
        this.context.setTableProtect(tableProtect);
    }

    /** How text flows around the drawn items, such as "InFrontOfText" (the viewer's hmlImagePosition). */
    public final void setOption(String textWrap) {
        // The field is static, so the setting applies to every writer in the process, not only
        // this one.
        ShapeComponentFactory.textWrap = textWrap;
    }

    /** The report draws from the margins' corner; the items are placed on the paper. */
    public final Graphics2D createGraphics() {
        Graphics2D g = new HwpGraphics(this.body, this.context, this.withImage);
        g.translate(this.leftMargin, this.topMargin);
        return g;
    }

    public final void startPage() {
        // Must be called before drawing each page's items, which are added to the newest
        // paragraph.
        this.body.newParagraph();
    }

    public final void close() throws IOException {
        Element root = new Element("HWPML");
        root.setAttribute("Version", "2.8");
        root.setAttribute("SubVersion", "8.0.0.0");
        root.setAttribute("Style2", "embed");
        // The body goes first: it collects the pictures that the head's list names.
        Element bodyElement = new Element("BODY");
        this.body.appendSection(bodyElement);
        Element head = new Element("HEAD");
        // One section, matching the single appendSection call.
        head.setAttribute("SecCnt", "1");
        Element setting = new Element("DOCSETTING");
        Element beginNumber = new Element("BEGINNUMBER");
        String[] numbers = { "Page", "Footnote", "Endnote", "Picture", "Table", "Equation" };

        // Page, footnote, endnote, picture, table and equation numbering all start at 1.
        for (int i = 0; i < numbers.length; i++) {
            beginNumber.setAttribute(numbers[i], "1");
        }
        setting.addContent(beginNumber);
        head.addContent(setting);
        Element mappingTable = new Element("MAPPINGTABLE");
        // The picture list goes into the mapping table before the context's own tables.
        this.body.appendBinDataList(mappingTable);
        this.context.appendMappingTable(mappingTable);
        head.addContent(mappingTable);
        root.addContent(head);
        root.addContent(bodyElement);
        // Adds the stored picture data to the root after BODY.
        this.body.appendBinDataStorage(root);
        // Nothing reaches the file before close. An existing file is overwritten.
        OutputStream out = new FileOutputStream(this.path);

        try {
            // No indent and no line breaks, encoded as UTF-8.
            new XMLOutputter("", false, "UTF-8").output(new Document(root), out);
        } finally {
            out.close();
        }
    }
}
