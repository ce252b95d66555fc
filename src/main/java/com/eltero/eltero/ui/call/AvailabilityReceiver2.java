/*
 * On an availability broadcast with any extras, updates the call fragment's header icon, starts a
 * LoadCallsTask and, when a current number is set, rebuilds that contact's dialog.
 */
package com.eltero.eltero.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.ui.widget.PopupWidget;

final class AvailabilityReceiver2 extends BroadcastReceiver {
	final CallFragment fragment;

	AvailabilityReceiver2(CallFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getExtras() != null) {
			// A missing availability extra reads as false, so the offline icon is shown.
			fragment.setAvailability(intent.getBooleanExtra("availability", false));

			new LoadCallsTask(this.fragment).execute();
			if (CallFragment.currentNumber != null)
				PopupWidget.populateContactDialog(CallFragment.activity, CallFragment.currentNumber);
		}
	}
}
