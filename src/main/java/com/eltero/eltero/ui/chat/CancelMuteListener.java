/*
 * The "no" button of the mute dialog dismisses the shared ChatFragment.dialog, so no mute entry is
 * stored for the number.
 */
package com.eltero.eltero.ui.chat;

import android.view.View;

   final class CancelMuteListener implements View.OnClickListener {
    final ChatMenuItemClickListener owner;

    CancelMuteListener(ChatMenuItemClickListener owner) {
        this.owner = owner;

    }
    @Override
    public final void onClick(View v) {
        ChatFragment.dialog.dismiss();
    }
}
