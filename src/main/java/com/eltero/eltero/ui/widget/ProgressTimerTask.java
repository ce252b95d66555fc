/*
 * Counts playback seconds on the Timer thread, starting from widget.playSeconds at construction;
 * each run adds one and posts a ProgressUpdateTask to the UI thread.
 */
package com.eltero.eltero.ui.widget;

import java.util.TimerTask;

final class ProgressTimerTask extends TimerTask
{
    final AudioWidget widget;

    int seconds;

    ProgressTimerTask ( AudioWidget directory )
    {
        widget = directory;
        seconds = directory.playSeconds;
    }

    public final void run ()
    {
        seconds = seconds + 1;
        widget.runOnUiThread( new ProgressUpdateTask( this ) );
    }
}
