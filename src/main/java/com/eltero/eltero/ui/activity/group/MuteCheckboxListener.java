/*
 * Toggles the activity's active flag from the mute dialog's checkbox and swaps the checkbox
 * drawable to match; ConfirmMuteListener later saves that flag.
 */
package com.eltero.eltero.ui.activity.group;

import android.view.View;

final class MuteCheckboxListener implements View.OnClickListener {

	final GroupOptionsClickListener optionsClickListener;

	MuteCheckboxListener(GroupOptionsClickListener optionsClickListener) {
		this.optionsClickListener = optionsClickListener;
	}

	@Override
	public final void onClick(View v) {
		// The flag, not the checkbox's checked state, is what gets saved.
		if (optionsClickListener.activity.active) {
			optionsClickListener.activity.active = false;
			optionsClickListener.activity.checkBox
					.setButtonDrawable(android.R.drawable.checkbox_off_background);
		} else {
			optionsClickListener.activity.active = true;
			optionsClickListener.activity.checkBox
					.setButtonDrawable(android.R.drawable.checkbox_on_background);
		}
	}

}
