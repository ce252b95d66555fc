/*
 * Reloads the owning CallFragment's call list on a new background LoadCallsTask whenever the
 * received intent carries any extras; intents without extras are ignored.
 */
package com.eltero.eltero.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CallLogReceiver extends BroadcastReceiver {
    final CallFragment owner;

    CallLogReceiver(CallFragment fragment) {
        super();
        this.owner = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            new LoadCallsTask(this.owner, (byte) 0).execute(new Void[0]);
        }
    }
}
