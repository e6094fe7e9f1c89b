/*
 * Models a chart's category label as a set of resource ids (font, font colour, line, background)
 * plus visibility, transparency, a format string and an expression. fromStyle builds a label from
 * a chart3 style: it creates each resource in the ReportDocument and records the returned ids on a
 * ReportPage. fromXml rebuilds a label from a parent element, and toChartLabel resolves the ids
 * through the document back into a chart3.CategoryLabel. The same state is written three ways: as
 * a JDOM element, as text on a Writer, and as UTF-8 bytes on a stream.
 */
package chart2;

import org.jdom.Element;
import com.quadebex.common.util.StrUtil;
import chart3.ChartItem;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class CategoryLabel extends ChartComponent {
    private boolean visible;
    private String fontId;
    private String fontColorId;
    /**
     * Refers to a line resource; in toChartLabel the border colour comes from that line's own
     * colour id, not from a field of this label.
     */
    private String lineId;
    private String backgroundId;
    private boolean transparent = false;
    private String format;
    private String expression;

    CategoryLabel() {
        super("UbiCategoryLabel");
        // Labels start hidden until fromXml or fromStyle sets visibility, the only places in this
        // class that assign it.
        this.visible = false;
    }

    @Override
    final boolean canContain(ChartComponent component) {
        // A label is a leaf: it accepts no child components.
        return false;
    }

    @Override
    final void appendXml(Element parent) {
        // Produces the same structure as writeXml and writeToStream: the attributes, then one
        // Expression child whose text fromXml reads back.
        Element label = new Element("Categorylabel");
        parent.addContent(label);
        XmlAttrs.setAttr(label, "visible", this.visible);
        XmlAttrs.setAttr(label, "fontid", this.fontId);
        XmlAttrs.setAttr(label, "fontcolorid", this.fontColorId);
        XmlAttrs.setAttr(label, "lineid", this.lineId);
        XmlAttrs.setAttr(label, "backgroundid", this.backgroundId);
        XmlAttrs.setAttr(label, "transparent", this.transparent);
        XmlAttrs.setAttr(label, "format", this.format);
        Element expression = new Element("Expression");
        expression.setText(this.expression);
        label.addContent(expression);
    }

    @Override
    final void writeXml(Writer writer) throws IOException {
        // Only format and the expression go through StrUtil.escapeXml; ids and booleans are
        // concatenated as they are, so the booleans appear as true or false.
        writer.write("<Categorylabel ");
        writer.write("visible=\"" + this.visible + "\" ");
        writer.write("fontid=\"" + this.fontId + "\" ");
        writer.write("fontcolorid=\"" + this.fontColorId + "\" ");
        writer.write("lineid=\"" + this.lineId + "\" ");
        writer.write("backgroundid=\"" + this.backgroundId + "\" ");
        writer.write("transparent=\"" + this.transparent + "\" ");
        writer.write("format=\"" + StrUtil.escapeXml(this.format) + "\">");
        writer.write("<Expression>");
        writer.write(StrUtil.escapeXml(this.expression));
        writer.write("</Expression>");
        writer.write("</Categorylabel>");
    }

    @Override
    final long writeToStream(OutputStream stream) throws IOException {
        // Builds the whole element as one string and writes it in one call. The returned length is
        // the UTF-8 byte count, not the character count, so a character such as é adds 2.
        long length = 0L;
        String xml = "";
        xml = xml + "<Categorylabel ";
        xml = xml + "visible=\"" + this.visible + "\" ";
        xml = xml + "fontid=\"" + this.fontId + "\" ";
        xml = xml + "fontcolorid=\"" + this.fontColorId + "\" ";
        xml = xml + "lineid=\"" + this.lineId + "\" ";
        xml = xml + "backgroundid=\"" + this.backgroundId + "\" ";
        xml = xml + "transparent=\"" + this.transparent + "\" ";
        xml = xml + "format=\"" + StrUtil.escapeXml(this.format) + "\">";
        xml = xml + "<Expression>";
        xml = xml + StrUtil.escapeXml(this.expression);
        xml = xml + "</Expression>";
        xml = xml + "</Categorylabel>";
        byte[] bytes = xml.getBytes("UTF-8");
        stream.write(bytes);
        length += (long)bytes.length;
        return length;
    }

    // prefixes all referenced resource ids with the given index
    final void prefixIds(int prefix) {
        // Example: prefix 2 turns font id f7 into 2_f7; each further call adds another prefix,
        // giving 2_2_f7. Format and expression are left untouched.
        this.fontId = prefix + "_" + this.fontId;
        this.fontColorId = prefix + "_" + this.fontColorId;
        this.lineId = prefix + "_" + this.lineId;
        this.backgroundId = prefix + "_" + this.backgroundId;
    }

    static final CategoryLabel fromXml(Element element, ReportDocument document) {
        // element is the parent, not the Categorylabel element itself, mirroring appendXml, which
        // adds the label under its parent. An Expression child must exist, because getText is
        // called directly on the result of getChild.
        Element labelElement = element.getChild("Categorylabel");
        CategoryLabel label = new CategoryLabel();
        label.setDocument(document);
        label.visible = XmlAttrs.getBoolAttr(labelElement, "visible");
        label.fontId = XmlAttrs.getAttr(labelElement, "fontid");
        label.fontColorId = XmlAttrs.getAttr(labelElement, "fontcolorid");
        label.lineId = XmlAttrs.getAttr(labelElement, "lineid");
        label.backgroundId = XmlAttrs.getAttr(labelElement, "backgroundid");
        label.transparent = XmlAttrs.getBoolAttr(labelElement, "transparent");
        label.format = XmlAttrs.getAttr(labelElement, "format");
        label.expression = labelElement.getChild("Expression").getText();
        // The expression is rewritten by replaceArguments first and then by replaceMetaColumns;
        // every other field is stored as read.
        label.expression = ReportDocument.replaceArguments(label.expression);
        label.expression = ReportDocument.replaceMetaColumns(label.expression);
        return label;
    }

    /**
     * Creates the document resources for the style and registers each resulting id on the page.
     * The border colour is registered first because addLine needs its id.
     */
    static final CategoryLabel fromStyle(ReportDocument document, ReportPage page, chart3.CategoryLabel style) {
        CategoryLabel label = new CategoryLabel();
        label.setDocument(document);
        label.visible = style.isVisible();
        // Each add call returns the id of the resource it created. That id is kept on the label
        // and also recorded on the page, so the page lists every resource the label refers to.
        label.fontId = document.addFont(style.getFontName(), style.getFontSize(), style.getFontStyle());
        page.addFontId(label.fontId);
        label.fontColorId = document.addColor(style.getForeground());
        page.addColorId(label.fontColorId);
        String borderColorId = document.addColor(style.getBorderColor());
        page.addColorId(borderColorId);
        label.lineId = document.addLine(style.getLineWidth(), style.getPadding(), borderColorId);
        page.addLineId(label.lineId);
        // The style's outline colour becomes the background resource, isPlain becomes the
        // transparent flag, and the top and bottom texts become the format and the expression.
        label.backgroundId = document.addColor(style.getOutlineColor());
        page.addColorId(label.backgroundId);
        label.transparent = style.isPlain();
        label.format = style.getTopText();
        label.expression = style.getBottomText();
        return label;
    }

    final chart3.CategoryLabel toChartLabel(ChartItem item) {
        // Reverses fromStyle by looking each id up in the document. Every id must resolve, because
        // each lookup result is used directly.
        FontStyle font = this.getDocument().getFont(this.fontId);
        String fontName = font.getName();
        int fontSize = font.getSize();
        int fontStyle = font.getStyle();
        Color fontColor = this.getDocument().getColor(this.fontColorId).getColor();
        ChartStyle line = this.getDocument().getLine(this.lineId);
        int lineWidth = line.getWidth();
        Color lineColor = this.getDocument().getColor(line.getColorId()).getColor();
        int lineStyle = line.getStyle();
        Color background = this.getDocument().getColor(this.backgroundId).getColor();
        // The argument order is fixed by the chart3.CategoryLabel constructor, with font style
        // before font size; item is passed through unchanged.
        return new chart3.CategoryLabel(this.visible, fontName, fontStyle, fontSize, fontColor, lineStyle, lineColor, lineWidth, background, this.transparent, this.format, this.expression, item);
    }
}
