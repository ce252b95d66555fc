/*
 * Listens for MediaRecorder info events and acts only on code 800, by logging it and finishing the
 * recording preview; every other code is ignored.
 */
package com.eltero.eltero.ui.widget;

import android.media.MediaRecorder;

import com.eltero.eltero.util.DebugLog;

final class RecorderInfoListener implements MediaRecorder.OnInfoListener
{
    final AudioWidget widget;

    RecorderInfoListener ( AudioWidget directory )
    {
        widget = directory;
    }

    public final void onInfo ( MediaRecorder mr, int what, int extra )
    {
        // 800: maximum recording duration reached
        if ( what == 800 )
        {
            DebugLog.logInfo();
            widget.finishRecordingPreview();
        }
    }
}
