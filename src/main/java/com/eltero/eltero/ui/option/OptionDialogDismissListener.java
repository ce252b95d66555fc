/*
 * Click handler whose only effect is dismissing the dialog stored in the owning OptionFragment.
 */
package com.eltero.eltero.ui.option;

import android.view.View;

final class OptionDialogDismissListener implements View.OnClickListener {
	final OptionFragment owner;

	OptionDialogDismissListener(OptionFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.dialog.dismiss();
	}
}
