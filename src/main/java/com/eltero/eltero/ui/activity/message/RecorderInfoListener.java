/*
 * Watches MediaRecorder info events during the activity's voice recording and asks the activity to
 * stop recording when the recorder reports its limit was reached.
 */
package com.eltero.eltero.ui.activity.message;

import android.media.MediaRecorder;

final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
    final MessageActivity activity;

    RecorderInfoListener(MessageActivity messageActivity) {
        activity = messageActivity;
    }

    @Override
    public final void onInfo(MediaRecorder mediarecorder, int i, int j) {
        // 800: maximum recording duration reached
        if (i == 800)
            activity.stopAudioRecord();
    }
}
