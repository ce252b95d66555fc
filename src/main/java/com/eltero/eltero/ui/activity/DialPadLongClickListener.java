/*
 * Long-click handler for the dial pad that does nothing and returns false, so the press is not
 * consumed.
 */
package com.eltero.eltero.ui.activity;

import android.view.View;

final class DialPadLongClickListener implements View.OnLongClickListener {
	final DialPadActivity activity;

	DialPadLongClickListener(final DialPadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(final View view) {
		return false;
	}
}
