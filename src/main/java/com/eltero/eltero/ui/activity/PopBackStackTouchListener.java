/*
 * Lets MainActivity pop its support fragment back stack, with flag 1, when a touch event reports
 * action 1. The listener returns false on every path, so the touch is never consumed and the view
 * still handles it normally. A failing pop is only logged.
 */
package com.eltero.eltero.ui.activity;

import android.view.MotionEvent;
import android.view.View;

import com.eltero.eltero.util.DebugLog;

final class PopBackStackTouchListener
    implements View.OnTouchListener {
    final MainActivity activity;
    
    PopBackStackTouchListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == 1) {
            try {
                this.activity.getSupportFragmentManager().popBackStack(null, 1);
                return false;
            }
            catch (Exception e) {
                String tag = MainActivity.TAG;
                String message = "getSupportFragmentManager Exception: " + e.getMessage();
                DebugLog.logError();
            }
        }
        return false;
    }
}
