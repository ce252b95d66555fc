/*
 * Runs in three steps. onPreExecute shows the shared loading dialog. register normalises the typed
 * number and posts it with the device id off the UI thread. onPostExecute builds the info dialog.
 * The fields carry the reply from the background step to the dialog's click listeners, which get
 * this task so they can read them.
 */
package com.eltero.eltero.ui.activity.register;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.eltero.eltero.R;
import com.eltero.eltero.api.ApiEndpoints;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.net.HttpHelper;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.ConnectionCheck;
import com.eltero.eltero.util.DebugLog;

import org.json.JSONObject;

/**
 * Registers the number with the device id (registerUrl). The reply names how the number is
 * verified (validationType) and what the activation screen needs. Success and failure each show
 * an info dialog: OK on success opens the activation screen, on failure it only closes.
 */
final class RegisterTask extends AsyncTask<String, Void, Boolean> {
	final RegisterActivity activity;
	String phoneNumber;
	String validationType;
	String messageCompose;
	String destinationNo;
	String message;

	RegisterTask(RegisterActivity activity)
	{
		this.activity = activity;
	}

	private Boolean register(String... params)
	{
		Boolean registered = false;
		// Shown as the dialog title until the server returns the number it registered.
		this.phoneNumber = params[0];

		if (ConnectionCheck.isConnected(activity)) {
			try {
				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				// Parses the input with the app's region as the default, formats it as E.164 and
				// drops every non-digit. Example: "(415) 555-0100" with region US gives
				// "+14155550100", then "14155550100". A number that cannot be parsed throws and is
				// handled below.
				String login = phoneUtil.format(phoneUtil.parse(params[0], AppSettings.getInstance().regionCode),
						PhoneNumberFormat.E164).replaceAll("\\D+", "");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("login", login);
				jsonObject.put("device_id", params[1]);
				JSONObject reply = HttpHelper.sendObject(ApiEndpoints.registerUrl, jsonObject);
				// message is read before status, so a refused registration still has text to show;
				// a reply without it throws.
				this.message = reply.getString("message");
				if (reply.getString("status").equalsIgnoreCase("true")) {
					// On success the typed number is replaced by the server's number and
					// validationType is required, while messageCompose and destinationNo are
					// optional.
					this.phoneNumber = reply.getString("phoneNumber");
					this.validationType = reply.getString("validationType");
					this.messageCompose = reply.optString("messageCompose");
					this.destinationNo = reply.optString("destinationNo");
					registered = true;
				}
			} catch (Exception e) {
				String logMessage = "register Exception: " + e.getMessage();
				DebugLog.logDebug();
				// phoneNumber here is still the typed input, unless the success fields had already
				// been read.
				this.message = activity.getResources().getString(R.string.error_exception) + this.phoneNumber;
			}
		} else {
			// Offline skips the request and shows the offline text in the dialog.
			this.message = activity.getResources().getString(R.string.error_offline);
		}
		return registered;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		return register(params);
	}

	@Override
	protected void onPostExecute(Boolean results)
	{
		super.onPostExecute(results);
		if (PopupWidget.loadingDialog != null) {
			PopupWidget.loadingDialog.dismiss();
		}
		// A new dialog replaces the activity's dialog field. Its title is the number and its body
		// is the server's text or the error text.
		activity.dialog = new Dialog(activity);
		activity.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.dialog.setContentView(R.layout.dialog_info);
		activity.dialogText = (TextView) activity.dialog.findViewById(R.id.txt_title);
		activity.dialogText.setText(this.phoneNumber);
		activity.dialogText = (TextView) activity.dialog.findViewById(R.id.txt_msg);
		activity.dialogText.setText(this.message);
		activity.confirmButton = (Button) activity.dialog.findViewById(R.id.btn_ok);
		// The listener decides what OK does: ActivateClickListener on success,
		// DismissClickListener on failure. Both receive this task.
		if (results) {
			activity.confirmButton.setOnClickListener(new ActivateClickListener(this));
		} else {
			activity.confirmButton.setOnClickListener(new DismissClickListener(this));
		}
		activity.dialog.show();
	}

	@Override
	protected void onPreExecute()
	{
		PopupWidget.showLoadingDialog(activity);
		super.onPreExecute();
	}
}
