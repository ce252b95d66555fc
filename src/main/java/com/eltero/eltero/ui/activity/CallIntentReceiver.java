/*
 * Forwards every broadcast it receives, as the raw intent, to
 * CallActivity.handleConnectivityChange. Which broadcasts arrive depends on the filter the
 * receiver is registered with.
 */
package com.eltero.eltero.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CallIntentReceiver extends BroadcastReceiver {
	final CallActivity activity;

	CallIntentReceiver(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		activity.handleConnectivityChange(intent);
	}
}
