/*
 * Formats the activity's hours, minutes and seconds counters as HH:MM:SS in the duration label. It
 * only reads the counters, which are advanced elsewhere.
 */
package com.eltero.eltero.ui.activity;

final class CallTimerUpdater implements Runnable {
	final CallActivity activity;

	CallTimerUpdater(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Each part below 10 gets a leading zero, so 1 h 5 min 7 s shows 01:05:07. Values of 100
		// or more print in full.
		String stringSeconds = activity.seconds < 10 ? "0" + activity.seconds
				: String.valueOf(activity.seconds);
		String stringMinutes = activity.minutes < 10 ? "0" + activity.minutes
				: String.valueOf(activity.minutes);
		String stringHours = activity.hours < 10 ? "0" + activity.hours : String
				.valueOf(activity.hours);

		activity.durationText.setText(stringHours + ":" + stringMinutes + ":"
				+ stringSeconds);

	}
}
