/*
 * Repopulates the contact dialog when a broadcast's contactNumber extra matches
 * ChatFragment.selectedGroup, ignoring case. Unlike the other contact receivers, it never reloads
 * the chat list.
 */
package com.eltero.eltero.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.ui.widget.PopupWidget;

   final class ContactMatchReceiver extends BroadcastReceiver {
    final ChatFragment owner;
    ContactMatchReceiver(ChatFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The null check runs first, so equalsIgnoreCase is only called on an extra that is
        // present.
        if((intent.getStringExtra("contactNumber") != null) && (intent.getStringExtra("contactNumber").equalsIgnoreCase(ChatFragment.selectedGroup))) {
                PopupWidget.populateContactDialog(context, ChatFragment.selectedGroup);
        }
    }
}
