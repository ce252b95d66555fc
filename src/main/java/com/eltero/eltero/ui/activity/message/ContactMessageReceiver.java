package com.eltero.eltero.ui.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.api.GlobalNotifier;

/**
 * Reloads messages, the notification and the header when a message arrives from the open contact.
 */
final class ContactMessageReceiver extends BroadcastReceiver {
    final MessageActivity activity;

    ContactMessageReceiver(MessageActivity messageActivity) {
        activity = messageActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getExtras() == null) {
            return;
        }
        else {
            // Broadcasts naming another contact, or naming none, are ignored.
            if (activity.recipient.equalsIgnoreCase(intent.getStringExtra("contactNumber"))) {
                new LoadChatsTask(activity).execute(new Void[0]);
                GlobalNotifier.refreshChatNotification(activity);
                activity.updateHeader();
                return;
            }
            return;
        }
    }
}
