/*
 * Opens CameraWidget from the attachment dialog and then closes that dialog.
 */
package com.eltero.eltero.ui.activity.message;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.ui.widget.CameraWidget;

final class CameraClickListener implements android.view.View.OnClickListener {

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, CameraWidget.class);
        intent.putExtra("takeCamera_PHOTO", 2);
        // The activity's result handler uses request code 100 to tell this capture apart from
        // other results, such as 700 from WallpaperChoiceListener.
        activity.startActivityForResult(intent, 100);
        activity.mediaDialog.dismiss();
    }

    final MessageActivity activity;

    CameraClickListener(MessageActivity messageactivity) {
        activity = messageactivity;
    }
}
