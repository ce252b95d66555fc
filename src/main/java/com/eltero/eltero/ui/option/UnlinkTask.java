/*
 * Sends an unlink request on a worker thread using the stored login and password. On success it
 * only calls the owner's fetchStatus(2) and builds no dialog itself. On failure it shows an info
 * dialog with the number as its title and the errorMessage that sendUnlink set. The loading dialog
 * is shown before the request and dismissed afterwards, and the owner's busy flag is cleared on
 * both outcomes.
 */
package com.eltero.eltero.ui.option;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.net.HttpHelper;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.ConnectionCheck;
import com.eltero.eltero.util.DebugLog;

import org.json.JSONObject;

final class UnlinkTask extends AsyncTask {
	/**
	 * Set by sendUnlink for a server message, an exception or being offline; untouched on success.
	 */
	String errorMessage;
	String login;
	final OptionFragment owner;
	
	UnlinkTask(OptionFragment owner) {
		this.owner = owner;
	}

	@Override
	protected final void onPreExecute() {
		PopupWidget.showLoadingDialog(owner.getActivity());
		super.onPreExecute();
	}

	@Override
	protected final Boolean doInBackground(Object... params){
		return (sendUnlink());
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The cast holds because sendUnlink returns only the literals true or false.
		boolean sent = (Boolean) result;
		super.onPostExecute(sent);
		if (PopupWidget.loadingDialog != null) {
			PopupWidget.loadingDialog.dismiss();
		}
		if (sent) {
			// Success is handed to the owner through fetchStatus(2); no result dialog is built
			// here.
			owner.fetchStatus(2);
		} else {
			owner.dialog = new Dialog(owner.getActivity());
			owner.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			owner.dialog.setContentView(R.layout.dialog_info);
			OptionFragment.dialogText = (TextView) owner.dialog.findViewById(R.id.txt_title);
			OptionFragment.dialogText.setText("+" + login);
			OptionFragment.dialogText = (TextView) owner.dialog.findViewById(R.id.txt_msg);
			OptionFragment.dialogText.setText(errorMessage);
			owner.dialogButton = (Button) owner.dialog.findViewById(R.id.btn_ok);
			owner.dialogButton.setOnClickListener(new DismissUnlinkResultListener(this));
			owner.dialog.show();
		}
		// Cleared after either outcome, once fetchStatus or the error dialog has run.
		owner.busy = false;
	}

	private Boolean sendUnlink() {
		// When offline, no request is made and error_offline is reported.
		if (ConnectionCheck.isConnected(owner.getActivity())){
			
			try {
				AppSettings appSetting = AppSettings.getInstance();
				this.login = appSetting.phoneNumber;
	        	JSONObject jObj = new JSONObject();
				jObj.put("login", login);
				jObj.put("password", appSetting.password);
	        	
				final JSONObject returnObj = HttpHelper.sendObject("https://api.service.example/app_api/unlink_ap", jObj);
				
				// Only status is read from the reply on success; the message key is read only when
				// status is not "true".
				if (returnObj.getString("status").equalsIgnoreCase("true")) {
					return true;
				} else {
					errorMessage = returnObj.getString("message");
				}
	        } catch (Exception e) {
				String tag = OptionFragment.TAG;
				String logMessage = "sendUnLinkSelfCarePortal Exception: " + e.getMessage();
				DebugLog.logError();
				// Any exception, such as a failed request or a missing status key, reports the
				// generic error_exception text.
				errorMessage = owner.getResources().getString(R.string.error_exception);
			}
		} else {
			errorMessage = owner.getResources().getString(R.string.error_offline);
		}
		return false;
	}
}
