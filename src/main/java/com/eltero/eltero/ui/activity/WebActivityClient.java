/*
 * WebView client for WebActivity that manages the loading, error and offline screens around the
 * page. It runs a 30-second load timeout through WebTimeoutTask, and finishes a pending roaming
 * switch on the roaming page. It also routes links: mailto, tel and contact links open app or
 * system screens, a few hosts load in the WebView, and anything else goes to an external app. The
 * flags reloadRequested and reloadOnResume are shared with WebTimeoutTask and WebActivity.
 */
package com.eltero.eltero.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;

import com.eltero.eltero.R;
import com.eltero.eltero.api.ApiEndpoints;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.util.ConnectionCheck;
import com.eltero.eltero.util.PreferenceStore;

final class WebActivityClient extends WebViewClient {
	/**
	 * The Handler is bound to the looper of the thread that creates the client and is used only to
	 * schedule and cancel the load timeout.
	 */
	Handler handler = new Handler();
	private Runnable timeoutTask = new WebTimeoutTask(this);

	final WebActivity activity;

	WebActivityClient(WebActivity activity) {
		this.activity = activity;
	}

	/**
	 * Overrides Default WebView Resubmission So The Form Is Always Resent
	 * 
	 * @param dontResend
	 *            the Message To Be Ignored
	 * @param resend
	 *            the Message To Be Sent
	 */
	@Override
	public final void onFormResubmission(WebView view, Message dontResend,
			Message resend) {
		resend.sendToTarget();
	}

	/** Call When Current Page Finished Loading **/
	@Override
	public final void onPageFinished(WebView view, String url) {
		// On the roaming page (pageKey 6), the options become visible, and a pending roaming
		// switch is cleared and then carried out now that the page has loaded.
		if (activity.pageKey == 6) {
			activity.roamingOptionLayout.setVisibility(View.VISIBLE);
			if (WebActivity.roamingSwitching) {
				WebActivity.resetRoamingSwitching();
				WebActivity.switchRoaming(activity);
			}
		}
		if (ConnectionCheck.isConnected(activity)) {
			// onPageStarted clears both flags. If either is set here, it was set during this load
			// by the timeout task or by an error, so the error text replaces the page.
			if (activity.reloadRequested || activity.reloadOnResume) {
				activity.emptyText.setText(Html.fromHtml(activity
						.getResources().getString(R.string.web_error_general)));
				activity.emptyText.setVisibility(View.VISIBLE);
				activity.reloadButton.setVisibility(View.VISIBLE);
				activity.webView.setVisibility(View.GONE);
			} else {
				activity.emptyText.setVisibility(View.GONE);
				activity.webView.setVisibility(View.VISIBLE);
			}
		} else {
			// Offline sets reloadOnResume, so the error state persists until a new load starts.
			activity.reloadOnResume = true;
			activity.emptyText.setText(Html.fromHtml(activity
					.getResources().getString(R.string.web_error_offline)));
			activity.reloadButton.setVisibility(View.VISIBLE);
			activity.emptyText.setVisibility(View.VISIBLE);
			activity.webView.setVisibility(View.GONE);
		}
		activity.progressBar.setProgress(100);
		// The page has finished, so the pending timeout is dropped and cannot mark this load as
		// timed out.
		handler.removeCallbacks(timeoutTask);
		super.onPageFinished(view, url);
	}

	/** Call When Current Page Started Loading **/
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Each new load resets the reload flags and shows the loading text until onPageFinished
		// decides what to display.
		activity.progressBar.setProgress(0);
		activity.reloadRequested = false;
		activity.reloadOnResume = false;
		activity.reloadButton.setVisibility(View.GONE);
		activity.webView.setVisibility(View.GONE);
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.emptyText.setVisibility(View.VISIBLE);
		activity.emptyText.setText(Html.fromHtml(activity.getResources()
				.getString(R.string.web_loading)));

		// Removing first leaves at most one timeout pending, and it fires 30000 ms (30 s) after
		// the latest load started.
		handler.removeCallbacks(timeoutTask);
		handler.postDelayed(timeoutTask, 30000);

		super.onPageStarted(view, url, favicon);
	}

	/**
	 * Call in Case of Loading Errors
	 * 
	 * @param errorCode
	 *            the Error Code
	 * @param description
	 *            the Error Message
	 * @param failingUrl
	 *            the URL Where The Error Occur
	 */
	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		activity.reloadOnResume = true;
		activity.progressBar.setVisibility(View.GONE);
		// These are WebViewClient's codes for a host lookup failure (-2), a failed connection (-6)
		// and a timeout (-8). Every other code shows the general error.
		if (errorCode == -2) {
			activity.emptyText.setText(Html.fromHtml(activity
					.getResources().getString(R.string.web_error_offline)));
		} else if (errorCode == -6) {
			activity.emptyText.setText(Html.fromHtml(activity
					.getResources().getString(R.string.web_error_server_offline)));
		} else if (errorCode == -8) {
			activity.emptyText.setText(Html.fromHtml(activity
					.getResources().getString(R.string.web_error_timeout)));
		} else {
			activity.emptyText.setText(Html.fromHtml(activity
					.getResources().getString(R.string.web_error_general)));
		}
		// If a roaming switch was pending when the roaming page failed, the flag is cleared, and
		// the stored preference is rewritten to match what the toggle currently shows.
		if (activity.pageKey == 6 && WebActivity.roamingSwitching) {
			WebActivity.resetRoamingSwitching();
			if (activity.roamingToggle.isChecked()) {
				PreferenceStore.editProfileRoaming(activity, true);
				activity.roamingToggle.setChecked(true);
			} else {
				PreferenceStore.editProfileRoaming(activity, false);
				activity.roamingToggle.setChecked(false);
			}
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	/**
	 * Call When Encounter TLS/SSL Errors; Pages With An Invalid Certificate
	 * Are Not Loaded
	 * 
	 * @param sslHandler
	 *            the Error Handler
	 * @param error
	 *            the Certificate Error
	 */
	@Override
	public final void onReceivedSslError(WebView view,
			SslErrorHandler sslHandler, SslError error) {
		sslHandler.cancel();
	}

	/**
	 * Call When Switching URL (Link Click) Available Switcher : 1. Activity's
	 * Internal URL 2. External URL
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A mailto link becomes an ACTION_SEND intent carrying its recipient, body, subject and
		// cc. The message/rfc822 type limits the chooser to mail apps.
		if (url.startsWith("mailto:")) {
			MailTo mt = MailTo.parse(url);
			Intent mailIntent = new Intent(Intent.ACTION_SEND);
			mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
			mailIntent.putExtra(Intent.EXTRA_TEXT, mt.getBody());
			mailIntent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
			mailIntent.putExtra(Intent.EXTRA_CC, mt.getCc());
			mailIntent.setType("message/rfc822");
			try {
				activity.startActivity(mailIntent);
			} catch (ActivityNotFoundException e) {
				// No installed app handles mail, so the link is not opened.
			}
		} else if (url.startsWith("tel:")) {
			// Every non-digit is stripped. For example, "tel:+1 (555) 010-2000" becomes
			// "15550102000", and that form is used for all lookups and actions below.
			String phoneNo = url.replaceAll("\\D+", "");
			android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
					activity);
			builder.setCancelable(true);
			ArrayAdapter<String> arrayadapter = new ArrayAdapter<String>(
					activity, R.layout.dialog_list);

			// "Call" is always offered first; the other options depend on whether and how the
			// number is known.
			arrayadapter.add("Call");
			if (phoneNo.equalsIgnoreCase("1800555001")
					|| phoneNo.equalsIgnoreCase("1800555002")
					|| phoneNo.equalsIgnoreCase("1800555003")
					|| phoneNo.equalsIgnoreCase("1800555004")
					|| phoneNo.equalsIgnoreCase("1800555005")
					|| phoneNo.equalsIgnoreCase("1800555006")
					|| phoneNo.equalsIgnoreCase("1800555007")
					|| phoneNo.equalsIgnoreCase("checkvoicequality")) {
				// directory numbers only offer "Call"
			} else if (!ContactModel.isContactExistByContactNumber(activity, phoneNo)) {
				// Numbers not in contacts can be added as a new contact or to an existing one.
				// Known numbers get "Chat" only when their subscription value is 3.
				arrayadapter.add("Add to contact");
				arrayadapter.add("Add to existing contact");
			} else {
				if (ContactModel.getContactSubscriptionByContactNumber(activity, phoneNo) == 3) {
					arrayadapter.add("Chat");
				}
			}
			// The listener reads the chosen label back from this same adapter, so the labels added
			// here are the ones it compares.
			builder.setAdapter(arrayadapter, new PhoneOptionClickListener(this,
					arrayadapter, phoneNo));
			builder.show();
		} else if (url.startsWith("contact:")) {
			// A contact link opens ContactActivity with type 11, and its result returns under
			// contactRequestCode.
			Intent intent = new Intent(activity, ContactActivity.class);
			intent.putExtra("type", 11);
			activity.startActivityForResult(intent, activity.contactRequestCode);
		} else if (url.startsWith(ApiEndpoints.getBaseUrl())
				|| url.startsWith("https://portal.carrier.example")
				|| url.startsWith("https://pay.carrier.example")
				|| url.startsWith("http://www.directory.example/")) {
			// On pageKey 4, following one of these links also starts ElteroMessagingService with
			// MODE 24 and from "relogin".
			if (activity.pageKey == 4) {
				Intent intent = new Intent(activity,
						ElteroMessagingService.class);
				intent.putExtra("MODE", 24);
				intent.putExtra("from", "relogin");
				activity.startService(intent);
			}
			// The default WebViewClient answer is false, so these URLs load inside the WebView.
			return super.shouldOverrideUrlLoading(view, url);
		} else {
			// Any other URL goes to an external app through ACTION_VIEW.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No installed app handles this link, so it is not opened.
			}
		}
		// True tells the WebView not to load the URL itself, because it was handled by an intent
		// or a dialog.
		return true;
	}
}
