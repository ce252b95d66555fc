/*
 * Swaps the send button's icon while the user types: any text shows the send icon and an empty
 * field shows the record icon.
 */
package com.eltero.eltero.ui.activity.message;

import android.text.Editable;
import android.text.TextWatcher;

import com.eltero.eltero.R;

final class InputWatcher implements TextWatcher {
    final MessageActivity activity;

    InputWatcher(MessageActivity messageActivity) {
        activity = messageActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // The check reads messageInput itself rather than the callback arguments, so it sees the
        // full current text. For example, deleting the last character leaves length 0 and restores
        // the record icon.
        if (activity.messageInput.getText().toString().length() > 0) {
            activity.sendButton.setImageResource(R.drawable.ic_action_send);
            return;
        } else {
            activity.sendButton.setImageResource(R.drawable.ic_action_record);
            return;
        }
    }
}
