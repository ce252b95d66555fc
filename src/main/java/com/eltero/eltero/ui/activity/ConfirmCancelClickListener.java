/*
 * Clears MainActivity's duplicateShowing flag, closes the shared duplicate dialog and then shows
 * the deactivated dialog in its place.
 */
package com.eltero.eltero.ui.activity;

import android.view.View;

final class ConfirmCancelClickListener
    implements View.OnClickListener {
    ConfirmCancelClickListener() {
    }
    
    @Override
    public final void onClick(View view) {
        MainActivity.duplicateShowing = false;
        MainActivity.duplicateDialog.dismiss();
        MainActivity.showDeactivatedDialog();
    }
}
