/*
 * Hands its stored MessageItem to MessageAdapter.openAvatar each time the view it is attached to
 * is clicked.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    final MessageAdapter adapter;
    private final MessageItem item;

    ItemClickListener(MessageAdapter messageadapter, MessageItem messageitem) {
        adapter = messageadapter;
        item = messageitem;
    }

    @Override
    public final void onClick(View view) {
        adapter.openAvatar(item);
    }
}
