/*
 * Keyboard action handler for the activation screen. performClick runs the activate button's own
 * click handler, so the keyboard and the button share one path.
 */
package com.eltero.eltero.ui.activity.register;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class ActivateEditorActionListener implements TextView.OnEditorActionListener {

	final ActivateActivity activity;

	ActivateEditorActionListener(ActivateActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		// The keyboard's Go action behaves like tapping activate.
		if(actionId == EditorInfo.IME_ACTION_GO){
			activity.activateButton.performClick();
			return true;
		}

		// Returning false for any other action leaves it to the default handling.
		return false;
	}
}
