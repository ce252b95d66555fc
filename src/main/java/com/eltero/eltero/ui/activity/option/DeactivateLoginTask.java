/*
 * Checks the phone number the user typed against the login endpoint in the background before
 * deactivation is offered. onPreExecute shows the loading dialog and a toast, and doInBackground
 * fills phoneNumber and errorMessage off the UI thread. onPostExecute then runs on the UI thread,
 * dismisses the loading dialog and opens one of two dialogs: a confirm dialog whose Yes button
 * leads on to the deactivate task, or an info dialog with the error. Each dialog is stored in
 * activity.progressDialog so that the button listeners can dismiss it through the task.
 */
package com.eltero.eltero.ui.activity.option;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.api.ApiEndpoints;
import com.eltero.eltero.net.HttpHelper;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.ConnectionCheck;
import com.eltero.eltero.util.DebugLog;

import org.json.JSONObject;

final class DeactivateLoginTask extends AsyncTask<String, Void, Boolean> {
	final DeactivateActivity	activity;
	String						phoneNumber;
	String						errorMessage;

	DeactivateLoginTask(DeactivateActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Returns true only when the server answers with status "true" in any letter case. Every other
	 * outcome returns false and sets errorMessage to the server's message, the offline text, or
	 * the exception text followed by the typed number.
	 */
	private Boolean verifyLogin(String... login)
	{
		Boolean verified = false;

		this.phoneNumber = login[0];

		if (ConnectionCheck.isConnected(activity)) {
			AppSettings appSettings = AppSettings.getInstance();
			try {
				JSONObject jsonObject;
				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				// Parses the number with the stored region code, formats it as E.164 and strips
				// every non-digit, so the login ends up as country code plus digits without the
				// plus sign, e.g. +491511234567 becomes 491511234567. A number that cannot be
				// parsed throws into the catch below.
				PhoneNumber phoneNumberRaw = phoneUtil.parse(
						this.phoneNumber,
						appSettings.regionCode);
				String phoneNumber = phoneUtil.format(
						phoneNumberRaw,
						PhoneNumberFormat.E164).replaceAll(
						"\\D+",
						"");
				jsonObject = new JSONObject();
				jsonObject.put("login", phoneNumber);
				jsonObject.put("password", appSettings.password);
				JSONObject responseObject = HttpHelper.sendObject(
						ApiEndpoints.loginUrl, jsonObject);
				if (responseObject.getString("status").equalsIgnoreCase("true")) {
					verified = true;
				} else {
					this.errorMessage = responseObject.getString("message");
				}

			} catch (Exception e) {
				String message = "sendDeactivateLogin Exception: " + e.getMessage();
				DebugLog.logDebug();
				this.errorMessage = activity.getResources().getString(
						R.string.error_exception)
						+ this.phoneNumber;
			}
		} else {
			errorMessage = activity.getResources().getString(
					R.string.error_offline);
		}
		return verified;
	}

	@Override
	protected Boolean doInBackground(String... login)
	{
		return verifyLogin(login);
	}

	@Override
	protected void onPostExecute(Boolean results)
	{
		super.onPostExecute(results);
		// PopupWidget.loadingDialog is the static dialog opened in onPreExecute; the null check
		// covers the case where none exists.
		if (PopupWidget.loadingDialog != null) {
			PopupWidget.loadingDialog.dismiss();
		}
		if (results) {
			// The hintText and extraButton fields are reused as scratch references, so each lookup
			// overwrites the previous one before its text or listener is set.
			activity.progressDialog = new Dialog(activity);
			activity.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			activity.progressDialog.setContentView(R.layout.dialog_confirm);
			activity.hintText = (TextView) activity.progressDialog.findViewById(R.id.txt_title);
			activity.hintText.setVisibility(View.GONE);
			activity.hintText = (TextView) activity.progressDialog.findViewById(R.id.txt_msg);
			activity.hintText.setText(this.activity.getResources().getString(
					R.string.deactivate_msg));
			activity.extraButton = (Button) activity.progressDialog.findViewById(R.id.btn_no);
			activity.extraButton.setText(R.string.btn_cancel);
			activity.extraButton.setOnClickListener(new ConfirmCancelListener(this));
			activity.extraButton = (Button) activity.progressDialog.findViewById(R.id.btn_yes);
			activity.extraButton.setText(R.string.btn_deactivate);
			activity.extraButton.setOnClickListener(new DeactivateConfirmListener(this));
			activity.progressDialog.show();
		} else {
			activity.progressDialog = new Dialog(activity);
			activity.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			activity.progressDialog.setContentView(R.layout.dialog_info);
			activity.hintText = (TextView) activity.progressDialog.findViewById(R.id.txt_title);
			activity.hintText.setText(this.phoneNumber);
			activity.hintText = (TextView) activity.progressDialog.findViewById(R.id.txt_msg);
			activity.hintText.setText(this.errorMessage);
			activity.extraButton = (Button) activity.progressDialog.findViewById(R.id.btn_ok);
			activity.extraButton.setOnClickListener(new LoginInfoDismissListener(this));
			activity.progressDialog.show();
		}
	}

	@Override
	protected void onPreExecute()
	{
		PopupWidget.showLoadingDialog(activity);
		PopupWidget.showToast(
				activity,
				this.activity.getResources().getString(
						R.string.deactivate_login_start));
		super.onPreExecute();
	}
}
