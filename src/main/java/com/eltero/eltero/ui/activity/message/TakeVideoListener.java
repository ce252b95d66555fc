/*
 * Click handler for the record-video choice in the media dialog. It sets no output extra, so the
 * camera app decides where the recording is stored, and the dialog closes as soon as the camera
 * starts.
 */
package com.eltero.eltero.ui.activity.message;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * Records a video with the camera app; request code 300 marks a recorded video.
 */
final class TakeVideoListener implements android.view.View.OnClickListener {

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        activity.startActivityForResult(intent, 300);
        activity.mediaDialog.dismiss();
    }

    final MessageActivity activity;

    TakeVideoListener(MessageActivity messageactivity) {
        activity = messageactivity;
    }
}
