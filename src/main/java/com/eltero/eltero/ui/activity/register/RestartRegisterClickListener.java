/*
 * Click handler that abandons the pending activation. It wipes the shared preferences, stops the
 * countdown and the SMS receiver, and replaces this screen with RegisterActivity. The activity's
 * timer, receiver and dialog are all torn down before the new screen starts.
 */
package com.eltero.eltero.ui.activity.register;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;

/**
 * Gives up this activation: the stored activation state is reset, and the registration screen
 * opens in place of this one.
 */
final class RestartRegisterClickListener
  implements View.OnClickListener
{
  final ActivateActivity activity;

  RestartRegisterClickListener(ActivateActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
    // Mode 0 is Context.MODE_PRIVATE.
    SharedPreferences.Editor editor = this.activity.getSharedPreferences("ELTERO", 0).edit();
    // clear runs first and the put follows in the same editor, so after apply the file holds only
    // the -1 marker.
    editor.clear();
    editor.putInt("SPLASH_CURRENT_ACTIVITY_KEY", -1);
    editor.apply();

    // timer is null when no countdown was ever started, so the cancel is guarded.
    if (this.activity.timer != null)
      this.activity.timer.cancel();
    this.activity.unregisterSmsReceiver();
    this.activity.dialog.dismiss();

    Intent intent = new Intent(this.activity, RegisterActivity.class);
    // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11. On older devices the intent carries no
    // flags, and finish alone removes this screen.
    if (Build.VERSION.SDK_INT >= 11)
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    this.activity.startActivity(intent);
    this.activity.finish();
  }
}
