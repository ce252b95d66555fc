/*
 * Launches the system SENDTO intent with the activation text already filled in, then starts
 * ActivateActivity's countdown. destinationNo and messageCompose must be loaded before a tap. The
 * view argument is never read, which lets SendSmsRunnable call onClick with null.
 */
package com.eltero.eltero.ui.activity.register;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.eltero.eltero.R;
import com.eltero.eltero.ui.widget.PopupWidget;

/**
 * smsOut: opens the SMS app with the activation text addressed to the server's number, then waits
 * 1800 seconds, during which the countdown checks the activation.
 */
final class SendSmsClickListener
  implements View.OnClickListener
{
  final ActivateActivity activity;

  SendSmsClickListener(ActivateActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    // The toast is shown before the SMS app takes the foreground.
    PopupWidget.showToast(this.activity, this.activity.getResources().getString(R.string.alert_send_sms));
    Intent smsIntent = new Intent("android.intent.action.SENDTO");
    // The stored destination number has no plus sign, so one is added before encoding.
    smsIntent.setData(Uri.parse("smsto:" + Uri.encode("+" + this.activity.destinationNo)));
    // sms_body is the standard extra that fills in the message text.
    smsIntent.putExtra("sms_body", this.activity.messageCompose);
    smsIntent.putExtra("exit_on_sent", true);
    this.activity.startActivity(smsIntent);
    // The countdown starts as soon as the SMS app is launched, whether or not the user actually
    // sends the message.
    this.activity.startCountDown(1800L);
  }
}
