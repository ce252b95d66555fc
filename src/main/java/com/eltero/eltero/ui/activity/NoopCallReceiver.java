/*
 * Broadcast receiver tied to CallActivity whose onReceive ignores every intent, so receiving a
 * broadcast causes no action on the call screen.
 */
package com.eltero.eltero.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NoopCallReceiver extends BroadcastReceiver {
	final CallActivity activity;

	NoopCallReceiver(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
	}
}
