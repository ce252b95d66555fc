/*
 * Opens an SMS composer through a SENDTO intent addressed to the number with a plus sign in front,
 * prefilled with the send_sms_message text, then dismisses PopupWidget's contact dialog.
 */
package com.eltero.eltero.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.eltero.eltero.R;

final class InviteSmsListener implements View.OnClickListener {

	private final String number;
	private final Context context;

	InviteSmsListener(String number, Context context) {
		this.number = number;
		this.context = context;
	}

	@Override
	public final void onClick(View view) {
		final Intent smsIntent = new Intent("android.intent.action.SENDTO");
		// Uri.encode percent-escapes the added plus so it survives parsing into the smsto URI.
		smsIntent.setData(Uri.parse("smsto:" + Uri.encode("+" + number)));

		smsIntent.putExtra("sms_body",
				context.getResources().getString(R.string.send_sms_message));

		smsIntent.putExtra("exit_on_sent", true);
		context.startActivity(smsIntent);
		PopupWidget.contactDialog.dismiss();
	}
}
