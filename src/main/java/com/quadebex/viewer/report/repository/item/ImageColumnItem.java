/*
 * Draws a picture in place of text. getImage reads and caches the image the value names, and
 * drawAtPrint lets the inherited drawing paint the box with the value blanked, then places the
 * picture by the originalSize and fixedRate flags and the alignment, scaled like the rest of the
 * page.
 */
package com.quadebex.viewer.report.repository.item;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * An image whose value is the file path or URL of the picture (IMAGECOLUMN takes it from a data
 * column). The picture is stretched to the box, kept in its ratio (fixed rate), or drawn at its
 * own size.
 */
public class ImageColumnItem extends TextItem {

    private boolean fixedRate;
    private boolean originalSize;
    private transient Image image;
    private String imageSource;

    public ImageColumnItem(String type, String id, Point startPoint, Point endPoint, Color foreground,
            Hashtable expressions, boolean visible, Color background, boolean transparent, String value, Font font,
            int hAlign, int vAlign, boolean underline, boolean autosize, int thickness, int autofont, int textSpace,
            String sqlid, String columnName, String columnInfo, String format, int lineSpace, boolean wordWrap,
            String tooltip, Hashtable styles, String link, String direction, Hashtable borders, boolean fixedRate,
            int rotation) {
        super(type, id, startPoint, endPoint, foreground, expressions, visible, background, transparent, value, font,
                hAlign, vAlign, underline, autosize, thickness, autofont, textSpace, sqlid, columnName, columnInfo,
                format, lineSpace, wordWrap, tooltip, styles, link, direction, borders, rotation);
        this.fixedRate = fixedRate;
    }

    public final void setFixedRate(boolean fixedRate) {
        this.fixedRate = fixedRate;
    }

    public final void setOriginalSize(boolean originalSize) {
        this.originalSize = originalSize;
    }

    /** The picture the value names, read once per value; null when it cannot be read. */
    public final Image getImage() {
        String source = getValue();
        if (source == null || source.equals("")) {
            return null;
        }
        // Reading happens only when the value differs from the last one tried. A failed read
        // records the source too, so the same bad value returns null without retrying.
        if (!source.equals(imageSource)) {
            imageSource = source;
            try {
                // A "://" found after the first character selects a URL; anything else is read as
                // a file path. ImageIO.read also gives null for data no reader can decode.
                image = source.indexOf("://") > 0 ? ImageIO.read(new URL(source)) : ImageIO.read(new File(source));
            } catch (Exception e) {
                image = null;
            }
        }
        return image;
    }

    /** Draws the background and borders, then the picture aligned in the box. */
    @Override
    public void drawAtPrint(Graphics2D g, int x, int y, double scale) {
        String value = getValue();
        // Blanked so the inherited drawing does not write the path as text; it is restored right
        // after.
        setValue("");
        super.drawAtPrint(g, x, y, scale);
        setValue(value);
        Image picture = getVisible() ? getImage() : null;
        if (picture == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int imageWidth = picture.getWidth(null);
        int imageHeight = picture.getHeight(null);
        // originalSize wins over fixedRate; with neither set, the picture stretches to the box.
        if (originalSize) {
            width = imageWidth;
            height = imageHeight;
        } else if (fixedRate && imageWidth > 0 && imageHeight > 0) {
            // For example, a 200x100 box and a 400x100 image give ratios 0.5 and 1.0; the smaller
            // wins, so the picture is drawn at 200x50.
            double ratio = Math.min((double) width / imageWidth, (double) height / imageHeight);
            width = (int) (imageWidth * ratio);
            height = (int) (imageHeight * ratio);
        }
        // Offsets use the box size, so a centered picture larger than the box (originalSize) gets
        // a negative offset and overflows on both sides.
        int left = getStartXPos() + (getHAlign() == 1 ? (getWidth() - width) / 2 : getHAlign() == 2 ? getWidth() - width : 0);
        int top = getStartYPos() + (getVAlign() == 1 ? (getHeight() - height) / 2 : getVAlign() == 2 ? getHeight() - height : 0);
        g.drawImage(picture, (int) Math.round((x + left) * scale), (int) Math.round((y + top) * scale),
                (int) Math.round(width * scale), (int) Math.round(height * scale), null);
    }
}
