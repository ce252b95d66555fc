package com.eltero.eltero.ui.widget;

import android.view.View;

/**
 * Unlike the other recording listeners, this one catches no exception from returnRecording.
 */
final class RecordingButtonListener implements View.OnClickListener
{
    final AudioWidget widget;

    RecordingButtonListener ( AudioWidget directory )
    {
        widget = directory;
    }

    public final void onClick ( View v )
    {
        AudioWidget.returnRecording( widget );
    }
}
