/*
 * Cancels a voice recording when the finger slides sideways. The down event stores its x, the up
 * event stores its x, and the two are compared.
 */
package com.eltero.eltero.ui.activity.message;

import android.view.MotionEvent;
import android.view.View;

final class SwipeTouchListener implements View.OnTouchListener {
    final MessageActivity activity;

    SwipeTouchListener(MessageActivity messageActivity) {
        activity = messageActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        switch (motionevent.getAction()) {
            default:
                break;
            // Action 0 is ACTION_DOWN and 1 is ACTION_UP. Moves are ignored, and returning true
            // keeps the gesture's events coming to this listener.
            case 0:
                activity.touchX = motionevent.getX();
                break;
            case 1:
                // touchY holds the release x here. For example, down at 300 and up at 150 gives a
                // gap of 150, which is over 100 and cancels.
                activity.touchY = motionevent.getX();
                // a horizontal slide of more than 100 pixels cancels the recording
                if (Math.abs(-activity.touchX + activity.touchY) > 100F)
                    activity.cancelRecord();
                break;
        }
        return true;
    }
}
