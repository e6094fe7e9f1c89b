package render;

import java.util.Arrays;
import java.util.Vector;

/**
 * Curve maths of the distribution charts (types 10 to 14).
 */
public class LinearScale {

	/**
	 * At x: kind 0 the normal density (mean a, deviation b), kind 2 the Weibull distribution
	 * function (shape a, scale b), kind 3 the exponential density (mean a), any other kind the
	 * Weibull density (shape a, scale b).
	 */
	public static double evaluate(int kind, double x, double a, double b) {
		if (kind == 0) {
			double z = (x - a) / b;
			return Math.exp(-z * z / 2) / (b * Math.sqrt(2 * Math.PI));
		}
		if (x < 0) {
			return 0;
		}
		if (kind == 2) {
			return 1 - Math.exp(-Math.pow(x / b, a));
		}
		if (kind == 3) {
			return Math.exp(-x / a) / a;
		}
		return a / b * Math.pow(x / b, a - 1) * Math.exp(-Math.pow(x / b, a));
	}

	/**
	 * Weibull density at x for scale a and characteristic life b, whose shape is b / a.
	 */
	public static double valueAt(double x, double a, double b) {
		return evaluate(1, x, b / a, b);
	}

	/** The Weibull plot transform of an x value: its natural logarithm. */
	public static double scale(double x) {
		return Math.log(x);
	}

	/**
	 * Fills labels and series 0 of group 0 of cellData from the rows {category, series, value,
	 * ...}, ordered by value, for a histogram of groupCount groups that the renderer bins.
	 */
	public static void load(Vector rows, int seriesCount, int groupCount, String[] labels, String[][][] cellData) {
		String[][] sorted = new String[rows.size()][];
		for (int i = 0; i < sorted.length; i++) {
			sorted[i] = (String[]) rows.elementAt(i);
		}
		Arrays.sort(sorted, (p, q) -> Double.compare(Double.parseDouble(p[2]), Double.parseDouble(q[2])));
		for (int i = 0; i < sorted.length; i++) {
			labels[i] = sorted[i][0];
			cellData[0][0][i] = sorted[i][2];
		}
	}
}
