/*
 * Switches the CameraWidget between a rear and a front CameraFragment, updates the flash and
 * switch buttons, and then replaces the fragment shown in R.id.container.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

import com.eltero.eltero.R;

final class CameraSwitchListener implements View.OnClickListener
{
    final CameraWidget widget;

    CameraSwitchListener ( CameraWidget widget )
    {
        this.widget = widget;
    }

    public final void onClick ( View v )
    {
        // The front fragment is current, so this branch moves to the rear camera; when both fields
        // are still null the comparison is also true, so a first click lands here.
        if ( widget.active == widget.backupFragment )
        {
            widget.flashButton.setVisibility( View.VISIBLE );
            widget.switchButton.setImageResource( R.drawable.ic_media_camera_rear );
            // Each fragment is created once and kept on the widget, so switching back reuses the
            // same instance.
            if ( widget.fragment == null )
            {
                widget.fragment = CameraFragment.newInstance( false );
            }
            widget.active = widget.fragment;
        }
        else
        {
            widget.flashButton.setVisibility( View.GONE );
            widget.switchButton.setImageResource( R.drawable.ic_media_camera_front );
            if ( widget.backupFragment == null )
            {
                widget.backupFragment = CameraFragment.newInstance( true );
            }
            widget.active = widget.backupFragment;
        }

        widget.getSupportFragmentManager().beginTransaction().replace( R.id.container, widget.active )
                        .commit();
    }
}
