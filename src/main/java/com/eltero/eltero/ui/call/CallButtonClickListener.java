/*
 * Places a call to the bound call-log entry's number through SipCallManager when its view is
 * clicked, using the activity that CallFragment holds statically.
 */
package com.eltero.eltero.ui.call;

import android.view.View;

import com.eltero.eltero.api.SipCallManager;

public final class CallButtonClickListener implements View.OnClickListener {
    CallLogEntry item;

    public CallButtonClickListener(CallLogEntry entry) {
        this.item = entry;
    }

    @Override
    public final void onClick(View view) {
        SipCallManager.getInstance().makeCall(CallFragment.activity, this.item.number);
    }
}
