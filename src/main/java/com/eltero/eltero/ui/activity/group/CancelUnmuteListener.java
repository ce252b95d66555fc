/*
 * Dismisses the shared unmute confirmation dialog without changing the activity's active flag or
 * the stored mute setting.
 */
package com.eltero.eltero.ui.activity.group;

import android.view.View;

final class CancelUnmuteListener implements View.OnClickListener {

	final GroupOptionsClickListener optionsClickListener;

	CancelUnmuteListener(GroupOptionsClickListener optionsClickListener) {
		this.optionsClickListener = optionsClickListener;
	}

	public final void onClick(View v) {
		GroupInfoActivity.confirmDialog.dismiss();
	}

}
