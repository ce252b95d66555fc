/*
 * On a broadcast that carries a contactNumber extra, starts a LoadCallsTask for the call fragment
 * and rebuilds the contact dialog when the number matches CallFragment.currentNumber.
 */
package com.eltero.eltero.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.ui.widget.PopupWidget;

final class AddBuddyReceiver2 extends BroadcastReceiver {

	final CallFragment fragment;
	AddBuddyReceiver2(CallFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getStringExtra("contactNumber") != null) {
			new LoadCallsTask(this.fragment).execute();
			// equalsIgnoreCase returns false for a null currentNumber, so no dialog is rebuilt
			// when none is set.
			if (intent.getStringExtra("contactNumber").equalsIgnoreCase(CallFragment.currentNumber))
				PopupWidget.populateContactDialog(CallFragment.activity, CallFragment.currentNumber);
		}
	}
}
