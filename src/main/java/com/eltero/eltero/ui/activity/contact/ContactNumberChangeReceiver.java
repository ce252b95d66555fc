/*
 * Reacts to a broadcast carrying a "contactNumber" extra by starting a new LoadContactsTask for
 * the activity. If that number matches the activity's selected number, ignoring case, it also
 * refills the open contact dialog. A null selectedNumber never matches, so the dialog is then left
 * alone.
 */
package com.eltero.eltero.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.ui.widget.PopupWidget;

final class ContactNumberChangeReceiver extends BroadcastReceiver {
    final ContactActivity activity;

    ContactNumberChangeReceiver(final ContactActivity activity) {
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
