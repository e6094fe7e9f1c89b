package report.html;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Draws lines with a width and a line style (0 solid, 1 dash, 2 dot, 3 dash-dot).
 */
public class DecorationPainter {

    public static void drawStyledLine(Graphics g, int x1, int y1, int x2, int y2, int width, int style, int startCap, int endCap, int capSize) {
        Graphics2D g2 = (Graphics2D) g;
        Stroke saved = g2.getStroke();
        float w = Math.max(width, 1);
        float[] dash = null;
        if (style == 1) {
            dash = new float[] { 4 * w, 2 * w };
        } else if (style == 2) {
            dash = new float[] { w, w };
        } else if (style == 3) {
            dash = new float[] { 4 * w, 2 * w, w, 2 * w };
        }
        g2.setStroke(new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f));
        g2.drawLine(x1, y1, x2, y2);
        g2.setStroke(saved);
    }
}
