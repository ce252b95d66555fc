/*
 * Reacts to an availability broadcast that has extras. It sets the fragment's online icon from the
 * boolean "availability" extra, which defaults to false when missing, then reloads the chat list
 * through ChatLoadTask. If a contact is selected, it also repopulates that contact's dialog.
 */
package com.eltero.eltero.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.ui.widget.PopupWidget;

final class  AvailabilityReceiver extends BroadcastReceiver {
    final ChatFragment owner;
    AvailabilityReceiver(ChatFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            owner.setOnlineIcon(intent.getBooleanExtra("availability", false));
            new ChatLoadTask(owner, (byte) 0).execute(new Void[0]);
            if (ChatFragment.selectedGroup!= null) {
                PopupWidget.populateContactDialog(context, ChatFragment.selectedGroup);
            }
        }
    }
}
