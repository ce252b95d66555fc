/*
 * Click handler that only dismisses the SipCallManager's shared dialog, leaving call state
 * untouched.
 */
package com.eltero.eltero.api;

import android.view.View;

final class CancelDialogListener implements View.OnClickListener
{
    final SipCallManager controller;
    
    CancelDialogListener(final SipCallManager controller) {
        super();
        this.controller = controller;
    }
    
    @Override
    public final void onClick(final View view) {
        this.controller.dialog.dismiss();
    }
}
