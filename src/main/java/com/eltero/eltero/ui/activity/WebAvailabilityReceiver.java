/*
 * Updates WebActivity's header icon from the availability extra of a received broadcast, but only
 * when the intent has extras. If it has extras but no availability key, the icon shows offline.
 */
package com.eltero.eltero.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WebAvailabilityReceiver
    extends BroadcastReceiver {
    final WebActivity activity;
    
    WebAvailabilityReceiver(WebActivity webActivity) {
        this.activity = webActivity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            this.activity.updateAvailabilityIcon(intent.getBooleanExtra("availability", false));
        }
    }
}
