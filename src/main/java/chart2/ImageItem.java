/*
 * Reads and writes an image report item three ways: as a JDOM element tree, as text through a
 * Writer, and as UTF-8 bytes whose count is returned. Each output path first emits the shared item
 * attributes through the superclass, then a nested Image element with the image id, horizontal and
 * vertical alignment and border id. fromXml reverses appendXml by reading the shared attributes
 * before the Image child. prefixIds rewrites both ids alongside the superclass ids.
 */
package chart2;

import org.jdom.Element;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class ImageItem extends ReportItem2 {

	public ImageItem() {
		super("UbiImageItem");
	}

	public ImageItem(String name, String caption, int x, int y, int width, int height,
			boolean keepTogether,
			boolean repeating, String details, String otherPage, String bookmark,
			String imageId, int halign, int valign, String borderId,
			boolean visible) {

		// Empty strings and false fill superclass slots that this item never sets itself.
		super("UbiImageItem", name, caption, x, y, width, height, "", "",
				false, keepTogether, repeating, details, otherPage, bookmark);
		setVisible(visible);

		this.imageId = imageId;
		this.halign = halign;
		this.valign = valign;
		this.borderId = borderId;

	}

	/**
	 * An image item holds no child components.
	 */
	@Override
	final boolean canContain(ChartComponent component) {
		return false;
	}

	@Override
	final void appendXml(Element parent) {
		Element item = new Element("Item");
		parent.addContent(item);

		// Shared attributes go on the Item element, while the image fields go on the nested Image
		// child, which is where fromXml looks for them.
		super.appendXml(item);

		Element img = new Element("Image");
		item.addContent(img);

		Element e = img;
		XmlAttrs.setAttr(e, "imageid", imageId);
		XmlAttrs.setAttr(e, "halign", halign);
		XmlAttrs.setAttr(e, "valign", valign);
		XmlAttrs.setAttr(e, "borderid", borderId);

	}

	@Override
	final void writeXml(Writer writer, boolean inChartComponent)
			throws IOException {

		// The wrapper tag depends on inChartComponent, and the closing tag written at the end is
		// chosen the same way so the pair matches.
		if (inChartComponent) {
			writer.write("<ChartItem ");
		} else {
			writer.write("<Item ");
		}

		super.writeAttributes(writer);

		writer.write(">\n");

		writer.write("<Image ");

		writer.write("imageid=\"" + imageId + "\" ");
		writer.write("halign=\"" + halign + "\" ");
		writer.write("valign=\"" + valign + "\" ");
		writer.write("borderid=\"" + borderId + "\" />\n");

		if (inChartComponent) {
			writer.write("</ChartItem>\n");
		} else {
			writer.write("</Item>\n");
		}

	}

	/**
	 * Example: with prefix 3 and imageId "logo", imageId becomes "3_logo"; a second call gives
	 * "3_3_logo".
	 */
	@Override
	final void prefixIds(int prefix) {

		super.prefixIds(prefix);
		imageId = prefix + "_" + imageId;
		borderId = prefix + "_" + borderId;
	}

	@Override
	final long writeToStream(OutputStream writer, boolean inChartComponent)
			throws IOException {

		// The total is the byte length of the opening tag, plus the superclass attribute bytes,
		// plus the UTF-8 length of the tail; "<Item " counts 6.
		int totWriteSize = 0;
		String str = "";
		byte[] b;

		if (inChartComponent) {
			str += "<ChartItem ";
		} else {
			str += "<Item ";
		}
		b = str.getBytes("UTF-8");
		writer.write(b);
		totWriteSize = totWriteSize + b.length;

		// The superclass writes its attributes straight to the stream between the two chunks, so
		// its count is added here.
		totWriteSize += super.writeAttributeBytes(writer);

		str = "";
		str += ">\n";
		str += "<Image ";
		str += "imageid=\"" + imageId + "\" ";
		str += "halign=\"" + halign + "\" ";
		str += "valign=\"" + valign + "\" ";
		str += "borderid=\"" + borderId + "\" />\n";

		if (inChartComponent) {
			str += "</ChartItem>\n";
		} else {
			str += "</Item>\n";
		}

		b = str.getBytes("UTF-8");
		writer.write(b);
		totWriteSize = totWriteSize + b.length;

		b = null;
		str = null;

		return totWriteSize;
	}

	/**
	 * A document is attached before readAttributes fills the shared fields; the Image child
	 * supplies the four image fields, with halign and valign read as integers.
	 */
	static final ReportItem2 fromXml(Element item, ReportDocument rptdoc) {
		ImageItem im = new ImageItem();
		im.setDocument(rptdoc);
		ReportItem2.readAttributes(im, item);

		Element img = item.getChild("Image");
		im.imageId = XmlAttrs.getAttr(img, "imageid");
		im.halign = XmlAttrs.getIntAttr(img, "halign");
		im.valign = XmlAttrs.getIntAttr(img, "valign");
		im.borderId = XmlAttrs.getAttr(img, "borderid");

		return im;
	}

	public final int getHalign() {
		return halign;
	}

	public final int getValign() {
		return valign;
	}

	public final String getBorderId() {
		return borderId;
	}

	public final String getImageId() {
		return imageId;
	}

	private String imageId;
	private int halign;
	private int valign;
	private String borderId;

}
