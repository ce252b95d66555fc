/*
 * Updates the recording UI on the main thread for each tick of RecordingTimerTask. It stops the
 * recording at 120 elapsed seconds, alternates the send button between two record icons, and shows
 * the elapsed time as mm:ss after "Slide to cancel".
 */
package com.eltero.eltero.ui.activity.message;

import com.eltero.eltero.R;
import com.eltero.eltero.util.DebugLog;

import java.util.Locale;

final class RecordingTickRunnable implements Runnable {
    final RecordingTimerTask task;

    RecordingTickRunnable(RecordingTimerTask recordingtimertask) {
        task = recordingtimertask;
    }

    @Override
    public final void run() {
        // stop recording once two minutes have passed
        if (task.elapsedSeconds * 1000 == 120000)
            try {
                task.activity.stopAudioRecord();
            } catch (Exception exception) {
                String s1 = MessageActivity.logTag;
                DebugLog.logException(exception);
            }
        // Example: 125 gives 125 % 3600 / 60 = 2 minutes and 125 % 60 = 5 seconds, shown as
        // "02:05". Minutes wrap back to 00 after an hour.
        int i = task.elapsedSeconds % 3600 / 60;
        int j = task.elapsedSeconds % 60;
        int k;
        // Even counts show the first icon and odd counts the second, so the icon changes on every
        // tick.
        if (task.elapsedSeconds % 2 == 0)
            k = R.drawable.ic_action_record_1;
        else
            k = R.drawable.ic_action_record_2;
        task.activity.sendButton.setImageResource(k);
        String s = String.format(Locale.getDefault(), "%02d:%02d", new Object[] {
                Integer.valueOf(i), Integer.valueOf(j)
        });
        String s2 = "Slide to cancel " + s;
        task.activity.recordTimerView.setText(s2);
    }
}
