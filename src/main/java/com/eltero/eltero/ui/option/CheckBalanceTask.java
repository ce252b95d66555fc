/*
 * Asks the server for the account balance off the UI thread and shows the outcome in a dialog
 * owned by OptionFragment. onPreExecute marks the fragment busy and shows a loading popup.
 * doInBackground runs checkBalance on a worker thread, which fills balance or errorMessage and
 * returns whether it succeeded. onPostExecute, on the UI thread, closes the popup, starts the
 * messaging service, builds either the balance dialog or the error dialog and clears busy. The
 * task writes the fragment's dialog, dialogButton and static dialogText fields, and its button
 * listeners reach that dialog back through the task's fragment field.
 */
package com.eltero.eltero.ui.option;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eltero.eltero.R;
import com.eltero.eltero.api.ApiEndpoints;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.net.HttpHelper;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.ConnectionCheck;
import com.eltero.eltero.util.DebugLog;

import org.json.JSONObject;

final class CheckBalanceTask extends AsyncTask {
    /**
     * balance, errorMessage and login are written in doInBackground and read in onPostExecute, and
     * AsyncTask makes those worker-thread writes visible on the UI thread.
     */
    String balance;
    String errorMessage;
    final OptionFragment fragment;
    String login;

    CheckBalanceTask(OptionFragment optionfragment)
    {
        fragment = optionfragment;
    }

    /**
     * Returns true only when the reply's "status" equals "true", ignoring case; balance then holds
     * "result". Otherwise errorMessage holds the server's "message", or the generic exception text
     * for any failure including a missing JSON key, or the offline text when ConnectionCheck
     * reports no connection.
     */
    private Boolean checkBalance() {
        if (ConnectionCheck.isConnected(fragment.getActivity())) {
            try {
                AppSettings appSettings = AppSettings.getInstance();
                // login is kept in a field because the error dialog shows it as "+" followed by
                // this value.
                login = appSettings.phoneNumber;
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("login", login);
                jSONObject.put("password", appSettings.password);
                JSONObject jSONObject1 = HttpHelper.sendObject(ApiEndpoints.checkBalanceUrl, jSONObject);
                if (jSONObject1.getString("status").equalsIgnoreCase("true")) {
                    balance = jSONObject1.getString("result");
                    return true;
                }
                errorMessage = jSONObject1.getString("message");
            } catch (Exception exception) {
                String s = OptionFragment.TAG;
                String s1 = "sendCheckBalance Exception: ".concat(String.valueOf(exception.getMessage()));
                DebugLog.logError();
                errorMessage = fragment.getResources().getString(R.string.error_exception);
            }
        } else {
            errorMessage = fragment.getResources().getString(R.string.error_offline);
        }
        return false;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return checkBalance();
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean boolean1 = (Boolean)obj;
        super.onPostExecute(boolean1);
        if (PopupWidget.loadingDialog != null) {
            PopupWidget.loadingDialog.dismiss();
        }
        // The service start with MODE 24 and from "relogin" happens on success and on failure
        // alike, before either dialog is built.
        Intent intent = new Intent(fragment.getActivity(), ElteroMessagingService.class);
        intent.putExtra("MODE", 24);
        intent.putExtra("from", "relogin");
        fragment.getActivity().startService(intent);
        if (boolean1.booleanValue()) {
            // Success: a confirm layout with its title hidden, the balance as the message, the No
            // button relabelled Back and the Yes button relabelled Reload.
            fragment.dialog = new Dialog(fragment.getActivity());
            fragment.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fragment.dialog.setContentView(R.layout.dialog_confirm);
            OptionFragment.dialogText = (TextView)fragment.dialog.findViewById(R.id.txt_title);
            OptionFragment.dialogText.setVisibility(View.GONE);
            OptionFragment.dialogText = (TextView)fragment.dialog.findViewById(R.id.txt_msg);
            OptionFragment.dialogText.setText(balance);
            fragment.dialogButton = (Button)fragment.dialog.findViewById(R.id.btn_no);
            fragment.dialogButton.setText(R.string.btn_back);
            fragment.dialogButton.setOnClickListener(new BackDismissListener(this));
            fragment.dialogButton = (Button)fragment.dialog.findViewById(R.id.btn_yes);
            fragment.dialogButton.setText(R.string.btn_reload);
            fragment.dialogButton.setOnClickListener(new OpenWebListener(this));
            fragment.dialog.show();
        } else {
            // Failure: an info layout titled with the login number and the error text as its
            // message, closed by its OK button.
            fragment.dialog = new Dialog(fragment.getActivity());
            fragment.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            fragment.dialog.setContentView(R.layout.dialog_info);
            OptionFragment.dialogText = (TextView)fragment.dialog.findViewById(R.id.txt_title);
            OptionFragment.dialogText.setText((new StringBuilder("+")).append(login).toString());
            OptionFragment.dialogText = (TextView)fragment.dialog.findViewById(R.id.txt_msg);
            OptionFragment.dialogText.setText(errorMessage);
            fragment.dialogButton = (Button)fragment.dialog.findViewById(R.id.btn_ok);
            fragment.dialogButton.setOnClickListener(new OkDismissListener(this));
            fragment.dialog.show();
        }
        // busy is cleared only at the end of onPostExecute, so the fragment accepts another
        // balance tap only once a result dialog is on screen.
        fragment.busy = false;
    }

    /**
     * execute calls this synchronously on the calling thread, so busy is already true when
     * OptionFragment.onClick returns and a second tap is ignored.
     */
    @Override
    protected final void onPreExecute()
    {
        fragment.busy = true;
        PopupWidget.showLoadingDialog(fragment.getActivity());
        super.onPreExecute();
    }
}
