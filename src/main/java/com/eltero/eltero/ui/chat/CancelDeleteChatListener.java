/*
 * The "no" button of the delete-chat confirmation dismisses the shared ChatFragment.dialog, so the
 * chat log stays as it was.
 */
package com.eltero.eltero.ui.chat;

import android.view.View;

   final class CancelDeleteChatListener implements View.OnClickListener {
    final ChatMenuItemClickListener owner;

    CancelDeleteChatListener(ChatMenuItemClickListener owner) {
        this.owner = owner;

    }
    @Override
    public final void onClick(View v) {
        ChatFragment.dialog.dismiss();
    }
}
