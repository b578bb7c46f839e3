/*
 * Static helpers that check for null-or-empty strings, reverse arrays in place, join values with a
 * separator, round to decimal places and sleep the current thread.
 */
package com.dalvitro.sdk.utils;

public final class Utils {

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static <V> void reverse(V[] array, int startIndexInclusive, int endIndexExclusive) {
		if (array == null) {
			return;
		}
		// The start is clamped to 0 and the end to the array length, and j is the last index
		// reversed; for a length-5 array and reverse(a, 1, 10), i=1 and j=4, so (1,4) and (2,3)
		// are swapped.
		int i = startIndexInclusive < 0 ? 0 : startIndexInclusive;
		int j = Math.min(array.length, endIndexExclusive) - 1;

		V tmp;
		while (j > i) {
			tmp = array[j];
			array[j] = array[i];
			array[i] = tmp;
			j--;
			i++;
		}
	}

	public static <V> void reverse(V[] array) {
		reverse(array, 0, array.length);
	}

	public static <V> String join(Iterable<V> args, String separator) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (V arg : args) {
			// The separator goes only before the second and later items, so an empty input gives
			// "" and null items become "null".
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(String.valueOf(arg));
			i++;
		}
		return sb.toString();
	}

	public static String join(Object[] args, String separator) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (Object arg : args) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(String.valueOf(arg));
			i++;
		}
		return sb.toString();
	}

	public static double roundAvoid(double value, int places) {
		double scale = Math.pow(10, places);
		// For example, roundAvoid(2.345, 1) uses scale 10, rounds 23.45 to 23 and returns 2.3.
		return Math.round(value * scale) / scale;
	}

	public static void delay(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that sleep cleared, so callers can still see the
			// interruption after delay returns early.
			Thread.currentThread().interrupt();
		}
	}

}
