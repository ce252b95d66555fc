/*
 * Broadcast receiver that copies the boolean extra "setCallOut" into the manager's callInProgress
 * flag; an intent without that extra clears the flag.
 */
package com.eltero.eltero.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CallOutReceiver extends BroadcastReceiver
{
    final SipCallManager controller;
    
    CallOutReceiver(final SipCallManager controller) {
        super();
        this.controller = controller;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        this.controller.callInProgress = intent.getBooleanExtra("setCallOut", false);
    }
}
