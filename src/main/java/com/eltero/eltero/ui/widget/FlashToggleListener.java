/*
 * Cycles the flash setting on each click and uses widget.cameraId as a three-state counter: state
 * 0 sets "on", 1 sets "off" and 2 sets "auto". Each state moves to the next one and changes the
 * button icon, and the mode is then applied to the active fragment.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

import com.eltero.eltero.R;

final class FlashToggleListener implements View.OnClickListener
{
    final CameraWidget widget;

    FlashToggleListener ( CameraWidget widget )
    {
        this.widget = widget;
    }

    public final void onClick ( View v )
    {
        switch ( widget.cameraId )
        {
        case 0:
            widget.flashButton.setImageResource( R.drawable.ic_media_flash_off );
            widget.flashMode = "on";
            widget.cameraId = 1;
            break;

        case 1:
            widget.flashButton.setImageResource( R.drawable.ic_media_flash_auto );
            widget.flashMode = "off";
            widget.cameraId = 2;
            break;

        case 2:
            widget.flashButton.setImageResource( R.drawable.ic_media_flash_on );
            widget.flashMode = "auto";
            widget.cameraId = 0;
            break;

        // Any other state changes nothing, but the unchanged flashMode is still reapplied below.
        default:
            break;
        }

        widget.active.setFlashMode( widget.flashMode );
    }
}
