/*
 * Runs on each AudioTimerTask tick. It shows progress out of 120, calls toggleRecording at tick
 * 120 (120 × 1000 = 120000), and blinks the record indicator.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

import com.eltero.eltero.util.DebugLog;

final class RepeatTask implements Runnable
{
    final AudioTimerTask controller;

    RepeatTask ( AudioTimerTask widget )
    {
        controller = widget;
    }

    public final void run ()
    {
        controller.widget.updateProgress( controller.tick, 120 );
        // stop once the two-minute limit is reached
        if ( controller.tick * 1000 == 120000 )
        {
            try
            {
                // Exceptions from toggleRecording are logged, and the blink update below still
                // runs.
                controller.widget.toggleRecording();
            }
            catch ( Exception e )
            {
                String msg = "repeatTask Exception: " + e.getMessage();
                DebugLog.logError();
            }
        }

        // Even ticks show the indicator and odd ticks hide it, so it blinks once every two ticks.
        controller.widget.recordIndicator.setVisibility( controller.tick % 2 == 0 ? View.VISIBLE : View.INVISIBLE );
    }
}
