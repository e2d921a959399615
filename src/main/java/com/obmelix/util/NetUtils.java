/*
 * Checks network connectivity through ConnectivityManager.
 */
package com.obmelix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean hasDataConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager or no active network both lead to false; isConnected separates a
		// connected network from one still connecting.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
