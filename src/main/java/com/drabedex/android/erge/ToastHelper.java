package com.drabedex.android.erge;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts from places that hold only a Context.
 */
public class ToastHelper {

	public static void show(Context context, String message) {
		// Needs a thread with a Looper, normally the main thread.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
