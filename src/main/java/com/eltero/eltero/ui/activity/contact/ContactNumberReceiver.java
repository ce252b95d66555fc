/*
 * On a broadcast with a "contactNumber" extra, reloads the activity's contacts in the background.
 * It refills the contact dialog only when that number equals the selected one, ignoring case.
 * Broadcasts without the extra are ignored.
 */
package com.eltero.eltero.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.ui.widget.PopupWidget;

final class ContactNumberReceiver extends BroadcastReceiver {
    final ContactActivity activity;

    ContactNumberReceiver(final ContactActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getStringExtra("contactNumber") != null) {
            new LoadContactsTask(activity).execute();
            if (intent.getStringExtra("contactNumber").equalsIgnoreCase(ContactActivity.selectedNumber)) {
                PopupWidget.populateContactDialog(ContactActivity.instance, ContactActivity.selectedNumber);
            }
        }
    }
}
