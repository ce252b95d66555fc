/*
 * Click handler that dismisses the dialog reached through the RegisterTask's activity and does
 * nothing else.
 */
package com.eltero.eltero.ui.activity.register;

import android.view.View;

final class DismissClickListener implements android.view.View.OnClickListener {

	final RegisterTask activity;
	
	DismissClickListener(RegisterTask activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(View v) {
    	activity.activity.dialog.dismiss();
	}
}
