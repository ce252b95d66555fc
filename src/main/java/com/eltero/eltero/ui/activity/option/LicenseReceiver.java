/*
 * Forwards the boolean "availability" extra of each broadcast to LicenseActivity.updateStatus,
 * passing false when the extra is missing.
 */
package com.eltero.eltero.ui.activity.option;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LicenseReceiver extends BroadcastReceiver {
	final LicenseActivity	activity;

	LicenseReceiver(LicenseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		activity.updateStatus(intent.getBooleanExtra("availability", false));
	}
}
