/*
 * Calls the AudioWidget's toggleRecording on click; any exception it throws is caught and logged
 * instead of being passed on.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

import com.eltero.eltero.util.DebugLog;

final class StartRecordingListener implements View.OnClickListener
{
    final AudioWidget widget;

    StartRecordingListener ( AudioWidget directory )
    {
        widget = directory;
    }

    public final void onClick ( View v )
    {
        try
        {
            widget.toggleRecording();
        }
        catch ( Exception io )
        {
            String msg = "startRecording io exception " + io.getMessage();
            DebugLog.logError();
        }
    }
}
