/*
 * Renders a rectangle, optionally with rounded corners, as an xdr:sp element in a spreadsheet
 * drawing. Position, size and line width arrive in points and are converted to EMU. The rounded
 * flag chooses both the shape name and the preset geometry, and dashStyle chooses the outline
 * pattern. Anchor cell and id come from ShapeAnchor.
 */
package office.markup;

public class GeometricShape extends ShapeAnchor implements ColorPalette {
	private int offsetX;
	private int offsetY;

	private int width;
	private int height;
	private String fillColor = "";
	private int lineWidth = 1;
	private int dashStyle = 1;
	private String lineColor = "000000";
	private boolean rounded = false;
	private int cornerRadius = 0;

	public GeometricShape(int id, int col, int row, int colOffset, int rowOffset, 
			int offsetX, int offsetY, int width, int height, String fillColor,
			int lineWidth, int dashStyle, String lineColor, boolean rounded, int cornerRadius){
		super(id, col, row, colOffset, rowOffset);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
		this.fillColor = fillColor;
		this.lineWidth = lineWidth;
		this.dashStyle = dashStyle;
		this.lineColor = lineColor;
		this.rounded = rounded;
		this.cornerRadius = cornerRadius;
	}

	public final String toXml() {
		String result = "";
		StringBuffer sb = new StringBuffer();

		int id = getId();
		// points to EMU (12700 EMU per point)
		int cx = width * 12700;
		// For example, height 40 gives cy 508000. The same 12700 factor applies to offsets.
		int cy = height * 12700;
		int x = offsetX * 12700;
		int y = offsetY * 12700;

		sb.append( "<xdr:sp macro=\"\" textlink=\"\">");
		// The name is built from the id and differs between rounded and square shapes. The cNvPr
		// id attribute is id + 1 in both cases.
		if (rounded) {
			sb.append( "<xdr:nvSpPr><xdr:cNvPr name=\"모서리가 둥근 직사각형 " + id + "\" id=\"" + (id + 1) + "\"/><xdr:cNvSpPr/></xdr:nvSpPr>\r\n");
		} else {
			sb.append( "<xdr:nvSpPr><xdr:cNvPr name=\"직사각형 " + id + "\" id=\"" + (id + 1) + "\"/><xdr:cNvSpPr/></xdr:nvSpPr>\r\n");
		}
		sb.append( "<xdr:spPr>");
		sb.append( "<a:xfrm><a:off x=\"" + x + "\" y=\"" + y + "\"/>");
		sb.append( "<a:ext cx=\"" + cx + "\" cy=\"" + cy + "\"/></a:xfrm>");
		
		if (rounded) {
			sb.append( "<a:prstGeom prst=\"roundRect\"><a:avLst>");
			// The corner adjustment is cornerRadius * 1270, so 10 gives val 12700.
			sb.append( "<a:gd name=\"adj\" fmla=\"val " + (cornerRadius * 1270) + "\"/>");
			sb.append( "</a:avLst></a:prstGeom>");
		} else {
			sb.append( "<a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom>");
		}

		// An empty fillColor writes noFill, and any other string is used as the srgbClr value.
		if ("".equals(fillColor)) {
			sb.append( "<a:noFill/>");
		} else {
			sb.append( "<a:solidFill><a:srgbClr val=\"" + fillColor + "\"/></a:solidFill>");
		}

		// The line width is halved after conversion: 1 point gives 6350 EMU, and 3 points give
		// 19050.
		int lw = lineWidth * 12700 / 2;
		sb.append( "<a:ln w=\"" + lw + "\">");
		sb.append( "<a:solidFill><a:srgbClr val=\"" + lineColor + "\"/></a:solidFill>");
		// 1 gives sysDot, 2 dash and 3 dashDot. Any other value writes no prstDash, so the line
		// stays solid.
		switch (dashStyle) {
			case 1: sb.append( "<a:prstDash val=\"sysDot\"/>"); break;
			case 2: sb.append( "<a:prstDash val=\"dash\"/>"); break;
			case 3: sb.append( "<a:prstDash val=\"dashDot\"/>"); break;
		}
		sb.append( "</a:ln>");
		sb.append( "</xdr:spPr>\r\n");

		sb.append( "<xdr:txBody><a:bodyPr anchor=\"t\" rtlCol=\"0\" horzOverflow=\"clip\" vertOverflow=\"clip\"/><a:lstStyle/>");
		sb.append( "<a:p><a:endParaRPr lang=\"ko-KR\" sz=\"1100\" altLang=\"en-US\"/></a:p>");
		sb.append( "</xdr:txBody>\r\n");
		sb.append( "</xdr:sp>\r\n");
		
		result += sb;
		return result;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

}
