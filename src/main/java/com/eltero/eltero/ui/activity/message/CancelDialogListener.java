/*
 * Closes the activity's shared mediaDialog when its button is tapped and saves nothing. It reaches
 * the activity through the ChatOptionsListener that created it.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class CancelDialogListener implements View.OnClickListener {
    final ChatOptionsListener optionsListener;

    CancelDialogListener(ChatOptionsListener chatOptionsListener) {
        optionsListener = chatOptionsListener;
    }

    @Override
    public final void onClick(View view) {
        optionsListener.activity.mediaDialog.dismiss();
    }
}
