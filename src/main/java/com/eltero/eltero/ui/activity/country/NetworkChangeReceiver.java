/*
 * Redraws the activity's header icons whenever a connectivity change broadcast arrives; other
 * actions are ignored.
 */
package com.eltero.eltero.ui.activity.country;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.eltero.eltero.util.DebugLog;

//=== CLASS ===================================================================
/**
 * Broadcast receiver for network change
 *
 */
final class NetworkChangeReceiver extends BroadcastReceiver {
	final CountryActivity activity;
	NetworkChangeReceiver(final CountryActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// The receiver is registered only for this action in onResume, but the check keeps any
		// other intent from refreshing the header.
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			try {
				intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				activity.setHeaderDrawables();
			} catch (final Exception e) {
				final String message = "BRNetworkChanged Exception: " + e.getMessage();
				DebugLog.logError();
				 
			}
		}
	}
}
