/*
 * Forwards the boolean "availability" extra of each broadcast to HyppMeActivity.updateStatus,
 * passing false when the extra is missing.
 */
package com.eltero.eltero.ui.activity.option;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HyppMeReceiver extends BroadcastReceiver {
	final HyppMeActivity	activity;

	HyppMeReceiver(HyppMeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		this.activity.updateStatus(intent.getBooleanExtra("availability", false));
	}
}
