package render;

import java.awt.Graphics2D;

/**
 * The SVG-recording Graphics2D of the vector page output, which draws whole text runs. The text
 * layout only tells it apart from other targets; the viewer/export area writes the class out.
 */
public abstract class AnnotatedGraphics extends Graphics2D {
}
