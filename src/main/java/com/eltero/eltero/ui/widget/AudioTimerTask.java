/*
 * Counts timer runs in tick, starting at 0 on the first run, and posts a RepeatTask built from
 * this task to the widget's UI thread.
 */
package com.eltero.eltero.ui.widget;

import java.util.TimerTask;

final class AudioTimerTask extends TimerTask {

	final AudioWidget widget;
	int tick = -1;

	AudioTimerTask(AudioWidget widget) {
		this.widget = widget;
	}

	@Override
	public final void run() {
		tick += 1;
		widget.runOnUiThread(new RepeatTask(this));
	}
}
