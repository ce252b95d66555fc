/*
 * Cancel button of an EditActivity popup; it only dismisses confirmDialog and keeps the activity
 * open.
 */
package com.eltero.eltero.ui.activity.option;

import android.view.View;

final class EditPopupCancelListener implements View.OnClickListener {
	final EditActivity	activity;

	EditPopupCancelListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.confirmDialog.dismiss();
	}
}
