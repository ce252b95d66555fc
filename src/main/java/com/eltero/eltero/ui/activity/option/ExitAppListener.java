/*
 * Restarts the app at SplashActivity and ends the current process; it is used as the success
 * dialog button after deactivation.
 */
package com.eltero.eltero.ui.activity.option;

import android.content.Intent;
import android.view.View;

import com.eltero.eltero.ui.activity.SplashActivity;

final class ExitAppListener implements View.OnClickListener {
	final DeactivateTask	task;

	ExitAppListener(DeactivateTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View view)
	{
		Intent exitIntent = new Intent(this.task.activity, SplashActivity.class);
		// NEW_TASK with CLEAR_TOP starts the splash screen cleanly, and the start request is
		// issued before System.exit kills the process.
		exitIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		task.activity.startActivity(exitIntent);
		System.exit(0);
	}
}
