/*
 * OK button of the error dialog that DeactivateTask shows; it only dismisses that dialog through
 * the task's activity.
 */
package com.eltero.eltero.ui.activity.option;

import android.view.View;

final class DeactivateInfoDismissListener implements View.OnClickListener {
	final DeactivateTask	task;

	DeactivateInfoDismissListener(DeactivateTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View view)
	{
		this.task.activity.progressDialog.dismiss();
	}
}
