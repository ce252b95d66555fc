/*
 * Reacts to connectivity-change broadcasts for the messaging service and stores the noConnectivity
 * flag in service.pending. When connectivity returns, it restarts the periodic reconnect timer.
 * When it is lost, it tears down the service's media upload receiver, contact observer, timer,
 * XMPP session and SIP binding.
 */
package com.eltero.eltero.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.api.SipCallManager;
import com.eltero.eltero.util.DebugLog;

import java.util.Timer;

final class NetworkChangeReceiver extends BroadcastReceiver {
    final ElteroMessagingService service;

    NetworkChangeReceiver(ElteroMessagingService elteroMessagingService) {
        service = elteroMessagingService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE"))
        {
            // A missing noConnectivity extra counts as connected.
            service.pending = intent.getBooleanExtra("noConnectivity", false);

            String changeLog = "updateNetworkChange noConnectivity: " + service.pending;
            DebugLog.logDebug();

            if(!service.pending)
            {
                try
                {
                    // A cancelled java.util.Timer cannot schedule again, so a fresh Timer replaces
                    // it. NetworkRetryTask first fires after 2 s and then every 5 s until the
                    // timer is next cancelled.
                    service.connectTimer.cancel();
                    service.connectTimer = new Timer();
                    service.connectTimer.schedule(new NetworkRetryTask(this), 2000L, 5000L);
                }
                catch (Exception e)
                {
                    String exceptionLog = "updateNetworkChange Exception: " + e.getMessage();
                    DebugLog.logDebug();
                }
            }else {
                // Each teardown step has its own try, so a receiver or observer that is already
                // unregistered does not stop the rest; goOffline runs regardless.
                try {
                    service.unregisterReceiver(service.mediaUploadReceiver);
                }catch (Exception e)
                {
                    String exceptionLog = "updateNetworkChange unregisterReceiver Exception: "+ e.getMessage();
                    DebugLog.logDebug();
                }

                try {
                    service.getApplicationContext().getContentResolver().unregisterContentObserver(service.contactObserver);
                }catch (Exception e)
                {
                    String exceptionLog = "updateNetworkChange unregisterContentObserver Exception: "+ e.getMessage();
                    DebugLog.logDebug();
                }
                try {
                    service.connectTimer.cancel();
                }catch (Exception e)
                {
                    String exceptionLog = "updateNetworkChange retryConnection Exception: "+ e.getMessage();
                    DebugLog.logDebug();
                }
                service.goOffline();

                try {
                    context.getApplicationContext().unbindService(SipCallManager.getInstance());
                    SipCallManager.getInstance().stopService();
                } catch (Exception e) {
                    String exceptionLog = "updateNetworkChange unbindService Exception: " + e.getMessage();
                    DebugLog.logDebug();
                }
                // Runs even if unbinding failed, giving SipCallManager the service as its context.
                SipCallManager.getInstance().setContext(service);
            }
        }
    }
}
