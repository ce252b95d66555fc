/*
 * Click handler for the connect option of the SipCallManager dialog: it starts a call with the
 * stored number and label and the third argument false, where CallOptionListener passes true, then
 * dismisses the dialog.
 */
package com.eltero.eltero.api;

import android.content.Context;
import android.view.View;

final class ConnectOptionListener implements View.OnClickListener
{
    private final Context context;
    private final String number;
    private final String label;
    final SipCallManager controller;
    
    ConnectOptionListener(final SipCallManager controller, final Context context, final String number, final String label) {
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
    }
}
