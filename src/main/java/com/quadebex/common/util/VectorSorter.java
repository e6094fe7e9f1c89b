package com.quadebex.common.util;

import java.util.Collections;
import java.util.Vector;

/**
 * Sorts a Vector of values by their text, "ASC" or "DESC". Two values that both read as numbers
 * are compared as numbers.
 */
public class VectorSorter {

    public static Vector sort(Vector source, String order) {
        Vector sorted = new Vector(source);
        Collections.sort(sorted, (a, b) -> compare(String.valueOf(a), String.valueOf(b)));
        // DESC reverses the ascending result, so equal values come out in the reverse of their
        // input order.
        if (order != null && order.equalsIgnoreCase("DESC")) Collections.reverse(sorted);
        return sorted;
    }

    public static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
        } catch (NumberFormatException e) {
            boolean na = isNumber(a), nb = isNumber(b);
            // A number sorts first; two values that are not numbers compare as case-sensitive
            // text.
            return na != nb ? (na ? -1 : 1) : a.compareTo(b);
        }
    }

    private static boolean isNumber(String s) {
        try {
            Double.parseDouble(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
