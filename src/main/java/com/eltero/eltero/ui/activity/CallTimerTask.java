/*
 * Timer callback that, on every run, asks the owning updater's activity to refresh its displayed
 * call duration.
 */
package com.eltero.eltero.ui.activity;

import java.util.TimerTask;

final class CallTimerTask extends TimerTask {
	final CallUiUpdater owner;

	CallTimerTask(CallUiUpdater updater) {
		super();
		this.owner = updater;
	}

	@Override
	public final void run() {
		owner.activity.updateCallDuration();
	}
}
