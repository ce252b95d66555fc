/*
 * The "no" button of the clear-conversation confirmation closes the shared ChatFragment.dialog and
 * leaves the chat and its messages untouched.
 */
package com.eltero.eltero.ui.chat;

import android.view.View;

final class CancelClearConversationListener implements View.OnClickListener {
    final ChatMenuItemClickListener owner;


    CancelClearConversationListener(ChatMenuItemClickListener owner) {
        this.owner = owner;

    }
    @Override
    public final void onClick(View v) {
        ChatFragment.dialog.dismiss();
    }
}
