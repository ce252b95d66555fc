/*
 * Opens a chat when its item is tapped. Single chats, and groups with status 1 or 3, start
 * MessageActivity with the chat ID, number and a "single" or "group" TAG. Other groups, except
 * status 2, are sent to the messaging service instead. The same branching appears in the chat
 * entry of ChatMenuItemClickListener.
 */
package com.eltero.eltero.ui.chat;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.message.MessageActivity;
import com.eltero.eltero.util.DebugLog;

    public final class ChatItemOpenListener implements View.OnClickListener {
    ChatItem item;

    /***
     * OnClickListener for chatitem.
     *
     * @param onHold the chat item this listener acts on.
     */
    public ChatItemOpenListener(ChatItem onHold) {
        item = onHold;
    }

    @Override
    public final void onClick(View v) {
        try {
            String chatID = item.chatId;
            String conatctNumber = item.contactNumber;
            String contactName = item.displayName;
            int chatType = item.status;
            final String avatarName = item.avatar;
            String groupSubject = item.groupChatFk;
            // A null or empty groupChatFk counts as a single chat here. For example, groupChatFk
            // "" opens with TAG "single".
            if (groupSubject == null || groupSubject.length() == 0) {
                final Intent chatIntent = new Intent(ChatFragment.activity, MessageActivity.class);
                chatIntent.putExtra("chatID", chatID);
                chatIntent.putExtra("contactNumber", conatctNumber);
                chatIntent.putExtra("TAG", "single");
                ChatFragment.activity.startActivity(chatIntent);
            } else if (chatType == 1 || chatType == 3) {
                final Intent chatIntent = new Intent(ChatFragment.activity, MessageActivity.class);
                chatIntent.putExtra("chatID", chatID);
                chatIntent.putExtra("contactNumber", conatctNumber);
                chatIntent.putExtra("TAG", "group");
                ChatFragment.activity.startActivity(chatIntent);
            } else if (chatType != 2) {
                // Other group types are handed to the service (mode 36) before they can be opened
                final Intent chatIntent = new Intent(ChatFragment.activity, ElteroMessagingService.class);
                // The service receives the item's number as groupID, its display name as
                // groupSubject and its avatar name.
                chatIntent.putExtra("MODE", 36);
                chatIntent.putExtra("groupID", conatctNumber);
                chatIntent.putExtra("groupSubject", contactName);
                chatIntent.putExtra("groupAvatarName", avatarName);
                ChatFragment.activity.startService(chatIntent);
            }
        } catch (final Exception ex) {
            String tag = ChatFragment.TAG;
            // Failures are logged, and the tap has no other effect.
            DebugLog.logException(ex);
        }
    }
}
