/*
 * Handles the Yes button of the delete-confirmation dialog: deletes the call-log entry matching
 * the stored key, number and time through CallModel, broadcasts the refresh action with "from" set
 * to "delete", then dismisses the shared dialog.
 */
package com.eltero.eltero.ui.call;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.contact.CallModel;
import com.eltero.eltero.util.DebugLog;

final class ConfirmDeleteListener implements View.OnClickListener {
    final ContactActionListener owner;
    private final String key;
    private final String number;
    private final long time;

    ConfirmDeleteListener(ContactActionListener listener, String key, String number, long time) {
        this.owner = listener;
        this.key = key;
        this.number = number;
        this.time = time;
    }

    @Override
    public final void onClick(View view) {
        // If the delete or the broadcast throws, the exception is logged and the dialog stays
        // open.
        try {
            CallModel.deleteCallLogByDate(CallFragment.activity, this.key, this.number, this.time);
            Intent intent = new Intent("com.eltero.eltero.call.refresh");
            intent.putExtra("from", "delete");
            CallFragment.activity.sendBroadcast(intent);
            CallFragment.dialog.dismiss();
        } catch (Exception e) {
            String tag = CallFragment.tag;
            DebugLog.logException(e);
        }
    }
}
