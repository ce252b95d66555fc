package com.eltero.eltero.ui.widget;

import android.view.View;

import com.eltero.eltero.util.DebugLog;

/**
 * Calls pausePlayback. Any exception from it is only logged, and the click is otherwise ignored.
 */
final class PauseRecordingListener implements View.OnClickListener
{
    final AudioWidget widget;

    PauseRecordingListener ( AudioWidget directory )
    {
        widget = directory;
    }

    public final void onClick ( View v )
    {
        try
        {
            AudioWidget.pausePlayback( widget );
        }
        catch ( Exception e )
        {
            String msg = "pauseRecording Exception: " + e.getMessage();
            DebugLog.logError();
        }
    }
}
