/*
 * On a broadcast carrying a contactNumber extra, reloads the call list through a new LoadCallsTask
 * and, when that number matches CallFragment.currentNumber ignoring case, also repopulates the
 * contact popup.
 */
package com.eltero.eltero.ui.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltero.eltero.ui.widget.PopupWidget;

final class ContactNumberReceiver extends BroadcastReceiver {
    final CallFragment owner;

    ContactNumberReceiver(CallFragment fragment) {
        super();
        this.owner = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Without the extra nothing happens, not even the reload.
        if (intent.getStringExtra("contactNumber") != null) {
            new LoadCallsTask(this.owner, (byte) 0).execute(new Void[0]);
            if (intent.getStringExtra("contactNumber").equalsIgnoreCase(CallFragment.currentNumber)) {
                PopupWidget.populateContactDialog(CallFragment.activity, CallFragment.currentNumber);
            }
        }
    }
}
