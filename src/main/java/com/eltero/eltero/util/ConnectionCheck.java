/*
 * isConnected reports whether the active network is connected, and checkConnection uses it only to
 * warn the user with a toast. Neither method blocks an action, so callers decide what to do while
 * offline.
 */
package com.eltero.eltero.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eltero.eltero.R;
import com.eltero.eltero.ui.widget.PopupWidget;

/**
 * Asks the ConnectivityManager whether the device has a network connection.
 */
public final class ConnectionCheck {

	public static boolean isConnected(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no default network, which counts as
			// offline.
			return info != null && info.isConnected();
		} catch (Exception e) {
			String message = "isConnected Exception: " + e.getMessage();
			DebugLog.logError();
			// Any failure, including a missing permission, is treated as offline.
			return false;
		}
	}

	/**
	 * Shows the offline toast when there is no connection.
	 */
	public static void checkConnection(Context context) {
		if (!isConnected(context)) {
			PopupWidget.showToast(context, context.getResources().getString(R.string.error_offline));
		}
	}
}
