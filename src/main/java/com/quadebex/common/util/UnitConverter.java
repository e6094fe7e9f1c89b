package com.quadebex.common.util;

/**
 * Length unit conversion between "mm", "inch", "point" and "pixel" (a pixel is a point: the
 * report's 72 units an inch).
 */
public class UnitConverter {

	/** The value given in the unit from, expressed in the unit to. */
	public static double convert(String from, String to, double value) {
		// For example, 25.4 mm to point gives 25.4 * 72 / 25.4 = 72; an unknown unit throws
		// IllegalArgumentException.
		return value * perInch(to) / perInch(from);
	}

	private static double perInch(String unit) {
		if (unit.equalsIgnoreCase("mm")) return 25.4;
		if (unit.equalsIgnoreCase("inch")) return 1;
		if (unit.equalsIgnoreCase("point") || unit.equalsIgnoreCase("pixel")) return 72;
		throw new IllegalArgumentException(unit);
	}
}
