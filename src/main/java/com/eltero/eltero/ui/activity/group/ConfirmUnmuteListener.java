/*
 * Confirms unmuting: it sets the activity's active flag to true and saves it for the group with a
 * time of 0, replacing the far-future time that muting stores, then dismisses the shared dialog.
 */
package com.eltero.eltero.ui.activity.group;

import android.view.View;

import com.eltero.eltero.util.PreferenceStore;

final class ConfirmUnmuteListener implements View.OnClickListener {

	final GroupOptionsClickListener optionsClickListener;

	ConfirmUnmuteListener(GroupOptionsClickListener optionsClickListener) {
		this.optionsClickListener = optionsClickListener;
	}
	
	@Override
	public final void onClick(View v) {
		optionsClickListener.activity.active = true;
		PreferenceStore.editNotifyMuteByContactNumber(
				optionsClickListener.activity, optionsClickListener.activity.groupId,
				optionsClickListener.activity.active, 0L);
		GroupInfoActivity.confirmDialog.dismiss();
	}

}
