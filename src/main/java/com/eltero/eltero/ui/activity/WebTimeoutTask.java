/*
 * Runs 30 s after a page load starts, unless onPageStarted or onPageFinished removes it first. It
 * marks the load as needing a reload, shows the timeout text and the reload button, and only logs
 * any exception.
 */
package com.eltero.eltero.ui.activity;

import android.text.Html;
import android.view.View;

import com.eltero.eltero.R;
import com.eltero.eltero.util.DebugLog;

final class WebTimeoutTask implements Runnable {
	final WebActivityClient client;

	WebTimeoutTask(WebActivityClient client) {
		this.client = client;
	}

	/** Call When Timeout Callback Is Triggered **/
	@Override
	public final void run() {
		try {
			// Setting reloadRequested makes a later onPageFinished show the general error instead
			// of the page.
			client.activity.reloadRequested = true;
			client.activity.emptyText.setText(Html.fromHtml(client.activity
					.getResources().getString(R.string.web_error_timeout)));
			client.activity.reloadButton.setVisibility(View.VISIBLE);
		} catch (Exception e2) {
			String errorMessage = "sendTimeout Exception: " + e2.getMessage();
			DebugLog.logError();
		}
	}
}
