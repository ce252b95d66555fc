/*
 * Finishes EditActivity and then dismisses its confirmDialog; finish only requests teardown, so
 * the dismiss still runs.
 */
package com.eltero.eltero.ui.activity.option;

import android.view.View;

final class EditCloseListener implements View.OnClickListener {
	final EditActivity	activity;

	EditCloseListener(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		activity.finish();
		activity.confirmDialog.dismiss();
	}
}
