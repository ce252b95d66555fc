/*
 * Saves a mute for the number once the user confirms. The stored entry takes the static
 * ChatFragment.showOnline flag and a value built from CommonUtils.nowSeconds. A refresh tagged
 * "mute" is then broadcast and the shared dialog closed.
 */
package com.eltero.eltero.ui.chat;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.PreferenceStore;

   final class ConfirmMuteListener implements View.OnClickListener {
    final ChatMenuItemClickListener owner;
    private final String number;

    ConfirmMuteListener(ChatMenuItemClickListener owner, String number) {
        this.owner = owner;
        this.number = number;
    }
    @Override
    public final void onClick(View v) {
        // showOnline is a static shared with ConfirmUnmuteListener, which sets it back to true.
        PreferenceStore.editNotifyMuteByContactNumber(ChatFragment.activity, this.number, ChatFragment.showOnline, CommonUtils.nowSeconds()*CommonUtils.nowSeconds());
        Intent broadcastIntent = new Intent("com.eltero.eltero.chat.refresh");
        broadcastIntent.putExtra("from", "mute");
        ChatFragment.activity.sendBroadcast(broadcastIntent);
        ChatFragment.dialog.dismiss();
    }
}
