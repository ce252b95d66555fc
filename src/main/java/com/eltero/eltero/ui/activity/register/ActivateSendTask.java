/*
 * Runs in three steps. The shared loading dialog opens before the request. sendCode posts the
 * login and code off the UI thread and records either the account reply or an error text.
 * onPostExecute closes the dialog, then either completes the activation or shows the info dialog.
 * completeActivation is static so ActivateCheckTask can reuse it with its own reply; both callers
 * reach it from onPostExecute on the UI thread.
 */
package com.eltero.eltero.ui.activity.register;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Window;
import android.widget.TextView;

import com.eltero.eltero.R;
import com.eltero.eltero.api.ApiEndpoints;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ProfileModel;
import com.eltero.eltero.net.HttpHelper;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.ConnectionCheck;
import com.eltero.eltero.util.DebugLog;

import org.json.JSONObject;

/**
 * Sends the typed activation code (activateUrl). The reply to a right code is the account, which
 * completeActivation stores; a wrong code shows an info dialog.
 */
final class ActivateSendTask extends AsyncTask<String, Void, Boolean> {
	final ActivateActivity activity;
	String phoneNumber;
	String errorMessage;
	JSONObject account;

	ActivateSendTask(ActivateActivity activity)
	{
		this.activity = activity;
	}

	private Boolean sendCode(String... params)
	{
		Boolean activated = false;
		// Kept in a field because onPostExecute uses it as the dialog title and inside error
		// texts.
		this.phoneNumber = params[0];

		if (ConnectionCheck.isConnected(activity)) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("login", this.phoneNumber);
				jsonObject.put("code", params[1]);
				JSONObject reply = HttpHelper.sendObject(ApiEndpoints.activateUrl, jsonObject);
				// Any status other than "true" (case ignored) makes the server's message the error
				// text; a reply without status or message throws and is handled below.
				if (reply.getString("status").equalsIgnoreCase("true")) {
					this.account = reply;
					activated = true;
				} else {
					this.errorMessage = reply.getString("message");
				}
			} catch (Exception e) {
				String message = "activate Exception: " + e.getMessage();
				DebugLog.logDebug();
				// An exception yields the generic error text with the number appended, no
				// separator.
				this.errorMessage = activity.getResources().getString(R.string.error_exception) + this.phoneNumber;
			}
		} else {
			this.errorMessage = activity.getResources().getString(R.string.error_offline);
		}
		return activated;
	}

	/**
	 * The account is active: the profile row is stored and loaded into AppSettings, the splash
	 * state becomes "registered", and the main screen opens while the messaging service logs in.
	 */
	static void completeActivation(ActivateActivity activity, JSONObject account) throws Exception
	{
		AppSettings settings = AppSettings.getInstance();
		String login = account.getString("login");
		// The profile row is inserted only once and an existing one is kept. The login is passed
		// as both the first and the third value, with the region code taken from AppSettings.
		if (!ProfileModel.isProfileExist(activity)) {
			ProfileModel.insertProfile(activity, login, account.getString("password"), login, settings.regionCode);
		}
		// loadProfile runs after any insert, so AppSettings reads the stored row.
		settings.loadProfile(activity);
		// The salt comes from the reply, not from the profile row, and may be absent.
		settings.salt = account.optString("salt");

		SharedPreferences.Editor editor = activity.getSharedPreferences("ELTERO", 0).edit();
		// clear wipes every key in the ELTERO preferences before the splash key is written, so
		// that key is the only one left after apply.
		editor.clear();
		editor.putInt("SPLASH_CURRENT_ACTIVITY_KEY", 2);
		editor.apply();

		// The countdown and the SMS receiver are stopped before leaving, so neither fires after
		// this activity finishes.
		if (activity.timer != null)
			activity.timer.cancel();
		activity.unregisterSmsReceiver();

		Intent service = new Intent(activity, ElteroMessagingService.class);
		service.putExtra("MODE", 24);
		service.putExtra("from", "activate");
		activity.startService(service);

		Intent intent = new Intent(activity, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TASK exists from API 11. With it the main screen starts in a new
		// task and the registration screens leave the back stack.
		if (Build.VERSION.SDK_INT >= 11) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		intent.putExtra("isActivate", true);
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		return sendCode(params);
	}

	@Override
	protected void onPostExecute(Boolean results)
	{
		super.onPostExecute(results);
		if (PopupWidget.loadingDialog != null) {
			PopupWidget.loadingDialog.dismiss();
		}
		// Success returns early. The error dialog shows only when the server refused the code, or
		// when completeActivation throws and leaves the generic error text.
		if (results) {
			try {
				completeActivation(activity, account);
				return;
			} catch (Exception e) {
				String message = "completeActivation Exception: " + e.getMessage();
				DebugLog.logError();
				this.errorMessage = activity.getResources().getString(R.string.error_exception) + this.phoneNumber;
			}
		}
		// A new Dialog replaces the activity's dialog field each time;
		// ActivateDismissClickListener reads that field when OK is tapped.
		activity.dialog = new Dialog(activity);
		activity.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.dialog.setContentView(R.layout.dialog_info);
		// dialogText is reused for both text views and ends up pointing at the message view.
		activity.dialogText = (TextView) activity.dialog.findViewById(R.id.txt_title);
		activity.dialogText.setText(this.phoneNumber);
		activity.dialogText = (TextView) activity.dialog.findViewById(R.id.txt_msg);
		activity.dialogText.setText(this.errorMessage);
		activity.dialog.findViewById(R.id.btn_ok).setOnClickListener(new ActivateDismissClickListener(activity));
		activity.dialog.show();
	}

	@Override
	protected void onPreExecute()
	{
		PopupWidget.showLoadingDialog(activity);
		super.onPreExecute();
	}
}
