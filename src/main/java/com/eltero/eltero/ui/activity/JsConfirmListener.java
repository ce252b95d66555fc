/*
 * Confirm button of the JavaScript confirm dialog. It dismisses the shared backDialog and confirms
 * the pending JsResult, so the page's confirm() returns true.
 */
package com.eltero.eltero.ui.activity;

import android.view.View;
import android.webkit.JsResult;

final class JsConfirmListener implements View.OnClickListener {
	final WebActivityChromeClient chromeClient;
	private final JsResult result;

	JsConfirmListener(WebActivityChromeClient c, JsResult result) {
		chromeClient = c;
		this.result = result;
	}

	@Override
	public final void onClick(View v) {
		chromeClient.activity.backDialog.dismiss();
		result.confirm();
	}

}
