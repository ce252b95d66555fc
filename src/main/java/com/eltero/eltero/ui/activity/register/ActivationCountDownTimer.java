/*
 * Counts an activation window down in whole seconds, writing the remaining time to the activity's
 * countdown view and to the ELTERO preferences on each tick and on finish. In smsOut and callOut
 * modes the ticks also press the activity's check button on a doubling schedule kept in the
 * activity's retryDelay. When time runs out, it removes the SMS receiver and offers the next step
 * for the mode: the resend link, a resend-SMS dialog, or an info dialog that restarts the
 * countdown.
 */
package com.eltero.eltero.ui.activity.register;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eltero.eltero.R;
import com.eltero.eltero.api.MessageTypes;

import java.util.Locale;

final class ActivationCountDownTimer extends CountDownTimer
{
  final ActivateActivity activity;

  ActivationCountDownTimer(ActivateActivity activity, long millisInFuture)
  {
    // Ticks come once a second; the activity's startCountDown passes the total length in
    // milliseconds.
    super(millisInFuture, 1000L);
    this.activity = activity;
  }

  @Override
  public final void onFinish()
  {
    // Called in every mode, but unregisterSmsReceiver only acts in smsIn mode.
    this.activity.unregisterSmsReceiver();

    if (this.activity.validationType.equalsIgnoreCase(MessageTypes.smsIn))
    {
      this.activity.resendView.setVisibility(View.VISIBLE);
    }
    else if (this.activity.validationType.equalsIgnoreCase(MessageTypes.smsOut))
    {
      this.activity.dialog = new Dialog(this.activity);
      this.activity.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.activity.dialog.setContentView(R.layout.dialog_confirm);

      this.activity.dialogText = (TextView)this.activity.dialog.findViewById(R.id.txt_title);
      this.activity.dialogText.setText(this.activity.phoneNumber);

      this.activity.dialogText = (TextView)this.activity.dialog.findViewById(R.id.txt_msg);
      this.activity.dialogText.setText(this.activity.getResources().getString(R.string.reg_sms_out));

      this.activity.dialogButton = (Button)this.activity.dialog.findViewById(R.id.btn_no);
      this.activity.dialogButton.setOnClickListener(new CancelDialogListener(this));

      this.activity.dialogButton = (Button)this.activity.dialog.findViewById(R.id.btn_yes);
      this.activity.dialogButton.setOnClickListener(new ResendSmsListener(this));
      this.activity.dialog.show();
    }
    else if (this.activity.validationType.equalsIgnoreCase(MessageTypes.callOut))
    {
      this.activity.dialog = new Dialog(this.activity);
      this.activity.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.activity.dialog.setContentView(R.layout.dialog_info);

      this.activity.dialogText = (TextView)this.activity.dialog.findViewById(R.id.txt_title);
      this.activity.dialogText.setText(this.activity.phoneNumber);

      this.activity.dialogText = (TextView)this.activity.dialog.findViewById(R.id.txt_msg);
      this.activity.dialogText.setText(this.activity.messageCompose);

      this.activity.dialogButton = (Button)this.activity.dialog.findViewById(R.id.btn_ok);
      this.activity.dialogButton.setOnClickListener(new OkDialogListener(this));
      this.activity.dialog.show();
    }

    // Zero remaining is stored with the current time, in the same keys that onTick writes.
    this.activity.countDownView.setText("00:00");
    this.activity.countDownSeconds = 0L;

    SharedPreferences.Editor editor = this.activity.getSharedPreferences("ELTERO", 0).edit();
    editor.putLong("dataCountDown", this.activity.countDownSeconds);
    editor.putLong("dataTimeSeconds", System.currentTimeMillis() / 1000L);
    editor.apply();
  }

  @Override
  public final void onTick(long millisUntilFinished)
  {
    // Example: 1795400 ms left gives seconds 1795, minutes 29 and a display of 29:55. Since 1795
    // equals 1800 minus 5, the first automatic check fires on this tick.
    this.activity.seconds = (millisUntilFinished / 1000L);
    this.activity.minutes = (this.activity.seconds / 60L);
    long seconds = this.activity.seconds % 60L;

    // %2d pads minutes below 10 with a space, so 5 minutes shows as " 5:00".
    String countDownText = String.format(Locale.getDefault(), "%2d:%02d", new Object[] { Long.valueOf(this.activity.minutes), Long.valueOf(seconds) });
    this.activity.countDownView.setText(countDownText);

    // Check the activation status after 5, 10, 20, ... seconds of an 1800-second countdown
    if (((this.activity.validationType.equalsIgnoreCase(MessageTypes.smsOut)) || (this.activity.validationType.equalsIgnoreCase(MessageTypes.callOut))) && (this.activity.seconds == 1800L - this.activity.retryDelay))
    {
      this.activity.checkButton.performClick();
      // The checks fall at 5, 10, 20 and so on up to 1280 s, nine in all; the next delay, 2560,
      // never matches, so no further checks run.
      this.activity.retryDelay *= 2L;
    }

    this.activity.countDownSeconds = this.activity.seconds;

    // Written every tick, so the preferences hold the remaining seconds together with the time
    // they were measured.
    SharedPreferences.Editor editor = this.activity.getSharedPreferences("ELTERO", 0).edit();
    editor.putLong("dataCountDown", this.activity.countDownSeconds);
    editor.putLong("dataTimeSeconds", System.currentTimeMillis() / 1000L);
    editor.apply();
  }
}
