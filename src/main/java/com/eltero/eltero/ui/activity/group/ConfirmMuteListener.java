package com.eltero.eltero.ui.activity.group;

import android.view.View;

import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.PreferenceStore;

final class ConfirmMuteListener implements View.OnClickListener {

	final GroupOptionsClickListener optionsClickListener;

	ConfirmMuteListener(GroupOptionsClickListener optionsClickListener) {
		this.optionsClickListener = optionsClickListener;
	}

	@Override
	public final void onClick(View v) {
		// Saves the current active flag with nowSeconds() squared as the time, far past any
		// current time, so the group stays muted.
		PreferenceStore.editNotifyMuteByContactNumber(
				optionsClickListener.activity, optionsClickListener.activity.groupId,
				optionsClickListener.activity.active, CommonUtils.nowSeconds() * CommonUtils.nowSeconds());
		GroupInfoActivity.confirmDialog.dismiss();
	}

}
