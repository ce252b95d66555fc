/*
 * Click handler that sets the owning DtmfDialogFragment's count to 17, then passes that field's
 * new value to static sendDtmf.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

final class ModeSelectAltClickListener implements View.OnClickListener {
    
    final DtmfDialogFragment owner;
    
    ModeSelectAltClickListener(DtmfDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.count = 17;
        DtmfDialogFragment.sendDtmf(owner.count);
    }
}
