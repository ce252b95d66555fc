/*
 * Forwards the boolean "availability" extra of each received broadcast to the DisplayWidget's
 * online indicator, and reads a missing extra as false.
 */
package com.eltero.eltero.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AvailabilityReceiver2 extends BroadcastReceiver
{
    final DisplayWidget widget;

    AvailabilityReceiver2 ( DisplayWidget directory )
    {
        widget = directory;
    }

    public final void onReceive ( Context context, Intent intent )
    {
        widget.setOnlineIndicator( intent.getBooleanExtra( "availability", false ) );
    }
}
