/*
 * Listens for availability broadcasts and passes the received boolean to
 * MessageActivity.applyAvailability for this activity.
 */
package com.eltero.eltero.ui.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AvailabilityReceiver extends BroadcastReceiver {
    final MessageActivity activity;

    AvailabilityReceiver(MessageActivity messageActivity) {
        activity = messageActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getExtras() == null) {
            return;
        }
        else {
            // A missing "availability" key makes getBoolean return false, and the value is kept in
            // isReady before it is applied.
            activity.isReady = intent.getExtras().getBoolean("availability");
            MessageActivity.applyAvailability(activity, activity.isReady);
            return;
        }
    }
}
