/*
 * Handles Yes on the smsOut end-of-countdown dialog: it opens an SMS app addressed to the
 * destination number with the composed message, then starts a new 1800-second countdown and closes
 * the dialog.
 */
package com.eltero.eltero.ui.activity.register;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.eltero.eltero.R;
import com.eltero.eltero.ui.widget.PopupWidget;

final class ResendSmsListener
  implements View.OnClickListener
{
  final ActivationCountDownTimer owner;

  ResendSmsListener(ActivationCountDownTimer owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    PopupWidget.showToast(this.owner.activity, this.owner.activity.getResources().getString(R.string.alert_send_sms));
    Intent smsIntent = new Intent("android.intent.action.SENDTO");
    // A plus is prefixed and the whole address encoded, so destination 60123 becomes
    // smsto:%2B60123.
    smsIntent.setData(Uri.parse("smsto:" + Uri.encode("+" + this.owner.activity.destinationNo)));
    smsIntent.putExtra("sms_body", this.owner.activity.messageCompose);
    smsIntent.putExtra("exit_on_sent", true);
    this.owner.activity.startActivity(smsIntent);
    this.owner.activity.startCountDown(1800L);
    this.owner.activity.dialog.dismiss();
  }
}
