/*
 * Dismisses the shared mediaDialog of the activity it reaches through its ChatOptionsListener,
 * with no other effect on settings or messages.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class CloseDialogListener implements View.OnClickListener {
    final ChatOptionsListener optionsListener;

    CloseDialogListener(ChatOptionsListener chatOptionsListener) {
        optionsListener = chatOptionsListener;
    }

    @Override
    public final void onClick(View view) {
        optionsListener.activity.mediaDialog.dismiss();
    }
}
