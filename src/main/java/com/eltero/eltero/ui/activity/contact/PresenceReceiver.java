/*
 * Handles presence broadcasts for the contact screen. Any intent with extras updates the
 * activity's online state from "availability", which defaults to false when the extra is missing.
 * It then reloads the contacts and refills the contact dialog if a contact is selected. Intents
 * with no extras are ignored.
 */
package com.eltero.eltero.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.eltero.eltero.ui.widget.PopupWidget;

/**
 * BroadcastReceiver class to handle presence
 */
final class PresenceReceiver extends BroadcastReceiver {
    final ContactActivity activity;

    /**
     * Instantiates a new Presence receiver.
     *
     * @param activity ContactActivity
     */
    PresenceReceiver(final ContactActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {

        Bundle b = intent.getExtras();
        // Checks only that extras exist, not that "availability" is among them.
        if (b != null) {

            activity.setOnlineStatus(intent.getBooleanExtra("availability", false));

            new LoadContactsTask(activity).execute();

            if (ContactActivity.selectedNumber != null) {
                // The dialog is refreshed for any non-null selection, because a presence change
                // can affect any contact.
                PopupWidget.populateContactDialog(ContactActivity.instance, ContactActivity.selectedNumber);
            }
        }
    }
}
