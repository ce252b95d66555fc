/*
 * Reads the active network from ConnectivityManager and picks a label in order: Wi-Fi, then the
 * mobile subtype name, then the type name. Anything else yields UNKNOWN.
 */
package com.eltero.eltero.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Names the network a call runs over, for the in-call screen: "WIFI", the mobile network's
 * subtype (e.g. "LTE", "HSPA"), or "UNKNOWN".
 */
public final class CallQualityProbe {

	public static String getNetworkType(Context context) {
		// Any exception, such as a SecurityException when network-state permission is missing,
		// also ends in UNKNOWN.
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// A network that exists but is not connected falls through to UNKNOWN.
			if (info != null && info.isConnected()) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					return "WIFI";
				}
				String subtype = info.getSubtypeName();
				if (subtype != null && subtype.length() > 0) {
					return subtype;
				}
				// Reached when the subtype name is empty, for example on a non-Wi-Fi type without
				// a subtype.
				if (info.getTypeName() != null) {
					return info.getTypeName();
				}
			}
		} catch (Exception e) {
			String message = "getNetworkType Exception: " + e.getMessage();
			DebugLog.logError();
		}
		return "UNKNOWN";
	}
}
