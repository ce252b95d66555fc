/*
 * Dismisses the shared confirmation dialog built for clearing a conversation, leaving the chat and
 * its messages untouched.
 */
package com.eltero.eltero.ui.activity.group;

import android.view.View;

final class CancelClearListener implements View.OnClickListener {

	final GroupOptionsClickListener optionsClickListener;
	
	CancelClearListener(GroupOptionsClickListener optionsClickListener) {
		this.optionsClickListener = optionsClickListener;
	}

	public final void onClick(View v) {
		GroupInfoActivity.confirmDialog.dismiss();
	}

}
