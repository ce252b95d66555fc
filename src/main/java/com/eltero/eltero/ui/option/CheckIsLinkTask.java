/*
 * Asks the server, on a worker thread, whether the stored account is linked, then updates the
 * options screen's description or shows an error dialog. onPreExecute shows the shared loading
 * dialog, and doInBackground runs performCheck, which sets AppSettings.isLinked or errorMessage.
 * onPostExecute then dismisses the loading dialog and reads whichever of those was set. The task
 * writes its owner's dialog and dialogButton fields and OptionFragment's static text views, which
 * the other tasks in this package also use.
 */
package com.eltero.eltero.ui.option;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eltero.eltero.R;
import com.eltero.eltero.api.ApiEndpoints;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.net.HttpHelper;
import com.eltero.eltero.contact.ProfileModel;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.ConnectionCheck;
import com.eltero.eltero.util.DebugLog;

import org.json.JSONObject;

final class CheckIsLinkTask extends AsyncTask{
	/**
	 * Set by performCheck on each failure path (server message, exception or offline) and shown by
	 * onPostExecute; not written on success.
	 */
	String errorMessage;
	/**
	 * Phone number copied from AppSettings in performCheck, shown with a leading "+" as the error
	 * dialog's title.
	 */
	String login;
	final OptionFragment owner;
	
	CheckIsLinkTask(OptionFragment owner) {
		this.owner = owner;
	}

	@Override
	protected final void onPreExecute() {
		PopupWidget.showLoadingDialog(owner.getActivity());
		super.onPreExecute();
	}

	@Override
	protected final Boolean doInBackground(Object... params){
		return (performCheck());
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The cast holds because performCheck only ever returns the literals true or false.
		boolean success = (Boolean) result;
		super.onPostExecute(success);
		
		// The loading dialog is reached through PopupWidget's static field, so it is null-checked
		// before being dismissed.
		if (PopupWidget.loadingDialog != null) {
			PopupWidget.loadingDialog.dismiss();
		}
		
		if (success == true) {
			AppSettings appSetting = AppSettings.getInstance();
			// isLinked was just written by performCheck from the server's is_link value, so the
			// description matches the latest reply.
			if (appSetting.isLinked) {
				OptionFragment.selfCareDesc.setText(R.string.txt_self_care_desc_link);
			} else {
				OptionFragment.selfCareDesc.setText(R.string.txt_self_care_desc_unlink);
			}
		} else {
			// On failure a title-less info dialog shows "+" and the login as its title and
			// errorMessage as its body.
			owner.dialog = new Dialog(owner.getActivity());
			owner.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			owner.dialog.setContentView(R.layout.dialog_info);
			// dialogText is reused, first for the title and then for the message, so afterwards it
			// points at txt_msg.
			OptionFragment.dialogText = (TextView) owner.dialog.findViewById(R.id.txt_title);
			OptionFragment.dialogText.setText("+" + login);
			OptionFragment.dialogText = (TextView) owner.dialog.findViewById(R.id.txt_msg);
			OptionFragment.dialogText.setText(errorMessage);
			owner.dialogButton = (Button) owner.dialog.findViewById(R.id.btn_ok);
			owner.dialogButton.setOnClickListener(new DismissCheckResultListener(this));
			owner.dialog.show();
		}
	}

	private Boolean performCheck() {
		// When offline, no request is made and error_offline is reported.
		if (ConnectionCheck.isConnected(owner.getActivity())){
			
			try {
				AppSettings appSetting = AppSettings.getInstance();
				this.login = appSetting.phoneNumber;
	        	// The request body carries login, password and version from AppSettings.
	        	JSONObject jObj = new JSONObject();
				jObj.put("login", login);
				jObj.put("password", appSetting.password);
				jObj.put("version", appSetting.version);  
	        	
				final JSONObject returnObj = HttpHelper.sendObject(ApiEndpoints.loginUrl, jObj);
				
				// status and is_link are compared case-insensitively to "true". getString throws
				// when a key is missing, which lands in the catch below.
				if (returnObj.getString("status").equalsIgnoreCase("true")) {
					String isLink = returnObj.getString("is_link");
					appSetting.isLinked = (isLink.equalsIgnoreCase("true"));
					// The new flag is persisted through ProfileModel, with 2 passed alongside it,
					// before success is reported.
					ProfileModel.updateProfileSetting(owner.getActivity(), 2, appSetting.isLinked);
					return true;
				} else {
					errorMessage = returnObj.getString("message");
				}
	        } catch (Exception e) {
				String tag = OptionFragment.TAG;
				String logMessage = "sendCheckIsLink Exception: " + e.getMessage();
				DebugLog.logError();
				// Any exception, including a failed request or a malformed reply, reports the
				// generic error_exception string.
				errorMessage = owner.getResources().getString(R.string.error_exception);
			}
		} else {
			errorMessage = owner.getResources().getString(R.string.error_offline);
		}
		return false;
	}
}
