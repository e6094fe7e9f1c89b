package render;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A Graphics2D that draws a page as SVG (through Batik's SVGGraphics2D) and records the annotated
 * areas (image-map hot spots with a tooltip and a label) that the chart renderers add while
 * drawing their tooltips; toBytes writes the SVG with each area as an invisible shape holding its
 * tooltip as title. Drawing is delegated to the SVG graphics.
 */
public class AnnotatedGraphics extends Graphics2D {

	/** One annotated area: its device shape, tooltip and label. */
	public static class Area {
		public final Shape shape;
		public final String tooltip;
		public final String label;
		final int layer;

		Area(Shape shape, String tooltip, String label, int layer) {
			this.shape = shape;
			this.tooltip = tooltip;
			this.label = label;
			this.layer = layer;
		}
	}

	private final SVGGraphics2D g;
	private final List<Area> areas = new ArrayList<Area>();
	private final Hashtable<String, String> attributes = new Hashtable<String, String>();
	private int layer;

	public AnnotatedGraphics(int width, int height) {
		Document document = GenericDOMImplementation.getDOMImplementation()
				.createDocument(SVGDOMImplementation.SVG_NAMESPACE_URI, "svg", null);
		g = new SVGGraphics2D(document);
		g.setSVGCanvasSize(new java.awt.Dimension(Math.max(1, width), Math.max(1, height)));
	}

	/** Records an area with its tooltip and label, in device units of the current transform. */
	public void addArea(Shape shape, String tooltip, String label) {
		areas.add(new Area(g.getTransform().createTransformedShape(shape), tooltip, label, layer));
	}

	public List<Area> getAreas() {
		return areas;
	}

	/** Moves the page's origin to (x, y), its margins, as the other writers place the page. */
	public void setOffset(double x, double y) {
		g.translate(x, y);
	}

	/** The layer the following annotated areas belong to. */
	public void setLayer(int layer) {
		this.layer = layer;
	}

	/** The report's page count, written on the svg element for the viewer. */
	public void setPageCount(int pageCount) {
		attributes.put("pagecount", String.valueOf(pageCount));
	}

	public void setServiceId(String serviceId) {
		attributes.put("serviceid", serviceId == null ? "" : serviceId);
	}

	/** The resolution the page was laid out at. */
	public void setDpi(double dpi) {
		attributes.put("dpi", String.valueOf(dpi));
	}

	/** The drawn page as SVG (UTF-8). */
	public byte[] toBytes() throws java.io.IOException {
		Element root = g.getRoot();
		for (java.util.Map.Entry<String, String> e : attributes.entrySet()) {
			root.setAttributeNS(null, e.getKey(), e.getValue());
		}
		Document document = root.getOwnerDocument();
		for (Area area : areas) {
			Element path = document.createElementNS(SVGDOMImplementation.SVG_NAMESPACE_URI, "path");
			path.setAttributeNS(null, "d", SVGPath.toSVGPathData(area.shape, g.getGeneratorContext()));
			path.setAttributeNS(null, "fill-opacity", "0");
			path.setAttributeNS(null, "class", "layer" + area.layer);
			if (area.label != null) {
				path.setAttributeNS(null, "id", area.label);
			}
			Element title = document.createElementNS(SVGDOMImplementation.SVG_NAMESPACE_URI, "title");
			title.setTextContent(area.tooltip == null ? "" : area.tooltip);
			path.appendChild(title);
			root.appendChild(path);
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.io.Writer writer = new java.io.OutputStreamWriter(out, "UTF-8");
		g.stream(root, writer, true, false);
		writer.close();
		return out.toByteArray();
	}

	public void scale(double a0, double a1) { g.scale(a0, a1); }
	public void fill(java.awt.Shape a0) { g.fill(a0); }
	public void transform(java.awt.geom.AffineTransform a0) { g.transform(a0); }
	public void rotate(double a0, double a1, double a2) { g.rotate(a0, a1, a2); }
	public void rotate(double a0) { g.rotate(a0); }
	public boolean hit(java.awt.Rectangle a0, java.awt.Shape a1, boolean a2) { return g.hit(a0, a1, a2); }
	public java.awt.Paint getPaint() { return g.getPaint(); }
	public void setPaint(java.awt.Paint a0) { g.setPaint(a0); }
	public void draw(java.awt.Shape a0) { g.draw(a0); }
	public boolean drawImage(java.awt.Image a0, java.awt.geom.AffineTransform a1, java.awt.image.ImageObserver a2) { return g.drawImage(a0, a1, a2); }
	public void drawImage(java.awt.image.BufferedImage a0, java.awt.image.BufferedImageOp a1, int a2, int a3) { g.drawImage(a0, a1, a2, a3); }
	public void drawRenderedImage(java.awt.image.RenderedImage a0, java.awt.geom.AffineTransform a1) { g.drawRenderedImage(a0, a1); }
	public void drawRenderableImage(java.awt.image.renderable.RenderableImage a0, java.awt.geom.AffineTransform a1) { g.drawRenderableImage(a0, a1); }
	public void drawString(String a0, float a1, float a2) { g.drawString(a0, a1, a2); }
	public void drawString(String a0, int a1, int a2) { g.drawString(a0, a1, a2); }
	public void drawString(java.text.AttributedCharacterIterator a0, float a1, float a2) { g.drawString(a0, a1, a2); }
	public void drawString(java.text.AttributedCharacterIterator a0, int a1, int a2) { g.drawString(a0, a1, a2); }
	public void drawGlyphVector(java.awt.font.GlyphVector a0, float a1, float a2) { g.drawGlyphVector(a0, a1, a2); }
	public java.awt.GraphicsConfiguration getDeviceConfiguration() { return g.getDeviceConfiguration(); }
	public void setComposite(java.awt.Composite a0) { g.setComposite(a0); }
	public void setStroke(java.awt.Stroke a0) { g.setStroke(a0); }
	public void setRenderingHint(java.awt.RenderingHints.Key a0, Object a1) { g.setRenderingHint(a0, a1); }
	public Object getRenderingHint(java.awt.RenderingHints.Key a0) { return g.getRenderingHint(a0); }
	public void setRenderingHints(java.util.Map a0) { g.setRenderingHints(a0); }
	public void addRenderingHints(java.util.Map a0) { g.addRenderingHints(a0); }
	public java.awt.RenderingHints getRenderingHints() { return g.getRenderingHints(); }
	public void translate(double a0, double a1) { g.translate(a0, a1); }
	public void translate(int a0, int a1) { g.translate(a0, a1); }
	public void shear(double a0, double a1) { g.shear(a0, a1); }
	public void setTransform(java.awt.geom.AffineTransform a0) { g.setTransform(a0); }
	public java.awt.geom.AffineTransform getTransform() { return g.getTransform(); }
	public java.awt.Composite getComposite() { return g.getComposite(); }
	public void setBackground(java.awt.Color a0) { g.setBackground(a0); }
	public java.awt.Color getBackground() { return g.getBackground(); }
	public java.awt.Stroke getStroke() { return g.getStroke(); }
	public void clip(java.awt.Shape a0) { g.clip(a0); }
	public java.awt.font.FontRenderContext getFontRenderContext() { return g.getFontRenderContext(); }
	public java.awt.Graphics create() { return g.create(); }
	public void setColor(java.awt.Color a0) { g.setColor(a0); }
	public void dispose() { g.dispose(); }
	public java.awt.Color getColor() { return g.getColor(); }
	public void fillRect(int a0, int a1, int a2, int a3) { g.fillRect(a0, a1, a2, a3); }
	public boolean drawImage(java.awt.Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, java.awt.image.ImageObserver a9) { return g.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9); }
	public boolean drawImage(java.awt.Image a0, int a1, int a2, java.awt.image.ImageObserver a3) { return g.drawImage(a0, a1, a2, a3); }
	public boolean drawImage(java.awt.Image a0, int a1, int a2, java.awt.Color a3, java.awt.image.ImageObserver a4) { return g.drawImage(a0, a1, a2, a3, a4); }
	public boolean drawImage(java.awt.Image a0, int a1, int a2, int a3, int a4, java.awt.image.ImageObserver a5) { return g.drawImage(a0, a1, a2, a3, a4, a5); }
	public boolean drawImage(java.awt.Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, java.awt.Color a9, java.awt.image.ImageObserver a10) { return g.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10); }
	public boolean drawImage(java.awt.Image a0, int a1, int a2, int a3, int a4, java.awt.Color a5, java.awt.image.ImageObserver a6) { return g.drawImage(a0, a1, a2, a3, a4, a5, a6); }
	public void clipRect(int a0, int a1, int a2, int a3) { g.clipRect(a0, a1, a2, a3); }
	public java.awt.Font getFont() { return g.getFont(); }
	public java.awt.FontMetrics getFontMetrics(java.awt.Font a0) { return g.getFontMetrics(a0); }
	public void drawLine(int a0, int a1, int a2, int a3) { g.drawLine(a0, a1, a2, a3); }
	public void drawPolygon(int[] a0, int[] a1, int a2) { g.drawPolygon(a0, a1, a2); }
	public void fillPolygon(int[] a0, int[] a1, int a2) { g.fillPolygon(a0, a1, a2); }
	public java.awt.Rectangle getClipBounds() { return g.getClipBounds(); }
	public void setPaintMode() { g.setPaintMode(); }
	public void setXORMode(java.awt.Color a0) { g.setXORMode(a0); }
	public void setFont(java.awt.Font a0) { g.setFont(a0); }
	public void setClip(int a0, int a1, int a2, int a3) { g.setClip(a0, a1, a2, a3); }
	public void setClip(java.awt.Shape a0) { g.setClip(a0); }
	public java.awt.Shape getClip() { return g.getClip(); }
	public void copyArea(int a0, int a1, int a2, int a3, int a4, int a5) { g.copyArea(a0, a1, a2, a3, a4, a5); }
	public void clearRect(int a0, int a1, int a2, int a3) { g.clearRect(a0, a1, a2, a3); }
	public void drawRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) { g.drawRoundRect(a0, a1, a2, a3, a4, a5); }
	public void fillRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) { g.fillRoundRect(a0, a1, a2, a3, a4, a5); }
	public void drawOval(int a0, int a1, int a2, int a3) { g.drawOval(a0, a1, a2, a3); }
	public void fillOval(int a0, int a1, int a2, int a3) { g.fillOval(a0, a1, a2, a3); }
	public void drawArc(int a0, int a1, int a2, int a3, int a4, int a5) { g.drawArc(a0, a1, a2, a3, a4, a5); }
	public void fillArc(int a0, int a1, int a2, int a3, int a4, int a5) { g.fillArc(a0, a1, a2, a3, a4, a5); }
	public void drawPolyline(int[] a0, int[] a1, int a2) { g.drawPolyline(a0, a1, a2); }
}
