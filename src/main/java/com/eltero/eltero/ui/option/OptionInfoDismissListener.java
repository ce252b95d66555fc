/*
 * Click handler that dismisses its OptionFragment's current dialog and has no other effect.
 */
package com.eltero.eltero.ui.option;

import android.view.View;

final class OptionInfoDismissListener implements View.OnClickListener {
	final OptionFragment owner;

	OptionInfoDismissListener(OptionFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.dialog.dismiss();
	}
}
