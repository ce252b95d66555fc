/*
 * Places a SIP call to the stored number through SipCallManager and then dismisses PopupWidget's
 * shared contact dialog, in the same way as CallButtonListener.
 */
package com.eltero.eltero.ui.widget;

import android.content.Context;
import android.view.View;

import com.eltero.eltero.api.SipCallManager;

final class CallNumberListener implements View.OnClickListener {

	private final Context context;
	private final String number;

	CallNumberListener(Context context, String number) {
		this.context = context;
		this.number = number;
	}

	@Override
	public final void onClick(View paramView) {
		SipCallManager.getInstance().makeCall(context, number);
		PopupWidget.contactDialog.dismiss();
	}
}
