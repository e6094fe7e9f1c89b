package com.quadebex.common.util;

/**
 * Font sizes in whole units of a twentieth of a point, so that a size scaled by a zoom factor is
 * rounded to the same step everywhere.
 */
public class SizeConverter {

    public static int toUnits(double points) {
        // For example, 10.5 points gives 210 units, and toFontSize(210) gives 10.5 back.
        return (int) Math.round(points * 20.0D);
    }

    public static double toFontSize(int units) {
        return units / 20.0D;
    }
}
