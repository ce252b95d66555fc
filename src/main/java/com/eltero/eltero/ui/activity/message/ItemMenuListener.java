/*
 * On each click, passes the MessageItem given at construction to MessageAdapter.openMedia.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class ItemMenuListener implements android.view.View.OnClickListener {

    @Override
    public final void onClick(View view) {
        adapter.openMedia(item);
    }

    final MessageAdapter adapter;
    private final MessageItem item;

    ItemMenuListener(MessageAdapter messageadapter, MessageItem messageitem) {
        adapter = messageadapter;
        item = messageitem;
    }
}
