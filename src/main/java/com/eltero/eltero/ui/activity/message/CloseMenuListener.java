/*
 * Dismisses the activity's shared mediaDialog on click. The MessageActivity is passed in directly
 * and nothing else changes.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class CloseMenuListener implements android.view.View.OnClickListener {

    @Override
    public final void onClick(View view) {
        activity.mediaDialog.dismiss();
    }

    final MessageActivity activity;

    CloseMenuListener(MessageActivity messageactivity) {
        activity = messageactivity;
    }
}
