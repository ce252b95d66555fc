/*
 * Forwards the boolean "availability" extra of each broadcast to EditActivity.setOnlineIcon,
 * passing false when the extra is missing.
 */
package com.eltero.eltero.ui.activity.option;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class EditReceiver extends BroadcastReceiver {
	final EditActivity	activity;

	EditReceiver(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		activity.setOnlineIcon(intent.getBooleanExtra("availability", false));
	}
}
