/*
 * Makes the keyboard's Go action act as a tap on continueButton. Returning true consumes that
 * action, while returning false for any other action lets the default handling run.
 */
package com.eltero.eltero.ui.activity.register;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SubmitEditorActionListener implements TextView.OnEditorActionListener {

	final RegisterActivity activity;
	
	SubmitEditorActionListener(RegisterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		if(actionId == EditorInfo.IME_ACTION_GO){
			activity.continueButton.performClick();
            return true;
        }
		
		return false;
	}
}
