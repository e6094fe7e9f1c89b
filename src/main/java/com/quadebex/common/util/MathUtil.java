package com.quadebex.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal rounding of a double to a number of digits after the point; a negative count works on
 * the digits before it, e.g. round(1234.5, -2) gives 1200.
 */
public class MathUtil {
  private MathUtil() {
  }

  public static final double round(double value, int digits) {
    // HALF_UP rounds halves away from zero, so round(-2.5, 0) gives -3.
    return scale(value, digits, RoundingMode.HALF_UP);
  }

  public static final double trunc(double value, int digits) {
    // DOWN goes toward zero: trunc(-1.25, 1) gives -1.2, while floor gives -1.3.
    return scale(value, digits, RoundingMode.DOWN);
  }

  public static final double ceil(double value, int digits) {
    return scale(value, digits, RoundingMode.CEILING);
  }

  public static final double floor(double value, int digits) {
    return scale(value, digits, RoundingMode.FLOOR);
  }

  // Double.toString keeps the decimal digits as written, so round(2.675, 2) gives 2.68.
  private static double scale(double value, int digits, RoundingMode mode) {
    return new BigDecimal(Double.toString(value)).setScale(digits, mode).doubleValue();
  }
}
