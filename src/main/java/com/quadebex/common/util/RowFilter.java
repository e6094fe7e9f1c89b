package com.quadebex.common.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * Sorts a data set's rows by columns: each sort key is { 1-based column number, "ASC" or "DESC" },
 * the first key first. Rows equal on every key keep their order. Two numbers compare as numbers,
 * a number sorts before any value that is not a number, and two such values compare as text.
 */
public class RowFilter {

	private String[][] datum;

	public RowFilter(String[][] rows, Vector keys) {
		datum = rows;
		if (rows == null || keys == null || keys.size() == 0) return;
		final int n = keys.size();
		final int[] columns = new int[n];
		final boolean[] descending = new boolean[n];
		for (int i = 0; i < n; i++) {
			String[] key = (String[]) keys.elementAt(i);
			// Keys are 1-based, so "2" reads index 1; text that is not a number throws
			// NumberFormatException.
			columns[i] = Integer.parseInt(key[0].trim()) - 1;
			descending[i] = "DESC".equalsIgnoreCase(key[1]);
		}
		// Arrays.sort on objects is stable, which keeps rows that are equal on every key in their
		// order.
		Arrays.sort(datum, new Comparator() {
			public int compare(Object a, Object b) {
				for (int i = 0; i < n; i++) {
					int c = VectorSorter.compare(valueAt((String[]) a, columns[i]), valueAt((String[]) b, columns[i]));
					if (c != 0) return descending[i] ? -c : c;
				}
				return 0;
			}
		});
	}

	private static String valueAt(String[] row, int column) {
		// A short row or a null cell sorts as empty text.
		return column >= 0 && column < row.length && row[column] != null ? row[column] : "";
	}

	/** The sorted rows (the array given, sorted in place). */
	public String[][] getDatum() {
		return datum;
	}
}
