package com.eltero.eltero.ui.activity.message;

import android.content.Intent;
import android.view.View;

/**
 * Opens any app that returns a video; request code 400 marks a chosen video.
 */
final class ChooseVideoListener implements android.view.View.OnClickListener {

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        activity.startActivityForResult(intent, 400);
        activity.mediaDialog.dismiss();
    }

    final MessageActivity activity;

    ChooseVideoListener(MessageActivity messageactivity) {
        activity = messageactivity;
    }
}
