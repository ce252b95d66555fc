/*
 * Cancel button of EditActivity's confirm dialog; it only dismisses confirmDialog and leaves the
 * activity open.
 */
package com.eltero.eltero.ui.activity.option;

import android.view.View;

final class EditCancelListener implements View.OnClickListener {
	final EditActivity	activity;

	EditCancelListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.confirmDialog.dismiss();
	}
}
