/*
 * Starts a fresh ChatLoadTask to reload the chat list for every broadcast that carries extras,
 * whatever their contents. Broadcasts without extras do nothing.
 */
package com.eltero.eltero.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ExtrasSyncReceiver extends BroadcastReceiver {
    final ChatFragment owner;
    ExtrasSyncReceiver(ChatFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            new ChatLoadTask(owner, (byte) 0).execute(new Void[0]);
        }
    }
}
