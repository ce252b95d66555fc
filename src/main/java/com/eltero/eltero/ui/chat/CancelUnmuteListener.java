/*
 * The "no" button of the unmute confirmation dismisses the shared ChatFragment.dialog and keeps
 * the existing mute entry.
 */
package com.eltero.eltero.ui.chat;

import android.view.View;

   final class CancelUnmuteListener implements View.OnClickListener {
    final ChatMenuItemClickListener owner;

    CancelUnmuteListener(ChatMenuItemClickListener owner) {
        this.owner = owner;

    }
    @Override
    public final void onClick(View v) {
        ChatFragment.dialog.dismiss();
    }
}
