/*
 * Handles OK on the callOut end-of-countdown dialog: it starts a new 1800-second countdown, which
 * also resets the check schedule, and then closes the dialog.
 */
package com.eltero.eltero.ui.activity.register;

import android.view.View;

final class OkDialogListener
  implements View.OnClickListener
{
  final ActivationCountDownTimer owner;

  OkDialogListener(ActivationCountDownTimer owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    this.owner.activity.startCountDown(1800L);
    this.owner.activity.dialog.dismiss();
  }
}
