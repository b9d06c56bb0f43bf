package com.drabedex.android.erge.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabedex.android.erge.common.NetworkUtils;

/**
 * The state of the active network, from the system's connectivity service.
 */
public class NetworkUtil {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network.
		return connectivity == null ? null : connectivity.getActiveNetworkInfo();
	}

	/**
	 * An active network exists and connectivity over it is possible.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Available is not the same as connected. isConnected answers that.
		return info != null && info.isAvailable();
	}

	/**
	 * The active network is connected.
	 */
	public static boolean isConnected(Context context) {
		// context is not used. The answer comes from NetworkUtils.
		return NetworkUtils.isNetworkConnected();
	}

	/**
	 * The active network is Wi-Fi.
	 */
	public static boolean isWifi(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Only TYPE_WIFI counts. Ethernet or any other type returns false.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
