/*
 * Chrome callbacks for WebActivity's WebView. JavaScript confirm() prompts are replaced by the
 * app's own confirm dialog, which shares backDialog with WebActivity's other dialogs. Page-load
 * progress drives the progress bar and the loading text.
 */
package com.eltero.eltero.ui.activity;

import android.app.Dialog;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.eltero.eltero.R;

final class WebActivityChromeClient extends WebChromeClient {
	final WebActivity activity;

	WebActivityChromeClient(WebActivity activity) {
		this.activity = activity;
	}

	/** Call When JavaScript's Confirm Dialog Show **/
	@Override
	public final boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		// The dialog is stored in activity.backDialog so the two button listeners can dismiss it.
		// Back and outside touches are disabled, so the JsResult is settled only by one of the two
		// buttons.
		activity.backDialog = new Dialog(activity);
		activity.backDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.backDialog.setContentView(R.layout.dialog_confirm);
		activity.backDialog.setCancelable(false);
		activity.backDialog.setCanceledOnTouchOutside(false);

		// dialogText is reused: first it hides the title view, then it holds the message view that
		// receives the page's text.
		activity.dialogText = (TextView) activity.backDialog
				.findViewById(R.id.txt_title);
		activity.dialogText.setVisibility(View.GONE);
		activity.dialogText = (TextView) activity.backDialog
				.findViewById(R.id.txt_msg);
		activity.dialogText.setText(message);

		activity.dialogButton = (Button) activity.backDialog
				.findViewById(R.id.btn_no);
		activity.dialogButton
				.setOnClickListener(new JsCancelListener(this, result));
		activity.dialogButton = (Button) activity.backDialog
				.findViewById(R.id.btn_yes);
		activity.dialogButton
				.setOnClickListener(new JsConfirmListener(this, result));

		activity.backDialog.show();

		// Returning true tells the WebView that the app shows the prompt and will call confirm or
		// cancel on the result itself.
		return true;
	}

	/**
	 * Call When Current Page's Loading Progress Changed
	 * 
	 * @param newProgress
	 *            the New Loading Progress Value
	 */
	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		// The bar is hidden only at exactly 100. For example, 40 keeps it visible at 40%.
		activity.progressBar.setVisibility((newProgress == 100) ? View.GONE
				: View.VISIBLE);
		activity.emptyText.setText(Html.fromHtml(activity.getResources()
				.getString(R.string.web_loading)));
		super.onProgressChanged(view, newProgress);
	}
}
