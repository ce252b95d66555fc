/*
 * Click handler for the photo choice in the media dialog. It launches an ACTION_GET_CONTENT picker
 * limited to images and closes the dialog straight after the launch, so backing out of the picker
 * leaves no dialog open.
 */
package com.eltero.eltero.ui.activity.message;

import android.content.Intent;
import android.view.View;

/**
 * Opens any app that returns an image; request code 200 marks a chosen photo.
 */
final class ChoosePhotoListener implements android.view.View.OnClickListener {

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 200);
        activity.mediaDialog.dismiss();
    }

    final MessageActivity activity;

    ChoosePhotoListener(MessageActivity messageactivity) {
        activity = messageactivity;
    }
}
