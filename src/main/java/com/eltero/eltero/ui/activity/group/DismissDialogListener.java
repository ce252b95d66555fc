/*
 * Dismisses the GroupEditActivity dialog on click; the activity itself stays open.
 */
package com.eltero.eltero.ui.activity.group;

import android.view.View;

final class DismissDialogListener implements View.OnClickListener {

	final GroupEditActivity activity;

	DismissDialogListener(GroupEditActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		this.activity.dialog.dismiss();
	}
}
