/*
 * Click handler that only dismisses the RegisterActivity's dialog and leaves the activity open.
 */
package com.eltero.eltero.ui.activity.register;

import android.view.View;

final class CancelDialogListener2 implements View.OnClickListener {

	final RegisterActivity activity;

	CancelDialogListener2(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
	    activity.dialog.dismiss();
	}
}
