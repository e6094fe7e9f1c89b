/*
 * Represents a report text item and moves it between memory and the report XML format. parse
 * builds an instance from an Item element. It reads the Text child for content and formatting, an
 * optional TextStyle list for per-character style runs resolved against the parent document's font
 * and colour, and an optional EForm child for form-field settings. appendXml, writeXml and
 * writeToStream write the same state back out: as a JDOM tree, as text to a Writer, or as UTF-8
 * bytes to a stream. The two text writers mostly omit attributes equal to the public DEFAULT_
 * constants, which parse uses as fallbacks. prefixIds rewrites font and border references when the
 * item is placed in another report.
 */
package chart2;

import org.jdom.Element;
import com.quadebex.common.util.StrUtil;

import sort.StyleRun;
import sort.StyleRuns;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;
import java.util.Vector;

/**
 * Text cell with alignment, margins, paragraph settings, optional style runs and optional
 * form-field data; it never contains child components.
 */
public class TextItem2 extends ReportItem2
{
	/**
	 * The DEFAULT_ values are public and not final. The writers' skip-if-default tests and parse's
	 * fallbacks both read them at call time, so changing one changes which attributes are written
	 * and what a missing attribute means on read.
	 */
	public static int DEFAULT_HALIGN = 0;

	public static int DEFAULT_VALIGN = 1;

	public static boolean DEFAULT_UNDERLINED = false;

	public static boolean DEFAULT_STRIKE = false;

	public static boolean DEFAULT_TEXT_DIRECTION = true; // 默认水平

	public static int DEFAULT_MARGIN_LEFT = 0;

	public static int DEFAULT_MARGIN_RIGHT = 0;

	public static int DEFAULT_MARGIN_TOP = 0;

	public static int DEFAULT_MARGIN_BOTTOM = 0;

	public static int DEFAULT_LINE_SPACE = 0;

	public static boolean DEFAULT_WORD_WRAP = false;

	public static int maxValue = 100;

	public static int DEFAULT_TEXT_DIRECTION2 = 0;
	
	public static int defaultSize = 0;

	public static boolean DEFAULT_CHECK_BOX = false;

	public static boolean DEFAULT_CHECK_FLAG = false;

	public static boolean DEFAULT_SUPER = false;
	
	public static boolean DEFAULT_HTML_CODE_PROC = false;
	
	public static String DEFAULT_VALUE_TYPE = "String";	
	
	public static boolean DEFAULT_SUB = false;
	
	public static int DEFAULT_LINE_HEIGHT = 0;

	private String content;

	private String fontId;

	private int halign;

	private int valign;

	private boolean underlined;

	private boolean strike;

	private boolean textDirection; // 是否纵向文字 true:水平 false:垂直

	/**
	 * Filled from the constructor argument width2, written as textdirection2, and omitted by the
	 * text writers when it equals DEFAULT_TEXT_DIRECTION2.
	 */
	private int textDirection2 = 0;

	private boolean wordWrap = false;

	private String border;

	private int marginLeft = 0;

	private int marginRight = 0;

	private int marginTop = 0;

	private int marginBottom = 0;

	private int lineSpace = 0;

	/**
	 * An empty string means no orgvalue attribute is written. The writers call equals on this and
	 * on format, so neither may be null when serialising.
	 */
	private String orgValue = "";

	private String valueType;

	private String format = "";

	/**
	 * Per-character style runs. When null or holding no runs, the content is written as the Text
	 * element's own text; otherwise it goes inside an ItemValue child followed by a TextStyle
	 * list.
	 */
	private StyleRuns style = null;
	
	private boolean htmlCodeProc = false;
	
	private boolean superscript = false;
	
	private boolean subscript = false;

	/**
	 * parse keeps this consistent with highlight: it is false exactly when a highlight colour was
	 * read. Every writer emits highlight only when this is false and highlight is non-null.
	 */
	private boolean noHighlight = true;
	
	private Color highlight = null;
	
	private int lineHeight = 0;

	// 电子表单属性，当未使用电子表单时均为空
	private String formName = ""; // 表单项名称

	/**
	 * These form-field values are written only as an EForm element, and only when formName is
	 * non-empty; -1 is the type left when no form info was set.
	 */
	private int formType = -1; // 表单类型

	private String formDescription = ""; // 字段说明

	private String guideString = ""; // 提示文本	

	private boolean readOnly = false; // 是否只读

	private boolean required = false; // 是否必填

	private String datasetId = ""; // 关联数据集

	private String codeColumn = ""; // 关联的代码列名

	private String dataColumn = ""; // 关联的文本列名

	private boolean checkBox = false; // 是否是checkBox类型

	private boolean checkFlag = false; // checkBox类型是否选中 true：选中，false，未选中

	// Paragraph settings read from the Text element (autoshrink, justify, texthidden, firstindent,
	// hangindent, tabwidth, shrinkratio); zero or false when absent.
	private int autoShrink = 0;

	private boolean justify = false;

	private boolean textHidden = false;

	private int firstIndent = 0;

	private int hangIndent = 0;

	private int tabWidth = 0;

	private int shrinkRatio = 0;

	// Constructors -----------------------------------------------------------
	public TextItem2()
	{
		// Leaves content, fontId, border and valueType null. parse or the setters must fill
		// content and valueType before writeXml or writeToStream, which call methods on both.
		super("UbiTextItem");
	}

	/**
	 * Passes the fixed element type "UbiTextItem" and the common positional properties to the base
	 * class, then stores the rest as given: isHtml goes into htmlCodeProc and width2 into
	 * textDirection2. Paragraph settings, check-box flags and form info keep their zero, false or
	 * empty values.
	 */
	public TextItem2(String id, String name, int x, int y, int width,
			int height, String groupId, String dataset, boolean isLock,
			boolean isPrint, boolean isVisible, String type, String text,
			String formula, String content, String orgValue, String valueType,
			String format, String fontId, int halign, int valign,
			boolean underlined, boolean strike,
			boolean textDirection,
			String border, int marginLeft, int marginRight, int marginTop,
			int marginBottom, int lineSpace, StyleRuns style, boolean isHtml,
			int width2, boolean isWordWrap, boolean noHighlight, Color highlight, 
			boolean superscript, boolean subscript, int lineHeight)
	{
		super("UbiTextItem", id, name, x, y, width, height, groupId, dataset, isLock, isPrint,
				isVisible, type, text, formula);

		this.content = content;
		this.orgValue = orgValue;
		this.valueType = valueType;
		this.format = format;
		this.fontId = fontId;
		this.halign = halign;
		this.valign = valign;
		this.underlined = underlined;
		this.strike = strike;
		this.textDirection = textDirection;
		this.border = border;
		this.marginLeft = marginLeft;
		this.marginRight = marginRight;
		this.marginTop = marginTop;
		this.marginBottom = marginBottom;
		this.lineSpace = lineSpace;
		this.style = style;
		this.htmlCodeProc = isHtml;
		this.textDirection2 = width2;
		this.wordWrap = isWordWrap;
		this.noHighlight = noHighlight;
		this.highlight = highlight;
		this.superscript = superscript;
		this.subscript = subscript;
		this.lineHeight = lineHeight;
	}

	@Override
	final boolean canContain(final ChartComponent elem)
	{
		// A text item is a leaf, so no component may be placed inside it.
		return false;
	}

	 @Override
	 final void appendXml(final Element root)
	 {
	 // The Item element is attached first so the base class can add its common attributes to it
	 // before the Text child is built.
	 final Element elem_item = new Element("Item");
	 root.addContent(elem_item);
	
	 super.appendXml(elem_item);
	
	 final Element elem_text = new Element("Text");
	 elem_item.addContent(elem_text);
	
	 // fontid, halign, valign, border and valuetype are always set here. The other Text attributes
	 // go through setAttrIfChanged together with their default value.
	 XmlAttrs.setAttr(elem_text, "fontid", fontId);
	 XmlAttrs.setAttr(elem_text, "halign", halign);
	 XmlAttrs.setAttr(elem_text, "valign", valign);
	 XmlAttrs.setAttrIfChanged(elem_text, "underlined", underlined,	DEFAULT_UNDERLINED);	 
	 XmlAttrs.setAttrIfChanged(elem_text, "strike", strike,	DEFAULT_STRIKE);	 
	 XmlAttrs.setAttrIfChanged(elem_text, "textdirection", textDirection, DEFAULT_TEXT_DIRECTION);	 
	 XmlAttrs.setAttrIfChanged(elem_text, "textdirection2", textDirection2, DEFAULT_TEXT_DIRECTION2);	 
	 XmlAttrs.setAttrIfChanged(elem_text, "autoshrink", autoShrink, 0);
	 XmlAttrs.setAttrIfChanged(elem_text, "justify", justify, false);
	 XmlAttrs.setAttrIfChanged(elem_text, "texthidden", textHidden, false);
	 XmlAttrs.setAttrIfChanged(elem_text, "firstindent", firstIndent, 0);
	 XmlAttrs.setAttrIfChanged(elem_text, "hangindent", hangIndent, 0);
	 XmlAttrs.setAttrIfChanged(elem_text, "tabwidth", tabWidth, 0);
	 XmlAttrs.setAttrIfChanged(elem_text, "shrinkratio", shrinkRatio, 0);
	 XmlAttrs.setAttrIfChanged(elem_text, "iswordwrap", wordWrap,	DEFAULT_WORD_WRAP);	 
	 XmlAttrs.setAttr(elem_text, "border", border);
	 XmlAttrs.setAttrIfChanged(elem_text, "marginleft", marginLeft, DEFAULT_MARGIN_LEFT);	 
	 XmlAttrs.setAttrIfChanged(elem_text, "marginright", marginRight, DEFAULT_MARGIN_RIGHT);	 
	 XmlAttrs.setAttrIfChanged(elem_text, "margintop", marginTop, DEFAULT_MARGIN_TOP);	 
	 XmlAttrs.setAttrIfChanged(elem_text, "marginbottom", marginBottom, DEFAULT_MARGIN_BOTTOM);	 
	 XmlAttrs.setAttrIfChanged(elem_text, "linespace", lineSpace, DEFAULT_LINE_SPACE);
	 XmlAttrs.setAttrIfChanged(elem_text, "htmlcodeproc", htmlCodeProc, DEFAULT_HTML_CODE_PROC);
	 
	 // Highlight is written only when the item is marked highlighted and a colour is present;
	 // parse re-derives noHighlight from whether this attribute exists.
	 if(!noHighlight && null!= highlight)
	 {
	  XmlAttrs.setAttr(elem_text, "highlight", highlight);
	 }
	 
	 if(superscript!=DEFAULT_SUPER)
	 {
	  XmlAttrs.setAttr(elem_text, "super", superscript);
	 }
	 if(subscript!=DEFAULT_SUB)
	 {
	  XmlAttrs.setAttr(elem_text, "sub", subscript);
	 }
	 if(lineHeight!=DEFAULT_LINE_HEIGHT)
	 {
	  XmlAttrs.setAttr(elem_text, "lineheight", lineHeight);
	 }

	 // Without runs the content becomes the element text. With runs it goes into ItemValue below,
	 // which is where parse looks whenever a TextStyle child exists.
	 if (style == null || style.runCount() < 1)
	 {
	 elem_text.setText(content);
	 }

	 XmlAttrs.setAttr(elem_text, "valuetype", valueType);
	 if (!format.equals(""))
	 {
	 XmlAttrs.setAttr(elem_text, "format", format);
	 }
	 if (!orgValue.equals(""))
	 {
	 XmlAttrs.setAttr(elem_text, "orgvalue", orgValue);
	 }
	
	 if (null != style && style.runCount() > 0)
	 {
	 final Element elem_item_value = new Element("ItemValue");
	 elem_item_value.addContent(content);
	 elem_text.addContent(elem_item_value);
	
	 final Vector runs = style.getRuns();
	 StyleRun run = null;
	 Element elem_style = null;
	
	 final Element elem_text_style = new Element("TextStyle");
	 // Each run becomes a Style element whose id is its position in the run list. Flags are
	 // written only where they differ from the StyleRuns base, so omitted ones read back as the
	 // item-level values in parse.
	 for (int index = 0; index < runs.size(); index++)
	 {
	 run = (StyleRun) runs.get(index);
	
	 elem_style = new Element("Style");
	
	 XmlAttrs.setAttr(elem_style, "id", index);
	 XmlAttrs.setAttr(elem_style, "startindex", run.start);
	 XmlAttrs.setAttr(elem_style, "endindex", run.end);
	
	 if (run.family != null)
	 {
	 XmlAttrs.setAttr(elem_style, "fontname", run.family);
	 }
	 if (run.hasFont())
	 {
	 XmlAttrs.setAttr(elem_style, "fontstyle", run.style);
	 }
	 if (run.hasFont())
	 {
	 XmlAttrs.setAttr(elem_style, "fontsize", run.size);
	 }
	 if (run.underline != style.underline)
	 {
	 XmlAttrs.setAttr(elem_style, "underlined", run.underline);
	 }
	 if (run.strike != style.strike)
	 {
	 XmlAttrs.setAttr(elem_style, "strike", run.strike);
	 }
	 if (null != run.foreground)
	 {
	 XmlAttrs.setAttr(elem_style, "fontcolor", run.foreground);
	 }
	 if(!run.transparent && null != run.background)
	 {
	  XmlAttrs.setAttr(elem_style, "highlight", run.background);
	 }
	 if(run.superscript != style.superscript)
	 {
	  XmlAttrs.setAttr(elem_style, "super", run.superscript);
	 }
	 if(run.subscript != style.subscript)
	 {
	  XmlAttrs.setAttr(elem_style, "sub", run.subscript);
	 }
	 if(run.lineHeight != style.lineHeight)
	 {
	  XmlAttrs.setAttr(elem_style, "lineheight", run.lineHeight);
	 }
	
	 elem_text_style.addContent(elem_style);
	 }
	 elem_text.addContent(elem_text_style);
	 }
	
	 // Form data is written only when a form name has been set.
	 if (!"".equals(formName))
	 {
	 Element elem_eform = new Element("EForm");
	 elem_item.addContent(elem_eform);
	
	 XmlAttrs.setAttr(elem_eform, "name", formName);
	 XmlAttrs.setAttr(elem_eform, "type", formType);
	 XmlAttrs.setAttr(elem_eform, "description", formDescription);
	 XmlAttrs.setAttr(elem_eform, "guidestring", guideString);
	 XmlAttrs.setAttr(elem_eform, "readonly", readOnly);
	 XmlAttrs.setAttr(elem_eform, "required", required);
	 XmlAttrs.setAttr(elem_eform, "datasetid", datasetId);
	 XmlAttrs.setAttr(elem_eform, "codecolumn", codeColumn);
	 XmlAttrs.setAttr(elem_eform, "datacolumn", dataColumn);
	 }
	 }

	@Override
	final void writeXml(final Writer writer, final boolean isChart)
			throws IOException
	{
		// isChart picks the wrapper tag, ChartItem or Item; the closing tag at the end is chosen
		// the same way, so the two must stay in step.
		if (isChart)
		{
			writer.write("<ChartItem ");
		}
		else
		{
			writer.write("<Item ");
		}

		super.writeAttributes(writer);
		writer.write(">\n");

		// Attributes are built by concatenation, each followed by a space, so any fragment spliced
		// in, including paragraphAttributes, must end in a space to keep the next attribute
		// separate.
		writer.write("<Text ");
		writer.write("fontid=\"" + fontId + "\" ");
		if (halign != DEFAULT_HALIGN)
		{
			writer.write("halign=\"" + halign + "\" ");
		}
		if (valign != DEFAULT_VALIGN)
		{
			writer.write("valign=\"" + valign + "\" ");
		}
		if (underlined != DEFAULT_UNDERLINED)
		{
			writer.write("underlined=\"" + (underlined ? "1" : "0") + "\" ");
		}
		if (strike != DEFAULT_STRIKE)
		{
			writer.write("strike=\"" + (strike ? "1" : "0") + "\" ");
		}
		if (textDirection != DEFAULT_TEXT_DIRECTION)
		{
			writer.write("textdirection=\"" + (textDirection ? "1" : "0") + "\" ");
		}
		if (textDirection2 != DEFAULT_TEXT_DIRECTION2)
		{
			writer.write("textdirection2=\"" + textDirection2 + "\" ");
		}
		writer.write(paragraphAttributes());
		if (wordWrap != DEFAULT_WORD_WRAP)
		{
			writer.write("iswordwrap=\"" + (wordWrap ? "1" : "0") + "\" ");
		}
		writer.write("border=\"" + border + "\" ");

		if (marginLeft != DEFAULT_MARGIN_LEFT)
		{
			writer.write("marginleft=\"" + marginLeft + "\" ");
		}
		if (marginRight != DEFAULT_MARGIN_RIGHT)
		{
			writer.write("marginright=\"" + marginRight + "\" ");
		}
		if (marginTop != DEFAULT_MARGIN_TOP)
		{
			writer.write("margintop=\"" + marginTop + "\" ");
		}
		if (marginBottom != DEFAULT_MARGIN_BOTTOM)
		{
			writer.write("marginbottom=\"" + marginBottom + "\" ");
		}
		if (lineSpace != DEFAULT_LINE_SPACE)
		{
			writer.write("linespace=\"" + lineSpace + "\" ");
		}
		
		
		// valuetype is skipped when it matches DEFAULT_VALUE_TYPE ignoring case. A value such as
		// "string" is therefore dropped, and parse restores it as DEFAULT_VALUE_TYPE, so its case
		// is not kept.
		if(!valueType.equalsIgnoreCase(DEFAULT_VALUE_TYPE))
		{
			writer.write("valuetype=\"" + valueType + "\" ");
		}
		if(htmlCodeProc!=DEFAULT_HTML_CODE_PROC)
		{
			writer.write("htmlcodeproc=\"" + (htmlCodeProc ? "1" : "0") + "\" ");
		}
		if(!noHighlight && null!= highlight)
		{
			// getRGB returns ARGB. For an opaque colour the hex string has eight digits, and
			// dropping the first two removes the alpha byte: opaque red 0xFFFF0000 gives
			// "ffff0000", then "ff0000".
			String hex = Integer.toHexString(highlight.getRGB()).substring(2);	
			writer.write("highlight=\"" + hex + "\" ");
		}
		if(superscript!=DEFAULT_SUPER)
		{
			writer.write("super=\"" + (superscript ? "1" : "0") + "\" ");
		}
		if(subscript!=DEFAULT_SUB)
		{
			writer.write("sub=\"" + (subscript ? "1" : "0") + "\" ");
		}
		if(lineHeight!=DEFAULT_LINE_HEIGHT)
		{
			writer.write("lineheight=\"" + lineHeight + "\" ");
		}
		
		
		
		// Content made only of whitespace is flagged isspc and written with a leading "s", so the
		// element text is not whitespace only. Three spaces become "s   ", and parse strips the
		// first character when isspc is set, giving back the three spaces.
		String text = content;
		if (content.length() > 0 && content.trim().equals(""))
		{
			writer.write("isspc=\"true\" ");
			text = "s" + content;
		}

		if (!format.equals(""))
		{
			writer.write("format=\"" + StrUtil.escapeXml(format) + "\" ");
		}
		if (!orgValue.equals(""))
		{
			writer.write("orgvalue=\"" + StrUtil.escapeXml(orgValue) + "\" ");
		}
		writer.write(">");
		if (style == null || style.runCount() < 1)
			writer.write(StrUtil.escapeXml(text));

		// With runs present the text moves into ItemValue, matching parse, which reads ItemValue
		// whenever TextStyle exists.
		if (null != style && style.runCount() > 0)
		{
			writer.write("\n<ItemValue>" + StrUtil.escapeXml(text) + "</"
					+ "ItemValue" + ">\n");

			final Vector vecResult = style.getRuns();
			StyleRun runItem = null;
			writer.write("<TextStyle>\n");
			for (int index = 0; index < vecResult.size(); index++)
			{
				runItem = (StyleRun) vecResult.get(index);
				writer.write("<Style ");

				writer.write("id=\"" + index + "\" ");
				writer.write("startindex=\"" + runItem.start + "\" ");
				writer.write("endindex=\"" + runItem.end + "\" ");

				if (runItem.family != null)
				{
					writer.write("fontname=\"" + runItem.family + "\" ");
				}
				if (runItem.hasFont())
				{
					writer.write("fontstyle=\"" + runItem.style + "\" ");
				}
				if (runItem.hasFont())
				{
					writer.write("fontsize=\"" + runItem.size + "\" ");
				}
				if (runItem.underline != style.underline)
				{
					writer.write("underlined=\"" + (runItem.underline ? "1" : "0") + "\" ");

				}
				if (runItem.strike != style.strike)
				{
					writer.write("strike=\"" + (runItem.strike ? "1" : "0") + "\" ");
				}
				if (null != runItem.foreground)
				{
					// Run colours use the same alpha-dropping hex form as the item highlight.
					String hex = Integer.toHexString(runItem.foreground.getRGB()).substring(2);	
					writer.write("fontcolor=\"" + hex +"\" ");		
				}
				
				if(!runItem.transparent && null != runItem.background)
				{
					
					String hex = Integer.toHexString(runItem.background.getRGB()).substring(2);						
					writer.write("highlight=\"" + hex + "\" ");
				}
				if(runItem.superscript != style.superscript)
				{
					writer.write("super=\"" + (runItem.superscript ? "1" : "0") + "\" ");
				}
				if(runItem.subscript != style.subscript)
				{
					writer.write("sub=\"" + (runItem.subscript ? "1" : "0") + "\" ");
				}
				// Run line height is written only when it differs from the StyleRuns base. parse()
				// otherwise falls back to the base value.
				if(runItem.lineHeight != style.lineHeight)
				{
					writer.write("lineheight=\"" + runItem.lineHeight + "\" ");
				}

				writer.write("/>\n");
			}
			writer.write("</TextStyle>\n");
		}
		writer.write("</Text>\n");

		// description and guidestring are escaped; name, ids and column names are written as they
		// are.
		if (!"".equals(formName))
		{
			writer.write("<EForm ");
			writer.write("name=\"" + formName + "\" ");
			writer.write("type=\"" + formType + "\" ");
			writer.write("description=\"" + StrUtil.escapeXml(formDescription) + "\" ");
			writer.write("guidestring=\"" + StrUtil.escapeXml(guideString) + "\" ");
			writer.write("readonly=\"" + (readOnly ? "1" : "0") + "\" ");
			writer.write("required=\"" + (required ? "1" : "0") + "\" ");
			writer.write("datasetid=\"" + datasetId + "\" ");
			writer.write("codecolumn=\"" + codeColumn + "\" ");
			writer.write("datacolumn=\"" + dataColumn + "\" ");
			writer.write(" />\n");
		}

		if (isChart)
		{
			writer.write("</ChartItem>\n");
		}
		else
		{
			writer.write("</Item>\n");
		}
	}

	 /**
	  * Writes the opening tag, then lets the base class write its attributes straight to out, then
	  * buffers everything else and writes it in one go. The returned count adds the UTF-8 byte
	  * lengths of both buffered parts to the count reported by writeAttributeBytes.
	  */
	 @Override
	 final long writeToStream(final OutputStream out, final boolean isChart)
	 throws IOException
	 {
	 StringBuffer sb = new StringBuffer();
	
	 int nWriteSize = 0;
	 int nHeaderSize = 0;
	
	 if (isChart)
	 {
	 sb.append("<ChartItem ");
	 }
	 else
	 {
	 sb.append("<Item ");
	 }
	 // The opening tag must reach the stream before writeAttributeBytes writes to out directly, so
	 // it is sent here rather than kept in sb.
	 byte[] bts = sb.toString().getBytes("UTF-8");
	 out.write(bts);
	 nWriteSize += nHeaderSize;
	 nWriteSize += bts.length;
	 sb = new StringBuffer();
	 ReportItem2 item = null;
	 nWriteSize += super.writeAttributeBytes(out);
	 sb.append(">\n");
	
	 sb.append("<Text ");
	 sb.append("fontid=\"" + fontId + "\" ");
	 if (halign != DEFAULT_HALIGN)
	 {
	 sb.append("halign=\"" + halign + "\" ");
	 }
	 if (valign != DEFAULT_VALIGN)
	 {
	 sb.append("valign=\"" + valign + "\" ");
	 }
	 if (underlined != DEFAULT_UNDERLINED)
	 {
	 sb.append("underlined=\"" + (underlined ? "1" : "0") + "\" ");
	 }
	 if (strike != DEFAULT_STRIKE)
	 {
	 sb.append("strike=\"" + (strike ? "1" : "0") + "\" ");
	 }
	 if (textDirection != DEFAULT_TEXT_DIRECTION)
	 {
	 sb.append("textdirection=\"" + (textDirection ? "1" : "0") + "\" ");
	 }
	
	 if (textDirection2 != DEFAULT_TEXT_DIRECTION2)
	 {
	 sb.append("textdirection2=\"" + textDirection2 + "\" ");
	 }
	 sb.append(paragraphAttributes());
	 if (wordWrap != DEFAULT_WORD_WRAP)
	 {
	 sb.append("iswordwrap=\"" + (wordWrap ? "1" : "0") + "\" ");
	 }
	 sb.append("border=\"" + border + "\" ");
	
	 if (marginLeft != DEFAULT_MARGIN_LEFT)
	 {
	 sb.append("marginleft=\"" + marginLeft + "\" ");
	 }
	 if (marginRight != DEFAULT_MARGIN_RIGHT)
	 {
	 sb.append("marginright=\"" + marginRight + "\" ");
	 }
	 if (marginTop != DEFAULT_MARGIN_TOP)
	 {
	 sb.append("margintop=\"" + marginTop + "\" ");
	 }
	 if (marginBottom != DEFAULT_MARGIN_BOTTOM)
	 {
	 sb.append("marginbottom=\"" + marginBottom + "\" ");
	 }
	 if (lineSpace != DEFAULT_LINE_SPACE)
	 {
	 sb.append("linespace=\"" + lineSpace + "\" ");
	 }
	
	 if(!valueType.equalsIgnoreCase(DEFAULT_VALUE_TYPE))
	 {
	 sb.append("valuetype=\"" + valueType + "\" ");
	 }
	 if(htmlCodeProc!=DEFAULT_HTML_CODE_PROC)
	 {
	 sb.append("htmlcodeproc=\"" + (htmlCodeProc ? "1" : "0") + "\" ");
	 }
	 if(!noHighlight && null!= highlight)
	 {
	 String hex = Integer.toHexString(highlight.getRGB()).substring(2);	
	 sb.append("highlight=\"" + hex + "\" ");
	 }
	 if(superscript!=DEFAULT_SUPER)
	 {
	 sb.append("super=\"" + (superscript ? "1" : "0") + "\" ");
	 }
	 if(subscript!=DEFAULT_SUB)
	 {
	 sb.append("sub=\"" + (subscript ? "1" : "0") + "\" ");
	 }
	 if(lineHeight!=DEFAULT_LINE_HEIGHT)
	 {
	 sb.append("lineheight=\"" + lineHeight + "\" ");
	 }
	
	 // Of the three writers, only this one emits ischeckbox and checkflag, each only when it
	 // differs from its default; parse reads both back.
	 if(checkBox != DEFAULT_CHECK_BOX)
	 {
	 sb.append("ischeckbox=\"" + (checkBox ? "1" : "0") + "\" ");    
	 }
	 if(checkFlag != DEFAULT_CHECK_FLAG)
	 {
	 sb.append("checkflag=\"" +  (checkFlag ? "1" : "0") + "\" ");  
	 }	
	
	
	 String text = content;
	 if (content.length() > 0 && content.trim().equals(""))
	 {
	 sb.append("isspc=\"true\" ");
	 text = "s" + content;
	 }
	
	 if (!format.equals(""))
	 {
	 sb.append("format=\"" + StrUtil.escapeXml(format) + "\" ");
	 }
	 if (!orgValue.equals(""))
	 {
	 sb.append("orgvalue=\"" + StrUtil.escapeXml(orgValue) + "\" ");
	 }
	 sb.append(">");
	 if (style == null || style.runCount() < 1)
	 sb.append(StrUtil.escapeXml(text));
	
	 if (null != style && style.runCount() > 0)
	 {
	 sb.append("\n<ItemValue>" + StrUtil.escapeXml(text) + "</"
	 + "ItemValue" + ">\n");
	
	 final Vector vecResult = style.getRuns();
	 StyleRun runItem = null;
	 sb.append("<TextStyle>\n");
	 for (int index = 0; index < vecResult.size(); index++)
	 {
	 runItem = (StyleRun) vecResult.get(index);
	 sb.append("<Style ");
	
	 sb.append("id=\"" + index + "\" ");
	 sb.append("startindex=\"" + runItem.start + "\" ");
	 sb.append("endindex=\"" + runItem.end + "\" ");
	
	 if (runItem.family != null)
	 {
	 sb.append("fontname=\"" + runItem.family + "\" ");
	 }
	 if (runItem.hasFont())
	 {
	 sb.append("fontstyle=\"" + runItem.style + "\" ");
	 }
	 if (runItem.hasFont())
	 {
	 sb.append("fontsize=\"" + runItem.size + "\" ");
	 }
	 if (runItem.underline != style.underline)
	 {
	 sb.append("underlined=\"" + (runItem.underline ? "1" : "0") + "\" ");
	
	 }
	 if (runItem.strike != style.strike)
	 {
	 sb.append("strike=\"" + (runItem.strike ? "1" : "0") + "\" ");
	 }
	 if (null != runItem.foreground)
	 {
	 String hex = Integer.toHexString(runItem.foreground.getRGB()).substring(2);	
	 sb.append("fontcolor=\"" + hex +"\" ");		
	 }
	
	 if(!runItem.transparent && null != runItem.background)
	 {
	
	 String hex = Integer.toHexString(runItem.background.getRGB())
	 .substring(2);					
	 sb.append("highlight=\"" + hex + "\" ");
	 }
	 if(runItem.superscript != style.superscript)
	 {
	 sb.append("super=\"" + (runItem.superscript ? "1" : "0") + "\" ");
	 }
	 if(runItem.subscript != style.subscript)
	 {
	 sb.append("sub=\"" + (runItem.subscript ? "1" : "0") + "\" ");
	 }
	 if(runItem.lineHeight != style.lineHeight)
	 {
	 sb.append("lineheight=\"" + runItem.lineHeight + "\" ");
	 }
	
	 sb.append("/>\n");
	 }
	 sb.append("</TextStyle>\n");
	 }
	 sb.append("</Text>\n");
	
	 if (!"".equals(formName))
	 {
	 sb.append(">\n<EForm ");
	 sb.append("name=\"" + formName + "\" ");
	 sb.append("type=\"" + formType + "\" ");
	 sb.append("description=\"" + StrUtil.escapeXml(formDescription) + "\" ");
	 sb.append("guidestring=\"" + StrUtil.escapeXml(guideString) + "\" ");
	 sb.append("readonly=\"" + (readOnly ? "1" : "0") + "\" ");
	 sb.append("required=\"" + (required ? "1" : "0") + "\" ");
	 sb.append("datasetid=\"" + datasetId + "\" ");
	 sb.append("codecolumn=\"" + codeColumn + "\" ");
	 sb.append("datacolumn=\"" + dataColumn + "\" ");
	 sb.append(" />\n");
	 }
	
	 if (isChart)
	 {
	 sb.append("</ChartItem>\n");
	 }
	 else
	 {
	 sb.append("</Item>\n");
	 }
	
	 // Everything after the base attributes, from the closing '>' of the start tag to the end tag,
	 // is encoded as UTF-8 and written here, and its byte length is added to the total.
	 bts = sb.toString().getBytes("UTF-8");
	 out.write(bts);
	
	 nWriteSize += bts.length;
	
	 return nWriteSize;
	 }

	/**
	 * Makes font and border ids distinct per report by prefixing the report id: newRptID 3 turns
	 * fontId "f1" into "3_f1". A second call stacks prefixes, giving "3_3_f1". The base class
	 * prefixes its own ids first.
	 */
	@Override
	final void prefixIds(final int newRptID)
	{
		super.prefixIds(newRptID);

		fontId = newRptID + "_" + fontId;
		border = newRptID + "_" + border;
	}

	/**
	 * Builds a TextItem2 from an Item element. The Item must have a Text child. When Style runs
	 * are present, parent must resolve the item's font and colour ids, because getters are called
	 * on both results.
	 */
	final static ReportItem2 parse(final Element elem_item,
			final ReportDocument parent)
	{
		final TextItem2 ti = new TextItem2();

		ReportItem2.readAttributes(ti, elem_item);

		final Element elem_text = elem_item.getChild("Text");

		// isspc is read before the content so the leading marker added by the writers can be
		// stripped.
		final boolean isSpc = XmlAttrs.getBoolAttr(elem_text, "isspc");
		
		// Where the content is stored depends on runs. With a TextStyle child it is in ItemValue,
		// or empty if ItemValue is missing; otherwise it is the Text element's own text.
		if (elem_text.getChild("TextStyle") != null )
			ti.content = (elem_text.getChild("ItemValue") == null) ? "" : elem_text.getChild("ItemValue")
			.getText();		
		else
			ti.content = elem_text.getText();

		if (isSpc)
			ti.content = ti.content.substring(1); 
		ti.orgValue = XmlAttrs.getAttr(elem_text, "orgvalue");
		ti.valueType = XmlAttrs.getAttr(elem_text, "valuetype", DEFAULT_VALUE_TYPE);
		ti.format = XmlAttrs.getAttr(elem_text, "format");
		ti.fontId = XmlAttrs.getAttr(elem_text, "fontid");
		ti.halign = XmlAttrs.getAttr(elem_text, "halign", DEFAULT_HALIGN);
		ti.valign = XmlAttrs.getAttr(elem_text, "valign", DEFAULT_VALIGN);
		ti.underlined = XmlAttrs.getAttr(elem_text, "underlined", DEFAULT_UNDERLINED);		
		ti.strike = XmlAttrs.getAttr(elem_text, "strike", DEFAULT_STRIKE);		
		ti.textDirection = XmlAttrs.getAttr(elem_text, "textdirection", DEFAULT_TEXT_DIRECTION);		
		
		ti.textDirection2 = XmlAttrs.getAttr(elem_text, "textdirection2", DEFAULT_TEXT_DIRECTION2);		
		ti.autoShrink = XmlAttrs.getAttr(elem_text, "autoshrink", 0);
		ti.justify = XmlAttrs.getAttr(elem_text, "justify", false);
		ti.textHidden = XmlAttrs.getAttr(elem_text, "texthidden", false);
		ti.firstIndent = XmlAttrs.getAttr(elem_text, "firstindent", 0);
		ti.hangIndent = XmlAttrs.getAttr(elem_text, "hangindent", 0);
		ti.tabWidth = XmlAttrs.getAttr(elem_text, "tabwidth", 0);
		ti.shrinkRatio = XmlAttrs.getAttr(elem_text, "shrinkratio", 0);
		ti.wordWrap = XmlAttrs.getAttr(elem_text, "iswordwrap", DEFAULT_WORD_WRAP);		
		ti.border = XmlAttrs.getAttr(elem_text, "border");

		ti.marginLeft = XmlAttrs.getAttr(elem_text, "marginleft", DEFAULT_MARGIN_LEFT);
		ti.marginRight = XmlAttrs.getAttr(elem_text, "marginright", DEFAULT_MARGIN_RIGHT);		
		ti.marginTop = XmlAttrs.getAttr(elem_text, "margintop", DEFAULT_MARGIN_TOP);		
		ti.marginBottom = XmlAttrs.getAttr(elem_text, "marginbottom", DEFAULT_MARGIN_BOTTOM);		
		ti.lineSpace = XmlAttrs.getAttr(elem_text, "linespace", DEFAULT_LINE_SPACE);
		ti.htmlCodeProc = XmlAttrs.getAttr(elem_text, "htmlcodeproc", DEFAULT_HTML_CODE_PROC);
		// noHighlight is derived rather than read: it is true exactly when no highlight attribute
		// was found.
		ti.highlight = XmlAttrs.getAttr(elem_text, "highlight", (Color)null);
		if(null != ti.highlight)
		{
		 ti.noHighlight = false;
		}
		else
		{
		 ti.noHighlight = true;
		}
		ti.superscript = XmlAttrs.getAttr(elem_text, "super", DEFAULT_SUPER);	
		ti.subscript = XmlAttrs.getAttr(elem_text, "sub", DEFAULT_SUB);
		ti.lineHeight = XmlAttrs.getAttr(elem_text, "lineheight", DEFAULT_LINE_HEIGHT);

		ti.checkBox = XmlAttrs.getAttr(elem_text, "ischeckbox", DEFAULT_CHECK_BOX);
		ti.checkFlag = XmlAttrs.getAttr(elem_text, "checkflag", DEFAULT_CHECK_FLAG);
		final Element elem_style = elem_text.getChild("TextStyle");
		if (null != elem_style)
		{
			final List listRun = elem_style.getChildren("Style");

			if (null != listRun && listRun.size() > 0)
			{
				// Base values for the run set come from the item. Font name, style and size come
				// from the parent's font definition for fontId, the colour from the parent's
				// colour for the item's colour id, and the rest from the item fields just parsed.
				final FontStyle rptFontDef = parent.getFont(ti.fontId);
				final ColorObject rptColorDef = parent.getColor(ti.getColorId());
				
				final StyleRuns run = new StyleRuns();
				StyleRun runItem = null;
				//item vars
				run.family = rptFontDef.getName();
				run.style = rptFontDef.getStyle();
				run.size = rptFontDef.getSize();
				run.underline = ti.underlined;
				run.strike = ti.strike;
				run.foreground = rptColorDef.getColor();
				
				run.transparent = ti.noHighlight;
				run.background = ti.highlight;
				run.superscript = ti.superscript;
				run.subscript = ti.subscript;
				run.lineHeight = ti.lineHeight;

				int subStartIndex = 0;
				int subEndIndex = 1;

				int startIndex = -1;
				int endIndex = -1;
				
				
				int contextLength = ti.content.length();
				//check  the max index range is not greater than the length of the context string
				boolean isBad = false;

				// Runs are read in document order, with -1 for missing indexes. A run starting at
				// or past the content end stops the loop and is not added. A run ending past it is
				// clipped to the last character, added, and then ends the loop. For content
				// "hello" (length 5), run 2..7 becomes 2..4 and is the last run kept; run 5..6 is
				// dropped.
				for (int index = 0; index < listRun.size(); index++)
				{
					final Element elem_style_item = (Element) listRun.get(index);

					startIndex = XmlAttrs.getAttr(elem_style_item, "startindex", -1);
					endIndex = XmlAttrs.getAttr(elem_style_item, "endindex", -1);
					
					if(startIndex >= contextLength)
					{
						break;
					}
					//endIndex should not be greater than contexgLength
					if(endIndex >= contextLength)
					{
						endIndex = Math.min(endIndex, contextLength-1);
						isBad=true;
						
					}
					
					// -1 and "" mark attributes absent from this Style element; the matching
					// fields of the new run are then left untouched.
					String fontname = XmlAttrs.getAttr(elem_style_item, "fontname", "");
					int fontStyle = XmlAttrs.getAttr(elem_style_item, "fontstyle", -1);
					int Size = XmlAttrs.getAttr(elem_style_item, "fontsize", -1);
					boolean underlined = XmlAttrs.getAttr(elem_style_item, "underlined", ti.underlined);		
					boolean strike = XmlAttrs.getAttr(elem_style_item, "strike", ti.strike);	
					Color color = XmlAttrs.getAttr(elem_style_item, "fontcolor", (Color)null);
					boolean noHighlight = true;
					Color highlight = XmlAttrs.getAttr(elem_style_item, "highlight", (Color)null);
					if(null != highlight)					
					{
						noHighlight = false;
					}
					else
					{
						noHighlight = true;
					}	
					boolean superscript = XmlAttrs.getAttr(elem_style_item, "super", ti.superscript);	
					boolean subscript = XmlAttrs.getAttr(elem_style_item, "sub", ti.subscript);	
					int lineHeight = XmlAttrs.getAttr(elem_style_item, "lineheight", ti.lineHeight);

					{
						runItem = run.newRun(startIndex, endIndex);
						
						if (!fontname.equals(""))
							runItem.family = fontname;
						if (fontStyle != -1)
							runItem.style = fontStyle;

						if (Size != -1)
							runItem.size = Size;
						// underline and strike are assigned only when they differ from the item's
						// values. Highlight, super, sub and lineHeight are always assigned, and
						// the last three default to the item values when absent.
						if( underlined != ti.underlined)
							runItem.underline = underlined;	
						if(strike != ti.strike)
							runItem.strike = strike;
						if(null != color)
							runItem.foreground = color;		
						runItem.transparent = noHighlight;
						runItem.background = highlight;	
						runItem.superscript = superscript;	
						runItem.subscript = subscript;
						runItem.lineHeight = lineHeight;
						run.add(runItem);
					}

					if(isBad)
					{
						break;
					}
				}

				// Style is set only when at least one Style element exists; otherwise it stays
				// null and the item is later written without runs.
				ti.setStyle(run);
			}
		}

		// The EForm child is optional. Without it the form fields keep their empty or -1 values,
		// and no EForm is written back.
		final Element elem_eform = elem_item.getChild("EForm");
		if (null != elem_eform)
		{
			ti.formName = XmlAttrs.getAttr(elem_eform, "name");
			ti.formType = XmlAttrs.getIntAttr(elem_eform, "type");
			ti.formDescription = XmlAttrs.getAttr(elem_eform, "description");
			ti.guideString = XmlAttrs.getAttr(elem_eform, "guidestring");
			ti.readOnly = XmlAttrs.getBoolAttr(elem_eform, "readonly");
			ti.required = XmlAttrs.getBoolAttr(elem_eform, "required");
			ti.datasetId = XmlAttrs.getAttr(elem_eform, "datasetid");
			ti.codeColumn = XmlAttrs.getAttr(elem_eform, "codecolumn");
			ti.dataColumn = XmlAttrs.getAttr(elem_eform, "datacolumn");
		}

		return ti;
	}

	/**
	 * The writers call length and trim on this value, so it must not be null once the item is
	 * serialised.
	 */
	final void setContent(final String text)
	{
		content = text; 
	}

	// Public methods ---------------------------------------------------------
	public final String getContent()
	{
		return content; 
	}

	public final String getOrgValue()
	{
		return orgValue;
	}

	public final String getFontId()
	{
		return fontId;
	}

	public final int getHalign()
	{
		return halign;
	}

	public final int getValign()
	{
		return valign;
	}

	public final boolean isUnderlined()
	{
		return underlined;
	}

	public final boolean isStrike()
	{
		return strike;
	}

	public final int getAutoShrink() {
		return autoShrink;
	}

	public final boolean isJustify() {
		return justify;
	}

	public final boolean isTextHidden() {
		return textHidden;
	}

	public final int getFirstIndent() {
		return firstIndent;
	}

	public final int getHangIndent() {
		return hangIndent;
	}

	public final int getTabWidth() {
		return tabWidth;
	}

	public final int getShrinkRatio() {
		return shrinkRatio;
	}

	/** The paragraph settings that differ from their defaults, as attribute text. */
	private String paragraphAttributes() {
		// Each fragment ends with a space so it can be spliced between other attributes.
		// autoShrink 2 with justify true gives autoshrink="2" justify="1" followed by a space;
		// all-default settings give an empty string.
		StringBuffer sb = new StringBuffer();
		if (autoShrink != 0) sb.append("autoshrink=\"" + autoShrink + "\" ");
		if (justify != false) sb.append("justify=\"" + (justify ? "1" : "0") + "\" ");
		if (textHidden != false) sb.append("texthidden=\"" + (textHidden ? "1" : "0") + "\" ");
		if (firstIndent != 0) sb.append("firstindent=\"" + firstIndent + "\" ");
		if (hangIndent != 0) sb.append("hangindent=\"" + hangIndent + "\" ");
		if (tabWidth != 0) sb.append("tabwidth=\"" + tabWidth + "\" ");
		if (shrinkRatio != 0) sb.append("shrinkratio=\"" + shrinkRatio + "\" ");
		return sb.toString();
	}

	@Override
	public final boolean isVoiceTarget() {
		return true;
	}

	/**
	 * Returns the same font id that prefixIds rewrites, so after a merge it carries the report
	 * prefix.
	 */
	@Override
	public final String getVoiceFontId() {
		return fontId;
	}

	public final int getTextDirection2() {
		return textDirection2;
	}

	public final boolean isWordWrap() {
		return wordWrap;
	}

	public final String getBorder()
	{
		return border;
	}

	public final int getMarginLeft()
	{
		return marginLeft;
	}

	public final int getMarginRight()
	{
		return marginRight;
	}

	public final int getMarginTop()
	{
		return marginTop;
	}

	public final int getMarginBottom()
	{
		return marginBottom;
	}

	public final int getLineSpace()
	{
		return lineSpace;
	}

	public final String getFormat()
	{
		return format;
	}

	public final String getValueType()
	{
		return valueType;
	}
	
	public final boolean isHtmlCodeProc() {
		return htmlCodeProc;
	}	

	/**
	 * Returns the live StyleRuns object held by the item, so changes made through it show up in
	 * the next write.
	 */
	public final StyleRuns getStyle()
	{
		return style;
	}

	/**
	 * A null or empty StyleRuns makes the writers put the content directly into the Text element
	 * instead of ItemValue.
	 */
	public final void setStyle(final StyleRuns run)
	{
		style = run;
	}

	/**
	 * A non-empty formName is what turns on EForm output; passing "" suppresses it while the other
	 * values are still stored.
	 */
	public final void setFormInfo(final String formName, final int formType,
			final String formDescription, final boolean readOnly,
			final boolean required, final String guideString,
			final String datasetId, final String codeColumn,
			final String dataColumn)
	{
		this.formName = formName;
		this.formType = formType;
		this.formDescription = formDescription;
		this.readOnly = readOnly;
		this.required = required;
		this.guideString = guideString;

		this.datasetId = datasetId;
		this.codeColumn = codeColumn;
		this.dataColumn = dataColumn;
	}
	
	// 是否为checkBox类型
	public final boolean isCheckBox() {
		return checkBox;
	}

	// 设置checkBox类型是否为true
	public final void setCheckBox(final boolean checkBox) {
		this.checkBox = checkBox;
	}
	
	// checkBox类型是否选中 true：选中，false，未选中
	public final boolean isCheckFlag() {
		return checkFlag;
	}

	// 设置checkBox类型是否选中 true：选中，false，未选中
	public final void setCheckFlag(final boolean checkFlag) {
		this.checkFlag = checkFlag;
	}
         public final boolean isSuper()
         {
          return superscript;
         }
         public final boolean isSub()
         {
          return subscript;
         }
         public final Color getHighlight()
         {
          return highlight;
         }
         /**
          * The constructor stores this as given, while parse sets it from whether a highlight
          * attribute was present.
          */
         public final boolean isNoHighlight()
         {
          return noHighlight;
         }
         public final int getLineHeight()
         {
          return lineHeight;
         }
}
