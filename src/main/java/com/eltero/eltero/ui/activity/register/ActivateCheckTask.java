/*
 * Background check that posts only the login and keeps the server's message and, on success, the
 * whole reply as account. onPostExecute runs on the UI thread and either finishes the activation
 * with that reply or toasts the message.
 */
package com.eltero.eltero.ui.activity.register;

import android.os.AsyncTask;

import com.eltero.eltero.api.ApiEndpoints;
import com.eltero.eltero.net.HttpHelper;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.ConnectionCheck;
import com.eltero.eltero.util.DebugLog;

import org.json.JSONObject;

/**
 * smsOut and callOut: asks whether the server has seen the SMS or the call (activateUrl with the
 * number only). The countdown runs it on its schedule as well as the check button, so a not yet
 * verified number only shows a toast.
 */
final class ActivateCheckTask extends AsyncTask<String, Void, Boolean> {
	final ActivateActivity activity;
	String message;
	JSONObject account;

	ActivateCheckTask(ActivateActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		// Offline returns false with message still null, so onPostExecute shows no toast.
		if (!ConnectionCheck.isConnected(activity)) {
			return false;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("login", params[0]);
			JSONObject reply = HttpHelper.sendObject(ApiEndpoints.activateUrl, jsonObject);
			// message is read before status. A reply without message throws, ends in false and
			// keeps the previous message, null on the first run.
			this.message = reply.getString("message");
			// Only the string "true", in any letter case, counts as verified; any other status
			// falls through to false and its message is toasted.
			if (reply.getString("status").equalsIgnoreCase("true")) {
				this.account = reply;
				return true;
			}
		} catch (Exception e) {
			String logMessage = "checkActivation Exception: " + e.getMessage();
			DebugLog.logDebug();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean results)
	{
		super.onPostExecute(results);
		try {
			// Success hands the stored reply to the shared completion step, which stores the
			// account and leaves this screen.
			if (results) {
				ActivateSendTask.completeActivation(activity, account);
			} else if (this.message != null) {
				PopupWidget.showToast(activity, this.message);
			}
		} catch (Exception e) {
			String logMessage = "checkActivation Exception: " + e.getMessage();
			DebugLog.logError();
		}
	}
}
