/*
 * Dismisses the reset-call-log confirm dialog held in MainActivity.duplicateDialog when its No
 * button is pressed.
 */
package com.eltero.eltero.ui.activity;

import android.view.View;

final class ResetCallLogCancelListener implements View.OnClickListener {
	final MainMenuListener menu;

	ResetCallLogCancelListener(final MainMenuListener menu) {
		super();
		this.menu = menu;
	}

	@Override
	public final void onClick(final View view) {
		MainActivity.duplicateDialog.dismiss();
	}
}
