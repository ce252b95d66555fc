/*
 * Flips the static ChatFragment.showOnline flag on each click and sets the static checkbox's
 * drawable to match: off when the flag becomes false, on when it becomes true.
 * ChatFragment.checkBox must be set before the first click.
 */
package com.eltero.eltero.ui.chat;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
	
	final ChatMenuItemClickListener fragment;
	
	ToggleClickListener(final ChatMenuItemClickListener fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(final View view) {
		if (ChatFragment.showOnline) {
			ChatFragment.showOnline = false;
			ChatFragment.checkBox.setButtonDrawable(android.R.drawable.checkbox_off_background);
		} else {
			ChatFragment.showOnline = true;
			ChatFragment.checkBox.setButtonDrawable(android.R.drawable.checkbox_on_background);
		}
	}
}
