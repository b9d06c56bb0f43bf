package com.drabedex.android.erge.internal.util;

import android.util.Log;

/**
 * The app's log: debug for the download and play flow, log for storage and screens.
 */
public class LogUtil {
	/**
	 * One tag for the whole app, so logcat can filter on "erge".
	 */
	private static final String TAG = "erge";

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	public static void log(String msg) {
		Log.i(TAG, msg);
	}
}
