/*
 * Gesture listener that wakes the list's fast-scroll helper on a fling: a helper in state 0
 * (hidden, per IndexableListView.draw) is moved to state 1. The return value always comes from the
 * default implementation, so the fling is never consumed here.
 */
package com.eltero.eltero.ui.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.eltero.eltero.util.FastScroller;

final class FlingListener extends GestureDetector.SimpleOnGestureListener {
    final IndexableListView view;
    FlingListener(IndexableListView view) {
        this.view = view;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        FastScroller scroller = this.view.sideBar;
        // no scroller while fast scroll is disabled
        if (scroller == null) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        // State 3 is passed to setState again unchanged, and every other state is left as it is.
        if (scroller.state == 0) {
            scroller.setState(1);
        } else if (scroller.state == 3) {
            scroller.setState(3);
        }
        return super.onFling(e1, e2, velocityX,
                velocityY);
    }
}
