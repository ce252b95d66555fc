/*
 * Handles connectivity-change broadcasts for WebActivity. When the network is back and a reload is
 * pending, the page reloads, and the header availability icon is updated to match connectivity on
 * every broadcast.
 */
package com.eltero.eltero.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.util.DebugLog;

final class NetworkChangeReceiver
    extends BroadcastReceiver {
    final WebActivity activity;
    
    NetworkChangeReceiver(WebActivity webActivity) {
        this.activity = webActivity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!action.equals("android.net.conn.CONNECTIVITY_CHANGE")) return;
        // The extra defaults to false, so a broadcast without it counts as connected.
        boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
        if ((this.activity.reloadOnResume || this.activity.reloadRequested) && !noConnectivity) {
            this.activity.webView.reload();
        }
        try {
            this.activity.updateAvailabilityIcon(!noConnectivity);
        }
        catch (Exception e) {
            String message = "BRNetworkChanged Exception: " + e.getMessage();
            DebugLog.logError();
        }
    }
}
