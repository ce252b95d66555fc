/*
 * Timer task that, on each run, calls the activity's onTrigger with code 11 and the current
 * session, on the timer's own thread.
 */
package com.eltero.eltero.ui.activity;

import java.util.TimerTask;

final class CallTickTask extends TimerTask {
	final CallActivity activity;

	CallTickTask(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.onTrigger(11, activity.currentSession);
	}
}
