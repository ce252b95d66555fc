/*
 * Clears a conversation once the user confirms. The chat log row is kept but updated, all its
 * messages are deleted, and the messaging service is started with MODE 33. A refresh broadcast
 * tagged "clearconversation" is then sent and the shared dialog dismissed.
 */
package com.eltero.eltero.ui.chat;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.service.ElteroMessagingService;

   final class ConfirmClearConversationListener implements View.OnClickListener {
    final ChatMenuItemClickListener owner;
    private final String chatId;
    private final String number;

    ConfirmClearConversationListener(ChatMenuItemClickListener owner, String chatID, String number) {
        this.owner = owner;
        this.chatId = chatID;
        this.number = number;
    }
    @Override
    public final void onClick(View v) {
        // The row is updated rather than removed. It receives null, the number's last chat time
        // from getLastChatDT and 0, unlike the delete-chat flow, which drops the row entirely.
        ChatModel.updateChatLogByChatID(ChatFragment.activity, this.chatId, null, ChatModel.getLastChatDT(ChatFragment.activity, this.number), 0);
        // Messages are deleted by chat ID, so every message in this conversation goes, whatever
        // its time.
        ChatModel.deleteMessagesByChatID(ChatFragment.activity, this.chatId);
        Intent confIntent = new Intent(ChatFragment.activity, ElteroMessagingService.class);
        confIntent.putExtra("MODE", 33);
        ChatFragment.activity.startService(confIntent);
        Intent broadcastIntent = new Intent("com.eltero.eltero.chat.refresh");
        broadcastIntent.putExtra("from", "clearconversation");
        ChatFragment.activity.sendBroadcast(broadcastIntent);
        ChatFragment.dialog.dismiss();
    }
}
