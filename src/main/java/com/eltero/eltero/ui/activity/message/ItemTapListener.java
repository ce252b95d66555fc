/*
 * Sends the MessageItem it was built with to MessageAdapter.openAvatar on every click.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class ItemTapListener implements View.OnClickListener {
    final MessageAdapter adapter;
    private final MessageItem item;

    ItemTapListener(MessageAdapter messageadapter, MessageItem messageitem) {
        adapter = messageadapter;
        item = messageitem;
    }

    @Override
    public final void onClick(View view) {
        adapter.openAvatar(item);
    }
}
