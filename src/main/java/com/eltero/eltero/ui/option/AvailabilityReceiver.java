/*
 * Passes the broadcast's boolean "availability" extra to OptionFragment.setOnlineIcon; a missing
 * extra counts as false, which draws the offline icon.
 */
package com.eltero.eltero.ui.option;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AvailabilityReceiver extends BroadcastReceiver {
    final OptionFragment owner;

    AvailabilityReceiver(OptionFragment optionfragment)
    {
        owner = optionfragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        OptionFragment.setOnlineIcon(intent.getBooleanExtra("availability", false));
    }
}
