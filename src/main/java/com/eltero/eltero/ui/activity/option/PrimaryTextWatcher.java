/*
 * Keeps EditActivity's bundleStatusCount label in step with the length of its bundleStatus field;
 * only onTextChanged does work.
 */
package com.eltero.eltero.ui.activity.option;

import android.text.Editable;
import android.text.TextWatcher;

import com.eltero.eltero.R;

final class PrimaryTextWatcher implements TextWatcher {
	final EditActivity	activity;

	PrimaryTextWatcher(EditActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable editable)
	{}

	@Override
	public final void beforeTextChanged(CharSequence charSequence, int start,
			int before, int count)
	{}

	@Override
	public final void onTextChanged(CharSequence charSequence, int start,
			int before, int count)
	{
		// Builds the label from the field's current length, not from the changed range, e.g. 40
		// characters gives "40" followed by the max_text string.
		activity.bundleStatusCount.setText(activity.bundleStatus.getText()
				.length()
				+ activity.getResources().getString(R.string.max_text));
	}
}
