/*
 * Confirm handler that starts the unlink flow through OptionFragment.startUnlinkTask, then
 * dismisses the owner's dialog.
 */
package com.eltero.eltero.ui.option;

import android.view.View;

final class ResetDismissListener implements View.OnClickListener {
	final OptionFragment owner;

	ResetDismissListener(OptionFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		OptionFragment.startUnlinkTask(owner);
		owner.dialog.dismiss();
	}
}
