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
            // Broadcasts naming another contact are ignored. One naming none is a finished media
            // download (MediaDownloadTask), whose row is then drawn with the file.
            String number = intent.getStringExtra("contactNumber");
            if (number == null || activity.recipient.equalsIgnoreCase(number)) {
                new LoadChatsTask(activity).execute(new Void[0]);
                GlobalNotifier.refreshChatNotification(activity);
                activity.updateHeader();
                return;
            }
            return;
        }
    }
}
