/*
 * Handles a long click without consuming it. Returning false leaves the event free for any other
 * handling the view has.
 */
package com.eltero.eltero.ui.activity.contact;

import android.view.View;

final class NoOpLongClickListener implements View.OnLongClickListener {
    final ContactActivity activity;

    NoOpLongClickListener(final ContactActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        return false;
    }
}
