/*
 * Reloads the open conversation when a broadcast reports that its chat was cleared, then refreshes
 * the chat notification and the header.
 */
package com.eltero.eltero.ui.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.api.GlobalNotifier;

final class ChatClearedReceiver extends BroadcastReceiver {
    final MessageActivity activity;

    ChatClearedReceiver(MessageActivity messageActivity) {
        activity = messageActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getExtras() == null) {
            return;
        }
        else {
            // Broadcasts for other chats fall through. A missing "chatID" extra never matches,
            // because equalsIgnoreCase(null) returns false.
            if (activity.chatId.equalsIgnoreCase(intent.getStringExtra("chatID"))) {
                // Dropping the adapter makes LoadChatsTask build a new one (result 0 or 1) instead
                // of refreshing the old list.
                activity.messageAdapter = null;
                new LoadChatsTask(activity).execute(new Void[0]);
                GlobalNotifier.refreshChatNotification(activity);
                activity.updateHeader();
                return;
            }
            return;
        }
    }
}
