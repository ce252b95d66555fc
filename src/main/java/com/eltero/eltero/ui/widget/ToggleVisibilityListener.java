/*
 * Long-click handler that toggles the edit widget's header frame between gone and visible, keeping
 * ready in step with it.
 */
package com.eltero.eltero.ui.widget;

import android.view.View;

final class ToggleVisibilityListener implements View.OnLongClickListener
{
    final EditWidget widget;


    ToggleVisibilityListener(EditWidget widget)
    {
        this.widget = widget;
    }


    @Override
    public final boolean onLongClick(View view)
    {
        if (this.widget.ready)
        {
            // ready tracks whether the header is shown.
            this.widget.frameHeader.setVisibility(View.GONE);
            this.widget.ready = false;
        }
        else
        {
            this.widget.frameHeader.setVisibility(View.VISIBLE);
            this.widget.ready = true;
        }
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
