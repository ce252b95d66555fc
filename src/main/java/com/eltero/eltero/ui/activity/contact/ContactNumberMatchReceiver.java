/*
 * Refills the contact dialog when the broadcast's "contactNumber" equals the selected number,
 * ignoring case. Unlike its sibling receivers, it does not reload the contact list.
 */
package com.eltero.eltero.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.ui.widget.PopupWidget;

final class ContactNumberMatchReceiver extends BroadcastReceiver {
    final ContactActivity activity;

    ContactNumberMatchReceiver(final ContactActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getStringExtra("contactNumber") != null) {
            // equalsIgnoreCase returns false for a null selectedNumber, so nothing happens when no
            // contact is selected.
            if (intent.getStringExtra("contactNumber").equalsIgnoreCase(ContactActivity.selectedNumber)) {
                PopupWidget.populateContactDialog(ContactActivity.instance, ContactActivity.selectedNumber);
            }
        }
    }
}
