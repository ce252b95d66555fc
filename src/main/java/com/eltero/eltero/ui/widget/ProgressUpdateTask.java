/*
 * Runs on the UI thread to show task.seconds against durationSeconds. It ends the preview when
 * those seconds equal the player's duration in milliseconds, for example 5 seconds against 5000.
 */
package com.eltero.eltero.ui.widget;

final class ProgressUpdateTask implements Runnable
{
    final ProgressTimerTask task;

    ProgressUpdateTask ( ProgressTimerTask progressTimerTask )
    {
        task = progressTimerTask;
    }

    public final void run ()
    {
        task.widget.updateProgress( task.seconds, task.widget.durationSeconds );
        if ( task.seconds * 1000 == task.widget.player.getDuration() )
        {
            task.widget.finishRecordingPreview();
        }
    }
}
