/*
 * Starts playback preparation on the AudioWidget when clicked; any exception is caught and logged,
 * so the click never passes an error on.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

import com.eltero.eltero.util.DebugLog;

final class PlayRecordingListener implements View.OnClickListener
{
    final AudioWidget widget;

    PlayRecordingListener ( AudioWidget directory )
    {
        widget = directory;
    }

    public final void onClick ( View v )
    {
        try
        {
            widget.preparePlayback();
        }
        catch ( Exception e )
        {
            String msg = "playRecording Exception: " + e.getMessage();
            DebugLog.logError();
        }
    }
}
