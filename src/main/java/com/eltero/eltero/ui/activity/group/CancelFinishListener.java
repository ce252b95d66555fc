/*
 * Finishes GroupEditActivity and then dismisses its dialog, so one click closes both the screen
 * and the prompt.
 */
package com.eltero.eltero.ui.activity.group;

import android.view.View;

final class CancelFinishListener implements View.OnClickListener {

	final GroupEditActivity activity;

	CancelFinishListener(GroupEditActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {

		this.activity.finish();
		this.activity.dialog.dismiss();
	}
}
