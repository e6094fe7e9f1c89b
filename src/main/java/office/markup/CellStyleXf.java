/*
 * Describes one cell style entry in a spreadsheet styles part: an xf element that points to a
 * border, fill, font and number format by index and adds alignment. toXml renders the entry, and
 * matches tests it against six candidate values.
 */
package office.markup;

public class CellStyleXf implements ColorPalette {
	private int borderId;
	private int fillId;
	private int fontId;
	private int numFmtId;
	private int horizontalAlign;
	private int verticalAlign;
	private int reserved;

	public CellStyleXf(int borderId, int fillId, int fontId, int numFmtId, int horizontalAlign, int verticalAlign) {
		this.borderId = borderId;
		this.fillId = fillId;
		this.fontId = fontId;
		this.numFmtId = numFmtId;
		this.horizontalAlign = horizontalAlign;
		this.verticalAlign = verticalAlign;
		this.reserved = 0;
	}

	public final String toXml() {
		String result = "";
		StringBuffer sb = new StringBuffer();

		sb.append( "<xf");
		sb.append( " borderId=\"" + borderId + "\"");
		sb.append( " fillId=\"" + fillId + "\"");
		sb.append( " fontId=\"" + fontId + "\"");
		sb.append( " numFmtId=\"" + numFmtId + "\"");
		// xfId is always 0, and each apply flag is written only for a nonzero index, so an index
		// of 0 adds no flag. Alignment is always flagged as applied.
		sb.append( " xfId=\"0\"");
		if (borderId != 0) sb.append(" applyBorder=\"1\"");
		if (fontId != 0) sb.append(" applyFont=\"1\"");
		if (numFmtId != 0) sb.append(" applyNumberFormat=\"1\"");
		if (fillId != 0) sb.append(" applyFill=\"1\"");
		sb.append( " applyAlignment=\"1\"");
		sb.append( ">");
		
		sb.append( "<alignment");
		// Vertical 1 with horizontal 0 takes the short branch. On the other branch, horizontal 0
		// is left out, and wrapText is always on.
		if (verticalAlign == 1 && horizontalAlign == 0) {
			sb.append( " vertical=\"center\" wrapText=\"1\"/>");
		} else {
			sb.append( " vertical=\"" + verticalAlignName() + "\"");
			if (horizontalAlign != 0) {
				sb.append( " horizontal=\"" + horizontalAlignName() + "\"");
			}
			sb.append( " wrapText=\"1\"/>");
		}
		sb.append( "</xf>\r\n");

		result += sb;
		return result;
	}

	/**
	 * Values outside 0 to 2 return an empty string, which is still written out as vertical="".
	 */
	private String verticalAlignName() {
		String result = "";
		
		switch (verticalAlign) {
			case 0: result = "top"; break;
			case 1: result = "center"; break;
			case 2: result = "bottom"; break;
		}
		return result;
	}

	/**
	 * Values other than 1 and 2 return an empty string. toXml never asks for 0, but other values
	 * are written as horizontal="".
	 */
	private String horizontalAlignName() {
		String result = "";
		
		switch (horizontalAlign) {
			case 1: result = "center"; break;
			case 2: result = "right"; break;
		}
		return result;
	}

	/**
	 * Compares all six constructor values and returns false at the first difference.
	 */
	public final boolean matches(int borderId, int fillId, int fontId, int numFmtId, int horizontalAlign, int verticalAlign) {
		if (this.borderId != borderId) return false;
		if (this.fillId != fillId) return false;
		if (this.fontId != fontId) return false;
		if (this.numFmtId != numFmtId) return false;
		if (this.horizontalAlign != horizontalAlign) return false;
		if (this.verticalAlign != verticalAlign) return false;
		return true;
	}

}
