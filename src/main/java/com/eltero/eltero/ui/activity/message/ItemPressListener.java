/*
 * Passes its stored MessageItem to MessageAdapter.openAvatar whenever the attached view is
 * clicked.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class ItemPressListener implements View.OnClickListener {
    final MessageAdapter adapter;
    private final MessageItem item;

    ItemPressListener(MessageAdapter messageadapter, MessageItem messageitem) {
        adapter = messageadapter;
        item = messageitem;
    }

    @Override
    public final void onClick(View view) {
        adapter.openAvatar(item);
    }
}
