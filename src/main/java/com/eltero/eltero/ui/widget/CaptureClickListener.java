package com.eltero.eltero.ui.widget;

import android.view.View;

/**
 * The captured flag makes taps after the first capture do nothing.
 */
final class CaptureClickListener implements View.OnClickListener
{
    final CameraWidget widget;

    CaptureClickListener ( CameraWidget widget )
    {
        this.widget = widget;
    }

    public final void onClick ( View v )
    {
        if ( !widget.captured )
        {
            // access$1900 runs before activeFragment.a().
            CameraWidget.access$1900( widget );
            widget.activeFragment.a();
        }
    }
}
