/*
 * Repopulates the contact popup through PopupWidget when a broadcast's non-null contactNumber
 * extra matches CallFragment.currentNumber, ignoring case; any other broadcast, including one
 * without that extra, is ignored.
 */
package com.eltero.eltero.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.ui.widget.PopupWidget;

final class ContactMatchReceiver extends BroadcastReceiver {
    final CallFragment owner;

    ContactMatchReceiver(CallFragment fragment) {
        super();
        this.owner = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getStringExtra("contactNumber") != null && intent.getStringExtra("contactNumber").equalsIgnoreCase(CallFragment.currentNumber)) {
            PopupWidget.populateContactDialog(CallFragment.activity, CallFragment.currentNumber);
        }
    }
}
