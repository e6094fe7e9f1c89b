package com.quadebex.common.util;

import java.util.Calendar;

/**
 * A calendar date given as "yyyyMMdd".
 */
public class DateUtil {
  private final Calendar calendar = Calendar.getInstance();

  /** Throws when the text is not eight digits of a date. */
  public DateUtil(String yyyymmdd) {
    // Not lenient, so a date such as 20240230 is rejected instead of rolling into March.
    calendar.setLenient(false);
    calendar.clear();
    calendar.set(Integer.parseInt(yyyymmdd.substring(0, 4)), Integer.parseInt(yyyymmdd.substring(4, 6)) - 1,
        Integer.parseInt(yyyymmdd.substring(6, 8)));
    // getTime makes the calendar check its fields, so a bad date throws in the constructor.
    calendar.getTime();
  }

  /** The number of the last day of the date's month, e.g. 29 for February 2024. */
  public int getLastDay() {
    return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
  }
}
