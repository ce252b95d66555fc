/*
 * Click handler for the dialog's resend choice: it runs ActivateActivity.startRequestTask again
 * with the activity's stored phoneNumber, and only then dismisses the dialog. Both fields are read
 * at click time, so they must be set before the button can be tapped.
 */
package com.eltero.eltero.ui.activity.register;

import android.view.View;

/**
 * Asks for a new activation code, then closes the dialog.
 */
final class ResendClickListener
  implements View.OnClickListener
{
  final ActivateActivity activity;

  ResendClickListener(ActivateActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    ActivateActivity.startRequestTask(this.activity, this.activity.phoneNumber);
    this.activity.dialog.dismiss();
  }
}
