/*
 * Click listener that only dismisses WebActivity's shared backDialog and leaves the activity open.
 */
package com.eltero.eltero.ui.activity;

import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
	final WebActivity activity;

	DialogDismissListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.backDialog.dismiss();
	}
}
