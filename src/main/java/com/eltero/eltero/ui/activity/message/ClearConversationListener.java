/*
 * Empties the current conversation but keeps its chat entry. It rewrites the chat log row with no
 * last message, deletes the messages and starts the messaging service in mode 33. It then tells
 * other screens through the "com.eltero.eltero.chat.refresh" broadcast and rebuilds the list.
 */
package com.eltero.eltero.ui.activity.message;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.contact.ChatModel;
import com.eltero.eltero.service.ElteroMessagingService;

final class ClearConversationListener implements View.OnClickListener {
    final ChatOptionsListener optionsListener;

    ClearConversationListener(ChatOptionsListener chatOptionsListener) {
        optionsListener = chatOptionsListener;
    }

    @Override
    public final void onClick(View view) {
        // The last chat time is read here, before deleteMessagesByChatID runs on the next line.
        ChatModel.updateChatLogByChatID(optionsListener.activity, optionsListener.activity.chatId, null, ChatModel.getLastChatDT(optionsListener.activity, optionsListener.activity.recipient), 0);
        ChatModel.deleteMessagesByChatID(optionsListener.activity, optionsListener.activity.chatId);
        Intent intent = new Intent(optionsListener.activity, ElteroMessagingService.class);
        intent.putExtra("MODE", 33);
        optionsListener.activity.startService(intent);
        Intent intent2 = new Intent("com.eltero.eltero.chat.refresh");
        intent2.putExtra("from", "clearconversation");
        optionsListener.activity.sendBroadcast(intent2);
        // With the adapter cleared, LoadChatsTask creates a fresh adapter, which is empty (result
        // 0) once the messages are gone.
        optionsListener.activity.messageAdapter = null;
        new LoadChatsTask(optionsListener.activity).execute(new Void[0]);
        optionsListener.activity.mediaDialog.dismiss();
    }
}
