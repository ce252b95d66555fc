/*
 * Forwards the boolean "availability" extra of each received broadcast to
 * CallOptionActivity.updateAvailability, passing false when the extra is missing.
 */
package com.eltero.eltero.ui.activity.option;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CallOptionReceiver extends BroadcastReceiver {
	final CallOptionActivity	activity;

	CallOptionReceiver(CallOptionActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		activity.updateAvailability(intent.getBooleanExtra("availability", false));
	}
}
