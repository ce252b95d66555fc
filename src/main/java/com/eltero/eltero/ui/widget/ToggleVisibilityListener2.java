/*
 * Hides or shows frameHeader on each long press, and widget.ready tracks whether it is shown.
 * Returning true consumes the long press, so no normal click follows.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

final class ToggleVisibilityListener2 implements View.OnLongClickListener
{
    final DisplayWidget widget;

    ToggleVisibilityListener2 ( DisplayWidget directory )
    {
        widget = directory;
    }

    public final boolean onLongClick ( View v )
    {
        if ( widget.ready )
        {
            widget.frameHeader.setVisibility( View.GONE );
            widget.ready = false;
        }
        else
        {
            widget.frameHeader.setVisibility( View.VISIBLE );
            widget.ready = true;
        }

        return true;
    }
}
