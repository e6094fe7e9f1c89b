package docx.table;

/**
 * A picture placed on the page (wp:anchor) from the page's margins, behind the text and not
 * moving it.
 */
public class Defaults extends GroupDataSource {

	private final double x;
	private final double y;

	/**
	 * @param x from the left margin, in page units
	 * @param y from the top margin, in page units
	 */
	public Defaults(String relationId, int id, double x, double y, double width, double height) {
		super(relationId, id, width, height);
		this.x = x;
		this.y = y;
	}

	@Override
	public String toXml(int version) {
		return "<w:r><w:drawing><wp:anchor distT=\"0\" distB=\"0\" distL=\"0\" distR=\"0\" simplePos=\"0\" relativeHeight=\"" + id
			+ "\" behindDoc=\"1\" locked=\"0\" layoutInCell=\"0\" allowOverlap=\"1\"><wp:simplePos x=\"0\" y=\"0\"/>"
			+ "<wp:positionH relativeFrom=\"margin\"><wp:posOffset>" + ListElement.toEmu(x) + "</wp:posOffset></wp:positionH>"
			+ "<wp:positionV relativeFrom=\"margin\"><wp:posOffset>" + ListElement.toEmu(y) + "</wp:posOffset></wp:positionV>"
			+ extentXml() + "<wp:effectExtent l=\"0\" t=\"0\" r=\"0\" b=\"0\"/><wp:wrapNone/>"
			+ graphicXml() + "</wp:anchor></w:drawing></w:r>";
	}
}
