/*
 * Drives FastScroller's fade animation. Each message moves progress 20% of the way toward its
 * target, redraws the list and requeues itself 10 ms later; state changes go through setState.
 */
package com.eltero.eltero.util;

import android.os.Handler;
import android.os.Message;

final class ScrollHandler extends Handler
{
	final FastScroller scroller;

    ScrollHandler(FastScroller fastScroller)
    {
        super();
        scroller = fastScroller;
    }

    @Override
    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        switch (scroller.state)
        {
        case 1: // fading in
			// From 0, progress runs 0.2, 0.36, 0.488 and so on. It passes 0.9 on the 11th step and
			// snaps to 1.
			scroller.progress += (1.0F - scroller.progress) * 0.20000000000000001D;
			if (scroller.progress > 0.90000000000000002D)
			{
				scroller.progress = 1.0F;
				scroller.setState(2);
			}
			scroller.listView.invalidate();
			scroller.sendDelayedMessage(10L);
			break;

        case 0: // hidden
			break;

        case 2: // visible
			// The message queued right after reaching visible lands here and starts fading out,
			// whose first step waits 30 seconds.
			scroller.setState(3);
			break;

        case 3: // fading out
			// Fade-out mirrors fade-in: 1, 0.8, 0.64 and so on, dropping below 0.1 on the 11th
			// step, where progress snaps to 0 and the scroller is hidden.
			scroller.progress -= scroller.progress * 0.2;
			if (scroller.progress < 0.10000000000000001D)
			{
				scroller.progress = 0.0F;
				scroller.setState(0);
			}
			scroller.listView.invalidate();
			scroller.sendDelayedMessage(10L);
			break;
        }
    }
}
