/*
 * Reacts to presence broadcasts in single chats only. When the contact named in the broadcast is
 * this chat's recipient, it refreshes the header, starts the messaging service in mode 27 and
 * marks that contact's chat as read.
 */
package com.eltero.eltero.ui.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.util.DebugLog;

final class ContactPresenceReceiver extends BroadcastReceiver {
    final MessageActivity activity;

    ContactPresenceReceiver(MessageActivity messageActivity) {
        activity = messageActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Group chats and broadcasts without extras fall straight through, so nothing is done for
        // them.
        if (intent.getExtras() != null && activity.chatType.equalsIgnoreCase("single")) {
            try {
                String chatNumber = intent.getStringExtra("contactNumber");
                // A missing "contactNumber" extra gives null, which equalsIgnoreCase treats as no
                // match.
                if (activity.recipient.equalsIgnoreCase(chatNumber)) {
                    activity.updateHeader();
                    Intent intent1 = new Intent(activity, ElteroMessagingService.class);
                    intent1.putExtra("MODE", 27);
                    activity.startService(intent1);
                    ChatModel.updateChatIsReadByChatID(context, chatNumber);
                }
            } catch (Exception exception) {
                String logTag = MessageActivity.logTag;
                String s2 = "BRContactPresence Exception: " + exception.getMessage();
                DebugLog.logError();
            }
            return;
        }
    }
}
