/*
 * Closes the activity's shared mediaDialog, reached through its ChatOptionsListener, and saves no
 * setting and touches no message.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class DismissPanelListener implements View.OnClickListener {
    final ChatOptionsListener optionsListener;

    DismissPanelListener(ChatOptionsListener chatOptionsListener) {
        optionsListener = chatOptionsListener;
    }

    @Override
    public final void onClick(View view) {
        optionsListener.activity.mediaDialog.dismiss();
    }
}
