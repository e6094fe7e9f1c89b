package report.html;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Loads report images (a file path, an http(s)/file URL or the bytes of a BLOB) and makes the
 * copies the painters need: flattened, transparent, turned, scaled or cut to a size. A load that
 * fails returns null.
 */
public class ImageLoader {

    public static BufferedImage load(String path) {
        try {
            if (path.regionMatches(true, 0, "http://", 0, 7) || path.regionMatches(true, 0, "https://", 0, 8)
                    || path.regionMatches(true, 0, "file:", 0, 5)) {
                return ImageIO.read(new URL(path));
            }
            return ImageIO.read(new File(path));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * ImageIO.read also returns null, without an exception, when no reader knows the format.
     */
    public static BufferedImage load(byte[] data) {
        try {
            return ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        }
    }

    /** An opaque copy of image drawn over background. */
    public static BufferedImage withBackground(BufferedImage image, Color background) {
        // TYPE_INT_RGB has no alpha, so transparent parts of image take the background colour
        // given to drawImage.
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(image, 0, 0, background, null);
        g.dispose();
        return out;
    }

    /** A copy in which the pixels of colour key are transparent. */
    public static BufferedImage makeTransparent(BufferedImage image, Color key) {
        BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                // Only the RGB bits are compared, so alpha is ignored on both sides; a match
                // becomes fully transparent 0 and every other pixel keeps its own alpha.
                out.setRGB(x, y, (rgb & 0xffffff) == (key.getRGB() & 0xffffff) ? 0 : rgb);
            }
        }
        return out;
    }

    /** The image turned clockwise by a multiple of 90 degrees; width and height swap for 90 and 270. */
    public static Image orient(Image image, int degrees) {
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        // Normalises to 0..3 quarter turns: -90 gives 3, 450 gives 1. Degrees that are not a
        // multiple of 90 are cut toward zero, so 135 turns one quarter.
        int quarter = ((degrees / 90) % 4 + 4) % 4;
        boolean swap = quarter % 2 == 1;
        BufferedImage out = new BufferedImage(swap ? h : w, swap ? w : h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        // The rotation turns about the origin, so this shift brings the picture back onto the
        // canvas: quarter 1 moves right by the new width, 2 moves right and down, 3 moves down by
        // the new height.
        g.translate(quarter == 1 || quarter == 2 ? out.getWidth() : 0, quarter >= 2 ? out.getHeight() : 0);
        g.rotate(Math.toRadians(quarter * 90));
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return out;
    }

    /** The image turned clockwise by degrees on a canvas that holds all of it. */
    public static Image rotate(Image image, int degrees) {
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        double r = Math.toRadians(degrees);
        double sin = Math.abs(Math.sin(r));
        double cos = Math.abs(Math.cos(r));
        // The canvas is the bounding box of the turned image, e.g. 100x50 at 30 degrees gives
        // round(86.6 + 25) = 112 by round(50 + 43.3) = 93.
        BufferedImage out = new BufferedImage((int) Math.round(w * cos + h * sin), (int) Math.round(w * sin + h * cos), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // Read from the last step back: move the image centre to the origin, turn, then move it to
        // the canvas centre.
        AffineTransform t = AffineTransform.getTranslateInstance(out.getWidth() / 2.0, out.getHeight() / 2.0);
        t.rotate(r);
        t.translate(-w / 2.0, -h / 2.0);
        g.drawImage(image, t, null);
        g.dispose();
        return out;
    }

    /** The image scaled to width x height. */
    public static Image resample(Image image, int width, int height) {
        // BufferedImage rejects a zero or negative size, so the canvas is at least 1x1; drawImage
        // still gets the requested width and height.
        BufferedImage out = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return out;
    }

    /** The image at its own scale on a width x height canvas, cut at the right and bottom. */
    public static Image resize(Image image, int width, int height) {
        // No scaling: parts past width or height are cut, and a smaller image leaves transparent
        // space at the right and bottom.
        BufferedImage out = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return out;
    }
}
