/*
 * Periodic timer task that watches the messaging service's XMPP link. It reconnects when nothing
 * was heard for too long, otherwise sends an XMPP ping, and always broadcasts the current
 * availability.
 */
package com.eltero.eltero.service;

import android.content.Intent;

import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;

import java.util.TimerTask;

final class PingTimerTask extends TimerTask {

    final ElteroMessagingService service;

    PingTimerTask(ElteroMessagingService elteroMessagingService) {
        service = elteroMessagingService;
    }

    @Override
    public final void run() {

            long currentTimeMillis = System.currentTimeMillis();
            String currentLog = "restartPingTimer current: " + CommonUtils.formatTime(currentTimeMillis / 1000L);
            DebugLog.logDebug();

        // A lastPingTime older than 100000 ms (100 s) forces a reconnect and skips the ping for
        // this tick. For example, 120 s of silence reconnects, while 60 s sends a ping.
        if(currentTimeMillis - service.lastPingTime > 100000L) {
            String reconnectLog = "restartPingTimer reconnect: " + (currentTimeMillis - service.lastPingTime)+ " > 100000";
            DebugLog.logDebug();
            service.reconnect();
        } else if (service.jabberConnected) {
            // its answer, like any stanza, sets lastPingTime (XmppEvents)
            try {
                // The id embeds the current millis, so each ping is distinct.
                service.xmpp.sendXmlRaw("<iq type='get' id='ping" + currentTimeMillis + "'><ping xmlns='urn:xmpp:ping'/></iq>");
            } catch (Exception e) {
                String exceptionLog = "restartPingTimer ping Exception: " + e.getMessage();
                DebugLog.logDebug();
            }
        }

        Intent intent = new Intent("com.eltero.eltero.profile.availability");
        intent.putExtra("availability", service.jabberConnected);
        service.sendBroadcast(intent);

    }
}
