/*
 * Handles the OK button of the code dialog: it calls fetchStatus(1) on the task's owner, then
 * dismisses the owner's dialog.
 */
package com.eltero.eltero.ui.option;

import android.view.View;

final class ConfirmCodeClickListener implements View.OnClickListener {
	final SendLinkTask task;

	ConfirmCodeClickListener(SendLinkTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View v) {
		task.owner.fetchStatus(1);
		task.owner.dialog.dismiss();
	}
}
