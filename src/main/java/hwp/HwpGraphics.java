/*
 * Turns Graphics2D drawing into HWPML items: each call maps its box through the current transform
 * to a page rectangle in whole points. The box goes to the BodyWriter as a shape item (first
 * argument 0 for text, 1 line, 2 ellipse, 3 box) or as a PNG image item. Fill, border width and
 * border colour are set before a drawText or drawBox and cleared by it, while alignment, wrap and
 * border style last until beginText, which endPage also calls. AWT calls are mapped onto the same
 * items, with arcs, round corners, polygons and other shapes reduced to ovals, rectangles, lines
 * and bounds. Composite, hints and XOR mode are accepted and ignored, and text measuring and
 * device queries are answered by METRICS.
 */
package hwp;

import hwp.body.BodyWriter;
import hwp.body.DocumentContext;
import hwp.body.ShapeStyle;

import sort.BorderStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.AttributedCharacterIterator;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The Graphics2D that a report page is drawn into for HWPML: every text becomes a one-cell table,
 * every line, box, ellipse and image a shape of the current page's paragraph in the BodyWriter.
 * Coordinates are points from the paper's top left corner; the transform (translate, scale) is
 * applied to them. The report's own calls (beginText ... drawText, drawLine, drawBox,
 * drawImageItem) carry the item's style; the AWT calls use the current colour, font and stroke.
 */
public class HwpGraphics extends Graphics2D implements Cloneable {
    /** Only measures text and answers the AWT queries. */
    private static final Graphics2D METRICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

    /**
     * Shared with the HmlWriter that made this graphics and with every copy from create, so all of
     * them add to the same paragraph.
     */
    private BodyWriter body;
    private DocumentContext context;
    /**
     * false makes drawImageItem, and so every drawImage overload, add nothing.
     */
    private boolean withImage;
    /**
     * Maps user space to page points; toPage applies it to every item, and the clip methods
     * convert through it.
     */
    private AffineTransform transform = new AffineTransform();
    /**
     * Held already transformed to page space, so a later transform change does not move it.
     */
    private Shape clip;
    /**
     * color and paint change together for Color values; a non-Color paint changes only paint, and
     * every drawing uses color.
     */
    private Color color = Color.black;
    private Paint paint = Color.black;
    /**
     * Only a BasicStroke's width is read, rounded for lines and rectangles; any other stroke
     * counts as width 1.
     */
    private Stroke stroke = new BasicStroke(1);
    private Font font = new Font("Dialog", Font.PLAIN, 10);
    /**
     * The glyph colour of drawText, kept apart from color, which drawText uses for the border
     * (when no border colour is set) and the ShapeStyle.
     */
    private Color textColor = Color.black;
    /** Fill and border of the next text or box; each drawing uses them up. */
    private Color background;
    /**
     * Not cleared by drawText or drawBox, only by beginText and setBorderLine; it matters only
     * while borderWidth is positive.
     */
    private int borderStyle;
    private int borderWidth;
    /** The border colour of setBorderStyle; null draws the border in the current colour. */
    private Color borderColor;
    /**
     * drawText packs both alignments into one code, horizontal + 4 * vertical; centre and bottom
     * give 1 + 4 * 2 = 9.
     */
    private int horizontalAlign;
    private int verticalAlign;
    private boolean wordWrap;

    public HwpGraphics(BodyWriter body, DocumentContext context, boolean withImage) {
        this.body = body;
        this.context = context;
        this.withImage = withImage;
    }

    /** Ends the page: the next page starts with no transform, fill, border or clip. */
    public final void endPage() {
        // The writer's margin translation is dropped too, so drawing for the next page starts at
        // the paper's corner unless the caller translates again.
        this.transform = new AffineTransform();
        this.clip = null;
        // Clears fill, border and alignment, but leaves colour, text colour, font and stroke as
        // they are.
        this.beginText();
    }

    /** Starts a text item: no fill, no border, top left alignment, no wrapping. */
    public final void beginText() {
        this.background = null;
        this.borderStyle = 0;
        this.borderWidth = 0;
        this.borderColor = null;
        this.horizontalAlign = 0;
        this.verticalAlign = 0;
        this.wordWrap = false;
    }

    public final void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    /** An empty name or a negative style or size keeps the current one. */
    public final void setFontInfo(String name, int style, int size) {
        // setFontInfo("", -1, 12) on a 10 pt bold Dialog gives a 12 pt bold Dialog.
        this.font = new Font(name == null || name.length() == 0 ? this.font.getName() : name,
                style < 0 ? this.font.getStyle() : style, size < 0 ? this.font.getSize() : size);
    }

    /** 0 left, 1 center, 2 right, 3 justify. */
    public final void setHorizontalAlign(int horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
    }

    /** 0 top, 1 center, 2 bottom. */
    public final void setVerticalAlign(int verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public final void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
    }

    /** The next item's border: the report's line style (0 solid) and width in points (0 none). */
    public final void setBorderLine(int style, int width) {
        this.borderStyle = style;
        this.borderWidth = width;
    }

    /** The next text's border line and its colour; null is no border. */
    public final void setBorderStyle(BorderStyle border) {
        // A null border gives style 0 and width 0, which draws none; a border's colour replaces
        // the current colour only for the next item's border.
        this.setBorderLine(border == null ? 0 : border.getStyle(), border == null ? 0 : border.getWidth());
        this.borderColor = border == null ? null : border.getColor();
    }

    private Rectangle2D toPage(double x, double y, double width, double height) {
        // Only the bounds of the mapped box are kept, so a rotated item becomes its axis-aligned
        // extent; a 10 x 20 box under scale(2, 2) becomes 20 x 40.
        return this.transform.createTransformedShape(new Rectangle2D.Double(x, y, width, height)).getBounds2D();
    }

    /** A text in a one-cell table of the item's size, with the padding inside the cell. */
    public final void drawText(double x, double y, double width, double height, String text, String link,
            int rotation, double paddingLeft, double paddingRight, double paddingTop, double paddingBottom) {
        Rectangle2D r = toPage(x, y, width, height);
        // Rounded once and reused for the style, the item and its inner width, so all three agree.
        int w = (int) Math.round(r.getWidth());
        int h = (int) Math.round(r.getHeight());
        this.context.setTextFormat(this.font.getName(), this.horizontalAlign + 4 * this.verticalAlign, this.wordWrap,
                this.borderColor == null ? this.color : this.borderColor);
        ShapeStyle style = new ShapeStyle(w, h, this.font.getSize2D(), this.font.getStyle(), rotation,
                this.borderWidth > 0 ? this.borderStyle + 1 : 0, this.borderWidth, this.color, this.background);
        Insets padding = new Insets((int) Math.round(paddingTop), (int) Math.round(paddingLeft),
                (int) Math.round(paddingBottom), (int) Math.round(paddingRight));
        // The fill is passed both as an int colour and as a Color, and the flag before the last
        // argument says whether there is a fill at all.
        this.body.addShapeItem(0, (int) Math.round(r.getX()), (int) Math.round(r.getY()), w, h, text,
                hwp.body.ColorUtil.toInt(this.background), 0, 0, this.borderWidth, w, rotation, style, 0,
                this.background, this.textColor, false, 0, 0, 0, this.borderWidth, this.borderStyle, padding,
                0, 0, 0, this.background != null, "");
        // These apply to one item only, so the next item starts without a fill or border unless
        // the report sets them again.
        this.background = null;
        this.borderWidth = 0;
        this.borderColor = null;
    }

    /**
     * A line over the box (x, y, width, height): from its top left to its bottom right corner, or
     * from its top right to its bottom left when mirrored is true.
     */
    public final void drawLine(double x, double y, double width, double height, boolean mirrored, int style, int lineWidth) {
        Rectangle2D r = toPage(x, y, width, height);
        // Only the box and the mirrored flag tell the BodyWriter which diagonal the line takes.
        this.body.addShapeItem(1, (int) Math.round(r.getX()), (int) Math.round(r.getY()), (int) Math.round(r.getWidth()),
                (int) Math.round(r.getHeight()), "", 0, 0, 0, lineWidth, 0, 0, null, lineWidth, null, this.color, false,
                mirrored ? 1 : 0, 0, 0, 0, 0, null, 0, style, lineWidth, false, "");
    }

    /** A rectangle with the current border and fill; a box with no size is not drawn. */
    public final void drawBox(double x, double y, double width, double height, String text) {
        Rectangle2D r = toPage(x, y, width, height);
        int w = (int) Math.round(r.getWidth());

        // Only the width is tested, so a box with width but zero height is still added.
        if (w > 0) {
            this.body.addShapeItem(3, (int) Math.round(r.getX()), (int) Math.round(r.getY()), w, (int) Math.round(r.getHeight()),
                    text, 0, 0, 0, this.borderWidth, 0, 0, null, 0, this.background,
                    this.borderColor == null ? this.color : this.borderColor, false, 0, 0, 0, 0, 0, null,
                    0, this.borderWidth > 0 ? this.borderStyle : -1, this.borderWidth, false, "");
        }
        // Cleared even when the box is skipped, so a zero-width box still uses up its fill and
        // border.
        this.background = null;
        this.borderWidth = 0;
        this.borderColor = null;
    }

    private void drawEllipse(double x, double y, double width, double height, Color fill) {
        Rectangle2D r = toPage(x, y, width, height);
        // An outline (null fill) passes border kind 1 with the stroke width unrounded; a filled
        // ellipse passes kind 0.
        float lineWidth = this.stroke instanceof BasicStroke ? ((BasicStroke) this.stroke).getLineWidth() : 1;
        ShapeStyle style = new ShapeStyle(r.getWidth(), r.getHeight(), 0, 0, 0, fill == null ? 1 : 0, lineWidth, this.color, fill);
        this.body.addShapeItem(2, (int) Math.round(r.getX()), (int) Math.round(r.getY()), (int) Math.round(r.getWidth()),
                (int) Math.round(r.getHeight()), "", 0, 0, 0, 0, 0, 0, style, 0, fill, this.color, false, 0, 0, 0, 0, 0,
                null, 0, 0, 0, false, "");
    }

    /** An image embedded as PNG; nothing when the writer leaves images out or the image has no size. */
    public final void drawImageItem(double x, double y, double width, double height, Image image, int mode) {
        // Tested before any conversion; Image.getWidth(null) returns -1 while the size is unknown,
        // and such an image is skipped.
        if (!this.withImage || image == null || image.getWidth(null) <= 0 || image.getHeight(null) <= 0) {
            return;
        }
        BufferedImage buffered;

        // A BufferedImage is encoded as it is; any other Image is first drawn into an ARGB buffer
        // of its own size.
        if (image instanceof BufferedImage) {
            buffered = (BufferedImage) image;
        } else {
            buffered = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = buffered.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();

        try {
            // An encoding failure is rethrown unchecked because the Graphics2D drawing methods
            // declare no IOException.
            ImageIO.write(buffered, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException("HWP image: " + e.getMessage(), e);
        }
        Rectangle2D r = toPage(x, y, width, height);
        ShapeStyle style = new ShapeStyle(r.getWidth(), r.getHeight(), 0, 0, 0, 0, 0, this.color, null);
        // The PNG goes in as Base64 text together with its byte count before encoding.
        this.body.addImageItem((int) Math.round(r.getX()), (int) Math.round(r.getY()), (int) Math.round(r.getWidth()),
                (int) Math.round(r.getHeight()), "png", Base64.getEncoder().encodeToString(png.toByteArray()), png.size(),
                style, this.context.getDocVersion());
    }

    // The AWT drawing calls, mapped onto the items above.

    @Override
    public final void drawString(String s, float x, float y) {
        // AWT draws text from the baseline, so the box starts one ascent above y and is as wide as
        // the string measures; y 100 with ascent 8 gives a top of 92.
        FontMetrics metrics = METRICS.getFontMetrics(this.font);
        Color saved = this.background;
        int savedWidth = this.borderWidth;
        // beginText clears alignment, wrap, border style and border colour for this string, and
        // they are not put back; only the fill and border width the caller had set are restored,
        // and textColor stays the current colour.
        this.beginText();
        this.textColor = this.color;
        this.drawText(x, y - metrics.getAscent(), metrics.stringWidth(s), metrics.getHeight(), s, "", 0, 0, 0, 0, 0);
        this.background = saved;
        this.borderWidth = savedWidth;
    }

    @Override
    public final void drawString(String s, int x, int y) {
        this.drawString(s, (float) x, (float) y);
    }

    @Override
    public final void drawString(AttributedCharacterIterator iterator, int x, int y) {
        this.drawString(iterator, (float) x, (float) y);
    }

    @Override
    public final void drawString(AttributedCharacterIterator iterator, float x, float y) {
        // Only the characters are kept; the iterator's attributes such as font or colour are
        // dropped.
        StringBuffer s = new StringBuffer();

        for (char c = iterator.first(); c != AttributedCharacterIterator.DONE; c = iterator.next()) {
            s.append(c);
        }
        this.drawString(s.toString(), x, y);
    }

    @Override
    public final void drawGlyphVector(GlyphVector glyphs, float x, float y) {
        // A glyph vector becomes a filled rectangle over its outline's bounds, not text.
        this.fill(glyphs.getOutline(x, y));
    }

    @Override
    public final void drawLine(int x1, int y1, int x2, int y2) {
        // The two points span the line's box, and mirrored is set when the x and y differences
        // have opposite signs; (0,10)-(10,0) gives a 10 x 10 box at (0,0), mirrored.
        int lineWidth = this.stroke instanceof BasicStroke ? Math.round(((BasicStroke) this.stroke).getLineWidth()) : 1;
        this.drawLine(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1),
                (x2 - x1) * (y2 - y1) < 0, 0, lineWidth);
    }

    private void rectangle(double x, double y, double width, double height, Color fill) {
        // An outline has the stroke width as border and no fill, a filled rectangle the fill and
        // no border; this overwrites any fill or border the report had set for its next item.
        int lineWidth = this.stroke instanceof BasicStroke ? Math.round(((BasicStroke) this.stroke).getLineWidth()) : 1;
        this.background = fill;
        this.setBorderLine(0, fill == null ? lineWidth : 0);
        this.drawBox(x, y, width, height, "");
    }

    @Override
    public final void drawRect(int x, int y, int width, int height) {
        this.rectangle(x, y, width, height, null);
    }

    @Override
    public final void fillRect(int x, int y, int width, int height) {
        this.rectangle(x, y, width, height, this.color);
    }

    /**
     * Adds no item and removes nothing already added.
     */
    @Override
    public final void clearRect(int x, int y, int width, int height) {
    }

    @Override
    public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        // The corner arcs are dropped; the box is drawn with square corners.
        this.drawRect(x, y, width, height);
    }

    @Override
    public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        this.fillRect(x, y, width, height);
    }

    @Override
    public final void drawOval(int x, int y, int width, int height) {
        this.drawEllipse(x, y, width, height, null);
    }

    @Override
    public final void fillOval(int x, int y, int width, int height) {
        this.drawEllipse(x, y, width, height, this.color);
    }

    @Override
    public final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // The angles are dropped and the whole ellipse is drawn.
        this.drawOval(x, y, width, height);
    }

    @Override
    public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        this.fillOval(x, y, width, height);
    }

    @Override
    public final void drawPolyline(int[] xPoints, int[] yPoints, int count) {
        // Each segment is a separate line item; a count below 2 draws nothing.
        for (int i = 1; i < count; i++) {
            this.drawLine(xPoints[i - 1], yPoints[i - 1], xPoints[i], yPoints[i]);
        }
    }

    @Override
    public final void drawPolygon(int[] xPoints, int[] yPoints, int count) {
        this.drawPolyline(xPoints, yPoints, count);

        // The closing segment from the last point back to the first.
        if (count > 1) {
            this.drawLine(xPoints[count - 1], yPoints[count - 1], xPoints[0], yPoints[0]);
        }
    }

    @Override
    public final void fillPolygon(int[] xPoints, int[] yPoints, int count) {
        // Goes through fill, so the polygon becomes a filled rectangle of its bounds.
        this.fill(new java.awt.Polygon(xPoints, yPoints, count));
    }

    /** Lines, ellipses and rectangles keep their kind; other shapes are drawn as their bounds. */
    @Override
    public final void draw(Shape shape) {
        // The end points are rounded to whole units before mapping, as the int drawLine takes
        // them.
        if (shape instanceof Line2D) {
            Line2D l = (Line2D) shape;
            this.drawLine((int) Math.round(l.getX1()), (int) Math.round(l.getY1()), (int) Math.round(l.getX2()), (int) Math.round(l.getY2()));
        } else if (shape instanceof Ellipse2D) {
            Rectangle2D b = shape.getBounds2D();
            this.drawEllipse(b.getX(), b.getY(), b.getWidth(), b.getHeight(), null);
        } else {
            Rectangle2D b = shape.getBounds2D();
            this.rectangle(b.getX(), b.getY(), b.getWidth(), b.getHeight(), null);
        }
    }

    @Override
    public final void fill(Shape shape) {
        // Any shape but an ellipse is filled as its bounding rectangle.
        Rectangle2D b = shape.getBounds2D();

        if (shape instanceof Ellipse2D) {
            this.drawEllipse(b.getX(), b.getY(), b.getWidth(), b.getHeight(), this.color);
        } else {
            this.rectangle(b.getX(), b.getY(), b.getWidth(), b.getHeight(), this.color);
        }
    }

    @Override
    public final boolean drawImage(Image image, int x, int y, int width, int height, ImageObserver observer) {
        // Always true: the image is added or skipped at once, and the observer is never notified.
        this.drawImageItem(x, y, width, height, image, 0);
        return true;
    }

    @Override
    public final boolean drawImage(Image image, int x, int y, ImageObserver observer) {
        // Uses the image's own size; an unloaded image reports -1 and drawImageItem skips it.
        return this.drawImage(image, x, y, image.getWidth(observer), image.getHeight(observer), observer);
    }

    /**
     * The background colour is ignored; transparent pixels stay transparent in the PNG.
     */
    @Override
    public final boolean drawImage(Image image, int x, int y, Color background, ImageObserver observer) {
        return this.drawImage(image, x, y, observer);
    }

    @Override
    public final boolean drawImage(Image image, int x, int y, int width, int height, Color background, ImageObserver observer) {
        return this.drawImage(image, x, y, width, height, observer);
    }

    /** The part of the image between the source corners, drawn between the destination corners. */
    @Override
    public final boolean drawImage(Image image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
            ImageObserver observer) {
        int sw = Math.abs(sx2 - sx1);
        int sh = Math.abs(sy2 - sy1);

        // A source part with no width or height adds nothing; the destination is taken with min
        // and abs, so corners given in either order give the same box.
        if (sw > 0 && sh > 0) {
            BufferedImage part = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = part.createGraphics();
            g.drawImage(image, 0, 0, sw, sh, sx1, sy1, sx2, sy2, observer);
            g.dispose();
            this.drawImageItem(Math.min(dx1, dx2), Math.min(dy1, dy2), Math.abs(dx2 - dx1), Math.abs(dy2 - dy1), part, 0);
        }
        return true;
    }

    @Override
    public final boolean drawImage(Image image, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
            Color background, ImageObserver observer) {
        return this.drawImage(image, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
    }

    @Override
    public final boolean drawImage(Image image, AffineTransform at, ImageObserver observer) {
        // at maps only the image's box, and only its bounds are kept, so rotation or shear in at
        // does not turn the pixels.
        Rectangle2D b = at.createTransformedShape(new Rectangle(0, 0, image.getWidth(observer), image.getHeight(observer))).getBounds2D();
        this.drawImageItem(b.getX(), b.getY(), b.getWidth(), b.getHeight(), image, 0);
        return true;
    }

    @Override
    public final void drawImage(BufferedImage image, BufferedImageOp op, int x, int y) {
        // The filter runs first; a null op draws the image as it is.
        this.drawImage(op == null ? image : op.filter(image, null), x, y, null);
    }

    @Override
    public final void drawRenderedImage(RenderedImage image, AffineTransform at) {
        // Only a BufferedImage rendering is drawn; any other RenderedImage adds nothing.
        if (image instanceof BufferedImage) {
            this.drawImage((BufferedImage) image, at, null);
        }
    }

    @Override
    public final void drawRenderableImage(RenderableImage image, AffineTransform at) {
        this.drawRenderedImage(image.createDefaultRendering(), at);
    }

    // State.

    @Override
    public final Graphics create() {
        try {
            // The copy shares body, context, font, stroke and the clip shape but gets its own
            // transform, so translating or scaling it does not move the original's items.
            HwpGraphics copy = (HwpGraphics) super.clone();
            copy.transform = new AffineTransform(this.transform);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /**
     * Nothing to release; every item already went to the shared BodyWriter.
     */
    @Override
    public final void dispose() {
    }

    @Override
    public final void translate(int x, int y) {
        // Composed with the current transform, so it adds to the margins already set by the
        // writer.
        this.transform.translate(x, y);
    }

    @Override
    public final void translate(double x, double y) {
        this.transform.translate(x, y);
    }

    @Override
    public final void rotate(double theta) {
        this.transform.rotate(theta);
    }

    @Override
    public final void rotate(double theta, double x, double y) {
        this.transform.rotate(theta, x, y);
    }

    @Override
    public final void scale(double sx, double sy) {
        this.transform.scale(sx, sy);
    }

    @Override
    public final void shear(double shx, double shy) {
        this.transform.shear(shx, shy);
    }

    @Override
    public final void transform(AffineTransform at) {
        // Applied before the current transform, as Graphics2D.transform defines.
        this.transform.concatenate(at);
    }

    @Override
    public final void setTransform(AffineTransform at) {
        // Copied, so later changes to the caller's transform do not reach this one.
        this.transform = new AffineTransform(at);
    }

    @Override
    public final AffineTransform getTransform() {
        // A copy, so changing the returned transform does not affect later drawing.
        return new AffineTransform(this.transform);
    }

    @Override
    public final Color getColor() {
        return this.color;
    }

    @Override
    public final void setColor(Color color) {
        // A null colour is ignored, so color is never null.
        if (color != null) {
            this.color = color;
            this.paint = color;
        }
    }

    @Override
    public final Paint getPaint() {
        return this.paint;
    }

    @Override
    public final void setPaint(Paint paint) {
        // A non-Color paint such as a gradient is only stored; drawing still uses color.
        if (paint instanceof Color) {
            this.setColor((Color) paint);
        } else if (paint != null) {
            this.paint = paint;
        }
    }

    /** The fill of the next text or box (the report calls it for an item that is not transparent). */
    @Override
    public final void setBackground(Color background) {
        // Unlike AWT, where the background serves clearRect, here it is the next text's or box's
        // fill and is used up by that drawing.
        this.background = background;
    }

    @Override
    public final Color getBackground() {
        return this.background;
    }

    @Override
    public final Stroke getStroke() {
        return this.stroke;
    }

    @Override
    public final void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    @Override
    public final Font getFont() {
        return this.font;
    }

    @Override
    public final void setFont(Font font) {
        if (font != null) {
            this.font = font;
        }
    }

    @Override
    public final FontMetrics getFontMetrics(Font font) {
        // Measured against the shared 1x1 image's graphics, whatever the transform.
        return METRICS.getFontMetrics(font);
    }

    @Override
    public final FontRenderContext getFontRenderContext() {
        return METRICS.getFontRenderContext();
    }

    @Override
    public final GraphicsConfiguration getDeviceConfiguration() {
        return METRICS.getDeviceConfiguration();
    }

    @Override
    public final Composite getComposite() {
        return METRICS.getComposite();
    }

    @Override
    public final void setComposite(Composite composite) {
    }

    @Override
    public final void setRenderingHint(RenderingHints.Key key, Object value) {
    }

    @Override
    public final Object getRenderingHint(RenderingHints.Key key) {
        return null;
    }

    @Override
    public final void setRenderingHints(Map<?, ?> hints) {
    }

    @Override
    public final void addRenderingHints(Map<?, ?> hints) {
    }

    @Override
    public final RenderingHints getRenderingHints() {
        // Hints are never stored, so the returned set is always empty.
        return new RenderingHints(null);
    }

    @Override
    public final void setPaintMode() {
    }

    @Override
    public final void setXORMode(Color color) {
    }

    @Override
    public final void copyArea(int x, int y, int width, int height, int dx, int dy) {
    }

    @Override
    public final boolean hit(Rectangle rect, Shape shape, boolean onStroke) {
        // rect is taken in page space, as Graphics2D.hit defines, and the shape is mapped through
        // the transform before the test.
        return this.transform.createTransformedShape(shape).intersects(rect);
    }

    /** The clip is kept for the report's queries; HWPML shapes are not clipped. */
    @Override
    public final Shape getClip() {
        try {
            // Mapped back through the inverse transform so the caller gets it in its current user
            // space; a non-invertible transform such as scale(0, 0) yields null.
            return this.clip == null ? null : this.transform.createInverse().createTransformedShape(this.clip);
        } catch (java.awt.geom.NoninvertibleTransformException e) {
            return null;
        }
    }

    @Override
    public final void setClip(Shape clip) {
        // Stored in page space so it stays in place when the transform changes afterwards.
        this.clip = clip == null ? null : this.transform.createTransformedShape(clip);
    }

    @Override
    public final void setClip(int x, int y, int width, int height) {
        this.setClip(new Rectangle(x, y, width, height));
    }

    @Override
    public final void clip(Shape shape) {
        Shape s = this.transform.createTransformedShape(shape);

        if (this.clip == null) {
            this.clip = s;
        } else {
            // Further clips intersect by bounding boxes, so after two calls the clip is a
            // rectangle.
            this.clip = this.clip.getBounds2D().createIntersection(s.getBounds2D());
        }
    }

    @Override
    public final void clipRect(int x, int y, int width, int height) {
        this.clip(new Rectangle(x, y, width, height));
    }

    @Override
    public final Rectangle getClipBounds() {
        // null when no clip is set, as getClip returns.
        Shape c = this.getClip();
        return c == null ? null : c.getBounds();
    }
}
