/*
 * Click handler that only dismisses the dialog currently held in its OptionFragment's dialog
 * field.
 */
package com.eltero.eltero.ui.option;

import android.view.View;

final class OptionCodeDismissListener implements View.OnClickListener {
	final OptionFragment owner;

	OptionCodeDismissListener(OptionFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.dialog.dismiss();
	}
}
