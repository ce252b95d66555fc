/*
 * Cancel button of the confirm dialog that DeactivateLoginTask builds; it only dismisses that
 * dialog through the task's activity.
 */
package com.eltero.eltero.ui.activity.option;

import android.view.View;

final class ConfirmCancelListener implements View.OnClickListener {
	final DeactivateLoginTask	task;

	ConfirmCancelListener(DeactivateLoginTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View view)
	{
		this.task.activity.progressDialog.dismiss();
	}
}
