/*
 * Models one Word table cell and writes it out as a WordprocessingML w:tc element. Setters fill in
 * the formatting state: width, font, alignment, borders, shading, merge and text direction.
 * addContent queues embedded objects. toXml writes tcPr first and then calls paragraphXml once per
 * text line, and only the first paragraph carries the queued contents. All four side borders and
 * both diagonal borders must be set before toXml, because it calls methods on each of them
 * directly.
 */
package docx.table;

import com.quadebex.common.util.DelimitedTokenEnumeration;
import com.quadebex.common.util.StrUtil;

import java.awt.Color;
import java.util.Vector;

public class TableCell {

	private int rowIndex;
	private int colIndex;
	private int width = 0;
	private int rowHeight = 0;
	private String text;
	
	/**
	 * This value is used twice: paragraphXml feeds it into the line spacing, and doubles it for
	 * the run's sz value. The default of 10 writes no sz element.
	 */
	private int lineSpacing = 10;
	private int marker = 0;
	private int fontStyle = 0;
	private String fontName = "";
	private Color textColor = Color.black;
	private boolean underline = false;
	private boolean strikethrough = false;
	/**
	 * A value above zero selects auto line spacing, computed from lineSpacing plus this factor.
	 * Zero or less selects exact spacing taken from lineSpacing alone.
	 */
	private int lineSpacingFactor = 200;
	private boolean wordWrap = false;
	private int verticalAlign = 0;
	private int horizontalAlign = 0;
	
	/**
	 * When true, no w:shd is written, so backgroundColor has no effect on the output.
	 */
	private boolean noShading = false;
	private Color backgroundColor = Color.white;
	
	private int topPadding = 0;
	private int bottomPadding = 0;
	private int leftMargin = 0;
	private int rightMargin = 0;
	
	private Border topBorder;
	private Border bottomBorder;
	private Border leftBorder;
	private Border rightBorder;
	private Border diagonalUpBorder;
	private Border diagonalDownBorder;
	
	private int gridSpan = 0;
	private int vMergeCount = 0;
	/**
	 * The value 5 marks a cell that continues a vertical merge. Any other value leaves the
	 * decision to vMergeCount.
	 */
	private int vMergeType = 0;
	private boolean rightToLeft = false;
	/**
	 * 1 (tbRlV), 2 (tbRl) and 4 (btLr) rotate the text and swap the roles of the two alignment
	 * fields. Any other value writes no textDirection and keeps the normal roles.
	 */
	private int textDirection = 0;
	/**
	 * Holds embedded objects for the first paragraph. Only Defaults and GroupDataSource entries
	 * produce output.
	 */
	private Vector<Object> contents;
	
	public TableCell() {
		rightToLeft = false;
		contents = new Vector<Object>();
	}
	
	/**
	 * Items are written in insertion order inside the first paragraph, after its pPr.
	 */
	public final void addContent(GroupDataSource content) {
		contents.add(content);
	}
	
	/**
	 * Property order follows what tcPr expects: width, gridSpan, vMerge, borders, shading, margins,
	 * textDirection, vAlign.
	 */
	public final String toXml() {
		String result = "";
		StringBuffer sb = new StringBuffer();
		
		// tcW always comes first, with the width passed through ListElement.toTwips and typed as
		// dxa.
		sb.append("<w:tc>" + "<w:tcPr>" + "<w:tcW w:w=\"" + ListElement.toTwips(width) + "\" w:type=\"dxa\"/>");
		
		String align = "";
		// A span of 0 or 1 means the cell covers a single grid column, so no gridSpan is written.
		if (gridSpan > 1) {
			sb.append( "<w:gridSpan w:val=\"" + gridSpan + "\"/>");
		}
		
		// Continuation takes precedence: type 5 writes a bare vMerge even when vMergeCount is
		// above 1. Any other type with a count of 1 or less writes no vMerge at all.
		if (vMergeType == 5) {
			sb.append( "<w:vMerge/>");
		} else if (vMergeCount > 1) {
			sb.append( "<w:vMerge w:val=\"restart\"/>");
		}

		// All four side borders are written unconditionally, so none may be null. A diagonal is
		// written only when its style is not -1.
		sb.append( "<w:tcBorders>");
		sb.append( "<w:top " + topBorder.attributesXml());
		sb.append( "<w:left " + leftBorder.attributesXml());
		sb.append( "<w:bottom " + bottomBorder.attributesXml());
		sb.append( "<w:right " + rightBorder.attributesXml());
		if (diagonalDownBorder.getStyle() != -1) {
			sb.append( "<w:tl2br " + diagonalDownBorder.attributesXml());
		}
		if (diagonalUpBorder.getStyle() != -1) {
			sb.append( "<w:tr2bl " + diagonalUpBorder.attributesXml());
		}
		sb.append( "</w:tcBorders>");
		
		if (!noShading) {
			sb.append( "<w:shd w:val=\"clear\" w:color=\"auto\" w:fill=\"" + ListElement.toHex(backgroundColor) + "\"/>");
		}
		
		// tcMar is opened only if at least one side margin is positive. hasMargin records that so
		// the closing tag is written only when the opening one was.
		boolean hasMargin = false;
		if (leftMargin > 0 || rightMargin > 0) {
			hasMargin = true;
			sb.append( "<w:tcMar>");
		}
		if (leftMargin > 0) {
			sb.append( "<w:left w:w=\"" + ListElement.toTwips(leftMargin) + "\" w:type=\"dxa\"/>");
		}
		if (rightMargin > 0) {
			sb.append( "<w:right w:w=\"" + ListElement.toTwips(rightMargin) + "\" w:type=\"dxa\"/>");
		}
		if (hasMargin) {
			sb.append( "</w:tcMar>");
		}
		// Values other than 1, 2 and 4 write no textDirection element.
		switch (textDirection) {
			case 1: sb.append("<w:textDirection w:val=\"tbRlV\"/>"); break;
			case 2: sb.append("<w:textDirection w:val=\"tbRl\"/>"); break;
			case 4: sb.append("<w:textDirection w:val=\"btLr\"/>"); break;
		}
		
		// In vertical text, the cell's vAlign comes from horizontalAlign. For directions 1 and 2,
		// 0 gives bottom, 1 gives center and 2 gives none. For direction 4, 2 gives bottom.
		// Otherwise verticalAlign maps 1 to center and 2 to bottom, and 0 writes nothing.
		if (textDirection == 1 || textDirection == 2) {
			switch (horizontalAlign) {
				case 1: align = "center"; break;
				case 2: align = ""; break;
				default: align = "bottom"; break;
			}
		} else if (textDirection == 4) {
			switch (horizontalAlign) {
				case 1: align = "center"; break;
				case 2: align = "bottom"; break;
				default: align = ""; break;
			}
		} else {
			switch (verticalAlign) {
				case 0: align = ""; break;
				case 1: align = "center"; break;
				case 2: align = "bottom"; break;
				default: align = ""; break;
			}
		}
		// An empty align means no vAlign element is written.
		if (!align.equals("")) {
			sb.append( "<w:vAlign w:val=\"" + align + "\"/>");
		}
		
		sb.append( "</w:tcPr>");

		// one paragraph per text line; embedded contents go into the first one
		DelimitedTokenEnumeration lines = new DelimitedTokenEnumeration(text, "\n");
		int lineCount = lines.countTokens();
		// When the enumeration yields no tokens, the whole text becomes one paragraph, so the tc
		// still contains the paragraph it needs.
		if (lineCount > 0) {
			for (int i = 0; i < lineCount; i++) {
				// Only i == 0 passes isFirst, so embedded contents appear once, ahead of the first
				// line's run.
				sb.append( paragraphXml(lines.nextElement().toString(), (i == 0)));
			}
		} else {
			sb.append( paragraphXml(text, true));
		}
		
		sb.append( "</w:tc>");
		
		result += sb;
		return result;
	}

	private String contentsXml() {
		String result = "";
		StringBuffer sb = new StringBuffer();
		
		// Defaults is checked before GroupDataSource, so an object that is both is written once as
		// Defaults. Either kind is asked for output with the argument 2007, and other types are
		// skipped.
		for (int i = 0; i < contents.size(); i++) {
			Object obj = contents.get(i);
			if (obj instanceof Defaults) {
				sb.append(((Defaults) obj).toXml(2007));
			} else if (obj instanceof GroupDataSource) {
				sb.append(((GroupDataSource) obj).toXml(2007));
			}
		}
				
		result += sb;
		return result;
	}
	
	private String paragraphXml(String text, boolean isFirst) {
		String result = "";
		StringBuffer sb = new StringBuffer();
		sb.append( "<w:p>");
		
		boolean pPr = false;
		String align = "";
		
		// Justification mirrors the vAlign mapping and comes from verticalAlign in vertical text.
		// For example, direction 1 with verticalAlign 0 gives left, and direction 4 with 0 gives
		// right. Value 3 writes no jc in every mode.
		if (textDirection == 1 || textDirection == 2) {
			switch (verticalAlign) {
				case 0: align = "left"; break;
				case 1: align = "center"; break;
				case 3: align = ""; break;
				default: align = "right"; break;
			}
		} else if (textDirection == 4) {
			switch (verticalAlign) {
				case 0: align = "right"; break;
				case 1: align = "center"; break;
				case 3: align = ""; break;
				default: align = "left"; break;
			}
		} else {
			switch (horizontalAlign) {
				case 0: align = "left"; break;
				case 1: align = "center"; break;
				case 2: align = "right"; break;
				case 3: align = ""; break;
				default: align = "left"; break;
			}
		}
		
		// pPr is always opened; its children follow the schema's order: wordWrap, spacing, jc.
		pPr = true;
		sb.append( "<w:pPr>");
		if (wordWrap) {
			sb.append( "<w:wordWrap/>");
		}
		
		// Auto rule example: the defaults 10 and 200 give (10 + 200) * -20 = -4200. One specific
		// font name takes 40 more off. A lineSpacing below 10 adds four times the factor, so 8 and
		// 200 give -4160 + 800 = -3360.
		if (lineSpacingFactor > 0) {
			int spacing = 0;
			spacing = (lineSpacing + lineSpacingFactor) * -20;
			if (fontName.equals("맑은 고딕")) {
				spacing -= 40;
			}
			if (lineSpacing < 10 && lineSpacingFactor > 0) {
				spacing += lineSpacingFactor * 4;
			}
			sb.append( "<w:spacing w:after=\"0\" w:line=\"" + spacing + "\" w:lineRule=\"auto\"/>");
		} else {
			// Exact rule: the line height is lineSpacing passed through ListElement.toTwips.
			sb.append( "<w:spacing w:after=\"0\" w:line=\"" + ListElement.toTwips(lineSpacing) + "\" w:lineRule=\"exact\"/>");
		}
		
		if (!align.equals("")) {
			sb.append( "<w:jc w:val=\"" + align + "\"/>");
		}
		
		if (pPr) {
			sb.append( "</w:pPr>");
		}
		
		// Contents sit between pPr and the text run, so they come before the first line's text.
		if (isFirst) {
			String contentXml = contentsXml();
			if (!contentXml.equals("")) {
				sb.append(contentXml);
			}
		}
		
		// rPr's children follow the schema's order.
		sb.append( "<w:r><w:rPr>");
		// The font name fills ascii, eastAsia and cs, while hAnsi is always Times New Roman.
		sb.append( "<w:rFonts w:ascii=\"" + fontName + "\" w:eastAsia=\"" + fontName + "\" w:hAnsi=\"Times New Roman\" w:cs=\"" + fontName + "\"/>");
		
		// 3 combines bold and italic. 0 and any other value leave the run regular.
		switch (fontStyle) {
			case 1: sb.append( "<w:b/><w:bCs/>"); break;
			case 2: sb.append( "<w:i/><w:iCs/>"); break;
			case 3: sb.append( "<w:b/><w:bCs/><w:i/><w:iCs/>"); break;
		}
		
		if (strikethrough) {
			sb.append( "<w:strike/>");
		}
		sb.append( "<w:color w:val=\"" + ListElement.toHex(textColor) + "\"/>");
		// Character spacing is always -3, whatever the font or size.
		sb.append( "<w:spacing w:val=\"-3\"/>");
		if (lineSpacing != 10) {
			// For example, lineSpacing 12 gives sz and szCs of 24.
			int size = lineSpacing * 2;
			sb.append( "<w:sz w:val=\"" + size + "\"/><w:szCs w:val=\"" + size + "\"/>");
		}
		if (underline) {
			sb.append( "<w:u w:val=\"single\"/>");
		}
		if (rightToLeft) {
			sb.append( "<w:rtl/>");
		}
		sb.append( "</w:rPr>");

		// preserve is used only when the text starts with a space and has at least two characters.
		// A lone space, or a line with no leading space, gets a plain w:t.
		if (text != null && text.length() > 1 && text.charAt(0) == ' ') {
			sb.append( "<w:t xml:space=\"preserve\">");
		} else {
			sb.append( "<w:t>");
		}
		// Escaping keeps markup characters in the cell text from breaking the surrounding XML.
		sb.append( StrUtil.escapeXml(text));
		sb.append( "</w:t></w:r></w:p>");
		
		result += sb;
		return result;
	}

	public final void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public final int getRowIndex() {
		return rowIndex;
	}
	
	public final void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}

	public final int getColIndex() {
		return colIndex;
	}
	
	public final void setWidth(int width) {
		this.width = width;
	}

	public final int getWidth() {
		return width;
	}
	
	public final void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public final int getRowHeight() {
		return rowHeight;
	}

	public final void setText(String s) {
		text = s;
	}
	
	public final void setRightToLeft(boolean rightToLeft) {
		this.rightToLeft = rightToLeft;
	}
	
	public final void setGridSpan(int i) {
		gridSpan = i;
	}
	
	public final int getGridSpan() {
		return gridSpan;
	}
	
	public final void setVMergeCount(int vMergeCount) {
		this.vMergeCount = vMergeCount;
	}
	
	public final int getVMergeCount() {
		return vMergeCount;
	}
	
	public final void setVMergeType(int i) {
		vMergeType = i;
	}
	
	public final void setVerticalAlign(int verticalAlign) {
		this.verticalAlign = verticalAlign;
	}
	
	public final int getVerticalAlign() {
		return verticalAlign;
	}
	
	public final void setHorizontalAlign(int horizontalAlign) {
		this.horizontalAlign = horizontalAlign;
	}
	
	public final int getHorizontalAlign() {
		return horizontalAlign;
	}

	public final void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}
	
	public final int getLineSpacing() {
		return lineSpacing;
	}

	public final void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}
	
	public final int getFontStyle() {
		return fontStyle;
	}
	
	public final void setFontName(String fontName) {
		this.fontName = fontName;
	}
	
	public final String getFontName() {
		return fontName;
	}
	
	public final void setTextColor(Color textColor) {
		this.textColor = textColor;
	}
	
	public final Color getTextColor() {
		return textColor;
	}

	public final void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public final void setStrikethrough(boolean strikethrough) {
		this.strikethrough = strikethrough;
	}

	public final void setLineSpacingFactor(int lineSpacingFactor) {
		this.lineSpacingFactor = lineSpacingFactor;
	}
	
	public final void setWordWrap(boolean wordWrap) {
		this.wordWrap = wordWrap;
	}
	
	public final void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	public final Color getBackgroundColor() {
		return backgroundColor;
	}
	
	public final void setNoShading(boolean noShading) {
		this.noShading = noShading;
	}
	
	public final boolean getNoShading() {
		return noShading;
	}

	public final void setTopPadding(int topPadding) {
		this.topPadding = topPadding;
	}
	
	public final void setBottomPadding(int bottomPadding) {
		this.bottomPadding = bottomPadding;
	}
	
	public final void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}
	
	public final void setRightMargin(int rightMargin) {
		this.rightMargin = rightMargin;
	}

	public final void setTopBorder(Border topBorder) {
		this.topBorder = topBorder;
	}
	
	public final Border getTopBorder() {
		return topBorder;
	}
	
	public final void setBottomBorder(Border bottomBorder) {
		this.bottomBorder = bottomBorder;
	}
	
	public final Border getBottomBorder() {
		return bottomBorder;
	}
	
	public final void setLeftBorder(Border leftBorder) {
		this.leftBorder = leftBorder;
	}
	
	public final Border getLeftBorder() {
		return leftBorder;
	}
	
	public final void setRightBorder(Border rightBorder) {
		this.rightBorder = rightBorder;
	}
	
	public final Border getRightBorder() {
		return rightBorder;
	}

	public final void setDiagonalUpBorder(Border diagonalUpBorder) {
		this.diagonalUpBorder = diagonalUpBorder;
	}
	
	public final Border getDiagonalUpBorder() {
		return diagonalUpBorder;
	}
	
	public final void setDiagonalDownBorder(Border diagonalDownBorder) {
		this.diagonalDownBorder = diagonalDownBorder;
	}
	
	public final Border getDiagonalDownBorder() {
		return diagonalDownBorder;
	}
	
	public final void setTextDirection(int textDirection) {
		this.textDirection = textDirection;
	}
	
	public final int getTextDirection() {
		return textDirection;
	}
	
}
