/*
 * Click handler that stores 7 in the owning DtmfDialogFragment's count field, then passes that
 * stored value to static sendDtmf.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

final class ModeResetClickListener implements View.OnClickListener {
    
    final DtmfDialogFragment owner;
    
    ModeResetClickListener(DtmfDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.count = 7;
        DtmfDialogFragment.sendDtmf(owner.count);
    }
}
