/*
 * Requests a link code from the server on a worker thread and reports the outcome in one of three
 * dialogs built on the owner's shared dialog field. sendLink sets one of alreadyLinkedMessage,
 * apCode or errorMessage. onPostExecute uses that to choose the layout and the OK handler. The
 * already-linked dialog leads to fetchStatus(0) and the code dialog to fetchStatus(1), while the
 * error dialog only closes. onPostExecute clears the owner's busy flag on every path.
 */
package com.eltero.eltero.ui.option;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eltero.eltero.R;
import com.eltero.eltero.net.HttpHelper;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.ConnectionCheck;
import com.eltero.eltero.util.DebugLog;

import org.json.JSONObject;

final class SendLinkTask extends AsyncTask {
	/**
	 * Phone number read from AppSettings in sendLink and shown with a leading "+".
	 */
	String login;
	/**
	 * Set on every failure path of sendLink; shown as the body of the error dialog.
	 */
	String errorMessage;
	/**
	 * Taken from the ap_code reply field, and set only when the server says the account is not yet
	 * linked.
	 */
	String apCode;
	/**
	 * A non-null value marks the already-linked case. onPostExecute tests it first, so it decides
	 * which success dialog appears.
	 */
	String alreadyLinkedMessage;
	final OptionFragment owner;
	
	SendLinkTask(OptionFragment owner) {
		this.owner = owner;
	}

	@Override
	protected final void onPreExecute() {
		PopupWidget.showLoadingDialog(owner.getActivity());
		super.onPreExecute();
	}

	@Override
	protected final Boolean doInBackground(Object... params){
		return (sendLink());
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The cast holds because sendLink only returns the literals true or false.
		boolean sent = (Boolean) result;
		super.onPostExecute(sent);
		if (PopupWidget.loadingDialog != null) {
			PopupWidget.loadingDialog.dismiss();
		}
		if (sent) {
			if (alreadyLinkedMessage != null) {
				owner.dialog = new Dialog(owner.getActivity());
				owner.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				owner.dialog.setContentView(R.layout.dialog_info);
				OptionFragment.dialogText = (TextView) owner.dialog.findViewById(R.id.txt_title);
				// The title view is hidden here, unlike in the other two dialogs, so only the
				// message shows.
				OptionFragment.dialogText.setVisibility(View.GONE);
				OptionFragment.dialogText = (TextView) owner.dialog.findViewById(R.id.txt_msg);
				OptionFragment.dialogText.setText(alreadyLinkedMessage);
				owner.dialogButton = (Button) owner.dialog.findViewById(R.id.btn_ok);
				owner.dialogButton.setOnClickListener(new ConfirmLinkClickListener(this));
				owner.dialog.show();
			} else {
				// Not yet linked: the self-care portal dialog shows the number with a "+" and the
				// code, so login 123 with code 45 displays "+123" and "45".
				owner.dialog = new Dialog(owner.getActivity());
				owner.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				owner.dialog.setContentView(R.layout.dialog_self_care_portal);
				OptionFragment.dialogText = (TextView) owner.dialog.findViewById(R.id.txt_phoneNumber);
				OptionFragment.dialogText.setText("+" + login);
				OptionFragment.dialogText = (TextView) owner.dialog.findViewById(R.id.txt_code);
				OptionFragment.dialogText.setText(apCode);
				owner.dialogButton = (Button) owner.dialog.findViewById(R.id.btn_ok);
				owner.dialogButton.setOnClickListener(new ConfirmCodeClickListener(this));
				owner.dialog.show();
			}
		} else {
			// The failure dialog uses the number as its title and errorMessage as its body, and
			// its OK button only dismisses it.
			owner.dialog = new Dialog(owner.getActivity());
			owner.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			owner.dialog.setContentView(R.layout.dialog_info);
			OptionFragment.dialogText = (TextView) owner.dialog.findViewById(R.id.txt_title);
			OptionFragment.dialogText.setText("+" + login);
			OptionFragment.dialogText = (TextView) owner.dialog.findViewById(R.id.txt_msg);
			OptionFragment.dialogText.setText(errorMessage);
			owner.dialogButton = (Button) owner.dialog.findViewById(R.id.btn_ok);
			owner.dialogButton.setOnClickListener(new DismissLinkResultListener(this));
			owner.dialog.show();
		}
		// busy is cleared after whichever dialog was shown, on success and on failure alike.
		owner.busy = false;
	}

	private Boolean sendLink() {
		if (ConnectionCheck.isConnected(owner.getActivity())){
			
			try {
				AppSettings appSetting = AppSettings.getInstance();
				this.login = appSetting.phoneNumber;
	        	// Only login and password are sent here, with no version field as CheckIsLinkTask
	        	// sends.
	        	JSONObject jObj = new JSONObject();
				jObj.put("login", login);
				jObj.put("password", appSetting.password);
	        	
				final JSONObject returnObj = HttpHelper.sendObject("https://api.service.example/app_api/link_ap", jObj);
				
				if (returnObj.getString("status").equalsIgnoreCase("true")) {
					// is_link is read only when status is "true"; if it is "true", ap_code is
					// never read from the reply.
					if (returnObj.getString("is_link").equalsIgnoreCase("true")) {
						alreadyLinkedMessage = owner.getResources().getString(R.string.self_care_already_link);
					} else {
						apCode = returnObj.getString("ap_code");
					}
					return true;
				} else {
					errorMessage = returnObj.getString("message");
				}
	        } catch (Exception e) {
				String tag = OptionFragment.TAG;
				String logMessage = "sendLinkSelfCarePortal Exception: " + e.getMessage();
				DebugLog.logError();
				String exceptionTag = OptionFragment.TAG;
				DebugLog.logException(e);
				// Any exception, including a missing reply key, becomes the generic
				// error_exception text after the logging calls.
				errorMessage = owner.getResources().getString(R.string.error_exception);
			}
		} else {
			// When offline, no request is made and error_offline is reported.
			errorMessage = owner.getResources().getString(R.string.error_offline);
		}
		return false;
	}
}
