/*
 * Hands a push-token refresh to ElteroMessagingService as MODE 24, tagged with from "token" so the
 * work that follows can tell who asked. IntentService runs onHandleIntent on its own worker thread
 * and stops once the intent is handled.
 */
package com.eltero.eltero.service;

import android.app.IntentService;
import android.content.Intent;

import com.eltero.eltero.util.DebugLog;

/**
 * Runs when the push token is refreshed (MyInstanceIDListenerService). The backend knows this
 * device through the account's login, so the messaging service logs in again.
 */
public class RegistrationIntentService extends IntentService
{
    public RegistrationIntentService()
    {
        // The name is given to the IntentService worker thread.
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String message = "onHandleIntent token refresh";
        DebugLog.logDebug();

        Intent service = new Intent(this, ElteroMessagingService.class);
        service.putExtra("MODE", 24);
        service.putExtra("from", "token");
        startService(service);
    }
}
