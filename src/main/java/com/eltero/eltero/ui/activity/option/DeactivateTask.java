/*
 * Sends the stored phone number and password to the deactivate endpoint in the background and
 * reports the result in a dialog. onPreExecute shows a loading dialog and a toast, and
 * sendDeactivate fills login and errorMessage off the UI thread. onPostExecute dismisses the
 * loading dialog and shows either a success dialog or an info dialog with the error. The dialog is
 * stored in activity.progressDialog so that the button listeners can dismiss it.
 */
package com.eltero.eltero.ui.activity.option;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.net.HttpHelper;
import com.eltero.eltero.service.ElteroMediaService;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.ConnectionCheck;
import com.eltero.eltero.util.DebugLog;

import org.json.JSONObject;

final class DeactivateTask extends AsyncTask<Void, Void, Boolean> {
	final DeactivateActivity	activity;
	String						login;
	String						errorMessage;

	DeactivateTask(DeactivateActivity activity) {
		this.activity = activity;
	}

	/**
	 * Here the number comes from AppSettings as stored rather than from user input. Success means
	 * status "true" in any letter case; otherwise errorMessage holds the server message, the
	 * offline text, or the exception text followed by "+" and the number.
	 */
	private Boolean sendDeactivate()
	{
		Boolean send = false;

		if (ConnectionCheck.isConnected(activity)) {
			try {
				AppSettings appSettings = AppSettings.getInstance();
				login = appSettings.phoneNumber;
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("login", login);
				jsonObject.put("password", appSettings.password);
				// send object
				JSONObject result = HttpHelper.sendObject(
						"https://api.voiceapp.example/voice_api/deactivate", jsonObject);
				if (result.getString("status").equalsIgnoreCase("true")) {
					send = true;
				} else {
					this.errorMessage = result.getString("message");
				}
			} catch (Exception e) {
				String message = "sendDeactivate Exception: " + e.getMessage();
				DebugLog.logDebug();
				this.errorMessage = this.activity.getResources().getString(
						R.string.error_exception)
						+ "+" + this.login;
			}
		} else {
			errorMessage = this.activity.getResources().getString(
					R.string.error_offline);
		}
		return send;
	}

	@Override
	protected Boolean doInBackground(Void... nothing)
	{
		return sendDeactivate();
	}

	@Override
	protected void onPostExecute(Boolean results)
	{
		super.onPostExecute(results);
		// Dismisses the static loading dialog from onPreExecute whatever the outcome.
		if (PopupWidget.loadingDialog != null) {
			PopupWidget.loadingDialog.dismiss();
		}
		if (results) {
			// App data is cleared before the dialog is built, through the static
			// MainActivity.activity reference rather than this activity.
			ElteroMediaService.clearAppData(MainActivity.activity);
			this.activity.progressDialog = new Dialog(this.activity);
			this.activity.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.activity.progressDialog.setContentView(R.layout.dialog_confirm);
			TextView title = (TextView) this.activity.progressDialog.findViewById(R.id.txt_title);
			title.setVisibility(View.GONE);
			TextView text = (TextView) this.activity.progressDialog.findViewById(R.id.txt_msg);
			text.setText(this.activity.getResources().getString(
					R.string.deactivate_success));
			// The No button, labelled exit, goes to DeactivateExitListener. The Yes button,
			// labelled register_new, goes to ExitAppListener, which relaunches SplashActivity and
			// ends the process.
			Button button = (Button) this.activity.progressDialog.findViewById(R.id.btn_no);
			button.setText(this.activity.getResources().getString(R.string.exit));
			button.setOnClickListener(new DeactivateExitListener(this));
			button = (Button) this.activity.progressDialog.findViewById(R.id.btn_yes);
			button.setText(this.activity.getResources().getString(
					R.string.register_new));
			button.setOnClickListener(new ExitAppListener(this));
			this.activity.progressDialog.show();
		} else {
			this.activity.progressDialog = new Dialog(this.activity);
			this.activity.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.activity.progressDialog.setContentView(R.layout.dialog_info);
			this.activity.hintText = (TextView) this.activity.progressDialog.findViewById(R.id.txt_title);
			// The title puts "+" in front of the stored number, matching the error text built in
			// sendDeactivate.
			this.activity.hintText.setText("+" + this.login);
			this.activity.hintText = (TextView) this.activity.progressDialog.findViewById(R.id.txt_msg);
			this.activity.hintText.setText(this.errorMessage);
			this.activity.extraButton = (Button) this.activity.progressDialog.findViewById(R.id.btn_ok);
			this.activity.extraButton.setOnClickListener(new DeactivateInfoDismissListener(this));
			this.activity.progressDialog.show();
		}
	}

	@Override
	protected void onPreExecute()
	{
		PopupWidget.showLoadingDialog(this.activity);
		PopupWidget.showToast(
				this.activity,
				this.activity.getResources().getString(
						R.string.deactivate_start));
		super.onPreExecute();
	}
}
