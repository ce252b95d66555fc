/*
 * Clears a mute for the number once the user confirms. The static flag is reset, the entry is
 * stored with a value of 0, a refresh tagged "unmute" is broadcast and the shared dialog is
 * closed.
 */
package com.eltero.eltero.ui.chat;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.util.PreferenceStore;

final class ConfirmUnmuteListener implements View.OnClickListener {
    final ChatMenuItemClickListener owner;

    private final String  number;

    ConfirmUnmuteListener(ChatMenuItemClickListener owner, String  number) {
        this.owner = owner;
        this.number = number;
    }

    @Override
    public final void onClick(View v) {
        // The static is reset before the write, so the stored flag and ChatFragment.showOnline
        // agree afterwards.
        ChatFragment.showOnline=true;
        PreferenceStore.editNotifyMuteByContactNumber(ChatFragment.activity, this.number, ChatFragment.showOnline, 0L);
        Intent broadcastIntent = new Intent("com.eltero.eltero.chat.refresh");
        broadcastIntent.putExtra("from", "unmute");
        ChatFragment.activity.sendBroadcast(broadcastIntent);
        ChatFragment.dialog.dismiss();
    }
}
