/*
 * Closes the remove-member prompt without sending anything, by dismissing the shared static
 * GroupInfoActivity.confirmDialog.
 */
package com.eltero.eltero.ui.activity.group;

import android.view.View;

final class RemoveCancelListener implements View.OnClickListener {

	final MemberActionListener owner;

	RemoveCancelListener(MemberActionListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		GroupInfoActivity.confirmDialog.dismiss();
	}
}
