/*
 * Reads and writes an image report object as a JDOM element, as text, or as counted UTF-8 bytes,
 * and rebuilds it from an element. loadType decides where the picture lives: 0 embeds MIME Base64
 * PNG in a src child, 1 saves a PNG under projectPath named from the id and records it in loadsrc,
 * 2 keeps an external loadsrc reference, and 3 keeps the src text as given. When hasXml is true,
 * each writer may first switch the object to type 1, and that change persists after the call.
 * fromXml loads the image back by the same loadType rules.
 */
package chart2;

import org.jdom.Element;
import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.StringUtil;
import report.html.ImageLoader;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import javax.imageio.ImageIO;

public class ImageObject extends ReportObject {

	ImageObject() {
		super("UbiImageObject");
	}

	/**
	 * An object built from an in-memory image keeps loadType 0, so it is embedded unless hasXml
	 * switches it to a file.
	 */
	ImageObject(String classname, Image img, int width, int height,
			boolean originalSize, boolean fixedRate) {

		super("UbiImageObject", classname);
		image = img;
		this.width = width;
		this.height = height;
		this.originalSize = originalSize;
		this.fixedRate = fixedRate;
	}

	/**
	 * The string is kept as loadSrc under type 2, and image stays null until fromXml or setImage
	 * supplies one.
	 */
	ImageObject(String classname, String img, int width, int height,
			boolean originalSize, boolean fixedRate, int brightness) {
		super("UbiImageObject", classname);

		image = null;
		this.width = width;
		this.height = height;
		this.originalSize = originalSize;
		this.fixedRate = fixedRate;
		this.brightness = brightness;

		this.loadType = 2;
		this.loadSrc = img;

	}

	@Override
	final boolean canContain(ChartComponent component) {
		return false;
	}

	final void toXml(Element parent, boolean hasXml, String projectPath) {

		// Only type 2 is exempt here, so a type 3 object becomes type 1 when hasXml is true;
		// writeText and writeBytes exempt both 2 and 3.
		if (loadType != 2 && hasXml)
			this.loadType = 1;
		Element item = new Element("Imageobj");
		parent.addContent(item);

		super.writeAttributes(item);

		Element e = item;
		XmlAttrs.setAttr(e, "width", width);
		XmlAttrs.setAttr(e, "height", height);
		XmlAttrs.setAttr(e, "originalsize", originalSize);
		XmlAttrs.setAttr(e, "fixedrate", fixedRate);
		XmlAttrs.setAttr(e, "brightness", brightness);
		XmlAttrs.setAttr(e, "loadtype", loadType);

		Element img = new Element("src");
		item.addContent(img);

		if (loadType == 0) {
			ByteArrayOutputStream out = null;
			try {
				out = new ByteArrayOutputStream();
				// The image is redrawn onto an ARGB buffer of its own size before PNG encoding; a
				// null image throws inside the try and leaves src empty.
				BufferedImage bimg = new BufferedImage(
						image.getWidth(null), image.getHeight(null),
						BufferedImage.TYPE_INT_ARGB);
				java.awt.Graphics2D gim = bimg.createGraphics();
				gim.drawImage(image, null, null);
				ImageIO.write(bimg, "PNG", out);
				byte[] contents = out.toByteArray();

				if (contents != null) {
					// The MIME encoder breaks lines every 76 characters, which the MIME decoder in
					// fromXml accepts.
					java.util.Base64.Encoder encoder = java.util.Base64.getMimeEncoder();
					img.setText(encoder.encodeToString(contents));
				}
			} catch (Exception ie) {

			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (Exception e1) {
				}
			}
		} else if (loadType == 1) {
			// With no image nothing is saved and no loadsrc attribute is set, although loadtype 1
			// is already recorded.
			if (image != null) {
				FileOutputStream out = null;
				try {
					// Only '/' and ':' are stripped here, while writeText and writeBytes also drop
					// '?', '&', '=' and '.'; example: id "a/b:c" gives "abc.png".
					String fileName = getId();
					fileName = StringUtil.replace(fileName, "/", "");
					fileName = StringUtil.replace(fileName, ":", "");
					loadSrc = fileName + ".png";
					String path = projectPath + loadSrc;

					byte[] contents = null;
					if (image instanceof BufferedImage) {
						File outputfile = new File(projectPath, loadSrc);
						ImageIO.write((BufferedImage) image, "PNG", outputfile);
					} else {
						contents = toPng(image);
						out = new FileOutputStream(path);
						out.write(contents);
					}
					// loadsrc is set only after the save succeeds; on failure the message is
					// printed and the attribute is left out.
					XmlAttrs.setAttr(e, "loadsrc", loadSrc);
				} catch (Exception ie) {
					System.out.println("Can't save Image[" + getId() + "]");
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (Exception e1) {
					}
				}
			}
		} else if (loadType == 2) {
			XmlAttrs.setAttr(e, "loadsrc", loadSrc);
		} else if (loadType == 3) {
			img.setText(loadSrc);
		}

	}

	final void writeText(Writer writer, boolean hasXml,
			String projectPath) throws IOException {

		if (loadType == 2 || loadType == 3)
			;
		else if (hasXml)
			this.loadType = 1;
		// Types 0 and 3 leave the tag open for a src child, while types 1 and 2 close it as an
		// empty element carrying loadsrc.
		writer.write("<Imageobj ");

		super.writeAttributes(writer);
		writer.write("width=\"" + width + "\" ");
		writer.write("height=\"" + height + "\" ");
		writer.write("originalsize=\"" + originalSize + "\" ");
		// Here fixedrate is written as 1 or 0, while toXml passes the boolean itself to setAttr.
		writer.write("fixedrate=\"" + (fixedRate ? "1" : "0") + "\" ");
		writer.write("brightness=\"" + brightness + "\" ");
		writer.write("loadtype=\"" + loadType + "\" ");

		if (loadType == 0 || loadType == 3) {
			writer.write(">\n");
			writer.write("<src>");
			if (loadType == 0) {
				ByteArrayOutputStream out = null;
				try {
					out = new ByteArrayOutputStream();
					// A BufferedImage is encoded directly; any other Image is first redrawn
					// through toPng.
					if (image instanceof BufferedImage)
						ImageIO.write((BufferedImage) image, "PNG", out);
					else
						out.write(toPng(image));

					byte[] contents = out.toByteArray();

					if (contents != null) {
						java.util.Base64.Encoder encoder = java.util.Base64.getMimeEncoder();
						writer.write(encoder.encodeToString(contents));
					}
				} catch (Exception e) {

				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (Exception e1) {
					}
				}
			} else {
				// Type 3 writes the stored text back unchanged, as fromXml kept it.
				writer.write(loadSrc);
			}
			writer.write("</src>\n");
			writer.write("</Imageobj>\n");

		} else if (loadType == 1) {
			// The opening tag is still open here, so loadsrc is appended before "/>" only when the
			// image was saved.
			if (image != null) {
				FileOutputStream out = null;
				try {
					String fileName = getId();
					fileName = StringUtil.replace(fileName, "/", "");
					fileName = StringUtil.replace(fileName, ":", "");
					fileName = StringUtil.replace(fileName, "?", "");
					fileName = StringUtil.replace(fileName, "&", "");
					fileName = StringUtil.replace(fileName, "=", "");
					// Example: id "a.b?x=1" becomes "abx1", saved as "abx1.png".
					fileName = StringUtil.replace(fileName, ".", "");
					loadSrc = fileName + ".png";
					String path = projectPath + loadSrc;

					byte[] contents = null;
					if (image instanceof BufferedImage) {
						File outputfile = new File(projectPath, loadSrc);
						ImageIO.write((BufferedImage) image, "PNG", outputfile);
					} else {
						contents = toPng(image);
						out = new FileOutputStream(path);
						out.write(contents);
					}

					writer.write("loadsrc=\""
							+ StrUtil.escapeXml(loadSrc)
							+ "\" ");
				} catch (Exception ie) {
					System.out.println("Can't save Image[" + getId() + "]");
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (Exception e1) {
					}
				}
			}
			writer.write("/>\n");
		} else if (loadType == 2) {
			writer.write("loadsrc=\""
					+ StrUtil.escapeXml(loadSrc)
					+ "\" />\n");
		}

	}

	/**
	 * Produces the same markup as writeText but returns the total byte count: the opening tag
	 * bytes, plus the superclass attribute bytes, plus the UTF-8 length of everything after them.
	 */
	final long writeBytes(OutputStream writer, boolean hasXml, String projectPath)
			throws IOException {

		int totWriteSize = 0;
		String str = "";
		byte[] b;

		if (loadType == 2 || loadType == 3)
			;
		else if (hasXml)
			this.loadType = 1;

		str += "<Imageobj ";
		b = str.getBytes("UTF-8");
		writer.write(b);
		totWriteSize = totWriteSize + b.length;

		// The superclass writes its attributes to the stream between the two chunks, so its count
		// is added at this point.
		totWriteSize += super.writeAttributes(writer);

		// Everything after the superclass attributes, including any Base64 image, is collected
		// here and converted to bytes in one step.
		StringBuffer buf = new StringBuffer();
		buf.append("width=\"" + width + "\" ");
		buf.append("height=\"" + height + "\" ");
		buf.append("originalsize=\"" + originalSize + "\" ");
		buf.append("fixedrate=\"" + (fixedRate ? "1" : "0") + "\" ");
		buf.append("brightness=\"" + brightness + "\" ");
		buf.append("loadtype=\"" + loadType + "\" ");

		if (loadType == 0 || loadType == 3) {
			buf.append(">\n");
			buf.append("<src>");
			if (loadType == 0) {
				ByteArrayOutputStream out = null;
				try {
					out = new ByteArrayOutputStream();

					if (image instanceof BufferedImage)
						ImageIO.write((BufferedImage) image, "PNG", out);
					else
						out.write(toPng(image));

					byte[] contents = out.toByteArray();

					if (contents != null) {
						java.util.Base64.Encoder encoder = java.util.Base64.getMimeEncoder();
						buf.append(encoder.encodeToString(contents));
					}
				} catch (Exception e) {

				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (Exception e1) {
					}
				}
			} else {
				buf.append(loadSrc);
			}
			buf.append("</src>\n");
			buf.append("</Imageobj>\n");
		} else if (loadType == 1) {
			if (image != null) {
				FileOutputStream out = null;
				try {
					String fileName = getId();
					fileName = StringUtil.replace(fileName, "/", "");
					fileName = StringUtil.replace(fileName, ":", "");
					fileName = StringUtil.replace(fileName, "?", "");
					fileName = StringUtil.replace(fileName, "&", "");
					fileName = StringUtil.replace(fileName, "=", "");
					fileName = StringUtil.replace(fileName, ".", "");
					loadSrc = fileName + ".png";
					String path = projectPath + loadSrc;

					byte[] contents = null;
					if (image instanceof BufferedImage) {

						File outputfile = new File(projectPath, loadSrc);
						ImageIO.write((BufferedImage) image, "PNG", outputfile);

					} else {
						contents = toPng(image);
						out = new FileOutputStream(path);
						out.write(contents);
					}

					buf.append("loadsrc=\""
							+ StrUtil.escapeXml(loadSrc)
							+ "\" ");
				} catch (Exception ie) {
					System.out.println("Can't save Image[" + getId() + "]");
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (Exception e1) {
					}
				}
			}
			buf.append("/>\n");
		} else if (loadType == 2) {
			buf.append("loadsrc=\""
					+ StrUtil.escapeXml(loadSrc)
					+ "\" />\n");
		}

		str = buf.toString();
		buf = null;

		b = str.getBytes("UTF-8");
		writer.write(b);
		totWriteSize = totWriteSize + b.length;

		b = null;
		str = null;

		return totWriteSize;
	}

	/**
	 * Attributes are read first, then the image is restored by loadType; an unknown type falls to
	 * the final branch and is read from src.
	 */
	final static ReportObject fromXml(Element item, ReportDocument rptdoc) {
		ImageObject im = new ImageObject();
		Element e = item;
		im.setClassName(XmlAttrs.getAttr(e, "classname"));

		im.setId(XmlAttrs.getAttr(e, "id"));

		im.width = XmlAttrs.getIntAttr(e, "width");
		im.height = XmlAttrs.getIntAttr(e, "height");
		im.originalSize = XmlAttrs.getBoolAttr(e, "originalsize");
		im.fixedRate = XmlAttrs.getBoolAttr(e, "fixedrate");
		im.brightness = XmlAttrs.getIntAttr(e, "brightness");
		im.loadType = XmlAttrs.getIntAttr(e, "loadtype");

		// Type 1 resolves loadsrc against the document's sourcePath and loads it only when
		// isPlainFileName accepts it; otherwise image stays null.
		if (im.loadType == 1) {
			im.loadSrc = XmlAttrs.getAttr(e, "loadsrc");
			String path = rptdoc.sourcePath + im.loadSrc;
			try {

				if (!im.loadSrc.equals("") && isPlainFileName(im.loadSrc)) {
					im.image = ImageLoader.load(path);
				}

			} catch (Exception ie) {
				System.out.println(" UbiImageObject: " + ie.getMessage());
			}
		} else if (im.loadType == 2) {
			im.loadSrc = XmlAttrs.getAttr(e, "loadsrc");
			String path = im.loadSrc;

			try {

				// Type 2 uses loadsrc as given, skipping the load when it is empty or contains the
				// listed substring.
				if (!im.loadSrc.equals("")
						&& im.loadSrc.indexOf("voiceye") < 0) {
					im.image = ImageLoader.load(path);
				}
			} catch (Exception ie) {
				System.out.println(" UbiImageObject: " + ie.getMessage());
			}

		} else {
			Element img = item.getChild("src");

			String capcontent = img.getText();
			// The whole text is kept as loadSrc so the writers can echo it, while only the part
			// after the first comma is decoded; with no comma indexOf gives -1, so the whole text
			// is decoded.
			if (im.loadType == 3)
				im.loadSrc = capcontent;

			// type 3 keeps only the text after the first comma
			if (im.loadType == 3)
				capcontent = capcontent.substring(capcontent.indexOf(',') + 1);

			byte[] contents = null;

			// An empty src leaves contents null, so the image stays null.
			if (capcontent != null && !capcontent.equals(""))
				contents = java.util.Base64.getMimeDecoder().decode(capcontent);
			if (contents != null) {
				try {
					// Type 3 bytes go through ImageLoader and others through ImageIO; a failure
					// prints a stack trace and leaves image null.
					if (im.loadType == 3) {
						im.image = ImageLoader.load(contents);
					} else {
						im.image = ImageIO.read(new ByteArrayInputStream(contents));
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		return im;
	}

	/** The image as PNG bytes, drawn first onto an ARGB image when it is not a BufferedImage. */
	static byte[] toPng(Image image) throws IOException {
		// getWidth and getHeight are asked with no observer; an image whose size is not yet known
		// reports -1, which makes the BufferedImage constructor throw.
		BufferedImage bimg = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = bimg.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(bimg, "PNG", out);
		return out.toByteArray();
	}

	/**
	 * Rejects names with '/' or ':' anywhere or a leading backslash, then any backslash-separated
	 * part equal to ".."; "img\..\x.png" fails, while "logo.png" passes.
	 */
	private static boolean isPlainFileName(String name) {
		if (name.indexOf('/') >= 0 || name.indexOf(':') >= 0
				|| name.startsWith("\\")) {
			return false;
		}
		for (String part : name.split("\\\\")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	public final Image getImage() {
		return image;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final boolean isOriginalSize() {
		return originalSize;
	}

	public final boolean isFixedRate() {
		return fixedRate;
	}

	public final int getLoadType() {
		return loadType;
	}

	/**
	 * The writers consult this value, but hasXml can still switch it to 1.
	 */
	public final void setLoadType(int loadType) {
		this.loadType = loadType;
	}

	private Image image = null;
	private int width;
	private int height;
	private boolean originalSize;
	private boolean fixedRate;
	private int brightness = 0;
	// 0: embedded PNG, 1: saved to a file, 2: external source, 3: embedded text after a comma
	private int loadType = 0;
	/**
	 * Holds the external reference for type 2, the raw src text for type 3, and the generated file
	 * name after a type 1 save.
	 */
	private String loadSrc = "";

	public final int getBrightness() {
		return brightness;
	}

	private boolean asBufferedImage = false;

	public final String getLoadSrc() {
		return loadSrc;
	}

	public final void setLoadSrc(String loadSrc) {
		this.loadSrc = loadSrc;
	}

}
