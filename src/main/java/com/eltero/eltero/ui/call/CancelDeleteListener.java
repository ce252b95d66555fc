/*
 * Closes the delete-confirmation dialog stored statically in CallFragment when its No button is
 * clicked, without deleting anything.
 */
package com.eltero.eltero.ui.call;

import android.view.View;

final class CancelDeleteListener implements View.OnClickListener {
    final ContactActionListener owner;

    CancelDeleteListener(ContactActionListener listener) {
        this.owner = listener;
    }

    @Override
    public final void onClick(View view) {
        CallFragment.dialog.dismiss();
    }
}
