/*
 * Connectivity broadcast receiver that passes connected, meaning not noConnectivity, to
 * RegisterActivity.setConnectionIcon. A missing extra reads as connected.
 */
package com.eltero.eltero.ui.activity.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows in the header whether the device has a connection.
 */
final class RegisterNetworkReceiver extends BroadcastReceiver
{
  final RegisterActivity activity;

  RegisterNetworkReceiver(RegisterActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    RegisterActivity.setConnectionIcon(this.activity, !intent.getBooleanExtra("noConnectivity", false));
  }
}
