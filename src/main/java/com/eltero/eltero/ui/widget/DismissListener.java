/*
 * Dismisses the owning DtmfDialogFragment when the dialog button it is attached to is pressed; the
 * which argument is ignored.
 */
package com.eltero.eltero.ui.widget;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener
{
    final DtmfDialogFragment dialog;

    DismissListener ( DtmfDialogFragment dialogFragment )
    {
        dialog = dialogFragment;
    }

    public final void onClick ( DialogInterface dialog, int which )
    {
        this.dialog.dismiss();
    }
}
