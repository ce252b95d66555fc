/*
 * Relays the boolean "availability" extra of every received broadcast to the owning SMSActivity
 * through setAvailability. An intent without that extra reports false, so the activity is then
 * marked unavailable.
 */
package com.eltero.eltero.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AvailabilityReceiver
    extends BroadcastReceiver {
    final SMSActivity activity;
    
    AvailabilityReceiver(SMSActivity smsActivity) {
        this.activity = smsActivity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        this.activity.setAvailability(intent.getBooleanExtra("availability", false));
    }
}
