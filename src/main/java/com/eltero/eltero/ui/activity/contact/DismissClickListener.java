/*
 * Closes the activity's shared avatarDialog when the attached view is clicked. Nothing else
 * happens.
 */
package com.eltero.eltero.ui.activity.contact;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final ContactActivity activity;

    DismissClickListener(final ContactActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ContactActivity.avatarDialog.dismiss();
    }
}
