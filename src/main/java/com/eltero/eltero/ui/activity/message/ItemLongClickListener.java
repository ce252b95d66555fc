/*
 * Long-press handler that does nothing and returns false, so the long click is reported to the
 * view as unhandled.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener {
    final MessageAdapter adapter;

    ItemLongClickListener(MessageAdapter messageadapter) {
        adapter = messageadapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        return false;
    }
}
