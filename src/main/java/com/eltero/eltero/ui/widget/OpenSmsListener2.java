/*
 * Opens SMSActivity for one contact, passing the name and number as the contactName and
 * contactNumber extras, then dismisses PopupWidget's contact dialog, so that dialog must exist
 * before a click.
 */
package com.eltero.eltero.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.eltero.eltero.ui.activity.SMSActivity;

final class OpenSmsListener2 implements View.OnClickListener {

	private final Context context;
	private final String contactName;
	private final String contactNumber;

	OpenSmsListener2(Context context, String contactName,
			String contactNumber) {
		this.context = context;
		this.contactName = contactName;
		this.contactNumber = contactNumber;
	}

	@Override
	public final void onClick(View paramView) {
		Intent intent = new Intent(context, SMSActivity.class);
		intent.putExtra("contactName", contactName);
		intent.putExtra("contactNumber", contactNumber);
		context.startActivity(intent);
		PopupWidget.contactDialog.dismiss();
	}
}
