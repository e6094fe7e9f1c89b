package render;

/**
 * Arithmetic helpers of the chart renderers.
 */
public class MathUtil {

	/** a / b, or 0 when b is 0. */
	public static double divide(double a, double b) {
		return b == 0 ? 0 : a / b;
	}
}
