/*
 * Click handler that places a call through a fixed access number instead of over SIP. It fires a
 * system CALL intent, records the target number as an outgoing call in CallModel, then shows two
 * toasts, the second naming the contact.
 */
package com.eltero.eltero.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.eltero.eltero.R;
import com.eltero.eltero.contact.CallModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.DebugLog;

final class CallThroughListener implements View.OnClickListener
{
    private final Context context;
    private final String number;
    final SipCallManager controller;
    
    CallThroughListener(final SipCallManager controller, final String number, final Context context) {
        super();
        this.controller = controller;
        this.number = number;
        this.context = context;
    }
    
    @Override
    public final void onClick(final View view) {
        try {
            // The comma is the dialer's pause, so the target number is sent after the access
            // number connects. The trailing "#" goes through Uri.encode because a raw "#" would
            // start a URI fragment.
            final Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + "1800555012" + "," + this.number + Uri.encode("#")));
            this.context.startActivity(intent);
            // This runs only if startActivity returned normally, so a failed launch is neither
            // logged as a call nor announced.
            CallModel.insertAsOutgoingcallByContactNumber(this.context, this.number);
            PopupWidget.showToast(this.context, this.context.getResources().getString(R.string.call_through));
            PopupWidget.showToast(this.context, this.context.getResources().getString(R.string.call_through_msg_1) + ContactModel.getContactDisplayName(this.context, this.number) + this.context.getResources().getString(R.string.call_through_msg_2));
        }
        catch (Exception ex) {
            final String message = "callManualOption Exception: " + ex.getMessage();
            DebugLog.logError();
        }
    }
}
