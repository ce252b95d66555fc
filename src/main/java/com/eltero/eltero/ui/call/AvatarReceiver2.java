/*
 * On an avatar broadcast naming a contactNumber, starts a LoadCallsTask for the call fragment and
 * rebuilds the contact dialog if that number equals CallFragment.currentNumber.
 */
package com.eltero.eltero.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.ui.widget.PopupWidget;

final class AvatarReceiver2 extends BroadcastReceiver {

	final CallFragment fragment;
	AvatarReceiver2(CallFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getStringExtra("contactNumber") != null) {
			new LoadCallsTask(this.fragment).execute();
			// The comparison ignores case, and a null currentNumber never matches.
			if (intent.getStringExtra("contactNumber").equalsIgnoreCase(CallFragment.currentNumber))
				PopupWidget.populateContactDialog(CallFragment.activity, CallFragment.currentNumber);
		}
	}
}
