/*
 * Reacts to each instance ID token refresh by starting RegistrationIntentService with a plain
 * intent that carries no extras.
 */
package com.eltero.eltero.service;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService
{
    @Override
    public final void onTokenRefresh() 
    {
        // Start the registration service.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
