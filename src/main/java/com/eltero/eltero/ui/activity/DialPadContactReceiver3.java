/*
 * Rebuilds the dial pad's popup call list from the activity's matched numbers when a broadcast
 * names a contact. Broadcasts without a "contactNumber" extra, or arriving before any numbers were
 * matched, are ignored.
 */
package com.eltero.eltero.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.ui.widget.PopupWidget;

final class DialPadContactReceiver3 extends BroadcastReceiver {
	final DialPadActivity activity;

	DialPadContactReceiver3(final DialPadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		String contactNumber = intent.getStringExtra("contactNumber");

		if(contactNumber != null && (this.activity.matchedNumbers != null)) {
			PopupWidget.setCallListAdapter(context, this.activity.matchedNumbers);
		}
	}
}
