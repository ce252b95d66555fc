/*
 * Closes the dialog held in ChatFragment.dialog when clicked; that static field must be set before
 * the click arrives.
 */
package com.eltero.eltero.ui.chat;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	
	final ChatMenuItemClickListener fragment;
	
	DismissClickListener(final ChatMenuItemClickListener fragment) {
		super();
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(final View arg0) {
		ChatFragment.dialog.dismiss();
	}
}
