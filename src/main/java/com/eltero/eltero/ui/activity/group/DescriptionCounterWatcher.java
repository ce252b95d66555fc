/*
 * Keeps a character counter on GroupEditActivity current as subjectEdit changes.
 */
package com.eltero.eltero.ui.activity.group;

import android.text.Editable;
import android.text.TextWatcher;

import com.eltero.eltero.R;

final class DescriptionCounterWatcher implements TextWatcher {

	final GroupEditActivity activity;

	DescriptionCounterWatcher(GroupEditActivity activity) {
		this.activity = activity;
	}

	public final void afterTextChanged(Editable s) {

	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// Reads the field's full length rather than the changed range, so pastes and deletions
		// count correctly; 12 characters show as "12" followed by the max_text string.
		this.activity.subjectCount
				.setText(String.valueOf(this.activity.subjectEdit
						.getText().length())
						+ this.activity.getResources().getString(R.string.max_text));

	}

}
