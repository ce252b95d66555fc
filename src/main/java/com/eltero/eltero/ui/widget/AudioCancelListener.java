/*
 * Click handler that throws away an in-progress recording when the widget's mode is "record" (in
 * any letter case), then leaves the screen through the widget's onBackPressed.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

import com.eltero.eltero.util.DebugLog;

final class AudioCancelListener implements View.OnClickListener {
    final AudioWidget widget;
    AudioCancelListener(AudioWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onClick(View view) {
        if (this.widget.mode.equalsIgnoreCase("record")) {
            // The delete is wrapped so that a failure is only logged and the back step still runs.
            try {
                this.widget.recordingFile.delete();
            } catch (Exception e) {
                String message = "cancelRecording Exception: " + e.getMessage();
                DebugLog.logError();
            }
        }
        this.widget.onBackPressed();
    }
}
