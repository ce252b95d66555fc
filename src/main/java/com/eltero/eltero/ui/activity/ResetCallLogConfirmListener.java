/*
 * Confirms the reset-call-log dialog: clears the call log, broadcasts a refresh and dismisses the
 * dialog held in MainActivity.duplicateDialog.
 */
package com.eltero.eltero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.eltero.eltero.contact.CallModel;

final class ResetCallLogConfirmListener implements View.OnClickListener {
	final MainMenuListener menu;
	private final Activity activity;

	ResetCallLogConfirmListener(final MainMenuListener menu, Activity activity) {
		super();
		this.menu = menu;
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		CallModel.resetCallLog(activity);
		// Sent after the reset so that receivers reload an already emptied log; the "from" extra
		// is "main".
		Intent intent = new Intent("com.eltero.eltero.call.refresh");
		intent.putExtra("from", "main");
		this.activity.sendBroadcast(intent);
		// Dismissed last, after the reset and the broadcast have run.
		MainActivity.duplicateDialog.dismiss();
	}
}
