/*
 * The "no" button of the delete-and-exit-group confirmation dismisses the shared
 * ChatFragment.dialog without leaving the group.
 */
package com.eltero.eltero.ui.chat;

import android.view.View;

   final class CancelExitGroupListener implements View.OnClickListener {
    final ChatMenuItemClickListener owner;

    CancelExitGroupListener(ChatMenuItemClickListener owner) {
        this.owner = owner;

    }
    @Override
    public final void onClick(View v) {
        ChatFragment.dialog.dismiss();
    }
}
