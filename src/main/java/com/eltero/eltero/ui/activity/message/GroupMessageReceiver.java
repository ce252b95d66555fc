/*
 * Refreshes the header when a broadcast's "groupID" extra matches the activity's recipient,
 * ignoring case. Broadcasts without extras or with another id are ignored.
 */
package com.eltero.eltero.ui.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GroupMessageReceiver extends BroadcastReceiver {
    final MessageActivity activity;

    GroupMessageReceiver(MessageActivity messageActivity) {
        activity = messageActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getExtras() == null) {
            return;
        }
        else {
            if (activity.recipient.equalsIgnoreCase(intent.getStringExtra("groupID"))) {
                activity.updateHeader();
                return;
            }
            return;
        }
    }
}
