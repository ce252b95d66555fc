/*
 * Dismisses the shared mute dialog without writing the mute setting; the activity's active flag
 * keeps any checkbox toggle.
 */
package com.eltero.eltero.ui.activity.group;

import android.view.View;

final class CancelMuteListener implements View.OnClickListener {
	final GroupOptionsClickListener optionsClickListener;

	CancelMuteListener(GroupOptionsClickListener optionsClickListener) {
		this.optionsClickListener = optionsClickListener;
	}
	
	@Override
	public final void onClick(View v) {
		GroupInfoActivity.confirmDialog.dismiss();
	}

}
