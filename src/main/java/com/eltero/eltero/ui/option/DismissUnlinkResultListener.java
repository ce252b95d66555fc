/*
 * Closes UnlinkTask's error dialog by dismissing the owner's current dialog, and does nothing
 * else.
 */
package com.eltero.eltero.ui.option;

import android.view.View;

final class DismissUnlinkResultListener implements View.OnClickListener {
	final UnlinkTask task;

	DismissUnlinkResultListener(UnlinkTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View v) {
		task.owner.dialog.dismiss();
	}
}
