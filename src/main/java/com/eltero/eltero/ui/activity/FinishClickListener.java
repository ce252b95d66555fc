/*
 * Click listener that closes WebActivity: it calls finish first, then dismisses the shared
 * backDialog.
 */
package com.eltero.eltero.ui.activity;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
	final WebActivity activity;

	FinishClickListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
		activity.backDialog.dismiss();
	}

}
