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
        if (order != null && order.equalsIgnoreCase("DESC")) Collections.reverse(sorted);
        return sorted;
    }

    public static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }
}
