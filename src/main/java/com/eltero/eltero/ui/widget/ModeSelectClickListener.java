/*
 * Click handler that stores 16 in the owning DtmfDialogFragment's count field, then hands that
 * same value to static sendDtmf.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

final class ModeSelectClickListener implements View.OnClickListener {
    
    final DtmfDialogFragment owner;
    
    ModeSelectClickListener(DtmfDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.count = 16;
        DtmfDialogFragment.sendDtmf(owner.count);
    }
}
