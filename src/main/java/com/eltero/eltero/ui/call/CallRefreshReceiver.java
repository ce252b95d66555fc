/*
 * Starts a new LoadCallsTask for the owning CallFragment when a broadcast arrives with at least
 * one extra, so each such broadcast triggers its own reload; extra-less intents do nothing.
 */
package com.eltero.eltero.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CallRefreshReceiver extends BroadcastReceiver {
    final CallFragment owner;

    CallRefreshReceiver(CallFragment fragment) {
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
