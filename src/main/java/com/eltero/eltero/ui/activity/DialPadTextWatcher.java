/*
 * Refreshes the dial pad's contact info on every edit of the watched text, whether a digit is
 * added, removed or replaced; the before and after hooks do nothing.
 */
package com.eltero.eltero.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class DialPadTextWatcher implements TextWatcher {
	final DialPadActivity activity;

	DialPadTextWatcher(DialPadActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(final Editable editable) {

	}

	@Override
	public final void beforeTextChanged(final CharSequence text, final int start,
			final int count, final int after) {

	}

	@Override
	public final void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
		activity.updateContactInfo();
	}
}
