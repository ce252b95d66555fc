package com.eltero.eltero.ui.widget;

import android.view.View;

/**
 * Unlike the other recording listeners, this one catches no exception from access$1900.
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
        AudioWidget.access$1900( widget );
    }
}
