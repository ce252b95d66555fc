/*
 * Reloads the conversation when a message update is broadcast. Single chats reload only when
 * "contactNumber" matches the recipient. Group chats reload whenever the recipient exists as a
 * group, without reading any id from the broadcast. Other chat types ignore it.
 */
package com.eltero.eltero.ui.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.contact.GroupDao;

final class MessageUpdateReceiver extends BroadcastReceiver {
    final MessageActivity activity;

    MessageUpdateReceiver(MessageActivity messageActivity) {
        activity = messageActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getExtras() == null) {
            return;
        }
        else {
            // chatType is compared ignoring case, so "Single" and "single" both take this branch.
            if (activity.chatType.equalsIgnoreCase("single")) {
                if (activity.recipient.equalsIgnoreCase(intent.getStringExtra("contactNumber"))) {
                    new LoadChatsTask(activity).execute(new Void[0]);
                    return;
                }
            } else if (activity.chatType.equalsIgnoreCase("group") && GroupDao.isGroupExist(context, activity.recipient)) {
                new LoadChatsTask(activity).execute(new Void[0]);
                return;
            }
            return;
        }
    }
}
