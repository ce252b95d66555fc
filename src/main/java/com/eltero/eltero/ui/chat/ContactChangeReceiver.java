/*
 * On a broadcast carrying a contactNumber extra, reloads the chat list with ChatLoadTask. If that
 * number matches ChatFragment.selectedGroup, ignoring case, it also repopulates the open contact
 * dialog. Broadcasts without the extra are ignored.
 */
package com.eltero.eltero.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.ui.widget.PopupWidget;

   final class ContactChangeReceiver extends BroadcastReceiver {
    final ChatFragment owner;
    ContactChangeReceiver(ChatFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getStringExtra("contactNumber") != null) {
            new ChatLoadTask(owner, (byte) 0).execute(new Void[0]);
            // equalsIgnoreCase is called on the non-null extra, so a null selectedGroup simply
            // fails the match.
            if(intent.getStringExtra("contactNumber").equalsIgnoreCase(ChatFragment.selectedGroup))
            {
                PopupWidget.populateContactDialog(context, ChatFragment.selectedGroup);
            }
        }
    }
}
