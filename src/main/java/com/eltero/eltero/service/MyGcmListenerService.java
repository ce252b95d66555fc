/*
 * Handles each incoming GCM message by reading its message extra for debug logging and then
 * starting ElteroMessagingService with MODE 24 and from set to GcmService. The start request sits
 * outside the try, so it is made even when reading the payload throws.
 */
package com.eltero.eltero.service;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.eltero.eltero.util.DebugLog;

public class MyGcmListenerService extends GcmListenerService {

    private final String logTag = "MyGcmListenerService";

    @Override
    public final void onMessageReceived(String from, Bundle data) {

        try
        {
            String message = data.getString("message");

            String fromText = "From: " + from;
            DebugLog.logDebug();
            String messageText = "Message: " + message;
            DebugLog.logDebug();
        }catch (Exception e){
            DebugLog.logException(e);
        }

        Intent service = new Intent(this, ElteroMessagingService.class);
        service.putExtra("MODE", 24);
        service.putExtra("from", "GcmService");
        startService(service);
    }

}
