/*
 * Renders an embedded picture as an xdr:pic element in a spreadsheet drawing, anchored through
 * ShapeAnchor and sized in points converted to EMU. The id ties the picture to its image: it is
 * both the cNvPr id and the suffix of the r:embed relationship id. The drawing's relationships
 * must therefore contain an entry named rId followed by that id.
 */
package office.markup;

public class PictureShape extends ShapeAnchor implements ColorPalette {
	private int offsetX;
	private int offsetY;
	private int widthPt;
	private int heightPt;

	/**
	 * Extra indices, each 0 until its setter is called. toXml reads none of them.
	 */
	private int id2 = 0;
	private int relationId = 0;
	private int imageIndex = 0;
	private int groupIndex = 0;

	public PictureShape(int id, int col, int row, int colOffset, int rowOffset, int offsetX, int offsetY, int widthPt, int heightPt){
		super(id, col, row, colOffset, rowOffset);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.widthPt = widthPt;
		this.heightPt = heightPt;
	}

	public final String toXml() {
		String result = "";
		StringBuffer sb = new StringBuffer();

		int id = getId();
		// points to EMU (12700 EMU per point)
		int cx = widthPt * 12700;
		// For example, heightPt 50 gives cy 635000, and offsets scale by the same factor.
		int cy = heightPt * 12700;
		int x = offsetX * 12700;
		int y = offsetY * 12700;

		sb.append( "<xdr:pic>");
		// Unlike the other shapes, cNvPr id is the id itself, and only the name uses id + 1.
		sb.append( "<xdr:nvPicPr><xdr:cNvPr id=\"" + id + "\" name=\"그림 " + (id + 1) + "\"/>");
		// Locking the aspect ratio keeps later resizing from distorting the image.
		sb.append( "<xdr:cNvPicPr><a:picLocks noChangeAspect=\"1\"/></xdr:cNvPicPr></xdr:nvPicPr>\r\n");
		sb.append( "<xdr:blipFill><a:blip xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\" r:embed=\"rId" + id + "\">");
		// A fixed extension block sets useLocalDpi to 0 on the blip.
		sb.append( "<a:extLst><a:ext uri=\"{28A0092B-C50C-407E-A947-70E740481C1C}\"><a14:useLocalDpi xmlns:a14=\"http://schemas.microsoft.com/office/drawing/2010/main\" val=\"0\"/></a:ext></a:extLst>");
		sb.append( "</a:blip><a:stretch><a:fillRect/></a:stretch></xdr:blipFill>\r\n");
		sb.append( "<xdr:spPr>");
		sb.append( "<a:xfrm>");
		sb.append( "<a:off x=\"" + x + "\" y=\"" + y + "\"/>");
		sb.append( "<a:ext cx=\"" + cx + "\" cy=\"" + cy + "\"/>");
		sb.append( "</a:xfrm>");
		sb.append( "<a:prstGeom prst=\"rect\"><a:avLst/></a:prstGeom></xdr:spPr>\r\n");
		sb.append( "</xdr:pic>");

		result += sb;
		return result;
	}

	public final int getId2() {
		return id2;
	}

	public final void setId2(int id2) {
		this.id2 = id2;
	}

	public final int getRelationId() {
		return relationId;
	}

	public final void setRelationId(int relationId) {
		this.relationId = relationId;
	}

	public final int getImageIndex() {
		return imageIndex;
	}

	public final void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
	}

	public final int getGroupIndex() {
		return groupIndex;
	}

	public final void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public final int getWidthPt() {
		return widthPt;
	}

	public final int getHeightPt() {
		return heightPt;
	}

}
