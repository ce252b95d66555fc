/*
 * Closes the error dialog that CheckIsLinkTask shows by dismissing the dialog its owner currently
 * holds.
 */
package com.eltero.eltero.ui.option;

import android.view.View;

final class DismissCheckResultListener implements View.OnClickListener {
	final CheckIsLinkTask task;

	DismissCheckResultListener(CheckIsLinkTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View v) {
		task.owner.dialog.dismiss();
	}
}
