/*
 * Every received broadcast, whatever its action or extras, makes WebActivity dial the roaming
 * call-forwarding code that matches the toggle's current state.
 */
package com.eltero.eltero.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RoamingReceiver
    extends BroadcastReceiver {
    final WebActivity activity;
    
    RoamingReceiver(WebActivity webActivity) {
        this.activity = webActivity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        WebActivity.switchRoaming(this.activity);
    }
}
