package render;

/**
 * Least-squares line through n points: compute() gives {intercept, slope}.
 */
public class LinearRegression {
	private final int n;
	private final double[] x;
	private final double[] y;

	public LinearRegression(int n, double[] x, double[] y) {
		this.n = n;
		this.x = x;
		this.y = y;
	}

	public double[] compute() {
		double sx = 0, sy = 0, sxx = 0, sxy = 0;
		for (int i = 0; i < n; i++) {
			sx += x[i];
			sy += y[i];
			sxx += x[i] * x[i];
			sxy += x[i] * y[i];
		}
		double slope = MathUtil.divide(n * sxy - sx * sy, n * sxx - sx * sx);
		return new double[] {MathUtil.divide(sy - slope * sx, n), slope};
	}
}
