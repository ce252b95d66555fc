package com.eltero.eltero.ui.activity;

import java.util.TimerTask;

/**
 * Runs on the Timer thread, so onExitTimeout is called off the UI thread.
 */
final class MainActivityTimerTask extends TimerTask {
	final MainActivity activity;
	int tickCount = 0;

	MainActivityTimerTask(final MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// fires once on the third tick, then stops the timer
		this.tickCount++;
		if(this.tickCount == 3) {
			activity.onExitTimeout();
			activity.exitTimer.cancel();
		}
	}
}
