/*
 * Removes the whole conversation, both its chat log entry and its messages. It then broadcasts
 * "com.eltero.eltero.chat.refresh" with from "deletechat" so other screens update, and finishes
 * the activity.
 */
package com.eltero.eltero.ui.activity.message;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.contact.ChatModel;

final class DeleteChatListener implements View.OnClickListener {
    final ChatOptionsListener optionsListener;

    DeleteChatListener(ChatOptionsListener chatOptionsListener) {
        optionsListener = chatOptionsListener;
    }

    @Override
    public final void onClick(View view) {
        ChatModel.deleteChatLogByChatID(optionsListener.activity, optionsListener.activity.chatId);
        ChatModel.deleteMessagesByChatID(optionsListener.activity, optionsListener.activity.chatId);
        Intent intent = new Intent("com.eltero.eltero.chat.refresh");
        intent.putExtra("from", "deletechat");
        optionsListener.activity.sendBroadcast(intent);
        // finish() only schedules the activity's teardown, so the dialog can still be dismissed on
        // the next line.
        optionsListener.activity.finish();
        optionsListener.activity.mediaDialog.dismiss();
    }
}
