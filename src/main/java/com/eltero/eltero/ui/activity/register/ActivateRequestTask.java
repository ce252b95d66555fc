/*
 * Runs in three steps. onPreExecute shows the shared loading dialog. doInBackground posts the
 * login and keeps the server's message and countdown. onPostExecute closes the dialog and either
 * arms SMS verification or shows the message.
 */
package com.eltero.eltero.ui.activity.register;

import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.View;

import com.eltero.eltero.R;
import com.eltero.eltero.api.ApiEndpoints;
import com.eltero.eltero.api.MessageTypes;
import com.eltero.eltero.net.HttpHelper;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.ConnectionCheck;
import com.eltero.eltero.util.DebugLog;

import org.json.JSONObject;

/**
 * Asks for a new activation code by SMS (smsActivationUrl). On success the SMS receiver listens
 * again and a new countdown starts; otherwise a toast shows why.
 */
final class ActivateRequestTask extends AsyncTask<String, Void, Boolean> {
	final ActivateActivity activity;
	String message;
	/**
	 * Used when the reply omits validationCountDown, and passed unchanged to startCountDown.
	 */
	long countDown = 300L;

	ActivateRequestTask(ActivateActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		if (!ConnectionCheck.isConnected(activity)) {
			// Offline sets the message from resources, so the failure toast always has text.
			this.message = activity.getResources().getString(R.string.error_offline);
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("login", params[0]);
			JSONObject reply = HttpHelper.sendObject(ApiEndpoints.smsActivationUrl, jsonObject);
			this.message = reply.getString("message");
			// Only a status of "true", in any letter case, counts as success; the message is kept
			// in both cases.
			if (reply.getString("status").equalsIgnoreCase("true")) {
				this.countDown = reply.optLong("validationCountDown", 300L);
				return true;
			}
		} catch (Exception e) {
			String logMessage = "requestActivation Exception: " + e.getMessage();
			DebugLog.logDebug();
			// The typed login is appended straight after the generic error text, with no
			// separator.
			this.message = activity.getResources().getString(R.string.error_exception) + params[0];
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean results)
	{
		super.onPostExecute(results);
		// The loading dialog is a static field on PopupWidget, shared across screens, so it is
		// checked for null before it is closed.
		if (PopupWidget.loadingDialog != null) {
			PopupWidget.loadingDialog.dismiss();
		}
		if (results) {
			// Switches the activity's verification mode to incoming SMS and hides the resend view.
			activity.validationType = MessageTypes.smsIn;
			activity.resendView.setVisibility(View.GONE);
			IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			// Integer.MAX_VALUE ranks this receiver ahead of every receiver with a lower priority
			// for the ordered SMS broadcast.
			intentFilter.setPriority(2147483647);
			// The receiver is registered again on each success; completeActivation calls
			// unregisterSmsReceiver to undo this.
			activity.registerReceiver(activity.smsReceiver, intentFilter);
			activity.startCountDown(this.countDown);
		} else {
			PopupWidget.showToast(activity, this.message);
		}
	}

	@Override
	protected void onPreExecute()
	{
		PopupWidget.showLoadingDialog(activity);
		super.onPreExecute();
	}
}
