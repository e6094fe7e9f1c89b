package app.style;

import java.awt.Graphics2D;

/**
 * The PDF/print Graphics2D, which draws whole text runs and places the glyphs itself. Only the
 * members the text layout calls are declared here; the PDF export writes the class out.
 */
public abstract class ExtendedGraphics extends Graphics2D {

    /** The width of text in the current font as the target measures it. */
    public abstract float measureWidth(String text);
}
