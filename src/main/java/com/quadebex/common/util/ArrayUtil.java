package com.quadebex.common.util;

import java.util.ArrayList;

/**
 * Array helpers.
 */
public class ArrayUtil {

	/** The values in a list, in order. */
	public static ArrayList<Integer> toList(int[] values) {
		// An empty array gives an empty list; a null array throws.
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < values.length; i++) {
			list.add(values[i]);
		}
		return list;
	}
}
