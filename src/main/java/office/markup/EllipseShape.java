/*
 * Renders an ellipse as an xdr:sp element in a spreadsheet drawing. Position and size arrive in
 * points and are converted to EMU. The id and the anchor cell come from ShapeAnchor. An empty
 * fillColor draws no fill, and the outline is always a solid line in lineColor.
 */
package office.markup;

public class EllipseShape extends ShapeAnchor implements ColorPalette {
	private int offsetX;
	private int offsetY;

	private int width;
	private int height;
	private String fillColor = "";
	private String lineColor = "000000";

	public EllipseShape(int id, int col, int row, int colOffset, int rowOffset, 
			int offsetX, int offsetY, int width, int height, String fillColor, String lineColor){
		super(id, col, row, colOffset, rowOffset);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.width = width;
		this.height = height;
		this.fillColor = fillColor;
		this.lineColor = lineColor;
	}

	public final String toXml() {
		String result = "";
		StringBuffer sb = new StringBuffer();

		int id = getId();
		// points to EMU (12700 EMU per point)
		int cx = width * 12700;
		// For example, width 100 gives cx 1270000. Any input above 169090 points is beyond int
		// range once multiplied.
		int cy = height * 12700;
		int x = offsetX * 12700;
		int y = offsetY * 12700;

		sb.append( "<xdr:sp macro=\"\" textlink=\"\">");
		// The name is built from the id, while the cNvPr id attribute is id + 1.
		sb.append( "<xdr:nvSpPr><xdr:cNvPr name=\"타원 " + id + "\" id=\"" + (id + 1) + "\"/><xdr:cNvSpPr/></xdr:nvSpPr>\r\n");
		sb.append( "<xdr:spPr>");
		sb.append( "<a:xfrm><a:off x=\"" + x + "\" y=\"" + y + "\"/>");
		sb.append( "<a:ext cx=\"" + cx + "\" cy=\"" + cy + "\"/></a:xfrm>");
		sb.append( "<a:prstGeom prst=\"ellipse\"><a:avLst/></a:prstGeom>");

		// Only the empty string selects noFill, so the value is compared with "" rather than
		// checked for null.
		if ("".equals(fillColor)) {
			sb.append( "<a:noFill/>");
		} else {
			sb.append( "<a:solidFill><a:srgbClr val=\"" + fillColor + "\"/></a:solidFill>");
		}

		// Outline width is always 6350 EMU, half a point, whatever the shape's size.
		sb.append( "<a:ln w=\"" + 6350 + "\">");
		sb.append( "<a:solidFill><a:srgbClr val=\"" + lineColor + "\"/></a:solidFill>");
		sb.append( "</a:ln></xdr:spPr>\r\n");

		// The text body holds one empty paragraph with end-of-paragraph run properties and clips
		// any overflow.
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
