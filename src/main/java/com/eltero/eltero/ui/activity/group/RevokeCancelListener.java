/*
 * Closes the revoke-moderator prompt without sending anything, by dismissing the shared static
 * GroupInfoActivity.confirmDialog.
 */
package com.eltero.eltero.ui.activity.group;

import android.view.View;

final class RevokeCancelListener implements View.OnClickListener {

	final MemberActionListener owner;

	RevokeCancelListener(MemberActionListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		GroupInfoActivity.confirmDialog.dismiss();
	}
}
