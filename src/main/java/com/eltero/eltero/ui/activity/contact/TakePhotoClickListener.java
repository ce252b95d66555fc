/*
 * Opens CameraWidget with extra "takeCamera_PHOTO" set to 3 for a result. The result returns to
 * the activity under request code 1. It then closes the avatar dialog.
 */
package com.eltero.eltero.ui.activity.contact;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.ui.widget.CameraWidget;

final class TakePhotoClickListener implements View.OnClickListener {
    final ContactActivity activity;

    TakePhotoClickListener(final ContactActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity,
                CameraWidget.class);
        intent.putExtra("takeCamera_PHOTO", 3);
        activity.startActivityForResult(intent, 1);
        ContactActivity.avatarDialog.dismiss();
    }
}
