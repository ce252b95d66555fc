/*
 * Scheduled on a Timer; when it fires, it clears GlobalNotifier's shared alerted flag.
 */
package com.eltero.eltero.api;

import java.util.TimerTask;

/**
 * Ends a burst of message notifications: the next one alerts again.
 */
final class StopTimerTask extends TimerTask {

	@Override
	public final void run() {
		GlobalNotifier.alerted = false;
	}
}
