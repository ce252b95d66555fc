/*
 * Runs SendSmsClickListener.onClick with a null view on the activity, so the same toast, SMS
 * intent and countdown follow without a tap.
 */
package com.eltero.eltero.ui.activity.register;

/**
 * First start in smsOut mode: the SMS app opens by itself, as a tap on the instruction would.
 */
final class SendSmsRunnable implements Runnable
{
  final ActivateActivity activity;

  SendSmsRunnable(ActivateActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    new SendSmsClickListener(this.activity).onClick(null);
  }
}
