/*
 * Button handler for ActivateActivity's dialog. It calls a static helper on the activity with this
 * instance, then closes whichever dialog the activity's dialog field holds.
 */
package com.eltero.eltero.ui.activity.register;

import android.view.View;

/**
 * Keeps the activation going, so an incoming code is submitted again, and closes the dialog.
 */
final class ActivateCancelClickListener
  implements View.OnClickListener
{
  final ActivateActivity activity;

  ActivateCancelClickListener(ActivateActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    ActivateActivity.resetCancelRequested(this.activity);
    this.activity.dialog.dismiss();
  }
}
