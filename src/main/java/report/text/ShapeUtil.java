package report.text;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * Shape factories of the chart drawing. Arc angles are degrees clockwise from 12 o'clock.
 */
public class ShapeUtil {

	/** The rectangle, with rounded corners of the radius when it is above 0. */
	public static Shape toShape(Rectangle r, int radius) {
		if (radius > 0) {
			return new RoundRectangle2D.Double(r.x, r.y, r.width, r.height, radius, radius);
		}
		// This is a copy, so changes to the returned shape leave r as it is.
		return new Rectangle(r);
	}

	public static Rectangle2D createBounds(double x, double y, double w, double h) {
		return new Rectangle2D.Double(x, y, w, h);
	}

	/**
	 * The arc of rect from the start of the slice start..end to its middle, so that its end point
	 * is where the slice's label anchors.
	 */
	public static Arc2D createArc(Rectangle2D rect, double start, double end, int type) {
		// Arc2D counts degrees counterclockwise from 3 o'clock. 90 - start moves 0 to 12 o'clock,
		// and the negative extent runs clockwise. The slice 0..90 gives start 90 and extent -45.
		return new Arc2D.Double(rect, 90 - start, -(end - start) / 2, type);
	}

	/** The whole slice start..end of rect scaled by scale about its origin. */
	public static Arc2D createArc(Rectangle2D rect, double start, double end, int type, double scale) {
		// Width and height scale but x and y stay, so the arc grows right and down.
		return new Arc2D.Double(rect.getX(), rect.getY(), rect.getWidth() * scale, rect.getHeight() * scale,
				90 - start, -(end - start), type);
	}

	/**
	 * The slice rectangle moved out of the pie along the middle of its angles (x start, y end) by
	 * as far as it stays inside limit.
	 */
	public static Rectangle2D explodeSlice(Rectangle2D slice, Rectangle2D limit, Point2D angles) {
		// This is the smallest gap between slice and limit on any side, so the moved box stays
		// inside in every direction.
		double room = Math.min(Math.min(slice.getX() - limit.getX(), slice.getY() - limit.getY()),
				Math.min(limit.getMaxX() - slice.getMaxX(), limit.getMaxY() - slice.getMaxY()));
		// With y pointing down, sin and -cos turn a clockwise-from-12 angle into x and y. The
		// slice 0..180 has mid 90 and moves right by room.
		double mid = Math.toRadians((angles.getX() + angles.getY()) / 2);
		return new Rectangle2D.Double(slice.getX() + room * Math.sin(mid), slice.getY() - room * Math.cos(mid),
				slice.getWidth(), slice.getHeight());
	}
}
