/*
 * Deletes a chat once the user confirms. It removes the chat log row and all messages for the chat
 * ID and starts the messaging service with MODE 33. It then broadcasts a chat refresh tagged
 * "deletechat" and dismisses the shared dialog.
 */
package com.eltero.eltero.ui.chat;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.service.ElteroMessagingService;

   final class ConfirmDeleteChatListener implements View.OnClickListener {
    final ChatMenuItemClickListener owner;
    private final String chatId;

    ConfirmDeleteChatListener(ChatMenuItemClickListener owner, String chatID) {
        this.owner = owner;
        this.chatId = chatID;
    }
    @Override
    public final void onClick(View v) {
        // Unlike clearing a conversation, this deletes the chat log row itself instead of
        // resetting it.
        ChatModel.deleteChatLogByChatID(ChatFragment.activity, this.chatId);
        ChatModel.deleteMessagesByChatID(ChatFragment.activity, this.chatId);
        Intent deleteIntent = new Intent(ChatFragment.activity, ElteroMessagingService.class);
        deleteIntent.putExtra("MODE", 33);
        ChatFragment.activity.startService(deleteIntent);
        Intent broadcastIntent = new Intent("com.eltero.eltero.chat.refresh");
        broadcastIntent.putExtra("from", "deletechat");
        ChatFragment.activity.sendBroadcast(broadcastIntent);
        ChatFragment.dialog.dismiss();
    }
}
