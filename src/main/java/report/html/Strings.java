package report.html;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text formats of the expression functions format, formatnls and mask.
 */
public class Strings {

	private static final String[] DATE_INPUTS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	private Strings() {
	}

	/**
	 * Formats a date written as "yyyy-MM-dd", optionally followed by a time, with a
	 * SimpleDateFormat pattern. Upper-case Y and D are read as year and day, so "YYYY.MM.DD" works.
	 * Throws when the value is not such a date.
	 */
	public static String formatDate(String value, String pattern) throws ParseException {
		Date date = null;
		// parse(String) may stop before the end of the text, so the longest format goes first;
		// otherwise "yyyy-MM-dd" would read "2020-01-05 10:30" and drop the time. Strict parsing
		// rejects a month of 13.
		for (int i = 0; i < DATE_INPUTS.length && date == null; i++) {
			SimpleDateFormat in = new SimpleDateFormat(DATE_INPUTS[i]);
			in.setLenient(false);
			try {
				date = in.parse(value.trim());
			} catch (ParseException e) {
				// Earlier failures only move on to the next format; the date-only format's
				// exception is the one thrown.
				if (i == DATE_INPUTS.length - 1) {
					throw e;
				}
			}
		}
		// In SimpleDateFormat Y is the week year and D the day of the year, so "YYYY.MM.DD"
		// becomes "yyyy.MM.dd". Y and D inside quoted literals are replaced too.
		return new SimpleDateFormat(pattern.replace('Y', 'y').replace('D', 'd')).format(date);
	}

	/**
	 * Places the characters of the value on the '#' of the pattern and keeps the other pattern
	 * characters, e.g. "0212345678" with "##-####-####" gives "02-1234-5678". The output ends
	 * where the value or the pattern ends.
	 */
	public static String formatString(String value, String pattern) {
		return fill(value, pattern, false);
	}

	/**
	 * As formatString, and a '*' of the pattern hides the character it stands for, e.g.
	 * "9001011234567" with "######-*******" gives "900101-*******".
	 */
	public static String formatMask(String value, String mask) {
		return fill(value, mask, true);
	}

	/**
	 * Formats a number with a DecimalFormat pattern (see FormatUtil.formatNumber); a value that is
	 * not a number, or an empty pattern, leaves the value as it is, and an empty value gives the
	 * third argument.
	 */
	public static String applyFormat(String value, String pattern, String empty) {
		// Checked before the pattern, so an empty value gives the third argument even with no
		// pattern.
		if (value == null || value.equals("")) {
			return empty;
		}
		if (pattern == null || pattern.equals("")) {
			return value;
		}
		try {
			// Commas are removed and the value trimmed first, so " 1,234.5" reads as 1234.5.
			return com.quadebex.common.util.FormatUtil.formatNumber(Double.parseDouble(value.trim().replace(",", "")), pattern);
		} catch (NumberFormatException e) {
			return value;
		}
	}

	private static String fill(String value, String pattern, boolean hide) {
		StringBuffer out = new StringBuffer();
		int v = 0;
		// Stops when either string runs out: "123" with "##-##" gives "12-3", "12" gives "12"
		// without the dash, and value characters past the pattern are dropped.
		for (int i = 0; i < pattern.length() && v < value.length(); i++) {
			char p = pattern.charAt(i);
			if (p == '#') {
				out.append(value.charAt(v++));
			} else if (hide && p == '*') {
				out.append('*');
				// The hidden character is used up but not shown.
				v++;
			} else {
				out.append(p);
			}
		}
		return out.toString();
	}
}
