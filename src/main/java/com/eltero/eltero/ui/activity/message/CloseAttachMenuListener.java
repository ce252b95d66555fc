/*
 * Closes the activity's shared mediaDialog when tapped. It holds the MessageActivity directly, not
 * a ChatOptionsListener.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class CloseAttachMenuListener implements android.view.View.OnClickListener {

    @Override
    public final void onClick(View view) {
        activity.mediaDialog.dismiss();
    }

    final MessageActivity activity;

    CloseAttachMenuListener(MessageActivity messageactivity) {
        activity = messageactivity;
    }
}
