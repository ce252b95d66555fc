/*
 * Handles No on the smsOut end-of-countdown dialog: it only dismisses the dialog, so no new
 * countdown starts.
 */
package com.eltero.eltero.ui.activity.register;

import android.view.View;

final class CancelDialogListener
  implements View.OnClickListener
{
  final ActivationCountDownTimer owner;

  CancelDialogListener(ActivationCountDownTimer owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view)
  {
    this.owner.activity.dialog.dismiss();
  }
}
