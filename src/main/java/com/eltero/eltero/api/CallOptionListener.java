/*
 * Click handler for a call option in the SipCallManager dialog: it starts a call to the stored
 * number with the third startCall argument set to true, then dismisses the manager's shared
 * dialog.
 */
package com.eltero.eltero.api;

import android.content.Context;
import android.view.View;

final class CallOptionListener implements View.OnClickListener
{
    private final Context context;
    private final String number;
    private final String label;
    final SipCallManager controller;
    
    CallOptionListener(final SipCallManager controller, final Context context, final String number, final String label) {
        super();
        this.controller = controller;
        this.context = context;
        this.number = number;
        this.label = label;
    }
    
    @Override
    public final void onClick(final View view) {
        this.controller.startCall(this.context, this.number, true, this.label);
        // The dialog is closed only after startCall returns, so if startCall throws, the dialog
        // stays open.
        this.controller.dialog.dismiss();
    }
}
