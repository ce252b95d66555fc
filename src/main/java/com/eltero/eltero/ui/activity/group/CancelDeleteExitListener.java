/*
 * Dismisses the shared confirmation dialog for deleting and leaving a group, so the group and its
 * chat stay as they are.
 */
package com.eltero.eltero.ui.activity.group;

import android.view.View;

final class CancelDeleteExitListener implements View.OnClickListener {
	
	final GroupOptionsClickListener optionsClickListener;
	
	CancelDeleteExitListener(GroupOptionsClickListener optionsClickListener) {
		this.optionsClickListener = optionsClickListener;
	}

	public final void onClick(View v) {
		GroupInfoActivity.confirmDialog.dismiss();
	}

}
