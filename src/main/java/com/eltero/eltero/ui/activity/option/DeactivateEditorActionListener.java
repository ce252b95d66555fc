/*
 * Lets the keyboard's Go action on a deactivate screen field act like tapping DeactivateActivity's
 * next button.
 */
package com.eltero.eltero.ui.activity.option;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class DeactivateEditorActionListener implements TextView.OnEditorActionListener {
	final DeactivateActivity	activity;

	DeactivateEditorActionListener(DeactivateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int actionId,
			KeyEvent keyEvent)
	{
		boolean handled = false;
		// Only IME_ACTION_GO is consumed by returning true; any other action returns false, so the
		// default editor handling still runs.
		if (actionId == EditorInfo.IME_ACTION_GO) {
			activity.nextButton.performClick();
			handled = true;
		}
		return handled;
	}
}
