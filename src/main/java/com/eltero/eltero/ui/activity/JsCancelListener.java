/*
 * Cancel button of the JavaScript confirm dialog. It dismisses the shared backDialog and cancels
 * the pending JsResult, so the page's confirm() returns false.
 */
package com.eltero.eltero.ui.activity;

import android.view.View;
import android.webkit.JsResult;

final class JsCancelListener implements View.OnClickListener {
	final WebActivityChromeClient chromeClient;
	private final JsResult result;

	JsCancelListener(WebActivityChromeClient c, JsResult result) {
		chromeClient = c;
		this.result = result;
	}

	@Override
	public final void onClick(View v) {
		chromeClient.activity.backDialog.dismiss();
		result.cancel();
	}
}
