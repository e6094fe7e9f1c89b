package pagebreak;

import java.awt.Image;

/**
 * The contract of a page-break HTML target as the chart band draws on it: the chart is placed as
 * an image item. No writer of this target is part of the program, so the band's
 * PageBreakGraphics branches run only for a target handed in from outside.
 */
public interface PageBreakGraphics {

	void drawImageItem(double x, double y, double width, double height, Image image, int mode);
}
