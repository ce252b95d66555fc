/*
 * Click handler that dismisses the SipCallManager's shared dialog and does nothing else.
 */
package com.eltero.eltero.api;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener
{
    final SipCallManager controller;
    
    DismissDialogListener(final SipCallManager controller) {
        super();
        this.controller = controller;
    }
    
    @Override
    public final void onClick(final View view) {
        this.controller.dialog.dismiss();
    }
}
