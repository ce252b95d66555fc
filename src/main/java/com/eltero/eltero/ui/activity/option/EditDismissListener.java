/*
 * Dismisses EditActivity's confirmDialog and leaves the activity and its edits open.
 */
package com.eltero.eltero.ui.activity.option;

import android.view.View;

final class EditDismissListener implements View.OnClickListener {
	final EditActivity	activity;

	EditDismissListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.confirmDialog.dismiss();
	}
}
