/*
 * Ends the recording preview through finishRecordingPreview when clicked, and catches no exception
 * from it.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

final class StopRecordingListener implements View.OnClickListener
{
    final AudioWidget widget;

    StopRecordingListener ( AudioWidget directory )
    {
        widget = directory;
    }

    public final void onClick ( View v )
    {
        widget.finishRecordingPreview();
    }
}
