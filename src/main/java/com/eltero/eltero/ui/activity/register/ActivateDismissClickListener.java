/*
 * OK handler for the info dialog that ActivateSendTask builds. It reads the activity's dialog
 * field when clicked, so it closes whatever dialog is stored there at that moment.
 */
package com.eltero.eltero.ui.activity.register;

import android.view.View;

/**
 * Closes the dialog only.
 */
final class ActivateDismissClickListener
  implements View.OnClickListener
{
  final ActivateActivity activity;

  ActivateDismissClickListener(ActivateActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    this.activity.dialog.dismiss();
  }
}
