package com.eltero.eltero.ui.activity.option;

import android.view.View;

/**
 * Yes button of the confirm dialog. It starts DeactivateTask and then closes the dialog.
 */
final class DeactivateConfirmListener implements View.OnClickListener {
	final DeactivateLoginTask task;

	DeactivateConfirmListener(DeactivateLoginTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View view)
	{
		DeactivateActivity.startDeactivateAccountTask(this.task.activity);
		this.task.activity.progressDialog.dismiss();
	}
}
