/*
 * Connectivity broadcast receiver that reads the noConnectivity extra. A missing extra counts as
 * connected.
 */
package com.eltero.eltero.ui.activity.register;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.R;

/**
 * Shows in the header whether the device has a connection.
 */
final class ActivateNetworkReceiver extends BroadcastReceiver
{
  final ActivateActivity activity;

  ActivateNetworkReceiver(ActivateActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    // Offline keeps the back arrow on the left of the logo view and puts the offline icon on its
    // right; the online look is drawn by ActivateActivity.showOnlineLogo.
    if (intent.getBooleanExtra("noConnectivity", false))
      this.activity.logoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_navigation_previous_item, 0,
          R.drawable.ic_hyppme_offline, 0);
    else
      ActivateActivity.showOnlineLogo(this.activity);
  }
}
