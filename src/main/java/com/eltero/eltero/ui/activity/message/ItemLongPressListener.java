/*
 * Takes no action on a long press and returns false, so the view treats the long click as not
 * handled.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.View;

final class ItemLongPressListener implements android.view.View.OnLongClickListener {

    @Override
    public final boolean onLongClick(View view) {
        return false;
    }

    final MessageAdapter adapter;

    ItemLongPressListener(MessageAdapter messageadapter) {
        adapter = messageadapter;
    }
}
