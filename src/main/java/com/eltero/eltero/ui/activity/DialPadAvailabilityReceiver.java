/*
 * Receives availability broadcasts for the dial pad, updates the activity's presence icon, and
 * rebuilds the popup call list when matched numbers exist.
 */
package com.eltero.eltero.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.eltero.eltero.ui.widget.PopupWidget;

final class DialPadAvailabilityReceiver extends BroadcastReceiver {
	final DialPadActivity activity;

	DialPadAvailabilityReceiver(final DialPadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final Bundle extras = intent.getExtras();
		if(extras != null) {
			// A missing "availability" extra counts as false, and broadcasts without any extras
			// are ignored entirely.
			this.activity.updatePresenceIcon(intent.getBooleanExtra("availability", false));
			if(this.activity.matchedNumbers != null) {
				PopupWidget.setCallListAdapter(context, this.activity.matchedNumbers);
			}
		}

	}
}
