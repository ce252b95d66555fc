/*
 * On click, resets the chat data through ChatModel, broadcasts a chat refresh whose "from" extra
 * is resetchatlog, and then dismisses MainActivity's shared duplicateDialog.
 */
package com.eltero.eltero.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.eltero.eltero.contact.ChatModel;

final class ResetChatLogClickListener
    implements View.OnClickListener {
    final MainMenuListener host;
    private final Activity activity;
    
    ResetChatLogClickListener(MainMenuListener host, Activity activity) {
        this.host = host;
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View view) {
        ChatModel.resetChat(this.activity);
        // The refresh is sent only after the reset, so receivers see data that is already cleared.
        Intent refreshIntent = new Intent("com.eltero.eltero.chat.refresh");
        refreshIntent.putExtra("from", "resetchatlog");
        this.activity.sendBroadcast(refreshIntent);
        MainActivity.duplicateDialog.dismiss();
    }
}
