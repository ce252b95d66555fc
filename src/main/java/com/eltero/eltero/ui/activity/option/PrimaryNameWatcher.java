/*
 * Keeps EditActivity's bundleNicknameCount label in step with the length of its bundleNickname
 * field; only onTextChanged does work.
 */
package com.eltero.eltero.ui.activity.option;

import android.text.Editable;
import android.text.TextWatcher;

import com.eltero.eltero.R;

final class PrimaryNameWatcher implements TextWatcher {
	final EditActivity	activity;

	PrimaryNameWatcher(EditActivity activity) {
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
		// Builds the label from the field's current length, not from the changed range, e.g. 12
		// characters gives "12" followed by the max_name_text string.
		activity.bundleNicknameCount.setText(activity.bundleNickname.getText()
				.length()
				+ activity.getResources().getString(R.string.max_name_text));
	}
}
