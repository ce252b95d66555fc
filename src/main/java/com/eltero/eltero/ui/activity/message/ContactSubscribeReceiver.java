/*
 * Refreshes the chat header when a subscription broadcast names this single chat's recipient.
 * Broadcasts without extras, broadcasts in group chats and broadcasts for other contacts change
 * nothing.
 */
package com.eltero.eltero.ui.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.util.DebugLog;

final class ContactSubscribeReceiver extends BroadcastReceiver {
    final MessageActivity activity;

    ContactSubscribeReceiver(MessageActivity messageActivity) {
        activity = messageActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null && activity.chatType.equalsIgnoreCase("single")) {
            try {
                String msisdn = intent.getStringExtra("contactNumber");
                // The comparison ignores case, and a null number never matches.
                if (activity.recipient.equalsIgnoreCase(msisdn))
                    activity.updateHeader();
            } catch (Exception exception) {
                String s3 = MessageActivity.logTag;
                String s4 = "BRContactSubscribe Exception: " + exception.getMessage();
                DebugLog.logError();
                return;
            }
            return;
        }
    }
}
