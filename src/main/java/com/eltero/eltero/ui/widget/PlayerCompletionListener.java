/*
 * Ends the preview through the AudioWidget's finishRecordingPreview once the MediaPlayer reports
 * that playback is complete.
 */
package com.eltero.eltero.ui.widget;

import android.media.MediaPlayer;

final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener
{
    final AudioWidget widget;

    PlayerCompletionListener ( AudioWidget directory )
    {
        widget = directory;
    }

    public final void onCompletion ( MediaPlayer mp )
    {
        widget.finishRecordingPreview();
    }
}
