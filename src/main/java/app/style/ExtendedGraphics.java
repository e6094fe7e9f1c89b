package app.style;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;

import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGraphics2D;

/**
 * The Graphics2D of a PDF page (OpenPDF's PdfGraphics2D) with the report engine's additions: an
 * image resolution, the zoom of the band being drawn, text widths in the PDF font and images
 * embedded from their files.
 */
public class ExtendedGraphics extends PdfGraphics2D {

	private final com.lowagie.text.pdf.FontMapper fontMapper;

	/**
	 * Page height in points, used to flip y when embedding images.
	 */
	private final float height;

	/**
	 * Pixels per point of the images drawn at their own size: an image of 300 pixels takes 100
	 * points at resolution 3.
	 */
	private double resolution = 1;

	private double zoom = 1;

	public ExtendedGraphics(PdfContentByte cb, float width, float height, com.lowagie.text.pdf.FontMapper fontMapper) {
		// Text stays PDF text rather than shapes, and images are not re-encoded as JPEG.
		super(cb, width, height, fontMapper, false, false, 0);
		this.fontMapper = fontMapper;
		this.height = height;
	}

	private ExtendedGraphics(ExtendedGraphics parent) {
		// A child copies resolution and zoom, so graphics made by create() keep them.
		super(parent);
		fontMapper = parent.fontMapper;
		height = parent.height;
		resolution = parent.resolution;
		zoom = parent.zoom;
	}

	@Override
	protected PdfGraphics2D createChild() {
		// Children made by create() are ExtendedGraphics with the same settings.
		return new ExtendedGraphics(this);
	}

	public void setResolution(double resolution) {
		this.resolution = resolution;
	}

	public double getResolution() {
		return resolution;
	}

	/**
	 * The zoom that the band being drawn lays its items out with.
	 */
	public void setZoom(double zoom) {
		// This class only stores and copies the zoom; none of its drawing uses it.
		this.zoom = zoom;
	}

	@Override
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
		// At resolution 1 the image is drawn one pixel per point.
		if (resolution == 1) {
			return super.drawImage(img, x, y, bgcolor, observer);
		}
		// Example: a 300 × 150 image at resolution 3 is drawn 100 × 50.
		return drawImage(img, x, y, (int) Math.round(img.getWidth(observer) / resolution),
				(int) Math.round(img.getHeight(observer) / resolution), bgcolor, observer);
	}

	/**
	 * The width of the text in points as the PDF font of the current font sets it, which may differ
	 * from the AWT font's.
	 */
	public float measureWidth(String text) {
		Font font = getFont();
		return fontMapper.awtToPdf(font).getWidthPoint(text, font.getSize2D());
	}

	/**
	 * Embeds the image file itself (JPEG, PNG, GIF, BMP, TIFF, WMF) in the box, so it keeps its
	 * resolution and coding; draws the decoded image when the file can't be read.
	 */
	public boolean drawLinkedImage(String file, Image image, int x, int y, int width, int height, Color bgcolor,
			ImageObserver observer) {
		com.lowagie.text.Image pdfImage;
		try {
			pdfImage = com.lowagie.text.Image.getInstance(file);
		} catch (Exception e) {
			// A file that can't be read or decoded as an image falls back to the decoded image.
			return drawImage(image, x, y, width, height, bgcolor, observer);
		}
		// the page's user space is flipped (y up from the bottom); the image fills the unit square
		AffineTransform tx = new AffineTransform(1, 0, 0, -1, 0, this.height);
		tx.concatenate(getTransform());
		tx.translate(x, y + height);
		// The negative height maps the image's unit square, y up, onto the box with its top at y.
		tx.scale(width, -height);
		double[] m = new double[6];
		tx.getMatrix(m);
		try {
			getContent().addImage(pdfImage, (float) m[0], (float) m[1], (float) m[2], (float) m[3], (float) m[4],
					(float) m[5]);
		} catch (Exception e) {
			// A failure while adding the image falls back to the decoded image.
			return drawImage(image, x, y, width, height, bgcolor, observer);
		}
		return true;
	}
}
