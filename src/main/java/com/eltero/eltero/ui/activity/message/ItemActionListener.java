/*
 * Opens the media of the message row it was created for by passing its stored MessageItem to
 * MessageAdapter.openMedia on each click.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class ItemActionListener implements View.OnClickListener {
    final MessageAdapter adapter;
    private final MessageItem item;

    ItemActionListener(MessageAdapter messageadapter, MessageItem messageitem) {
        adapter = messageadapter;
        item = messageitem;
    }

    @Override
    public final void onClick(View view) {
        adapter.openMedia(item);
    }
}
