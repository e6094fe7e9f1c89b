package report.text;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * Draws item borders.
 */
public class ShapeRenderer {

	/** Outlines the shape in the width and colour; no colour or width draws nothing. */
	public static void drawBorder(Graphics2D g, Shape shape, int width, Color color) {
		if (color == null || width <= 0) {
			return;
		}
		// The caller's colour and stroke are put back afterwards, so later drawing on g is
		// unaffected.
		Color oldColor = g.getColor();
		Stroke oldStroke = g.getStroke();
		g.setColor(color);
		g.setStroke(new BasicStroke(width));
		g.draw(shape);
		g.setStroke(oldStroke);
		g.setColor(oldColor);
	}
}
