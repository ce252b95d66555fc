/*
 * Click handler given to the exit button by DeactivateTask. It reaches the screen through the
 * task's activity field.
 */
package com.eltero.eltero.ui.activity.option;

import android.view.View;

/**
 * Exit button after a deactivation: closes the dialog and the screen and ends the process, since
 * the app's data is already gone.
 */
final class DeactivateExitListener implements View.OnClickListener {
	final DeactivateTask	task;

	DeactivateExitListener(DeactivateTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View view)
	{
		task.activity.progressDialog.dismiss();
		task.activity.finish();
		// finish only schedules the teardown; exit(0) ends the process at once, so later lifecycle
		// callbacks may never run.
		System.exit(0);
	}
}
