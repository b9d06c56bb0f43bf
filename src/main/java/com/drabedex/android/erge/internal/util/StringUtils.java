package com.drabedex.android.erge.internal.util;

import java.util.Locale;

public class StringUtils {

	public static boolean isEmpty(String value) {
		// A value of only whitespace counts as empty.
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Throws NumberFormatException on an empty or unparsable value; callers treat that as "off".
	 */
	public static int toInt(String value) {
		// Surrounding spaces are allowed. A null value throws NullPointerException.
		return Integer.parseInt(value.trim());
	}

	public static int toSeconds(int millis) {
		return millis / 1000;
	}

	/**
	 * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
	 */
	public static String formatTime(int millis) {
		// Part-seconds are dropped. 3725000 ms gives "1:02:05", and 65000 ms gives "01:05".
		int seconds = toSeconds(millis);
		int hours = seconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
