package com.eltero.eltero.ui.widget;

import android.view.View;

import com.eltero.eltero.util.DebugLog;

/**
 * Calls access$2100. Any exception from it is only logged, and the click is otherwise ignored.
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
            AudioWidget.access$2100( widget );
        }
        catch ( Exception e )
        {
            String msg = "pauseRecording Exception: " + e.getMessage();
            DebugLog.logError();
        }
    }
}
