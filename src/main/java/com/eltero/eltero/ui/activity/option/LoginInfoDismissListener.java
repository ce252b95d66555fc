/*
 * OK button of the login error dialog that DeactivateLoginTask shows; it only dismisses that
 * dialog through the task's activity.
 */
package com.eltero.eltero.ui.activity.option;

import android.view.View;

final class LoginInfoDismissListener implements View.OnClickListener {
	final DeactivateLoginTask task;

	LoginInfoDismissListener(DeactivateLoginTask task) {
		this.task = task;
	}

	@Override
	public final void onClick(View view)
	{
		this.task.activity.progressDialog.dismiss();
	}
}
