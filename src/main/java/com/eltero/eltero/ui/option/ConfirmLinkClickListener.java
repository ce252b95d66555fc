/*
 * Handles the OK button of the already-linked dialog: it calls fetchStatus(0) on the owner, then
 * dismisses the owner's dialog.
 */
package com.eltero.eltero.ui.option;

import android.view.View;

final class ConfirmLinkClickListener implements View.OnClickListener {
	final SendLinkTask task;

	ConfirmLinkClickListener(SendLinkTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View v) {
		task.owner.fetchStatus(0);
		task.owner.dialog.dismiss();
	}
}
