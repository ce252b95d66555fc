/*
 * Closes SendLinkTask's error dialog by dismissing the owner's current dialog, and does nothing
 * else.
 */
package com.eltero.eltero.ui.option;

import android.view.View;

final class DismissLinkResultListener implements View.OnClickListener {
	final SendLinkTask task;

	DismissLinkResultListener(SendLinkTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View v) {
		task.owner.dialog.dismiss();
	}
}
