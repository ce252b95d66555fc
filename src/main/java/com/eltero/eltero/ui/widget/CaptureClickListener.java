/*
 * Takes at most one picture per capture state: the click is ignored while widget.captured is true,
 * and otherwise the state is marked and the active fragment takes a picture.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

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
            // markCaptured runs before active.takePicture().
            CameraWidget.markCaptured( widget );
            widget.active.takePicture();
        }
    }
}
