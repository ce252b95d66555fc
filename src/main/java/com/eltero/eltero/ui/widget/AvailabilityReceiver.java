/*
 * Broadcast receiver that passes the intent's boolean "availability" extra on to the edit widget's
 * online indicator.
 */
package com.eltero.eltero.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AvailabilityReceiver extends BroadcastReceiver
{
    final EditWidget widget;


    AvailabilityReceiver(EditWidget widget)
    {
        this.widget = widget;
    }


    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // If the extra is missing, it is read as false, so the indicator shows offline.
        this.widget.setOnlineIndicator(intent.getBooleanExtra("availability", false));
    }
}
