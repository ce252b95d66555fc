/*
 * Dismisses the shared mediaDialog of the activity reached through the ChatOptionsListener it was
 * built with; nothing else changes.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
    final ChatOptionsListener optionsListener;

    DismissDialogListener(ChatOptionsListener chatOptionsListener) {
        optionsListener = chatOptionsListener;
    }

    @Override
    public final void onClick(View view) {
        optionsListener.activity.mediaDialog.dismiss();
    }
}
