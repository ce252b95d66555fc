/*
 * Click handler for the manual connect option: it starts a call with the stored number and label
 * and the third argument false, as ConnectOptionListener does, dismisses the SipCallManager
 * dialog, then shows the manual-connect toast.
 */
package com.eltero.eltero.api;

import android.content.Context;
import android.view.View;

import com.eltero.eltero.R;
import com.eltero.eltero.ui.widget.PopupWidget;

final class ManualConnectListener implements View.OnClickListener
{
    private final Context context;
    private final String number;
    private final String label;
    final SipCallManager controller;
    
    ManualConnectListener(final SipCallManager controller, final Context context, final String number, final String label) {
        super();
        this.controller = controller;
        this.context = context;
        this.number = number;
        this.label = label;
    }
    
    @Override
    public final void onClick(final View view) {
        this.controller.startCall(this.context, this.number, false, this.label);
        this.controller.dialog.dismiss();
        // The toast comes last, so it appears only if both startCall and the dismiss complete
        // without throwing.
        PopupWidget.showToast(this.context, this.context.getResources().getString(R.string.manual_buddy_connect));
    }
}
