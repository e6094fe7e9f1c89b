package report.html;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import sort.BorderStyle;

/**
 * Draws lines with a width and a line style (0 solid, 1 dash, 2 dot, 3 dash-dot).
 */
public class DecorationPainter {

    public static void drawStyledLine(Graphics g, int x1, int y1, int x2, int y2, int width, int style, int startCap, int endCap, int capSize) {
        Graphics2D g2 = (Graphics2D) g;
        // The stroke is restored after the line, so g keeps its stroke.
        Stroke saved = g2.getStroke();
        g2.setStroke(stroke(style, width));
        g2.drawLine(x1, y1, x2, y2);
        g2.setStroke(saved);
    }

    /** The stroke of a line style at the width (at least 1). */
    public static BasicStroke stroke(int style, float width) {
        // Widths below 1 are drawn at 1.
        float w = Math.max(width, 1);
        float[] dash = null;
        if (style == 1) {
            // Dash lengths scale with the width: width 2 gives 8 on and 4 off.
            dash = new float[] { 4 * w, 2 * w };
        } else if (style == 2) {
            dash = new float[] { w, w };
        } else if (style == 3) {
            dash = new float[] { 4 * w, 2 * w, w, 2 * w };
        }
        // Butt caps keep each dash at exactly its length.
        return new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f);
    }

    /**
     * A frame of one border style around the bounds, its width at the scale; inside keeps the
     * line within the bounds. Style -1 or width 0 draws nothing.
     */
    public static void drawBorder(Graphics2D g, Rectangle2D bounds, BorderStyle border, double scale, boolean inside) {
        // A null border, a negative style or a width of 0 or less draws nothing.
        if (border == null || border.getStyle() < 0 || border.getWidth() <= 0) {
            return;
        }
        // The width is at least 1 after scaling: width 1 at scale 0.4 rounds to 0 and is drawn at
        // 1.
        int w = (int) Math.max(Math.round(border.getWidth() * scale), 1);
        // Half the stroke is inset so the centred line stays inside: width 3 gives inset 1.
        int inset = inside ? w / 2 : 0;
        int x1 = (int) bounds.getX() + inset;
        int y1 = (int) bounds.getY() + inset;
        // The extra 1 puts the right and bottom lines on the last pixel inside the bounds.
        int x2 = (int) (bounds.getX() + bounds.getWidth()) - inset - (inside ? 1 : 0);
        int y2 = (int) (bounds.getY() + bounds.getHeight()) - inset - (inside ? 1 : 0);
        Color savedColor = g.getColor();
        // A border without a colour is drawn black.
        g.setColor(border.getColor() == null ? Color.black : border.getColor());
        drawStyledLine(g, x1, y1, x2, y1, w, border.getStyle(), 0, 0, 0);
        drawStyledLine(g, x1, y2, x2, y2, w, border.getStyle(), 0, 0, 0);
        drawStyledLine(g, x1, y1, x1, y2, w, border.getStyle(), 0, 0, 0);
        drawStyledLine(g, x2, y1, x2, y2, w, border.getStyle(), 0, 0, 0);
        g.setColor(savedColor);
    }
}
