package numeric;

/**
 * Rounding of chart coordinates.
 */
public class Rounding {

	/** The nearest int, halves up. */
	public static int round(double v) {
		return (int) Math.round(v);
	}
}
