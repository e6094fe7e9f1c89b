/*
 * Sorts int arrays and returns their distinct values as an ascending list of Integer, which
 * CsvGraphics uses to order row and column coordinates. sortUnique runs a median-of-three
 * quicksort that leaves ranges of five or fewer unsorted. A single insertion sort over the whole
 * array then finishes them, moving each element only a short distance.
 */
package export2;

import java.util.ArrayList;

public class IntegerSorter
{
	/**
	 * Sorts the array in place and returns its distinct values in ascending order.
	 */
	public static final ArrayList sortUnique(int[] arr)
	{
		ArrayList uniqArr = null;
		
		try
		{
			quickSort(arr, 0, arr.length - 1);
			insertionSort(arr, 0, arr.length - 1);
			
			uniqArr = new ArrayList();
			// For an empty array this read throws; the exception is printed and an empty list is
			// returned.
			uniqArr.add(new Integer(arr[0]));
			
			// Sorted input puts duplicates next to each other, so {3, 1, 3} becomes {1, 3, 3} and
			// yields [1, 3].
			for (int i = 1; i < arr.length; i++)
				if (!uniqArr.contains(new Integer(arr[i])))
					uniqArr.add(new Integer(arr[i]));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return uniqArr;
	}
	
	
	// Median-of-three quicksort; ranges of five or fewer elements are left for the insertion sort.
	private static void quickSort(int[] a, int begin, int end)
	{
		if (end - begin > 4)
		{
			int tempIndex = (end + begin) / 2;
			
			if (a[begin] > a[tempIndex]) swap(a, begin, tempIndex);
			if (a[begin] > a[end]) swap(a, begin, end);
			if (a[tempIndex] > a[end]) swap(a, tempIndex, end);
			
			// Parking the pivot at end - 1 leaves a[end], which is at least the pivot, to stop the
			// upward scan, while a[begin], at most the pivot, stops the downward one.
			int right = end - 1;
			swap(a, tempIndex, right);
			int pivot = a[right];
			
			tempIndex = begin;
			
			
			while (true)
			{
				tempIndex++;
				if (a[tempIndex] < pivot) continue;
				
				do
				{
					right--;
				} while (a[right] > pivot);
				
				if (right < tempIndex)
				{
					swap(a, tempIndex, end - 1);
					quickSort(a, begin, right);
					quickSort(a, tempIndex + 1, end);
					return;
				}
				
				swap(a, tempIndex, right);
			}
		}
	}
	
	
	private static void swap(int[] a, int m, int n)
	{
		int temp = a[m];
		a[m] = a[n];
		a[n] = temp;
	}
	
	
	private static void insertionSort(int[] arr, int start, int end)
	{
		int temp, idx;
		
		for (int i = start + 1; i <= end; i++)
		{
			temp = arr[i];
			
			for (idx = i; idx > start && arr[idx - 1] > temp; idx--)
				arr[idx] = arr[idx - 1];
				
			arr[idx] = temp;
		}
	}
}
